package app.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import androidx.lifecycle.LiveData;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.updatework.ActivityUpdate;
import team.anterra.player.works.AdapterRestoreCheckerWork;

/**
 * Shared set-up of the tests. Robolectric keeps the app's statics from one test class to the next,
 * so this resets them: fresh databases, live data and WorkManager, a network that the app takes as
 * connected, with the start-up's remote calls (link check, time sync, session report) off. Each
 * test's tearDown stops its works and ANR watchdog. It also holds the test files and the waits for
 * the background loads, which let the main looper's clock run.
 */
public class SourcesFixture {
    static final Duration STEP = Duration.ofMillis(50);
    static ExecutorService executor, taskExecutor;
    static final List<Proxy> DIRECT = Collections.singletonList(Proxy.NO_PROXY),
            REFUSED = Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
    /** Lets requests reach this machine only (MockWebServer names it by its loopback address). */
    static final ProxySelector LOCAL_ONLY = new ProxySelector() {
        @Override
        public List<Proxy> select(URI uri) {
            String host = uri.getHost();
            return host.contains("localhost") || host.startsWith("127.")
                    || host.equals(InetAddress.getLoopbackAddress().getCanonicalHostName()) ? DIRECT : REFUSED;
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    };

    public static Context setUp() throws Exception {
        stopWorks();
        // The watchdog that this test's application started is the newest one.
        stopWatchdogs(true);
        Context context = RuntimeEnvironment.getApplication();
        resetStatics();
        // Static live data outlive a test's main looper, where a post of an earlier test may wait
        // for ever: fresh ones take the values that this test's application start published.
        EventSource events = (EventSource) latest(SingletonLiveData.getInstance());
        ContactSource contacts = (ContactSource) latest(ContactsLiveData.getInstance());
        SingletonLiveData.instance = null;
        ContactsLiveData.instance = null;
        SingletonLiveData.getInstance().setValue(events);
        ContactsLiveData.getInstance().setValue(contacts);
        // WorkManager keeps its instance in statics, which outlive a test's application.
        executor = Executors.newSingleThreadExecutor();
        taskExecutor = Executors.newSingleThreadExecutor();
        Configuration configuration = new Configuration.Builder().setExecutor(executor).setTaskExecutor(taskExecutor).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        // Without the link check, a network adapter is enough to be online; the clock counts as
        // synced, and the session is taken as reported.
        AppSettings.setCheckConnectionGen(context, false);
        AppSettings.setTimeSyncPending(context, false);
        AppSettings.setSessionReportPending(context, false);
        ApplicationBase.getInstance().setServerClock(new ServerClock(System.currentTimeMillis()));
        // What the code still asks of the remote hosts it names goes to a closed local port.
        ProxySelector.setDefault(LOCAL_ONLY);
        // Requests carry the device id as a header, which a device always has.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "tv1");
        return context;
    }

    /**
     * Stops the test's works and watchdog, so that none of them reaches the next test's databases
     * through the statics.
     */
    public static void tearDown() throws Exception {
        stopWorks();
        stopWatchdogs(false);
    }

    static void stopWorks() throws Exception {
        // App Center, which the application starts, ends the process on an uncaught exception as
        // a device does; the works stopped here may throw so, and the JVM only prints.
        Thread.setDefaultUncaughtExceptionHandler(null);
        for (ExecutorService service : new ExecutorService[]{executor, taskExecutor}) {
            if (service == null) continue;
            service.shutdownNow();
            if (!service.awaitTermination(20, TimeUnit.SECONDS)) fail("a work did not stop");
        }
        executor = taskExecutor = null;
        WorkManagerImpl.setDelegate(null);
    }

    static void stopWatchdogs(boolean keepNewest) {
        Thread newest = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!(thread instanceof AnrWatchdog)) continue;
            if (newest == null || thread.getId() > newest.getId()) {
                if (newest != null) newest.interrupt();
                newest = thread;
            } else {
                thread.interrupt();
            }
        }
        if (newest != null && !keepNewest) newest.interrupt();
    }

    /** The app's singletons and flags as a fresh process has them. */
    static void resetStatics() {
        ApplicationBase.locale = null;
        ApplicationBase.serverClock = null;
        ApplicationBase.timeZone = null;
        ApplicationBase.admobEnabled = false;
        ApplicationBase.currentActivity = null;
        ApplicationBase.exiting = false;
        ApplicationBase.resetState();
        ActivityMain.playerState = null;
        ActivityMain.currentActivity = null;
        ActivityMain.powerOnResume = ActivityMain.inBackground = ActivityMain.menuShown = false;
        ActivityMain.restartCount = ActivityMain.adsCounter = ActivityMain.menuState = 0;
        ActivityUpdate.isShowing = false;
        AdapterRestoreCheckerWork.repeatCount = 0;
        AppSettings.needRefreshUi = AppSettings.refreshPending = AppSettings.loaded = false;
        SourceListFragment.sourcesChanged = SourceListFragment.SourceDetailFragment.detailChanged = false;
        SourcesAppFragment.sourcesChanged = SourcesPagesFragment.sourcesChanged = false;
        EpgSourcesFragment.needsRefresh = ArchiveSourcesFragment.needsRefresh = MoviesSourcesFragment.needsRefresh = false;
        HdmiConnectionReceiver.isConnected = ScreenStateReceiver.active = KeypadInput.restrictedInput = false;
        ProfileSettingsFragment.currentProfile = "root";
        ProfileSettingsFragment.profileModified = false;
        ChannelInfoFragment.shownEpg = null;
        ToastUtils.toast = null;
        VirtualPlayer.engine = null;
        TimeOffsetLiveData.offset = 0L;
        ConnectionStateLiveData.disableCount = 0;
        EpgDatabase.lastId = null;
        ImageLoaderManager.imageLoader = null;
        SourceDatabase.instance = null;
        EpgDatabase.instance = null;
        ChannelDatabaseHelper.instance = null;
        ChannelsLiveData.instance = null;
        GroupsLiveData.instance = null;
        SourcesLiveData.instance = null;
        PageRepository.instance = null;
        MovieLiveData.instance = null;
        RecentItemsLiveData.instance = null;
        UpdateStateHolder.instance = null;
        TimerLiveData.instance = null;
        TimeOffsetLiveData.instance = null;
        StateLiveData.instance = null;
        AdsLiveData.instance = null;
        StatusLiveData.instance = null;
        DownloadLiveData.instance = null;
        InstalledAppsLiveData.instance = null;
        ItemListLiveData.instance = null;
        ConnectionStateLiveData.instance = null;
        PlaybackHistory.instance = null;
        AppUpdater.instance = null;
        RemoteConfig.instance = null;
        ImageLoaderManager.instance = null;
    }

    /** The value last given to a live data, also while its delivery is still pending. */
    static Object latest(LiveData<?> data) throws Exception {
        Field pending = LiveData.class.getDeclaredField("mPendingData");
        Field notSet = LiveData.class.getDeclaredField("NOT_SET");
        pending.setAccessible(true);
        notSet.setAccessible(true);
        Object value = pending.get(data);
        return value != notSet.get(null) ? value : data.getValue();
    }

    public static String read(String name) {
        return new Scanner(SourcesFixture.class.getResourceAsStream("/" + name), "UTF-8").useDelimiter("\\A").next();
    }

    public static File copy(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.copy(SourcesFixture.class.getResourceAsStream("/" + name), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /** A source row of the given type, as the source editors save it. */
    public static long addSource(String type, String url) {
        Context context = RuntimeEnvironment.getApplication();
        long id = SourceDatabase.getNextSourceId(context);
        ContentValues values = new ContentValues();
        values.put("id_source", id);
        values.put("type", type);
        values.put("name", type + " #" + id);
        values.put("url", url);
        values.put("typeapi", "m3u");
        values.put("enable", 1);
        values.put("visible", 1);
        values.put("priority", id + 1000);
        SourceDatabase.getInstance(context).getWritableDatabase().insert("sources", null, values);
        return id;
    }

    /** Loads a playlist source as the source editor's Apply does, and waits for its channels. */
    public static ArrayList<SourceInfo> load(long id, int channels) throws Exception {
        ChannelsLiveData.getInstance().reloadSource(id);
        waitFor(() -> channelsOf(id).size() == channels);
        return channelsOf(id);
    }

    public static ArrayList<SourceInfo> channelsOf(long id) {
        ArrayList<SourceInfo> result = new ArrayList<>();
        for (SourceInfo item : ChannelsLiveData.getInstance().getValue()) {
            if (item.sourceId == id) result.add(item);
        }
        return result;
    }

    public static int storedChannels(long id) {
        android.database.Cursor c = SourceDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT count(*) FROM channels WHERE id_source=?", new String[]{String.valueOf(id)});
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /** How many works with this tag have run to the end. */
    public static int succeeded(String tag) throws Exception {
        int count = 0;
        for (WorkInfo info : WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag(tag).get()) {
            if (info.getState() == WorkInfo.State.SUCCEEDED) count++;
        }
        return count;
    }

    /**
     * Whether a work with this tag has run to its end, also one that its own run cancelled by
     * queueing the next under the same tag.
     */
    public static boolean ran(String tag) throws Exception {
        for (WorkInfo info : WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag(tag).get()) {
            if (info.getState().isFinished() && info.getRunAttemptCount() > 0) return true;
        }
        return false;
    }

    /** Runs the main looper, where the background loads post their results, until it holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            // Time passes on the main looper too, where WorkManager starts the delayed works.
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            if (condition.call()) return;
            Thread.sleep(50);
        }
        fail("condition not met in time");
    }
}
