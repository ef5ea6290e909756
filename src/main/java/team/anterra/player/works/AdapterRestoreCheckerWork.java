/*
 * Polls whether the device's connection adapter is up, by chaining one-shot WorkManager jobs.
 * start() resets the shared static counter and calls schedule(), which enqueues a single job. Each
 * doWork() run counts itself and pushes the count and adapter state to TimerLiveData. While the
 * adapter is down and fewer than 30 runs have happened, the run waits a second and enqueues the
 * next job.
 */
package team.anterra.player.works;

import android.content.Context;
import androidx.annotation.NonNull;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.ui.DeviceInfo;
import app.ui.TimerLiveData;

public class AdapterRestoreCheckerWork extends Worker {
    /**
     * Static, so it is shared by every run in the process. Only start() resets it, so calling
     * schedule() directly continues the previous count.
     */
    public static int repeatCount = 0;
    public AdapterRestoreCheckerWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void schedule() {
        Log.w("ANT:ConnectAdapterWork", "Delayed Start!");
        // Cancelling by tag first means a new request replaces any earlier one carrying this tag
        // instead of running alongside it.
        WorkManager.getInstance().cancelAllWorkByTag("ConnectAdapterWork");

        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(AdapterRestoreCheckerWork.class);
        builder.addTag("work_deleteonexit");
        builder.addTag("ConnectAdapterWork");
        OneTimeWorkRequest request = builder.build();
        WorkManager.getInstance().enqueue(request);
    }


    public static void run() {
        start();
    }

    public static void start() {
        repeatCount = 0;
        Log.w("ANT:ConnectAdapterWork", "Start!");
        schedule();
    }

    @NonNull
    @Override
    public Result doWork() {
        repeatCount++;

        boolean connectionAdapter = DeviceInfo.isConnectionAdapter(getApplicationContext());
        Log.w("ANT:ConnectAdapterWork", " Is Stopped: " + isStopped() + " REPEATED: " + repeatCount + " CONNECTION: " + connectionAdapter);
        TimerLiveData.getInstance().update(repeatCount, connectionAdapter);

        // The chain ends once the adapter is up or the count reaches 30. After start(), the first
        // run makes the count 1, so a thirtieth failing run stops without rescheduling.
        if(!connectionAdapter && repeatCount < 30){
            try {
                // The request has no initial delay, so this sleep on the worker thread is what
                // spaces the checks about one second apart.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // If the work was cancelled or stopped during the sleep, no follow-up job is enqueued.
            if(!isStopped()) {
                schedule();
            }
        }

        // Success is returned in every case; repeating is done by enqueuing a fresh request, not
        // through WorkManager retry.
        return Result.success();
    }
}
