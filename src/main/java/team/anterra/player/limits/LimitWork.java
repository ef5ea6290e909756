/*
 * Loads a device-limits source in the background: start queues a one-time WorkManager request
 * carrying the source URL, and doWork fetches a network URL or loads local text, saves it to
 * limits_devices.json and hands it to LimitsLoader.parse. The value that parse returns becomes the
 * next check period. The run is bracketed by startLoading and stopLoading on RecentItemsLiveData
 * under the limits tag, then passes the clamped period to SourceCheckerWork.schedule and reports
 * success.
 */
package team.anterra.player.limits;

import android.content.Context;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.URLUtil;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import app.ui.StorageUtils;
import app.ui.ConnectivityChecks;
import app.ui.HttpResult;
import app.ui.DownloadChecker;
import app.ui.HttpHelper;
import app.ui.AppSettings;
import app.ui.ToastUtils;
import app.ui.RecentItemsLiveData;
import app.ui.StringUtils;
import app.ui.LimitsLoader;

import team.anterra.player.works.loader.SourceCheckerWork;
import team.halvatv.android.stb.atvcenter.daily.R;

public class LimitWork
        extends Worker
{
    public static String tag = "limits";

    public static String keyUrlSource = "url_source";

    /**
     * One day in seconds (86400), used when nothing was loaded or the parser returns 0.
     */
    public static int defaultPeriod = 24 * 60 * 60;
    /**
     * Floor of 600 (ten minutes) for any non-zero period, including negative ones.
     */
    public static int minPeriod = 10 * 60;

    public LimitWork(@NonNull final Context context, @NonNull final WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void start(final String urlSource) {
        // Cancelling before enqueueing makes a new call replace any pending limits request.
        WorkManager.getInstance().cancelAllWorkByTag(tag);

        final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(LimitWork.class);
        builder.addTag(tag);
        builder.addTag("work_deleteonexit");
        builder.addTag("work_loadsource");

        builder.setInputData(new Data.Builder().
                putString(keyUrlSource, urlSource).
                build());

        builder.setInitialDelay(0, TimeUnit.SECONDS);

        final OneTimeWorkRequest workRequest = builder.build();
        WorkManager.getInstance().enqueue(workRequest);
    }

    @NonNull
    @Override
    public Result doWork() {
        // mark loading as started
        RecentItemsLiveData.getInstance().startLoading(tag);

        final Context context = getApplicationContext();
        final Data inputData = getInputData();
        final String urlSource = inputData.getString(keyUrlSource);
        // The URL is scheduled exactly as given; unlike the events loader, it is not normalized
        // first.
        final String bindUrl = urlSource;

        long duration = defaultPeriod;
        final String loaderTag = tag;
        final boolean isDebug = AppSettings.isDebugEnabled(context);
        // When offline or given no URL, nothing is fetched and the default period is scheduled.
        if(ConnectivityChecks.isOnline() && !TextUtils.isEmpty(urlSource)) {
            if(isDebug) {
                ToastUtils.show(context,
                        ToastUtils.formatMessage(context.getString(R.string.toast_debug_start_loading_limits),
                                "",
                                urlSource));
            }

            try {
                String content = "";
                if(URLUtil.isNetworkUrl(urlSource)) {
                    final HttpResult result = HttpHelper.fetch(urlSource);
                    if (result.isSuccessful()) {
                        DownloadChecker.download(context, urlSource, result.cacheTime);
                        content = result.body;
                    }
                }
                else {
                    content = StringUtils.loadText(urlSource);
                }

                // The text is saved even when empty; null content leads to the error toast and
                // empty content to the empty-source toast.
                StorageUtils.saveFile("limits_devices.json", content);
                if(!TextUtils.isEmpty(content)) {
                    // The parser's result is taken directly as the period, so the clamp below
                    // settles the final value: 0 becomes 86400, 300 or -1 becomes 600, and 7200
                    // stays.
                    duration = LimitsLoader.parse(null, content);
                }
                else if(isDebug) {
                    if (content == null) {
                        ToastUtils.showError(context,
                                ToastUtils.formatMessage(context.getString(R.string.toast_debug_error_loading_limits),
                                        "",
                                        urlSource));
                    }
                    else {
                        ToastUtils.showError(context,
                                ToastUtils.formatMessage(context.getString(R.string.toast_debug_empty_loading_limits),
                                        "",
                                        urlSource));
                    }
                }

                if(isDebug) {
                    ToastUtils.show(context,
                            ToastUtils.formatMessage(context.getString(R.string.toast_debug_end_loading_limits),
                                    "",
                                    urlSource));
                }
            }
            catch (final Exception e) {
                // Exceptions stay inside doWork, leaving duration at whatever it held when the
                // exception was thrown, and the rest of doWork still runs.
                if(isDebug) {
                    ToastUtils.showError(context,
                            ToastUtils.formatMessage(context.getString(R.string.toast_debug_error_loading_limits),
                                    "",
                                    urlSource));
                }
                e.printStackTrace();
            }
        }

        if(duration == 0) {
            duration = defaultPeriod;
        }
        else if(duration < minPeriod) {
            duration = minPeriod;
        }

        // LOAD COMPLETED
        RecentItemsLiveData.getInstance().stopLoading(loaderTag);

        // Next time
        SourceCheckerWork.schedule(duration, new Pair<String, String>(bindUrl, "RO"));

        // Success is always returned, so WorkManager never retries; the next load comes from the
        // scheduled check.
        return Result.success();
    }
}
