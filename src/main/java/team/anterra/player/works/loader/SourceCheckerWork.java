/*
 * Schedules and runs WorkManager jobs that check one playlist source URL for changes and reload
 * its content. A caller enqueues work through schedule, scheduleSource or enqueueNow, each of
 * which first cancels pending work tagged "SourceCheckerWork" plus the URL, so each URL has at
 * most one pending check from these methods. doWork reads the URL and type from the input data and
 * calls checkSource, which looks up the stored source, asks DownloadChecker whether the remote
 * file changed, and then reloads it or rereads its cache. Every path that ends in scheduleSource
 * queues the next check, so checks repeat until the source is disabled or removed.
 */
package team.anterra.player.works.loader;

import android.content.Context;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import app.ui.AppSettings;
import app.ui.ConnectivityChecks;
import app.ui.DownloadChecker;
import app.ui.PlaylistSource;
import app.ui.RecentItemsLiveData;
import app.ui.RefreshSettingsFragment;
import app.ui.SourceDatabase;
import app.ui.ToastUtils;

import team.halvatv.android.stb.atvcenter.daily.R;

public class SourceCheckerWork extends Worker {
    public static String urlKey = "url";
    public static String typeKey = "type";

    public SourceCheckerWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }


    /**
     * Builds a one-time request carrying the URL as sourceData.first and the type as
     * sourceData.second. The per-URL tag lets later calls cancel this request; a delay of zero or
     * less leaves the request without an initial delay.
     */
    public static OneTimeWorkRequest buildRequest(long seconds, Pair<String, String> sourceData) {
        final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(SourceCheckerWork.class);
        builder.addTag("SourceCheckerWork" + sourceData.first);

        builder.addTag("work_deleteonexit");
        builder.addTag("work_loadsource");
        Data.Builder inputData = new Data.Builder();
        inputData.putString(urlKey, sourceData.first);
        inputData.putString(typeKey, sourceData.second);
        builder.setInputData(inputData.build());
        if (seconds > 0) {
            builder.setInitialDelay(seconds, TimeUnit.SECONDS);
        }
        return builder.build();
    }

    /**
     * Cancelling by the per-URL tag before enqueueing makes this call replace any earlier pending
     * check for the same URL.
     */
    public static void schedule(long seconds, Pair<String, String> sourceData) {

        WorkManager.getInstance().cancelAllWorkByTag("SourceCheckerWork" + sourceData.first);
        RecentItemsLiveData.getInstance().removeTag("SourceCheckerWork" + sourceData.first);

        final OneTimeWorkRequest build = buildRequest(seconds, sourceData);
        WorkManager.getInstance().enqueue(build);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        String url = getInputData().getString(urlKey);
        String type = getInputData().getString(typeKey);
        RecentItemsLiveData.getInstance().startTag("SourceCheckerWork" + url);
        checkSource(context, url, type);
        RecentItemsLiveData.getInstance().removeTag("SourceCheckerWork" + url);
        return Result.success();
    }

    public static void scheduleSource(PlaylistSource source) {
        // The stored interval is read as seconds: 0 becomes 21600 seconds, and a value of 120 is
        // raised to 600.
        long seconds = source.refreshDescription;
        // No interval set: check every 6 hours; otherwise at most every 10 minutes
        if (seconds == 0) {
            seconds = 60 * 60 * 6;
        } else {
            seconds = Math.max(seconds, 60 * 10);
        }
        SourceCheckerWork.schedule(seconds, new Pair<>(source.url, source.type));
    }

    /**
     * Chooses one RefreshSettingsFragment marker from the type passed in. The channel types are
     * matched ignoring case and the other types exactly, and unknown types mark nothing.
     */
    public static void refreshByType(Context context, String type) {
        if (type.equalsIgnoreCase("PB") || type.equalsIgnoreCase("PO") || type.equalsIgnoreCase("P")) {
            RefreshSettingsFragment.markChannelsUpdated(context);
        } else if (type.equals("DO") || type.equals("D")) {
            RefreshSettingsFragment.markPagesUpdated(context);
        } else if (type.equals("FO") || type.equals("F")) {
            RefreshSettingsFragment.markMoviesUpdated(context);
        } else if (type.equals("AO") || type.equals("AU")) {
            RefreshSettingsFragment.markAppsUpdated(context);
        }

    }

    /**
     * Same replacement of pending work as schedule, with a delay of 0.
     */
    public static void enqueueNow(Pair<String, String> sourceData) {

        WorkManager.getInstance().cancelAllWorkByTag("SourceCheckerWork" + sourceData.first);
        RecentItemsLiveData.getInstance().removeTag("SourceCheckerWork" + sourceData.first);


        OneTimeWorkRequest build = buildRequest(0, sourceData);
        WorkManager.getInstance().enqueue(build);
    }

    /**
     * Returns early with no rescheduling when there is no connection, when the type or URL is
     * empty, for the EPG types, when no stored source matches the URL, and when the source is
     * disabled.
     */
    public static void checkSource(Context context, String url, String type) {

        if (!ConnectivityChecks.isConnected(false)) {
            return;
        }
        if (TextUtils.isEmpty(type)) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // EPG sources are not checked here
        if (type.equals("EP") ||
                type.equals("EOP") ||
                type.equals("EBP") ||
                type.equals("E") ||
                type.equals("EO") ||
                type.equals("EB") ||
                type.equals("EDVB")) {
            return;
        }

        PlaylistSource source = null;
        Long id = SourceDatabase.getSourceIdByUrl(context, url);

        // The URL is resolved to an id first, and the source is then loaded by that id.
        if (id != null) {
            source = PlaylistSource.findById(context, id);
        }
        if (source != null) {
            if (!source.enabled) {
                return;
            }

            // The refresh marker is set from the job's type before the change check runs.
            refreshByType(context, type);
            Pair<Long, Long> changed = null;
            if (ConnectivityChecks.isConnected(false)) {
                try {
                    // Both login and password must be non-empty to use the credentialed check. Any
                    // exception leaves changed null, so a failed check is handled like an
                    // unchanged file.
                    if (!source.login.isEmpty() && !source.password.isEmpty()) {
                        changed = DownloadChecker.getInfo(context, url, source.login, source.password);
                    } else {
                        changed = DownloadChecker.getMatchingInfo(context, url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            String toastPrefix = context.getString(R.string.toast_debug_source);
            // The label comes from source.type, the stored type, not from the type in the job's
            // input data.
            String toastAction = typeLabel(context, source.type);
            if (changed != null) {
                String message = context.getString(R.string.toast_debug_changed, toastPrefix, toastAction);
                logWarning(context, message, source.name, url);
                // A changed file is reloaded through applyChange, which picks the loader from
                // source.type.
                applyChange(source);

            } else {
                if (type.equals("DO") || type.equals("D")) {
                    // For pages, movies and apps, a cache load that returns false falls back to a
                    // full load. A successful cache load instead queues the next check.
                    if (!source.loadPagesCache(context)) {
                        source.loadPages();
                    } else {
                        scheduleSource(source);
                    }
                } else if (type.equals("FO") || type.equals("F")) {
                    if (!source.loadMoviesCache(context)) {
                        source.loadMovies();
                    } else {
                        scheduleSource(source);
                    }
                } else if (type.equals("AO") || type.equals("AU")) {
                    if (!source.loadAppCache(context)) {
                        source.loadRecommended();
                    } else {
                        scheduleSource(source);
                    }
                } else {
                    // All other types, channels included, log a not-changed warning and queue the
                    // next check.
                    String message = context.getString(R.string.toast_debug_notchanged, toastPrefix, toastAction);
                    logWarning(context, message, source.name, url);
                    scheduleSource(source);
                }
            }

        } else {
            Log.e("wtf", "source == null");
        }


    }

    /**
     * Maps a type code to a display label for the debug messages; any code not listed, for example
     * "X", gives an empty string.
     */
    public static String typeLabel(Context context, String type) {
        switch (type) {
            case "PB":
            case "PO":
            case "P":
                return context.getString(R.string.toast_debug_channels);
            case "DO":
            case "D":
                return context.getString(R.string.toast_debug_pages);
            case "FO":
            case "F":
                return context.getString(R.string.toast_debug_movies);
            case "AO":
            case "AU":
                return context.getString(R.string.toast_debug_apps);
            case "RO":
                return context.getString(R.string.toast_debug_limits);
            case "CO":
                return context.getString(R.string.toast_debug_accounts);
            case "MO":
                return context.getString(R.string.toast_debug_multibrandings);
            case "VO":
                return context.getString(R.string.toast_debug_events);
            case "EP":
            case "EOP":
            case "EBP":
            case "E":
            case "EO":
            case "EB":
            case "EDVB":
                return context.getString(R.string.toast_debug_epg);
        }
        return "";
    }


    /**
     * Always writes the text to the log, but shows a notification only when warnings are enabled
     * in AppSettings.
     */
    public static void logWarning(Context ctx, String message, String name, String url) {
        String text = ToastUtils.buildMessage(message, name, url);
        if (AppSettings.isWarningsEnabled(ctx)) {
            ToastUtils.showNotification(ctx, text);
        }
        Log.w("SourceCheckerWork", text);
    }

    /**
     * Channel, limits, events, multibranding and account types are matched ignoring case; pages,
     * movies and apps are matched exactly.
     */
    public static void applyChange(PlaylistSource source) {
        if (source.type.equalsIgnoreCase("PB") || source.type.equalsIgnoreCase("PO") || source.type.equalsIgnoreCase("P")) {
            source.loadChannels();
        } else if (source.type.equals("DO") || source.type.equals("D")) {
            source.loadPages();
        } else if (source.type.equals("FO") || source.type.equals("F")) {
            source.loadMovies();
        } else if (source.type.equals("AO") || source.type.equals("AU")) {
            source.loadRecommended();
        } else if (source.type.equalsIgnoreCase("RO")) {
            source.loadLimits();
        } else if (source.type.equalsIgnoreCase("VO")) {
            source.loadEvents();
        } else if (source.type.equalsIgnoreCase("MO")) {
            source.loadContacts();
        } else if (source.type.equalsIgnoreCase("CO")) {
            source.loadAccount();
        }
    }

}
