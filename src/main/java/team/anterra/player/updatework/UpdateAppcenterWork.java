/*
 * Asks the App Center Distribute SDK to check for an update, repeating through a chain of one-time
 * WorkManager requests. start and enqueueWithDelay both require the App Center flag and a
 * connection, cancel any request with this tag, and enqueue a new one. Each run either checks and
 * reschedules itself after the configured delay in seconds, or retries ten minutes later.
 */
package team.anterra.player.updatework;

import android.content.Context;
import androidx.annotation.NonNull;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.microsoft.appcenter.distribute.Distribute;

import java.util.concurrent.TimeUnit;

import app.ui.ConnectivityChecks;
import app.ui.FeatureFlags;
import app.ui.RecentItemsLiveData;

public class UpdateAppcenterWork extends Worker {
    public static String WORK_TAG = "UpdateAppcenterWork";
    public static String TAG = "ANT:UpdateAppcenterWork";

    public UpdateAppcenterWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void cancelWork() {
        WorkManager.getInstance().cancelAllWorkByTag(WORK_TAG);
    }

    public static void start() {
        if (FeatureFlags.isAppCenterAllowed() && ConnectivityChecks.isOnline(false)) {
            Log.w(TAG, "Run onStart");
            // Cancelling first keeps at most one pending request with this tag, so repeated calls
            // do not stack up runs.
            cancelWork();
            final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(UpdateAppcenterWork.class)
                    .addTag("work_deleteonexit")
                    .addTag(WORK_TAG);

            builder.setInitialDelay(FeatureFlags.getDelaySeconds(), TimeUnit.SECONDS);

            final OneTimeWorkRequest workRequest = builder.build();
            WorkManager.getInstance().enqueue(workRequest);
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.w(TAG, "Work start ...");

        // A check runs only while online and while the RecentItemsLiveData value is empty;
        // otherwise it is deferred. getValue is dereferenced directly, so the live data must
        // already hold a value.
        if (ConnectivityChecks.isOnline(false) && RecentItemsLiveData.getInstance().getValue().isEmpty()) {
            Distribute.checkForUpdate();
            // Rescheduling through start keeps the chain going for as long as the flag and the
            // connection allow; if either fails, no further run is queued.
            start();
        }
        else {
            // Retries after 10 minutes, but only if the flag and connectivity checks inside
            // enqueueWithDelay pass.
            enqueueWithDelay(10);
        }

        // Success is returned on every path because repeats are scheduled by hand, not through
        // WorkManager's retry.
        return Result.success();
    }


    /**
     * Schedules the AppCenter work, delayed by the given number of minutes when positive.
     */
    public static void enqueueWithDelay(long delayedMinutes) {
        if (FeatureFlags.isAppCenterAllowed() && ConnectivityChecks.isOnline(false)) {
            Log.w(TAG, "Run onStart");
            cancelWork();
            final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(UpdateAppcenterWork.class)
                    .addTag("work_deleteonexit")
                    .addTag(WORK_TAG);


            // With a delay of zero or less, no initial delay is set and the work runs as soon as
            // WorkManager allows.
            if (delayedMinutes > 0) {
                builder.setInitialDelay(delayedMinutes, TimeUnit.MINUTES);
            }
            final OneTimeWorkRequest workRequest = builder.build();
            WorkManager.getInstance().enqueue(workRequest);
        }
    }

}
