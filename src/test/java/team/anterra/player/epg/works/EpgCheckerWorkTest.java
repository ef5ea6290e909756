/*
 * Checks that EpgFixture.check schedules an EpgRefreshWork for a source only when its refresh
 * period has passed, counting the works tagged with the source id.
 */
package team.anterra.player.epg.works;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.EpgFixture;
import app.ui.RecentItemsLiveData;
import app.ui.SourcesFixture;

@RunWith(RobolectricTestRunner.class)
public class EpgCheckerWorkTest {

    @Before
    public void setUp() throws Exception {
        EpgFixture.setUp();
    }

    @After
    public void tearDown() throws Exception {
        EpgFixture.tearDown();
    }

    @Test
    public void sourceIsRefreshedOnlyOnceItsPeriodHasPassed() throws Exception {
        long id = EpgFixture.addSource(SourcesFixture.copy("epg.xml").getAbsolutePath(), 3600);
        EpgFixture.check();
        assertEquals(1, EpgFixture.works("EpgRefreshWork" + id).size());
        // The chain's works release their marks as they end, and the refresh screens come back.
        SourcesFixture.waitFor(() -> RecentItemsLiveData.getInstance().getValue().isEmpty());

        EpgFixture.check();
        assertEquals(1, EpgFixture.works("EpgRefreshWork" + id).size());

        // Moves the clock far enough past the first load that the source is due again, so this
        // check enqueues a second refresh.
        EpgFixture.clock(11 * EpgFixture.H + EpgFixture.H * 3 / 4);
        EpgFixture.check();
        assertEquals(2, EpgFixture.works("EpgRefreshWork" + id).size());
    }
}
