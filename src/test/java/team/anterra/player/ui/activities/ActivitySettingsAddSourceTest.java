/*
 * Opening ActivitySettingsAddSource with a file URI fills its SourceEditorFragment with that file.
 * Clicking the button with id 9 saves the source. The test then waits until the three channels are
 * stored for source 1 and published by ChannelsLiveData, and checks that the stored URL is the
 * plain file path.
 */
package team.anterra.player.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.leanback.app.GuidedStepSupportFragment;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.ChannelsLiveData;
import app.ui.SourcesFixture;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsAddSourceTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        context = SourcesFixture.setUp();
    }

    @After
    public void tearDown() throws Exception {
        SourcesFixture.tearDown();
    }

    @Test
    public void openedPlaylistFileIsSavedAndLoaded() throws Exception {
        File file = SourcesFixture.copy("playlist.m3u");
        Intent intent = new Intent(context, ActivitySettingsAddSource.class).setData(Uri.fromFile(file));
        ActivitySettingsAddSource activity = Robolectric.buildActivity(ActivitySettingsAddSource.class, intent).setup().get();
        ActivitySettingsAddSource.SourceEditorFragment editor = (ActivitySettingsAddSource.SourceEditorFragment)
                GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
        // The button action with id 9 is the one that saves, as the waits below show.
        editor.onGuidedActionClicked(editor.findButtonActionById(9));

        // In a freshly set-up fixture, the first saved source gets id 1.
        SourcesFixture.waitFor(() -> SourcesFixture.storedChannels(1) == 3);
        // Storing the channels comes first; the live data's list is checked as a separate step.
        SourcesFixture.waitFor(() -> ChannelsLiveData.getInstance().getValue().size() == 3);
        // The stored URL is the absolute path, not the file: URI the activity was opened with.
        assertEquals(file.getAbsolutePath(), app.ui.PlaylistSource.findById(context, 1L).url);
    }
}
