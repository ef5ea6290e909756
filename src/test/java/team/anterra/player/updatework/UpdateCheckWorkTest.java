/*
 * Tests the update flow end to end against a MockWebServer that serves the JSON update lists by
 * path. The check picks the newest version above the installed one, then a download follows and
 * the install intent is raised, with every outcome read from the shared UpdateStateHolder. Each
 * test replaces ServerLists.mainList with local addresses, and tearDown restores the saved list,
 * stops the server and clears SourcesFixture. waitFor polls the holder while idling the main
 * looper, because the works run on other threads and post back to it. Other tests cover the forced
 * countdown, failed downloads, the prompt over the main screen and App Center's release dialog.
 */
package team.anterra.player.updatework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Looper;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.microsoft.appcenter.distribute.Distribute;
import com.microsoft.appcenter.distribute.ReleaseDetails;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import androidx.work.WorkManager;

import app.ui.AppSettings;
import app.ui.ServerLists;
import app.ui.SourcesFixture;
import app.ui.UpdateCheckTask;
import app.ui.UpdateState;
import app.ui.UpdateDialog;
import app.ui.UpdateStateHolder;
import team.anterra.player.ActivityMain;
import team.halvatv.android.stb.atvcenter.daily.R;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckWorkTest {
    final MockWebServer server = new MockWebServer();
    final Map<String, MockResponse> routes = new HashMap<>();
    /**
     * A CopyOnWriteArrayList, because the server's dispatcher thread adds to it while the test
     * thread reads it.
     */
    final List<String> paths = new CopyOnWriteArrayList<>();
    /**
     * Saved so that tearDown can restore the static list that the tests overwrite.
     */
    final String[] lists = ServerLists.mainList;
    Application ctx;

    @Before
    public void setUp() throws Exception {
        ctx = (Application) SourcesFixture.setUp();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                // Any path without a route answers 404, which the tests use as a missing list or
                // download.
                MockResponse response = routes.get(request.getPath());
                return response != null ? response : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        ServerLists.mainList = lists;
        SourcesFixture.tearDown();
    }

    /** Serves an update list with this version code and download address; returns the list's address. */
    String list(String path, int code, String apk) {
        return list(path, code, apk, false);
    }

    /**
     * Builds the JSON the check reads: the version code and force flag under block_technical, and
     * the version name, description and download address under block_main. For example,
     * list("/a.json", 208121, "/a.apk") serves that body at /a.json and returns the server's full
     * URL for it.
     */
    String list(String path, int code, String apk, boolean force) {
        routes.put(path, new MockResponse().setBody("{\"block_technical\":{\"update-source_version_code\":" + code
                + ",\"update-source_force_always\":" + force + ",\"update-source_date\":\"2024-01-02\"},\"block_main\":{\"update-source_version\":\"9.9\","
                + "\"update-source_description\":\"Fixes\",\"update-source_download_url\":\"" + apk + "\"}}"));
        return server.url(path).toString();
    }

    /** Starts the main screen as the top of its task, as the launcher does. */
    ActivityController<ActivityMain> startMainScreen() {
        // The fake task must be in place before setup, so that ActivityMain is the top of the only
        // running task when it starts.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(ctx, ActivityMain.class);
        shadowOf(ctx.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        return Robolectric.buildActivity(ActivityMain.class).setup();
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper each round so that
     * posted state changes land. It returns the first match; a state passed through between two
     * polls can be missed. On timeout it fails with the last state seen, and the null return is
     * never reached.
     */
    UpdateState waitFor(UpdateState.State state) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            UpdateState s = UpdateStateHolder.getInstance().getValue();
            if (s.state == state) return s;
            Thread.sleep(50);
        }
        fail("state " + UpdateStateHolder.getInstance().getValue().state);
        return null;
    }

    @Test
    public void mainScreenChecksForUpdatesAtItsStartWithTheConnectionCheckOn() throws Exception {
        // No device token is stored: the start takes the network adapter as the connection.
        AppSettings.setCheckConnectionGen(ctx, true);
        startMainScreen();
        // A non-empty list under the tag means the check was queued, whatever its state.
        assertFalse(WorkManager.getInstance().getWorkInfosByTag(UpdateCheckWork.WORK_TAG).get().isEmpty());
    }

    @Test
    public void newerVersionIsDownloadedAndInstallPrompted() throws Exception {
        // 208122 counts as newer than the installed build here, since
        // equalOrOlderVersionIsNotOffered treats 208121 as equal or older.
        ServerLists.mainList = new String[]{list("/list.json", 208122, "/app.apk")};
        // The apk body comes from the test resource /update.apk, a package file rather than the
        // plain text that failedOrForeignDownloadEndsInError serves.
        routes.put("/app.apk", new MockResponse().setBody(new Buffer().readFrom(getClass().getResourceAsStream("/update.apk"))));
        // The main screen's loaders start the check; its observer is the one that installs.
        ActivityMain.currentActivity = null;
        // The activity is only built, not set up, so startLoaders runs without the lifecycle
        // callbacks.
        Robolectric.buildActivity(ActivityMain.class).get().startLoaders();
        assertEquals(server.url("/app.apk").toString(), waitFor(UpdateState.State.finded).update.update_download_url);

        // Grants the right to request package installs, so that the flow can go on to the install
        // intent.
        shadowOf(ctx.getPackageManager()).setCanRequestPackageInstalls(true);
        ActivityUpdate update = Robolectric.buildActivity(ActivityUpdate.class).setup().get();
        waitFor(UpdateState.State.finded);
        // Clicks the action with id -13, which equalOrOlderVersionIsNotOffered expects to be
        // absent when there is no update.
        update.updateFragment.onGuidedActionClicked(update.updateFragment.findActionById(-13));
        // Waits up to about 10 s for the activity to finish once the download hands off to the
        // installer.
        for (int i = 0; i < 200 && !update.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(update.isFinishing());
        Intent install = shadowOf(ctx).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void foundUpdateIsPromptedOverTheMainScreen() throws Exception {
        ActivityController<ActivityMain> main = startMainScreen();
        // A found update: the main screen opens the prompt 1 s later.
        main.get().scheduleUpdate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent prompt = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ActivityUpdate.class.getName(), prompt.getComponent().getClassName());
        ActivityUpdate update = Robolectric.buildActivity(ActivityUpdate.class, prompt).setup().get();
        // As the system does: the main screen stops only below a window that hides it.
        main.pause();
        // windowIsTranslucent defaults to false when the theme does not set it, and in that case
        // the test also stops the main screen.
        TypedArray window = update.obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        if (!window.getBoolean(0, false)) main.stop();
        shadowOf(Looper.getMainLooper()).idle();
        // The prompt must survive the main screen pausing, or stopping, under it.
        assertFalse(update.isFinishing());
    }

    @Test
    public void equalOrOlderVersionIsNotOffered() throws Exception {
        // Both codes are at or below 208121, so neither list offers an update and neither apk may
        // be requested.
        ServerLists.mainList = new String[]{list("/a.json", 208121, "/a.apk"), list("/b.json", 208000, "/b.apk")};
        ActivityUpdate update = Robolectric.buildActivity(ActivityUpdate.class).setup().get();

        assertNull(waitFor(UpdateState.State.noupdate).update);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(update.updateFragment.findActionById(-13));
        assertNotNull(update.updateFragment.findActionById(-12));
        assertFalse(paths.contains("/a.apk") || paths.contains("/b.apk"));
        // After a check that found nothing, the status must not end in the lowercased "never"
        // string, so a check time is recorded.
        assertFalse(UpdateCheckTask.getUpdateStatus(ctx).endsWith(ctx.getString(R.string.never).toLowerCase()));
    }

    @Test
    public void newestListWinsAndFailedListsAreReported() throws Exception {
        // An HTML body is not the JSON the check expects, so this list fails to parse next to the
        // 404 list.
        routes.put("/bad.json", new MockResponse().setBody("<html>"));
        // The lists in order: a 404, an unparsable body, c (208130, relative apk path) and d
        // (208125, absolute apk address).
        ServerLists.mainList = new String[]{server.url("/missing.json").toString(), server.url("/bad.json").toString(),
                list("/c.json", 208130, "/c.apk"), list("/d.json", 208125, server.url("/d.apk").toString())};
        UpdateCheckWork.start(false);

        UpdateState found = waitFor(UpdateState.State.finded);
        // 208130 beats 208125, so c wins even though d comes after it. /d.json is still requested,
        // so every list is read instead of stopping at the first newer one.
        assertEquals(Integer.valueOf(208130), found.update.update_version_code);
        // The relative "/c.apk" comes back resolved against the list's server, equal to
        // server.url("/c.apk").
        assertEquals(server.url("/c.apk").toString(), found.update.update_download_url);
        // Failed lists do not stop the check; their 404 is reported in the found state's message
        // through update_app_error_300.
        assertTrue(found.message.contains(ctx.getString(R.string.update_app_error_300, "404")));
        assertTrue(paths.contains("/d.json"));
    }

    @Test
    public void forcedUpdateDownloadsAfterCountdown() throws Exception {
        // force true sets update-source_force_always, so the download starts by itself after a
        // countdown.
        ServerLists.mainList = new String[]{list("/list.json", 208122, "/app.apk", true)};
        Robolectric.buildActivity(ActivityUpdate.class).setup();
        waitFor(UpdateState.State.finded);
        // No download after 9 s but one after 3 more, so the countdown ends between 9 and 12 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(paths.contains("/app.apk"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The error is expected: /app.apk has no route in this test, so the download gets a 404.
        waitFor(UpdateState.State.error);
        assertTrue(paths.contains("/app.apk"));
    }

    @Test
    public void failedOrForeignDownloadEndsInError() throws Exception {
        // /missing.apk has no route, so the 404 code appears in update_app_error_303.
        UpdateDownloadWork.enqueue(server.url("/missing.apk").toString());
        UpdateState state = waitFor(UpdateState.State.error);
        assertEquals(ctx.getString(R.string.update_app_error_303, "404"), state.message);

        routes.put("/other.apk", new MockResponse().setBody("not an apk"));
        // Without moving the holder off the previous error, the next waitFor could match that old
        // error at once.
        UpdateStateHolder.getInstance().refresh();
        UpdateDownloadWork.enqueue(server.url("/other.apk").toString());
        state = waitFor(UpdateState.State.error);
        assertEquals(ctx.getString(R.string.update_app_error_apk), state.message);
        // A body that is not an apk leaves no file in the state and reports update_app_error_apk
        // instead of an HTTP code.
        assertNull(state.file);
    }

    @Test
    public void appCenterReleaseShowsThePromptThatTheApplicationRegistered() throws Exception {
        // The application's start made UpdateDialog the listener of App Center's updates.
        assertTrue(ReflectionHelpers.getField(Distribute.getInstance(), "mListener") instanceof UpdateDialog);
        // A release as App Center's SDK reads it from its server's answer.
        Method parse = ReleaseDetails.class.getDeclaredMethod("parse", String.class);
        // parse is not public, so setAccessible is needed before invoking it on the class (null
        // receiver, since it is static).
        parse.setAccessible(true);
        ReleaseDetails release = (ReleaseDetails) parse.invoke(null, "{\"id\":7,\"version\":300,\"short_version\":\"3.0\","
                + "\"size\":1000,\"release_notes\":\"Fixes\",\"release_notes_url\":\"https://127.0.0.1/notes\","
                + "\"android_min_api_level\":21,\"download_url\":\"https://127.0.0.1/app.apk\",\"mandatory_update\":false,"
                + "\"package_hashes\":[\"00\"],\"distribution_group_id\":\"g\"}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // In App Center's DistributeListener, returning true from onReleaseAvailable means the app
        // shows its own dialog instead of the SDK's.
        assertTrue(new UpdateDialog(null).onReleaseAvailable(activity, release));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The message must carry the release's short_version, 3.0.
        assertTrue(shadowOf(prompt).getMessage().toString().contains("3.0"));
        assertEquals(ctx.getString(R.string.appcenter_distribute_update_dialog_download), prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(ctx.getString(R.string.appcenter_distribute_update_dialog_postpone), prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals(ctx.getString(R.string.appcenter_distribute_update_dialog_view_release_notes), prompt.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }
}
