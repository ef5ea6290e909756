/*
 * Downloads the update APK named in the input data to the app's update file, and reports progress,
 * the finished file or an error through UpdateStateHolder. enqueue replaces any pending download
 * with a new one-time request that carries the URL. doWork streams the body to disk in reads of up
 * to 8192 bytes and publishes a percentage after each. It then accepts the file only if the APK's
 * package name matches the running app. Every path returns success, so a failure shows up only as
 * an error state, never as a WorkManager retry.
 */
package team.anterra.player.updatework;

import android.content.Context;
import androidx.annotation.NonNull;
import android.util.Log;
import android.util.Pair;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;

import app.ui.DeviceInfo;
import app.ui.HttpHelper;
import app.ui.StorageUtils;
import app.ui.UpdateState;
import app.ui.UpdateStateHolder;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import team.halvatv.android.stb.atvcenter.daily.R;

public class UpdateDownloadWork extends Worker {
    public static String WORK_TAG = "UpdateDownloadkWork";
    public static String KEY_APK_URL = "apk_url";
    public static String TAG = "ANT:UpdateDownloadWork";

    public UpdateDownloadWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Cancels any pending download and enqueues a download of the given APK URL.
     */
    public static void enqueue(String urlApk) {
        // The URL travels as input data under KEY_APK_URL, and doWork reads it back from there.
        final Data data = new Data.Builder().putString(KEY_APK_URL, urlApk).build();
        WorkManager.getInstance().cancelAllWorkByTag(WORK_TAG);
        final OneTimeWorkRequest request =
                    new OneTimeWorkRequest.Builder(UpdateDownloadWork.class)
                            .addTag("work_deleteonexit")
                            .addTag(WORK_TAG)
                            .setInputData(data)
                            .build();
            final WorkManager workManager = WorkManager.getInstance();
            workManager.enqueue(request);
    }

    @NonNull
    @Override
    public Result doWork() {
        final Context context = getApplicationContext();
        final String url = getInputData().getString(KEY_APK_URL);
        Log.w(TAG, "Work start " + url);

        // The downloaded state is posted with no percentage before the request starts, so
        // observers can switch to download progress at once.
        UpdateStateHolder.setState(UpdateState.State.downloaded);
        // Stays 0 if the call throws before a response arrives, and that 0 then appears in the
        // error message.
        Integer responseCode = 0;
        try {
            Request.Builder builder = new Request.Builder();
            builder.cacheControl(CacheControl.FORCE_NETWORK);
            builder.url(url);

            for (Pair header : DeviceInfo.getDeviceInfoList(this.getApplicationContext())) {
                builder.addHeader((String) header.first, (String) header.second);
            }

            Request request = builder.build();

            OkHttpClient client = HttpHelper.getClient();
            Response response = client.newCall(request).execute();
            responseCode = response.code();

            if (response.isSuccessful()) {
                File file = StorageUtils.getUpdateFile();
                // Any earlier update file is deleted before the new bytes are written.
                if (file.exists()) {
                    file.delete();
                }
                ResponseBody body = response.body();
                long downloadedLength = 0;
                long length = body.contentLength();
                Source source = body.source();
                BufferedSink bufferedSink = Okio.buffer(Okio.sink(file));
                Buffer sink = bufferedSink.buffer();

                long bytesRead;
                // Each read moves up to 8192 bytes into the sink's buffer, and emit writes them to
                // the file, so memory use stays bounded. read returns -1 at the end of the body.
                while ((bytesRead = source.read(sink, 8192L)) != -1) {
                    bufferedSink.emit();
                    downloadedLength += bytesRead;
                    // Integer percentage of contentLength. For a 2,000,000-byte body, the first
                    // 8192 bytes give 819200 / 2000000 = 0, and 100 is reached only with the last
                    // bytes.
                    int percentage = (int) ((downloadedLength * 100) / length);
                    // A stop request ends the work at once and returns success, without posting a
                    // file or an error.
                    if (isStopped()) {
                        return Result.success();
                    }

                    UpdateStateHolder.setState(UpdateState.State.downloaded, percentage);
                } // end while

                bufferedSink.flush();
                bufferedSink.close();
                source.close();

                // An empty file falls through to the error below, just as an unsuccessful status
                // or any exception does.
                if (file.length() > 0) {
                    // The package name is read from the downloaded archive. Only a match with this
                    // app's package hands the file to UpdateStateHolder; otherwise an APK error is
                    // posted, and the work still ends with success.
                    String newPackage = DeviceInfo.getArchivePackageName(context, file.getAbsolutePath());
                    String oldPackage = context.getPackageName();
                    // Only accept an APK that belongs to this application
                    if (oldPackage.equals(newPackage)) {
                        UpdateStateHolder.setDownloadedFile(file);
                    }
                    else {
                        String message = context.getString(R.string.update_app_error_apk);
                        UpdateState state = UpdateState.error(message);
                        UpdateStateHolder.getInstance().postValue(state);

                        if (DeviceInfo.isDebugMode()) {
                            Log.e(TAG, "newPackage=" + newPackage);
                        }
                    }

                    return Result.success();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Reached for an unsuccessful status, an empty file or any exception. The message includes
        // responseCode, which is 0 when no response arrived.
        String message = String.format(context.getString(R.string.update_app_error_303), responseCode.toString());
        UpdateState state = UpdateState.error(message);
        UpdateStateHolder.getInstance().postValue(state);
        return Result.success();
    }

    public static void cancelWork() {
        WorkManager.getInstance().cancelAllWorkByTag(WORK_TAG);
    }

}
