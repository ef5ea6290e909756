/*
 * Builds a leanback guided-step debug settings screen and the nested step fragments it opens.
 * These cover saving and sending logcat, player-engine and database logs, sending typed feedback,
 * and choosing a contact email from device accounts. Each fragment creates its rows in
 * onCreateActions or by rebuilding them in onResume from AppSettings and FeatureFlags. A click
 * dispatches on the row id and then pushes another SettingsGuidanceFragment through
 * ActionIconStepFragment.add, opens a DialogHelper dialog, or starts an activity. The top-level
 * fragment also keeps two LiveData observers that refresh row descriptions and alpha. The send
 * paths call checkEmailExists first, and most also require ConnectivityChecks.isOnline.
 */
package app.ui;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import androidx.lifecycle.Observer;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import team.anterra.player.ApplicationBase;
import team.anterra.player.ui.activities.ActivityKeycodes;
import team.anterra.player.webview.ActivityWebview;
import team.anterra.player.works.AdapterRestoreCheckerWork;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Top-level debug step. Rows are created once in onCreateActions. onResume then rewrites their
 * descriptions, enabled state and visibility, because nested steps and dialogs may have changed
 * the underlying settings while this step was paused.
 */
public class DebugSettingsFragment extends SettingsGuidanceFragment {

    /**
     * Row ids for the top-level list. The nested fragments reuse 1, 2 and 3 for unrelated rows, so
     * a case label in a switch means something only within the fragment whose action list built
     * that id.
     */
    private static final int ACTION_ID_CODELOG = 100;
    private static final int ACTION_ID_EMAIL = 1;
    private static final int ACTION_ID_LOGCAT = 2;
    private static final int ACTION_ID_ENGINE_LOG = 3;
    private static final int ACTION_ID_DATABASE_LOG = 4;
    /**
     * This id is used for the row whose title and description come from the crash-report setting
     * and timestamp, as built below and refreshed in onResume.
     */
    private static final int ACTION_ID_ACCOUNT = 5;
    private static final int ACTION_ID_DEBUG_USERMESSAGES = 6;
    private static final int ACTION_ID_TESTBUTTONS = 7;
    private static final int ACTION_ID_WEBVIEW = 8;
    private static final int ACTION_ID_ADAPTER_TEST = 9;
    private static final int ACTION_ID_AD_TEST = 10;
    private static final int ACTION_ID_SHOW_FULL_DEVICE_INFO = 20;
    private static final int ACTION_ID_CRASHID = 30;

    /**
     * Observes TimerLiveData through observeForever, which has no lifecycle owner. onResume adds
     * it and onPause removes it. The isAdded check still guards against a value arriving while the
     * fragment is detached, when getActivity and getContext would be null.
     */
    public Observer<Pair<Integer, Boolean>> pairObserver = new Observer<Pair<Integer, Boolean>>() {
        @Override
        public void onChanged(@Nullable Pair<Integer, Boolean> val) {
            if (isAdded()) {
                // findActionById may return null if the row is not in the current list, so the
                // whole update is skipped in that case.
                GuidedAction action = findActionById(ACTION_ID_ADAPTER_TEST);
                if (action != null) {
                    action.setDescription(TimerLiveData.formatPair(getActivity(), val));
                    // The leanback list does not rebind a row when an action's fields change, so
                    // every setDescription in this file is followed by notifyActionChanged at the
                    // row's position.
                    notifyActionChanged(findActionPositionById(ACTION_ID_ADAPTER_TEST));
                    setActionDescription(ACTION_ID_ADAPTER_TEST, getContext().getString(R.string.off));
                    // Re-applies the alpha and description rules of updateActionVisibility after
                    // the row changed.
                    updateVisibility(DebugSettingsFragment.this);
                }
            }
        }
    };

    /**
     * Ids passed to hideActions on every resume. The user-messages row is still built and its
     * description is still refreshed in onResume, but it stays hidden.
     */
    public int[] disabledIds = new int[]{ACTION_ID_DEBUG_USERMESSAGES};

    /**
     * Static entry point used from the anonymous observer; it only forwards to the fragment's
     * updateActionVisibility.
     */
    public static void updateVisibility(DebugSettingsFragment fragment) {
        fragment.updateActionVisibility();
    }

    /**
     * Tests only whether the directory from StorageUtils.getMediaEngineLogsDir exists, not whether
     * it holds files, so an existing empty directory returns true. When it is absent and
     * showWarning is set, a warning toast is posted and false is returned. EngineLogFragment uses
     * this check both to hide its save and send rows and to gate sending.
     */
    public static boolean checkLogcatExists(Context context, boolean showWarning) {
        File logFile = StorageUtils.getMediaEngineLogsDir();
        boolean isExist = logFile.exists();
        if(!isExist && showWarning) {
            ToastUtils.postWarningRes(context, R.string.toast_logcat_zip_empty);
        }
        return isExist;
    }

    /**
     * The title is stored under "param_overtitle" and read back as the breadcrumb in
     * onCreateGuidance. That method calls getArguments without a null check, so this fragment must
     * be created here rather than with the bare constructor.
     */
    public static DebugSettingsFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("param_overtitle", title);
        DebugSettingsFragment f = new DebugSettingsFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is the lifecycle owner, so this observer is removed automatically on
        // destroy. It reruns updateActionVisibility on every connection-state emission while the
        // fragment is at least started.
        ConnectionStateLiveData.getInstance().observe(this, state -> updateActionVisibility());
    }


    /**
     * Every list in this file starts with the blank row and the close row from ApplicationBase, so
     * real rows begin at position 2. Rows that depend on a FeatureFlags check are simply not added
     * when the flag is off.
     */
    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        Activity activity = getActivity();
        actions.add((ApplicationBase.buildBlankAction(activity)));
        actions.add((ApplicationBase.buildCloseAction(activity)));

        actions.add(new GuidedAction.Builder(activity)
                .id(ACTION_ID_CODELOG)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_settings_debug))
                .title(getResources().getString(R.string.setting_debug_user_title))
                .description(getResources().getString(R.string.setting_debug_user_title_description))
                .hasNext(true).build());

        // When the email flag is off, no row carries ACTION_ID_EMAIL, yet updateActionVisibility
        // still passes that id to updateActionAlpha. Any code that touches a flag-gated row by id
        // has to tolerate its absence.
        if(FeatureFlags.isEmailEnabled()) {
            actions.add(new GuidedAction.Builder(activity)
                    .id(ACTION_ID_EMAIL)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_settings_debug_sendinfo))
                    .title(getResources().getString(R.string.setting_debug_sendinfo_title))
                    .description(getResources().getString(R.string.setting_debug_sendinfo_title_description))
                    .build());
        }
        actions.add(new GuidedAction.Builder(activity)
                .id(ACTION_ID_LOGCAT)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_settings_debug_logcat))
                .title(getResources().getString(R.string.setting_debug_logcat_title))
                .description(getResources().getString(R.string.setting_debug_logcat_title_description))
                .hasNext(true).build());

        if(FeatureFlags.isEngineLogEnabled()) {
            actions.add(new GuidedAction.Builder(activity)
                    .id(ACTION_ID_ENGINE_LOG)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_engine))
                    .title(getResources().getString(R.string.setting_debug_enginelog_title))
                    .description(getResources().getString(R.string.setting_debug_enginelog_title_description))
                    .hasNext(true).build());
        }

        actions.add(new GuidedAction.Builder(activity)
                .id(ACTION_ID_DATABASE_LOG)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_settings_debug_db))
                .title(getResources().getString(R.string.setting_debug_dblog_title))
                .description(getResources().getString(R.string.setting_debug_dblog_title_description))
                .hasNext(true).build());

        actions.add(new GuidedAction.Builder(activity)
                .id(ACTION_ID_DEBUG_USERMESSAGES)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_debug_showinfo))
                .title(getResources().getString(R.string.setting_debug_showmessages_title))
                .hasNext(true).build());

        // Constants.getOnOffLabels is indexed 0 for on and 1 for off. The same convention is used
        // for the user-messages row in onResume and for the player-log toggle in
        // EngineLogFragment.
        if(FeatureFlags.isDevInfoEnabled()) {
            actions.add(new GuidedAction.Builder(activity)
                    .id(ACTION_ID_SHOW_FULL_DEVICE_INFO)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_debug_full_info))
                    .title(getResources().getString(R.string.setting_debug_dev_title))
                    .description(Constants.getOnOffLabels()[DeviceInfo.isFullInfoVisible() ? 0 : 1])
                    .build());
        }

        actions.add(new GuidedAction.Builder(activity)
                .id(ACTION_ID_TESTBUTTONS)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_debug_testkeys))
                .title(getString(R.string.setting_debug_keycode_title))
                .description(getString(R.string.setting_debug_keycode_title_description))
                .build());

        if(FeatureFlags.isWebBrowserTestEnabled()) {
            actions.add(new GuidedAction.Builder(activity)
                    .id(ACTION_ID_WEBVIEW)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_debug_testbrowser))
                    .title(getString(R.string.setting_debug_testwebbrowser_title))
                    .description(getString(R.string.setting_debug_testwebbrowser_title_description))
                    .build());
        }

        actions.add(new GuidedAction.Builder(activity)
                .id(ACTION_ID_ADAPTER_TEST)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_debug_testadapter))
                .title(R.string.checkadapter_title)
                .description(R.string.checkadapter_title_description)
                .build());

        // This row is built disabled, and onGuidedActionClicked has no case for ACTION_ID_AD_TEST.
        if(FeatureFlags.isAdsTestEnabled()) {
            actions.add(new GuidedAction.Builder(activity)
                    .id(ACTION_ID_AD_TEST)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_ads))
                    .title(getResources().getString(R.string.setting_info_testads_title))
                    .description(getResources().getString(R.string.setting_info_testads_title_description))
                    .enabled(false).build());
        }

         // Enabled only when a non-zero crash-report timestamp is stored. The row gets no
         // description here; onResume fills it in.
         actions.add(new GuidedAction.Builder(activity)
                 .id(ACTION_ID_ACCOUNT)
                 .enabled(AppSettings.getCrashReportTimestamp(activity) != 0L)
                 .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_reporttime))
                 .title(getResources().getString(R.string.setting_debug_emaillogcat_crashreport_title))
                 .build());

        if(FeatureFlags.isSentryEnabled()) {

            // The stored crash id "0" is treated as "none recorded". In that case the row shows
            // the "no crash" string and is disabled. Otherwise the description is the id and the
            // info on two lines, for example "abc123\nNullPointerException".
            String crashIdAndInfo = AppSettings.getCrashId(activity);
            String crashInfo = AppSettings.getCrashInfo(activity);
            String crashIDText;

            if(crashIdAndInfo.equals("0")) {
                crashIDText = getResources().getString(R.string.setting_info_crash_sentry_no);
            } else {
                crashIDText = crashIdAndInfo + "\n" + crashInfo;
            }

            actions.add(new GuidedAction.Builder(activity)
                    .id(ACTION_ID_CRASHID)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_log_sended_last))
                    .title(getResources().getString(R.string.setting_info_crash_sentry_id))
                    .description(crashIDText)
                    .enabled(!crashIdAndInfo.equals("0"))
                    .build());
        }

        //запросим права если нет
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // A request is made when either GET_ACCOUNTS or WRITE_EXTERNAL_STORAGE is missing. The
            // request also includes READ_CONTACTS, which the condition does not test. The SDK
            // check limits this to runtime-permission platforms, API 23 and above.
            if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED
                    || (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED))
            {
                String[] permissions = new String[]{
                        Manifest.permission.GET_ACCOUNTS,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                // The request code is 0, and this fragment contains no result handler. Rows that
                // need the grant check it again themselves when clicked.
                ActivityCompat.requestPermissions(activity, permissions, 0);
            }
        }
    }

    /**
     * Assigns action ids to the numbered types of ActionStylist; what each type number means is
     * decided inside ActionStylist. One id may sit in several type lists, as ACTION_ID_TESTBUTTONS
     * does for types 1, 4 and 5.
     */
    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        ActionStylist stylist = new ActionStylist();
        // setHeaderIds takes a Long array, unlike the int arrays used for the typed id lists.
        stylist.setHeaderIds(new Long[]{-9223372036854775806L});
        stylist.setActionIdsForType(2, new int[]{ACTION_ID_ACCOUNT, ACTION_ID_SHOW_FULL_DEVICE_INFO, ACTION_ID_CRASHID});
        stylist.setActionIdsForType(1, new int[]{ACTION_ID_TESTBUTTONS, ACTION_ID_WEBVIEW});
        stylist.setActionIdsForType(3, new int[]{ACTION_ID_EMAIL, ACTION_ID_ADAPTER_TEST});
        stylist.setActionIdsForType(4, new int[]{ACTION_ID_TESTBUTTONS});
        stylist.setActionIdsForType(5, new int[]{ACTION_ID_TESTBUTTONS});
        return stylist;
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getResources().getString(R.string.setting_debug_title);
        String name = getResources().getString(R.string.setting_debug_title_description);
        // Breadcrumb text comes from newInstance. Without arguments this line throws, because
        // getArguments returns null.
        String breadcrumb =  getArguments().getString("param_overtitle");
        Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_debug);
        return new GuidanceStylist.Guidance(title, name, breadcrumb, icon);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        Context context = getActivity();
        // Action ids are longs in GuidedAction, so they are cast to int to match the int
        // constants. Ids that match no case, such as the blank, close and ad-test rows, fall
        // through without effect here.
        switch ((int) action.getId()) {
            case ACTION_ID_CODELOG:
                ActionIconStepFragment.add(getFragmentManager(), new UserSettingsFragment());
                break;
            case ACTION_ID_EMAIL:
                // The && order means the online check runs first. When offline, checkEmailExists
                // is never reached, so its missing-email toast is not shown and nothing else
                // happens either.
                if(ConnectivityChecks.isOnline() && checkEmailExists(context)) {
                    String reportId = FeedbackReport.getReportId();
                    ToastUtils.showNotification(context, context.getString(R.string.toast_log_sended) + " #" + reportId);
                    // The account row is always built in onCreateActions, so this lookup is not
                    // null-checked. Its description is replaced by the current crash-report text.
                    findActionById(ACTION_ID_ACCOUNT).setDescription(AppSettings.getCrashReportText(context));
                    notifyActionChanged(findActionPositionById(ACTION_ID_ACCOUNT));
                }
                break;

            case ACTION_ID_LOGCAT:
                ActionIconStepFragment.add(getFragmentManager(), new LogcatFragment());
                break;

            case ACTION_ID_ENGINE_LOG:
                ActionIconStepFragment.add(getFragmentManager(), new EngineLogFragment());
                break;

            case ACTION_ID_DATABASE_LOG:
                ActionIconStepFragment.add(getFragmentManager(), new DatabaseLogFragment());
                break;

            // The braces give the local fragment variable its own scope inside the switch. The
            // choice step starts selected according to the current debug-messages setting.
            case ACTION_ID_DEBUG_USERMESSAGES: {
                ChoiceStepFragment fragment = ChoiceStepFragment.newInstance(getResources().getString(R.string.setting_debug_title),
                        getResources().getString(R.string.setting_debug_showmessages_title),
                        getResources().getString(R.string.setting_debug_showmessages_title_description),
                        getResources().getString(R.string.setting_debug_showmessages_content_description),
                        R.drawable.ic_guideaction_debug_showinfo,
                        null,
                        AppSettings.isDebugMessagesEnabled(context),
                        null);
                // Button 0 stores true and any other button stores false. The lambda captures the
                // activity context, which it uses after the choice step returns. onResume then
                // shows the new value.
                fragment.setActionListener((buttonId, extras) -> AppSettings.setDebugMessagesEnabled(context, buttonId == 0));
                ActionIconStepFragment.add(getFragmentManager(), fragment);
            } break;
            case ACTION_ID_TESTBUTTONS:
                ActivityKeycodes.start(getActivity());
                break;

            // When offline nothing happens and no toast is shown. When online but the device
            // reports no WebView, a warning toast is posted instead of opening ActivityWebview.
            case ACTION_ID_WEBVIEW:
                if(ConnectivityChecks.isOnline()) {
                    if (context != null) {
                        if(!DeviceInfo.isWebViewAvailable(context)) {
                            ToastUtils.postWarningRes(context, R.string.toast_webview_missing);
                        } else {
                            // Opens the configured homepage under the test-browser title. The
                            // final true is passed through to ActivityWebview.open unchanged.
                            ActivityWebview.open(context, context.getString(R.string.setting_debug_testwebbrowser_title), ApplicationBase.getAppName(), AppSettings.getWebBrowserHomepage(context), true);
                        }
                    }
                }
                break;

            case ACTION_ID_SHOW_FULL_DEVICE_INFO:
                // Shows the row's own title and on/off description in a message dialog. The row is
                // added only when FeatureFlags.isDevInfoEnabled is true.
                DialogHelper.showMessage(context, action.getTitle().toString(), action.getDescription().toString());
                break;

            // AdapterRestoreCheckerWork.run is started only when DeviceInfo reports no adapter
            // available. With an adapter present, the click does nothing.
            case ACTION_ID_ADAPTER_TEST:
                if (isAdded()) {
                if(context != null) {
                    if (!DeviceInfo.isAdapterAvailable(context)) {
                        AdapterRestoreCheckerWork.run();
                    }
                    }
                }
                break;

            case ACTION_ID_CRASHID: {
                if (isAdded()) {
                if(getActivity() != null) {
                    final long currentLastTime = ApplicationBase.getCurrentTimeSeconds();
                    final long crashLastTime = AppSettings.getLastReportTime(context);
                    // Both times are in seconds, so the 30-minute window is 1800. Example: now
                    // 10000 and last report 9000 give 1000, which is below 1800, so the
                    // recently-sent dialog appears. A gap of 2000 opens the action dialog. A
                    // negative gap, from a stored time ahead of the clock, also counts as recent.
                    long timeDifference = currentLastTime - crashLastTime;

                    //если с прошлой отправки не прошло 30мин
                    if (timeDifference < 30 * 60) {
                        DialogHelper.showRecentlySentDialog(getActivity());
                    } else if (timeDifference >= 30 * 60) {
                        // The dialog's second button is labelled copy and arrives as onCancel.
                        // Confirm and dismiss do nothing.
                        DialogHelper.showActionDialog(context, action.getTitle().toString(), action.getDescription().toString(), getString(R.string.ok), getString(R.string.copy), new DialogHelper.ActionCallback() {
                            @Override
                            public void onConfirm() {
                            }

                            @Override
                            public void onCancel() {
                                // The callback runs after the dialog closes, when the fragment may
                                // already be gone, so isAdded is checked again. Only the crash id
                                // is copied, not the info text shown with it.
                                if (isAdded()) {
                                if (context != null) {
                                    String crashId = AppSettings.getCrashId(context);
                                    AndroidUtils.copyToClipboard(context, crashId);
                                    ToastUtils.postInfoRes(context, R.string.copied);
                                }
                                }
                            }

                            @Override
                            public void onDismiss() {
                            }
                        });
                    }
                }
                }
            } break;
            case ACTION_ID_ACCOUNT: {
                // A description equal to the "never" string, ignoring case, gets a plain message
                // dialog with no copy button. The break leaves the switch before the action dialog
                // below.
                if (action.getDescription().toString().equalsIgnoreCase(context.getString(R.string.never))) {
                    DialogHelper.showMessage(context, action.getTitle().toString(), action.getDescription().toString());
                    break;
                }
                DialogHelper.showActionDialog(context, action.getTitle().toString(), action.getDescription().toString(), getString(R.string.ok), getString(R.string.copy), new DialogHelper.ActionCallback() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                        // Copies the whole row description, which is the text onResume or the
                        // email branch last set.
                        AndroidUtils.copyToClipboard(context, action.getDescription().toString());
                        ToastUtils.postInfoRes(context, R.string.copied);
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
            } break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with observeForever in onResume. Without this removal, the observer would keep
        // firing while paused and would hold a reference to this fragment.
        TimerLiveData.getInstance().removeObserver(pairObserver);
    }

    @Override
    public void onResume() {
        super.onResume();

        Context context = getActivity();

        // Not null-checked, because onCreateActions always adds this row even though disabledIds
        // hides it. The debug-messages choice step may have changed the value while this fragment
        // was paused.
        GuidedAction messagesAction = findActionById(ACTION_ID_DEBUG_USERMESSAGES);
        messagesAction.setDescription(Constants.getOnOffLabels()[AppSettings.isDebugMessagesEnabled(context) ? 0 : 1]);
        notifyActionChanged(findActionPositionById(ACTION_ID_DEBUG_USERMESSAGES));

        findActionById(ACTION_ID_ACCOUNT).setDescription(AppSettings.getCrashReportText(context));
        // The timestamp may have changed since onCreateActions, for example after the email row's
        // handler runs, so the enabled state is recomputed each resume.
        findActionById(ACTION_ID_ACCOUNT).setEnabled(AppSettings.getCrashReportTimestamp(context) != 0L);
        notifyActionChanged(findActionPositionById(ACTION_ID_ACCOUNT));

        String crashIdAndInfo = AppSettings.getCrashId(context);
        String crashInfo = AppSettings.getCrashInfo(context);
        String crashIDText;

        // Unlike onCreateActions, an id of "0" here leaves only crashInfo as the description
        // instead of the "no crash" string.
        if(crashIdAndInfo.equals("0")) {
            crashIDText = crashInfo ;
        } else {
            crashIDText = crashIdAndInfo + "\n" + crashInfo;
        }

        // The crash-id row exists only when FeatureFlags.isSentryEnabled was true at creation, so
        // this update is skipped otherwise.
        if (findActionById(ACTION_ID_CRASHID) != null) {
            findActionById(ACTION_ID_CRASHID).setDescription(crashIDText);
            notifyActionChanged(findActionPositionById(ACTION_ID_CRASHID));
        }
        // The descriptions are updated first. The observer is registered last, because
        // observeForever immediately delivers the current value, if there is one, and pairObserver
        // should then see rows that are already refreshed.
        hideActions(disabledIds);
        updateActionVisibility();
        TimerLiveData.getInstance().observeForever(pairObserver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the extra description text through the base class on every start, after the
        // guidance view exists.
        setDescription(R.string.setting_debug_content_description);
    }

    /**
     * Called from onResume, from the connection-state observer and from pairObserver. The isAdded
     * and null-context checks stop it from touching resources after detachment, since LiveData may
     * still emit during teardown.
     */
    public final void updateActionVisibility() {
        Context context = getActivity();
        if (isAdded()) {
        if(context != null) {

            // The two boolean flags are interpreted by updateActionAlpha in the base class. The
            // email and webview rows get different second flags.
            updateActionAlpha(ACTION_ID_EMAIL, true, true);
            updateActionAlpha(ACTION_ID_WEBVIEW, true, false);

            setActionDescription(ACTION_ID_ACCOUNT, context.getString(R.string.never));

        }
        }
    }



    /**
     * Logcat step. Here ACTION_ID_EMAIL is the "save log" row and ACTION_ID_LOGCAT is the "send by
     * email" row, which leads on to LogTypeFragment.
     */
    public static class LogcatFragment extends SettingsGuidanceFragment {

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            // The cast requires that the base class's actions stylist is an ActionStylist,
            // otherwise a ClassCastException is thrown. The stylist is configured before the rows
            // are added.
            ActionStylist stylist = (ActionStylist) getGuidedActionsStylist();
            stylist.setActionIdsForType(3, new int[]{ACTION_ID_EMAIL});
            Activity activity = getActivity();
            actions.add((ApplicationBase.buildBlankAction(activity)));
            actions.add((ApplicationBase.buildCloseAction(activity)));
            actions.add(new GuidedAction.Builder(activity)
                    .id(ACTION_ID_EMAIL)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_log_save))
                    .title(getResources().getString(R.string.setting_debug_log_save_title))
                    .description(getResources().getString(R.string.setting_debug_log_save_title_description))
                    .build());
            // With email disabled, only the save row is listed, and the alpha update in onResume
            // targets an id that has no row.
            if(FeatureFlags.isEmailEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(ACTION_ID_LOGCAT)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_log_send))
                        .title(getResources().getString(R.string.setting_debug_log_email_title))
                        .description(getResources().getString(R.string.setting_debug_log_email_title_description))
                        .hasNext(true).build());
            }
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getResources().getString(R.string.setting_debug_logcat_title);
            String name = getResources().getString(R.string.setting_debug_logcat_title_description);
            String breadcrumb =  getResources().getString(R.string.setting_debug_title);
            Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_debug_logcat);
            return new GuidanceStylist.Guidance(title, name, breadcrumb, icon);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            Context context = getActivity();
            switch ((int) action.getId()) {
                case ACTION_ID_EMAIL:
                    // On API 23 and above, a missing storage grant triggers a request and returns
                    // without exporting, so the user has to click again after granting. Below 23,
                    // the permission comes with installation and the export runs directly.
                    if(Build.VERSION.SDK_INT >= 23) {
                        if((ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED)
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                        else {
                            FeedbackReport.exportLogcat(context, true);
                        }
                    } else {
                        FeedbackReport.exportLogcat(context, true);

                    }
                    break;

                case ACTION_ID_LOGCAT: {
                    // Email is checked before connectivity here, the reverse of the top-level
                    // email row, so a missing email produces its toast even when offline.
                    if(checkEmailExists(context) && ConnectivityChecks.isOnline()) {
                        LogTypeFragment fragment = new LogTypeFragment();
                        ActionIconStepFragment.add(getFragmentManager(), fragment);
                    }
                } break;
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Refreshes the send row's alpha on every resume, because the stored email may have
            // changed in the user-settings step.
            updateActionAlpha(ACTION_ID_LOGCAT, true, true);
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescription(R.string.setting_debug_typelog_content_description);
        }
    }

    /**
     * Engine-log step. onCreateActions adds no rows: the list is built by buildActions and
     * installed in onResume. Here ACTION_ID_EMAIL is the player-log toggle, ACTION_ID_LOGCAT saves
     * the zip and ACTION_ID_ENGINE_LOG sends it.
     */
    public static class EngineLogFragment extends SettingsGuidanceFragment {

        /**
         * Hides the player-log toggle row on every resume, right after buildActions recreates it.
         */
        public int[] disabledIds = new int[]{ACTION_ID_EMAIL};

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            // Only the stylist's type lists are set here, because the rows themselves arrive later
            // through setActions in onResume.
            ActionStylist stylist = (ActionStylist) getGuidedActionsStylist();
            stylist.setActionIdsForType(3, new int[]{ACTION_ID_LOGCAT});
            stylist.setActionIdsForType(1, new int[]{ACTION_ID_ENGINE_LOG});
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getResources().getString(R.string.setting_debug_enginelog_title);
            String name = getResources().getString(R.string.setting_debug_enginelog_title_description);
            String breadcrumb =  getResources().getString(R.string.setting_debug_title);
            Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_debug_engine);
            return new GuidanceStylist.Guidance(title, name, breadcrumb, icon);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            Context context = getActivity();
            switch ((int) action.getId()) {

                case ACTION_ID_EMAIL:
                    // The permission request does not block. The choice step still opens, and
                    // onAction checks the grant again so that logging cannot be turned on without
                    // it.
                    if(Build.VERSION.SDK_INT >= 23) {
                        if((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED)
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    }
                    ChoiceStepFragment fragment = ChoiceStepFragment.newInstance(getResources().getString(R.string.setting_debug_enginelog_title),
                            getResources().getString(R.string.setting_debug_loggingplayer_title),
                            getResources().getString(R.string.setting_debug_loggingplayer_title_description),
                            getResources().getString(R.string.setting_debug_loggingplayer_content_description),
                            R.drawable.ic_guideaction_engine_enable,
                            null,
                            AppSettings.isPlayerLogsEnabled(context),
                            null);
                    fragment.setActionListener(new ChoiceStepFragment.ActionListener() {
                        @Override
                        public void onAction(int buttonId, Bundle extras) {
                            // Button 0 means enable. On API 23 and above, a missing storage grant
                            // forces false. The warning toast is posted only when logging actually
                            // ends up enabled.
                            boolean isEnable = buttonId == 0;
                            if(Build.VERSION.SDK_INT >= 23) {
                                if((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED) {
                                    isEnable = false;
                                }
                            }
                            if(isEnable)
                                ToastUtils.postWarningRes(context, R.string.toast_enabledplayerlogs_warning);
                            AppSettings.setPlayerLogsEnabled(context, isEnable);
                        }
                    });
                    ActionIconStepFragment.add(getFragmentManager(), fragment);
                    break;

                case ACTION_ID_LOGCAT: {
                    // A null file means the zip could not be created. On success, the toast shows
                    // the directory from StorageUtils.getEngineLogDir.
                    File logFile = FeedbackReport.createEngineLogZip(context);
                    if(logFile != null) {
                        ToastUtils.showNotification(context, context.getString(R.string.toast_log_saved) + "\n" + StorageUtils.getEngineLogDir().getAbsolutePath());
                    } else {
                        ToastUtils.postWarningRes(context, R.string.toast_logcat_zip_error);
                    }
                } break;
                case ACTION_ID_ENGINE_LOG: {
                    // Email and log-directory checks each post their own toast on failure. The
                    // connectivity check that follows fails silently.
                    if(checkEmailExists(context) && checkLogcatExists(context, true)) {
                        if(ConnectivityChecks.isOnline()) {
                            DialogHelper.showInputDialog(context, context.getString(R.string.setting_debug_enginelog_title),
                                    context.getString(R.string.setting_debug_enginelog_title_description),
                                    context.getResources().getString(R.string.setting_emaillogcat_problem),
                                    context.getResources().getString(R.string.send),
                                    context.getResources().getString(R.string.cancel), "",
                                    new DialogHelper.InputCallback() {
                                        @Override
                                        public void onInput(String text) {

                                            // The zip is built only after the user submits the
                                            // text, so it contains the logs as of that moment.
                                            // validate always returns true, so an empty message is
                                            // also sent.
                                            File logFile = FeedbackReport.createEngineLogZip(context);
                                            if(logFile != null) {
                                                String reportId = FeedbackReport.sendEngineLog(text, logFile);
                                                ToastUtils.showNotification(context, context.getString(R.string.toast_log_sended) + " #" + reportId);
                                            } else {
                                                ToastUtils.postWarningRes(context, R.string.toast_logcat_zip_error);
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                        }

                                        @Override
                                        public boolean validate(String text) {
                                            return true;
                                        }
                                    });
                        }
                    }
                } break;
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Rebuilding first means the hideActions and alpha calls below act on the fresh rows.
            // Applying them before setActions would lose their effect.
            Context context = getActivity();
            // Rebuilding on every resume picks up a toggle changed in the ChoiceStepFragment step.
            setActions(buildActions());
            hideActions(disabledIds);

            updateActionAlpha(ACTION_ID_ENGINE_LOG, true, true);

            // When the log directory is missing, the save and send rows are hidden and the warning
            // toast is posted on every resume.
            if(!checkLogcatExists(context, true)) {
                hideActions(new int[]{ACTION_ID_ENGINE_LOG, ACTION_ID_LOGCAT});
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescription(R.string.setting_debug_typelog_content_description);
        }

        /**
         * Save and send rows are enabled only while player logging is on. The send row exists only
         * when email is enabled by FeatureFlags. The toggle row's description uses the on/off
         * label convention: index 0 for on, index 1 for off.
         */
        public List<GuidedAction> buildActions() {
            Activity activity = getActivity();
            List<GuidedAction> actions = new ArrayList<>();

            boolean isPlayerLogsOn = AppSettings.isPlayerLogsEnabled(getActivity());
            actions.add((ApplicationBase.buildBlankAction(activity)));
            actions.add((ApplicationBase.buildCloseAction(activity)));
            actions.add(new GuidedAction.Builder(activity)
                    .id(ACTION_ID_EMAIL)
                    .title(getResources().getString(R.string.setting_debug_loggingplayer_title))
                    .description(Constants.getOnOffLabels()[isPlayerLogsOn ? 0 : 1])
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_engine_enable))
                    .hasNext(true)
                    .build());

            actions.add(new GuidedAction.Builder(activity)
                    .id(ACTION_ID_LOGCAT)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_log_save))
                    .title(getResources().getString(R.string.setting_debug_log_save_title))
                    .description(getResources().getString(R.string.setting_debug_log_save_title_description))
                    .enabled(isPlayerLogsOn)
                    .build());
            if(FeatureFlags.isEmailEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(ACTION_ID_ENGINE_LOG)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_log_send))
                        .title(getResources().getString(R.string.setting_debug_log_email_title))
                        .description(getResources().getString(R.string.setting_debug_log_email_title_description))
                        .enabled(isPlayerLogsOn)
                        .build());
            }
            return actions;
        }

    }

    /**
     * Database-log step. ACTION_ID_EMAIL exports the database only, and ACTION_ID_LOGCAT exports
     * it and sends it with a user-typed description.
     */
    public static class DatabaseLogFragment extends SettingsGuidanceFragment {

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            ActionStylist stylist = (ActionStylist) getGuidedActionsStylist();
            stylist.setActionIdsForType(3, new int[]{ACTION_ID_EMAIL});
            stylist.setActionIdsForType(1, new int[]{ACTION_ID_LOGCAT});
            Activity activity = getActivity();
            actions.add((ApplicationBase.buildBlankAction(activity)));
            actions.add((ApplicationBase.buildCloseAction(activity)));
            actions.add(new GuidedAction.Builder(activity)
                    .id(ACTION_ID_EMAIL)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_log_save))
                    .title(getResources().getString(R.string.setting_debug_log_save_title))
                    .description(getResources().getString(R.string.setting_debug_log_save_title_description))
                    .build());

            if(FeatureFlags.isEmailEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(ACTION_ID_LOGCAT)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_log_send))
                        .title(getResources().getString(R.string.setting_debug_log_email_title))
                        .description(getResources().getString(R.string.setting_debug_log_email_title_description))
                        .build());
            }
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getResources().getString(R.string.setting_debug_dblog_title);
            String name = getResources().getString(R.string.setting_debug_dblog_title_description);
            String breadcrumb =  getResources().getString(R.string.setting_debug_title);
            Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_debug_db);
            return new GuidanceStylist.Guidance(title, name, breadcrumb, icon);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            Context context = getActivity();
            switch ((int) action.getId()) {
                case ACTION_ID_EMAIL:
                    // executeOnExecutor with THREAD_POOL_EXECUTOR lets the export run alongside
                    // other AsyncTasks. Plain execute would queue it on the serial default
                    // executor.
                    new ExportDbTask(getActivity(), false, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case ACTION_ID_LOGCAT:
                    if(checkEmailExists(context)) {
                        if(ConnectivityChecks.isOnline()) {
                            // Reached only with a stored email and a connection. validate accepts
                            // any text, including an empty one, which becomes the send
                            // description.
                            DialogHelper.showInputDialog(context, context.getString(R.string.setting_debug_dblog_title),
                                    context.getString(R.string.setting_debug_dblog_title_description),
                                    context.getResources().getString(R.string.setting_emaillogcat_problem),
                                    context.getResources().getString(R.string.send),
                                    context.getResources().getString(R.string.cancel), "",
                                    new DialogHelper.InputCallback() {
                                        @Override
                                        public void onInput(String text) {
                                            String topic = text;
                                            new ExportDbTask(getActivity(), true, topic).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        }

                                        @Override
                                        public void onCancel() {
                                        }

                                        @Override
                                        public boolean validate(String text) {
                                            return true;
                                        }
                                    });
                        }
                    }
                    break;
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            updateActionAlpha(ACTION_ID_LOGCAT, true, true);
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescription(R.string.setting_debug_dblog_content_description);
        }

        /**
         * A non-static inner class, so onPostExecute can call the enclosing fragment's isAdded.
         * The progress dialog opens on the UI thread before the work starts. doInBackground
         * exports the database and, when send is true and the export produced a file, returns the
         * report id from sendDatabase. In every other case the result is null.
         */
        public class ExportDbTask extends AsyncTask<Void, Void, String> {
            public ProgressDialog progressDialog;
            public Context context;
            public boolean send;
            public String description;

            public ExportDbTask(Context context, boolean send, String description) {
                this.context = context;
                this.send = send;
                this.description = description;

            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // The last two flags are passed straight to DialogHelper.showProgress. The message
                // shows the logs directory the export writes to.
                progressDialog = DialogHelper.showProgress(context, context.getString(R.string.dialog_exportdb_title),
                        context.getString(R.string.execution) + "\n" + StorageUtils.getLogsDir().getAbsolutePath(), true, false);
            }

            @Override
            public String doInBackground(Void... voids) {
                File logFile = FeedbackReport.exportDatabase(context);
                String reportId = null;
                if (send && logFile != null) {
                    reportId = FeedbackReport.sendDatabase(description, logFile);
                }
                return reportId;
            }

            @Override
            public void onPostExecute(String reportId) {
                super.onPostExecute(reportId);
                if(context != null) {
                    // The dialog is cancelled only while the fragment is still added. The try
                    // catch absorbs failures from a window that is already detached.
                    if (progressDialog != null && progressDialog.isShowing()) {
                    if (isAdded()) {
                        try {
                            progressDialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        }
                    }
                }
                // A non-empty id means the database was exported and sent. When sending yields no
                // id, the zip-error warning is posted.
                if (!TextUtils.isEmpty(reportId)) {
                    ToastUtils.showNotification(context, send ? context.getString(R.string.toast_log_sended) + " #" + reportId : context.getString(R.string.toast_log_saved) + "\n" + StorageUtils.getLogsDir().getAbsolutePath());
                } else {
                    if (send) ToastUtils.postWarningRes(context, R.string.toast_logcat_zip_error);
                }
            }
        }

    }

    /**
     * Feedback-type step. Each of the three rows supplies its title as a topic prefix for a typed
     * report. setLayoutType(1) is interpreted by ActionStylist.
     */
    public static class LogTypeFragment extends SettingsGuidanceFragment {

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            ActionStylist stylist = (ActionStylist) getGuidedActionsStylist();
            stylist.setLayoutType(1);
            Activity activity = getActivity();
            actions.add((ApplicationBase.buildBlankAction(activity)));
            actions.add((ApplicationBase.buildCloseAction(activity)));
            actions.add(new GuidedAction.Builder(activity)
                    .id(ACTION_ID_EMAIL)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_logcat_bug))
                    .title(getResources().getString(R.string.setting_debug_typelog_bug_title))
                    .description(getResources().getString(R.string.setting_debug_typelog_bug_title_description))
                    .build());


            actions.add(new GuidedAction.Builder(activity)
                    .id(ACTION_ID_LOGCAT)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_logcat_offer))
                    .title(getResources().getString(R.string.setting_debug_typelog_offer_title))
                    .description(getResources().getString(R.string.setting_debug_typelog_offer_title_description))
                    .build());

            actions.add(new GuidedAction.Builder(activity)
                    .id(ACTION_ID_ENGINE_LOG)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_logcat_question))
                    .title(getResources().getString(R.string.setting_debug_typelog_question_title))
                    .description(getResources().getString(R.string.setting_debug_typelog_question_title_description))
                    .build());
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getResources().getString(R.string.setting_debug_log_email_title);
            String name = getResources().getString(R.string.setting_debug_typelog_title_description);
            String breadcrumb =  getResources().getString(R.string.setting_debug_logcat_title);
            Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_debug_logcat);
            return new GuidanceStylist.Guidance(title, name, breadcrumb, icon);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            Context context = getActivity();
            // The handler does not switch on the id. Whatever row is clicked, its title in
            // parentheses becomes the prefix; for example, a title "Bug" gives "(Bug) ". That
            // prefix is joined with the typed text through StringUtils.join.
            String topic = "(" + action.getTitle().toString() + ") ";
            DialogHelper.showInputDialog(context, context.getString(R.string.setting_debug_log_email_title),
                    action.getTitle().toString(),
                    context.getString(R.string.setting_emaillogcat_problem),
                    context.getString(R.string.send),
                    context.getString(R.string.cancel), "", -1, new DialogHelper.InputCallback() {
                        @Override
                        public void onInput(String text) {
                            boolean ok = false;
                            // sendReport receives false as its first argument and null as its
                            // third. The returned id is shown in the notification without any
                            // empty check.
                            String reportId = FeedbackReport.sendReport(ok, StringUtils.join(new String[]{topic, text}), null);
                            ToastUtils.showNotification(context, context.getString(R.string.toast_log_sended) + " #" + reportId);
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public boolean validate(String text) {
                            return true;
                        }
                    });
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescription(R.string.setting_debug_logcat_content_description);
        }
    }

    /**
     * User-contact step. ACTION_ID_EMAIL opens the account picker for email, and ACTION_ID_LOGCAT
     * edits the id stored through setTelegramId. onResume renders each value or a "missing" label.
     */
    public static class UserSettingsFragment extends SettingsGuidanceFragment {

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            ActionStylist stylist = (ActionStylist) getGuidedActionsStylist();
            // This fragment uses stylist type 0 for the email row, whereas the other fragments
            // here use types 1, 3, 4 and 5.
            stylist.setActionIdsForType(0, new int[]{ACTION_ID_EMAIL});
            stylist.setActionIdsForType(1, new int[]{ACTION_ID_LOGCAT});
            Activity activity = getActivity();
            actions.add((ApplicationBase.buildBlankAction(activity)));
            actions.add((ApplicationBase.buildCloseAction(activity)));

            actions.add(new GuidedAction.Builder(activity)
                    .id(ACTION_ID_EMAIL)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_settings_debug))
                    .title(getResources().getString(R.string.setting_debug_user_email_title))
                    .description(AppSettings.getEmail(activity))
                    .hasNext(true)
                    .build());


            actions.add(new GuidedAction.Builder(activity)
                    .id(ACTION_ID_LOGCAT)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_settings_debug))
                    .title(getResources().getString(R.string.setting_debug_user_telega_title))
                    .description(AppSettings.getTelegramId(activity))
                    .build());
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getResources().getString(R.string.setting_debug_user_title);
            String name = getResources().getString(R.string.setting_debug_user_title_description);
            String breadcrumb =  getResources().getString(R.string.setting_debug_title);
            Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_debug);
            return new GuidanceStylist.Guidance(title, name, breadcrumb, icon);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            Activity context = getActivity();
            switch ((int) action.getId()) {
                case ACTION_ID_EMAIL:
                    // ACTION_ID_CODELOG is passed as param_id, which switches AccountListFragment
                    // into email mode.
                    AccountListFragment fragment = AccountListFragment.create(ACTION_ID_CODELOG);
                    ActionIconStepFragment.add(getFragmentManager(), fragment);
                    break;

                case ACTION_ID_LOGCAT:
                    DialogHelper.showInputDialog(context, context.getString(R.string.setting_debug_user_telega_title),
                            context.getResources().getString(R.string.setting_debug_user_telega_title_description),
                            "",
                            context.getResources().getString(R.string.ok),
                            context.getResources().getString(R.string.cancel), "", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, new DialogHelper.InputCallback() {
                                @Override
                                public void onInput(String text) {
                                    // onResume is called directly so the row description and icon
                                    // alpha are refreshed at once, because the dialog does not
                                    // pause this fragment.
                                    AppSettings.setTelegramId(context, text);
                                    onResume();
                                }

                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public boolean validate(String text) {
                                    // Empty input is rejected with the cannot-be-empty toast.
                                    // Non-empty input is rejected with the already-exists toast
                                    // when it equals, ignoring case, the title of any current row
                                    // in this list.
                                    boolean firstCheck = !TextUtils.isEmpty(text);
                                    if(firstCheck) {
                                        for(GuidedAction a : getActions()) {
                                            if(a.getTitle().toString().equalsIgnoreCase(text)) {
                                                ToastUtils.postWarningRes(context, R.string.toast_exist);
                                                return false;
                                            }
                                        }
                                    }
                                    if(!firstCheck) {
                                        ToastUtils.postWarningRes(context, R.string.cannot_empty);
                                    }
                                    return firstCheck;
                                }
                            });
                    break;
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            Context context = getActivity();
            updateActionAlpha(ACTION_ID_EMAIL, true, true);
            // Not null-checked, because onCreateActions always adds the email and second-id rows.
            GuidedAction emailAction = findActionById(ACTION_ID_EMAIL);
            if(!AppSettings.getEmail(context).isEmpty()) {
                emailAction.setDescription(AppSettings.getEmail(context));
                // newDrawable().mutate() makes a separate copy, so changing the alpha does not dim
                // other drawables that share the same constant state. Alpha 255 is fully opaque
                // and 51 is 20 percent of that. When getConstantState returns null, the icon is
                // left unchanged.
                Drawable icon = emailAction.getIcon();
                if(icon.getConstantState()!=null) {
                    Drawable normal = icon.getConstantState().newDrawable().mutate();
                    normal.setAlpha(255);
                    emailAction.setIcon(normal);
                }
            } else {
                emailAction.setDescription(getString(R.string.missing_source));
                Drawable icon = emailAction.getIcon();
                if(icon.getConstantState()!=null) {
                    Drawable normal = icon.getConstantState().newDrawable().mutate();
                    normal.setAlpha(51);
                    emailAction.setIcon(normal);
                }
            }
            notifyActionChanged(findActionPositionById(ACTION_ID_EMAIL));
            GuidedAction telegramAction = findActionById(ACTION_ID_LOGCAT);
            if(!AppSettings.getTelegramId(context).isEmpty()) {
                telegramAction.setDescription(AppSettings.getTelegramId(context));
                Drawable icon = telegramAction.getIcon();
                if(icon.getConstantState()!=null) {
                    Drawable normal = icon.getConstantState().newDrawable().mutate();
                    normal.setAlpha(255);
                    telegramAction.setIcon(normal);
                }
            } else {
                telegramAction.setDescription(getString(R.string.missing_source));
                Drawable icon = telegramAction.getIcon();
                if(icon.getConstantState()!=null) {
                    Drawable normal = icon.getConstantState().newDrawable().mutate();
                    normal.setAlpha(51);
                    telegramAction.setIcon(normal);
                }
            }
            notifyActionChanged(findActionPositionById(ACTION_ID_LOGCAT));
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescription(R.string.setting_debug_typelog_content_description);
        }
    }

    /**
     * Account picker step. With param_id equal to ACTION_ID_CODELOG, it lists device accounts
     * whose names look like email addresses, each under id 999, plus an add row; selecting an
     * account stores it. With any other param_id, only the blank and close rows are built.
     */
    public static class AccountListFragment extends SettingsGuidanceFragment {

        /**
         * A null id leaves param_id unset. onCreateGuidance then returns no guidance, and the
         * click cases that need param_id do nothing.
         */
        public static AccountListFragment create(Integer id) {
            AccountListFragment f = new AccountListFragment();
            Bundle arguments = new Bundle();
            if(id != null) {
                arguments.putInt("param_id", id);
            }
            f.setArguments(arguments);
            return  f;
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            // The list passed in is not filled; the rows are installed through setActions instead.
            // onResume does the same again so that accounts added from the dialogs below appear.
            setActions(buildAccountActions());
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescription(R.string.setting_debug_user_content_description);
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            Bundle savedArgs = getArguments();
            if(savedArgs != null && savedArgs.containsKey("param_id")) {
                String breadCrumb = getResources().getString(R.string.setting_debug_user_title);
                String title;
                String name;
                Drawable icon;
                // The breadcrumb is fixed. Email titles are used only when param_id is
                // ACTION_ID_CODELOG, and any other value gets the second-id titles.
                if (savedArgs.getInt("param_id") == ACTION_ID_CODELOG) {
                    title =  getResources().getString(R.string.setting_debug_user_email_title);
                    name = getResources().getString(R.string.setting_debug_user_email_title_description);
                    icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_debug);
                } else {
                    title = getResources().getString(R.string.setting_debug_user_telega_title);
                    name = getResources().getString(R.string.setting_debug_user_telega_title_description);
                    icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_debug);
                }
                return new GuidanceStylist.Guidance(title, name, breadCrumb, icon);
            }
            // Reached only when there are no arguments or no param_id.
            return null;
        }

        @Override
        public void onResume() {
            super.onResume();
            setActions(buildAccountActions());
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            Context context = getActivity();
            Bundle savedArgs = getArguments();
            switch ((int) action.getId()) {
                case ACTION_ID_EMAIL:
                    if(savedArgs != null) {
                        if (savedArgs.containsKey("param_id")) {
                            final AccountManager manager = AccountManager.get(context);
                            // The condition is inverted relative to the list builder. A param_id
                            // other than ACTION_ID_CODELOG gets the unvalidated text dialog, and
                            // its account type is the app_name string rather than app_acc_id.
                            if (savedArgs.getInt("param_id") != ACTION_ID_CODELOG) {
                                DialogHelper.showInputDialog(context, context.getString(R.string.setting_debug_user_telega_title),
                                        context.getString(R.string.setting_debug_user_telega_title_description),
                                        "",
                                        context.getResources().getString(R.string.ok),
                                        context.getResources().getString(R.string.cancel), "", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, new DialogHelper.InputCallback() {
                                            @Override
                                            public void onInput(String text) {
                                                // addAccountExplicitly is an AccountManager call
                                                // that the platform may reject, for example with a
                                                // SecurityException. Any failure is only printed,
                                                // and onResume still rebuilds the list.
                                                final Account account = new Account(text, getString(R.string.app_name));
                                                try {
                                                    manager.addAccountExplicitly(account, "", null);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                onResume();
                                            }

                                            @Override
                                            public void onCancel() {
                                            }

                                            @Override
                                            public boolean validate(String text) {
                                                // Same rules as the second-id dialog in
                                                // UserSettingsFragment: empty input gets the
                                                // cannot-be-empty toast, and input equal to any
                                                // current row title, ignoring case, gets the
                                                // already-exists toast.
                                                boolean firstCheck = !TextUtils.isEmpty(text);
                                                if(firstCheck) {
                                                    for(GuidedAction a : getActions()) {
                                                        if(a.getTitle().toString().equalsIgnoreCase(text)) {
                                                            ToastUtils.postWarningRes(context, R.string.toast_exist);
                                                            return false;
                                                        }
                                                    }
                                                }
                                                if(!firstCheck) {
                                                    ToastUtils.postWarningRes(context, R.string.cannot_empty);
                                                }
                                                return firstCheck;

                                            }
                                        });
                            } else {
                                DialogHelper.showInputDialog(context, context.getString(R.string.setting_debug_user_email_title),
                                        context.getString(R.string.setting_debug_user_email_title_description),
                                        "",
                                        context.getResources().getString(R.string.ok),
                                        context.getResources().getString(R.string.cancel), "", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, new DialogHelper.InputCallback() {
                                            @Override
                                            public void onInput(String text) {
                                                // Created accounts use the app_acc_id string as
                                                // their type. After creation, buildAccountActions
                                                // lists them like any other account whose name
                                                // matches the email pattern.
                                                final Account account = new Account(text, getString(R.string.app_acc_id));
                                                try {
                                                    manager.addAccountExplicitly(account, "", null);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                onResume();

                                            }

                                            @Override
                                            public void onCancel() {
                                            }

                                            // Both the empty check and the Patterns.EMAIL_ADDRESS
                                            // check must pass. Text that matches a current row
                                            // title, ignoring case, is rejected as a duplicate.
                                            @Override
                                            public boolean validate(String text) {
                                                //проверка на валидность
                                                boolean firstCheck = !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();

                                                if(firstCheck) {
                                                    for(GuidedAction a : getActions()) {
                                                        if(a.getTitle().toString().equalsIgnoreCase(text)) {
                                                            ToastUtils.postWarningRes(context, R.string.toast_exist);
                                                            return false;
                                                        }
                                                    }
                                                }

                                                if(!firstCheck) {
                                                    ToastUtils.postWarningRes(context, R.string.toast_notvalid_email);
                                                }
                                                return firstCheck;
                                            }
                                        });
                            }
                        }
                    }
                    break;
                // Account rows are all built with id 999. In email mode, the chosen row's title is
                // stored as the selected account. The step pops back in every case, even without
                // arguments.
                case 999:
                    if(savedArgs != null) {
                        if (savedArgs.containsKey("param_id")) {
                            if (savedArgs.getInt("param_id") == ACTION_ID_CODELOG) {
                                AppSettings.setSelectedAccount(context, action.getTitle().toString());
                            }
                        }
                    }
                    // Popping returns to UserSettingsFragment, whose onResume redraws the email
                    // row from AppSettings.getEmail.
                    getFragmentManager().popBackStack();
                    break;
            }
        }

        /**
         * Only names matching Patterns.EMAIL_ADDRESS are listed. The set returned by getAccounts
         * depends on which accounts the platform lets this app see. checkSetId(1) puts the rows in
         * one radio group.
         */
        public final ArrayList<GuidedAction> buildAccountActions() {
            ((ActionStylist) getGuidedActionsStylist()).setActionIdsForType(1, new int[]{ACTION_ID_EMAIL});
            Activity activity = getActivity();
            ArrayList<GuidedAction> actions = new ArrayList<>();
            actions.add((ApplicationBase.buildBlankAction(activity)));
            actions.add((ApplicationBase.buildCloseAction(activity)));
            Bundle savedArgs = getArguments();

            if (savedArgs != null) {
                if (savedArgs.containsKey("param_id")) {
                        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                        final AccountManager manager = AccountManager.get(activity);
                        if (savedArgs.getInt("param_id") == ACTION_ID_CODELOG) {
                            actions.add(new GuidedAction.Builder(activity)
                                            .icon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_debuguser_add))
                                            .id(ACTION_ID_EMAIL)
                                            .title(getResources().getString(R.string.add_new, getResources().getString(R.string.email)))
                                            .description("*" + getResources().getString(R.string.add_new, getResources().getString(R.string.email)))
                                            .build()
                            );

                            final Account[] accounts = manager.getAccounts();
                            int priority = 0;
                            for (Account account : accounts) {
                                if (emailPattern.matcher(account.name).matches()) {
                                    actions.add(new GuidedAction.Builder(activity)
                                            .id(999)
                                            .checkSetId(1)
                                            .checked(priority == 0 && account.name.equals(AppSettings.getEmail(activity)))
                                            .icon(null)
                                            .title(account.name)
                                            .description(
                                                    account.type
                                                            .replace("com.google", "Google")
                                                            .replace("com.amazon.account", "Amazon")
                                                            .replace("org.telegram.messenger", "Telegram")
                                                            .replace("com.xiaomi", "Xiaomi"))
                                            .build());
                                    if (account.name.equals(AppSettings.getEmail(activity))) {
                                        priority = 1;
                                    }
                                }
                            }
                        }
                }
            }
            return actions;
        }
    }

    /**
     * Convenience overload that always posts the missing-email toast on failure.
     */
    public static boolean checkEmailExists(Context context) {
        return checkEmailExists(context, true);
    }

    /**
     * A null or empty stored email returns false. The toast is posted only when show is true.
     */
    public static boolean checkEmailExists(Context context, boolean show) {
        boolean isEmailExists = !TextUtils.isEmpty(AppSettings.getEmail(context));
        if(!isEmailExists && show) {
            ToastUtils.postWarningRes(context, R.string.toast_email_notexist);
        }
        return isEmailExists;
    }
}
