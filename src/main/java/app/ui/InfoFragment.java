/*
 * Builds a leanback guided-step screen of device and app information rows, along with nested
 * screens for system features, storage and memory figures, and per-file cache usage. InfoFragment
 * creates its rows in buildActions and fills their descriptions in refreshDescriptions on every
 * resume. It also updates the network rows whenever ConnectionStateLiveData changes. Background
 * AsyncTasks look up the external IP, query an NTP time and probe source links, and each writes
 * its result back into a row it finds by id. Clicking the version row five times in quick
 * succession sets mIsDevMode and rebuilds the list with extra diagnostic rows. The nested static
 * fragments are opened through ActionIconStepFragment.add from the click handlers.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import team.anterra.player.ApplicationBase;
import team.anterra.player.works.ConnectionLinkCheckerWork;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Row ids are plain numbers shared by buildActions, refreshDescriptions, the click switch and the
 * stylist setup, so a new row's id has to match in each of those places. Id -1 is reused by
 * several display-only rows, which therefore share one click branch.
 */
public class InfoFragment extends SettingsGuidanceFragment {
    /**
     * Message code sent through mHandler; its delivery reaches the Handler.Callback, which zeroes
     * the developer-mode click counter.
     */
    private static final int MSG_RESET_DEVMODE_CLICKS = 1;

    /**
     * Count of version-row clicks made within the reset window; countDevModeClick increments it
     * and the handler callback sets it back to 0.
     */
    public int mNumClicksDevMode = 0;
    /**
     * When true, buildActions appends the diagnostic rows and startLatencyCheck is allowed to run.
     * onCreate sets it to false, and only the version-row click handler sets it to true; nothing
     * here clears it again, so it stays on for the life of this instance.
     */
    public boolean mIsDevMode;

    /**
     * Latest NTP task; each startLatencyCheck hands the previous one to AndroidUtils.cancelTask
     * before replacing it, and onDestroyView does the same.
     */
    public LatencyTask mNtpRequestTask;
    /**
     * Latest link probe; when one URL fails, the chain of probes replaces this field task by task.
     */
    public LinkCheckTask mLinkRequestTask;

    /**
     * Posted to mHandler on every version-row click, but it only logs. A posted Runnable runs its
     * own run() and is not passed to the Handler.Callback, so it never changes the click counter.
     */
    public Runnable resetNumDevClicks = new Runnable() {
        public void run() {
            Log.w("wtf", "checkMSAppUpdate");
        }
    };

    /**
     * The callback runs only for messages that carry no Runnable, which here means
     * MSG_RESET_DEVMODE_CLICKS. It zeroes the counter whatever the message code is, and returning
     * true marks the message as handled.
     */
    public Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            mNumClicksDevMode = 0;
            return true;
        }
    });

    public static InfoFragment newInstance() {
        return new InfoFragment();
    }

    /**
     * Probes the URL at index postition in the list that LinkCheckTask assembles. Index 0 comes
     * from a click on row 23, and higher indexes come from LinkCheckTask.onPostExecute after the
     * previous URL failed.
     */
    public final void startLinkCheck(int postition) {
        AndroidUtils.cancelTask(mLinkRequestTask);
        mLinkRequestTask = new LinkCheckTask(postition);
        // The thread-pool executor lets this task run alongside the other AsyncTasks instead of
        // queueing behind them on the default serial executor.
        mLinkRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every new instance starts outside developer mode, so the NTP row and the other
        // diagnostic rows are absent until the click sequence is repeated.
        mIsDevMode = false;

        // When the connection status changes, update the actions.
        ConnectionStateLiveData.getLiveData().observe(getActivity(), (type) -> {
            updateConnectionActions();
        });

        // Lookup external IP.
        lookupExternalIp();
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // The cast relies on onCreateActionsStylist returning an ActionStylist, which this class
        // does.
        ActionStylist stylist = (ActionStylist) getGuidedActionsStylist();
        // View types are assigned before any row is added: type 3 for the NTP row 21 and the
        // link-check row 23, and type 7 for the version row 5.
        stylist.applyViewType(3, new int[]{
                21,
                23
        });
        stylist.applyViewType(7, new int[]{
                5
        });
        stylist.setStyleMode(2);
        // The list reflects mIsDevMode at creation time; later switches go through
        // setActions(buildActions()).
        actions.addAll(buildActions());
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        ActionStylist actionsStylist = new ActionStylist();
        // One id is registered as hidden and row 10, the update entry, as checkable. The framework
        // returns this stylist from getGuidedActionsStylist, which onCreateActions casts back.
        actionsStylist.setHiddenIds(new Long[]{
                -9223372036854775806L
        });
        actionsStylist.setCheckableIds(new int[]{
                10
        });
        return actionsStylist;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getResources().getString(R.string.setting_reference_title);
        String breadcrumb = getResources().getString(R.string.setting_reference_title_description);
        String description = getResources().getString(R.string.system);
        Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_info);
        // Guidance takes its arguments in the order title, description, breadcrumb, icon. The
        // local named breadcrumb therefore becomes the description, and the local named
        // description becomes the breadcrumb.
        return new GuidanceStylist.Guidance(title, breadcrumb, description, icon);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both tasks write into rows of this view, so both are handed to cancelTask when the view
        // is torn down.
        AndroidUtils.cancelTask(mNtpRequestTask);
        AndroidUtils.cancelTask(mLinkRequestTask);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        Activity activity = getActivity();
        // The long id is narrowed to int only for the switch; every id matched below is a small
        // number.
        final int actionId = (int) action.getId();

        // Ids with no matching case, such as the blank and spacer rows, do nothing.
        switch (actionId) {
            case 14:
                ActionIconStepFragment.add(getFragmentManager(), new SystemHeadersFragment());
                return;
            case 12:
                // Build properties are joined as name: value pairs, one per line.
                DialogHelper.showInfoDialog(getActivity(), action.getTitle().toString(), DeviceInfo.getBuildInfoText(": ", "\n"));
                return;
            case 13:
                ActionIconStepFragment.add(getFragmentManager(), new DeviceMemoryFragment());
                return;
            // These rows show their current description in a plain dialog, and toString needs a
            // non-null one. Rows 19 and 20 start with "...", and rows 8, 30 and 40 are filled by
            // refreshDescriptions on resume.
            case 8:
            case 30:
            case 40:
            case 1000:
            case 19:
            case 20:
                DialogHelper.showDialog(getActivity(), action.getTitle().toString(), action.getDescription().toString());
                return;
            case -1:
            case 1:
            case 2:
            case 3:
            case 6:
            case 22:
                // Covers the Android ID and serial rows (id -1), the auth id, the local and
                // external IP, and the system time row 22.
                DialogHelper.showInfoDialog(getActivity(), action.getTitle().toString(), action.getDescription().toString());
                return;
            case 10:
                // Without a connection the click is ignored; otherwise the current guidance title
                // is passed to the update screen.
                if (ConnectivityChecks.isConnected()) {
                    ActionIconStepFragment.add(getFragmentManager(), UpdateGuidedStepFragment.newInstance(true, getGuidanceStylist().getTitleView().getText().toString()));
                }
                return;
            case 21:
                // A click passes auto as true, while lookupExternalIp passes false;
                // ConnectivityChecks.canRunCheck decides what each value permits.
                startLatencyCheck(true);
                return;
            case 23:
                // The check always starts from the first URL; failures move on to the next URL
                // without another click.
                startLinkCheck(0);
                return;
            case 5:
                // Repeated clicks on the version entry unlock developer mode.
                Log.w("~~~", "mNumClickDevMode: " + mNumClicksDevMode);
                // Trace from 0: clicks one to four each go through countDevModeClick, giving 1 to
                // 4, provided each comes within 1500 ms of the previous one. The fifth click sees
                // 4 and turns developer mode on. If developer mode is already on, the fifth click
                // shows the repeat warning instead.
                mHandler.removeCallbacks(resetNumDevClicks);
                mHandler.postDelayed(resetNumDevClicks, 700);
                if (mNumClicksDevMode >= 4) {
                    if (mIsDevMode) {
                        mHandler.removeCallbacks(resetNumDevClicks);
                        ToastUtils.showWarningToast(activity, R.string.mode_developer_repeat);
                        return;
                    }
                    // This branch does not increment the counter, and the reset message left
                    // pending by the fourth click still zeroes it. A new run of five clicks is
                    // therefore needed to reach the repeat toast.
                    ToastUtils.showToast(activity, R.string.mode_developer_ok);
                    mIsDevMode = true;
                    // The rebuilt rows are new objects without the earlier descriptions, so
                    // refreshDescriptions fills them again. lookupExternalIp is called again so
                    // that startLatencyCheck, now past the mIsDevMode test, fills row 21.
                    setActions(buildActions());
                    refreshDescriptions();
                    lookupExternalIp();
                    return;
                }
                countDevModeClick();
                return;
            case 17:
                DialogHelper.showInfoDialog(getActivity(), action.getTitle().toString(), DeviceInfo.getDeviceInfoText(activity));
                return;
            case 15:
                // Headers returned by DeviceInfo are joined as key: value lines.
                DialogHelper.showInfoDialog(getActivity(), action.getTitle().toString(), StringUtils.formatEntries(DeviceInfo.getHeaders(activity), ": ", "\n"));
                return;
            case 11:
                ActionIconStepFragment.add(getFragmentManager(), DebugSettingsFragment.newInstance(getGuidanceStylist().getTitleView().getText().toString()));
                return;
            case 24:
                ActionIconStepFragment.add(getFragmentManager(), BuildInfoFragment.newInstance());
                return;
            case 16:
                ActionIconStepFragment.add(getFragmentManager(), new SourceCheckFragment());
                return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Descriptions are re-read on every resume, so they show current values after the user
        // returns from a nested screen.
        refreshDescriptions();
    }

    @Override
    public void onStart() {
        super.onStart();
        setDescription(R.string.setting_reference_content_description);
    }

    /**
     * Rows 1, 2, 5, 8, 30 and 40 are always built by buildActions, so they are looked up without
     * null checks. Rows 10 and 23 depend on feature flags and are checked first.
     */
    public void refreshDescriptions() {
        Activity activity = getActivity();

        findActionById(1L).setDescription(DeviceInfo.getAuthId(activity));
        findActionById(2L).setDescription(DeviceInfo.getLocalIp());
        findActionById(5L).setDescription(DeviceInfo.getAppVersion());
        // The label arrays are indexed 0 for the enabled state and 1 for the disabled one; for
        // example, AC3 on picks getOnOffLabels()[0].
        findActionById(8L).setDescription(Constants.getOnOffLabels()[DeviceInfo.isAc3Enabled() ? 0 : 1]);
        findActionById(30L).setDescription(Constants.getEnableLabels()[AppSettings.isHdmiEnabled(activity) ? 0 : 1]);
        findActionById(40L).setDescription(Constants.getEnableLabels()[AppSettings.isDisplayEnabled(activity) ? 0 : 1]);
        // Each changed row is redrawn by passing its current list position to notifyActionChanged.
        notifyActionChanged(findActionPositionById(1L));
        notifyActionChanged(findActionPositionById(2L));
        notifyActionChanged(findActionPositionById(5L));
        notifyActionChanged(findActionPositionById(8L));
        notifyActionChanged(findActionPositionById(30L));
        notifyActionChanged(findActionPositionById(40L));

        final GuidedAction action = findActionById(10L);
        if (action != null) {
            action.setDescription(UpdateCheckTask.getUpdateStatus(activity));
            notifyActionChanged(findActionPositionById(10L));
        }

        final GuidedAction linkType = findActionById(23L);
        if (linkType != null) {
            String linkStr = "";

            // Prefers the first non-empty custom source URL. Only when none is found does it fall
            // back to the stored build source link, and only if the build-link flag is set and
            // that link is non-empty.
            if (FeatureFlags.hasCustomSources()) {
                for (String link : FeatureFlags.getSourceUrls()) {
                    if (!link.isEmpty()) {
                        linkStr = link;
                        break;
                    }
                }
            }

            if (linkStr.isEmpty() && FeatureFlags.hasBuildLink()) {
                if (!AppSettings.getBuildSourceLink(activity).isEmpty()) {
                    linkStr = AppSettings.getBuildSourceLink(activity);
                }
            }

            // Unless the chosen text equals the stored build link (ignoring case) or the device
            // uses the default build source, the URL is replaced by a counter label. Example: with
            // three configured source URLs, empty ones included, the row reads "build_link 1/3".
            if (!linkStr.equalsIgnoreCase(AppSettings.getBuildSourceLink(activity)) && !DeviceInfo.isDefaultBuildSource()) {
                linkStr = "build_link 1/" + FeatureFlags.getSourceUrls().length;
            }

            linkType.setDescription(linkStr);
            notifyActionChanged(findActionPositionById(23L));
        }

        // Runs after every description above has been set, so only rows that are still empty get
        // disabled.
        disableEmptyActions();
        updateConnectionActions();
    }

    public void updateConnectionActions() {
        // getActivity and the row lookups need an attached fragment, and the activity-scoped
        // observer can call this method after detachment.
        if (!isAdded()) {
            return;
        }

        Context context = getActivity();

        // The network adapter and status rows are looked up with null checks before their live
        // values are written.
        GuidedAction networkAdapterAction = findActionById(19L);
        if (networkAdapterAction != null) {
            networkAdapterAction.setDescription(DeviceInfo.getNetworkAdapterInfo(context));
            notifyActionChanged(findActionPositionById(19L));
        }

        GuidedAction networkStatusAction = findActionById(20L);
        if (networkStatusAction != null) {
            networkStatusAction.setDescription(ConnectionStateLiveData.getStatusText(context));
            notifyActionChanged(findActionPositionById(20L));
        }

        updateActionAlpha(23L, true, false);
        updateActionAlpha(10L, true, false);
        updateActionAlpha(21L, true, false);

        setActionDescription(19L, "No connect");
        setActionDescription(8L, context.getString(R.string.notsupported));
        setActionDescription(20L, context.getString(R.string.off));
        setActionDescription(40L, context.getString(R.string.off));
        setActionDescription(30L, context.getString(R.string.off));
    }

    public void lookupExternalIp() {
        // Without a connection, neither the latency check nor the IP lookup starts. Row 3 then
        // keeps its empty description and stays disabled by disableEmptyActions.
        if (!ConnectivityChecks.isConnected()) {
            return;
        }
        // startLatencyCheck returns at once unless developer mode is on, so the call from onCreate
        // starts nothing.
        startLatencyCheck(false);
        // The lookup task is not kept in a field, so onDestroyView does not reach it; its
        // callbacks check isAdded before touching rows.
        new IpLookupTask(getActivity(), new IpLookupTask.IpLookupListener() {
            @Override
            public void onSuccess(IpInfo stream) {
                if (isAdded()) {
                    findActionById(3L).setDescription(stream.getIp());
                    // Re-enables row 3, which disableEmptyActions disables while its description
                    // is still empty.
                    findActionById(3L).setEnabled(true);
                    notifyActionChanged(findActionPositionById(3L));
                }
            }

            @Override
            public void onError() {
                if (isAdded()) {
                    // On failure a fixed text is shown, and the row's enabled state is left as it
                    // was.
                    findActionById(3L).setDescription("unknow");
                    notifyActionChanged(findActionPositionById(3L));
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void startLatencyCheck(boolean auto) {
        // Row 21 is built only in developer mode with the NTP time flag, so the check is skipped
        // without it.
        if (!ConnectivityChecks.canRunCheck(auto) || !mIsDevMode || findActionById(21L) == null) {
            return;
        }

        // Only the latest latency task is kept; the previous one is handed to AndroidUtils.cancelTask
        // before the field is replaced.
        AndroidUtils.cancelTask(mNtpRequestTask);
        // onStart writes the server name with Loading on a second line; onResult replaces it with
        // the time or an error suffix.
        mNtpRequestTask = new LatencyTask(new LatencyTask.ResultCallback() {
            @Override
            public void onStart() {
                if (isAdded()) {
                    findActionById(21L).setDescription(AppSettings.getNtpServer(getActivity()).concat("\nLoading"));
                    notifyActionChanged(findActionPositionById(21L));
                }
            }

            @Override
            public void onResult(Long time) {
                if (time != null) {
                    // A UTC formatter keeps the text independent of the device time zone. Example:
                    // a result of 0 gives the server name, a newline and "01.01.1970 00:00 UTC".
                    final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    findActionById(21L).setDescription(AppSettings.getNtpServer(getActivity()).concat("\n").concat(sdf.format(time)).concat(" UTC"));
                } else {
                    // A null result means the query produced no time, and ", Error" is appended to
                    // the server name.
                    findActionById(21L).setDescription(AppSettings.getNtpServer(getActivity()).concat(", Error"));
                }
                notifyActionChanged(findActionPositionById(21L));
            }
        });
        mNtpRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each counted click restarts the 1500 ms window, because the pending reset message is removed
     * and sent again. Clicks at 0, 1000 and 2000 ms leave the count at 3, while a gap of 1600 ms
     * lets the message fire and reset it to 0.
     */
    public final void countDevModeClick() {
        mHandler.removeCallbacks(resetNumDevClicks);
        mHandler.postDelayed(resetNumDevClicks, 700);
        mNumClicksDevMode += 1;
        mHandler.removeMessages(MSG_RESET_DEVMODE_CLICKS);
        mHandler.sendEmptyMessageDelayed(MSG_RESET_DEVMODE_CLICKS, 1500);
    }

    /**
     * Row order: blank and spacer, fixed info rows, flag-dependent check rows, memory, the
     * AC3/HDMI/display rows, update, version, and finally the developer rows. Called from
     * onCreateActions and again when developer mode turns on.
     */
    public final List<GuidedAction> buildActions() {
        final Activity activity = getActivity();
        final Drawable actionChevron = AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_info);
        final List<GuidedAction> result = new ArrayList();

        result.add(ApplicationBase.buildBlankAction(activity));
        result.add(ApplicationBase.buildSpacerAction(activity));
        result.add(new GuidedAction.Builder(activity)
                .id(1L)
                .icon(actionChevron)
                .title(getResources().getString(R.string.setting_info_authid_title))
                .build());
        // The Android ID and serial rows share id -1 and take their values at build time;
        // refreshDescriptions does not update them.
        result.add(new GuidedAction.Builder(activity)
                .id(-1L)
                .icon(actionChevron)
                .title(getResources().getString(R.string.setting_info_androidid_title))
                .description(DeviceInfo.getAndroidId(getActivity()))
                .build());
        result.add(new GuidedAction.Builder(activity)
                .id(-1L)
                .icon(actionChevron)
                .title(getResources().getString(R.string.setting_info_serial_title))
                .description(Build.SERIAL)
                .build());
        result.add(new GuidedAction.Builder(activity)
                .id(2L)
                .icon(actionChevron)
                .title(getResources().getString(R.string.setting_info_ip_title))
                .build());
        result.add(new GuidedAction.Builder(activity)
                .id(3L)
                .icon(actionChevron)
                .title(getResources().getString(R.string.setting_info_ipexternal_title))
                .build());
        // The "..." placeholders keep rows 19 and 20 non-empty, so they stay enabled until
        // updateConnectionActions writes real text.
        result.add(new GuidedAction.Builder(activity)
                .id(19L)
                .icon(actionChevron)
                .title(getResources().getString(R.string.setting_info_networkadapter_title))
                .description("...")
                .build());
        result.add(new GuidedAction.Builder(activity)
                .id(20L)
                .icon(actionChevron)
                .title(getResources().getString(R.string.setting_info_networkstatus_title))
                .description("...")
                .build());

        // Row 23 exists only with this flag, which is why refreshDescriptions null-checks it.
        if (FeatureFlags.isConnectionCheckEnabled()) {
            result.add(new GuidedAction.Builder(activity)
                    .id(23L)
                    .icon(actionChevron)
                    .title(R.string.checkconnection_con_title)
                    .description(R.string.checkconnection_con_title_description)
                    .build());
        }

        if (FeatureFlags.isSourcesCheckEnabled()) {
            result.add(new GuidedAction.Builder(activity)
                    .id(16L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_sources_check))
                    .title(R.string.checkconnection_title)
                    .description(R.string.checkconnection_title_description)
                    .hasNext(true)
                    .build());
        }

        result.add(new GuidedAction.Builder(activity)
                .id(13L)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_devicememory))
                .title(getResources().getString(R.string.setting_info_devicememory_title))
                .description(getResources().getString(R.string.setting_info_devicememory_title_description))
                .hasNext(true)
                .build());

        // Rows 8, 30 and 40 get no description here; refreshDescriptions fills them from device
        // and app settings.
        result.add(new GuidedAction.Builder(activity)
                .id(8L)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_ac3_info))
                .title(getResources().getString(R.string.setting_info_enabledac3_title))
                .build());
        result.add(new GuidedAction.Builder(activity)
                .id(30L)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_hdmi_info))
                .title(getResources().getString(R.string.setting_info_enabled_hdmi_title))
                .build());
        result.add(new GuidedAction.Builder(activity)
                .id(40L)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_display_info))
                .title(getResources().getString(R.string.setting_info_enabled_display_title))
                .build());

        // Row 10 exists only with this flag; its description is the update status, which
        // refreshDescriptions recomputes on each resume.
        if (FeatureFlags.isUpdateCheckEnabled()) {
            result.add(new GuidedAction.Builder(activity)
                    .id(10L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_findnewversion))
                    .title(CapsText.getStringCaps(activity, R.string.refreshing_app_title))
                    .description(UpdateCheckTask.getUpdateStatus(activity))
                    .hasNext(true)
                    .build());
        }

        // The version row is the target of the developer-mode click counter.
        result.add(new GuidedAction.Builder(activity)
                .id(5L)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_version))
                .title(getResources().getString(R.string.setting_info_version_title))
                .build());

        // These rows appear only in the list rebuilt after developer mode is unlocked; each
        // feature flag below can still drop its row.
        if (mIsDevMode) {
            if (FeatureFlags.isNtpTimeEnabled()) {
                result.add(new GuidedAction.Builder(activity)
                        .id(21L)
                        .icon(actionChevron)
                        .title(R.string.setting_info_ntptime_title)
                        .description(R.string.nodata)
                        .build());
            }

            if (FeatureFlags.isSystemTimeEnabled()) {
                // The system time is captured once when the list is built and is not updated
                // afterwards.
                result.add(new GuidedAction.Builder(activity)
                        .id(22L)
                        .icon(actionChevron)
                        .title(R.string.setting_info_systemtime_title)
                        .description(DateTimeUtils.formatUtcDateTime(System.currentTimeMillis()))
                        .build());
            }

            result.add(new GuidedAction.Builder(activity)
                    .id(17L)
                    .icon(actionChevron)
                    .title(getResources().getString(R.string.setting_info_deviceinfo_title))
                    .description(getResources().getString(R.string.setting_info_deviceinfo_title_description))
                    .build());
            result.add(new GuidedAction.Builder(activity)
                    .id(12L)
                    .icon(actionChevron)
                    .title(getResources().getString(R.string.setting_info_buildfull_title))
                    .description(getResources().getString(R.string.setting_info_buildfull_title_description))
                    .build());
            result.add(new GuidedAction.Builder(activity)
                    .id(14L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_systemfeature))
                    .title(getResources().getString(R.string.setting_info_systemfeatures_title))
                    .description(getResources().getString(R.string.setting_info_systemfeatures_title_description))
                    .hasNext(true)
                    .build());

            if (FeatureFlags.isHeadersInfoEnabled()) {
                result.add(new GuidedAction.Builder(activity)
                        .id(15L)
                        .icon(actionChevron)
                        .title(getResources().getString(R.string.setting_info_headers_title))
                        .description(getResources().getString(R.string.setting_info_headers_title_description))
                        .build());
            }

            if (FeatureFlags.isBuildInfoEnabled()) {
                result.add(new GuidedAction.Builder(activity)
                        .id(24L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_build_info))
                        .title(getResources().getString(R.string.setting_info_buildinfo_title))
                        .description(getResources().getString(R.string.setting_info_buildinfo_title_description))
                        .hasNext(true)
                        .build());
            }
        }

        return result;
    }

    /**
     * Rows that lead to another screen (hasNext) always stay enabled. For any other row, an empty
     * description disables it; GuidedAction keeps its description as label2. Example: before the
     * IP lookup returns, row 3 has no hasNext and no description, so it is disabled.
     */
    public final void disableEmptyActions() {
        for (GuidedAction action : getActions()) {
            if (!action.hasNext() && TextUtils.isEmpty(action.getLabel2())) {
                action.setEnabled(false);
            }
        }
    }

    /**
     * Lists a summary row, a touchscreen yes/no row, and one row per named feature that
     * PackageManager reports as available on the system.
     */
    public static class SystemHeadersFragment extends SettingsGuidanceFragment {
        /**
         * Set in onCreateActionsStylist and read in onCreateActions, which relies on the stylist
         * having been created first.
         */
        public ActionStylist mStylist;

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            final Activity context = getActivity();
            final Drawable icon = AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_systemfeature);
            final String yes = context.getString(R.string.yes);
            final String no = context.getString(R.string.no);

            actions.add(ApplicationBase.buildBlankAction(context));
            actions.add(ApplicationBase.buildSpacerAction(context));

            actions.add(new GuidedAction.Builder(context)
                    .id(1L)
                    .icon(icon)
                    .title(context.getString(R.string.summary))
                    .build());
            actions.add(new GuidedAction.Builder(context)
                    .id(2L)
                    .icon(icon)
                    .title("Has touchscreen")
                    .description(!DeviceInfo.hasTouchscreen(context) ? no : yes)
                    .build());

            FeatureInfo[] systemFeatuteres = context.getPackageManager().getSystemAvailableFeatures();

            // Every feature row is built with id 3, the same id registered here as hidden.
            mStylist.setHiddenIds(new Long[]{3L});
            for (FeatureInfo feature : systemFeatuteres) {
                // PackageManager reports the OpenGL ES version as a FeatureInfo with a null name;
                // such entries are skipped.
                if (feature.name != null) {
                    actions.add(new GuidedAction.Builder(context)
                            .id(3L)
                            .icon(icon)
                            .title(feature.name)
                            .build());
                }
            }
        }

        @Override
        public GuidedActionsStylist onCreateActionsStylist() {
            mStylist = new ActionStylist();
            mStylist.setStyleMode(2);
            return mStylist;
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getResources().getString(R.string.setting_info_systemfeatures_title);
            String breadcrumb = getResources().getString(R.string.setting_info_systemfeatures_title_description);
            String description = getResources().getString(R.string.setting_reference_title);
            Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_systemfeature);
            return new GuidanceStylist.Guidance(title, breadcrumb, description, icon);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // The summary row opens the info dialog. Any other row shows its description, or an
            // empty body when it has none, as is the case for the feature rows.
            if ((int) action.getId() == 1) {
                DialogHelper.showInfoDialog(getActivity(), action.getTitle().toString(), DeviceInfo.getSystemSummary(getActivity()));
            } else {
                DialogHelper.showDialog(getActivity(), action.getTitle().toString(), TextUtils.isEmpty(action.getDescription()) ? "" : action.getDescription().toString());
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescription(R.string.setting_info_systemfeatures_content_description);
        }
    }

    /**
     * A menu of two entries that open the free-memory and used-memory screens; any other id is
     * ignored.
     */
    public static class DeviceMemoryFragment extends SettingsGuidanceFragment {
        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            final Activity context = getActivity();
            actions.add(ApplicationBase.buildBlankAction(context));
            actions.add(ApplicationBase.buildSpacerAction(context));

            actions.add(new GuidedAction.Builder(context)
                    .id(1L)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_memory))
                    .title(context.getString(R.string.setting_info_freememory_title))
                    .description(context.getString(R.string.setting_info_freememory_title_description))
                    .hasNext(true)
                    .build());

            actions.add(new GuidedAction.Builder(context)
                    .id(2L)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_memory_used))
                    .title(context.getString(R.string.setting_info_usedmemory_title))
                    .description(context.getString(R.string.setting_info_usedmemory_title_description))
                    .hasNext(true)
                    .build());
        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getString(R.string.setting_info_devicememory_title);
            String apptitle = getString(R.string.setting_info_devicememory_title_description);
            String description = getString(R.string.setting_reference_title);
            Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_devicememory);
            return new GuidanceStylist.Guidance(title, apptitle, description, icon);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            final Activity activity = getActivity();
            final int actionId = (int) action.getId();

            switch (actionId) {
                case 1:
                    ActionIconStepFragment.add(getFragmentManager(), new FreeMemoryFragment());
                    break;
                case 2:
                    ActionIconStepFragment.add(getFragmentManager(), new UsedMemoryFragment());
                    break;
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescription(R.string.setting_info_devicememory_content_description);
        }
    }

    /**
     * Shows three pairs of numbers, for internal storage, external storage and RAM. Each pair is
     * formatted as "first / second" with StringUtils.formatSize, or as "unknow" when the getter
     * returns null.
     */
    public static class FreeMemoryFragment extends SettingsGuidanceFragment {
        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            ((ActionStylist) getGuidedActionsStylist()).setStyleMode(2);
            final Activity activity = getActivity();

            actions.add(ApplicationBase.buildBlankAction(activity));
            actions.add(ApplicationBase.buildSpacerAction(activity));

            Pair<Long, Long> internalMem = DeviceInfo.getStorageSpace(activity);
            actions.add(new GuidedAction.Builder(activity)
                    .id(-1)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_memory_internal))
                    .title(R.string.setting_info_freememory_internalspace_title)
                    .description(internalMem == null ? "unknow" : StringUtils.formatSize(internalMem.first) + " / " + StringUtils.formatSize(internalMem.second))
                    .build());

            Pair<Long, Long> externalMem = DeviceInfo.getExternalStorageSpace();
            actions.add(new GuidedAction.Builder(activity)
                    .id(-1)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_memory_external))
                    .title(R.string.setting_info_freememry_externalspace_title)
                    .description(externalMem == null ? "unknow" : StringUtils.formatSize(externalMem.first) + " / " + StringUtils.formatSize(externalMem.second))
                    .build());

            Pair<Long, Long> ramMem = DeviceInfo.getRamSizes(activity);
            actions.add(new GuidedAction.Builder(activity)
                    .id(-1)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_memory_ram))
                    .title(R.string.setting_info_freememory_memory_title)
                    .description(ramMem != null ? StringUtils.formatSize(ramMem.first) + " / " + StringUtils.formatSize(ramMem.second) : "unknow")
                    .build());
        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getResources().getString(R.string.setting_info_freememory_title);
            String breadcrumb = getResources().getString(R.string.setting_info_freememory_title_description);
            String description = getResources().getString(R.string.setting_info_devicememory_title);
            Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_memory);
            return new GuidanceStylist.Guidance(title, breadcrumb, description, icon);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // All three rows are built with non-null descriptions, which the toString call relies
            // on.
            DialogHelper.showDialog(getActivity(), action.getTitle().toString(), action.getDescription().toString());
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescription(R.string.setting_info_freememory_content_description);
        }
    }

    /**
     * Lists database files, cache files and cache directories, grouped under uppercase header
     * rows. Each row's description is either a size and a canonical path on two lines, or the
     * not-found text.
     */
    public static class UsedMemoryFragment extends SettingsGuidanceFragment {
        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            ((ActionStylist) getGuidedActionsStylist()).setStyleMode(2);
            final Activity activity = getActivity();
            final Drawable actionChevron = AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_memory_used);

            actions.add(ApplicationBase.buildBlankAction(activity));
            actions.add(ApplicationBase.buildSpacerAction(activity));

            // Header rows share one id and have no icon or description; a click on one ends at the
            // null check in onGuidedActionClicked.
            actions.add(new GuidedAction.Builder(activity)
                    .id(-9223372036854775804L)
                    .title(getString(R.string.setting_info_usedmemory_db_group).toUpperCase())
                    .build());
            actions.add(new GuidedAction.Builder(activity)
                    .id(-1)
                    .icon(actionChevron)
                    .title(R.string.setting_info_usedmemory_dbplaylist_title)
                    .description(describeFile(activity, activity.getDatabasePath("base.db")))
                    .build());
            actions.add(new GuidedAction.Builder(activity)
                    .id(-1)
                    .icon(actionChevron)
                    .title(R.string.setting_info_usedmemory_dbepg_title)
                    .description(describeFile(activity, activity.getDatabasePath("epg.db")))
                    .build());

            actions.add(new GuidedAction.Builder(activity)
                    .id(-9223372036854775804L)
                    .title(getString(R.string.setting_info_usedmemory_cachefiles_group).toUpperCase())
                    .build());
            actions.add(new GuidedAction.Builder(activity)
                    .id(-1)
                    .icon(actionChevron)
                    .title(R.string.setting_info_usedmemory_cachefiles_epgcompressed_title)
                    .description(describeFile(activity, StorageUtils.getCompressedEpgFile()))
                    .build());
            actions.add(new GuidedAction.Builder(activity)
                    .id(-1)
                    .icon(actionChevron)
                    .title(R.string.setting_info_usedmemory_cachefiles_epgsource_title)
                    .description(describeFile(activity, StorageUtils.getEpgSourceDir()))
                    .build());
            actions.add(new GuidedAction.Builder(activity)
                    .id(-1)
                    .icon(actionChevron)
                    .title(R.string.setting_info_usedmemory_cachefiles_enginelogs_title)
                    .description(describeFile(activity, StorageUtils.getEngineLogsFile()))
                    .build());
            actions.add(new GuidedAction.Builder(activity)
                    .id(-1)
                    .icon(actionChevron)
                    .title(R.string.setting_info_usedmemory_cachefiles_dblogs_title)
                    .description(describeFile(activity, StorageUtils.getDbLogsFile()))
                    .build());
            actions.add(new GuidedAction.Builder(activity)
                    .id(-1)
                    .icon(actionChevron)
                    .title(R.string.setting_info_usedmemory_cachefiles_update_title)
                    .description(describeFile(activity, StorageUtils.getUpdateFile()))
                    .build());
            actions.add(new GuidedAction.Builder(activity)
                    .id(-1)
                    .icon(actionChevron)
                    .title(R.string.setting_info_usedmemory_messages_title)
                    .description(describeFile(activity, StorageUtils.getMessagesFile()))
                    .build());

            actions.add(new GuidedAction.Builder(activity)
                    .id(-9223372036854775804L)
                    .title(getString(R.string.setting_info_usedmemory_cachedirs_group).toUpperCase())
                    .build());
            // The cache directory is taken from the application context returned by
            // ApplicationBase.getAppContext.
            actions.add(new GuidedAction.Builder(activity)
                    .id(-1)
                    .icon(actionChevron)
                    .title(R.string.setting_info_usedmemory_cachedirs_cache_title)
                    .description(describeDirectory(activity, ApplicationBase.getAppContext().getCacheDir()))
                    .build());
            actions.add(new GuidedAction.Builder(activity)
                    .id(-1)
                    .icon(actionChevron)
                    .title(R.string.setting_info_usedmemory_cachedirs_sources_title)
                    .description(describeDirectory(activity, StorageUtils.getSourcesDir()))
                    .build());
            actions.add(new GuidedAction.Builder(activity)
                    .id(-1)
                    .icon(actionChevron)
                    .title(R.string.setting_info_usedmemory_cachedirs_sources_build_title)
                    .description(describeDirectory(activity, StorageUtils.getBuildSourcesDir()))
                    .build());
            actions.add(new GuidedAction.Builder(activity)
                    .id(-1)
                    .icon(actionChevron)
                    .title(R.string.setting_info_usedmemory_cachedirs_sources_cloud_title)
                    .description(describeDirectory(activity, StorageUtils.getCloudSourcesDir()))
                    .build());
            actions.add(new GuidedAction.Builder(activity)
                    .id(-1)
                    .icon(actionChevron)
                    .title(R.string.setting_info_usedmemory_cachedirs_sources_manual_title)
                    .description(describeDirectory(activity, StorageUtils.getManualSourcesDir()))
                    .build());
            actions.add(new GuidedAction.Builder(activity)
                    .id(-1)
                    .icon(actionChevron)
                    .title(R.string.setting_info_usedmemory_cachedirs_graphics_title)
                    .description(describeDirectory(activity, ImageLoaderManager.getDiskCacheDirectory()))
                    .build());
            actions.add(new GuidedAction.Builder(activity)
                    .id(-1)
                    .icon(actionChevron)
                    .title(R.string.setting_info_usedmemory_cachedirs_logcat_title)
                    .description(describeDirectory(activity, StorageUtils.getLogcatDir()))
                    .build());
            actions.add(new GuidedAction.Builder(activity)
                    .id(-1)
                    .icon(actionChevron)
                    .title(R.string.setting_info_usedmemory_cachedirs_enginelogs_title)
                    .description(describeDirectory(activity, StorageUtils.getMediaEngineLogsDir()))
                    .build());
            actions.add(new GuidedAction.Builder(activity)
                    .id(-1)
                    .icon(actionChevron)
                    .title(R.string.setting_info_usedmemory_cachedirs_recomendedapk_title)
                    .description(describeDirectory(activity, StorageUtils.getRecommendedApkDir()))
                    .build());

            actions.add(new GuidedAction.Builder(activity)
                    .id(-1)
                    .icon(actionChevron)
                    .title(R.string.setting_info_usedmemory_downloaded_title)
                    .description(describeDirectory(activity, StorageUtils.getDownloadedDir()))
                    .build());
        }

        @Override
        public GuidedActionsStylist onCreateActionsStylist() {
            ActionStylist stylist = new ActionStylist();
            stylist.setHiddenIds(new Long[]{
                    -9223372036854775806L
            });
            return stylist;
        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getResources().getString(R.string.setting_info_usedmemory_title);
            String apptitle = getResources().getString(R.string.setting_info_usedmemory_title_description);
            String description = getResources().getString(R.string.setting_info_devicememory_title);
            Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_memory_used);
            return new GuidanceStylist.Guidance(title, apptitle, description, icon);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // Header rows, which have no description, end here.
            if (action == null || action.getDescription() == null) {
                return;
            }

            String description = action.getDescription().toString();
            // A description such as a size text, a newline and a path yields everything after the
            // first newline, here the path, as the extra dialog argument. A description without a
            // newline, such as a single-line not-found text, goes to the plain dialog.
            int index = description.indexOf("\n");

            if (index > -1) {
                String extra = description.substring(index + 1);
                DialogHelper.showInfoDialog(getActivity(), action.getTitle().toString(), action.getDescription().toString(), extra);
            } else {
                DialogHelper.showDialog(getActivity(), action.getTitle().toString(), action.getDescription().toString());
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescription(R.string.setting_info_usedmemory_content_description);
        }

        /**
         * Falls back to the not-found text when the file is null or missing. If getCanonicalFile
         * throws, the assignment is never reached and the not-found text is returned as well.
         */
        public final String describeFile(Context context, File file) {
            String descr = context.getString(R.string.setting_info_usedmemory_notfound);

            try {
                if (file != null && file.exists()) {
                    descr = StringUtils.formatSize(file.length()) + "\n" + file.getCanonicalFile().toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return descr;
        }

        /**
         * Same shape as describeFile, except the size is the recursive total from
         * getDirectorySize.
         */
        public final String describeDirectory(Context context, File file) {
            String descr = context.getString(R.string.setting_info_usedmemory_notfound);

            try {
                if (file != null && file.exists()) {
                    descr = StringUtils.formatSize(getDirectorySize(file)) + "\n" + file.getCanonicalFile().toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return descr;
        }

        /**
         * Adds the lengths of plain files and recurses into every other entry. An exception ends
         * the walk at that level and returns the sum gathered so far; if listFiles returns null,
         * the loop throws at once and that directory counts as 0.
         */
        public static long getDirectorySize(File dir) {
            long size = 0L;

            try {
                if (dir != null && dir.exists() && dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    for (File file : files) {
                        if (file.isFile()) {
                            size += file.length();
                        } else {
                            size += getDirectorySize(file);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return size;
        }
    }

    /**
     * An inner class, so it can write into this fragment's rows. onPreExecute and onPostExecute
     * run on the main thread, and doInBackground runs on the thread pool. A failed URL starts the
     * next task in the chain.
     */
    public class LinkCheckTask extends AsyncTask<Void, Void, Void> {
        /**
         * An empty report tells onPostExecute that there is nothing to show.
         */
        public String mReport = "";
        public ArrayList<String> mUrls;
        public int mIndex;

        public LinkCheckTask(int index) {
            mIndex = index;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The list is rebuilt for every task: non-empty custom source URLs first, then the
            // stored build link when its flag is set and the link is non-empty.
            mUrls = new ArrayList<>();

            if (FeatureFlags.hasCustomSources()) {
                for (String link : FeatureFlags.getSourceUrls()) {
                    if (!link.isEmpty()) {
                        mUrls.add(link);
                    }
                }
            }

            if (FeatureFlags.hasBuildLink()) {
                if (!AppSettings.getBuildSourceLink(getActivity()).isEmpty()) {
                    mUrls.add(AppSettings.getBuildSourceLink(getActivity()));
                }
            }

            // An out-of-range index leaves row 23 untouched, and doInBackground then does nothing.
            if (mUrls.size() > mIndex) {
                String linkStr = mUrls.get(mIndex);

                // Uses the same label rule as refreshDescriptions, but counts from the task's
                // index. Example: index 1 with three configured URLs gives "build_link 2/3".
                if (!linkStr.equalsIgnoreCase(AppSettings.getBuildSourceLink(getActivity())) && !DeviceInfo.isDefaultBuildSource()) {
                    linkStr = "build_link " + (mIndex + 1) + "/" + FeatureFlags.getSourceUrls().length;
                }

                linkStr += "\nLoading";
                findActionById(23L).setDescription(linkStr);
                notifyActionChanged(findActionPositionById(23L));
            }
        }

        @Override
        public Void doInBackground(Void... params) {
            if (mUrls.size() > mIndex) {
                HttpResult httpResult = HttpHelper.fetch(mUrls.get(mIndex));
                // After each fetch, ConnectionLinkCheckerWork.runCheck is also called on this
                // background thread, whatever the fetch result.
                ConnectionLinkCheckerWork.runCheck();

                if (httpResult.isSuccess()) {
                    mReport = "Ok";
                } else {
                    mReport = httpResult.getMessage();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            // With nothing fetched, or an empty error message, row 23 keeps whatever onPreExecute
            // wrote.
            if (TextUtils.isEmpty(mReport)) {
                return;
            }

            String linkStr = mUrls.get(mIndex);

            if (!linkStr.equalsIgnoreCase(AppSettings.getBuildSourceLink(getActivity())) && !DeviceInfo.isDefaultBuildSource()) {
                linkStr = "build_link " + (mIndex + 1) + "/" + FeatureFlags.getSourceUrls().length;
            }

            linkStr += "\n" + mReport;
            findActionById(23L).setDescription(linkStr);
            notifyActionChanged(findActionPositionById(23L));

            // The chain stops at the first "Ok" or after the last URL. Example: with two URLs and
            // a failed first fetch, startLinkCheck(1) replaces mLinkRequestTask with a probe of
            // the second.
            if (!mReport.equals("Ok") && mUrls.size() > mIndex + 1) {
                startLinkCheck(mIndex + 1);
            }
        }
    }

    /**
     * Another name for newInstance, returning a new fragment with developer mode off.
     */
    public static InfoFragment create() {
        return newInstance();
    }
}
