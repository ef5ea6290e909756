/*
 * Checks every configured update source for a newer build and publishes progress and the outcome
 * through UpdateStateHolder. Each run fetches the sources one after another with OkHttp and keeps
 * the response with the highest version code above the installed one. It builds a status text with
 * one entry per server, then records the check time and schedules the next run. Scheduling is a
 * repeating chain of one-time requests under one tag, so enqueue and enqueueWithDelay always
 * cancel the earlier request first. responseCode is instance state: fetchUpdate sets it and doWork
 * reads it right after each call.
 */
package team.anterra.player.updatework;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import android.util.Log;
import android.util.Pair;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.JsonSyntaxException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import app.ui.AppSettings;
import app.ui.ConnectivityChecks;
import app.ui.DeviceInfo;
import app.ui.DownloadChecker;
import app.ui.FeatureFlags;
import app.ui.HttpHelper;
import app.ui.RecentItemsLiveData;
import app.ui.ToastUtils;
import app.ui.UpdateState;
import app.ui.UpdateStateHolder;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import team.anterra.player.ApplicationBase;
import team.anterra.player.update.model.Update;
import team.halvatv.android.stb.atvcenter.daily.R;

public class UpdateCheckWork extends Worker {
    public static String WORK_TAG = "UpdateCheckWork";
    public static String TAG = "ANT:UpdateCheckWork";

    public UpdateCheckWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Cancels a pending download and enqueues an immediate update check.
     */
    public static void start(boolean checkDelay) {
        // Both conditions must hold or nothing is scheduled. Passing true to enqueue means the
        // check gets no initial delay.
        if (FeatureFlags.isNewAllowed() && ConnectivityChecks.isOnline(false)) {
            UpdateDownloadWork.cancelWork();
            enqueue(true);
        }
    }

    public static void cancelWork() {
        WorkManager.getInstance().cancelAllWorkByTag(WORK_TAG);
    }



    @NonNull
    @Override
    public Result doWork() {
        Log.w(TAG, "Work start ...");
        Context context = getApplicationContext();

        // The check is skipped while an install is under way, when offline, or while
        // RecentItemsLiveData holds entries; in those cases it retries ten minutes later. getValue
        // is dereferenced directly, so that live data must already hold a value.
        if (!UpdateStateHolder.isInstalling() && ConnectivityChecks.isOnline(false) && RecentItemsLiveData.getInstance().getValue().isEmpty()) {
            String str = context.getString(R.string.update_app_check);
            // Posting a checked state with this text tells observers that checking has begun,
            // before any source is fetched.
            UpdateState state = UpdateState.checked(str);
            UpdateStateHolder.getInstance().postValue(state);

            String[] updateUrls = FeatureFlags.getSourceUrls();
            // A placeholder that carries the installed version code, so a source replaces it only
            // when its code is strictly higher. With no sources it stays the placeholder, and the
            // run ends with noupdate.
            Update resultUpdate = new Update();
            resultUpdate.update_version_code = DeviceInfo.getVersionCode();

            StringBuilder sb = new StringBuilder();
            boolean debugEnabled = AppSettings.isDebugEnabled(context);
            int i = 0;

            for (; updateUrls != null && i < updateUrls.length; i++) {
                String id = String.valueOf(i + 1);
                String urlString = updateUrls[i];
                // Reset for each source because fetchUpdate assigns it only when it returns null.
                // Otherwise a previous source's code could appear in this source's error text.
                responseCode = 0;

                if (debugEnabled) {
                    String loading = context.getString(R.string.toast_debug_start_loading_source_update);
                    String text = ToastUtils.buildMessage(loading, null, urlString);
                    ToastUtils.showNotification(context, text);
                }

                // Each source is labelled by its 1-based index in the status text, so the third
                // URL shows as server 3.
                String s = String.format(context.getString(R.string.update_app_server), id);
                sb.append(s);
                Update update = null;

                Pair<Long, Long> dd = DownloadChecker.getCachedInfo(context, urlString);
                if (dd != null) {
                    DownloadChecker.saveCachedInfo(context,  urlString, dd);
                }

                update = fetchUpdate(i + 1, urlString);

                if (update != null) {
                    String sss = String.format(context.getString(R.string.update_app_server_version), update.update_version, update.update_date);
                    sb.append(sss);
                    if (DeviceInfo.isDebugMode()) {
                        sb.append("\n" + urlString);
                    }

                    // A source wins only when its version code is above the best found so far and
                    // it gives a download URL. Example: installed 40, source 1 reports 42, source
                    // 2 reports 41. Source 1 replaces the placeholder; source 2 is not above 42
                    // and is ignored.
                    if (resultUpdate.update_version_code < update.update_version_code && update.update_download_url != null) {
                        // Relative download URLs are resolved against the source's host
                        if (!update.update_download_url.contains("://")) {
                            // getServerHost keeps only the scheme and authority. A download path
                            // of /apk/a.apk from an https source on host h, port 8443, becomes
                            // https, then ://, then h:8443/apk/a.apk.
                            String s3 = getServerHost(urlString);
                            update.update_download_url = s3 + update.update_download_url;
                        }

                        resultUpdate = update;

                        if (debugEnabled) {
                            String s7 = context.getString(R.string.toast_debug_found_loading_source_update);
                            String s8 = ToastUtils.buildMessage(s7, null, urlString);
                            ToastUtils.showNotification(context, s8);
                        }
                    }
                    else {
                        if (debugEnabled) {
                            String s7 = context.getString(R.string.toast_debug_notfound_loading_source_update);
                            String s8 = ToastUtils.buildMessage(s7, null, urlString);
                            ToastUtils.showNotification(context, s8);
                        }
                    }
                }
                else {
                    if (debugEnabled) {
                        String s4 = context.getString(R.string.toast_debug_error_loading_source_update);
                        String s5 = ToastUtils.buildMessage(s4, "Error: " + responseCode, urlString);
                        ToastUtils.showError(context, s5);
                    }

                    // -1 comes from the JSON syntax catch in fetchUpdate and has its own message.
                    // Any other code, meaning an HTTP status or -2 for other exceptions, goes into
                    // the generic server error text.
                    if (responseCode == -1) {
                        String error301 = context.getString(R.string.update_app_error_301);
                        sb.append(error301);
                    }
                    else {
                        String error_server = String.format(context.getString(R.string.update_app_error_300), responseCode.toString());
                        sb.append(error_server);
                    }

                }

                if (debugEnabled) {
                    String s7 = context.getString(R.string.toast_debug_end_loading_source_update);
                    String s8 = ToastUtils.buildMessage(s7, null, urlString);
                    ToastUtils.showNotification(context, s8);
                }

                // Checked after each source. If WorkManager has stopped the work, the next check
                // is queued with the usual delay and the state is refreshed. The partial result is
                // dropped and the check time is not saved.
                if (isStopped()) {
                    enqueue(false);
                    UpdateStateHolder.getInstance().refresh();
                    return Result.success();
                }

                // The text is published before the newline is added, so observers get the lines so
                // far without a trailing break.
                UpdateStateHolder.setState(UpdateState.State.checked, sb.toString());
                sb.append("\n");
                Log.w(TAG, sb.toString());
            }

            // Compared with the installed code again because resultUpdate may still be the
            // placeholder, whose code is equal and so not newer.
            if (resultUpdate.update_version_code > DeviceInfo.getVersionCode()) {
                Log.w(TAG, "finded");
                UpdateStateHolder.setUpdate(resultUpdate);
                UpdateStateHolder.setState(UpdateState.State.finded, sb.toString());
            }
            else {
                Log.w(TAG, "No updates");
                String s = context.getString(R.string.update_app_notavailable).toUpperCase();
                sb.append("\n").append(s);
                UpdateStateHolder.setState(UpdateState.State.noupdate, sb.toString());
            }

            // Recorded only after a full pass over all sources.
            saveCheckTime();

            // Queues the next check after FeatureFlags.getCheckDelaySeconds(), which keeps the
            // repeating chain alive.
            enqueue(false);
        }
        else {
            enqueueWithDelay(10);
        }

        return Result.success();
    }

    /**
     * true runs as soon as WorkManager allows; false waits the configured number of seconds. Any
     * queued check is cancelled first, so at most one is pending under this tag.
     */
    public static void enqueue(boolean checkDelay) {
        Log.w(TAG, "Run onStart: " + checkDelay);
        cancelWork();

        final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(UpdateCheckWork.class)
                .addTag("work_deleteonexit")
                .addTag(WORK_TAG);

        if (!checkDelay) {
            builder.setInitialDelay(FeatureFlags.getCheckDelaySeconds(), TimeUnit.SECONDS);
        }

        final OneTimeWorkRequest workRequest = builder.build();
        WorkManager.getInstance().enqueue(workRequest);
    }

    /**
     * Used for retries when a run cannot check. A delay of zero or less sets no initial delay.
     */
    public static void enqueueWithDelay(long delayedMinutes) {
        Log.w(TAG, "Run min: " + delayedMinutes);
        cancelWork();

        final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(UpdateCheckWork.class)
                .addTag("work_deleteonexit")
                .addTag(WORK_TAG);

        if (delayedMinutes > 0) {
            builder.setInitialDelay(delayedMinutes, TimeUnit.MINUTES);
        }
        final OneTimeWorkRequest workRequest = builder.build();
        WorkManager.getInstance().enqueue(workRequest);
    }

    /**
     * Set by fetchUpdate only when it returns null: the HTTP status for an unsuccessful or invalid
     * response, -1 for a JSON syntax exception, -2 for any other exception.
     */
    public Integer responseCode;

    /**
     * Sends a network-only GET carrying device-info headers. A successful body is parsed into an
     * Update and tagged with its URL and the 1-based server index. Returns null when the status is
     * not successful or the parsed update has no version code.
     */
    public Update fetchUpdate(Integer idServer, String urlSourceJson) {
        Update result = null;

        try {
            Request.Builder builder = new Request.Builder();
            // FORCE_NETWORK makes OkHttp skip its cache, so every check reads the source fresh.
            builder.cacheControl(CacheControl.FORCE_NETWORK);
            builder.url(urlSourceJson);

            // Each pair from getDeviceInfoList becomes one header. The raw Pair is cast, so both
            // elements must be Strings or the cast throws and the catch sets -2.
            for (Pair header : DeviceInfo.getDeviceInfoList(this.getApplicationContext())) {
                builder.addHeader((String) header.first, (String) header.second);
            }

            Request request = builder.build();

            OkHttpClient client = HttpHelper.getClient();
            Response response = client.newCall(request).execute();

            Log.w(UpdateCheckWork.TAG, "url: " + urlSourceJson + " HTTP response status code: " + response.code());

            if (response.isSuccessful()) {
                String jsonBody = response.body().string();
                Context context = ApplicationBase.getAppContext();
                result = Update.newInstance(context, jsonBody);
                result.mUrlSourceJson = urlSourceJson;
                result.mIdServer = idServer;

                if (!result.isValid()) {
                    result = null;
                }
            }

            if (result == null) {
                responseCode = response.code();
            }
        }
        catch (JsonSyntaxException e) {
            e.printStackTrace();
            responseCode = -1;
        }
        catch (Exception e) {
            e.printStackTrace();
            responseCode = -2;
        }

        return result;
    }

    /**
     * Stores the time under update_app_time in the default preferences, using a synchronous
     * commit. ensureInitialized runs before getTimeMillis is read.
     */
    public final void saveCheckTime() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        ApplicationBase.ensureInitialized();
        editor.putLong("update_app_time", ApplicationBase.getTimeMillis()).commit();
    }

    /**
     * Returns the scheme, then ://, then host and port, dropping the path, query and fragment. A
     * malformed URL gives an empty string, so prefixing a relative download URL with it leaves
     * that URL unchanged.
     */
    public static String getServerHost(String urlString) {
        StringBuilder sb = new StringBuilder();
        try {
            URL url = new URL(urlString);
            sb.append(url.getProtocol());
            if (sb.length() > 0) {
                sb.append("://");
            }
            sb.append(url.getAuthority());
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

}
