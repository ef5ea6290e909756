/*
 * Checks the archive URL that each catchup type builds for one fixed hour, by running the stream's
 * provider on a StreamInfo that url fills.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatchupModeTest {
    /**
     * START and NOW are in milliseconds; the URLs show them as seconds, 1700000000 and 1700003600.
     */
    static final long START = 1_700_000_000_000L;
    static final long NOW = START + 3_600_000L;

    /**
     * Every case shares the alternate URL and the tag "42", which the portal-style type puts into
     * its path.
     */
    static String url(String type, String streamUrl, String template) {
        StreamInfo stream = new StreamInfo(streamUrl);
        stream.setCatchupType(type);
        stream.setCatchupTemplate(template);
        stream.setAltUrl("http://portal.local");
        stream.setTag("42");
        return stream.getProvider().buildUrl(stream, START, NOW);
    }

    /**
     * In the OFFSET_SEC case the offset 3600 is NOW − START in seconds.
     */
    @Test
    public void eachArchiveTypeBuildsItsCatchupUrl() {
        // A query in the stream URL turns the template's "?" into "&".
        assertEquals("http://host/live/ch.m3u8?token=1&utc=1700000000&lutc=1700003600",
                url("shift_1", "http://host/live/ch.m3u8?token=1", ""));
        // The offset goes between the name and the extension, before the query.
        assertEquals("http://host/live/ch_3600.m3u8?token=1", url("OFFSET_SEC", "http://host/live/ch.m3u8?token=1", ""));
        assertEquals("http://host/ch/index-1700000000-7200.m3u8", url("flussonic", "http://host/ch/index.m3u8", ""));
        assertEquals("http://portal.local/archive/42/20231114-22.mpg", url("stalker", "http://host/ch", ""));
        // The default type takes the channel's own template, in either placeholder spelling.
        assertEquals("http://host/ch.ts?start=1700000000&end=1700003600",
                url("default", "http://host/ch.ts", "{stream-url}?start=${start}&end={current-utc}"));
        // Here the stream URL is a UDP address, and 77, its last octet, names the channel in the
        // archive URL.
        assertEquals("http://edge.tolkun.tv/timeshift/77_360.m3u8", url("tolkun", "http://@10.0.0.77:1234/udp", ""));
        // No archive, or a type the app does not know, plays the live stream.
        assertEquals("http://host/ch.ts", url("", "http://host/ch.ts", "{stream-url}?x={utc}"));
        assertEquals("http://host/ch.ts", url("shift", "http://host/ch.ts", ""));
    }
}
