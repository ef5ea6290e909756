/*
 * Drives the main activity on a simulated TV device through playing two channels, checking that a
 * play request inside the ads period starts at once while one made after it first opens the ads
 * screen for a result. Pushing the controller's lastCheckTime back past
 * PlaybackTimeoutTracker.TIMEOUT_MS ends the period without waiting. The ads screen, built from
 * the captured intent, finishes cancelled with no ad to show. Feeding that cancelled result back
 * to the main activity is what lets the deferred channel play.
 */
package team.anterra.player.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.ui.ChannelsLiveData;
import app.ui.PlaybackTimeoutTracker;
import app.ui.PlaylistSource;
import app.ui.SourceInfo;
import app.ui.SourcesFixture;
import team.anterra.player.ActivityMain;
import team.anterra.player.channels.ChannelWork;

@RunWith(RobolectricTestRunner.class)
public class ActivityVideoAdsTest {

    @After
    public void tearDown() throws Exception {
        SourcesFixture.tearDown();
    }

    void idle() {
        // Advances the main looper's clock by one second and runs whatever falls due, so
        // main-thread work posted with delays of up to a second has run before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void dueAdsScreenShowsNoAdAndTheChannelThenPlays() throws Exception {
        Context context = SourcesFixture.setUp();
        // A TV device, where the ads run.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        // Every media source reports a duration of 3,600,000 ms and a preparation delay of 100 ms,
        // so the shadow player can prepare any channel URL.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 100));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, ActivityMain.class);
        // Makes ActivityMain the top activity of the running task, so code that asks the
        // ActivityManager for the top activity finds the main screen in front.
        shadowOf(context.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        long id = SourcesFixture.addSource("P", "/sdcard/test.m3u");
        // Parses and stores the two-channel playlist given inline for the new source.
        ChannelWork.parseAndStore(context, PlaylistSource.findById(context, id), "#EXTM3U\n#EXTINF:-1,One\nhttp://localhost/one\n#EXTINF:-1,Two\nhttp://localhost/two\n", 1);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Channels reach the LiveData asynchronously; indices 0 and 1 below rely on the order One,
        // Two, which the URL check at the end confirms.
        SourcesFixture.waitFor(() -> ChannelsLiveData.getInstance().getValue().size() == 2);
        SourceInfo one = ChannelsLiveData.getInstance().getValue().get(0);
        SourceInfo two = ChannelsLiveData.getInstance().getValue().get(1);
        idle();
        ShadowActivity shadow = shadowOf(main);
        while (shadow.getNextStartedActivity() != null) ;

        // Within the ads period the channel plays at once.
        main.playChannel(one);
        idle();
        assertNull(shadow.getNextStartedActivity());
        assertTrue(main.isPlaying());

        // Once the period is over, the ads screen comes first; it shows no ad and closes.
        main.adsController.lastCheckTime -= PlaybackTimeoutTracker.TIMEOUT_MS + 1;
        main.playChannel(two);
        idle();
        assertTrue(!main.isPlaying());
        ShadowActivity.IntentForResult ads = shadow.getNextStartedActivityForResult();
        assertEquals(ActivityVideoAds.class.getName(), ads.intent.getComponent().getClassName());
        assertEquals(ActivityVideoAds.REQUEST_CODE, ads.requestCode);
        // Launches the ads screen from the captured intent; with no ad to show, it finishes during
        // setup with RESULT_CANCELED.
        ActivityVideoAds screen = Robolectric.buildActivity(ActivityVideoAds.class, ads.intent).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        // Delivering the cancelled result is what resumes playback, and the channel played is two,
        // the one requested before the ads screen opened.
        shadow.receiveResult(ads.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(main.isPlaying());
        assertEquals("http://localhost/two", main.player.url);
    }
}
