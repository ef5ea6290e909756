/*
 * Keeps at most one pending check under TAG, since every request cancels the tagged work before it
 * enqueues a new one. getDelaySeconds and doWork read the same rows of the epgsources table, where
 * last_modifed is in milliseconds and the refresh period is in seconds. Both turn those rows into
 * the seconds left until a source falls due. doWork first steps aside while any work tagged
 * EpgWork is unfinished, then builds the chain, and always ends by asking for its own next run.
 */
package team.anterra.player.epg.works;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import androidx.annotation.NonNull;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ui.EpgDatabase;
import app.ui.RefreshSettingsFragment;

import team.anterra.player.ApplicationBase;

/**
 * Finds the enabled EPG sources whose refresh period has passed since their last load, and
 * enqueues one chain for them: EpgPreWork, an EpgRefreshWork per source, then EpgDeleteTrashWork.
 * It then schedules itself again for the next source that falls due.
 */
public class EpgCheckerWork extends Worker {
    public static final String TAG = "EpgCheckerWork";

    public EpgCheckerWork(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * Replaces any pending check with one that runs after the given delay.
     */
    public static void request(long delaySeconds) {
        // Cancelling first keeps a single pending check, whichever of the entry points below asked
        // for it.
        WorkManager.getInstance().cancelAllWorkByTag(TAG);

        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(EpgCheckerWork.class);
        builder.addTag(TAG);
        // Zero or a negative delay enqueues the check to run as soon as WorkManager allows.
        if (delaySeconds > 0) {
            builder.setInitialDelay(delaySeconds, TimeUnit.SECONDS);
        }
        WorkManager.getInstance().enqueue(builder.build());
    }

    /**
     * Schedules the check for the moment the next source falls due.
     */
    public static void schedule() {
        request(getDelaySeconds(ApplicationBase.getAppContext()));
    }

    public static void schedule(Context context) {
        request(getDelaySeconds(context));
    }

    public static void scheduleNow() {
        request(0);
    }

    public static void start() {
        request(0);
    }

    public static void startCheck() {
        request(0);
    }

    public static void check(Activity activity) {
        request(0);
    }

    public static void restart() {
        cancel();
        schedule();
    }

    public static void cancel() {
        WorkManager.getInstance().cancelAllWorkByTag(TAG);
    }

    public static void cancelCheck(Context context) {
        cancel();
    }

    /**
     * Marks every source for a fresh load and asks for a check at once.
     */
    public static void resetAndRequest() {
        EpgDatabase.clearEpgSources(ApplicationBase.getAppContext());
        request(0);
    }

    /**
     * Drops the EPG chain in progress, so the next check starts a new one.
     */
    public static void resetState() {
        WorkManager.getInstance().cancelAllWorkByTag("EpgWork");
    }

    /**
     * Seconds until the first enabled source falls due; 0 when one already is. A source with no
     * refresh period of its own waits a day.
     */
    public static long getDelaySeconds(Context context) {
        long now = ApplicationBase.getUtcTime();
        // With no rows the delay stays at a day, and it never exceeds a day even when every period
        // is longer.
        long delay = 86400;
        Cursor cursor = EpgDatabase.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT last_modifed, refreshDescription, need_parse FROM epgsources WHERE enable=1 AND isuse=1 AND url<>''", null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            // Example: a source loaded at 1,000,000,000 ms with no period of its own, with now at
            // 1,050,000,000 ms, gives 1,000,000 + 86,400 − 1,050,000 = 36,400 s; need_parse=1
            // gives 0, and an overdue source's negative result is clamped to 0.
            long due = cursor.getInt(2) == 1 ? 0 : cursor.getLong(0) / 1000 + refreshSeconds(cursor.getLong(1)) - now / 1000;
            delay = Math.min(delay, Math.max(due, 0));
        }
        cursor.close();
        return delay;
    }

    public static long refreshSeconds(long refresh) {
        // Zero or a negative period counts as a day.
        return refresh > 0 ? refresh : 86400;
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();

        try {
            // A chain still running keeps its sources; they are checked again next time.
            for (WorkInfo info : WorkManager.getInstance().getWorkInfosByTag("EpgWork").get()) {
                if (!info.getState().isFinished()) {
                    // Tries again a minute past the next due time and looks at the running chain
                    // once more then.
                    request(getDelaySeconds(context) + 60);
                    return Result.success();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        long now = ApplicationBase.getUtcTime();
        long next = 86400;
        List<OneTimeWorkRequest> refreshes = new ArrayList<>();
        // Sorted by priority, so the chain refreshes sources in that order.
        Cursor cursor = EpgDatabase.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT id_epgsource, last_modifed, refreshDescription, need_parse FROM epgsources "
                        + "WHERE enable=1 AND isuse=1 AND url<>'' ORDER BY priority", null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            long refresh = refreshSeconds(cursor.getLong(2));
            long left = cursor.getLong(1) / 1000 + refresh - now / 1000;
            // need_parse=1 queues the source whatever its time.
            if (cursor.getInt(3) == 1 || left <= 0) {
                refreshes.add(EpgRefreshWork.buildRequest(cursor.getLong(0)));
                // A source queued now is due again one period later, even if its load fails.
                left = refresh;
            }
            // next always stays above zero, because only queued sources can be overdue and they
            // count a full period; for example, one queued source with period 3600 and another due
            // in 7200 give 3600.
            next = Math.min(next, left);
        }
        cursor.close();

        Log.w("ANT:EpgCheckerWork", "sources to refresh: " + refreshes.size() + ", next check in " + next + " s");
        if (!refreshes.isEmpty()) {
            // Refreshes run one after another between EpgPreWork and EpgDeleteTrashWork, never
            // side by side.
            WorkContinuation chain = WorkManager.getInstance().beginWith(EpgPreWork.buildRequest());
            for (OneTimeWorkRequest refresh : refreshes) {
                chain = chain.then(refresh);
            }
            chain.then(EpgDeleteTrashWork.buildRequest()).enqueue();
            // Recorded only when a chain was actually enqueued.
            RefreshSettingsFragment.markEpgUpdated(context);
        }

        // Reached on every path past the guard, so the check always schedules itself again.
        request(next);
        return Result.success();
    }
}
