/*
 * Shows the app update screen as a guided step: it watches a shared update state holder, turns
 * each state into a title, description, progress and a list of actions, and reacts to those
 * actions. onStart queues a background check, starts observing and asks for storage permission.
 * onStop stops observing, so the observer runs only while the screen is started. Install clicks
 * queue a download, and a forced update runs a countdown dialog that downloads when it ends.
 * Update items become extra rows that open contact details.
 */
package app.ui;

import android.Manifest;
import android.app.ProgressDialog;
import androidx.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.leanback.widget.DiffCallback;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.View;

import androidx.work.WorkManager;

import com.microsoft.appcenter.distribute.Distribute;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.update.model.Update;
import team.anterra.player.updatework.ActivityUpdate;
import team.anterra.player.updatework.UpdateCheckWork;
import team.anterra.player.updatework.UpdateDownloadWork;
import team.halvatv.android.stb.atvcenter.daily.R;

public class UpdateGuidedStepFragment extends SettingsGuidanceFragment {

    /**
     * Static, so every instance shares it; onCreateGuidance and setDefaultTitle read it, and the
     * last newInstance call wins.
     */
    public static String guidanceDescription = "";
    /**
     * Ordinal of the state the action list was last built for; -1 matches no ordinal, so the first
     * updateActions call always builds.
     */
    public int lastState = -1;

    public static UpdateGuidedStepFragment newInstance() {
        // Clears any description left by an earlier newInstance(boolean, String).
        guidanceDescription = "";
        return new UpdateGuidedStepFragment();
    }

    public static UpdateGuidedStepFragment newInstance(boolean clearCache, String description) {
        // Unless a check is already running, a pending check and download are cancelled and the
        // state is set to checking; onStart then queues the new check.
        if (clearCache && !UpdateStateHolder.isChecking()) {
            UpdateCheckWork.cancelWork();
            UpdateDownloadWork.cancelWork();
            UpdateStateHolder
                    .getInstance()
                    .check();
        }

        guidanceDescription = description;
        return new UpdateGuidedStepFragment();
    }

    /**
     * Called for each state the holder publishes. It hides the loading bar first, so only the
     * downloaded branch with an update shows it. It ends with updateActions(false), which rebuilds
     * the actions only if the kind of state changed.
     */
    public Observer<UpdateState> stateObserver = state -> {
        FragmentActivity activity = getActivity();
        setLoading(false);
        setSection(UpdateState.getLastCheckText(activity));
        switch (state.state) {
            case error:
                hideProgress();
                setTitle(R.string.update_app_error);
                showDescription(state.message);
                break;
            case checked:
                hideProgress();
                setTitle(R.string.update_app_check);
                showDescription(getString(R.string.update_app_check));
                setDescription(state.message);
                break;
            case downloaded:
                // While an update is known in this state, the loading bar shows and the install
                // action is hidden.
                if (state.update != null) {
                    setLoading(true);
                    hideInstallAction();
                    setDescription(state.update.getUpdateDescription(activity));
                }

                // An installed result closes the activity, and the title and progress below are
                // skipped.
                if (state.installed != null) {
                    getActivity().finish();
                } else {
                    setTitle(R.string.update_app_download);
                    if (state.update != null) {
                        showDescription(state.update.getUpdateTitle(activity));
                    } else {
                        setDefaultTitle();
                    }
                    if (state.progress != null) {
                        setProgress(state.progress);
                    } else {
                        hideProgress();
                    }
                }
                break;
            case finded:
                hideProgress();
                if (state.update != null) {
                    setTitle(R.string.update_app_found);
                    showDescription(state.update.getUpdateTitle(activity));
                    setDescription(state.update.getUpdateDescription(activity));
                    // Forced rebuild here; the closing updateActions(false) then finds lastState
                    // unchanged and leaves this list alone.
                    updateActions(true);
                    if (state.update.isForceUpdate()) {
                        showForceUpdateDialog();
                    }
                    // Runs after updateActions(true), so the item rows exist when their icons are
                    // bound.
                    addUpdateItems(state);
                }
                refreshView();
                break;
            case noupdate:
                hideProgress();
                setTitle(R.string.update_app_notfound);
                showDescription("");
                setDescription(state.message);
                refreshView();
                break;
            case idle:
                hideProgress();
                break;
            default:
                hideProgress();
                break;
        }
        // Runs after every branch, including the downloaded one that may already have finished the
        // activity.
        UpdateGuidedStepFragment.this.updateActions(false);
    };

    public RepeatingTimer timer;
    /**
     * Set only when onPause stopped an existing timer, so onResume restarts only a countdown that
     * was running.
     */
    private boolean timerPaused;
    private ProgressDialog forceUpdateDialog;

    @Override
    public void onPause() {
        super.onPause();
        if (timer != null) {
            timer.stop();
            timerPaused = true;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (timer != null && timerPaused) {
            timerPaused = false;
            timer.scheduleNext();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks the update screen as showing until onStop clears the flag.
        ActivityUpdate.setShowing(true);

        // No check is queued while installing or once an update is downloaded.
        if (!(UpdateStateHolder.isInstalling() || UpdateStateHolder.isDownloaded()))
            UpdateCheckWork.enqueue(true);
        // observeForever is not tied to the fragment lifecycle, so the removeObserver call in
        // onStop is what ends the callbacks.
        UpdateStateHolder
                .getInstance()
                .observeForever(stateObserver);
        // Runtime permissions start at API 23, hence the test for a level above 22.
        if (Build.VERSION.SDK_INT > 22)
            if (ContextCompat.checkSelfPermission(
                    getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        0);
            }
        refreshView();

        // The distribution library's update check runs only when a connection is reported.
        if (ConnectivityChecks.isConnected(false)) {
            Distribute.checkForUpdate();
        }
    }

    /**
     * Both methods return false, so while this callback is set every action counts as new and
     * setActions rebinds all rows.
     */
    public DiffCallback diffCallback = new DiffCallback<GuidedAction>() {
        @Override
        public boolean areItemsTheSame(@NonNull GuidedAction oldItem, @NonNull GuidedAction newItem) {
            return false;
        }

        @Override
        public boolean areContentsTheSame(@NonNull GuidedAction oldItem, @NonNull GuidedAction newItem) {
            return false;
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        ActivityUpdate.setShowing(false);
        UpdateStateHolder
                .getInstance()
                .removeObserver(stateObserver);
    }

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // Reads the static description when the guidance is created, so newInstance must set it
        // before the fragment is created.
        return (new GuidanceStylist.Guidance("", "", guidanceDescription,
                AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_findnewversion)));
    }

    public boolean shouldKeepGuidance() {
        return true;
    }

    /**
     * Queues the download only in the found state, with an update holding a non-empty download
     * URL; otherwise it does nothing.
     */
    public void downloadUpdate() {
        UpdateState state = UpdateStateHolder.getInstance().getValue();
        if (state != null) {
            if (state.state == UpdateState.State.finded)
                if (state.update != null) {
                    if (!TextUtils.isEmpty(state.update.update_download_url))
                        UpdateDownloadWork.enqueue(state.update.update_download_url);
                }
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        Context activity = getActivity();
        if (activity != null) {
            final UpdateState state = UpdateStateHolder.getInstance().getValue();
            // Negative ids are the fixed actions built in updateActions; ids from the item rows
            // are indexes into the update's item list.
            switch ((int) action.getId()) {
                case -10:/* Ok */
                    getActivity().finish();
                    break;
                case -12:/* Повторный поиск */
                    // check() marks the holder as checking before the work is queued; when
                    // offline, the click does nothing.
                    if (ConnectivityChecks.isConnected()) {
                        UpdateStateHolder
                                .getInstance()
                                .check();
                        UpdateCheckWork.enqueue(true);
                    }
                    break;
                case -13:/* Установить */
                    // From API 26 the app needs the install-unknown-apps grant. Without it, the
                    // settings page for this package opens instead of the download, and the user
                    // must click again.
                    if (Build.VERSION.SDK_INT >= 26 && !activity.getPackageManager().canRequestPackageInstalls()) {
                        startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:team.halvatv.android.stb.atvcenter.daily")));
                    } else {
                        // Work under these three tags is cancelled before the download is queued.
                        WorkManager
                                .getInstance()
                                .cancelAllWorkByTag("EpgCheckerWork");
                        WorkManager
                                .getInstance()
                                .cancelAllWorkByTag("work_deleteonexit");
                        WorkManager
                                .getInstance()
                                .cancelAllWorkByTag("work_loadsource");
                        downloadUpdate();
                    }
                    break;
                default: {
                    if (state != null) {
                        if (state.update != null) {
                            if (state.update.mUpdateItems != null)
                                if (state.update.mUpdateItems.size() > action.getId()) {
                                    UpdateItem updateItem = state.update.mUpdateItems.get((int) action.getId());
                                    // Passes the item's title, value, link and QR value to the
                                    // contact opener.
                                    ApplicationBase.openContact(activity, updateItem.title, updateItem.value, updateItem.valueRef, updateItem.valueQr);
                                }
                        }
                    }
                }
                break;
            }
        }
    }

    public void updateActions(boolean forceReset) {
        FragmentActivity activity = getActivity();
        setActionsDiffCallback(diffCallback);
        UpdateState state = UpdateStateHolder.getInstance().getValue();
        // Rebuilds only on a forced call or a change in the kind of state. Repeated states of the
        // same kind, such as progress updates while downloading, keep the existing list.
        if (forceReset || lastState != state.state.ordinal()) {
            lastState = state.state.ordinal();
            List<GuidedAction> actions = new ArrayList<>();
            // Blank comes first and back second, which is why position 1 is selected below.
            actions.add(ApplicationBase.buildBlankAction(activity));
            actions.add(ApplicationBase.buildBackAction(activity));
            switch (state.state) {
                // A found state without an update adds nothing beyond blank and back.
                case finded:
                    if (state.update != null) {
                        actions.add(new GuidedAction.Builder(activity)
                                .id(-13)
                                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_update_install))
                                .title(R.string.update_app_action_install)
                                .description(R.string.update_app_action_install_description)
                                .build());
                        actions.add(new GuidedAction.Builder(activity)
                                .id(-12)
                                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_update_retry))
                                .title(R.string.update_app_action_repear)
                                .description(R.string.update_app_action_check_description)
                                .build());
                    }
                    break;
                case noupdate:
                case error:
                    actions.add(new GuidedAction.Builder(activity)
                            .id(-12)
                            .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_update_retry))
                            .title(R.string.update_app_action_repear)
                            .description(R.string.update_app_action_check_description)
                            .build());
                    break;
            }
            if (state != null && state.update != null) {
                ActionStylist actionStylist = (ActionStylist) getGuidedActionsStylist();
                Update res = state.update;
                if (res.mUpdateItems != null)
                    for (int i = 0; i < res.mUpdateItems.size(); i++) {
                        UpdateItem item = res.mUpdateItems.get(i);
                        if (item.isValid()) {
                            // The row id is the item index i, which onGuidedActionClicked and
                            // addUpdateItems use to find the item again; invalid items keep their
                            // index but get no row.
                            actions.add(
                                    new GuidedAction.Builder(activity)
                                            .id(i)
                                            .icon(AppCompatResources.getDrawable(activity,
                                                    R.drawable.ic_guideaction_contenturl))
                                            .title(item.title)
                                            .description(item.getValue())
                                            .build()
                            );
                            // The stylist gets a code for each row: 11 when the item has a QR
                            // value, else 4 for a URL value, else 2.
                            if (!TextUtils.isEmpty(item.valueQr))
                                actionStylist.setInputType(11, new int[]{i});
                            else if (AndroidUtils.isUrl(item.getValue()))
                                actionStylist.setInputType(4, new int[]{i});
                            else
                                actionStylist.setInputType(2, new int[]{i});
                        }
                    }
            }
            setActions(actions);
            // Posted so the selection runs after setActions has applied the list; any failure is
            // printed and ignored.
            new Handler()
                    .post(() -> {
                        try {
                            setSelectedActionPosition(1);
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                    });
        }
        // The always-different callback is set only for this rebuild and cleared right after it.
        setActionsDiffCallback(null);
    }


    public final void showForceUpdateDialog() {
        // Skipped while checking or while an earlier forced dialog is still showing, so only one
        // countdown runs at a time.
        if (!UpdateStateHolder.isChecking() && (forceUpdateDialog == null || !forceUpdateDialog.isShowing())) {
            final Context context = getActivity();

            // The message starts at 10, and the dialog cannot be closed by back or touch; see
            // showProgressDialog.
            ProgressDialog progressDialog = showProgressDialog(context, context.getResources().getString(R.string.warning), String.format(context.getString(R.string.update_force_sec), "10"), true);
            progressDialog.show();
            forceUpdateDialog = progressDialog;
            timer = new RepeatingTimer(1, 1000);
            // Each tick with timePassed up to 10 shows 10 - timePassed and schedules the next
            // tick; for example, timePassed 3 shows 7. The first tick past 10 downloads and
            // cancels the dialog. If the dialog is gone, the chain stops without downloading.
            timer.setListener(timePassed -> {
                if (timePassed <= 10 && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMessage(String.format(context.getString(R.string.update_force_sec), String.valueOf(10 - timePassed)));
                    timer.scheduleNext();
                } else if (progressDialog != null && progressDialog.isShowing()) {
                    downloadUpdate();
                    progressDialog.cancel();
                }
            });
            timer.scheduleNext();
        }
    }

    /**
     * The progress bar shows while an update downloads.
     */
    public void setLoading(boolean loading) {
        if (isAdded() && descriptionStylist != null) {
            // INVISIBLE keeps the bar's layout space, so the text does not shift when the bar
            // toggles.
            descriptionStylist.progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void hideInstallAction() {
        // -13 is the install action id assigned in updateActions.
        hideActions(new int[]{-13});
    }

    /**
     * Measures the description again, so its scroll hint follows the new text.
     */
    public void refreshView() {
        updateEllipsis();
    }

    /**
     * Without the update's details, the description given to newInstance is shown.
     */
    public void setDefaultTitle() {
        showDescription(guidanceDescription);
    }

    public void addUpdateItems(UpdateState state) {
        if (state != null)
            if (state.update != null)
                if (state.update.mUpdateItems != null)
                    for (int i = 0; i < state.update.mUpdateItems.size(); i++) {
                        // The row id i matches the action id given to item i in updateActions, so
                        // each icon lands on its own row.
                        bindIcon((long) i, ((UpdateItem) state.update.mUpdateItems.get(i)).iconUrl, true);
                    }

    }

    public static ProgressDialog showProgressDialog(Context context, String title, String message, boolean indeterminate) {
        ProgressDialog progressDialog = ProgressDialog.show(context, title, message, indeterminate);
        // Not cancelable, so only code can close it, as the countdown does.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The window exists here because ProgressDialog.show has already shown the dialog.
        progressDialog.getWindow().setBackgroundDrawableResource(R.color.red_soft);
        return progressDialog;
    }
}
