/*
 * enqueue starts an APK download request with a shared tag, so cancelWork can cancel every
 * download at once. doWork downloads through HttpHelper into StorageUtils's apk folder under the
 * given name and then removes the URL from DownloadLiveData. Unless the work was stopped, it opens
 * the installer on a non-empty successful file or else posts an error toast.
 */
package team.anterra.player.applications;

import android.content.Context;
import androidx.annotation.NonNull;
import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;

import app.ui.DeviceInfo;
import app.ui.DownloadLiveData;
import app.ui.HttpHelper;
import app.ui.HttpResult;
import app.ui.StorageUtils;
import app.ui.ToastUtils;

/**
 * Downloads a recommended app's APK into the apk folder of the cache and opens the package
 * installer on it. The URL leaves DownloadLiveData when the work ends, whatever the outcome.
 */
public class DownloadApkWork extends Worker {
    /**
     * Shared tag of every APK download, used by cancelWork.
     */
    public static String WORK_TAG = "DownloadApkWork";
    public static String KEY_URL = "apk_url";
    public static String KEY_NAME = "apk_name";
    public static String TAG = "ANT:DownloadApkWork";

    public DownloadApkWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * The file is named after the given name, for example "com.example.tv" gives
     * "com.example.tv.apk".
     */
    public static void enqueue(String url, String name) {
        final Data data = new Data.Builder()
                .putString(KEY_URL, url)
                .putString(KEY_NAME, name)
                .build();
        final OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownloadApkWork.class)
                .addTag("work_deleteonexit")
                .addTag(WORK_TAG)
                .setInputData(data)
                .build();
        WorkManager.getInstance().enqueue(request);
    }

    public static void cancelWork() {
        WorkManager.getInstance().cancelAllWorkByTag(WORK_TAG);
    }

    @NonNull
    @Override
    public Result doWork() {
        final Context context = getApplicationContext();
        final String url = getInputData().getString(KEY_URL);
        final String name = getInputData().getString(KEY_NAME);
        Log.w(TAG, "Work start " + url);

        // A null name gives a file called null.apk, by string concatenation.
        File file = new File(StorageUtils.getApkDir(), name + ".apk");
        HttpResult result = HttpHelper.download(file, url);
        // The URL is removed right after the download and before the stop check, so it leaves
        // DownloadLiveData even when the work was cancelled.
        DownloadLiveData.removeDownload(url);

        // A cancelled work neither installs nor shows an error.
        if (!isStopped()) {
            // An empty file counts as a failure even when the request reported success.
            if (result.isSuccessful() && file.length() > 0) {
                DeviceInfo.installApk(context, file);
            } else {
                // The error text is the result's message followed directly by the URL.
                ToastUtils.postError(context, result.getErrorMessage() + url);
            }
        }
        // Success is returned after failures too, so WorkManager does not retry a failed download.
        return Result.success();
    }
}
