/*
 * Loads the app's content sources in a background WorkManager job and clears them on request.
 * buildRequest takes a RecentItemsLiveData lock, cancels earlier loader and source-load work and
 * schedules one delayed run. doWork, unless settings already say loaded, clears sources, reloads
 * remote lists whose URL changed through refreshChangedLists, queues source checks, saves EPG
 * sources, tidies names and ids, then marks settings loaded. In refreshChangedLists each enabled
 * feature URL is paired with a type code; updateSourceUrl decides whether it changed, and loadList
 * reloads it, removing through removeEntry the sources the new list no longer holds.
 */
package team.anterra.player.works.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.ui.StorageUtils;
import app.ui.ConnectivityChecks;
import app.ui.SourceDatabase;
import app.ui.HttpResult;
import app.ui.EpgDatabase;
import app.ui.DownloadChecker;
import app.ui.PageRepository;
import app.ui.FeatureFlags;
import app.ui.PlaylistSource;
import app.ui.ItemListLiveData;
import app.ui.AppSettings;
import app.ui.EpgSource;
import app.ui.ToastUtils;
import app.ui.SourceLoader;
import app.ui.RecentItemsLiveData;
import app.ui.AppUpdater;
import app.ui.MovieLiveData;

import team.anterra.player.BaseContentProvider;
import team.anterra.player.channels.ChannelWork;
import team.anterra.player.epg.works.EpgCheckerWork;
import team.anterra.player.works.ConnectionLinkCheckerWork;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Runs as a WorkManager Worker, so doWork executes on a background thread and WorkManager builds
 * instances through the two-argument constructor.
 */
public class LoaderWork extends Worker
{
    /**
     * Does the full load only while AppSettings reports it not done, and always returns success,
     * so WorkManager never retries it; a run after a completed load only releases the lock.
     */
    @Override
    @NonNull
    public Result doWork() {
        Context hContext = getApplicationContext();

        if( !AppSettings.isLoaded(hContext) ) {
            AppSettings.setLoaded(hContext, false);

            EpgDatabase.enableWal(hContext);

            SourceDatabase.clearSources(hContext);
            hContext.getContentResolver().delete(BaseContentProvider.virtualPlaylistUri, null, null);

            // refreshChangedLists is gated by isConnected() here, while each remote branch inside
            // it also checks isConnected(false); its local build-file branch checks neither before
            // comparing.
            if( ConnectivityChecks.isConnected() ) {
                refreshChangedLists(hContext);
            }

            if( ConnectivityChecks.isConnected(false) ) {
                // Each non-live source URL and type pair gets its own immediate SourceCheckerWork;
                // an empty list queues nothing.
                ArrayList<Pair<String, String>> sourceList = SourceDatabase.getUrlAndTypePairsNotLive(hContext);
                for( Pair<String, String> pair : sourceList ) {
                    SourceCheckerWork.enqueueNow(pair);
                }
            }

            // Each EPG flag is checked on its own, so any mix of the three runs; each passes its
            // plain type code and the P-suffixed variant to loadSourcesOfTypes.
            if( FeatureFlags.isEpgFeatureEnabled() ) {
                loadSourcesOfTypes(hContext, "E", "EP");
            }

            if( FeatureFlags.isEpgUrlEnabled() ) {
                loadSourcesOfTypes(hContext, "EO", "EOP");
            }

            if( FeatureFlags.isEpgBackupEnabled() ) {
                loadSourcesOfTypes(hContext, "EB", "EBP");
            }

            // Runs after every source above has been written, resolving duplicate names before
            // visual ids are renumbered.
            PlaylistSource.renameDuplicateSources(hContext);
            PlaylistSource.renumberVisualIds(hContext);

            // Pauses 1.5 s before marking the load done; an interrupt is only printed and the run
            // still goes on to set the flag.
            try {
                Thread.sleep(1500);
            } catch( InterruptedException e ) {
                e.printStackTrace();
            }

            // Set only at the end, so a run that throws before this point leaves the flag false
            // and the next run repeats the whole load.
            AppSettings.setLoaded(hContext, true);
        }

        // Releases the lock taken under the same key in buildRequest, whether the load ran or not.
        RecentItemsLiveData.getInstance().unlock("LoaderWork");

        return Result.success();
    }

    public LoaderWork(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * Goes through buildRequest, so enqueuing also takes the lock and cancels earlier loader runs;
     * the returned id lets callers observe this run.
     */
    static public UUID enqueueLoader() {
        OneTimeWorkRequest request = buildRequest();
        WorkManager.getInstance().enqueue(request);
        return request.getId();
    }

    /**
     * Same as enqueueLoader but discards the work id.
     */
    static public void start() {
        enqueueLoader();
    }

    /**
     * Delegates to clearData, which cancels work tagged work_deleteonexit and work_loadsource;
     * requests from buildRequest carry both tags, so pending loader runs are cancelled as well.
     */
    static public void cancelAll(Context hContext) {
        clearData(hContext);
    }

    /**
     * Cancels a pending loader run and releases the lock its request took.
     */
    static public void cancelAll() {
        WorkManager.getInstance().cancelAllWorkByTag("LoaderWork");
        RecentItemsLiveData.getInstance().unlock("LoaderWork");
    }

    /**
     * Takes the RecentItemsLiveData lock under the key LoaderWork, which doWork or cancelAll()
     * later release, then cancels earlier loader and source-load work so only the new request
     * stays queued. The three tags let clearData, cancelAll() and this method find the request;
     * the 200 ms initial delay holds back the start after enqueue.
     */
    static public OneTimeWorkRequest buildRequest() {
        RecentItemsLiveData.getInstance().lock("LoaderWork");
        WorkManager.getInstance().cancelAllWorkByTag("LoaderWork");
        WorkManager.getInstance().cancelAllWorkByTag("work_loadsource");
        OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(LoaderWork.class);
        requestBuilder.addTag("work_deleteonexit");
        requestBuilder.addTag("work_loadsource");
        requestBuilder.addTag("LoaderWork");
        requestBuilder.setInitialDelay(200L, TimeUnit.MILLISECONDS);
        return requestBuilder.build();
    }

    /**
     * Cancels EPG checks and all work under the EPG checker and loader tags first, then empties
     * the in-memory item list, pages, movies, apps and recent items, and resets the
     * connection-link checker.
     */
    static public void clearData(Context hContext) {
        EpgCheckerWork.cancelCheck(hContext);
        WorkManager.getInstance().cancelAllWorkByTag("EpgCheckerWork");
        WorkManager.getInstance().cancelAllWorkByTag("work_deleteonexit");
        WorkManager.getInstance().cancelAllWorkByTag("work_loadsource");

        ItemListLiveData.getInstance().clear();
        PageRepository.clearAll(hContext);
        MovieLiveData.clear(hContext);
        AppUpdater.clearApps(hContext);
        RecentItemsLiveData.getInstance().setValue(null);

        ConnectionLinkCheckerWork.reset(hContext);
    }

    /**
     * Reads enabled sources rows whose type matches the given codes, in ascending priority, and
     * saves one EpgSource per row; an empty result saves nothing. Each named column must exist in
     * sources, because getColumnIndex returns -1 for a missing one and the following get call then
     * fails.
     */
    public final void loadSourcesOfTypes(Context hContext, String type, String typeapi) {
        SQLiteDatabase dbreader = SourceDatabase.getInstance(hContext).getReadableDatabase();
        Cursor cursor = dbreader.rawQuery("SELECT * FROM sources WHERE enable=1 AND (type=? OR type=? OR type=?) ORDER BY priority", new String[]{type, typeapi});
        for( cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext() ) {
            // The EpgSource is built from the row's type and typeapi columns; the remaining fields
            // are copied by column name.
            EpgSource source = new EpgSource(cursor.getString(cursor.getColumnIndex("type")), cursor.getString(cursor.getColumnIndex("typeapi")));
            source.name = cursor.getString(cursor.getColumnIndex("name"));
            source.url = cursor.getString(cursor.getColumnIndex("url"));
            source.login = cursor.getString(cursor.getColumnIndex("login"));
            source.password = cursor.getString(cursor.getColumnIndex("password"));
            source.useLogo = cursor.getInt(cursor.getColumnIndex("isuse_logo")) == 1;
            source.refreshDescription = cursor.getInt(cursor.getColumnIndex("refreshDescription"));
            source.lastModified = cursor.getInt(cursor.getColumnIndex("last_modifed"));
            source.save();
        }
        cursor.close();
    }

    /**
     * Works in two passes: first each enabled feature with a non-empty URL is compared with the
     * stored sources through updateSourceUrl and logged as changed or not, collecting changed
     * pairs; then each changed pair is reloaded with loadList. The type codes link the two passes,
     * so a code used in a Pair.create call needs a matching switch case or its list is never
     * reloaded.
     */
    public final void refreshChangedLists(Context hContext) {
        // Stored (url, type) pairs, read once; every comparison below uses this list, which
        // updateSourceUrl does not modify.
        ArrayList<Pair<String, String>> sourceList = SourceDatabase.getOlUrlAndTypePairs(hContext);
        ArrayList<Pair<String, String>> changedList = new ArrayList<>();

        // tlistName labels messages for remote lists; blistName is used only by the local
        // build-file branch.
        String tlistName = hContext.getString(R.string.toast_debug_cloud_list);
        String blistName = hContext.getString(R.string.toast_debug_build_list);
        // Each remote branch is skipped unless its flag is on, its URL is non-empty and
        // isConnected(false) passes; the same pattern repeats for every remote list below.
        if( FeatureFlags.isLimitsEnabled() && !FeatureFlags.getLimitsUrl().isEmpty() ) {
            if( ConnectivityChecks.isConnected(false) ) {
                Pair<String, String> pair = Pair.create(FeatureFlags.getLimitsUrl(), "ROL");
                String favName = hContext.getString(R.string.toast_debug_limits);

                if( updateSourceUrl(hContext, sourceList, pair) ) {
                    logMessage(hContext, hContext.getString(R.string.toast_debug_changed, tlistName, favName), "", pair.first);
                    changedList.add(pair);
                } else {
                    logMessage(hContext, hContext.getString(R.string.toast_debug_notchanged, tlistName, favName), "", pair.first);
                }
            }
        }

        if( FeatureFlags.isEventsEnabled() && !FeatureFlags.getEventsUrl().isEmpty() ) {
            if( ConnectivityChecks.isConnected(false) ) {
                Pair<String, String> pair = Pair.create(FeatureFlags.getEventsUrl(), "VOL");
                String favName = hContext.getString(R.string.toast_debug_events);

                if( updateSourceUrl(hContext, sourceList, pair) ) {
                    logMessage(hContext, hContext.getString(R.string.toast_debug_changed, tlistName, favName), "", pair.first);
                    changedList.add(pair);
                } else {
                    logMessage(hContext, hContext.getString(R.string.toast_debug_notchanged, tlistName, favName), "", pair.first);
                }
            }
        }

        if( FeatureFlags.isMultibrandingEnabled() && !FeatureFlags.getMultibrandingUrl().isEmpty() ) {
            if( ConnectivityChecks.isConnected(false) ) {
                Pair<String, String> pair = Pair.create(FeatureFlags.getMultibrandingUrl(), "MOL");
                String favName = hContext.getString(R.string.toast_debug_multibrandings);

                if( updateSourceUrl(hContext, sourceList, pair) ) {
                    logMessage(hContext, hContext.getString(R.string.toast_debug_changed, tlistName, favName), "", pair.first);
                    changedList.add(pair);
                } else {
                    logMessage(hContext, hContext.getString(R.string.toast_debug_notchanged, tlistName, favName), "", pair.first);
                }
            }
        }

        if( FeatureFlags.isPublicAllowed() && !FeatureFlags.getAccountsUrl().isEmpty() ) {
            if( ConnectivityChecks.isConnected(false) ) {
                Pair<String, String> pair = Pair.create(FeatureFlags.getAccountsUrl(), "COL");
                String favName = hContext.getString(R.string.toast_debug_accounts);

                if( updateSourceUrl(hContext, sourceList, pair) ) {
                    logMessage(hContext, hContext.getString(R.string.toast_debug_changed, tlistName, favName), "", pair.first);
                    changedList.add(pair);
                } else {
                    logMessage(hContext, hContext.getString(R.string.toast_debug_notchanged, tlistName, favName), "", pair.first);
                }
            }
        }

        // Local build list: skipped when the flag is off or the file is null or missing. Its pair
        // holds the file's canonical path, and an IOException from getCanonicalPath skips only
        // this branch.
        File fbuildFile = StorageUtils.getSourceFile("build_list_channels.txt");
        if( FeatureFlags.isBuildChannelsEnabled() && fbuildFile != null && fbuildFile.exists() ) {
            try {
                Pair<String, String> pair = Pair.create(fbuildFile.getCanonicalPath(), "PBL");
                String channelsName = hContext.getString(R.string.toast_debug_channels);

                if( updateSourceUrl(hContext, sourceList, pair) ) {
                    logMessage(hContext, hContext.getString(R.string.toast_debug_changed, blistName, channelsName), "", pair.first);
                    changedList.add(pair);
                } else {
                    logMessage(hContext, hContext.getString(R.string.toast_debug_notchanged, blistName, channelsName), "", pair.first);
                }
            } catch( IOException e ) {
                e.printStackTrace();
            }
        }

        if( FeatureFlags.isChannelsEnabled() && !FeatureFlags.getChannelsUrl().isEmpty() ) {
            if( ConnectivityChecks.isConnected(false) ) {
                Pair<String, String> pair = Pair.create(FeatureFlags.getChannelsUrl(), "POL");
                String favName = hContext.getString(R.string.toast_debug_channels);

                if( updateSourceUrl(hContext, sourceList, pair) ) {
                    logMessage(hContext, hContext.getString(R.string.toast_debug_changed, tlistName, favName), "", pair.first);
                    changedList.add(pair);
                } else {
                    logMessage(hContext, hContext.getString(R.string.toast_debug_notchanged, tlistName, favName), "", pair.first);
                }
            }
        }

        if( FeatureFlags.isMoviesEnabled() && !FeatureFlags.getMoviesUrl().isEmpty() ) {
            if( ConnectivityChecks.isConnected(false) ) {
                Pair<String, String> pair = Pair.create(FeatureFlags.getMoviesUrl(), "FOL");
                String favName = hContext.getString(R.string.toast_debug_movies);

                if( updateSourceUrl(hContext, sourceList, pair) ) {
                    logMessage(hContext, hContext.getString(R.string.toast_debug_changed, tlistName, favName), "", pair.first);
                    changedList.add(pair);
                } else {
                    logMessage(hContext, hContext.getString(R.string.toast_debug_notchanged, tlistName, favName), "", pair.first);
                }
            }
        }

        if( FeatureFlags.isPagesEnabled() && !FeatureFlags.getPagesUrl().isEmpty() ) {
            if( ConnectivityChecks.isConnected(false) ) {
                Pair<String, String> pair = Pair.create(FeatureFlags.getPagesUrl(), "DOL");
                String favName = hContext.getString(R.string.toast_debug_pages);

                if( updateSourceUrl(hContext, sourceList, pair) ) {
                    logMessage(hContext, hContext.getString(R.string.toast_debug_changed, tlistName, favName), "", pair.first);
                    changedList.add(pair);
                } else {
                    logMessage(hContext, hContext.getString(R.string.toast_debug_notchanged, tlistName, favName), "", pair.first);
                }
            }
        }

        if( FeatureFlags.isAppsEnabled() && !FeatureFlags.getAppsUrl().isEmpty() ) {
            if( ConnectivityChecks.isConnected(false) ) {
                Pair<String, String> pair = Pair.create(FeatureFlags.getAppsUrl(), "AOL");
                String favName = hContext.getString(R.string.toast_debug_apps);

                if( updateSourceUrl(hContext, sourceList, pair) ) {
                    logMessage(hContext, hContext.getString(R.string.toast_debug_changed, tlistName, favName), "", pair.first);
                    changedList.add(pair);
                } else {
                    logMessage(hContext, hContext.getString(R.string.toast_debug_notchanged, tlistName, favName), "", pair.first);
                }
            }
        }

        if( FeatureFlags.isEpgUrlEnabled() && !FeatureFlags.serverListEpgUrl().isEmpty() ) {
            if( ConnectivityChecks.isConnected(false) ) {
                Pair<String, String> pair = Pair.create(FeatureFlags.serverListEpgUrl(), "EOL");
                String epgName = hContext.getString(R.string.toast_debug_epg);

                if( updateSourceUrl(hContext, sourceList, pair) ) {
                    logMessage(hContext, hContext.getString(R.string.toast_debug_changed, tlistName, epgName), "", pair.first);
                    changedList.add(pair);
                } else {
                    logMessage(hContext, hContext.getString(R.string.toast_debug_notchanged, tlistName, epgName), "", pair.first);
                }
            }
        }

        // Connectivity is checked again for every pair, so a connection lost mid-loop skips the
        // remaining reloads, the local PBL file included. Example: channels URL differs from the
        // stored one, so (url, POL) is collected and reloaded here as m3u.
        for( Pair<String, String> p : changedList ) {
            if( !ConnectivityChecks.isConnected(false) ) continue;
            switch( p.second ) {
                case "ROL":
                    // Remote cases read the URL from FeatureFlags again; only PBL uses p.first,
                    // the canonical file path. The extension argument picks json, m3u or xmltv per
                    // list.
                    loadList(hContext, FeatureFlags.getLimitsUrl(), p.second, "json", FeatureFlags.isLimitsEnabled(), hContext.getString(R.string.toast_debug_limits));
                    break;
                case "VOL":
                    loadList(hContext, FeatureFlags.getEventsUrl(), p.second, "json", FeatureFlags.isEventsEnabled(), hContext.getString(R.string.toast_debug_events));
                    break;
                case "MOL":
                    loadList(hContext, FeatureFlags.getMultibrandingUrl(), p.second, "json", FeatureFlags.isMultibrandingEnabled(), hContext.getString(R.string.toast_debug_multibrandings));
                    break;
                case "COL":
                    loadList(hContext, FeatureFlags.getAccountsUrl(), p.second, "json", FeatureFlags.isPublicAllowed(), hContext.getString(R.string.toast_debug_accounts));
                    break;
                case "PBL":
                    loadList(hContext, p.first, p.second, "m3u", FeatureFlags.isBuildChannelsEnabled(), hContext.getString(R.string.toast_debug_channels));
                    break;
                case "POL":
                    loadList(hContext, FeatureFlags.getChannelsUrl(), p.second, "m3u", FeatureFlags.isChannelsEnabled(), hContext.getString(R.string.toast_debug_channels));
                    break;
                case "FOL":
                    loadList(hContext, FeatureFlags.getMoviesUrl(), p.second, "json", FeatureFlags.isMoviesEnabled(), hContext.getString(R.string.toast_debug_movies));
                    break;
                case "DOL":
                    loadList(hContext, FeatureFlags.getPagesUrl(), p.second, "json", FeatureFlags.isPagesEnabled(), hContext.getString(R.string.toast_debug_pages));
                    break;
                case "AOL":
                    loadList(hContext, FeatureFlags.getAppsUrl(), p.second, "json", FeatureFlags.isAppsEnabled(), hContext.getString(R.string.toast_debug_apps));
                    break;
                case "EOL":
                    loadList(hContext, FeatureFlags.serverListEpgUrl(), p.second, "xmltv", FeatureFlags.isEpgUrlEnabled(), hContext.getString(R.string.toast_debug_epg));
                    break;
            }
        }
    }

    /**
     * Removes one source that is gone from a reloaded list. type is the list type with every L
     * removed, e.g. POL becomes PO and EOL becomes EO. Channel playlists (PO, PB) first drop their
     * EPG rows by URL, cancel channel work tagged with ChannelWork.tagPrefix plus the source id,
     * delete that id's channels and delete its playlist_<id>.m3u file. EPG types then remove the
     * EPG source and keep the sources row; every other type, PO and PB included, deletes the
     * sources row by URL.
     */
    public final void removeEntry(Context hContext, Map.Entry<Long, String> entry, String type) {
        // A null context or entry, or an empty URL, does nothing; an exception is printed and
        // stops only the remaining steps for this entry.
        if( hContext != null && entry != null ) {
            if( !TextUtils.isEmpty(entry.getValue()) ) {
                try {
                    if( type.equals("PO") || type.equals("PB") ) {
                        EpgDatabase.deleteEpgByUrl(hContext, entry.getValue());
                        EpgDatabase.clearEpgCache(hContext);

                        WorkManager.getInstance().cancelAllWorkByTag(ChannelWork.tagPrefix + String.valueOf(entry.getKey()));

                        hContext.getContentResolver().delete(BaseContentProvider.channelsUri, "id_source='" + String.valueOf(entry.getKey()) + "'", null);

                        StorageUtils.deleteSource("playlist_" + String.valueOf(entry.getKey()) + ".m3u");
                    }

                    if( type.equals("EB") || type.equals("EO") || type.equals("EOP") || type.equals("EBP") || type.equals("EDVB") ) {
                        EpgDatabase.removeEpgSource(hContext, entry.getValue());
                        EpgDatabase.clearEpgCache(hContext);
                    } else {
                        SourceDatabase.deleteSourceByUrl(hContext, entry.getValue());
                    }
                } catch( Exception e ) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns whether a list should be reloaded. Pair equality compares both URL and type, so a
     * pair absent from sourceList means no stored row has this URL with this type; all sources
     * rows of that type then get the new URL, and the result is true even if the update throws or
     * matches no row. Example: stored (a, POL), flag now b: (b, POL) is absent, POL rows get url
     * b, result true. For a stored pair the result is false only when
     * DownloadChecker.getMatchingInfo returns null for the URL.
     */
    public final boolean updateSourceUrl(Context hContext, ArrayList<Pair<String, String>> sourceList, Pair<String, String> pair) {
        if( !sourceList.contains(pair) ) {
            try {
                SQLiteDatabase db = SourceDatabase.getInstance(hContext).getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("url", pair.first);
                db.update("sources", contentValues, "type='" + pair.second + "'", null);
            } catch( Exception e ) {
                e.printStackTrace();
            }
        } else {
            if( DownloadChecker.getMatchingInfo(hContext, pair.first) == null ) {
                return false;
            }
        }

        return true;
    }

    /**
     * Synchronized on this worker, so the bodies of two loadList calls on one instance never
     * overlap; SourceLoader.load drives the callbacks below. PBL switches the message wording from
     * cloud list to build list. In each callback, its own isEnabled argument only decides whether
     * a toast appears.
     */
    public final synchronized void loadList(Context hContext, String url, String type, String extension, boolean isEnabled, String sourceType) {
        String tlistName = hContext.getString(R.string.toast_debug_cloud_list);
        String tlistNamep = hContext.getString(R.string.toast_debug_cloud_list_p);
        if( type.equalsIgnoreCase("PBL") ) {
            tlistName = hContext.getString(R.string.toast_debug_build_list);
            tlistNamep = hContext.getString(R.string.toast_debug_build_list_p);
        }
        String strSource = hContext.getString(R.string.toast_debug_of, tlistName, sourceType.toUpperCase());
        String strLoading = hContext.getString(R.string.toast_debug_start_loading, tlistNamep, sourceType);
        String strLoadingSucces = hContext.getString(R.string.toast_debug_end_loading, tlistNamep, sourceType);
        String strErrorLoading = hContext.getString(R.string.toast_debug_error_loading, tlistNamep, sourceType);
        String strEmptyLoading = hContext.getString(R.string.toast_debug_empty_loading, tlistName.toLowerCase(), sourceType);

        try {
            // Short pause before the lookup; an interrupt is printed and loading continues.
            Thread.sleep(50);
        } catch( InterruptedException e ) {
            e.printStackTrace();
        }
        // The list's own source id; onStart uses it to find the sources this list created earlier
        // through their id_list column.
        Long id_list = SourceDatabase.getSourceIdByUrl(hContext, url);

        // sources of this list before loading; those missing afterwards are removed
        Map<Long, String> mapOld = new HashMap<>();
        // Removal below relies on onStart running before onComplete or onEmpty. Without it mapOld
        // stays empty and no source is removed.
        SourceLoader.load(hContext, url, isEnabled, type, strSource, extension, new SourceLoader.SourceLoadCallback() {
            @Override
            public void onStart(boolean isEnabled, String externalID) {
                // The toast depends on isEnabled, but the snapshot below is taken either way, so
                // removal still works with toasts off.
                if( isEnabled ) {
                    ToastUtils.showToast(hContext, ToastUtils.formatMessage(strLoading, "", externalID));
                }

                try {
                    // Fills mapOld with id_source to URL for this list; a query failure is printed
                    // and leaves mapOld partly or wholly empty, which means fewer removals later.
                    SQLiteDatabase dbreader = SourceDatabase.getInstance(hContext).getReadableDatabase();
                    Cursor cursor = dbreader.rawQuery("SELECT id_source, url FROM sources WHERE id_list='" + String.valueOf(id_list) + "'", null);
                    for( cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext() ) {
                        mapOld.put(cursor.getLong(0), cursor.getString(1));
                    }
                    cursor.close();
                } catch( Exception e ) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete(boolean isEnabled, String externalID, HashMap<Long, String> mapNew) {
                if( isEnabled ) {
                    ToastUtils.showToast(hContext, ToastUtils.formatMessage(strLoadingSucces, "", externalID));
                }

                // Keys are source ids; an old id missing from mapNew is removed. Example: mapOld
                // holds 3, 4 and 5, mapNew holds 3 and 5, so only 4 goes through removeEntry.
                for( Map.Entry<Long, String> entryOld : mapOld.entrySet() ) {
                    if( !mapNew.containsKey(entryOld.getKey()) ) {
                        removeEntry(hContext, entryOld, type.replace("L", ""));
                    }
                }
            }

            @Override
            public void onError(boolean isEnabled, HttpResult httpResult, String externalID) {
                // A failed load shows a warning but removes nothing, so existing sources survive a
                // failed download.
                if( isEnabled ) {
                    ToastUtils.showWarningToast(hContext, ToastUtils.formatMessage(httpResult.getMessage() + strErrorLoading, "", externalID));
                }
            }

            @Override
            public void onEmpty(boolean isEnabled, String externalID) {
                if( isEnabled ) {
                    ToastUtils.showWarningToast(hContext, ToastUtils.formatMessage(strEmptyLoading, "", externalID));
                }

                // An empty list removes every source recorded in onStart, with no comparison.
                for( Map.Entry<Long, String> entryOld : mapOld.entrySet() ) {
                    removeEntry(hContext, entryOld, type.replace("L", ""));
                }
            }
        });
    }

    /**
     * Always logs at warning level under the tag LoaderWork; the toast appears only in debug mode.
     * Callers here pass an empty externalID and the list URL or path as sourceID.
     */
    public final void logMessage(Context hContext, String message, String externalID, String sourceID) {
        String logText = ToastUtils.formatMessage(message, externalID, sourceID);
        if( AppSettings.isDebugMode(hContext) ) {
            ToastUtils.showToast(hContext, logText);
        }
        Log.w("LoaderWork", logText);
    }
}
