/*
 * A guided settings step that lists data-clearing actions and runs the one clicked. buildActions
 * decides which actions show, using the feature flags, and onGuidedActionClicked switches on their
 * ids. Cache, download and event clearing run at once. Channel and EPG clearing first ask for
 * confirmation, then run as inner AsyncTasks. These tasks show a progress dialog, delete in
 * doInBackground, and report in onPostExecute through toasts and ChannelsLiveData. The tasks are
 * inner classes, not static ones, so they can ask the fragment whether it is still attached.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.content.res.AppCompatResources;
import android.util.Pair;

import androidx.work.WorkManager;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.BaseContentProvider;
import team.anterra.player.channels.ChannelWork;
import team.anterra.player.epg.works.EpgCheckerWork;
import team.anterra.player.works.loader.LoaderWork;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Settings screen that deletes cache, EPG, channels, downloads or events, or opens the app details
 * page. Each action id built in buildActions has a matching case in onGuidedActionClicked.
 */
public class DeleteDataFragment extends SettingsGuidanceFragment {

    /**
     * Takes no arguments; the screen needs no state passed in.
     */
    public static DeleteDataFragment newInstance(){
        DeleteDataFragment fragment = new DeleteDataFragment();
        return fragment;
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // buildActions runs when the action list is created, so flag changes apply the next time
        // this step is opened.
        actions.addAll(buildActions());
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getResources().getString(R.string.setting_data_delete_title);
        String description = getResources().getString(R.string.setting_data_delete_title_description);
        String breadcrumb = getResources().getString(R.string.setting_data_title);
        Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_clear_cache);
        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        Context context = getContext();
        // Ids 3 and 6 ask for confirmation and run on a background pool; 2, 4 and 5 run at once on
        // the calling thread without asking.
        switch ((int) action.getId()) {
            // Id 1 deletes nothing here; it opens the system page for the app, where the user
            // clears the data.
            case 1:
                PackageUtils.openAppDetails(getActivity());
                break;
            case 2:
                // clearCache shows its own long toast, so this one follows it.
                clearCache();
                ToastUtils.showToast(context, R.string.done);
                break;
            case 3:
                confirmClearEpg();
                break;
            case 4:
                // Removes the whole download directory with its contents, then confirms with a
                // long toast.
                AndroidUtils.deleteRecursive(StorageUtils.getDownloadDir());
                ToastUtils.showLongToast(getActivity(), R.string.toast_deleted_download_data);
                break;
            case 5:
                // Event clearing is not confirmed and shows only a short toast.
                EventItem.clearAllEvents(getActivity());
                ToastUtils.showToast(context, R.string.done);
                break;
            case 6:
                DialogHelper.showConfirmDialog(context,
                        context.getString(R.string.setting_clear_channel_title),
                        context.getString(R.string.setting_clear_channel_title_description) + "?",
                        getString(R.string.yes), getString(R.string.no),
                        new DialogHelper.ActionCallback() {
                            @Override
                            public void onConfirm() {
                            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks
                            // instead of queuing behind them.
                            new ClearChannelsTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                            // Declining or backing out of the dialog starts nothing; only
                            // onConfirm runs the task.
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on every start, so it also applies when returning to this screen.
        setDescription(R.string.setting_data_clear_content_description);
    }

    

    /**
     * Uses the activity as context for the dialog and for the task it may start.
     */
    public void confirmClearEpg(){

        Context context = getActivity();

        DialogHelper.showConfirmDialog(context,
                context.getString(R.string.setting_clear_epg_title),
                context.getString(R.string.setting_clear_epg_title_description) + "?",
                getString(R.string.yes), getString(R.string.no),
                new DialogHelper.ActionCallback() {
                    @Override
                    public void onConfirm() {
                        new ClearEpgTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onDismiss() {

                    }
                });
    }

    /**
     * Deletes the cached files first, then cancels loader work through both cancelAll forms, then
     * reports with a long toast.
     */
    public void clearCache() {
        StorageUtils.deleteCache(getActivity());
        LoaderWork.cancelAll(getActivity());
        LoaderWork.cancelAll();
        ToastUtils.showLongToast(getActivity(), R.string.toast_deleted_cache_data);
    }

    /**
     * Requires the guided actions stylist to be an ActionStylist, since the cast before the list
     * is built fails otherwise.
     */
    public final List<GuidedAction> buildActions() {

        ((ActionStylist) getGuidedActionsStylist()).setDefaultChevron(3);

        FragmentActivity activity = getActivity();

        // List order is display order: cache, EPG, channels, downloads, events, app data. Every
        // entry except channels depends on a feature flag.
        List<GuidedAction> actions = new ArrayList<>();

        // These two entries come first, ahead of every data action.
        actions.add(ApplicationBase.buildBlankAction(activity));
        actions.add(ApplicationBase.buildSettingsAction(activity));

        // Each flagged entry is left out, not disabled, when its flag is off, so its id never
        // reaches the click switch.
        if (FeatureFlags.isCacheEnabled()) {
            GuidedAction clearCacheAction = new GuidedAction.Builder(activity)
                    .id(2L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_clear_cache))
                    .title(R.string.setting_clear_cache_title)
                    .description(R.string.setting_clear_cache_title_description)
                    .build();
            actions.add(clearCacheAction);
        }
        if (FeatureFlags.isEpgClearEnabled()) {
            GuidedAction clearEpgAction = new GuidedAction.Builder(activity)
                    .id(3L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_clear_cache))
                    .title(R.string.setting_clear_epg_title)
                    .description(R.string.setting_clear_epg_title_description)
                    .build();
            actions.add(clearEpgAction);
        }

        // Always offered, whatever the flags.
        GuidedAction clearChannelsAction = new GuidedAction.Builder(activity)
                .id(6L)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_clear_cache))
                .title(R.string.setting_clear_channel_title)
                .description(R.string.setting_clear_channel_title_description)
                .build();

        actions.add(clearChannelsAction);

        if (FeatureFlags.isDownloadEnabled()) {
            GuidedAction downloadAction = new GuidedAction.Builder(activity)
                    .id(4L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_clear_cache))
                    .title(R.string.setting_clear_downloaded_title)
                    .description(R.string.setting_clear_downloaded_title_description)
                    .build();
            actions.add(downloadAction);
        }

        if (FeatureFlags.isEventsEnabled()) {
            GuidedAction eventsAction = new GuidedAction.Builder(activity)
                    .id(5L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_clear_cache))
                    .title(R.string.setting_delete_events_title)
                    .description(R.string.setting_delete_events_title_description)
                    .build();
            actions.add(eventsAction);
        }

        // Comes last and uses its own icon, as it leaves the app for the system page instead of
        // deleting here.
        if (FeatureFlags.isAppDataClearEnabled()) {
            GuidedAction clearAppDataAction = new GuidedAction.Builder(activity)
                    .id(1L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_clear_app))
                    .title(R.string.setting_clear_appdata_title)
                    .description(R.string.setting_clear_appdata_title_description)
                    .build();
            actions.add(clearAppDataAction);
        }

        return actions;
    }

    /**
     * Deletes every channel row and each playlist source with its work and cached file. It refers
     * to the fragment, since onPostExecute checks isAdded.
     */
    public class ClearChannelsTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Set in onPreExecute and closed in onPostExecute; the task is not cancelable, so these
         * two steps bracket all its work.
         */
        public ProgressDialog progressDialog;
        public Context context;
        public String debugName;

        public ClearChannelsTask(Context context) {
            this.context = context;
            // Resolved at construction and put into both the success and error toasts.
            debugName = context.getString(R.string.toast_debug_channels);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable, so back cannot close it while the delete runs.
            progressDialog = DialogHelper.showProgressDialog(context,
                    context.getString(R.string.setting_clear_channel_title),
                    context.getString(R.string.execution), true, false);
        }

        @Override
        public Boolean doInBackground(final Void... params) {
            // The source list is read before any row is deleted, so every playlist source found is
            // removed even after the channels table is empty.
            List<Pair<Long, String>> sourceList = SourceDatabase.getPlaylistIds(context, "PO", "P", "PB");

            // Null selection and arguments delete every row behind channelsUri, whichever source
            // it came from.
            context.getContentResolver().delete(BaseContentProvider.channelsUri, null, null);

            for (Pair<Long, String> source : sourceList) {
                // Work is cancelled by tag prefix plus the source id, so only that source's jobs
                // stop.
                WorkManager.getInstance().cancelAllWorkByTag(ChannelWork.tagPrefix + source.first);
                // The source is deleted by its string value, while the tag and file name use its
                // numeric id.
                SourceDatabase.deleteSource(context, source.second);
                // For source id 7 the cached file is "playlist_7.m3u".
                StorageUtils.deleteFile("playlist_" + source.first + ".m3u");
            }

            // Reached once every source has been processed.
            return true;
        }

        @Override
        public void onPostExecute(Boolean aList) {
            super.onPostExecute(aList);

            // The dialog is closed whether or not the task succeeded.
            if (context != null && progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
            if (aList) {
                // Toasts only while the fragment is attached; the LiveData update runs either way.
                if (isAdded())
                    ToastUtils.showSuccessToast(getActivity(), context.getString(R.string.toast_deleted_data, debugName));
                // Observers see an empty channel list before reload runs.
                ChannelsLiveData.getInstance().postValue(new ArrayList<>());
                ChannelsLiveData.getInstance().reload();
            } else {
                if (isAdded())
                    ToastUtils.showToast(getActivity(), context.getString(R.string.toast_deleted_data_error, debugName));
            }

        }
    }


    /**
     * Deletes cached EPG files for both source groups and clears the three EPG tables.
     */
    public class ClearEpgTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Same roles as in ClearChannelsTask: dialog, context and the name used in toasts.
         */
        public ProgressDialog progressDialog;
        public Context context;
        public String debugName;

        public ClearEpgTask(Context context) {
            this.context = context;
            debugName = context.getString(R.string.toast_debug_epg);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogHelper.showProgressDialog(context,
                    context.getString(R.string.setting_clear_epg_title),
                    context.getString(R.string.execution), true, false);
        }

        @Override
        public Boolean doInBackground(final Void... params) {

            List<Pair<Long, String>> sourceList = SourceDatabase.getSourceIds(context, "EO", "E");
            for (Pair<Long, String> source : sourceList) {
                // Source id 7 maps to "epg_7.gz"; both groups use the same name pattern.
                StorageUtils.deleteFile("epg_" + source.first + ".gz");
            }

            // A second source group whose files follow the same epg_<id>.gz pattern.
            List<Pair<Long, String>> pressurePoints = SourceDatabase.getSourceIds(context, "EOP", "EP");
            for (Pair<Long, String> source : pressurePoints) {
                StorageUtils.deleteFile("epg_" + source.first + ".gz");
            }

            // Requested before the tables are cleared.
            EpgCheckerWork.resetAndRequest();

            try {
                // All three deletes use one writable database, so they can share the transaction.
                SQLiteDatabase db = EpgDatabase.getInstance(context).getWritableDatabase();

                // The three deletes commit together; an exception returns false, which leads to
                // the error toast.
                db.beginTransaction();
                db.delete("channels", null, null);
                db.delete("multidata", null, null);
                db.delete("programs", null, null);
                db.setTransactionSuccessful();
                db.endTransaction();

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        public void onPostExecute(Boolean success) {
            // The Boolean is unboxed in the checks below.
            super.onPostExecute(success);


            // Closes the dialog only while attached; a failing cancel is caught so the toasts and
            // reset still run.
            if (isAdded() && (context != null) && (progressDialog != null) && progressDialog.isShowing()) {
                try {
                    progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (success && (context != null)) {
                if (isAdded())
                    ToastUtils.showSuccessToast(getActivity(), context.getString(R.string.toast_deleted_data, debugName));
                // ChannelsLiveData refreshes before the database is reset and closed.
                ChannelsLiveData.getInstance().refresh();

                // Reset and close run only after success, once the refresh is requested.
                EpgDatabase.resetDatabase(context);
                EpgDatabase.closeDatabase(context);
            } else {
                if (isAdded() && (context != null))
                    ToastUtils.showToast(context, context.getString(R.string.toast_deleted_data_error, debugName));
            }

        }
    }

    /**
     * Same as newInstance.
     */
    public static DeleteDataFragment create() {
        return newInstance();
    }
}
