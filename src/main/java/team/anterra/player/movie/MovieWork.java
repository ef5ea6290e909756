/*
 * Loads one movie playlist in the background. start queues a one-time request that carries only
 * the playlist id and is tagged with it. doWork looks the playlist up again, fetches or reads its
 * URL, saves the text under the id and parses it into a MovieSource. It then updates that
 * playlist's row in the sources table and publishes a valid result to ItemListLiveData and
 * MovieLiveData. The playlist's clamped refreshDescription goes, with its URL and type, to
 * SourceCheckerWork.schedule for the next check, while RecentItemsLiveData flags loading under the
 * tag plus id.
 */
package team.anterra.player.movie;

import android.content.Context;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.TimeUnit;

import app.ui.StorageUtils;
import app.ui.ConnectivityChecks;
import app.ui.SourceDatabase;
import app.ui.HttpResult;
import app.ui.DownloadChecker;
import app.ui.MenuSection;
import app.ui.PlaylistSource;
import app.ui.ItemListLiveData;
import app.ui.HttpHelper;
import app.ui.AppSettings;
import app.ui.ToastUtils;
import app.ui.RecentItemsLiveData;
import app.ui.AndroidUtils;
import app.ui.MovieLiveData;
import app.ui.StringUtils;
import app.ui.MovieSource;

import team.anterra.player.works.loader.SourceCheckerWork;
import team.halvatv.android.stb.atvcenter.daily.R;

public class MovieWork
        extends Worker
{
    /**
     * This prefix is joined with the playlist id, for example film42 for id 42, so each playlist
     * gets its own work tag and loading key.
     */
    public static String tag = "film";

    public static String keyIdSource = "id_source";

    /**
     * Six hours in seconds (21600), used when the playlist's refresh value is 0.
     */
    public static long defaultPeriod = 6 * 60 * 60;

    /**
     * Floor of 600 for any non-zero refresh value.
     */
    public static int minPeriod = 10 * 60;

    public MovieWork(@NonNull final Context context, @NonNull final WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void start(final PlaylistSource playlist) {
        // Only work for this same playlist is cancelled, so different playlists can load side by
        // side while a repeat call replaces the pending one.
        WorkManager.getInstance().cancelAllWorkByTag(tag + playlist.id);

        final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(MovieWork.class);
        builder.addTag(tag + playlist.id);
        builder.addTag("work_deleteonexit");
        builder.addTag("work_loadsource");

        // Only the id is stored, and doWork reads the playlist again at run time, so fields
        // changed after start are picked up.
        builder.setInputData(new Data.Builder().
                putLong(keyIdSource, playlist.id).
                build());

        builder.setInitialDelay(0, TimeUnit.SECONDS);

        final OneTimeWorkRequest workRequest = builder.build();
        WorkManager.getInstance().enqueue(workRequest);
    }

    @NonNull
    @Override
    public Result doWork() {
        final Data inputData = getInputData();
        // A missing id reads as 0.
        final long idSource = inputData.getLong(keyIdSource, 0);
        final PlaylistSource playlist = PlaylistSource.findById(getApplicationContext(), idSource);

        // mark loading as started
        RecentItemsLiveData.getInstance().startLoading(tag + idSource);

        final String name = playlist.name;
        final String urlSource = playlist.url;
        final String bindUrl = urlSource;
        final String userAgent = playlist.userAgent;
        final String referer = playlist.referer;
        final String sourceMode = playlist.type;
        final String loaderTag = tag;

        // Unlike the events and limits loaders, this loader takes its period from the playlist
        // record rather than from the downloaded content.
        long duration = playlist.refreshDescription;

        final Context context = getApplicationContext();
        final boolean isDebug = AppSettings.isDebugEnabled(context);
        if (ConnectivityChecks.isConnected() && !TextUtils.isEmpty(urlSource)) {
            if (isDebug) {
                ToastUtils.show(context,
                        ToastUtils.formatMessage(context.getString(R.string.toast_debug_start_loading_film),
                                name,
                                urlSource));
            }

            try {
                String content;
                // A URL source is fetched over HTTP with the playlist's user
                // agent and referer. Otherwise StringUtils.readFile reads it. A failed fetch
                // yields "" and goes to the empty-source path.
                if (AndroidUtils.isUrl(urlSource)) {
                    final HttpResult result = HttpHelper.fetchWithHeaders(urlSource, Pair.create(userAgent, referer));
                    if (result.isSuccessful()) {
                        DownloadChecker.download(context, urlSource, result.cacheTime);
                        content = result.body;
                    } else {
                        content = "";
                    }
                } else {
                    content = StringUtils.readFile(urlSource);
                }

                // Each playlist keeps its own saved copy, for example movies_42.json, which is
                // written even when the content is empty.
                StorageUtils.saveFile("movies_" + idSource + ".json", content);

                MovieSource source = null;
                if(!TextUtils.isEmpty(content)) {
                    source = MovieSource.parse(context, content, name, urlSource);

                    final SQLiteDatabase db = SourceDatabase.getInstance(context).getWritableDatabase();
                    // Both updates run in this transaction; if one throws, endTransaction runs
                    // without setTransactionSuccessful and the change is rolled back.
                    db.beginTransactionNonExclusive();
                    try {
                        // The parsed name replaces the stored one only when it is non-empty and
                        // isUnmodifiedSource reports true for this URL; otherwise the stored name
                        // is kept.
                        if (!TextUtils.isEmpty(source.name) &&
                                SourceDatabase.isUnmodifiedSource(context, "FO",
                                        "F",
                                        urlSource)) {
                            SourceDatabase.getInstance(getApplicationContext()).
                                    getWritableDatabase().
                                    execSQL("UPDATE sources SET name=?, logo=?, last_modifed=? WHERE url=?",
                                            new String[]{source.name,
                                                    source.iconUrl,
                                                    String.valueOf(System.currentTimeMillis()),
                                                    urlSource});
                        }
                        else {

                            // keep the stored name, update only the logo
                            SourceDatabase.getInstance(getApplicationContext()).
                                    getWritableDatabase().
                                    execSQL("UPDATE sources SET logo=?, last_modifed=? WHERE url=?",
                                            new String[]{source.iconUrl,
                                                    String.valueOf(System.currentTimeMillis()),
                                                    urlSource});
                        }

                        db.setTransactionSuccessful();
                    }
                    finally {
                        db.endTransaction();
                    }
                }
                else if(isDebug) {
                    if (content == null) {
                        ToastUtils.showError(context,
                                ToastUtils.formatMessage(context.getString(R.string.toast_debug_error_loading_film),
                                        name,
                                        urlSource));
                    }
                    else {
                        ToastUtils.showError(context,
                                ToastUtils.formatMessage(context.getString(R.string.toast_debug_empty_loading_film),
                                        name,
                                        urlSource));
                    }
                }

                if(source != null) {
                    // An invalid parse still had its logo written above, but it is not published
                    // to the movie list.
                    if (source.isValid()) {
                        ItemListLiveData.getInstance().notifyChanged(MenuSection.movies);

                        MovieLiveData.getInstance(getApplicationContext()).addSource(playlist, source);
                    }
                }

                if(isDebug) {
                    ToastUtils.show(context,
                            ToastUtils.formatMessage(context.getString(R.string.toast_debug_end_loading_film),
                                    name,
                                    urlSource));
                }
            } catch (final Exception e) {
                if(isDebug) {
                    ToastUtils.showError(context,
                            ToastUtils.formatMessage(context.getString(R.string.toast_debug_error_loading_film),
                                    name,
                                    urlSource));
                }
                e.printStackTrace();
            }
        }

        // For example, a refreshDescription of 0 gives 21600, 120 gives 600, and 3600 stays 3600.
        if(duration == 0) {
            duration = defaultPeriod;
        }
        else if(duration < minPeriod) {
            duration = minPeriod;
        }

        // This runs after any caught load failure, so every run schedules a next check with the
        // playlist's URL and type.
        SourceCheckerWork.schedule(duration, new Pair<String, String>(bindUrl, sourceMode));

        // This must use the same tag plus id as startLoading above, or the loading flag for this
        // playlist is not cleared.
        RecentItemsLiveData.getInstance().stopLoading(loaderTag + idSource);

        // Success is returned even after a failed load, so retries come only from the scheduled
        // check.
        return Result.success();
    }
}
