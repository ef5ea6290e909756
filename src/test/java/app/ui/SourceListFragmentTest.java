/*
 * Drives the sources settings screen through its guided steps, clicking actions by id, and checks
 * what each change does to the channel and group live data. Every test starts from one playlist
 * source with three loaded channels. click and top idle the main looper so fragment transactions
 * and posted results settle between steps, and waitFor polls for the background reloads.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.leanback.app.GuidedStepSupportFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import team.anterra.player.ui.activities.ActivitySettingsSources;

@RunWith(RobolectricTestRunner.class)
public class SourceListFragmentTest {
    Context context;
    ActivitySettingsSources activity;
    long id;

    @Before
    public void setUp() throws Exception {
        context = SourcesFixture.setUp();
        id = SourcesFixture.addSource("P", SourcesFixture.copy("playlist.m3u").getAbsolutePath());
        // Waits until the source's three channels are in the live data, so each test begins with
        // them shown.
        SourcesFixture.load(id, 3);
    }

    /** The settings screen of the sources, and its list of playlists. */
    void open() {
        activity = Robolectric.buildActivity(ActivitySettingsSources.class,
                new Intent(context, ActivitySettingsSources.class)).setup().get();
        // Action 1 of the first step opens the list of playlists.
        click(1);
    }

    GuidedStepSupportFragment top() {
        // Pending fragment transactions must run first, or the step found could be the one from
        // before the last click.
        shadowOf(Looper.getMainLooper()).idle();
        return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
    }

    void click(long actionId) {
        GuidedStepSupportFragment step = top();
        // The id is looked up among the actions first and then among the buttons, so one helper
        // clicks both.
        step.onGuidedActionClicked(step.findActionById(actionId) != null ? step.findActionById(actionId) : step.findButtonActionById(actionId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        SourcesFixture.tearDown();
    }

    @Test
    public void sourceTurnedOffInItsEditorHidesItsChannels() throws Exception {
        open();
        // The source list uses each source's id as its action id, which is how click(id) opens
        // this source.
        click(id);
        click(3);
        click(1);
        // Only the outcome of this click sequence is asserted. No channel of the source remains,
        // and the whole channel list is empty because it was the only source. No group is left
        // either.
        click(9);

        SourcesFixture.waitFor(() -> SourcesFixture.channelsOf(id).isEmpty() && ChannelsLiveData.getInstance().getValue().isEmpty());
        SourcesFixture.waitFor(() -> GroupsLiveData.getInstance(context).getValue().isEmpty());
    }

    @Test
    public void deletedSourceTakesItsChannelsAlong() throws Exception {
        open();
        click(id);
        click(10);

        // Returning to SourceListFragment and emptying the channels need not happen in the same
        // round, so both are polled together.
        SourcesFixture.waitFor(() -> top() instanceof SourceListFragment && ChannelsLiveData.getInstance().getValue().isEmpty());
        assertNull(top().findActionById(id));
        // Nor does the next full load of the channels bring them back.
        assertTrue(Channel.getBySource(context, "s.id_source").isEmpty());
    }

    @Test
    public void sortedSourcesOrderTheGroupsAndChannels() throws Exception {
        // A second file holding the same playlist gives a second source with its own URL.
        File copy = new File(context.getFilesDir(), "second.m3u");
        Files.copy(SourcesFixture.copy("playlist.m3u").toPath(), copy.toPath());
        long second = SourcesFixture.addSource("P", copy.getAbsolutePath());
        // Both sources now hold three channels, six in all.
        SourcesFixture.load(second, 3);
        open();
        // This action id opens the step that the sorting below works on.
        click(2147483645L);
        GuidedStepSupportFragment sort = top();
        // Pick up the first source where the screen opens, move it one row down and drop it.
        sort.setSelectedActionPosition(2);
        sort.onGuidedActionClicked(sort.getActions().get(2));
        sort.setSelectedActionPosition(3);
        // Focusing row 3 while an item is picked up moves it there; the second click drops it.
        sort.onGuidedActionFocused(sort.getActions().get(3));
        sort.onGuidedActionClicked(sort.getActions().get(3));
        assertEquals(second, sort.getActions().get(2).getId());
        assertEquals(id, sort.getActions().get(3).getId());
        activity.getSupportFragmentManager().popBackStack();
        // top idles the looper so the pop back completes before the wait.
        top();

        // The first group's id must equal the moved source's id, which shows the new order reached
        // the groups.
        SourcesFixture.waitFor(() -> GroupsLiveData.getInstance(context).getValue().size() == 2
                && GroupsLiveData.getInstance(context).getValue().get(0).getId() == second);
        // The next full load of the channels, as loadAll makes it, lists the moved source first.
        ArrayList<SourceInfo> all = ChannelsLiveData.getInstance().getChannelsByIds(SourceDatabase.getSourceIdsByTypes3(context, "P", "PO", "PB"));
        ChannelsLiveData.getInstance().sortByPrefix(all);
        assertEquals(6, all.size());
        // After sorting, the moved source's channels come first.
        assertEquals(second, (long) all.get(0).sourceId);
    }
}
