/*
 * Loads an events source in the background through WorkManager: start replaces any queued run with
 * a one-time request carrying the source URL, and doWork fetches a network URL or reads a local
 * one, saves the raw text, parses it and posts the parsed EventSource to SingletonLiveData.
 * Loading is flagged on RecentItemsLiveData under the same tag for the length of doWork. Every run
 * ends by passing a clamped period and the URL to SourceCheckerWork.schedule, which arranges the
 * next check, and reports success.
 */
package team.anterra.player.events;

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
import app.ui.FeatureFlags;
import app.ui.HttpHelper;
import app.ui.AppSettings;
import app.ui.ToastUtils;
import app.ui.RecentItemsLiveData;
import app.ui.EventSource;
import app.ui.SingletonLiveData;
import app.ui.StringUtils;

import team.anterra.player.works.loader.SourceCheckerWork;
import team.halvatv.android.stb.atvcenter.daily.R;

public class EventWork
        extends Worker
{
    /**
     * Serves as the WorkManager tag used to cancel and re-add the request, and as the
     * RecentItemsLiveData loading key.
     */
    public static String tag = "events";

    public static String keyUrlSource = "url_source";

    /**
     * Fallback period of 86400, one day in seconds, used when the source gives no usable period or
     * loading fails.
     */
    public static int defaultPeriod = 24 * 60 * 60;

    /**
     * Lower bound of 21600 (six hours); shorter non-zero periods are raised to it.
     */
    public static long minPeriod = 6 * 60 * 60;

    public EventWork(@NonNull final Context context, @NonNull final WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void start(final String urlSource) {
        // Cancelling by tag before enqueueing makes a new call replace any pending events run
        // instead of adding a second one.
        WorkManager.getInstance().cancelAllWorkByTag(tag);

        final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(EventWork.class);
        builder.addTag(tag);
        // The extra shared tags mean a cancel by either of them also reaches this request.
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
        String bindUrl = urlSource;

        long duration = defaultPeriod;
        final String loaderTag = tag;
        final boolean isDebug = AppSettings.isDebugEnabled(context);
        // When offline or given no URL, the fetch is skipped and the default period is scheduled.
        if(ConnectivityChecks.isConnected() && !TextUtils.isEmpty(urlSource)) {
            final String url = FeatureFlags.normalizeUrl(urlSource);
            // The normalized form is what goes to the scheduler, so the next check uses the same
            // URL that was loaded.
            bindUrl = url;

            if(isDebug) {
                ToastUtils.show(context,
                        ToastUtils.formatMessage(context.getString(R.string.toast_debug_start_loading_events),
                                "",
                                url));
            }

            EventSource source = null;

            try {
                String content = "";
                if(URLUtil.isNetworkUrl(url)) {
                    final HttpResult result = HttpHelper.fetch(url);
                    if (result.isSuccessful()) {
                        DownloadChecker.download(context, url, result.cacheTime);
                        content = result.body;
                    }
                }
                else {
                    content = StringUtils.readFile(url);
                }

                // The text is saved even when empty; null content then selects the error toast
                // below, and empty content selects the empty-source toast.
                StorageUtils.saveFile("events_source.json", content);
                if(!TextUtils.isEmpty(content)) {
                    source = EventSource.parse(context, content);
                }
                else if(isDebug) {
                    if (content == null) {
                        ToastUtils.showError(context,
                                ToastUtils.formatMessage(context.getString(R.string.toast_debug_error_loading_events),
                                        "",
                                        url));
                    }
                    else {
                        ToastUtils.showError(context,
                                ToastUtils.formatMessage(context.getString(R.string.toast_debug_empty_loading_events),
                                        "",
                                        url));
                    }
                }

                if(source != null) {
                    SingletonLiveData.getInstance().postValue(source);
                    // Negative periods become 0 here, and the clamp below turns 0 into the
                    // default: -5 gives 86400, 3600 is raised to 21600, and 43200 stays.
                    duration = Math.max(source.period, 0);
                }

                if(isDebug) {
                    ToastUtils.show(context,
                            ToastUtils.formatMessage(context.getString(R.string.toast_debug_end_loading_events),
                                    "",
                                    url));
                }
            }
            catch (final Exception e) {
                // Failures are kept inside doWork, so stopLoading and rescheduling still run, with
                // duration at whatever it held when the exception was thrown.
                if(isDebug) {
                    ToastUtils.showError(context,
                            ToastUtils.formatMessage(context.getString(R.string.toast_debug_error_loading_events),
                                    "",
                                    url));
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
        SourceCheckerWork.schedule(duration, new Pair<String, String>(bindUrl, "VO"));

        // Success is returned even after a failed load, so WorkManager does not retry; the
        // scheduled check drives the next attempt.
        return Result.success();
    }
}
