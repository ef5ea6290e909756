/*
 * Builds a job request whose work does nothing but report success; it carries its own tag plus the
 * shared EpgWork group tag, so cancelling by EpgWork removes it too.
 */
package team.anterra.player.epg.works;

import android.content.Context;
import androidx.annotation.NonNull;

import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class EpgPreWork extends Worker {
    public EpgPreWork(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    public static OneTimeWorkRequest buildRequest() {
        //1.Tracker Work
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(
                EpgPreWork.class
        );

        //2.Work Tag
        builder.addTag("EpgPreWork");
        //Group
        builder.addTag("EpgWork");

        //3.Tracker Work
        OneTimeWorkRequest request = builder.build();
        return request;
    }

    @NonNull
    @Override
    public Result doWork() {
        // No input data is read and no state is touched.
        return androidx.work.ListenableWorker.Result.success();
    }


}
