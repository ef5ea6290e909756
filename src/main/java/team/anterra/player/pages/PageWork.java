/*
 * Loads one playlist page source in the background and then schedules its next check. enqueue
 * cancels any earlier work tagged with the source id and queues a fresh one-shot PageWork carrying
 * that id. doWork looks the source up and fetches its body over HTTP or from a file, then saves it
 * to a JSON file. It then updates the source row's logo, and its name when allowed, in one
 * transaction, and hands a valid parsed page to PageRepository. The "page"+id entry in
 * RecentItemsLiveData is removed at the start of doWork and added back at the end, whatever the
 * load result.
 */
package team.anterra.player.pages;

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

import app.ui.AndroidUtils;
import app.ui.AppSettings;
import app.ui.ConnectivityChecks;
import app.ui.DownloadChecker;
import app.ui.HttpHelper;
import app.ui.HttpResult;
import app.ui.ItemListLiveData;
import app.ui.MenuSection;
import app.ui.PageRepository;
import app.ui.PageSource;
import app.ui.PlaylistSource;
import app.ui.RecentItemsLiveData;
import app.ui.SourceDatabase;
import app.ui.StorageUtils;
import app.ui.StringUtils;
import app.ui.ToastUtils;

import team.anterra.player.works.loader.SourceCheckerWork;
import team.halvatv.android.stb.atvcenter.daily.R;

public class PageWork extends Worker {

    /**
     * Key of the long input value holding the source id; doWork reads it with a default of 0.
     */
    public static String ID_KEY = "id_source";
    /**
     * 6 * 3600 = 21600; used in place of a source interval of 0.
     */
    public static long DEFAULT_INTERVAL = 6 * 3600;
    /**
     * Joined with the source id, e.g. source 7 gives "page7", used both as the WorkManager tag and
     * as the RecentItemsLiveData entry.
     */
    public static String TAG_PREFIX = "page";
    /**
     * Floor for any nonzero interval: 120 becomes 600, and so does a negative value.
     */
    public static int MIN_INTERVAL = 600;

    public PageWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void enqueue(PlaylistSource m) {
        // Cancelling by the per-source tag first means a repeat call replaces the earlier load of
        // the same source instead of queueing a second one.
        WorkManager.getInstance().cancelAllWorkByTag(TAG_PREFIX + m.id);

        OneTimeWorkRequest.Builder b = new OneTimeWorkRequest.Builder(PageWork.class);
        b.addTag(TAG_PREFIX + m.id);
        b.addTag("work_deleteonexit");
        b.addTag("work_loadsource");

        b.setInputData(new Data.Builder()
                .putLong(ID_KEY, m.id).build());

        b.setInitialDelay(0, TimeUnit.SECONDS);

        final OneTimeWorkRequest work = b.build();

        WorkManager.getInstance().enqueue(work);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data data = getInputData();
        Long pageSourceId = data.getLong(ID_KEY, 0);

        PlaylistSource source = PlaylistSource.findById(getApplicationContext(), pageSourceId);

        // Taken out of the recent list while the load runs; the add near the end of doWork puts it
        // back.
        RecentItemsLiveData.getInstance().remove(TAG_PREFIX + pageSourceId);

        String page_name = source.name;
        String page_url = source.url;
        long page_interval = source.refreshDescription;
        String page_logo = source.logo;

        Context ctx = getApplicationContext();
        boolean isDebug = AppSettings.isDebugEnabled(ctx);

        // When offline or with no URL the load is skipped, but the interval is still normalised
        // and the next check is still scheduled.
        if (ConnectivityChecks.isConnected() && !TextUtils.isEmpty(page_url)) {
            if (isDebug)
                ToastUtils.showMessage(ctx, ToastUtils.format(ctx.getString(R.string.toast_debug_start_loading_deal),
                        (page_name), page_url));

            // без ошибок
            try {
                // Stays empty when the fetch fails. An empty body then gives the "empty" debug
                // toast; the "error" toast shows only if readFile returns null.
                String data_str = "";
                if (AndroidUtils.isUrl(page_url)) {
                    // Credentials go along as a login/password pair; the ETag is stored only for a
                    // successful response, and a failed one leaves data_str empty.
                    HttpResult read = HttpHelper.fetch(page_url, Pair.create(source.login, source.password));
                    if (read.isSuccess()) {
                        DownloadChecker.store(ctx, page_url, read.etag);
                        data_str = read.body;
                    }
                } else
                    data_str = StringUtils.readFile(page_url);

                // Written on every attempt, so a failed or empty fetch overwrites the previous
                // copy of pages_<id>.json.
                StorageUtils.saveFile("pages_" + pageSourceId + ".json", data_str);

                PageSource page = null;
                if (!TextUtils.isEmpty(data_str)) {
                    page = PageSource.parse(ctx, data_str, page_name, page_url);

                    SourceDatabase db = SourceDatabase.getInstance(ctx);

                    SQLiteDatabase write_db = db.getWritableDatabase();
                    // Both UPDATEs run inside this non-exclusive transaction and become permanent
                    // only if setTransactionSuccessful is reached before endTransaction.
                    write_db.beginTransactionNonExclusive();
                    try {
                        // The name is copied from the parsed page only when it is non-empty and
                        // isUnmodifiedSource agrees; otherwise only logo and last_modifed change.
                        // Rows are matched by URL, so every source row with that URL is updated,
                        // and the time is stored as milliseconds text.
                        if (!TextUtils.isEmpty(page.name) && SourceDatabase.isUnmodifiedSource(ctx,
                                "DO", "D", page_url)) {
                            SourceDatabase.getInstance(getApplicationContext()).getWritableDatabase().execSQL("UPDATE sources SET name=?, logo=?, last_modifed=? WHERE url=?",
                                    new String[]{page.name, page.iconUrl, String.valueOf(System.currentTimeMillis()), page_url});
                        } else
                            SourceDatabase.getInstance(getApplicationContext()).getWritableDatabase().execSQL("UPDATE sources SET logo=?, last_modifed=? WHERE url=?",
                                    new String[]{page.iconUrl, String.valueOf(System.currentTimeMillis()), page_url});
                        write_db.setTransactionSuccessful();
                    } finally {
                        write_db.endTransaction();
                    }

                } else if (isDebug) {
                    if (data_str == null)
                        ToastUtils.showToast(ctx, ToastUtils.format(ctx.getString(R.string.toast_debug_error_loading_deal),
                                (page_name), page_url));
                    else
                        ToastUtils.showToast(ctx, ToastUtils.format(ctx.getString(R.string.toast_debug_empty_loading_deal),
                                (page_name), page_url));
                }

                // Only a valid page switches the item list to the pages section and updates the
                // repository; an invalid or unparsed one leaves both untouched.
                if (page != null && page.isValid()) {
                    ItemListLiveData.getInstance().setSection(MenuSection.pages);

                    PageRepository.getInstance(getApplicationContext()).update(source, page);
                }

                if (isDebug)
                    ToastUtils.showMessage(ctx, ToastUtils.format(ctx.getString(R.string.toast_debug_end_loading_deal),
                            (page_name), page_url));
            }
            // с ошибками
            catch (Exception e) {

                // Unlike the other toasts this one is not gated by debug mode, so any exception
                // thrown during fetch, parse or database work is shown to the user.
                ToastUtils.showToast(ctx, ToastUtils.format(ctx.getString(R.string.toast_debug_error_loading_deal),
                        (page_name), page_url));

                e.printStackTrace();
            }
        }

        // Examples: 0 becomes 21600, 300 becomes 600, and 3600 stays 3600.
        if (page_interval == 0)
            page_interval = DEFAULT_INTERVAL;
        else if (page_interval < MIN_INTERVAL)
            page_interval = MIN_INTERVAL;

        RecentItemsLiveData.getInstance().add(TAG_PREFIX + pageSourceId);

        SourceCheckerWork.schedule(page_interval, Pair.create(page_url, source.type));

        // Success is returned even after an exception or a skipped load, so WorkManager does not
        // retry; the next attempt comes from the SourceCheckerWork schedule set just above.
        return Result.success();
    }
}
