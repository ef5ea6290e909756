/*
 * Builds ActivityMain over a two-channel playlist and checks the TV menu. It covers the channels
 * section with its lists that open and close, the settings section and its labels, and a menu
 * restarted twice before the first restart finished. menu is the fragment holding the section
 * rows, and main is the rows fragment that its factory supplies. click drives main's items through
 * its click listener, while header and indexOfTag find rows in menu by their header. Each step
 * idles the main looper, so posted main-thread work runs before the next check.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.util.Pair;
import android.view.View;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Row;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import team.anterra.player.ActivityMain;
import team.anterra.player.channels.ChannelWork;
import team.anterra.player.ui.activities.ActivitySettingsSources;
import team.halvatv.android.stb.atvcenter.daily.R;

@RunWith(RobolectricTestRunner.class)
public class FragmentMainTvTest {
    Context context;
    ActivityMain activity;
    FragmentMainTv menu;
    MainRowsFragment main;

    @Before
    public void setUp() throws Exception {
        context = SourcesFixture.setUp();
        // The activity manager reports a single task with ActivityMain on top, as if the app were
        // in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, ActivityMain.class);
        shadowOf(context.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        long id = SourcesFixture.addSource("P", "/sdcard/test.m3u");
        // Two channels in two groups, News and Sport, which the by-group list shows as two rows.
        ChannelWork.parseAndStore(context, PlaylistSource.findById(context, id), "#EXTM3U\n"
                + "#EXTINF:-1 group-title=\"News\",One\nhttp://localhost/one\n"
                + "#EXTINF:-1 group-title=\"Sport\",Two\nhttp://localhost/two\n", 1);

        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Waits for both channels, then gives 2 s of looper time for the menu to be built before
        // its fragments are read.
        SourcesFixture.waitFor(() -> ChannelsLiveData.getInstance().getValue().size() == 2);
        idle(2000);
        menu = activity.tvInterfaceFragment;
        main = (MainRowsFragment) menu.menuFactory.getMainFragmentAdapter().getFragment();
    }

    @After
    public void tearDown() throws Exception {
        SourcesFixture.tearDown();
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks the item with this id in the main screen's rows, as the remote's OK does. */
    void click(long id) {
        for (int i = 0; i < main.rowsAdapter.size(); i++) {
            ArrayObjectAdapter items = (ArrayObjectAdapter) ((ListRow) main.rowsAdapter.get(i)).getAdapter();
            for (int j = 0; j < items.size(); j++) {
                Object item = items.get(j);
                // A SettingAction matches by its action's id and a LabelItem by its own id; any
                // other item counts as -1.
                if ((item instanceof SettingAction ? ((SettingAction) item).getAction().getId() : item instanceof LabelItem ? ((LabelItem) item).getId() : -1) == id) {
                    // Only the item is passed; the view holders and the row are null.
                    main.getOnItemViewClickedListener().onItemClicked(null, item, null, null);
                    // Half a second of looper time lets whatever the click opens be set up.
                    idle(500);
                    return;
                }
            }
        }
        // Thrown when no row holds the id. Every row must be a ListRow over an ArrayObjectAdapter,
        // or the casts above fail first.
        throw new AssertionError("no item " + id);
    }

    ContentHeaderItem header(int index) {
        return (ContentHeaderItem) ((Row) menu.rowsAdapter.get(index)).getHeaderItem();
    }

    int indexOfTag(int kind) {
        for (int i = 0; i < menu.rowsAdapter.size(); i++) {
            // Rows without a header are skipped. kind is boxed to an Integer, so a Pair whose
            // first is another number type never matches.
            Object tag = header(i) == null ? null : header(i).getTag();
            if (tag instanceof Pair && ((Pair) tag).first.equals(kind)) return i;
        }
        return -1;
    }

    @Test
    public void channelsSectionShowsChannelRowsWhoseGroupsOpenAndClose() {
        click(210);
        // menuState takes the id of the clicked section.
        assertEquals(210, ActivityMain.menuState);
        int all = indexOfTag(1);
        // The channel rows open with all channels, its by-group list and the group names shown.
        assertEquals(R.drawable.ic_less, header(all).getArrowIcon());
        int byGroup = indexOfTag(6);
        // The by-group list sits right after all channels, and the group rows follow it.
        assertEquals(all + 1, byGroup);
        assertEquals(R.drawable.ic_menu_channels_group, header(byGroup).getIconId());
        assertEquals("News", header(byGroup + 1).getLabel());
        assertEquals("Sport", header(byGroup + 2).getLabel());
        int rows = menu.rowsAdapter.size();
        // A click on an open list closes it; all channels opens again on the next click.
        new MenuRowBuilder(context, menu.rowsAdapter).openGroup(2, byGroup, "");
        // Closing the by-group list removes its two group rows, News and Sport.
        assertEquals(rows - 2, menu.rowsAdapter.size());
        assertEquals(R.drawable.ic_more, header(byGroup).getFooterIcon());
        new MenuRowBuilder(context, menu.rowsAdapter).openGroup(all, "");
        // Closing all channels takes the by-group list with it, so its tag is gone.
        assertEquals(-1, indexOfTag(6));
        assertEquals(R.drawable.ic_more, header(all).getArrowIcon());
        new MenuRowBuilder(context, menu.rowsAdapter).openGroup(all, "");
        assertEquals(all + 1, indexOfTag(6));
        assertEquals(R.drawable.ic_less, header(all).getArrowIcon());
    }

    @Test
    public void settingsItemOpensSettingsRowsAndLabelOpensSources() {
        click(250);
        assertEquals(250, ActivityMain.menuState);
        // The settings rows end with the header of id 50, which is one row before the end when ads
        // are enabled.
        assertEquals(50L, header(menu.rowsAdapter.size() - 1 - (FeatureFlags.isAdsEnabled() ? 1 : 0)).getId());

        // The item with id 403 starts ActivitySettingsSources when clicked.
        click(403);
        assertEquals(ActivitySettingsSources.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuRestartedAgainBeforeItsFragmentIsCreatedShowsOnceCreated() {
        activity.restartTvInterface();
        // Runs the first restart's transaction, so its fragment is in place before the second
        // restart replaces it.
        activity.getSupportFragmentManager().executePendingTransactions();
        // The first restart's posted onShown meets the second restart's fragment, not yet added.
        activity.restartTvInterface();
        // One second of looper time runs the posted onShown, which must still take effect once the
        // second fragment is created.
        idle(1000);
        // Both the shown flag and the orb's visibility show that the menu came up.
        assertTrue(activity.tvInterfaceFragment.shown);
        assertEquals(View.VISIBLE, activity.tvInterfaceFragment.orbContainer.getVisibility());
    }
}
