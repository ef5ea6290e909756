/*
 * Downloads a URL in the background into a timestamped file in app storage and tells the user how
 * it went. enqueue() cancels any earlier save job and hands the URL, a source label and a file
 * extension to the worker through input Data. doWork() reads them back under the same keys and
 * builds the file name from the label, the current formatted date and the extension. It then
 * downloads the file and shows a start message and a message for the outcome.
 */
package team.anterra.player.works;

import android.content.Context;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;

import app.ui.DateTimeUtils;
import app.ui.HttpHelper;
import app.ui.HttpResult;
import app.ui.StorageUtils;
import app.ui.ToastUtils;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

public class SourceSaverWork extends Worker {
    /**
     * These keys are used both when writing the input Data in enqueue() and when reading it in
     * doWork(), so the two sides must use the same values.
     */
    public static String urlKey = "url";
    public static String sourceKey = "source";
    public static String extKey = "ext";

    public SourceSaverWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void enqueue(String urlString, String tag, String ext) {
        // A new save request replaces any earlier one still queued under this tag.
        WorkManager.getInstance().cancelAllWorkByTag("SourceSaverWork");

        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(SourceSaverWork.class);
        builder.addTag("SourceSaverWork");
        builder.setInputData(
                new Data.Builder()
                        .putString(urlKey, urlString)
                        .putString(sourceKey, tag)
                        .putString(extKey, ext)
                        .build());
        OneTimeWorkRequest request = builder.build();
        WorkManager.getInstance().enqueue(request);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        String url = getInputData().getString(urlKey);
        String source = getInputData().getString(sourceKey);
        String ext = getInputData().getString(extKey);
        String date = DateTimeUtils.formatDateTime(ApplicationBase.getAppContext());

        // The name is source, a dash, the formatted date, a dot and ext; for example source "news"
        // with ext "m3u" gives "news-<date>.m3u".
        File file = StorageUtils.getSavedAppFile(source.concat("-").concat(date).concat(".").concat(ext));

        // When the URL or source is empty, nothing is downloaded and no message is shown.
        if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(source)) {
            ToastUtils.postNotification(getApplicationContext(), context.getString(R.string.savesource_start));
            // The start and success messages go through postNotification, while the empty and
            // error results use showToast.
            HttpResult downloadSuccess = HttpHelper.download(file, url);

            // The outcomes are checked in this order; a result that is none of the three produces
            // no message.
            if (downloadSuccess.isSuccess()) {
                ToastUtils.postNotification(getApplicationContext(), String.format(context.getString(R.string.savesource_success), file.getAbsolutePath()));
            } else if (downloadSuccess.isEmpty()) {
                ToastUtils.showToast(getApplicationContext(), R.string.savesource_empty);
            } else if (downloadSuccess.isError()) {
                ToastUtils.showToast(getApplicationContext(), R.string.savesource_error);
            }
        }

        // Success is returned whatever the download result, so WorkManager never retries a failed
        // save; failures reach the user only through the messages.
        return Result.success();
    }
}
