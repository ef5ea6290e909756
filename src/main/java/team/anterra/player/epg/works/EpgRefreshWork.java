/*
 * Downloads, unpacks and parses one source's EPG feed as a WorkManager job, then records the
 * outcome in two stores. buildRequest passes the source id as input data; doWork checks that id
 * and connectivity, loads the source into the shared source field and calls processEpg. processEpg
 * uses the DownloadChecker result, the cached file length and the need_parse flag to decide
 * whether to download, reparse or skip; it then extracts archives to the XML file and hands that
 * file to parseEpg. The helper methods all read the source field, so it must be set before they
 * run.
 */
package team.anterra.player.epg.works;

import android.content.ContentValues;
import android.content.Context;
import io.requery.android.database.sqlite.SQLiteDatabase;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;

import app.ui.AndroidUtils;
import app.ui.AppSettings;
import app.ui.ConnectivityChecks;
import app.ui.DownloadChecker;
import app.ui.EpgDatabase;
import app.ui.EpgLoader;
import app.ui.EpgSource;
import app.ui.FileCache;
import app.ui.FileTask;
import app.ui.FileUtils;
import app.ui.HttpHelper;
import app.ui.HttpResult;
import app.ui.RecentItemsLiveData;
import app.ui.SourceDatabase;
import app.ui.StorageUtils;
import app.ui.TimeLogger;
import app.ui.ToastUtils;

import team.anterra.player.ApplicationBase;
import team.anterra.player.epg.EPGContentProvider;
import team.halvatv.android.stb.atvcenter.daily.R;

public class EpgRefreshWork extends Worker {
    /**
     * This is the input-data key under which buildRequest stores the source id and from which
     * doWork reads it back.
     */
    public static String idSourceKey = "id_source";

    /**
     * doWork assigns this before processEpg runs; the helpers dereference it without a null check,
     * and only processEpg returns early on null.
     */
    public EpgSource source = null;

    public EpgRefreshWork(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * putLong unboxes the id, so it must be non-null, and doWork treats an id of -1 as no id.
     * Pending work with the same per-source tag is cancelled at build time, so a new request
     * replaces a queued one for that source.
     */
    public static OneTimeWorkRequest buildRequest(Long sourceIdEpgKey) {
        //Tracker Recent
        RecentItemsLiveData.getInstance().add("EpgRefreshWork" + sourceIdEpgKey);

        WorkManager.getInstance().cancelAllWorkByTag("EpgRefreshWork" + sourceIdEpgKey);

        Data.Builder dataBuilder = new Data.Builder().putLong(EpgRefreshWork.idSourceKey, sourceIdEpgKey);
        Data inputData = dataBuilder.build();

        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(
                EpgRefreshWork.class
        );

        // There are three tags: work_deleteonexit, a per-source tag that the cancel above and the
        // tracker use, and the EpgWork group tag shared with the other EPG jobs.
        builder.addTag("work_deleteonexit");
        //Specific source
        builder.addTag("EpgRefreshWork" + sourceIdEpgKey);
        //Group
        builder.addTag("EpgWork");
        builder.setInputData(inputData);

        OneTimeWorkRequest request = builder.build();
        return request;
    }

    @NonNull
    @Override
    public androidx.work.ListenableWorker.Result doWork() {
        Context context = getApplicationContext();

        // -1 is the fallback when no id was supplied; the job then finishes as success without
        // doing any work.
        long idSourceEpgKey = getInputData().getLong(EpgRefreshWork.idSourceKey, -1L);
        if (idSourceEpgKey == -1L) {
            return androidx.work.ListenableWorker.Result.success();
        }

        // When the device is offline, the tracker entry added by buildRequest is removed and the
        // job ends. Every return in this method reports success, so WorkManager does not retry a
        // failed refresh.
        boolean result = ConnectivityChecks.isOnline(false);
        if (result == true) {
            //Ok
        } else {
            RecentItemsLiveData.getInstance().remove("EpgRefreshWork" + idSourceEpgKey);
            return androidx.work.ListenableWorker.Result.success();
        }

        source = new EpgSource(idSourceEpgKey);
        try {
            long timeUTC = ApplicationBase.getUtcTime();
            processEpg(timeUTC);
        } catch (java.lang.IllegalStateException ex) {
        } catch (Exception ex) {
            // An IllegalStateException ends processing silently. Any other exception is reported
            // as a notification, and the logger tag used matches the one in processEpg.
            TimeLogger timeLogger = new TimeLogger("ANT:REFRESHEPG:" + source.key);
            reportError(context, context.getString(R.string.toast_debug_error_process_epg), timeLogger);
        }
        // This runs after success and after caught failures alike, so the tracker entry added by
        // buildRequest does not linger.
        RecentItemsLiveData.getInstance().remove("EpgRefreshWork" + idSourceEpgKey);

        return androidx.work.ListenableWorker.Result.success();
    }

    /**
     * Unlike logStep, this posts a notification whether or not debug mode is on. It then writes
     * the same formatted text to the logger when one is given.
     */
    public final void reportError(Context context, String message, TimeLogger timeLogger) {
        String stepeError = ToastUtils.formatMessage(message, describeSource(), source.url);

        ToastUtils.postNotification(context, stepeError);

        if (timeLogger != null) {
            timeLogger.log(stepeError);
        }
    }

    public void processEpg(long timeUtc) {
        Context context = getApplicationContext();

        if (source == null) {
            return;
        }

        String tag = "ANT:REFRESHEPG:" + source.key;
        TimeLogger timeLogger = new TimeLogger(tag);
        AndroidUtils.log(tag, "Process EPG: " + source.url);

        try {
            // Credentials go to DownloadChecker only when both login and password are non-empty. A
            // null result here, together with a non-empty cached archive, selects the first branch
            // below.
            Pair<Long, Long> headers = null;
            if (!TextUtils.isEmpty(source.login) && !TextUtils.isEmpty(source.password)) {
                headers = DownloadChecker.getInfo(context, source.url, source.login, source.password);
            } else {
                headers = DownloadChecker.getMatchingInfo(context, source.url);
            }

            //Load File
            File cacheFile = StorageUtils.getSavedAppFile("epg_" + source.sourceId + ".gz");

            // The first branch covers no header info with a non-empty cached archive. Because &&
            // binds tighter than ||, the archive is kept when its length differs from the stored
            // content length or when needParse is set. For example, a 5000-byte cache against a
            // stored 4800 is kept. Equal lengths with needParse false set cacheFile to null, and
            // the rest of the work is skipped.
            if (headers == null &&
                    cacheFile != null &&
                    cacheFile.length() != 0) {

                if (cacheFile != null && cacheFile.length() != EpgDatabase.getContentLength(context, source.url) ||
                        source.needParse) {
                    String errorString = context.getString(R.string.toast_debug_epg_need_reparse);
                    logStep(context, errorString, timeLogger);
                } else {
                    String errorString = context.getString(R.string.toast_debug_epg_notchanged);
                    logStep(context, errorString, timeLogger);
                    cacheFile = null;
                }
            } else if (AndroidUtils.isUrl(source.url) == false) {
                cacheFile = new File(source.url);
                markNeedParse(context, cacheFile);
            } else {
                // The third branch downloads the feed into the same cache name the first branch
                // checks, epg_ plus the source id plus .gz.
                String changedString = context.getString(R.string.toast_debug_epg_changed);
                logStep(context, changedString, timeLogger);

                String startString = context.getString(R.string.toast_debug_start_loading_epg);
                logStep(context, startString, timeLogger);

                //Load File
                cacheFile = StorageUtils.getSavedAppFile("epg_" + source.sourceId + ".gz");
                HttpResult downloading = HttpHelper.download(cacheFile, source.url, Pair.create(source.login, source.password));

                //Проверка и вывод ошибки
                if (downloading.isSuccess() && cacheFile.exists() && cacheFile.length() > 0) {
                    String errorString = context.getString(R.string.toast_debug_end_loading_epg);
                    // markNeedParse must run before updateContentLength below, because it compares
                    // the new file's length with the stored one, and after the update the two
                    // would already match.
                    markNeedParse(context, cacheFile);
                    logStep(context, errorString, timeLogger);
                } else {
                    String errorString = downloading.getError() + context.getString(R.string.toast_debug_error_loading_epg);
                    reportError(context, errorString, timeLogger);
                    // A null cacheFile makes the check below skip every remaining step.
                    cacheFile = null;
                }
            }

            //Check
            if (cacheFile != null &&
                    cacheFile.exists() &&
                    cacheFile.length() > 0) {
                // This stores the length that later runs compare against, then passes the headers
                // from this run to DownloadChecker.save under the EPG label.
                EpgDatabase.updateContentLength(context, source.url, cacheFile.length());
                DownloadChecker.save(context, source.url, headers, "EPG");

                // Without the need_parse flag, the content counts as unchanged and only a message
                // is logged; nothing is extracted or parsed.
                if (source.needParse != true) {
                    String errorString = context.getString(
                            R.string.toast_debug_notchange,
                            context.getString(R.string.toast_debug_source),
                            context.getString(R.string.toast_debug_epg).toUpperCase()
                    );
                    logStep(context, errorString, timeLogger);
                } else {
                    // The old extracted XML is deleted first, so a failed extraction cannot leave
                    // a stale file behind to be parsed.
                    File xmlFile = StorageUtils.getEpgFile();
                    if (xmlFile.exists()) {
                        xmlFile.delete();
                    }

                    boolean result = false;

                    if (FileUtils.isGzipFile(cacheFile) || FileUtils.isZipFile(cacheFile) || FileUtils.isTarFile(cacheFile)) {
                        String errorString = context.getString(R.string.toast_debug_decompress_epg);
                        logStep(context, errorString, timeLogger);
                    }

                    //Extract
                    if (FileUtils.extract(ApplicationBase.getAppContext(), cacheFile, xmlFile, "xmltv.xml")) {
                        if (AppSettings.isDebugMode(context)) {
                            //Toast
                            String errorString = context.getString(R.string.toast_debug_start_parse_epg);
                            logStep(context, errorString, timeLogger);
                        }

                        try {
                            result = parseEpg(context, xmlFile, timeUtc);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = false;
                        }
                    } else if (!FileUtils.isGzipFile(cacheFile) && !FileUtils.isZipFile(cacheFile) && !FileUtils.isTarFile(cacheFile)) {
                        //Parse
                        String errorString = context.getString(R.string.toast_debug_start_parse_epg);
                        logStep(context, errorString, timeLogger);

                        //Timer
                        try {
                            // Parsing of the raw file waits 50 ms first; an interrupt is only
                            // printed and does not stop the parse.
                            Thread.sleep(50L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        try {
                            result = parseEpg(context, cacheFile, timeUtc);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = false;
                        }
                    } else {
                        //Reload
                        String decompressError = context.getString(R.string.toast_debug_error_decompres_epg);
                        // The retry path uses the same download and error handling as the third
                        // branch, with a single attempt. If this extraction fails too, result
                        // stays false and the parse error is reported below.
                        reportError(context, decompressError, timeLogger);

                        //Load File
                        cacheFile = StorageUtils.getSavedAppFile("epg_" + source.sourceId + ".gz");
                        HttpResult downloading = HttpHelper.download(cacheFile, source.url, Pair.create(source.login, source.password));

                        //Проверка и вывод ошибки
                        if (downloading.isSuccess() && cacheFile.exists() && cacheFile.length() > 0) {
                            String errorString = context.getString(R.string.toast_debug_end_loading_epg);
                            markNeedParse(context, cacheFile);
                            logStep(context, errorString, timeLogger);
                        } else {
                            String errorString = downloading.getError() + context.getString(R.string.toast_debug_error_loading_epg);
                            reportError(context, errorString, timeLogger);
                            cacheFile = null;
                        }

                        if (FileUtils.isGzipFile(cacheFile) || FileUtils.isZipFile(cacheFile) || FileUtils.isTarFile(cacheFile)) {
                            String errorString = context.getString(R.string.toast_debug_decompress_epg);
                            logStep(context, errorString, timeLogger);
                        }

                        //Extract
                        if (FileUtils.extract(ApplicationBase.getAppContext(), cacheFile, xmlFile, "xmltv.xml")) {
                            if (AppSettings.isDebugMode(context)) {
                                //Toast
                                String errorString = context.getString(R.string.toast_debug_start_parse_epg);
                                logStep(context, errorString, timeLogger);
                            }

                            try {
                                result = parseEpg(context, xmlFile, timeUtc);
                            } catch (Exception e) {
                                e.printStackTrace();
                                result = false;
                            }
                        }
                    }

                    // On success both stores are updated: the content-provider row keyed by
                    // id_epgsource and the sources table keyed by url. Each store gets
                    // last_modifed set to this run's UTC time, plus the logo and need_parse 0. The
                    // name is written only when nameFlag is 0, and for the sources table only when
                    // the name is also non-empty.
                    if (result) {
                        ContentValues sourceUpdateValues;

                        // This keeps the in-memory source in step with the need_parse 0 written to
                        // both stores below.
                        source.needParse = false;

                        sourceUpdateValues = new ContentValues();
                        sourceUpdateValues.put("last_modifed", timeUtc);
                        sourceUpdateValues.put("logo", source.logo);
                        sourceUpdateValues.put("need_parse", 0);
                        if (source.nameFlag == 0) {
                            sourceUpdateValues.put("name", source.name);
                        }

                        context.getContentResolver().update(EPGContentProvider.epgSourcesUri, sourceUpdateValues, "id_epgsource=?", new String[]{source.sourceId.toString()});

                        sourceUpdateValues = new ContentValues();
                        sourceUpdateValues.put("last_modifed", timeUtc);
                        sourceUpdateValues.put("logo", source.logo);
                        sourceUpdateValues.put("need_parse", 0);
                        if (source.nameFlag == 0 && !TextUtils.isEmpty(source.name)) {
                            sourceUpdateValues.put("name", source.name);
                        }

                        //SQLiteDB
                        SourceDatabase db = SourceDatabase.getInstance(context);
                        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
                        sqLiteDatabase.update("sources", sourceUpdateValues, "url=?", new String[]{source.url});

                        String errorString = context.getString(R.string.toast_debug_end_parse_epg);

                        logStep(context, errorString, timeLogger);
                    } else {
                        // This reports both a parser that returned false and a retry whose
                        // extraction failed, since both leave result false.
                        reportError(context, context.getString(R.string.toast_debug_error_parse_epg), timeLogger);
                    }
                }
            }

        } catch (Exception e) {
            // Any exception from download, extraction or database work is reported here as a
            // notification. The finally block then removes the extracted XML whatever the outcome.
            e.printStackTrace();
            reportError(context, context.getString(R.string.toast_debug_error_process_epg), timeLogger);
        } finally {
            //Delete XML Cache
            File xmlFile = StorageUtils.getEpgFile();
            if (xmlFile.exists()) {
                xmlFile.delete();
            }
        }

        AndroidUtils.log(tag, context.getString(R.string.toast_debug_end_process_epg) + source.url);
    }

    /**
     * Builds the label used in every message; for example, name News with id 7 gives News (id 7),
     * and an empty name gives " (id 7)" with a leading space.
     */
    public String describeSource() {
        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(source.name)) {
            builder.append(source.name);
        }

        builder.append(" (id ");
        builder.append(source.sourceId.toString());
        builder.append(")");

        return builder.toString();
    }

    /**
     * Sets need_parse to 1 in both stores and on the in-memory source only when the file length
     * differs from the stored content length. With equal lengths, for example 4800 against a
     * stored 4800, no flag changes.
     */
    public final void markNeedParse(Context context, File cacheFile) {
        if (cacheFile.length() != EpgDatabase.getContentLength(context, source.url)) {
            ContentValues value = new ContentValues();
            value.put("need_parse", 1);

            context.getContentResolver().update(
                    EPGContentProvider.epgSourcesUri,
                    value,
                    "id_epgsource=?",
                    new String[]{source.sourceId.toString()});

            value = new ContentValues();
            value.put("need_parse", 1);

            //SQLiteDB
            SourceDatabase db = SourceDatabase.getInstance(context);
            SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
            sqLiteDatabase.update("sources", value, "url=?", new String[]{source.url});

            source.needParse = true;
        }
    }

    /**
     * Shows the formatted step as a toast only in debug mode, but writes it to the logger whenever
     * one is given.
     */
    public final void logStep(Context context, String step, TimeLogger timeLogger) {
        String format = ToastUtils.formatMessage(step, describeSource(), source.url);

        if (AppSettings.isDebugMode(context)) {
            ToastUtils.showToast(context, format);
        }

        if (timeLogger != null) {
            timeLogger.log(format);
        }
    }

    /**
     * Uses FileCache for the jtv API type and EpgLoader for every other type, and runs the parser
     * with no-op callbacks. Any exception becomes false, so the caller sees only the boolean.
     */
    public boolean parseEpg(Context context, File file, long timeUtc) {
        FileTask parser;

        switch (source.apiType) {
            default:
                parser = new EpgLoader(file, source);
                break;
            case jtv:
                parser = new FileCache(file, source);
                break;
        }

        parser.setCallback(new FileTask.Callback() {
            @Override
            public void onError(int resourceString) {
            }

            @Override
            public void onComplete() {
            }
        });

        boolean result = false;
        try {
            result = parser.execute(context, timeUtc);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

}
