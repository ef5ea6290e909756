/*
 * Drives the add screen for guide sources in ActivitySettingsSources the way a user would. It
 * checks that a new source reaches the guide and that a blank or repeated url is refused. add
 * builds a fresh activity on every call, so repeated calls in one test each start from the
 * screen's opening state.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.leanback.app.GuidedStepSupportFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import team.anterra.player.ui.activities.ActivitySettingsSources;

@RunWith(RobolectricTestRunner.class)
public class EpgSourcesFragmentTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        context = EpgFixture.setUp();
    }

    @After
    public void tearDown() throws Exception {
        EpgFixture.tearDown();
    }

    /** Opens the add screen of an EPG source, enters the url and applies; true once it has closed. */
    boolean add(String url) throws Exception {
        // Mode 404 opens the activity straight on the source editor, which the next cast relies
        // on.
        ActivitySettingsSources activity = Robolectric.buildActivity(ActivitySettingsSources.class,
                new Intent(context, ActivitySettingsSources.class).putExtra("mode", 404)).setup().get();
        EpgSourcesFragment.SourceEditFragment editor = (EpgSourcesFragment.SourceEditFragment)
                GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
        editor.setUrl(url);
        editor.onGuidedActionClicked(editor.findButtonActionById(8));
        // Polls at most 40 times, about 2 s of real time, idling the main looper so the save and
        // close can finish. A refused url leaves the activity open, and add returns false.
        for (int i = 0; i < 40 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity.isFinishing();
    }

    @Test
    public void addedSourceIsLoadedIntoTheGuide() throws Exception {
        SourceInfo channel = EpgFixture.mapChannel(7L);
        add(SourcesFixture.copy("epg.xml").getAbsolutePath());
        // No check is run here: adding the source sets the load going, and the test waits for
        // EpgDeleteTrashWork before reading the guide.
        EpgFixture.waitFor("EpgDeleteTrashWork");
        assertEquals("Morning Show", EpgFixture.programAt(channel, 10 * EpgFixture.H + EpgFixture.H / 2).getTitle());
    }

    @Test
    public void emptyOrTakenUrlIsRefused() throws Exception {
        assertFalse(add(""));
        String url = SourcesFixture.copy("epg.xml").getAbsolutePath();
        assertTrue(add(url));
        // The same url a second time is refused, which leaves one source of type E.
        assertFalse(add(url));
        assertEquals(1, EpgSource.countByType(context, "E"));
    }
}
