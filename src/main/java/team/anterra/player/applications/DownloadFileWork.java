/*
 * Downloads one file in the background through WorkManager: start packs the URL into the request's
 * input data, and doWork, run later by WorkManager off the calling thread, reads it back, names a
 * file in the downloads folder after the URL, fetches it through HttpHelper and then either opens
 * it or posts an error toast.
 */
package team.anterra.player.applications;

import android.content.Context;
import androidx.annotation.NonNull;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;

import app.ui.DeviceInfo;
import app.ui.HttpHelper;
import app.ui.HttpResult;
import app.ui.StorageUtils;
import app.ui.ToastUtils;

/**
 * Downloads a file that the web browser was asked to save into the Downloaded folder, then opens
 * it; an APK opens in the package installer.
 */
public class DownloadFileWork extends Worker {
    public static String WORK_TAG = "DownloadFileWork";
    /**
     * The key start writes and doWork reads; both sides must use this same key.
     */
    public static String KEY_URL = "file_url";
    public static String TAG = "ANT:DownloadFileWork";

    public DownloadFileWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void start(String url) {
        final Data data = new Data.Builder().putString(KEY_URL, url).build();
        final OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownloadFileWork.class)
                .addTag(WORK_TAG)
                .setInputData(data)
                .build();
        WorkManager.getInstance().enqueue(request);
    }

    @NonNull
    @Override
    public Result doWork() {
        final Context context = getApplicationContext();
        final String url = getInputData().getString(KEY_URL);
        Log.w(TAG, "Work start " + url);

        // For example "http://host/files/player.apk?x=1" is saved as "player.apk".
        File file = StorageUtils.getDownloadedFile(URLUtil.guessFileName(url, null, null));
        HttpResult result = HttpHelper.download(file, url);

        // A successful response alone is not enough; the file must also be on disk before it is
        // opened.
        if (result.isSuccessful() && file.exists()) {
            DeviceInfo.openFile(context, file);
        } else {
            ToastUtils.postError(context, result.getErrorMessage() + url);
        }
        // Success is returned on both branches, so WorkManager never retries a failed download and
        // the toast is the only report of it.
        return Result.success();
    }
}
