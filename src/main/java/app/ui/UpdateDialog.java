/*
 * Shows a non-cancelable update prompt when the distribution SDK reports a release, offering
 * download, postpone for optional updates only, and a release notes button when notes and a notes
 * URL both exist. The caller-supplied callback is notified just before the dialog is shown and
 * when the user postpones. Choosing download first cancels three tagged background work groups and
 * then reports the action to the SDK.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.work.WorkManager;

import com.microsoft.appcenter.distribute.Distribute;
import com.microsoft.appcenter.distribute.DistributeListener;
import com.microsoft.appcenter.distribute.ReleaseDetails;

import team.halvatv.android.stb.atvcenter.daily.R;

public class UpdateDialog implements DistributeListener {
public DialogHelper.dailyTVcallback callback;
    public UpdateDialog(DialogHelper.dailyTVcallback callback) {
        this.callback = callback;
    }

    /**
     * Builds and shows its own dialog and returns true, which tells the SDK not to show its
     * default update dialog.
     */
    @Override
    public boolean onReleaseAvailable(Activity activity, ReleaseDetails releaseDetails) {
        String version   = releaseDetails.getShortVersion();
		releaseDetails.getVersion();
		String releaseNotes = releaseDetails.getReleaseNotes();
		releaseDetails.getReleaseNotesUrl();
		
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	
		
        builder.setTitle(CapsText.forTitle(activity, activity.getString(R.string.appcenter_distribute_update_dialog_title)));
        String message = releaseDetails.isMandatoryUpdate() ? activity.getString(R.string.appcenter_distribute_update_dialog_message_mandatory) : activity.getString(R.string.appcenter_distribute_update_dialog_message_optional);
        // The message resource is a format string that formatMessage fills with the app name,
        // short version and full version.
        builder.setMessage(CapsText.toCapsIfEnabled(activity, formatMessage(message, activity, releaseDetails)));
			
        // Tagged background work is cancelled before the download choice is reported to the SDK.
        builder.setPositiveButton(R.string.appcenter_distribute_update_dialog_download, (dialog, which) -> {
		WorkManager.getInstance().cancelAllWorkByTag("EpgCheckerWork");
		WorkManager.getInstance().cancelAllWorkByTag("work_deleteonexit");
		WorkManager.getInstance().cancelAllWorkByTag("work_loadsource");
		Distribute.notifyUpdateAction(-1);
        });
        if (!releaseDetails.isMandatoryUpdate()) {
            builder.setNegativeButton(R.string.appcenter_distribute_update_dialog_postpone, (dialog, which) -> {
				Distribute.notifyUpdateAction(-2);
				if (callback != null) {
					callback.onDismiss();
				}
            });
        }
        if (!TextUtils.isEmpty(releaseDetails.getReleaseNotes()) && releaseDetails.getReleaseNotesUrl() != null) {
            builder.setNeutralButton(R.string.appcenter_distribute_update_dialog_view_release_notes, (dialog, which) -> {
            });
        }
        // Back presses cannot dismiss the prompt, so it closes only through its buttons.
        builder.setCancelable(false);
        AlertDialog dialog = null;
        try {
			if (callback != null) {
				callback.onBeforeShow();
			}
            dialog = builder.create();
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
        if (!(dialog == null || TextUtils.isEmpty(releaseDetails.getReleaseNotes()) || releaseDetails.getReleaseNotesUrl() == null)) {
            // Replacing the click listener on the shown button bypasses the builder's handler, so
            // clicking opens the notes in a separate dialog without closing this prompt.
            dialog.getButton(-3).setOnClickListener(view ->{
			DialogHelper.showReleaseNotes( activity, activity.getString(R.string.version) + " " + version, releaseNotes);	
			});
        }
        return true;
    }

    @Override
    public void onNoReleaseAvailable(Activity activity) {
    }

    /**
     * String.format ignores arguments the message does not reference, so both message variants can
     * use any subset of the three values.
     */
    public final String formatMessage(String message, Activity activity, ReleaseDetails releaseDetails) {
        return String.format(message, AppInfo.getAppName(activity), releaseDetails.getShortVersion(), releaseDetails.getVersion());
    }

    
}
