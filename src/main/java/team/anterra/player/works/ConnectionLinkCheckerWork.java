/*
 * Checks whether the network is actually reachable and publishes enable or disable to
 * ConnectionStateLiveData. enqueue(delay) cancels pending checks with the same tag and enqueues
 * one job after the given delay. doWork() reads the settings flag and the adapter state. It then
 * probes the configured URLs and falls back to the cached URL. It re-enqueues itself five seconds
 * later while the adapter is down or a probe was attempted. reset() stops the chain and reports
 * the connection as available.
 */
package team.anterra.player.works;

import android.content.Context;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import app.ui.AppSettings;
import app.ui.ConnectionStateLiveData;
import app.ui.DeviceInfo;
import app.ui.FeatureFlags;
import app.ui.HttpHelper;
import app.ui.HttpResult;
import app.ui.SettingsState;

public class ConnectionLinkCheckerWork extends Worker {
    /**
     * Overwritten from AppSettings each time a worker is constructed, and used only as the timeout
     * for the cached-URL probe. The parameter of enqueue(int) shadows it, so it never sets the
     * scheduling delay.
     */
    public static int delaySeconds = 5;

    public ConnectionLinkCheckerWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        delaySeconds = AppSettings.getTimeoutSeconds(context);
    }

    /**
     * The no-argument entry points below all end here, so they run a check with no delay.
     */
    public static void enqueue() {
        enqueue(0);
    }

    public static void check() {
        enqueue();
    }

    public static void runCheck() {
        enqueue();
    }

    public static void schedule() {
        enqueue();
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        boolean connectionAdapter = DeviceInfo.isConnectionAdapter(context);
        String cachedUrl = AppSettings.getCachedUrl(context);
        boolean urlState = false;
        boolean connectionState = false;
        Log.w("~~ANT:ConnectLink", "CHECK isConnectionAdapter: " + connectionAdapter + " getCheckConnection: " + AppSettings.isCheckConnection(context));

        // With checking turned off, the status is forced to enable and nothing is re-enqueued, so
        // polling stops.
        if(AppSettings.isCheckConnection(context)) {
            if (connectionAdapter) {
                boolean isConnectionTested = false;
                // Nothing is probed when the URL list is disabled or empty and the cached URL is
                // disabled or empty. For example, with the list disabled and an empty cached URL,
                // urlState becomes true while connectionState stays false, so no follow-up is
                // scheduled.
                if((!FeatureFlags.isConnectionUrlsEnabled() || FeatureFlags.getConnectionUrls().length == 0) &&
                        (!FeatureFlags.isCachedUrlEnabled() || TextUtils.isEmpty(cachedUrl))){
                    Log.w("~~ANT:ConnectLink", "CHECK CACHED URL IS EMPTY");
                    // Nothing to check, so the connection is reported as available
                    urlState = true;
                }
                else {

                    // List URLs get a fixed timeout of 2 and the loop stops at the first success.
                    // A probe that throws is ignored and the next URL is tried.
                    if (FeatureFlags.getConnectionUrls().length > 0 &&
                            FeatureFlags.isConnectionUrlsEnabled()) {
                        for (String url : FeatureFlags.getConnectionUrls()) {
                            try {
                                HttpResult state = HttpHelper.probe(url, 2);
                                Log.w("~~ANT:ConnectLink", "CHECK CONNECTION URL: " + url + " State:" + state.isSuccess());
                                if (state.isSuccess()) {
                                    urlState = true;
                                    break;
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Marked as tested even when every URL failed, which keeps the polling
                        // chain alive.
                        isConnectionTested = true;
                    }

                    // The cached URL is probed only as a fallback when no list URL succeeded.
                    if (!urlState) {
                        if (!TextUtils.isEmpty(cachedUrl) && FeatureFlags.isCachedUrlEnabled()) {
                            try {
                                HttpResult state = HttpHelper.probe(cachedUrl, delaySeconds);
                                urlState = state.isSuccess();
                                Log.w("~~ANT:ConnectLink", "CHECK CONNECTION URL: " + cachedUrl + " State:" + urlState);
                            } catch (Exception e) {
                            }
                            isConnectionTested = true;
                        }
                    }

                    // connectionState records that at least one probe was attempted, not that it
                    // succeeded. It decides below whether checking continues.
                    connectionState = isConnectionTested;
                }
                ConnectionStateLiveData.getInstance().setStatus(urlState ? SettingsState.ConnectionStatus.enable : SettingsState.ConnectionStatus.disable);

                // When probes are configured, checks therefore repeat every five seconds whether
                // the last result was up or down.
                if(connectionState){
                    enqueue(5);
                }

            } else {
                // With the adapter down, no URL is probed. Disable is reported and another check
                // runs in five seconds.
                ConnectionStateLiveData.getInstance().setStatus(SettingsState.ConnectionStatus.disable);
                enqueue(5);
            }
        }
        else {
            ConnectionStateLiveData.getInstance().setStatus(SettingsState.ConnectionStatus.enable);
        }
        return Result.success();
    }

    public static void enqueue(int delaySeconds) {
        // Cancelling by tag before enqueueing keeps repeated calls from piling up several pending
        // checks.
        WorkManager.getInstance().cancelAllWorkByTag("ConnectLinkWork");

        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(ConnectionLinkCheckerWork.class);
        builder.addTag("work_deleteonexit");
        builder.addTag("ConnectLinkWork");
        // A delay of 0 lets the job run as soon as WorkManager schedules it.
        builder.setInitialDelay(delaySeconds, TimeUnit.SECONDS);
        OneTimeWorkRequest request = builder.build();
        WorkManager.getInstance().enqueue(request);
    }

    /**
     * Stops the polling chain and reports the connection as available, the same state doWork()
     * sets when checking is disabled.
     */
    public static void reset(Context context) {
        WorkManager.getInstance().cancelAllWorkByTag("ConnectLinkWork");
        ConnectionStateLiveData.getInstance().setStatus(SettingsState.ConnectionStatus.enable);
    }
}
