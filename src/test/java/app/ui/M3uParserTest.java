/*
 * Feeds M3U text straight to M3uParser and checks the channels it returns. Header attributes
 * become the parser's name, the default group and a guide source. Each EXTINF with a name opens a
 * channel, and the lines after it fill that channel's groups, packages and streams. setUp and
 * tearDown go through SourcesFixture because parsing also writes source rows to the app database,
 * which the guide-URL test reads back.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class M3uParserTest {
    Context context;

    M3uParser parser() {
        // A playlist source of type P whose id and sourceId are both 1; each call builds a new
        // parser, so nothing passes from one parse to the next.
        PlaylistSource source = new PlaylistSource("m3u");
        source.type = "P";
        source.id = source.sourceId = 1L;
        return new M3uParser(source);
    }

    @Before
    public void setUp() throws Exception {
        context = SourcesFixture.setUp();
    }

    @After
    public void tearDown() throws Exception {
        SourcesFixture.tearDown();
    }

    @Test
    public void entriesTakeTheirAttributesAndThePlaylistDefaults() {
        M3uParser parser = parser();
        // The first entry's lines end in CRLF and the second's in LF; both are read.
        ArrayList<Channel> channels = parser.parse(context,
                "#EXTM3U playlist-name=\"Demo\" group-title=\"Misc\"\r\n"
                        + "#EXTINF:-1 tvg-id=\"n1\" tvg-name=\"News HD\" tvg-logo=\"http://logo.test/n1.png\" group-title=\"News, World\",News One, Live\r\n"
                        + "http://s.test/n1\r\n"
                        + "#EXTINF:-1,Plain\n"
                        + "#EXTGRP:Kids\n"
                        + "#EXTVLCOPT:http-user-agent=\"Agent/1\"\n"
                        + "http://s.test/p1\n"
                        + "http://s.test/p2\n", 1, true);

        assertEquals("Demo", parser.getName());
        assertEquals(2, channels.size());
        Channel news = channels.get(0);
        // The name is everything after the first comma outside quotes, so the comma in News One,
        // Live stays. The quoted comma in group-title still leaves a single group.
        assertEquals("News One, Live", news.getName());
        assertEquals("n1", news.getEpgId());
        // The external guide id is tvg-name in lower case: News HD gives news hd.
        assertEquals("news hd", news.getExternalEpgId());
        assertEquals("http://logo.test/n1.png", news.getLogoUrl());
        assertEquals(Arrays.asList("News, World"), news.groups);
        // The user agent from the later entry's EXTVLCOPT does not reach this earlier stream.
        assertNull(news.streams.get(0).userAgent);
        Channel plain = channels.get(1);
        // Plain has no group-title, so it takes the header's Misc.
        assertEquals("Misc", plain.getGroupName());
        assertEquals(Arrays.asList("Kids"), plain.packages);
        // The URL after p1 has no EXTINF of its own, so it becomes a second stream of the same
        // channel, and that stream carries Agent/1.
        assertEquals(2, plain.streams.size());
        assertEquals("http://s.test/p2", plain.streams.get(1).getUrl());
        assertEquals("Agent/1", plain.streams.get(1).userAgent);
    }

    @Test
    public void guideUrlOfTheHeaderBecomesOneEpgSource() throws Exception {
        String list = "#EXTM3U url-tvg=\"http://epg.test/a.xml\"\n#EXTINF:-1,One\nhttp://s.test/1\n";
        parser().parse(context, list, 1, true);
        // The same header parsed twice must still leave one guide source, not two.
        parser().parse(context, list, 1, true);

        assertEquals(1, EpgSource.countEpgSources(context));
        android.database.Cursor c = SourceDatabase.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT type FROM sources WHERE url='http://epg.test/a.xml'", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The row for the guide URL is stored with type EP.
        assertEquals("EP", c.getString(0));
        c.close();
    }

    @Test
    public void brokenLinesStartNoChannel() {
        ArrayList<Channel> channels = parser().parse(context,
                "http://s.test/orphan\n"
                        + "#EXTINF:-1 tvg-id=\"x\"\n"
                        + "http://s.test/x\n"
                        + "#EXTINF:-1,\n"
                        + "http://s.test/untitled\n"
                        + "#EXTINF:-1,Good\n"
                        + "http://s.test/good\n", 1, true);

        // The orphan URL before any EXTINF starts nothing. Of the two entries that lack a name,
        // only one yields a channel, and that channel reports itself invalid.
        assertEquals(2, channels.size());
        assertFalse(channels.get(0).isValid());
        assertEquals("Good", channels.get(1).getName());
        // The untitled entry's URL does not end up as a second stream of Good.
        assertEquals(1, channels.get(1).streams.size());
        // Empty text gives an empty list, not null.
        assertEquals(0, parser().parse(context, "", 1, true).size());
    }
}
