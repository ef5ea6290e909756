/*
 * Runs a background job that asks ChannelsLiveData to check every source, then re-enqueues itself
 * as a new one-time WorkManager request, so checks repeat as a chain of delayed single runs.
 * Before each enqueue the delay is recomputed from the enabled playlist sources and the app's
 * check interval. Any earlier request with the same tag is cancelled first.
 */
package team.anterra.player.channels;

import android.content.Context;
import android.database.Cursor;
import androidx.annotation.NonNull;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import app.ui.AppSettings;
import app.ui.ChannelsLiveData;
import app.ui.DateTimeUtils;
import app.ui.SourceDatabase;

import team.anterra.player.ApplicationBase;

public class PlaylistCheckerWork extends Worker {
    public PlaylistCheckerWork(@NonNull Context appContext, @NonNull WorkerParameters params) {
        super(appContext, params);
    }

    /**
     * Does not run a check now; it restarts the chain, so the first check happens after the
     * computed delay.
     */
    public static void checkAll() {
        scheduleWork();
    }

    public static void scheduleWork() {
        WorkManager.getInstance().cancelAllWorkByTag("PlaylistCheckerWork");

        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(PlaylistCheckerWork.class);
        builder.addTag("work_deleteonexit");
        builder.addTag("PlaylistCheckerWork");
        // getRefreshDelaySeconds falls back to 86400, so this is always positive and the request
        // is enqueued on every call.
        long delay = getRefreshDelaySeconds();
        Log.w("ANT:PlaylistCheckerWork", "set refreshDescription seconds: " + delay);
        if (delay > 0) {
            builder.setInitialDelay(delay, TimeUnit.SECONDS);

            OneTimeWorkRequest myWork = builder.build();
            WorkManager.getInstance().enqueue(myWork);
        }
    }

    public static long getRefreshDelaySeconds() {
        Context context = ApplicationBase.getAppContext();

        long val = 0;
        try {
            Cursor cur = SourceDatabase.getInstance(context).getReadableDatabase()
                    .rawQuery("SELECT min(refreshDescription) FROM sources WHERE (type='P' OR type='PO') AND enable=1 AND refreshDescription>0", null);
            if (cur.moveToFirst())
                val = cur.getLong(0);
            cur.close();

            int iVal = AppSettings.getCheckIntervalSeconds(ApplicationBase.getAppContext());
            // Example: a smallest source refresh of 600 with an interval of 3600 gives 600; with
            // no qualifying source val stays 0 and the interval is used.
            val = val > 0 ? Math.min(val, iVal) : iVal;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One day when the query failed or the result came out non-positive.
        return val > 0 ? val : 86400;
    }

    @Override
    public @NonNull
    Result doWork() {
        Log.w("ANT:PlaylistCheckerWork", "Run at " + DateTimeUtils.formatUtcDateTime(System.currentTimeMillis()));

        ChannelsLiveData.getInstance().checkAllSources();

        // Rescheduled only after the check, so the next delay is read from the source table as it
        // stands then; success is returned whatever the check did.
        scheduleWork();

        return Result.success();
    }
}
