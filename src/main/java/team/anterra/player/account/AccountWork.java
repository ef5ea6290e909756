/*
 * Refreshes the account source through WorkManager. load cancels earlier account work and enqueues
 * one immediate request carrying the URL. When connected, doWork fetches that URL and saves the
 * body to accounts_source.json; parse then posts the valid items to AdsLiveData and reads the
 * refresh period. RecentItemsLiveData hears of the start and stop under the tag account. Whatever
 * happens, the period is clamped and SourceCheckerWork gets the next check with the URL and type
 * CO.
 */
package team.anterra.player.account;

import android.content.Context;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import app.ui.AccountItem;
import app.ui.AdList;
import app.ui.AdsLiveData;
import app.ui.ConnectivityChecks;
import app.ui.HttpHelper;
import app.ui.HttpResult;
import app.ui.JsonUtils;
import app.ui.RecentItemsLiveData;
import app.ui.StorageUtils;

import team.anterra.player.works.loader.SourceCheckerWork;

/**
 * Worker that downloads the account source (type CO), caches it, posts its items to AdsLiveData
 * for the account screen and schedules the next check with the source's interval.
 */
public class AccountWork
        extends Worker
{
    /**
     * Tag of every account request. load cancels by it, and the loading state in
     * RecentItemsLiveData is keyed by it.
     */
    public static String tag = "account";

    public static String keyUrlSource = "url_source";

    /**
     * 24 * 60 * 60 = 86400 seconds. It is used when the load fails or the source gives 0 or less.
     */
    public static int defaultPeriod = 24 * 60 * 60;
    /**
     * 10 * 60 = 600. A shorter interval is raised to 600, while 0 means defaultPeriod.
     */
    public static int minPeriod = 10 * 60;

    public AccountWork(@NonNull final Context context, @NonNull final WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void load(final String urlSource) {
        // A new load replaces any earlier queued account load.
        WorkManager.getInstance().cancelAllWorkByTag(tag);

        final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(AccountWork.class);
        builder.addTag(tag);
        builder.addTag("work_deleteonexit");
        builder.addTag("work_loadsource");

        builder.setInputData(new Data.Builder().
                putString(keyUrlSource, urlSource).
                build());

        builder.setInitialDelay(0, TimeUnit.SECONDS);

        WorkManager.getInstance().enqueue(builder.build());
    }

    /**
     * Reads {"block_technical": {"account-source_period_update": seconds}, "account-source_items":
     * [items]}, posts the valid items and returns the period.
     */
    public static long parse(Context context, String content) throws JSONException {
        JSONObject json = new JSONObject(content);
        // getJSONObject throws JSONException when block_technical is missing, before any items are
        // posted.
        long period = JsonUtils.getLong(json.getJSONObject("block_technical"), "account-source_period_update", 0);

        AdList adList = new AdList();
        if (json.has("account-source_items")) {
            JSONArray items = json.getJSONArray("account-source_items");
            for (int i = 0; i < items.length(); i++) {
                AccountItem item = AccountItem.fromJson(context, items.getJSONObject(i));
                // Items that fail isValid are dropped. An absent items array still posts an empty
                // list, which replaces what AdsLiveData held.
                if (item.isValid()) {
                    adList.items.add(item);
                }
            }
        }
        AdsLiveData.getInstance().postValue(adList);
        return period;
    }

    @NonNull
    @Override
    public Result doWork() {
        // The fetch errors are all caught below, so stopLoading is reached on every path after
        // this.
        RecentItemsLiveData.getInstance().startLoading(tag);

        final Context context = getApplicationContext();
        final String urlSource = getInputData().getString(keyUrlSource);

        long duration = defaultPeriod;
        // With no connection or no URL, the request is skipped and duration stays at
        // defaultPeriod.
        if (ConnectivityChecks.isConnected(false) && !TextUtils.isEmpty(urlSource)) {
            try {
                final HttpResult result = HttpHelper.fetch(urlSource);
                if (result.isSuccessful() && !TextUtils.isEmpty(result.body)) {
                    // The body is saved before parsing, so a body that fails to parse is still
                    // cached.
                    StorageUtils.saveFile("accounts_source.json", result.body);
                    duration = parse(context, result.body);
                }
            } catch (final Exception e) {
                // Any failure, a parse error included, is only logged, and duration keeps
                // defaultPeriod.
                e.printStackTrace();
            }
        }

        // Example: 0 gives 86400, 120 gives 600, and 3600 stays 3600.
        if (duration <= 0) {
            duration = defaultPeriod;
        } else if (duration < minPeriod) {
            duration = minPeriod;
        }

        RecentItemsLiveData.getInstance().stopLoading(tag);

        // The next check is scheduled after a failure too, so the source keeps being retried at
        // the clamped interval.
        SourceCheckerWork.schedule(duration, new Pair<String, String>(urlSource, "CO"));

        // Success is returned on every path, so WorkManager does not retry this request itself;
        // the next run comes from SourceCheckerWork.
        return Result.success();
    }
}
