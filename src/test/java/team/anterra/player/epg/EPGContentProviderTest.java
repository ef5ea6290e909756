/*
 * Reads guide data through EPGContentProvider's URIs the way another app would, after one guide
 * file has been loaded for channel uid 7. The epg path carries a time and a per-channel programme
 * count, with channel uids as the selection. epgChannelUri takes a uid and a time as selection
 * arguments. epgSourcesUri lists the sources by name. A plain query on programsUri is refused.
 */
package team.anterra.player.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.EpgFixture;
import app.ui.SourcesFixture;

@RunWith(RobolectricTestRunner.class)
public class EPGContentProviderTest {
    ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        resolver = EpgFixture.setUp().getContentResolver();
    }

    @After
    public void tearDown() throws Exception {
        EpgFixture.tearDown();
    }

    static Set<String> values(Cursor cursor, String column) {
        Set<String> values = new TreeSet<>();
        // Collects values into a sorted set, so duplicates collapse and the asserted string is in
        // alphabetical order whatever the row order. The cursor is closed here.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) values.add(cursor.getString(cursor.getColumnIndex(column)));
        cursor.close();
        return values;
    }

    @Test
    public void anotherAppReadsAChannelsGuide() throws Exception {
        EpgFixture.mapChannel(7L);
        EpgFixture.addSource(SourcesFixture.copy("epg.xml").getAbsolutePath(), 3600);
        EpgFixture.check();
        // Query time used directly in the epg path and, advanced by H, for the single-channel
        // lookup.
        long now = EpgFixture.DAY + 10 * EpgFixture.H + EpgFixture.H / 2;

        // epg/<time>/<programmes per channel>, the channel uids as the selection
        Uri epg = Uri.parse("content://team.halvatv.android.stb.atvcenter.daily.epg/epg/" + now + "/1");
        assertEquals("[Guests and music., Morning Show, Talk]", values(resolver.query(epg, null, "'7', 9", null, null), "value").toString());
        Cursor channel = resolver.query(EPGContentProvider.epgChannelUri, null, null, new String[]{"7", String.valueOf(now + EpgFixture.H)}, null);
        assertEquals("[Local Hour]", values(channel, "value").toString());
        assertEquals("[Test guide]", values(resolver.query(EPGContentProvider.epgSourcesUri, null, null, null, null), "name").toString());
        // programsUri accepts deletes, as EpgRefreshWorkTest shows, but a query on it throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(EPGContentProvider.programsUri, null, null, null, null));
    }
}
