/*
 * Drives the ChannelsLiveData singleton over one loaded playlist source: the recent channels, the
 * next channel, and turning the source off and on. Updates reach the main looper, so the tests
 * idle it, or wait through SourcesFixture.waitFor, before they read.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelsLiveDataTest {
    Context context;
    ChannelsLiveData channels;
    long id;

    @Before
    public void setUp() throws Exception {
        context = SourcesFixture.setUp();
        // Loads a copy of playlist.m3u as source P; the tests expect three channels from it.
        id = SourcesFixture.addSource("P", SourcesFixture.copy("playlist.m3u").getAbsolutePath());
        SourcesFixture.load(id, 3);
        channels = ChannelsLiveData.getInstance();
    }

    SourceInfo channel(String name) {
        return channels.findChannel(name);
    }

    static List<String> names(ArrayList<SourceInfo> list) {
        ArrayList<String> names = new ArrayList<>();
        for (SourceInfo item : list) names.add(item.getName());
        return names;
    }

    @After
    public void tearDown() throws Exception {
        SourcesFixture.tearDown();
    }

    @Test
    public void playedChannelsAreTheRecentOnesNewestFirst() {
        // Playing News One twice keeps it once, moved to the front.
        channels.playChannel(channel("News One"));
        channels.playChannel(channel("Sport Arena"));
        channels.playChannel(channel("News One"));
        // Delivers the posted list updates before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("News One", "Sport Arena"), names(channels.getRecentChannels()));
        assertEquals(Arrays.asList("News One", "Sport Arena"), names(SourcesLiveData.getInstance().getValue()));
        // The recent list shown as the channel list: the next channel is the older recent one.
        AppSettings.saveChannelList(context, 0, "", "");
        assertEquals("Sport Arena", channels.getNextSource().getName());
    }

    @Test
    public void turnedOffSourceLeavesTheListUntilTurnedOn() throws Exception {
        channels.setSourceEnabled(id, false);
        // The change is not immediate, so waitFor polls until the condition holds.
        SourcesFixture.waitFor(() -> SourcesFixture.channelsOf(id).isEmpty());
        channels.setSourceEnabled(id, true);
        SourcesFixture.waitFor(() -> SourcesFixture.channelsOf(id).size() == 3);
    }

    @Test
    public void mergeKeepsTheListPostedBeforeIt() {
        // The merge's list comes while the list without the turned-off source still waits for the
        // main thread.
        channels.setSourceEnabled(id, false);
        // Runs before the main looper is idled, so both posted lists are pending at once; the
        // assertion shows that the merge does not bring the turned-off channels back.
        channels.loadVirtualPlaylist();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, SourcesFixture.channelsOf(id).size());
    }
}
