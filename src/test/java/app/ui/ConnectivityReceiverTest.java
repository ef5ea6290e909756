/*
 * Robolectric tests of how the app reacts to network, HDMI and screen broadcasts, of the
 * connection state it reports, and of the account authenticator service. Tests that need the app
 * start from SourcesFixture.setUp, which gives fresh statics, a new WorkManager and a network
 * taken as connected. The main-screen tests put ActivityMain at the top of the shadow task list
 * before building it, then send broadcasts and idle the main looper so the receivers run before
 * each assertion.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;

import androidx.lifecycle.Observer;
import androidx.work.WorkManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import team.anterra.player.ActivityMain;
import team.anterra.player.classes.AuthenticatorService;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {

    @After
    public void tearDown() throws Exception {
        // Also runs after the authenticator test, which never calls setUp; stopWorks skips
        // executors that were never created.
        SourcesFixture.tearDown();
    }

    @Test
    public void mainScreenHearsConnectivityAndHdmi() throws Exception {
        Context context = SourcesFixture.setUp();
        // Reports ActivityMain as the top task of the shadow ActivityManager, so code reading the
        // running tasks finds the main screen in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, ActivityMain.class);
        shadowOf(context.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        Robolectric.buildActivity(ActivityMain.class).setup();

        // A restored connection (the receiver reads the Wi-Fi network) starts the adapter check again.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Cancels earlier adapter-check works and waits for that to finish, so the count taken
        // next is a fixed baseline that the broadcast must raise by exactly one.
        WorkManager.getInstance(context).cancelAllWorkByTag("ConnectAdapterWork").getResult().get();
        int checks = WorkManager.getInstance(context).getWorkInfosByTag("ConnectAdapterWork").get().size();
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivers the broadcast to the receivers registered by the activity; sendBroadcast alone
        // only queues it on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(checks + 1, WorkManager.getInstance(context).getWorkInfosByTag("ConnectAdapterWork").get().size());

        // A box without Wi-Fi hardware whose cable is pulled is seen to lose the connection.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // With neither a Wi-Fi entry nor an active network no adapter is left, so the reported
        // status must turn to disable.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SettingsState.ConnectionStatus.disable, ConnectionStateLiveData.getInstance().getValue().status);

        // HDMI and screen reports are kept as the last power state.
        context.sendBroadcast(new Intent(HdmiConnectionReceiver.hdmiAction).putExtra("state", false));
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The receivers store the last reported state as the strings off and on in the app
        // settings.
        assertEquals("off", AppSettings.getHdmiPowerMode(context));
        assertEquals("off", AppSettings.getScreenPowerMode(context));
        context.sendBroadcast(new Intent(HdmiConnectionReceiver.hdmiAction).putExtra("state", true));
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("on", AppSettings.getHdmiPowerMode(context));
        assertEquals("on", AppSettings.getScreenPowerMode(context));
    }

    /**
     * The link check is switched on and its only server holds every request, so the first load of
     * the main screen happens while the check is unanswered.
     */
    @Test
    public void mainScreenTakesTheAdapterAsTheConnectionUntilTheLinkCheckAnswers() throws Exception {
        // No device token is stored; the link check (every host is this server) answers late.
        Context context = SourcesFixture.setUp();
        AppSettings.setCheckConnectionGen(context, true);
        CountDownLatch answer = new CountDownLatch(1);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest r) throws InterruptedException {
                answer.await(20, TimeUnit.SECONDS);
                return new MockResponse();
            }
        });
        server.start();
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server.getHostName(), server.getPort()));
        // Routes every URI through the mock server, replacing the loopback-only selector that
        // setUp installed.
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) { return Collections.singletonList(proxy); }
            @Override public void connectFailed(URI uri, SocketAddress address, IOException e) { }
        });
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, ActivityMain.class);
        shadowOf(context.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        try {
            // The activity is fully started while the link check still waits, yet
            // isConnected(false) must already report true from the network adapter alone.
            Robolectric.buildActivity(ActivityMain.class).setup();
            // What the first load asks before it fetches the server lists.
            assertTrue(ConnectivityChecks.isConnected(false));
        } finally {
            // Releases the held request first so that it returns at once and the server shutdown
            // does not wait on it.
            answer.countDown();
            server.shutdown();
        }
    }

    @Test
    public void onlyAComebackOfTheLinkCountsAsARestoredConnection() throws Exception {
        SourcesFixture.setUp();
        ConnectionStateLiveData state = ConnectionStateLiveData.getInstance();
        List<Boolean> first = new ArrayList<>(), later = new ArrayList<>();
        Observer<SettingsState> firstScreen = value -> first.add(value.hasFlag(3)), laterScreen = value -> later.add(value.hasFlag(3));
        state.observeForever(firstScreen);
        state.setStatus(SettingsState.ConnectionStatus.enable);
        state.setStatus(SettingsState.ConnectionStatus.disable);
        // Only the last value the first observer gets, after this enable that follows a disable,
        // must carry flag 3.
        state.setStatus(SettingsState.ConnectionStatus.enable);
        shadowOf(Looper.getMainLooper()).idle();
        // A screen that opens later gets the status, not the comeback again.
        state.observeForever(laterScreen);
        // The later observer gets a single value on registering, with flag 3 clear, so the
        // comeback is not replayed to it.
        assertEquals(Arrays.asList(false, false, false, true), first);
        assertEquals(Collections.singletonList(false), later);
        // The instance is static, so both observers are removed to stop them collecting values
        // after the test.
        state.removeObserver(firstScreen);
        state.removeObserver(laterScreen);
    }

    @Test
    public void authenticatorServiceHandsOutTheAuthenticator() throws Exception {
        // Creates the service and binds it with the action that AccountManager uses to find
        // authenticators.
        IBinder binder = Robolectric.buildService(AuthenticatorService.class).create().get()
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT));
        assertNotNull(binder);
        // The descriptor names the framework's authenticator interface, so the binder is an
        // authenticator stub and not some other binder.
        assertEquals("android.accounts.IAccountAuthenticator", binder.getInterfaceDescriptor());
    }
}
