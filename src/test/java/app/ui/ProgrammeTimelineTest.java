/*
 * Checks which programme, gap or empty slot the guide lookup returns for a given time on one
 * channel, after epg.xml is loaded. The expected strings come from at, which gives the found
 * entry's title and its times relative to EpgFixture.DAY.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgrammeTimelineTest {
    static final long H = EpgFixture.H;
    Context context;

    @Before
    public void setUp() throws Exception {
        context = EpgFixture.setUp();
    }

    @After
    public void tearDown() throws Exception {
        EpgFixture.tearDown();
    }

    static String at(SourceInfo channel, long time) {
        EpgProgram program = EpgFixture.programAt(channel, time);
        // Start and end are in minutes after EpgFixture.DAY, so Early News 540-600 runs from 09:00
        // to 10:00.
        return program.getTitle() + " " + (program.getStartTime() - EpgFixture.DAY) / 60000 + "-" + (program.getEndTime() - EpgFixture.DAY) / 60000;
    }

    @Test
    public void lookupFindsTheProgrammeTheGapOrASlot() throws Exception {
        SourceInfo channel = EpgFixture.mapChannel(7L);
        EpgFixture.addSource(SourcesFixture.copy("epg.xml").getAbsolutePath(), 3600);
        AppSettings.setDepthEpgPastPriority(context, "byperiod");
        // The past-priority setting is stored before check loads the guide.
        EpgFixture.check();
        // Programmes: 09:00-10:00, 10:00-11:00 (given as +0100), 12:00-13:00 (given in local time).
        assertEquals("Early News 540-600", at(channel, 10 * H - 1));
        // a programme's end is the next one's start
        assertEquals("Morning Show 600-660", at(channel, 10 * H));
        // One millisecond into the hour still finds the same programme.
        assertEquals("Morning Show 600-660", at(channel, 10 * H + 1));
        // a gap from the end of one to the start of the next; a slot when nothing is near
        assertEquals("No data 660-720", at(channel, 11 * H + H / 2));
        assertEquals("Local Hour 720-780", at(channel, 12 * H));
        // At 14:30, more than an hour after the last programme ends at 13:00, the result is the
        // whole hour 14:00-15:00, not a gap starting at 13:00.
        assertEquals("No data 840-900", at(channel, 14 * H + H / 2));
        // Before the first programme, 08:30 likewise gives the hour 08:00-09:00.
        assertEquals("No data 480-540", at(channel, 8 * H + H / 2));
    }
}
