/*
 * Downloads a contacts JSON document from a URL or a local file path in a one-shot background job
 * and saves a copy as contacts.json. It parses the JSON into a ContactSource and publishes it to
 * ContactsLiveData. It then schedules the next check through SourceCheckerWork. enqueueLoad passes
 * the URL to doWork through the input data. doWork brackets its run with startTag and finishTag on
 * RecentItemsLiveData. The delay before the next check comes from the parsed source's updatePeriod
 * and is clamped into a minimum and a default.
 */
package team.anterra.player.branding;

import android.content.Context;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.URLUtil;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import app.ui.AppSettings;
import app.ui.ConnectivityChecks;
import app.ui.ContactSource;
import app.ui.DownloadChecker;
import app.ui.FeatureFlags;
import app.ui.HttpHelper;
import app.ui.HttpResult;
import app.ui.RecentItemsLiveData;
import app.ui.ContactsLiveData;
import app.ui.StorageUtils;
import app.ui.StringUtils;
import app.ui.ToastUtils;

import team.anterra.player.works.loader.SourceCheckerWork;
import team.halvatv.android.stb.atvcenter.daily.R;

public class ContactWork extends Worker {
  /**
   * Input-data key under which enqueueLoad stores the source URL and doWork reads it back.
   */
  public static String urlSourceKey = "url_source";
  /**
   * One day in seconds (24 × 3600 = 86400). It is used when no positive updatePeriod is obtained.
   */
  public static int defaultDelaySeconds = 24 * 60 * 60;
  /**
   * Floor for the reschedule delay: 3 × 3600 = 10800 seconds.
   */
  public static int minDelaySeconds = 3 * 60 * 60;
  /**
   * Tag used both to cancel earlier contact loads and to mark this job as running in
   * RecentItemsLiveData.
   */
  public static String tag = "contact";

  public ContactWork( @NonNull Context context, @NonNull WorkerParameters workerParams) {

    super(context, workerParams);
  }

  /**
   * Cancels every earlier work item carrying the contact tag before enqueuing, so repeated calls
   * leave only the newest request queued. The two extra tags let the job also be selected by those
   * tag names.
   */
  public static void enqueueLoad(String sourceUrl) {

    WorkManager.getInstance().cancelAllWorkByTag(tag);

    OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(ContactWork.class);
    builder.addTag(tag);
    builder.addTag("work_deleteonexit");
    builder.addTag("work_loadsource");
    builder.setInputData(new Data.Builder()
            .putString(urlSourceKey, sourceUrl)
            .build()
    );

    builder.setInitialDelay(0, TimeUnit.SECONDS);
    OneTimeWorkRequest work = builder.build();

    WorkManager.getInstance().enqueue(work);
  }

  @NonNull
  @Override
  public Result doWork() {

    // Paired with finishTag further down. Exceptions from the download and parse are caught inside
    // the try, so they do not skip the finish call.
    RecentItemsLiveData.getInstance().startTag(tag);
    Context context = getApplicationContext();
    String sourceUrl = this.getInputData().getString(urlSourceKey);

    // Stays at the one-day default unless a parsed source supplies a positive updatePeriod.
    long delaySeconds = defaultDelaySeconds;
    boolean showToast = AppSettings.isDebugMode(context);

    // When offline or when the URL is empty, nothing is fetched, but the job still reschedules
    // itself with the default delay.
    if (ConnectivityChecks.isConnected() && !TextUtils.isEmpty(sourceUrl)) {

      if (showToast)
        ToastUtils.showNotification(context, ToastUtils.buildMessage(context.getString(R.string.toast_debug_start_loading_subbranding), "", sourceUrl));

      try {
        String contactsJson = "";
        HttpResult httpResult = null;

        // http and https URLs are fetched. Anything else is treated as a file path. A failed HTTP
        // response leaves contactsJson as the empty string rather than null.
        if (URLUtil.isNetworkUrl(sourceUrl)) {
          httpResult = HttpHelper.fetch(sourceUrl);
          if (httpResult.isSuccessful()) {
            DownloadChecker.recordContentLength(context, sourceUrl, httpResult.contentLength);
            contactsJson = httpResult.body;
          }
        }
        else {
          contactsJson = StringUtils.readFile(sourceUrl);
        }

        // The fetched text is written even when it is empty, replacing any previous copy before
        // parsing.
        StorageUtils.saveFile("contacts.json", contactsJson);
        ContactSource contactSource = null;
        if (!TextUtils.isEmpty(contactsJson)) {
          contactSource = ContactSource.parse(context, contactsJson);
        }
        else if (showToast) {
          // contactsJson can only be null here when the file read or the response body returned
          // null. A plain failed HTTP request takes the empty-content message instead.
          if (contactsJson == null)
            ToastUtils.postNotification(context, ToastUtils.buildMessage(context.getString(R.string.toast_debug_error_loading_subbranding), "", sourceUrl));
          else
            ToastUtils.postNotification(context, ToastUtils.buildMessage(context.getString(R.string.toast_debug_empty_loading_subbranding), "", sourceUrl));
        }

        // A source is published, and its location toast shown, only when parsing produced one with
        // updatePeriod above zero. A source whose period is zero or negative is parsed but not
        // posted.
        if (contactSource != null && contactSource.updatePeriod > 0) {
          delaySeconds = contactSource.updatePeriod;
          showLocationToast(context, contactSource);
          ContactsLiveData.getInstance().postValue(contactSource);
        }

        if (showToast)
          ToastUtils.showNotification(context, ToastUtils.buildMessage(context.getString(R.string.toast_debug_end_loading_subbranding), "", sourceUrl));
      }
      catch (Exception e) {

        if (showToast)
          ToastUtils.postNotification(context, ToastUtils.buildMessage(context.getString(R.string.toast_debug_error_loading_subbranding), "", sourceUrl));

        e.printStackTrace();
      }
    }

    // Clamp: 0 becomes 86400, and anything under 10800 is raised to 10800. For example, an
    // updatePeriod of 3600 yields 10800, while 43200 is kept unchanged.
    delaySeconds = delaySeconds == 0 ? defaultDelaySeconds : ((delaySeconds < minDelaySeconds) ? minDelaySeconds : delaySeconds);

    RecentItemsLiveData.getInstance().finishTag(tag);

    // The next check is scheduled with the URL paired with the type string "MO", in the same way
    // that ChannelWork pairs a URL with its source type.
    SourceCheckerWork.schedule(
            delaySeconds,
            new Pair<>(sourceUrl, "MO"));

    // Indicate whether the work finished successfully with the Result
    return Result.success();
  }

  /**
   * Shown only when debug mode is on and the contacts feature flag is enabled. When the location
   * is missing or empty, the nodata string is shown instead.
   */
  public final void showLocationToast(Context context, ContactSource contactSource) {

    boolean showToast = AppSettings.isDebugMode(context);
    if (showToast && FeatureFlags.isContactsEnabled()) {
      ToastUtils.showNotification(context, ToastUtils.buildMessage(context.getString(R.string.toast_debug_location_subbranding),
              contactSource != null && !TextUtils.isEmpty(contactSource.location) ? contactSource.location : context.getString(R.string.nodata), null));
    }
  }

}
