/*
 * Loads a recommended-apps source through WorkManager. load cancels the source's queued work and
 * enqueues an immediate request keyed by its id. doWork looks the source up, fetches it with its
 * login and password, caches the body, and writes the block's icon and a timestamp into the
 * sources table. A valid block switches ItemListLiveData to the app section and goes to
 * AppUpdater. Finally the refresh interval is clamped and passed to SourceCheckerWork with the
 * source's url and type.
 */
package team.anterra.player.applications;

import android.content.Context;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import app.ui.AppBlock;
import app.ui.AppUpdater;
import app.ui.ConnectivityChecks;
import app.ui.HttpHelper;
import app.ui.HttpResult;
import app.ui.ItemListLiveData;
import app.ui.MenuSection;
import app.ui.PlaylistSource;
import app.ui.RecentItemsLiveData;
import app.ui.SourceDatabase;
import app.ui.StorageUtils;

import team.anterra.player.works.loader.SourceCheckerWork;

/**
 * Loads one recommended-apps source (type AO or AU) by its id, caches the body under the name
 * that PlaylistSource.loadAppCache reads, hands the parsed block to AppUpdater and schedules the
 * next source check, also when offline or when loading fails.
 */
public class AppRecomendedWork extends Worker {

    /**
     * Input key that holds the source id as a long.
     */
    public static String ID_KEY = "id_source";
    /**
     * 6 * 3600 = 21600. Used when a source has an interval of 0.
     */
    public static long DEFAULT_INTERVAL = 6 * 3600;
    /**
     * Prefixed to the source id, giving tags such as app12; it serves both as the request tag and
     * as the loading key in RecentItemsLiveData.
     */
    public static String TAG_PREFIX = "app";
    /**
     * Shortest interval in seconds, 10 minutes.
     */
    public static int MIN_INTERVAL = 600;

    public AppRecomendedWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void load(PlaylistSource source) {
        // One queued load per source carries this tag.
        WorkManager.getInstance().cancelAllWorkByTag(TAG_PREFIX + source.id);

        OneTimeWorkRequest.Builder b = new OneTimeWorkRequest.Builder(AppRecomendedWork.class);
        b.addTag(TAG_PREFIX + source.id);
        b.addTag("work_deleteonexit");
        b.addTag("work_loadsource");
        b.setInputData(new Data.Builder().putLong(ID_KEY, source.id).build());
        b.setInitialDelay(0, TimeUnit.SECONDS);

        WorkManager.getInstance().enqueue(b.build());
    }

    public static String cacheName(long sourceId) {
        // Example: source 12 caches to app_recomended_12.json.
        return "app_recomended_" + sourceId + ".json";
    }

    @NonNull
    @Override
    public Result doWork() {
        Context ctx = getApplicationContext();
        // A missing id reads as 0. If no source has that id, the work ends with success, sets no
        // loading state and schedules no further check.
        long sourceId = getInputData().getLong(ID_KEY, 0);
        PlaylistSource source = PlaylistSource.findById(ctx, sourceId);
        if (source == null)
            return Result.success();

        RecentItemsLiveData.getInstance().startLoading(TAG_PREFIX + sourceId);

        if (ConnectivityChecks.isConnected(false) && !TextUtils.isEmpty(source.url)) {
            try {
                // The login and password go with the request as a pair.
                HttpResult result = HttpHelper.fetch(source.url, Pair.create(source.login, source.password));
                if (result.isSuccessful() && !TextUtils.isEmpty(result.body)) {
                    StorageUtils.saveFile(cacheName(sourceId), result.body);

                    // The flag is whether the type is AO. A null type throws here, and the catch
                    // below logs it.
                    AppBlock block = AppBlock.parse(ctx, sourceId, source.priority, source.type.equalsIgnoreCase("AO"),
                            result.body, source.name, source.url);
                    // The source row takes the block's icon, as the other sources take theirs.
                    SourceDatabase.getInstance(ctx).getWritableDatabase().execSQL("UPDATE sources SET logo=?, last_modifed=? WHERE id_source=?",
                            new String[]{block.iconUrl, String.valueOf(System.currentTimeMillis()), String.valueOf(sourceId)});

                    // The icon and timestamp are stored even for an invalid block; only a valid
                    // one reaches AppUpdater.
                    if (block.isValid()) {
                        ItemListLiveData.getInstance().setSection(MenuSection.app);
                        AppUpdater.getInstance(ctx).update(block);
                    }
                }
            } catch (Exception e) {
                // Network, parse and database failures are only logged; the interval below is
                // still computed and the next check scheduled.
                e.printStackTrace();
            }
        }

        // Clamp example: 0 becomes 21600, 300 becomes 600, and 900 stays 900.
        long interval = source.refreshDescription;
        // A negative interval is also raised to 600, since only exactly 0 takes the default.
        if (interval == 0)
            interval = DEFAULT_INTERVAL;
        else if (interval < MIN_INTERVAL)
            interval = MIN_INTERVAL;

        // Pairs with startLoading under the same key and is reached on every path past the
        // null-source return.
        RecentItemsLiveData.getInstance().stopLoading(TAG_PREFIX + sourceId);

        SourceCheckerWork.schedule(interval, Pair.create(source.url, source.type));

        // Always success, so WorkManager does not rerun this request; repeats come from
        // SourceCheckerWork.
        return Result.success();
    }
}
