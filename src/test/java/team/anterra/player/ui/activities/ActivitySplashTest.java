/*
 * Drives the launch path under Robolectric: the splash screen, once its delay has passed, starts
 * the main screen, which is then built from that same intent and checked for its menu.
 * SourcesFixture.setUp must run before the splash is built, and tearDown undoes it after each
 * test. The test fakes the running task list so that the main screen counts as the top of its
 * task.
 */
package team.anterra.player.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Looper;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Row;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.FragmentMainTv;
import app.ui.MainRowsFragment;
import app.ui.SettingAction;
import app.ui.SourcesFixture;
import team.anterra.player.ActivityMain;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    @After
    public void tearDown() throws Exception {
        SourcesFixture.tearDown();
    }

    @Test
    public void splashOpensMainWhichShowsItsMenuRows() throws Exception {
        SourcesFixture.setUp();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Idling the main looper for exactly SPLASH_DELAY_MS runs the tasks the splash posted
        // within that delay, before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ActivitySplash.SPLASH_DELAY_MS));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());

        // The main screen shows its interface only while it is the top of the running task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = next.getComponent();
        shadowOf(splash.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        // The main screen is built from the splash's own intent rather than a fresh one, so it
        // starts just as the splash asked.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        // Three seconds of looper time let the work that the main screen posted during its start
        // run before its menu is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The menu starts on its main row, whose screen lists the sections, settings among them.
        FragmentMainTv menu = main.tvInterfaceFragment;
        // Header id 0 must belong to the first entry of the menu adapter.
        assertEquals(0L, ((Row) menu.rowsAdapter.get(0)).getHeaderItem().getId());
        MainRowsFragment rows = (MainRowsFragment) menu.menuFactory.getMainFragmentAdapter().getFragment();
        assertTrue(rows.isResumed());
        boolean settings = false;
        for (int i = 0; i < rows.rowsAdapter.size(); i++) {
            ListRow row = (ListRow) rows.rowsAdapter.get(i);
            // The inner loop runs only over a row whose header id is 100, and rows without a
            // header are skipped. Every item of that row is cast to SettingAction, so an item of
            // another type fails the test with a ClassCastException. Any item whose action id is
            // 250 sets the flag.
            for (int j = 0; row.getHeaderItem() != null && row.getHeaderItem().getId() == 100 && j < row.getAdapter().size(); j++) {
                settings |= ((SettingAction) row.getAdapter().get(j)).getAction().getId() == 250;
            }
        }
        assertTrue(settings);
    }
}
