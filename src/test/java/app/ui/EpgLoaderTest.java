/*
 * Loads the fixture guide through EpgFixture.check and reads the database directly to see which
 * programmes and sources the loader stored. One test maps by the tvg-id news.one and the other by
 * the name news one; both must yield programmes for the mapped channel.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import team.anterra.player.epg.EPGContentProvider;

@RunWith(RobolectricTestRunner.class)
public class EpgLoaderTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        context = EpgFixture.setUp();
    }

    @After
    public void tearDown() throws Exception {
        EpgFixture.tearDown();
    }

    /**
     * Joins the first column of every result row as text, each followed by a semicolon. An empty
     * result gives an empty string.
     */
    String rows(String sql) {
        Cursor cursor = EpgDatabase.getInstance(context).getReadableDatabase().rawQuery(sql, null);
        StringBuilder rows = new StringBuilder();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) rows.append(cursor.getString(0)).append(';');
        cursor.close();
        return rows.toString();
    }

    @Test
    public void storesTheValidProgrammesOfMappedChannelsInUtc() throws Exception {
        EpgFixture.mapChannel(7L);
        AppSettings.setDepthEpgPastPriority(context, "byperiod");
        EpgFixture.addSource(SourcesFixture.copy("epg.xml").getAbsolutePath(), 3600);
        EpgFixture.check();
        // Not stored: a start that is no time, a programme older than a day, one of an unmapped channel.
        assertEquals("news.one 9;news.one 10;news.one 12;",
                rows("SELECT id_epgchannel || ' ' || ((time_start - " + EpgFixture.DAY + ") / 3600000) FROM programs ORDER BY time_start"));
        // The stored name is not the E that addSource was given.
        assertEquals("Test guide;", rows("SELECT name FROM epgsources"));
    }

    @Test
    public void channelMappedByItsNameGetsProgrammes() throws Exception {
        context.getContentResolver().bulkInsert(EPGContentProvider.crossChannelsUri,
                new ContentValues[]{EpgDatabase.createValues(0L, 8L, "N", "news one", 0L)});
        Channel channel = new Channel(1L, "1");
        channel.setId(8L);
        EpgFixture.addSource(SourcesFixture.copy("epg.xml").getAbsolutePath(), 3600);
        EpgFixture.check();
        assertEquals("Morning Show", EpgFixture.programAt(new SourceInfo(channel), 10 * EpgFixture.H + EpgFixture.H / 2).getTitle());
    }
}
