/*
 * Robolectric test that loads one EPG source through fixtures, then repeatedly runs
 * EpgDeleteTrashWork and checks which programmes, channels and sources are left. Each test takes
 * its Context from EpgFixture.setUp and ends with EpgFixture.tearDown. Assertions read the
 * database directly through rows and compare joined strings.
 */
package team.anterra.player.epg.works;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.EpgDatabase;
import app.ui.EpgFixture;
import app.ui.SourcesFixture;
import team.anterra.player.epg.EPGContentProvider;

@RunWith(RobolectricTestRunner.class)
public class EpgDeleteTrashWorkTest {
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
     * Appends column 0 of every row followed by ';', so rows "10" and "12" give "10;12;" and an
     * empty result gives "".
     */
    String rows(String sql) {
        Cursor cursor = EpgDatabase.getInstance(context).getReadableDatabase().rawQuery(sql, null);
        StringBuilder rows = new StringBuilder();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) rows.append(cursor.getString(0)).append(';');
        cursor.close();
        return rows.toString();
    }

    String startHours() {
        // Start offsets from EpgFixture.DAY in whole hours by integer division of milliseconds;
        // ordering by time_start keeps the string stable.
        return rows("SELECT (time_start - " + EpgFixture.DAY + ") / 3600000 FROM programs ORDER BY time_start");
    }

    /**
     * The assertions after each call assume the work has finished, so enqueueing is always
     * followed by EpgFixture.waitFor.
     */
    void trash() throws Exception {
        WorkManager.getInstance(context).enqueue(EpgDeleteTrashWork.buildRequest());
        EpgFixture.waitFor("EpgDeleteTrashWork");
    }

    @Test
    public void endedUnmappedAndDisabledProgrammesAreDeleted() throws Exception {
        EpgFixture.mapChannel(7L);
        EpgFixture.mapChannel(8L);
        long id = EpgFixture.addSource(SourcesFixture.copy("epg.xml").getAbsolutePath(), 3600);
        EpgFixture.check();
        // Early News ended before 10:30; the catch-up depth of the channels keeps nothing past.
        assertEquals("10;12;", startHours());

        // At 11 H plus half an H, the programme at hour 10 goes while the one at hour 12 stays.
        EpgFixture.clock(11 * EpgFixture.H + EpgFixture.H / 2);
        trash();
        assertEquals("12;", startHours());

        // kept while any playlist channel is mapped to news.one
        context.getContentResolver().delete(EPGContentProvider.crossChannelsUri, "uid_channel=7", null);
        // Channel 8 is still mapped, so the hour-12 programme survives.
        trash();
        assertEquals("12;", startHours());
        context.getContentResolver().delete(EPGContentProvider.crossChannelsUri, "uid_channel=8", null);
        trash();
        assertEquals("", startHours());
        // the channel emptied by this run goes with its programmes
        assertEquals("", rows("SELECT _id FROM channels"));

        ContentValues off = new ContentValues();
        off.put("enable", 0);
        // Only the enable flag of this test's source is set to 0.
        context.getContentResolver().update(EPGContentProvider.epgSourcesUri, off, "id_epgsource=" + id, null);
        trash();
        // a disabled source keeps its row but loses its channels
        assertEquals("", rows("SELECT _id FROM channels"));
        // Exactly one source row, the one added above, must remain.
        assertEquals(id + ";", rows("SELECT id_epgsource FROM epgsources"));
    }
}
