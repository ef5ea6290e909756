/*
 * Defines a one-shot job that trims the EPG store. It calls EpgDatabase to drop programmes older
 * than the current UTC time, then calls removeOrphans, deletes the extracted XML file and
 * refreshes the recent-items tracker. buildRequest records the job in the tracker and cancels any
 * queued copy before it returns a new tagged request.
 */
package team.anterra.player.epg.works;

import android.content.Context;
import androidx.annotation.NonNull;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;

import app.ui.EpgDatabase;
import app.ui.RecentItemsLiveData;
import app.ui.StorageUtils;
import app.ui.StringUtils;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

public class EpgDeleteTrashWork extends Worker {
    public EpgDeleteTrashWork(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * The cancel by the job's own tag happens when the request is built, not when it is enqueued,
     * so an earlier cleanup request is dropped even if this one is never submitted.
     */
    public static OneTimeWorkRequest buildRequest() {
        //Tracker Recent
        RecentItemsLiveData.getInstance().add("EpgDeleteTrashWork");

        //Tracker Work's Cancel
        WorkManager.getInstance().cancelAllWorkByTag("EpgDeleteTrashWork");

        //Tracker Work
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(
                EpgDeleteTrashWork.class
        );

        //Tracker Work Tag
        builder.addTag("EpgDeleteTrashWork");
        //Group
        builder.addTag("EpgWork");

        OneTimeWorkRequest request = builder.build();
        return request;
    }

    public static OneTimeWorkRequest create() {
        return buildRequest();
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        long timeUTC = ApplicationBase.getUtcTime();

        // The size is logged before the cleanup, so comparing it with the log at the end shows
        // what the cleanup removed from epg.db.
        Log.e("EpgDeleteTrashWork", "timeUTC="+timeUTC+" size="+describeDbSize(context, context.getDatabasePath("epg.db")));

        //Remove Progs
        EpgDatabase.deleteOutdatedPrograms(context, timeUTC);

        //Remove Empty Channels
        EpgDatabase.removeOrphans(context);

        //Delete XML Cache
        File xmlTV = StorageUtils.getEpgFile();
        // This frees the space used by the extracted XMLTV file, which the refresh job writes
        // again whenever it extracts a feed.
        if (xmlTV.exists()) {
            xmlTV.delete();
        }

        //Recent
        RecentItemsLiveData.getInstance().refresh();
        String dbSize = describeDbSize(context, context.getDatabasePath("epg.db"));
        Log.e("EpgDeleteTrashWork", "LoadingLiveData="+ RecentItemsLiveData.getInstance().getValue().toString() + " size=" + dbSize);

        return androidx.work.ListenableWorker.Result.success();
    }

    /**
     * Falls back to the not-found string when the path is null, the file is missing, or reading
     * its length throws; otherwise returns the file's byte length as formatted by StringUtils.
     */
    public final String describeDbSize(Context context, File databasePath) {
        String dbSize = context.getString(R.string.setting_info_usedmemory_notfound);
        if (databasePath != null) {
            try {
                if (databasePath.exists()) {
                    dbSize = StringUtils.formatFileSize(databasePath.length());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return dbSize;
    }

}
