/*
 * Adds a playlist URL through ActivitySettingsSources and checks how its channels are grouped.
 * Mode 403 with a "uri" extra opens the activity straight on a SourceEditFragment holding that
 * URL. Button 9 saves the source, which loads through the MockWebServer. The test waits until
 * ChannelsLiveData has three channels and GroupsLiveData has one group carrying the playlist's own
 * name. It then reads the groups and one group's channels back by name.
 */
package team.anterra.player.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import androidx.leanback.app.GuidedStepSupportFragment;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.ChannelsLiveData;
import app.ui.GroupsLiveData;
import app.ui.SourceInfo;
import app.ui.SourceListFragment;
import app.ui.SourcesFixture;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsSourcesTest {
    Context context;
    /**
     * A fresh server for each test, started in setUp and shut down before the fixture is torn
     * down.
     */
    MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        context = SourcesFixture.setUp();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        SourcesFixture.tearDown();
    }

    @Test
    public void addedUrlSourceIsLoadedAndListedByGroup() throws Exception {
        // The playlist for the GET, and its length for the checks that ask for the headers only.
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                // The same body for every request, whatever the method.
                return new MockResponse().setBody(SourcesFixture.read("playlist.m3u"));
            }
        });
        Intent intent = new Intent(context, ActivitySettingsSources.class).putExtra("mode", 403)
                .putExtra("uri", server.url("/list.m3u").toString());
        ActivitySettingsSources activity = Robolectric.buildActivity(ActivitySettingsSources.class, intent).setup().get();
        SourceListFragment.SourceEditFragment editor = (SourceListFragment.SourceEditFragment)
                GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
        // The button action with id 9 saves, as in the file-based add-source test.
        editor.onGuidedActionClicked(editor.findButtonActionById(9));

        ChannelsLiveData channels = ChannelsLiveData.getInstance();
        // The source takes the name that the playlist gives itself.
        SourcesFixture.waitFor(() -> channels.getValue().size() == 3 && GroupsLiveData.getInstance(context).getValue().size() == 1
                && GroupsLiveData.getInstance(context).getValue().get(0).getName().equals("Test list"));
        // Groups and channels are read with the same two arguments, and the News group holds two
        // of the playlist's three channels.
        assertEquals(Arrays.asList("News", "Sport"), channels.getGroups(2, ""));
        ArrayList<String> news = new ArrayList<>();
        for (SourceInfo item : channels.getChannelsFor(2, "", "News")) news.add(item.getName());
        // The channels keep the order in which the playlist lists them.
        assertEquals(Arrays.asList("News One", "News Two"), news);
    }
}
