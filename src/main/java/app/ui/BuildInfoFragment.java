/*
 * Builds a leanback guided-step page: the left side lists build-information sections, and the
 * description pane shows the chosen section as HTML text. A click cancels any running loader and
 * shows a loading string. It then either renders the section at once on the main thread, or starts
 * an AsyncTask for the menu section or the combined view. Each section method reads flags and
 * settings into a list of InfoRow values whose text may already hold font tags; buildOutput and
 * renderOutput wrap each row in bold tags and join the rows with breaks. The StringBuilder field
 * output and the Handler are the shared state: renderOutput posts a snapshot after each append,
 * while the loaders fill output off the main thread and show it once when they finish.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.Html;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Click handling and handler callbacks run on the main thread, while loader builds run on the
 * AsyncTask pool. buildOutput and renderOutput are synchronized on this instance, so neither can
 * swap the output field while the other is inside it.
 */
public class BuildInfoFragment extends SettingsGuidanceFragment {

    /**
     * HTML break tag that Html.fromHtml turns into a line break. Most rows end with two of these,
     * which leaves a blank line between rows; an oldline row rendered by renderOutput ends with
     * one.
     */
    private static final String LINE_BREAK = "<br>";

    /**
     * The task started for any action id without its own case, such as the combined action with id
     * 20. It is kept in a field only so cancelMenuLoader can stop it when the next action is
     * clicked.
     */
    public ItemsLoader itemsLoader;

    /**
     * The task started for action id 6. A new instance is made on every such click, because an
     * AsyncTask instance can be executed only once.
     */
    public MenuLoader menuLoader;
    /**
     * HTML buffer for the page being shown. renderOutput replaces it with a new builder and
     * appends to it on the main thread, and buildOutput assigns a finished builder from a pool
     * thread. The handler snapshots and the loaders' onPostExecute both read it. The field is null
     * until the first build assigns it.
     */
    public StringBuilder output;

    /**
     * Created with the callback-only constructor, so it is bound to the looper of the thread that
     * constructs the fragment. setDescription touches views, so that thread must be the main
     * thread. Messages posted during a render are delivered after the click handler returns, and
     * each replaces the description with the snapshot it carries.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        // Only msg.obj is read. The what value 1 and the two zero arguments set by appendAndShow
        // are ignored, so every message is treated as a full replacement of the description.
        @Override
        public boolean handleMessage(Message msg) {
            // A render can queue many messages, and some may arrive after the fragment is removed;
            // isAdded keeps a detached fragment from being updated. A message with no obj is
            // dropped.
            if (isAdded() && msg.obj != null) { // Make sure the fragment is attached
                // The snapshot is parsed afresh on each message, so a page with many rows parses
                // longer and longer strings. Only the last message posted by a render holds the
                // whole page.
                setDescription(Html.fromHtml(msg.obj.toString()));
            }
            // Returning true tells Handler the message is handled, so Handler.handleMessage is not
            // called as a fallback.
            return true;
        }
    });

    /**
     * Creates the fragment with no argument bundle. All content is computed from flags when a
     * section is shown, so nothing needs to be passed in.
     */
    public static BuildInfoFragment newInstance() {
        return new BuildInfoFragment();
    }

    /**
     * A row of the page before it becomes HTML. style selects how buildOutput or renderOutput
     * wraps it; text is already formatted, often as a caption, a colon and a colored status. As a
     * non-static inner class, each row holds a reference to the fragment.
     */
    public class InfoRow {
        public RowStyle style;
        public String text;

        public InfoRow(RowStyle style, String text) {
            this.style = style;
            this.text = text;
        }
    }

    /**
     * Answers true unconditionally to the base class query of the same name.
     */
    @Override
    public boolean isPoweredByShown() {
        return true;
    }

    /**
     * title and subtitle rows are upper-cased and marked with "###" or "#" when written, and text
     * rows are written bold as given. renderOutput writes oldline rows bold with a single break,
     * so the next row follows on the very next line. The constant names are lower case and match
     * the case labels in both writers.
     */
    public enum RowStyle {
        title, subtitle, text, oldline
    }

    /**
     * Creates the custom actions stylist. onCreateActions and onGuidedActionClicked both cast
     * getGuidedActionsStylist() back to ActionStylist, so this method must keep returning that
     * type.
     */
    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        ActionStylist stylist = new ActionStylist();
        // The one excluded id is a fixed constant that matches none of the numbered actions built
        // in buildActions.
        stylist.setExcludedActionIds(new Long[]{-9223372036854775806L});
        return stylist;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // Guidance for the left pane: title and breadcrumb strings, the banner drawable, and a
        // description chosen by debug mode. onStart replaces this description, so it shows only
        // until the fragment starts.
        return new GuidanceStylist.Guidance(getResources().getString(R.string.setting_info_buildinfo_title),
                (DeviceInfo.isDebugMode() ? "team.examplebrand.android.stb.atvcenter.daily".concat("\n").concat("") : getResources().getString(R.string.checkconnection_title)),
                getResources().getString(R.string.setting_reference_title),
                AppCompatResources.getDrawable(getActivity(), R.drawable.banner));
    }

    /**
     * Limits action titles to three lines before the actions are added. The cast relies on
     * onCreateActionsStylist above.
     */
    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        ((ActionStylist) getGuidedActionsStylist()).setTitleMaxLines(3);
        // The actions come from buildActions, already in display order.
        actions.addAll(buildActions());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this page resets the description pane to the
        // static hint and drops any section rendered before.
        setDescription(R.string.setting_reference_content_description);
        // All-caps is turned off both through the base class and directly on the description
        // TextView, so the mixed-case captions and values in the rendered HTML keep their case.
        setAllCaps(false);
        getGuidanceStylist().getDescriptionView().setAllCaps(false);
    }

    /**
     * Builds the combined page off the main thread. doInBackground only fills the output field
     * through buildOutput and posts nothing; the single onPostExecute call on the main thread then
     * shows the result.
     */
    public class ItemsLoader extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... params) {
            try {
                // buildAllRows is evaluated as the argument before buildOutput takes the
                // fragment's lock, so the long row build runs unlocked and only the final
                // assignment is serialized with renderOutput.
                buildOutput(buildAllRows());
            } catch (NullPointerException e) {
                // The fragment lost its activity during the build, so there is nothing to show.
            }
            // AsyncTask needs a return value even for Void, and null is the only possible one.
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // The pool thread may finish after the user has left this page, so both isAdded and
            // getContext are checked before the description view is touched.
            if (isAdded() && getContext() != null) { // Make sure the fragment is attached
                setDescription(Html.fromHtml(output.toString()));
            }
        }
    }

    /**
     * Same flow as ItemsLoader, but it builds only the menu visibility list, for action id 6.
     */
    public class MenuLoader extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            try {
                // buildMenuList runs on the pool thread before buildOutput is entered, so only the
                // assignment of the finished builder happens under the lock.
                buildOutput(buildMenuList());
            } catch (NullPointerException e) {
                // The fragment lost its activity during the build, so there is nothing to show.
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            if (isAdded() && getContext() != null) { // Make sure the fragment is attached
                setDescription(Html.fromHtml(output.toString()));
            }
        }
    }

    /**
     * Called before every click is handled, so a slower background build does not replace the
     * newly chosen page when it completes.
     */
    public final void cancelMenuLoader() {
        // Both fields are passed on every click. Either can still be null if its action has never
        // been clicked, because each field stays null until its first task is created.
        AndroidUtils.cancelTask(menuLoader);
        AndroidUtils.cancelTask(itemsLoader);
    }

    /**
     * Handles every action click on the main thread. Sections with ids 1 to 5 and 7 to 10 are
     * built and rendered before this method returns. Id 6 and every other id start a loader and
     * return at once.
     */
    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        cancelMenuLoader();

        // Shown at once. For the background cases it stays until onPostExecute replaces it; for
        // the synchronous cases it stays until the handler delivers the first posted snapshot.
        setDescription(R.string.loading);

        // The long id is cast to int for the switch, and the cases match the ids given in
        // buildActions. A new action needs both an id there and a case here; otherwise it falls
        // into default and builds the combined page.
        switch ((int) action.getId()) {
            case 1:
                renderOutput(buildDecoderList());
                break;
            case 2:
                renderOutput(buildSystemList());
                break;
            case 3:
                renderOutput(buildBrandingList());
                break;
            case 4:
                renderOutput(buildSortList());
                break;
            case 5:
                renderOutput(buildSettingsList());
                break;
            case 6:
                // A fresh MenuLoader on each click, since AsyncTask instances run only once.
                // THREAD_POOL_EXECUTOR lets it run alongside other tasks instead of queueing
                // behind them on the serial default executor.
                menuLoader = new MenuLoader();
                menuLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case 7:
                renderOutput(buildSourcesList());
                break;
            case 8:
                renderOutput(buildColorList());
                break;
            case 9:
                renderOutput(buildInfoList());
                break;
            case 10:
                renderOutput(buildCheckList());
                break;
            default:
                // Reached by id 20, the combined action, and by any id that has no case above. It
                // uses the same pool executor as the menu loader.
                itemsLoader = new ItemsLoader();
                itemsLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }

        ((ActionStylist) getGuidedActionsStylist()).setSelectedAction(action.getId(), this);
    }

    /**
     * Creates the action list in display order, which differs from id order: 9, 8, 10, 1, 2, 3, 4,
     * 6, 7, 5, then 20. onGuidedActionClicked switches on the ids, so reordering the calls here
     * changes only the layout, not which section a click opens.
     */
    public final List<GuidedAction> buildActions() {

        List<GuidedAction> actions = new ArrayList<>();

        // Needs an attached activity. In this class it is called only from onCreateActions, where
        // one is present.
        Context context = getActivity();

        String unallowText = context.getString(R.string.notallow_source);

        // A blank action and a title action from ApplicationBase come first; their ids are set
        // there, not here.
        actions.add(ApplicationBase.buildBlankAction(context));
        actions.add(ApplicationBase.buildTitleAction(context));

        // One drawable instance is reused for the ten section actions; only the combined action
        // gets a separate icon.
        Drawable icon = AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_build_info);

        actions.add(new GuidedAction.Builder(context).id(9).icon(icon).title(R.string.buildinfo_customerbuild).build());
        actions.add(new GuidedAction.Builder(context).id(8).icon(icon).title(R.string.buildinfo_custom).build());
        actions.add(new GuidedAction.Builder(context).id(10).icon(icon).title(R.string.buildinfo_sources).build());

        actions.add(new GuidedAction.Builder(context).id(1).icon(icon).title(R.string.buildinfo_basis).build());
        actions.add(new GuidedAction.Builder(context).id(2).icon(icon).title(R.string.buildinfo_basisoptions).build());
        actions.add(new GuidedAction.Builder(context).id(3).icon(icon).title(R.string.buildinfo_modules).build());

        actions.add(new GuidedAction.Builder(context).id(4).icon(icon).title(R.string.buildinfo_options).build());
        actions.add(new GuidedAction.Builder(context).id(6).icon(icon).title(R.string.buildinfo_hiding).build());
        actions.add(new GuidedAction.Builder(context).id(7).icon(icon).title(R.string.buildinfo_changing).build());

        actions.add(new GuidedAction.Builder(context).id(5).icon(icon).title(R.string.buildinfo_defaultparams).build());

        // Id 20 has no case in onGuidedActionClicked, so clicking it starts ItemsLoader and the
        // combined page.
        actions.add(new GuidedAction.Builder(context).id(20)
                .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_build_info_all))
                .title(R.string.checkconnection_check_all)
                .build());

        return actions;
    }

    /**
     * Section for id 9. Pair rows show the raw value with no color and no "#" prefix, while the
     * two yes/no rows at the end are colored. Several values are fixed literals rather than
     * lookups.
     */
    public ArrayList<InfoRow> buildInfoList() {

        Context context = getActivity();
        ArrayList<InfoRow> rows = new ArrayList<>();

        // buildPairRow concatenates the value as is, so a null value would appear as the word
        // "null".
        rows.add(buildPairRow(context.getString(R.string.checkbuild_appfilename), DeviceInfo.getAppFileName()));
        rows.add(buildPairRow(context.getString(R.string.checkbuild_appname), ApplicationBase.getAppName()));
        rows.add(buildPairRow(context.getString(R.string.checkbuild_packagename), "team.examplebrand.android.stb.atvcenter.daily"));
        rows.add(buildPairRow(context.getString(R.string.checkbuild_payername), RemoteFlags.getPayerName()));
        rows.add(buildPairRow(context.getString(R.string.checkbuild_brand), "ExampleBrand"));
        rows.add(buildPairRow(context.getString(R.string.checkbuild_appmode), "STB"));
        rows.add(buildPairRow(context.getString(R.string.checkbuild_product), "ATVCenter"));
        rows.add(buildPairRow(context.getString(R.string.checkbuild_typeversion), "daily".toUpperCase()));
        rows.add(buildPairRow(context.getString(R.string.checkbuild_keystore), "ExampleBrand"));
        rows.add(buildPairRow(context.getString(R.string.checkbuild_keystore_s), "9F53DEA45FE54EFB439224DB33A89365D1CB5200"));
        // The only row in this section whose flag lookup takes the context. The answer becomes a
        // green yes or a red no.
        rows.add(buildYesNoRow(context, context.getString(R.string.checkbuild_launcher), DeviceInfo.isDefaultLauncher(context)));
        rows.add(buildYesNoRow(context, context.getString(R.string.checkbuild_engine), RemoteFlags.isEngineDecodersModuleEnabled()));

        return rows;
    }

    /**
     * Section for id 1. Each row is a title-style status line: "### ", the upper-cased module
     * caption, a colon, and a green activate or red deactivate string.
     */
    public ArrayList<InfoRow> buildDecoderList() {

        Context context = getActivity();
        ArrayList<InfoRow> rows = new ArrayList<>();

        rows.add(buildTitleStatusRow(context, R.string.module_decoders_standart, RemoteFlags.isStandardDecodersModuleEnabled()));
        rows.add(buildTitleStatusRow(context, R.string.module_decoders_engine, RemoteFlags.isEngineDecodersModuleEnabled()));
        rows.add(buildTitleStatusRow(context, R.string.module_epg_extended, RemoteFlags.isExtendedEpgModuleEnabled()));
        rows.add(buildTitleStatusRow(context, R.string.module_epg_fakedata, RemoteFlags.isFakeEpgModuleEnabled()));
        rows.add(buildTitleStatusRow(context, R.string.module_subtitles, RemoteFlags.isSubtitlesModuleEnabled()));
        rows.add(buildTitleStatusRow(context, R.string.module_sendbyemail, RemoteFlags.isSendByEmailModuleEnabled()));
        rows.add(buildTitleStatusRow(context, R.string.module_crashbyemail, RemoteFlags.isCrashByEmailModuleEnabled()));
        rows.add(buildTitleStatusRow(context, R.string.module_crashbysentry, RemoteFlags.isCrashBySentryModuleEnabled()));
        rows.add(buildTitleStatusRow(context, R.string.module_whitelabel, RemoteFlags.isWhiteLabelModuleEnabled()));
        rows.add(buildTitleStatusRow(context, R.string.module_webbrowser, RemoteFlags.isWebBrowserModuleEnabled()));
        rows.add(buildTitleStatusRow(context, R.string.module_webbrowserdownload, RemoteFlags.isWebBrowserDownloadModuleEnabled()));
        rows.add(buildTitleStatusRow(context, R.string.module_ads, RemoteFlags.isAdsModuleEnabled()));
        rows.add(buildTitleStatusRow(context, R.string.module_actiovationkeys, RemoteFlags.isActivationKeysModuleEnabled()));
        rows.add(buildTitleStatusRow(context, R.string.module_connectionchecker_build, RemoteFlags.isBuildConnectionCheckerModuleEnabled()));
        rows.add(buildTitleStatusRow(context, R.string.module_connectionchecker_manual, RemoteFlags.isManualConnectionCheckerModuleEnabled()));

        return rows;
    }

    /**
     * Section for id 3. Each module gets a "###" row from buildTitleStatusRow, followed by "#"
     * rows from buildStatusRow for its sources, so the number of marks shows the nesting. Captions
     * are upper-cased in both kinds of row.
     */
    public ArrayList<InfoRow> buildBrandingList() {

        Context context = getActivity();
        ArrayList<InfoRow> rows = new ArrayList<>();

        rows.add(buildTitleStatusRow(context, R.string.module_brending, RemoteFlags.isBrandingModuleEnabled()));
        rows.add(buildStatusRow(context, R.string.source_brending_internal, RemoteFlags.isInternalBrandingEnabled()));
        rows.add(buildStatusRow(context, R.string.checkconnection_brand_build_logo, RemoteFlags.isBuildLogoIncluded()));
        rows.add(buildTitleStatusRow(context, R.string.module_subbrending, RemoteFlags.isCloudSubBrandingEnabled()));
        rows.add(buildStatusRow(context, R.string.source_subbrending_cloud, RemoteFlags.isCloudSubBrandingEnabled()));
        rows.add(buildTitleStatusRow(context, R.string.module_channels, RemoteFlags.isChannelsModuleEnabled()));
        rows.add(buildStatusRow(context, R.string.module_channels_build, RemoteFlags.isBuildChannelsEnabled()));
        rows.add(buildStatusRow(context, R.string.module_channels_cloud, RemoteFlags.isCloudChannelsEnabled()));
        rows.add(buildStatusRow(context, R.string.module_channels_manual, RemoteFlags.isManualChannelsEnabled()));
        rows.add(buildTitleStatusRow(context, R.string.module_epg, RemoteFlags.isChannelsModuleEnabled()));
        rows.add(buildStatusRow(context, R.string.module_epg_build, RemoteFlags.isBuildEpgEnabled()));
        rows.add(buildStatusRow(context, R.string.module_epg_cloud, RemoteFlags.isCloudEpgEnabled()));
        rows.add(buildStatusRow(context, R.string.module_epg_manual, RemoteFlags.isManualEpgEnabled()));
        rows.add(buildStatusRow(context, R.string.module_epg_dvb, RemoteFlags.isDvbEpgEnabled()));
        rows.add(buildTitleStatusRow(context, R.string.module_catchup, RemoteFlags.isCatchupModuleEnabled()));
        rows.add(buildStatusRow(context, R.string.module_catchup_build, RemoteFlags.isBuildCatchupEnabled()));
        rows.add(buildStatusRow(context, R.string.module_catchup_cloud, RemoteFlags.isCloudCatchupEnabled()));
        rows.add(buildStatusRow(context, R.string.module_catchup_manual, RemoteFlags.isManualCatchupEnabled()));
        rows.add(buildTitleStatusRow(context, R.string.module_movies, RemoteFlags.isMoviesModuleEnabled()));
        rows.add(buildStatusRow(context, R.string.module_movies_cloud, RemoteFlags.isCloudMoviesEnabled()));
        rows.add(buildStatusRow(context, R.string.module_movies_manual, RemoteFlags.isManualMoviesEnabled()));
        rows.add(buildTitleStatusRow(context, R.string.module_collections, RemoteFlags.isCollectionsModuleEnabled()));
        rows.add(buildTitleStatusRow(context, R.string.module_app, RemoteFlags.isAppsModuleEnabled()));
        rows.add(buildStatusRow(context, R.string.module_app_cloud, RemoteFlags.isCloudAppsEnabled()));
        rows.add(buildStatusRow(context, R.string.module_app_manual, RemoteFlags.isManualAppsEnabled()));
        rows.add(buildStatusRow(context, R.string.module_app_internal, RemoteFlags.isInternalAppsEnabled()));
        rows.add(buildTitleStatusRow(context, R.string.module_pages, RemoteFlags.isPagesModuleEnabled()));
        rows.add(buildStatusRow(context, R.string.module_pages_cloud, RemoteFlags.isCloudPagesEnabled()));
        rows.add(buildStatusRow(context, R.string.module_pages_manual, RemoteFlags.isManualPagesEnabled()));
        rows.add(buildTitleStatusRow(context, R.string.module_account, RemoteFlags.isCloudAccountEnabled()));
        rows.add(buildStatusRow(context, R.string.source_account_build, RemoteFlags.isBuildAccountEnabled()));
        rows.add(buildStatusRow(context, R.string.source_account_cloud, RemoteFlags.isCloudAccountEnabled()));
        rows.add(buildStatusRow(context, R.string.module_account_request, RemoteFlags.isAccountRequestEnabled()));
        rows.add(buildTitleStatusRow(context, R.string.module_events, RemoteFlags.isEventsModuleEnabled()));
        rows.add(buildStatusRow(context, R.string.source_event_build, RemoteFlags.isBuildEventsEnabled()));
        rows.add(buildStatusRow(context, R.string.source_event_cloud, RemoteFlags.isCloudEventsEnabled()));
        rows.add(buildTitleStatusRow(context, R.string.module_limits, RemoteFlags.isLimitsModuleEnabled()));
        rows.add(buildStatusRow(context, R.string.module_limits_manual, RemoteFlags.isManualLimitsEnabled()));
        rows.add(buildStatusRow(context, R.string.module_limits_cloud, RemoteFlags.isCloudLimitsEnabled()));
        rows.add(buildTitleStatusRow(context, R.string.module_autoupdate, RemoteFlags.isAutoUpdateModuleEnabled()));
        rows.add(buildStatusRow(context, R.string.submodule_autoupdate_cloud, RemoteFlags.isCloudAutoUpdateEnabled()));
        rows.add(buildStatusRow(context, R.string.submodule_autoupdate_msappcenter, RemoteFlags.isAppCenterAutoUpdateEnabled()));
        rows.add(buildTitleStatusRow(context, R.string.module_mainbanners, RemoteFlags.isMainBannersModuleEnabled()));

        return rows;
    }

    /**
     * Section for id 5, also part of the combined page. Headings use four depths, all upper-cased:
     * 7 for a screen, 6 for a row of settings, 4 for a group and 2 for a profile. The rows under
     * them show current values as on/off switches or green values.
     */
    public ArrayList buildSettingsList() {

        Context context = getActivity();
        ArrayList rows = new ArrayList<>();

        // buildUpperHashRow with depth 7 brackets the upper-cased caption with seven "#" marks on
        // each side.
        rows.add(buildUpperHashRow(context.getString(R.string.build_param_screen_settings), 7));

        rows.add(buildUpperHashRow(context.getString(R.string.setting_title_row1), 6));

        rows.add(buildUpperHashRow(context.getString(R.string.setting_base_title), 4));
        // Switch rows show the resource strings for on and off, in green and red.
        rows.add(buildSwitchRow(context, R.string.setting_base_startonboot_title, RemoteFlags.isStartOnBoot()));
        rows.add(buildSwitchRow(context, R.string.setting_interface_hidenavigationbar_title, RemoteFlags.isHideNavigationBar()));
        rows.add(buildSwitchRow(context, R.string.setting_base_voicepreffer_title, RemoteFlags.isVoicePreferred(context)));
        rows.add(buildSwitchRow(context, R.string.setting_base_externalwebbrowser_title, RemoteFlags.isExternalWebBrowser()));

        // String values go through buildValueRow, so an empty or null value is shown as a red "no"
        // instead of a blank.
        rows.add(buildValueRow(context, R.string.setting_base_webbrowseruseragent_title, RemoteFlags.getWebBrowserUserAgent()));
        rows.add(buildValueRow(context, R.string.setting_base_webbrowserhomepage_title, RemoteFlags.getWebBrowserHomePage()));
        rows.add(buildSwitchRow(context, R.string.setting_base_webbrowserstopplayer_title, RemoteFlags.isWebBrowserStopPlayer()));

        rows.add(buildSwitchRow(context, R.string.setting_base_mergechannels_title, RemoteFlags.isMergeChannels()));
        // A number converted with String.valueOf is never an empty string, so this row always
        // takes the green branch, even for 0, which shows as "0".
        rows.add(buildValueRow(context, R.string.setting_base_httptimeout_title, String.valueOf(RemoteFlags.getHttpTimeout())));

        rows.add(buildUpperHashRow(context.getString(R.string.setting_region_title), 4));
        // Language, time zone and transparency names come from AppSettings with the context, not
        // from RemoteFlags.
        rows.add(buildValueRow(context, R.string.setting_info_language_title, AppSettings.getLanguageName(context)));
        rows.add(buildValueRow(context, R.string.setting_region_timezone_title, AppSettings.getTimeZoneName(context)));
        // AgeLimit turns the flag value into a display name before it reaches buildValueRow.
        rows.add(buildValueRow(context, R.string.setting_region_agelimit_title, AgeLimit.getNameAgelimit(context, RemoteFlags.getAgeLimit())));
        rows.add(buildSwitchRow(context, R.string.setting_region_epglanguage_title, RemoteFlags.isEpgLanguageEnabled()));
        rows.add(buildValueRow(context, R.string.setting_info_ntptime_title, RemoteFlags.getNtpServer()));
        rows.add(buildSwitchRow(context, R.string.checkconnection_gen_title, RemoteFlags.isConnectionCheckEnabled()));
        rows.add(buildValueRow(context, R.string.checkconnection_title_url, RemoteFlags.getConnectionCheckUrl()));

        rows.add(buildUpperHashRow(context.getString(R.string.setting_interface_title), 4));
        rows.add(buildSwitchRow(context, R.string.setting_interface_epglist_title, RemoteFlags.isEpgListShown()));
        rows.add(buildSwitchRow(context, R.string.setting_interface_epgdetails_title, RemoteFlags.isEpgDetailsShown()));
        rows.add(buildValueRow(context, R.string.setting_interface_transparent_title, AppSettings.getTransparencyName(context)));
        rows.add(buildValueRow(context, R.string.setting_interface_depthepg_period_title_past, String.valueOf(RemoteFlags.getEpgPastPeriod())));
        rows.add(buildValueRow(context, R.string.setting_interface_depthepg_priority_title_past, String.valueOf(RemoteFlags.getEpgPastPriority())));
        rows.add(buildValueRow(context, R.string.setting_interface_depthepg_period_title_future, String.valueOf(RemoteFlags.getEpgFuturePeriod())));
        rows.add(buildValueRow(context, R.string.setting_interface_depthepg_priority_title_future, String.valueOf(RemoteFlags.getEpgFuturePriority())));
        rows.add(buildValueRow(context, R.string.setting_interface_epgslicing_title, String.valueOf(RemoteFlags.getEpgSlicing())));
        rows.add(buildSwitchRow(context, R.string.setting_interface_showepg_nextepg_channel_title, RemoteFlags.isNextEpgInChannel()));
        rows.add(buildSwitchRow(context, R.string.setting_interface_showepg_nextepg_info_title, RemoteFlags.isNextEpgInInfo()));
        rows.add(buildSwitchRow(context, R.string.setting_interface_datetime_title, RemoteFlags.isDateTimeShown()));
        rows.add(buildSwitchRow(context, R.string.setting_interface_showextendedtime_playerclock_title, RemoteFlags.isPlayerClockShown()));
        rows.add(buildValueRow(context, R.string.setting_interface_showextendedtime_playerclockangle_title, RemoteFlags.getPlayerClockAngle()));
        rows.add(buildSwitchRow(context, R.string.setting_interface_fonts_interfaceuppercase_title, RemoteFlags.isInterfaceUpperCase()));
        rows.add(buildSwitchRow(context, R.string.setting_interface_fonts_interfacestylewide_title, RemoteFlags.isInterfaceStyleWide()));
        rows.add(buildSwitchRow(context, R.string.setting_interface_fonts_descriptionuppercase_title, RemoteFlags.isDescriptionUpperCase()));
        rows.add(buildSwitchRow(context, R.string.setting_interface_fonts_descriptionstylewide_title, RemoteFlags.isDescriptionStyleWide()));
        rows.add(buildSwitchRow(context, R.string.setting_interface_showdecodername_title, RemoteFlags.isDecoderNameShown()));
        rows.add(buildSwitchRow(context, R.string.setting_interface_showaudioicon_title, RemoteFlags.isAudioIconShown()));
        rows.add(buildSwitchRow(context, R.string.setting_interface_showsubtitleicon_title, RemoteFlags.isSubtitleIconShown()));
        rows.add(buildSwitchRow(context, R.string.setting_interface_showteletexticon_title, RemoteFlags.isTeletextIconShown()));
        rows.add(buildSwitchRow(context, R.string.setting_interface_showcatchupicon_title, RemoteFlags.isCatchupIconShown()));
        rows.add(buildSwitchRow(context, R.string.setting_interface_showparentcontrol_title, RemoteFlags.isParentControlIconShown()));
        rows.add(buildSwitchRow(context, R.string.setting_interface_showactionicon_title, RemoteFlags.isActionIconShown()));
        rows.add(buildSwitchRow(context, R.string.setting_interface_showadsicon_title, RemoteFlags.isAdsIconShown()));

        rows.add(buildUpperHashRow(context.getString(R.string.setting_player_title), 4));
        rows.add(buildSwitchRow(context, R.string.setting_player_playlastchannel_title, RemoteFlags.isPlayLastChannel()));
        rows.add(buildSwitchRow(context, R.string.setting_player_restartchannel_title, RemoteFlags.isRestartChannel()));
        // The default player from AppSettings is described through getFullNameMediaPlayer, the
        // same call buildSystemList uses for engine names.
        rows.add(buildValueRow(context, R.string.setting_player_default_title, AppSettings.getDefaultPlayer(context).getFullNameMediaPlayer(context)));
        rows.add(buildSwitchRow(context, R.string.setting_info_softaudio_title, RemoteFlags.isSoftAudio()));
        // AspectMode turns the stored aspect into its display name.
        rows.add(buildValueRow(context, R.string.setting_player_aspectdefault_title, AspectMode.getAspectName(context, AppSettings.getDefaultAspect(context))));
        rows.add(buildSwitchRow(context, R.string.setting_player_playerscreenshoot_title, RemoteFlags.isPlayerScreenshot()));
        rows.add(buildValueRow(context, R.string.setting_player_blackscreen_title, String.valueOf(RemoteFlags.getBlackScreenSetting())));
        rows.add(buildValueRow(context, R.string.setting_player_useragent_title, AppSettings.getPlayerUserAgent(context)));

        rows.add(buildUpperHashRow(context.getString(R.string.setting_navigation_title), 4));
        rows.add(buildSwitchRow(context, R.string.setting_interface_focusgenrelist_title, RemoteFlags.isFocusGenreList()));
        rows.add(buildValueRow(context, R.string.setting_navigation_ok_title, RemoteFlags.getOkKeyAction()));
        rows.add(buildValueRow(context, R.string.setting_navigation_back_title, RemoteFlags.getBackKeyAction()));
        rows.add(buildValueRow(context, R.string.setting_navigation_menu_title, RemoteFlags.getMenuKeyAction()));
        rows.add(buildValueRow(context, R.string.setting_navigation_dpadright_title, RemoteFlags.getDpadRightAction()));
        rows.add(buildValueRow(context, R.string.setting_navigation_dpadleft_title, RemoteFlags.getDpadLeftAction()));
        rows.add(buildValueRow(context, R.string.setting_navigation_dpadup_title, RemoteFlags.getDpadUpAction()));
        rows.add(buildValueRow(context, R.string.setting_navigation_dpaddown_title, RemoteFlags.getDpadDownAction()));

        rows.add(buildUpperHashRow(context.getString(R.string.setting_title_row2), 6));

        rows.add(buildUpperHashRow(context.getString(R.string.setting_sources_title), 4));
        rows.add(buildSwitchRow(context, R.string.epg_dvb, RemoteFlags.isDvbEpg()));
        rows.add(buildSwitchRow(context, R.string.setting_sources_app_internal_title, RemoteFlags.isInternalAppsSource()));

        rows.add(buildUpperHashRow(context.getString(R.string.setting_data_title), 4));
        rows.add(buildValueRow(context, R.string.setting_base_refreshplaylist_title, String.valueOf(RemoteFlags.getPlaylistRefreshPeriod())));
        rows.add(buildValueRow(context, R.string.setting_base_refreshepg_title, String.valueOf(RemoteFlags.getEpgRefreshPeriod())));
        rows.add(buildSwitchRow(context, R.string.setting_data_parser_ignoreepgerror_title, RemoteFlags.isIgnoreEpgErrors()));

        rows.add(buildUpperHashRow(context.getString(R.string.build_param_screen_system), 7));

        rows.add(buildUpperHashRow(context.getString(R.string.information), 6));

        rows.add(buildUpperHashRow(context.getString(R.string.profile), 4));
        rows.add(buildUpperHashRow(context.getString(R.string.setting_profile_master_title), 2));
        rows.add(buildSwitchRow(context, R.string.setting_profile_master_enablepass_title, RemoteFlags.isMasterPasswordEnabled()));
        // The master password is shown only when DeviceInfo allows it; otherwise a fixed mask is
        // passed, which is non-empty and so shows in green. When the password is shown,
        // valueOrNotDefined turns an empty one into the not_define string.
        rows.add(buildValueRow(context, R.string.password, (DeviceInfo.isPasswordDisplayAllowed() ? valueOrNotDefined(RemoteFlags.getMasterPassword()) : "****")));
        rows.add(buildUpperHashRow(context.getString(R.string.setting_profile_root_title), 2));
        rows.add(buildSwitchRow(context, R.string.setting_profile_root_enablepass_title, RemoteFlags.isRootPasswordEnabled()));
        // Follows the same display rule as the master password row above.
        rows.add(buildValueRow(context, R.string.password, (DeviceInfo.isPasswordDisplayAllowed() ? valueOrNotDefined(RemoteFlags.getRootPassword()) : "****")));
        rows.add(buildUpperHashRow(context.getString(R.string.contact), 4));
        rows.add(buildUpperHashRow(context.getString(R.string.account), 4));

        rows.add(buildUpperHashRow(context.getString(R.string.reference), 4));

        rows.add(buildUpperHashRow(context.getString(R.string.setting_debug_title), 4));
        // All three debug rows read DeviceInfo.isDebugMode, so they always show the same state.
        rows.add(buildSwitchRow(context, R.string.setting_debug_loggingplayer_title, DeviceInfo.isDebugMode()));
        rows.add(buildSwitchRow(context, R.string.setting_debug_showmessages_title, DeviceInfo.isDebugMode()));
        rows.add(buildSwitchRow(context, R.string.setting_debug_dev_title, DeviceInfo.isDebugMode()));

        rows.add(buildUpperHashRow(context.getString(R.string.android), 6));

        // These headings have no rows under them; they list the system entries by name only.
        rows.add(buildUpperHashRow(context.getString(R.string.setting_system_settings_tv), 4));
        rows.add(buildUpperHashRow(context.getString(R.string.setting_system_settings), 4));
        rows.add(buildUpperHashRow(context.getString(R.string.setting_system_home), 4));
        rows.add(buildUpperHashRow(context.getString(R.string.setting_system_reloading), 4));
        rows.add(buildUpperHashRow(context.getString(R.string.setting_system_exit), 4));

        return rows;
    }

    /**
     * Section for id 8: two color values from RemoteFlags, each green when set and a red "no" when
     * empty.
     */
    public ArrayList<InfoRow> buildColorList() {

        Context context = getActivity();
        ArrayList<InfoRow> rows = new ArrayList<>();
        rows.add(buildValueRow(context, R.string.build_param_color_search, RemoteFlags.getSearchColor()));
        rows.add(buildValueRow(context, R.string.build_param_color_system, RemoteFlags.getSystemColor()));

        return rows;
    }

    /**
     * Section for id 2. It lists excluded MIME types, the ads period, which player engines are
     * included as yes/no rows, crash reporting settings and the connection-checker hosts.
     */
    public ArrayList<InfoRow> buildSystemList() {

        Context context = getActivity();
        ArrayList<InfoRow> rows = new ArrayList<>();

        // The MIME-type array is read twice, once for the length test and once for the join. An
        // empty array shows a yellow not_define instead of an empty value. buildResourcePairRow
        // adds no color of its own, so a joined list appears as plain bold text.
        rows.add(buildResourcePairRow(context, R.string.build_param_exclude_internalwebbrowser_mimetypes,
                (RemoteFlags.getExcludedWebBrowserMimeTypes().length > 0 ?
                        StringUtils.join(", ", RemoteFlags.getExcludedWebBrowserMimeTypes()) :
                        yellowText(context.getString(R.string.not_define)))));
        // The period goes through String.valueOf, so for a numeric value it is never empty and
        // always green.
        rows.add(buildValueRow(context, R.string.build_param_ads_period_sec, String.valueOf(RemoteFlags.getAdsPeriodSeconds())));

        rows.add(buildUpperHashRow(context.getString(R.string.module_decoders_standart), 4));
        // Engine names are produced at runtime by PlayerType, so these rows use buildYesNoRow,
        // which takes a caption string.
        rows.add(buildYesNoRow(context, PlayerType.MEDIAPLAYER.getFullNameMediaPlayer(context), RemoteFlags.isMediaPlayerIncluded()));
        rows.add(buildYesNoRow(context, PlayerType.EXOPLAYER.getFullNameMediaPlayer(context), RemoteFlags.isExoPlayerIncluded()));

        rows.add(buildUpperHashRow(context.getString(R.string.module_decoders_engine), 4));
        rows.add(buildYesNoRow(context, PlayerType.ENGINE_OPENMAX.getFullNameMediaPlayer(context), RemoteFlags.isOpenMaxEngineIncluded()));
        rows.add(buildYesNoRow(context, PlayerType.ENGINE_FFMPEG.getFullNameMediaPlayer(context), RemoteFlags.isFfmpegEngineIncluded()));
        rows.add(buildYesNoRow(context, PlayerType.ENGINE_AMCODEC.getFullNameMediaPlayer(context), RemoteFlags.isAmcodecEngineIncluded()));
        rows.add(buildYesNoRow(context, PlayerType.ENGINE_MEDIACODEC.getFullNameMediaPlayer(context), RemoteFlags.isMediaCodecEngineIncluded()));
        rows.add(buildYesNoRow(context, PlayerType.ENGINE_MEDIAPLAYERPLUS.getFullNameMediaPlayer(context), RemoteFlags.isMediaPlayerPlusEngineIncluded()));

        rows.add(buildUpperHashRow(context.getString(R.string.build_crashbyemail_group), 4));
        rows.add(buildValueRow(context, R.string.build_crashbyemail_smtp, RemoteFlags.getCrashEmailSmtp()));
        rows.add(buildValueRow(context, R.string.build_crashbyemail_port, RemoteFlags.getCrashEmailPort()));
        rows.add(buildValueRow(context, R.string.build_crashbyemail_login, RemoteFlags.getCrashEmailLogin()));
        // The crash e-mail password is never read; a fixed mask is always shown, and since the
        // mask is non-empty it is colored green.
        rows.add(buildValueRow(context, R.string.build_crashbyemail_password, "*****"));
        rows.add(buildValueRow(context, R.string.build_crashbyemail_targetemail, RemoteFlags.getCrashEmailTarget()));
        rows.add(buildValueRow(context, R.string.build_crashbyemail_replyto, RemoteFlags.getCrashEmailReplyTo()));

        rows.add(buildUpperHashRow(context.getString(R.string.build_crashbysentry_group), 4));
        rows.add(buildValueRow(context, R.string.build_crashbysentry_host, RemoteFlags.getSentryHost()));
        rows.add(buildValueRow(context, R.string.build_crashbysentry_id, RemoteFlags.getSentryId()));

        rows.add(buildUpperHashRow(context.getString(R.string.module_connectionchecker_option), 4));
        // The host list is joined with ", " and passed to buildValueRow; if the join yields an
        // empty string, the row shows a red "no".
        rows.add(buildValueRow(context, R.string.module_connectionchecker_build, StringUtils.join(", ", RemoteFlags.getConnectionCheckerHosts())));

        return rows;
    }

    /**
     * Section for id 7. For each setting or source it shows whether changing it is allowed, as
     * green allowed or red forbidden. buildHashRow keeps the caption's case, while
     * buildUpperHashRow upper-cases it.
     */
    public ArrayList<InfoRow> buildSourcesList() {

        Context context = getActivity();
        ArrayList<InfoRow> rows = new ArrayList<>();

        rows.add(buildUpperHashRow(context.getString(R.string.build_param_screen_settings), 7));

        rows.add(buildUpperHashRow(context.getString(R.string.setting_title_row1), 6));

        rows.add(buildUpperHashRow(context.getString(R.string.setting_base_title), 4));
        rows.add(buildOptionRow(context, R.string.setting_base_webbrowserhomepage_title, RemoteFlags.isWebBrowserHomePageChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.setting_base_webbrowserstopplayer_title, RemoteFlags.isWebBrowserStopPlayerChangeAllowed()));

        rows.add(buildUpperHashRow(context.getString(R.string.setting_region_title), 4));
        rows.add(buildOptionRow(context, R.string.setting_info_ntptime_title, RemoteFlags.isNtpTimeChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.checkconnection_gen_title, RemoteFlags.isConnectionCheckGenChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.checkconnection_title_url, RemoteFlags.isConnectionCheckUrlChangeAllowed()));

        // The interface heading uses buildHashRow at depth 4, so unlike the region heading above
        // it keeps its caption's case.
        rows.add(buildHashRow(context.getString(R.string.setting_interface_title), 4));
        rows.add(buildHashRow(context.getString(R.string.setting_interface_screens_title), 5));
        rows.add(buildOptionRow(context, R.string.setting_interface_epglist_title, RemoteFlags.isEpgListChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.setting_interface_epgdetails_title, RemoteFlags.isEpgDetailsChangeAllowed()));
        rows.add(buildHashRow(context.getString(R.string.setting_interface_depthepg_title), 5));
        rows.add(buildOptionRow(context, R.string.setting_interface_depthepg_title, RemoteFlags.isEpgDepthChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.setting_interface_depthepgpast_title, RemoteFlags.isEpgDepthPastChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.setting_interface_depthepg_priority_title_past, RemoteFlags.isEpgPastPriorityChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.setting_interface_depthepg_period_title_past, RemoteFlags.isEpgPastPeriodChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.setting_interface_depthepgfuture_title, RemoteFlags.isEpgDepthFutureChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.setting_interface_depthepg_priority_title_future, RemoteFlags.isEpgFuturePriorityChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.setting_interface_depthepg_period_title_future, RemoteFlags.isEpgFuturePeriodChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.setting_interface_epgslicing_title, RemoteFlags.isEpgSlicingChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.setting_interface_showepg_nextepg_channel_title, RemoteFlags.isNextEpgChannelChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.setting_interface_showepg_nextepg_info_title, RemoteFlags.isNextEpgInfoChangeAllowed()));

        rows.add(buildUpperHashRow(context.getString(R.string.setting_title_row2), 6));

        // The "#" marks have no case, so upper-casing the caption first and then calling
        // buildHashRow gives the same text as buildUpperHashRow at depth 3.
        rows.add(buildHashRow(context.getString(R.string.setting_sources_title).toUpperCase(), 3));
        rows.add(buildUpperHashRow(context.getString(R.string.module_channels), 4));
        rows.add(buildHashRow(context.getString(R.string.module_channels_build), 5));
        // Each source block has the same two rows: whether its list of sources may be changed, and
        // whether its active source may be changed.
        rows.add(buildOptionRow(context, R.string.build_param_option_change_sources, RemoteFlags.isBuildChannelSourcesChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_activesource, RemoteFlags.isBuildChannelActiveSourceChangeAllowed()));
        rows.add(buildHashRow(context.getString(R.string.module_channels_cloud), 5));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_sources, RemoteFlags.isCloudChannelSourcesChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_activesource, RemoteFlags.isCloudChannelActiveSourceChangeAllowed()));
        rows.add(buildHashRow(context.getString(R.string.module_channels_manual), 5));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_sources, RemoteFlags.isManualChannelSourcesChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_activesource, RemoteFlags.isManualChannelActiveSourceChangeAllowed()));
        rows.add(buildUpperHashRow(context.getString(R.string.module_epg), 4));
        rows.add(buildHashRow(context.getString(R.string.module_epg_build), 5));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_sources, RemoteFlags.isBuildEpgSourcesChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_activesource, RemoteFlags.isBuildEpgActiveSourceChangeAllowed()));
        rows.add(buildHashRow(context.getString(R.string.module_epg_cloud), 5));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_sources, RemoteFlags.isCloudEpgSourcesChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_activesource, RemoteFlags.isCloudEpgActiveSourceChangeAllowed()));
        rows.add(buildHashRow(context.getString(R.string.module_epg_manual), 5));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_sources, RemoteFlags.isManualEpgSourcesChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_activesource, RemoteFlags.isManualEpgActiveSourceChangeAllowed()));
        rows.add(buildHashRow(context.getString(R.string.module_epg_dvb), 5));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_sources, RemoteFlags.isDvbEpgSourcesChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_activesource, RemoteFlags.isDvbEpgActiveSourceChangeAllowed()));
        rows.add(buildHashRow(context.getString(R.string.module_catchup_build), 5));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_sources, RemoteFlags.isBuildCatchupSourcesChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_activesource, RemoteFlags.isBuildCatchupActiveSourceChangeAllowed()));
        rows.add(buildHashRow(context.getString(R.string.module_catchup_cloud), 5));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_sources, RemoteFlags.isCloudCatchupSourcesChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_activesource, RemoteFlags.isCloudCatchupActiveSourceChangeAllowed()));
        rows.add(buildHashRow(context.getString(R.string.module_catchup_manual), 5));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_sources, RemoteFlags.isManualCatchupSourcesChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_activesource, RemoteFlags.isManualCatchupActiveSourceChangeAllowed()));
        rows.add(buildUpperHashRow(context.getString(R.string.module_app), 4));
        rows.add(buildHashRow(context.getString(R.string.module_app_cloud), 5));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_sources, RemoteFlags.isCloudAppSourcesChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_activesource, RemoteFlags.isCloudAppActiveSourceChangeAllowed()));
        rows.add(buildHashRow(context.getString(R.string.module_app_manual), 5));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_sources, RemoteFlags.isManualAppSourcesChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_activesource, RemoteFlags.isManualAppActiveSourceChangeAllowed()));
        rows.add(buildHashRow(context.getString(R.string.module_app_internal), 5));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_sources, RemoteFlags.isInternalAppSourcesChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_activesource, RemoteFlags.isInternalAppActiveSourceChangeAllowed()));
        rows.add(buildUpperHashRow(context.getString(R.string.module_pages), 4));
        rows.add(buildHashRow(context.getString(R.string.module_pages_cloud), 5));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_sources, RemoteFlags.isCloudPageSourcesChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_activesource, RemoteFlags.isCloudPageActiveSourceChangeAllowed()));
        rows.add(buildHashRow(context.getString(R.string.module_pages_manual), 5));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_sources, RemoteFlags.isManualPageSourcesChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_activesource, RemoteFlags.isManualPageActiveSourceChangeAllowed()));
        rows.add(buildUpperHashRow(context.getString(R.string.module_movies), 4));
        rows.add(buildHashRow(context.getString(R.string.module_movies_cloud), 5));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_sources, RemoteFlags.isCloudMovieSourcesChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_activesource, RemoteFlags.isCloudMovieActiveSourceChangeAllowed()));
        rows.add(buildHashRow(context.getString(R.string.module_movies_manual), 5));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_sources, RemoteFlags.isManualMovieSourcesChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.build_param_option_change_activesource, RemoteFlags.isManualMovieActiveSourceChangeAllowed()));

        rows.add(buildHashRow(context.getString(R.string.setting_data_title), 4));
        rows.add(buildHashRow(context.getString(R.string.setting_data_refreshing_title), 5));
        rows.add(buildOptionRow(context, R.string.setting_base_refreshplaylist_title, RemoteFlags.isPlaylistRefreshChangeAllowed()));
        rows.add(buildOptionRow(context, R.string.setting_base_refreshepg_title, RemoteFlags.isEpgRefreshChangeAllowed()));

        return rows;
    }

    /**
     * Section for id 4. It lists per-source sort and save permissions as yes/no rows, excluded
     * channel and catch-up lists, account request contacts, refresh periods, and five identifiers
     * labelled by a suffix.
     */
    public ArrayList<InfoRow> buildSortList() {

        Context context = getActivity();
        ArrayList<InfoRow> rows = new ArrayList<>();

        rows.add(buildUpperHashRow(context.getString(R.string.module_channels), 4));
        rows.add(buildHashRow(context.getString(R.string.module_channels_build), 5));
        // buildAllowRow turns the flag into "# caption: " followed by a green yes or a red no.
        rows.add(buildAllowRow(context, R.string.build_param_allow_sort, RemoteFlags.isBuildChannelsSortAllowed()));
        rows.add(buildHashRow(context.getString(R.string.module_channels_cloud), 5));
        rows.add(buildAllowRow(context, R.string.build_param_allow_sort, RemoteFlags.isCloudChannelsSortAllowed()));
        rows.add(buildHashRow(context.getString(R.string.module_channels_manual), 5));
        rows.add(buildAllowRow(context, R.string.build_param_allow_sort, RemoteFlags.isManualChannelsSortAllowed()));

        // The save permission for manual channels follows the three sort rows without a heading of
        // its own.
        rows.add(buildAllowRow(context, R.string.allowsave_souce, RemoteFlags.isManualChannelsSaveAllowed()));
        // Excluded channels are joined with ", "; if the result is empty, buildValueRow shows a
        // red "no".
        rows.add(buildValueRow(context, R.string.build_param_exclude_channel, StringUtils.join(", ", RemoteFlags.getExcludedChannels())));

        rows.add(buildUpperHashRow(context.getString(R.string.module_epg), 4));
        rows.add(buildHashRow(context.getString(R.string.module_epg_build), 5));
        rows.add(buildAllowRow(context, R.string.build_param_allow_sort, RemoteFlags.isBuildEpgSortAllowed()));
        rows.add(buildHashRow(context.getString(R.string.module_epg_channels_build), 5));
        rows.add(buildAllowRow(context, R.string.build_param_allow_sort, RemoteFlags.isBuildEpgChannelsSortAllowed()));
        rows.add(buildHashRow(context.getString(R.string.module_epg_cloud), 5));
        rows.add(buildAllowRow(context, R.string.build_param_allow_sort, RemoteFlags.isCloudEpgSortAllowed()));
        rows.add(buildHashRow(context.getString(R.string.module_epg_channels_cloud), 5));
        rows.add(buildAllowRow(context, R.string.build_param_allow_sort, RemoteFlags.isCloudEpgChannelsSortAllowed()));
        rows.add(buildHashRow(context.getString(R.string.module_epg_manual), 5));
        rows.add(buildAllowRow(context, R.string.build_param_allow_sort, RemoteFlags.isManualEpgSortAllowed()));
        rows.add(buildAllowRow(context, R.string.allowsave_souce, RemoteFlags.isManualEpgSaveAllowed()));
        rows.add(buildHashRow(context.getString(R.string.module_epg_channels_user), 5));
        rows.add(buildAllowRow(context, R.string.build_param_allow_sort, RemoteFlags.isUserEpgChannelsSortAllowed()));
        rows.add(buildHashRow(context.getString(R.string.module_epg_dvb), 5));
        rows.add(buildAllowRow(context, R.string.build_param_allow_sort, RemoteFlags.isDvbEpgSortAllowed()));

        rows.add(buildUpperHashRow(context.getString(R.string.module_catchup), 4));
        rows.add(buildAllowRow(context, R.string.build_param_catchup_channelbuild_allowselect, RemoteFlags.isBuildChannelCatchupSelectAllowed()));
        rows.add(buildAllowRow(context, R.string.build_param_catchup_channelcloud_allowselect, RemoteFlags.isCloudChannelCatchupSelectAllowed()));
        rows.add(buildAllowRow(context, R.string.build_param_catchup_channelmanual_allowselect, RemoteFlags.isManualChannelCatchupSelectAllowed()));

        rows.add(buildValueRow(context, R.string.build_param_exclude_catchup, StringUtils.join(", ", RemoteFlags.getExcludedCatchups())));

        rows.add(buildUpperHashRow(context.getString(R.string.module_movies), 4));
        rows.add(buildHashRow(context.getString(R.string.module_movies_cloud), 5));
        rows.add(buildAllowRow(context, R.string.build_param_allow_sort, RemoteFlags.isCloudMoviesSortAllowed()));
        rows.add(buildHashRow(context.getString(R.string.module_movies_manual), 5));
        rows.add(buildAllowRow(context, R.string.build_param_allow_sort, RemoteFlags.isManualMoviesSortAllowed()));
        rows.add(buildAllowRow(context, R.string.allowsave_souce, RemoteFlags.isManualMoviesSaveAllowed()));

        rows.add(buildUpperHashRow(context.getString(R.string.module_app), 4));
        rows.add(buildHashRow(context.getString(R.string.module_app_cloud), 5));
        rows.add(buildAllowRow(context, R.string.build_param_allow_sort, RemoteFlags.isCloudAppsSortAllowed()));
        rows.add(buildHashRow(context.getString(R.string.module_app_manual), 5));
        rows.add(buildAllowRow(context, R.string.build_param_allow_sort, RemoteFlags.isManualAppsSortAllowed()));
        rows.add(buildAllowRow(context, R.string.allowsave_souce, RemoteFlags.isManualAppsSaveAllowed()));

        rows.add(buildUpperHashRow(context.getString(R.string.module_pages), 4));
        rows.add(buildHashRow(context.getString(R.string.module_pages_cloud), 5));
        rows.add(buildAllowRow(context, R.string.build_param_allow_sort, RemoteFlags.isCloudPagesSortAllowed()));
        rows.add(buildHashRow(context.getString(R.string.module_pages_manual), 5));
        rows.add(buildAllowRow(context, R.string.build_param_allow_sort, RemoteFlags.isManualPagesSortAllowed()));
        rows.add(buildAllowRow(context, R.string.allowsave_souce, RemoteFlags.isManualPagesSaveAllowed()));

        rows.add(buildUpperHashRow(context.getString(R.string.module_account), 4));
        rows.add(buildUpperHashRow(context.getString(R.string.module_account_request), 5));
        rows.add(buildValueRow(context, R.string.contact_byphone_title, RemoteFlags.getAccountRequestPhone()));
        rows.add(buildValueRow(context, R.string.contact_byemail_title, RemoteFlags.getAccountRequestEmail()));

        rows.add(buildUpperHashRow(context.getString(R.string.module_events), 4));
        rows.add(buildValueRow(context, R.string.option_events_refresh, String.valueOf(RemoteFlags.getEventsRefreshPeriod())));

        rows.add(buildUpperHashRow(context.getString(R.string.submodule_autoupdate_cloud), 4));
        rows.add(buildValueRow(context, R.string.option_autoupdate_refresh, String.valueOf(RemoteFlags.getCloudAutoUpdateRefreshPeriod())));

        rows.add(buildUpperHashRow(context.getString(R.string.option_autoupdate_msappcenter), 4));
        // The suffix is appended to the resource caption after a space. valueOrNotDefined turns an
        // empty id into not_define before buildCaptionValueRow, which colors any value green. With
        // the DEBUG suffix the row reads "# ", the caption, " DEBUG: " and the green id.
        rows.add(buildCaptionValueRow(context, context.getString(R.string.option_autoupdate_msappcenter_id) + " DEBUG", valueOrNotDefined(RemoteFlags.getAppCenterDebugId())));
        rows.add(buildCaptionValueRow(context, context.getString(R.string.option_autoupdate_msappcenter_id) + " DEV", valueOrNotDefined(RemoteFlags.getAppCenterDevId())));
        rows.add(buildCaptionValueRow(context, context.getString(R.string.option_autoupdate_msappcenter_id) + " STABLE", valueOrNotDefined(RemoteFlags.getAppCenterStableId())));
        rows.add(buildCaptionValueRow(context, context.getString(R.string.option_autoupdate_msappcenter_id) + " DAILY", valueOrNotDefined(RemoteFlags.getAppCenterDailyId())));
        rows.add(buildCaptionValueRow(context, context.getString(R.string.option_autoupdate_msappcenter_id) + " EARLY", valueOrNotDefined(RemoteFlags.getAppCenterEarlyId())));
        rows.add(buildValueRow(context, R.string.option_autoupdate_refresh, String.valueOf(RemoteFlags.getAppCenterRefreshPeriod())));

        return rows;
    }

    /**
     * Rows for the combined page, built on a pool thread by ItemsLoader. It joins the lists for
     * ids 1, 3, 5, 6, 4, 8 and 10, in that order. Each list method runs again here and rereads
     * every flag.
     */
    public ArrayList<InfoRow> buildAllRows() {

        ArrayList<InfoRow> rows = new ArrayList<>();

        rows.addAll(buildDecoderList());
        rows.addAll(buildBrandingList());
        rows.addAll(buildSettingsList());
        rows.addAll(buildMenuList());

        rows.addAll(buildSortList());
        rows.addAll(buildColorList());

        rows.addAll(buildCheckList());

        return rows;
    }

    /**
     * Section for id 6, also part of the combined page. Each row says whether a menu entry or
     * setting is shown, as green show_on or red show_off. Depth shows nesting: header 6, section
     * 4, subsection 3 and group 2 are upper-cased, while plain rows at depth 1 keep their case.
     */
    public ArrayList buildMenuList() {

        Context context = getActivity();
        ArrayList rows = new ArrayList<>();

        // Depth-7 headings separate the menu, main, settings, system and player screens.
        rows.add(buildUpperHashRow(context.getString(R.string.build_param_screen_menu), 7));

        rows.add(buildRow(context, R.string.setting_interface_main_partitions_system_title, RemoteFlags.isSystemPartitionsVisible()));

        rows.add(buildUpperHashRow(context.getString(R.string.build_param_screen_main), 7));

        // The banners row is a depth-6 header with a visibility status, unlike the plain headings
        // around it, which carry no status.
        rows.add(buildHeaderRow(context, R.string.setting_interface_main_banners_title, RemoteFlags.isMainBannersVisible()));

        rows.add(buildUpperHashRow(context.getString(R.string.main_partitions), 6));
        rows.add(buildRow(context, R.string.setting_interface_main_partitions_channels_title, RemoteFlags.isChannelsPartitionVisible()));
        rows.add(buildRow(context, R.string.setting_interface_main_partitions_movies_title, RemoteFlags.isMoviesPartitionVisible()));
        rows.add(buildRow(context, R.string.setting_interface_main_partitions_collections_title, RemoteFlags.isCollectionsPartitionVisible()));
        rows.add(buildRow(context, R.string.setting_interface_main_partitions_apps_title, RemoteFlags.isAppsPartitionVisible()));
        rows.add(buildRow(context, R.string.setting_interface_main_partitions_pages_title, RemoteFlags.isPagesPartitionVisible()));
        rows.add(buildRow(context, R.string.setting_interface_main_partitions_browser_title, RemoteFlags.isBrowserPartitionVisible()));

        rows.add(buildRow(context, R.string.setting_interface_main_partitions_settings_title, RemoteFlags.isSettingsFlagEnabled()));

        rows.add(buildUpperHashRow(context.getString(R.string.main_labels), 6));
        rows.add(buildGroupRow(context, R.string.main_labels, RemoteFlags.isMainLabelsVisible()));

        rows.add(buildUpperHashRow(context.getString(R.string.params), 6));
        rows.add(buildGroupRow(context, R.string.show_menu_main_params, RemoteFlags.isMainParamsMenuVisible()));
        rows.add(buildRow(context, R.string.show_menu_main_params_labelsettings, RemoteFlags.isMainParamsLabelSettingsVisible()));

        rows.add(buildGroupRow(context, R.string.show_menu_channel_params, RemoteFlags.isChannelParamsMenuVisible()));
        rows.add(buildRow(context, R.string.show_menu_channel_params_labelsettings, RemoteFlags.isChannelParamsLabelSettingsVisible()));

        rows.add(buildGroupRow(context, R.string.show_menu_movie_params, RemoteFlags.isMovieParamsMenuVisible()));
        rows.add(buildRow(context, R.string.show_menu_movie_params_labelsettings, RemoteFlags.isMovieParamsLabelSettingsVisible()));

        rows.add(buildGroupRow(context, R.string.show_menu_collection_params, RemoteFlags.isCollectionParamsMenuVisible()));
        rows.add(buildRow(context, R.string.show_menu_collection_params_labelsettings, RemoteFlags.isCollectionParamsLabelSettingsVisible()));

        rows.add(buildGroupRow(context, R.string.show_menu_app_params, RemoteFlags.isAppParamsMenuVisible()));
        rows.add(buildRow(context, R.string.show_menu_app_params_labelsettings, RemoteFlags.isAppParamsLabelSettingsVisible()));

        rows.add(buildGroupRow(context, R.string.show_menu_page_params, RemoteFlags.isPageParamsMenuVisible()));
        rows.add(buildRow(context, R.string.show_menu_page_params_labelsettings, RemoteFlags.isPageParamsLabelSettingsVisible()));

        rows.add(buildUpperHashRow(context.getString(R.string.build_param_screen_settings), 7));

        rows.add(buildUpperHashRow(context.getString(R.string.setting_title_row1), 6));

        // buildSectionRow gives "#### " and the upper-cased caption with a status. The depth-1
        // rows that follow are the items inside that section.
        rows.add(buildSectionRow(context, R.string.setting_base_title, RemoteFlags.isBaseSettingsVisible()));
        rows.add(buildRow(context, R.string.setting_base_startonboot_title, RemoteFlags.isStartOnBootVisible()));
        rows.add(buildRow(context, R.string.setting_interface_hidenavigationbar_title, RemoteFlags.isHideNavigationBarVisible()));
        rows.add(buildRow(context, R.string.setting_base_voicepreffer_title, RemoteFlags.isVoicePreferVisible()));
        // A depth-2 group inside the section; the four browser rows after it belong to this group.
        rows.add(buildGroupRow(context, R.string.setting_base_webbrowser_title, RemoteFlags.isWebBrowserSettingsVisible()));
        rows.add(buildRow(context, R.string.setting_base_externalwebbrowser_title, RemoteFlags.isExternalWebBrowserVisible()));
        rows.add(buildRow(context, R.string.setting_base_webbrowseruseragent_title, RemoteFlags.isWebBrowserUserAgentVisible()));
        rows.add(buildRow(context, R.string.setting_base_webbrowserhomepage_title, RemoteFlags.isWebBrowserHomePageVisible()));
        rows.add(buildRow(context, R.string.setting_base_webbrowserstopplayer_title, RemoteFlags.isWebBrowserStopPlayerVisible()));
        rows.add(buildRow(context, R.string.setting_base_mergechannels_title, RemoteFlags.isMergeChannelsVisible()));
        rows.add(buildRow(context, R.string.setting_base_httptimeout_title, RemoteFlags.isHttpTimeoutVisible()));

        rows.add(buildSectionRow(context, R.string.setting_region_title, RemoteFlags.isRegionSettingsVisible()));
        rows.add(buildRow(context, R.string.setting_region_applanguage_title, RemoteFlags.isAppLanguageVisible()));
        rows.add(buildRow(context, R.string.setting_region_timezone_title, RemoteFlags.isTimeZoneVisible()));
        rows.add(buildRow(context, R.string.setting_region_agelimit_title, RemoteFlags.isAgeLimitVisible()));
        rows.add(buildRow(context, R.string.setting_region_epglanguage_title, RemoteFlags.isEpgLanguageEnabled()));
        rows.add(buildRow(context, R.string.setting_info_ntptime_title, RemoteFlags.isNtpTimeVisible()));
        rows.add(buildRow(context, R.string.checkconnection_gen_title, RemoteFlags.isConnectionCheckGenVisible()));
        rows.add(buildRow(context, R.string.checkconnection_title_url, RemoteFlags.isConnectionCheckUrlVisible()));

        rows.add(buildSectionRow(context, R.string.setting_interface_title, RemoteFlags.isInterfaceSettingsVisible()));
        // A depth-3 subsection; the rows up to the next subsection belong to it.
        rows.add(buildSubsectionRow(context, R.string.setting_interface_screens_title, RemoteFlags.isScreensSettingsVisible()));
        rows.add(buildRow(context, R.string.setting_interface_epglist_title, RemoteFlags.isEpgListShown()));
        rows.add(buildRow(context, R.string.setting_interface_epgdetails_title, RemoteFlags.isEpgDetailsVisible()));

        rows.add(buildSubsectionRow(context, R.string.setting_interface_transparent_title, RemoteFlags.isTransparencySettingsVisible()));
        rows.add(buildRow(context, R.string.setting_interface_transparentmenu_title, RemoteFlags.isTransparentMenuVisible()));

        rows.add(buildRow(context, R.string.setting_interface_depthepgpast_title, RemoteFlags.isEpgDepthPastVisible()));
        rows.add(buildRow(context, R.string.setting_interface_depthepg_priority_title_past, RemoteFlags.isEpgPastPriorityVisible()));
        rows.add(buildRow(context, R.string.setting_interface_depthepg_period_title_past, RemoteFlags.isEpgPastPeriodVisible()));

        rows.add(buildRow(context, R.string.setting_interface_depthepgfuture_title, RemoteFlags.isEpgDepthFutureVisible()));
        rows.add(buildRow(context, R.string.setting_interface_depthepg_priority_title_future, RemoteFlags.isEpgFuturePriorityVisible()));
        rows.add(buildRow(context, R.string.setting_interface_depthepg_period_title_future, RemoteFlags.isEpgFuturePeriodVisible()));
        rows.add(buildRow(context, R.string.setting_interface_epgslicing_title, RemoteFlags.isEpgSlicingVisible()));

        rows.add(buildRow(context, R.string.setting_interface_showepg_nextepg_channel_title, RemoteFlags.isNextEpgChannelVisible()));
        rows.add(buildRow(context, R.string.setting_interface_showepg_nextepg_info_title, RemoteFlags.isNextEpgInfoVisible()));

        rows.add(buildSubsectionRow(context, R.string.setting_interface_datetime_title, RemoteFlags.isDateTimeSettingsVisible()));
        rows.add(buildRow(context, R.string.setting_interface_showextendedtime_title, RemoteFlags.isExtendedTimeVisible()));
        rows.add(buildRow(context, R.string.setting_interface_showextendedtime_playerclock_title, RemoteFlags.isPlayerClockVisible()));
        rows.add(buildRow(context, R.string.setting_interface_showextendedtime_playerclockangle_title, RemoteFlags.isPlayerClockAngleVisible()));

        rows.add(buildSubsectionRow(context, R.string.setting_interface_fonts_title, RemoteFlags.isFontsSettingsVisible()));
        rows.add(buildRow(context, R.string.setting_interface_fonts_interfaceuppercase_title, RemoteFlags.isInterfaceUpperCaseVisible()));
        rows.add(buildRow(context, R.string.setting_interface_fonts_interfacestylewide_title, RemoteFlags.isInterfaceStyleWideVisible()));

        rows.add(buildRow(context, R.string.setting_interface_fonts_descriptionuppercase_title, RemoteFlags.isDescriptionUpperCaseVisible()));
        rows.add(buildRow(context, R.string.setting_interface_fonts_descriptionstylewide_title, RemoteFlags.isDescriptionStyleWideVisible()));

        rows.add(buildSubsectionRow(context, R.string.setting_interface_infoicon_title, RemoteFlags.isInfoIconSettingsVisible()));
        rows.add(buildRow(context, R.string.setting_interface_showdecodername_title, RemoteFlags.isDecoderNameVisible()));
        rows.add(buildRow(context, R.string.setting_interface_showaudioicon_title, RemoteFlags.isAudioIconVisible()));
        rows.add(buildRow(context, R.string.setting_interface_showsubtitleicon_title, RemoteFlags.isSubtitleIconVisible()));
        rows.add(buildRow(context, R.string.setting_interface_showteletexticon_title, RemoteFlags.isTeletextIconVisible()));
        rows.add(buildRow(context, R.string.setting_interface_showcatchupicon_title, RemoteFlags.isCatchupIconVisible()));
        rows.add(buildRow(context, R.string.setting_interface_showparentcontrol_title, RemoteFlags.isParentControlVisible()));
        rows.add(buildRow(context, R.string.setting_interface_showactionicon_title, RemoteFlags.isActionIconVisible()));
        rows.add(buildRow(context, R.string.setting_interface_showadsicon_title, RemoteFlags.isAdsIconVisible()));

        rows.add(buildSectionRow(context, R.string.setting_player_title, RemoteFlags.isPlayerSettingsVisible()));
        rows.add(buildRow(context, R.string.setting_player_playlastchannel_title, RemoteFlags.isPlayLastChannelVisible()));
        rows.add(buildRow(context, R.string.setting_player_restartchannel_title, RemoteFlags.isRestartChannel()));
        rows.add(buildRow(context, R.string.setting_player_default_title, RemoteFlags.isDefaultPlayerVisible()));
        rows.add(buildRow(context, R.string.setting_info_softaudio_title, RemoteFlags.isSoftAudioVisible()));
        rows.add(buildRow(context, R.string.setting_player_aspectdefault_title, RemoteFlags.isDefaultAspectVisible()));
        rows.add(buildRow(context, R.string.setting_player_playerscreenshoot_title, RemoteFlags.isPlayerScreenshotVisible()));
        rows.add(buildRow(context, R.string.setting_player_blackscreen_title, RemoteFlags.isBlackScreenVisible()));
        rows.add(buildRow(context, R.string.setting_player_useragent_title, RemoteFlags.isPlayerUserAgentVisible()));

        rows.add(buildSectionRow(context, R.string.setting_navigation_title, RemoteFlags.isNavigationSettingsVisible()));
        rows.add(buildRow(context, R.string.setting_interface_focusgenrelist_title, RemoteFlags.isFocusGenreListVisible()));
        rows.add(buildGroupRow(context, R.string.setting_navigation_remote_title, RemoteFlags.isRemoteSettingsVisible()));

        rows.add(buildRow(context, R.string.setting_navigation_ok_title, RemoteFlags.isOkKeyVisible()));
        rows.add(buildRow(context, R.string.setting_navigation_back_title, RemoteFlags.isBackKeyVisible()));
        rows.add(buildRow(context, R.string.setting_navigation_menu_title, RemoteFlags.isMenuKeyVisible()));
        rows.add(buildRow(context, R.string.setting_navigation_dpadright_title, RemoteFlags.isDpadRightVisible()));
        rows.add(buildRow(context, R.string.setting_navigation_dpadleft_title, RemoteFlags.isDpadLeftVisible()));
        rows.add(buildRow(context, R.string.setting_navigation_dpadup_title, RemoteFlags.isDpadUpVisible()));
        rows.add(buildRow(context, R.string.setting_navigation_dpaddown_title, RemoteFlags.isDpadDownVisible()));

        rows.add(buildUpperHashRow(context.getString(R.string.setting_title_row2), 6));

        rows.add(buildSectionRow(context, R.string.setting_sources_title, RemoteFlags.isSourcesSettingsVisible()));

        rows.add(buildSubsectionRow(context, R.string.module_channels, RemoteFlags.isChannelSourcesVisible()));
        rows.add(buildGroupRow(context, R.string.module_channels_build, RemoteFlags.isBuildChannelsVisible()));
        rows.add(buildRow(context, R.string.setting_sources_playlist_enable_title, RemoteFlags.isBuildPlaylistEnableVisible()));
        rows.add(buildRow(context, R.string.build_param_showvisibleinfo, RemoteFlags.isBuildChannelsInfoVisible()));
        rows.add(buildRow(context, R.string.setting_sources_playlist_useragent_title, RemoteFlags.isBuildPlaylistUserAgentVisible()));
        rows.add(buildRow(context, R.string.setting_auth_group, RemoteFlags.isBuildChannelsAuthVisible()));

        rows.add(buildGroupRow(context, R.string.module_channels_cloud, RemoteFlags.isCloudChannelsVisible()));
        rows.add(buildRow(context, R.string.setting_sources_playlist_enable_title, RemoteFlags.isCloudPlaylistEnableVisible()));
        rows.add(buildRow(context, R.string.build_param_showvisibleinfo, RemoteFlags.isCloudChannelsInfoVisible()));
        rows.add(buildRow(context, R.string.setting_sources_playlist_useragent_title, RemoteFlags.isCloudPlaylistUserAgentVisible()));
        rows.add(buildRow(context, R.string.setting_auth_group, RemoteFlags.isCloudChannelsAuthVisible()));

        rows.add(buildGroupRow(context, R.string.module_channels_manual, RemoteFlags.isManualChannelsVisible()));
        rows.add(buildRow(context, R.string.setting_sources_playlist_enable_title, RemoteFlags.isManualPlaylistEnableVisible()));
        rows.add(buildRow(context, R.string.build_param_showvisibleinfo, RemoteFlags.isManualChannelsInfoVisible()));
        rows.add(buildRow(context, R.string.setting_sources_playlist_useragent_title, RemoteFlags.isManualPlaylistUserAgentVisible()));
        rows.add(buildRow(context, R.string.setting_auth_group, RemoteFlags.isManualChannelsAuthVisible()));

        rows.add(buildSubsectionRow(context, R.string.module_epg, RemoteFlags.isEpgSourcesVisible()));
        rows.add(buildGroupRow(context, R.string.module_epg_build, RemoteFlags.isBuildEpgVisible()));
        rows.add(buildRow(context, R.string.setting_sources_epg_enable_title, RemoteFlags.isBuildEpgEnableVisible()));
        rows.add(buildRow(context, R.string.build_param_showvisibleinfo, RemoteFlags.isBuildEpgInfoVisible()));
        rows.add(buildRow(context, R.string.setting_auth_group, RemoteFlags.isBuildEpgAuthVisible()));

        rows.add(buildGroupRow(context, R.string.module_epg_cloud, RemoteFlags.isCloudEpgVisible()));
        rows.add(buildRow(context, R.string.setting_sources_epg_enable_title, RemoteFlags.isCloudEpgEnableVisible()));
        rows.add(buildRow(context, R.string.build_param_showvisibleinfo, RemoteFlags.isCloudEpgInfoVisible()));
        rows.add(buildRow(context, R.string.setting_auth_group, RemoteFlags.isCloudEpgAuthVisible()));

        rows.add(buildGroupRow(context, R.string.module_epg_manual, RemoteFlags.isManualEpgVisible()));
        rows.add(buildRow(context, R.string.setting_sources_epg_enable_title, RemoteFlags.isManualEpgEnableVisible()));
        rows.add(buildRow(context, R.string.build_param_showvisibleinfo, RemoteFlags.isManualEpgInfoVisible()));
        rows.add(buildRow(context, R.string.setting_auth_group, RemoteFlags.isManualEpgAuthVisible()));

        rows.add(buildGroupRow(context, R.string.module_epg_dvb, RemoteFlags.isDvbEpgVisible()));
        rows.add(buildRow(context, R.string.setting_sources_epg_enable_title, RemoteFlags.isDvbEpgEnableVisible()));

        rows.add(buildGroupRow(context, R.string.module_catchup, RemoteFlags.isCatchupSourcesVisible()));
        rows.add(buildGroupRow(context, R.string.module_catchup_build, RemoteFlags.isBuildCatchupVisible()));
        rows.add(buildRow(context, R.string.build_param_showvisibleinfo, RemoteFlags.isBuildCatchupInfoVisible()));
        rows.add(buildRow(context, R.string.setting_sources_playlist_enable_title, RemoteFlags.isBuildCatchupEnableVisible()));
        rows.add(buildRow(context, R.string.build_param_showtemplate, RemoteFlags.isBuildCatchupTemplateVisible()));

        rows.add(buildGroupRow(context, R.string.module_catchup_cloud, RemoteFlags.isCloudCatchupVisible()));
        rows.add(buildRow(context, R.string.build_param_showvisibleinfo, RemoteFlags.isCloudCatchupInfoVisible()));
        rows.add(buildRow(context, R.string.setting_sources_playlist_enable_title, RemoteFlags.isCloudCatchupEnableVisible()));
        rows.add(buildRow(context, R.string.build_param_showtemplate, RemoteFlags.isCloudCatchupTemplateVisible()));

        rows.add(buildGroupRow(context, R.string.module_catchup_manual, RemoteFlags.isManualCatchupVisible()));

        rows.add(buildRow(context, R.string.build_param_showvisibleinfo, RemoteFlags.isManualCatchupInfoVisible()));
        rows.add(buildRow(context, R.string.setting_sources_playlist_enable_title, RemoteFlags.isManualCatchupEnableVisible()));
        rows.add(buildRow(context, R.string.build_param_showtemplate, RemoteFlags.isManualCatchupTemplateVisible()));

        rows.add(buildSubsectionRow(context, R.string.module_movies, RemoteFlags.isMovieSourcesVisible()));
        rows.add(buildGroupRow(context, R.string.module_movies_cloud, RemoteFlags.isCloudMoviesVisible()));
        rows.add(buildRow(context, R.string.setting_sources_movies_enable_title, RemoteFlags.isCloudMoviesEnableVisible()));
        rows.add(buildRow(context, R.string.build_param_showvisibleinfo, RemoteFlags.isCloudMoviesInfoVisible()));
        rows.add(buildRow(context, R.string.setting_auth_group, RemoteFlags.isCloudMoviesAuthVisible()));

        rows.add(buildGroupRow(context, R.string.module_movies_manual, RemoteFlags.isManualMoviesVisible()));
        rows.add(buildRow(context, R.string.setting_sources_movies_enable_title, RemoteFlags.isManualMoviesEnableVisible()));
        rows.add(buildRow(context, R.string.build_param_showvisibleinfo, RemoteFlags.isManualMoviesInfoVisible()));
        rows.add(buildRow(context, R.string.setting_auth_group, RemoteFlags.isManualMoviesAuthVisible()));

        rows.add(buildSubsectionRow(context, R.string.module_app, RemoteFlags.isAppSourcesVisible()));
        rows.add(buildGroupRow(context, R.string.module_app_cloud, RemoteFlags.isCloudAppsVisible()));
        rows.add(buildRow(context, R.string.setting_sources_app_enable_title, RemoteFlags.isCloudAppsEnableVisible()));
        rows.add(buildRow(context, R.string.build_param_showvisibleinfo, RemoteFlags.isCloudAppsInfoVisible()));
        rows.add(buildRow(context, R.string.setting_auth_group, RemoteFlags.isCloudAppsAuthVisible()));

        rows.add(buildGroupRow(context, R.string.module_app_manual, RemoteFlags.isManualAppsVisible()));
        rows.add(buildRow(context, R.string.setting_sources_app_enable_title, RemoteFlags.isManualAppsEnableVisible()));
        rows.add(buildRow(context, R.string.build_param_showvisibleinfo, RemoteFlags.isManualAppsInfoVisible()));
        rows.add(buildRow(context, R.string.setting_auth_group, RemoteFlags.isManualAppsAuthVisible()));

        rows.add(buildGroupRow(context, R.string.module_app_internal, RemoteFlags.isInternalAppsVisible()));
        rows.add(buildRow(context, R.string.setting_sources_app_enable_title, RemoteFlags.isInternalAppsEnableVisible()));

        rows.add(buildSubsectionRow(context, R.string.module_pages, RemoteFlags.isPageSourcesVisible()));
        rows.add(buildGroupRow(context, R.string.module_pages_cloud, RemoteFlags.isCloudPagesVisible()));
        rows.add(buildRow(context, R.string.setting_sources_pages_enable_title, RemoteFlags.isCloudPagesEnableVisible()));
        rows.add(buildRow(context, R.string.build_param_showvisibleinfo, RemoteFlags.isCloudPagesInfoVisible()));
        rows.add(buildRow(context, R.string.setting_auth_group, RemoteFlags.isCloudPagesAuthVisible()));

        rows.add(buildGroupRow(context, R.string.module_pages_manual, RemoteFlags.isManualPagesVisible()));
        rows.add(buildRow(context, R.string.setting_sources_pages_enable_title, RemoteFlags.isManualPagesEnableVisible()));
        rows.add(buildRow(context, R.string.build_param_showvisibleinfo, RemoteFlags.isManualPagesInfoVisible()));
        rows.add(buildRow(context, R.string.setting_auth_group, RemoteFlags.isManualPagesAuthVisible()));

        rows.add(buildSectionRow(context, R.string.setting_data_title, RemoteFlags.isDataSettingsVisible()));

        rows.add(buildSubsectionRow(context, R.string.setting_data_refreshing_title, RemoteFlags.isRefreshingSettingsVisible()));
        rows.add(buildRow(context, R.string.setting_refreshingplaylist_title, RemoteFlags.isPlaylistRefreshingVisible()));
        rows.add(buildRow(context, R.string.setting_refreshingepg_title, RemoteFlags.isEpgRefreshingVisible()));
        rows.add(buildRow(context, R.string.seting_refreshingmovies_title, RemoteFlags.isMoviesRefreshingVisible()));
        rows.add(buildRow(context, R.string.seting_refreshingrecomendedapps_title, RemoteFlags.isAppsRefreshingVisible()));
        rows.add(buildRow(context, R.string.seting_refreshingpages_title, RemoteFlags.isPagesRefreshingVisible()));
        rows.add(buildRow(context, R.string.seting_refreshallsources_title, RemoteFlags.isRefreshAllSourcesVisible()));
        rows.add(buildRow(context, R.string.setting_base_refreshplaylist_title, RemoteFlags.isPlaylistRefreshPeriodVisible()));
        rows.add(buildRow(context, R.string.setting_base_refreshepg_title, RemoteFlags.isEpgRefreshPeriodVisible()));

        rows.add(buildSubsectionRow(context, R.string.setting_data_parser_title, RemoteFlags.isParserSettingsVisible()));
        rows.add(buildRow(context, R.string.setting_data_parser_ignoreepgerror_title, RemoteFlags.isIgnoreEpgErrorsVisible()));

        rows.add(buildSubsectionRow(context, R.string.setting_data_clear_title, RemoteFlags.isClearSettingsVisible()));
        rows.add(buildRow(context, R.string.setting_clear_decoder_title, RemoteFlags.isClearDecoderVisible()));
        rows.add(buildRow(context, R.string.setting_clear_aspect_title, RemoteFlags.isClearAspectVisible()));
        rows.add(buildRow(context, R.string.setting_clear_tracks_title, RemoteFlags.isClearTracksVisible()));
        rows.add(buildRow(context, R.string.setting_clear_useragent_title, RemoteFlags.isClearUserAgentVisible()));

        rows.add(buildRow(context, R.string.setting_clear_all_title, RemoteFlags.isClearAllVisible()));

        rows.add(buildSubsectionRow(context, R.string.setting_data_delete_title, RemoteFlags.isDeleteSettingsVisible()));
        rows.add(buildRow(context, R.string.setting_clear_cache_title, RemoteFlags.isClearCacheVisible()));
        rows.add(buildRow(context, R.string.setting_clear_epg_title, RemoteFlags.isClearEpgVisible()));
        rows.add(buildRow(context, R.string.setting_clear_downloaded_title, RemoteFlags.isClearDownloadedVisible()));
        rows.add(buildRow(context, R.string.setting_delete_events_title, RemoteFlags.isDeleteEventsVisible()));
        rows.add(buildRow(context, R.string.setting_clear_appdata_title, RemoteFlags.isClearAppDataVisible()));

        rows.add(buildUpperHashRow(context.getString(R.string.build_param_screen_system), 7));

        rows.add(buildUpperHashRow(context.getString(R.string.information), 6));

        rows.add(buildSectionRow(context, R.string.setting_profile_title, RemoteFlags.isProfileSettingsVisible()));
        rows.add(buildGroupRow(context, R.string.setting_profile_master_title, RemoteFlags.isMasterProfileVisible()));
        rows.add(buildRow(context, R.string.setting_profile_master_enablepass_title, RemoteFlags.isMasterPasswordVisible()));

        rows.add(buildGroupRow(context, R.string.setting_profile_root_title, RemoteFlags.isRootProfileVisible()));
        rows.add(buildRow(context, R.string.setting_profile_root_enablepass_title, RemoteFlags.isRootPasswordVisible()));
        rows.add(buildSectionRow(context, R.string.contact, RemoteFlags.isContactVisible()));
        rows.add(buildSectionRow(context, R.string.account, RemoteFlags.isAccountVisible()));

        rows.add(buildRow(context, R.string.setting_debug_emaillogcat_email_title, RemoteFlags.isEmailLogcatVisible()));
        rows.add(buildRow(context, R.string.setting_debug_emaillogcat_telega_title, RemoteFlags.isTelegramLogcatVisible()));

        rows.add(buildSectionRow(context, R.string.reference, RemoteFlags.isReferenceVisible()));
        rows.add(buildRow(context, R.string.checkconnection_title, RemoteFlags.isCheckConnectionVisible()));
        rows.add(buildRow(context, R.string.setting_info_systemtime_title, RemoteFlags.isSystemTimeVisible()));
        rows.add(buildRow(context, R.string.setting_info_headers_title, RemoteFlags.isHeadersInfoVisible()));
        rows.add(buildRow(context, R.string.setting_info_buildinfo_title, RemoteFlags.isBuildInfoVisible()));

        rows.add(buildSectionRow(context, R.string.setting_debug_title, RemoteFlags.isDebugSettingsVisible()));
        rows.add(buildRow(context, R.string.setting_debug_dev_title, RemoteFlags.isDevModeVisible()));

        rows.add(buildRow(context, R.string.setting_debug_testwebbrowser_title, RemoteFlags.isTestWebBrowserVisible()));
        rows.add(buildRow(context, R.string.setting_info_testads_title, RemoteFlags.isTestAdsVisible()));

        rows.add(buildUpperHashRow(context.getString(R.string.android), 6));

        rows.add(buildSectionRow(context, R.string.setting_system_settings_tv, RemoteFlags.isTvSettingsVisible()));
        rows.add(buildSectionRow(context, R.string.setting_system_settings, RemoteFlags.isSystemSettingsVisible()));
        rows.add(buildSectionRow(context, R.string.setting_system_home, RemoteFlags.isHomeVisible()));
        rows.add(buildSectionRow(context, R.string.setting_system_reloading, RemoteFlags.isReloadingVisible()));
        rows.add(buildSectionRow(context, R.string.setting_system_exit, RemoteFlags.isExitVisible()));

        rows.add(buildUpperHashRow(context.getString(R.string.build_param_screen_player), 7));

        rows.add(buildSectionRow(context, R.string.build_param_playercontrol_streaminfo, RemoteFlags.isStreamInfoControlVisible()));
        // Built with level 1 and no upper-casing, which gives the same text buildRow would.
        rows.add(buildLeveledRow(context, R.string.virtualmetadata_url_title, 1, RemoteFlags.isVirtualMetadataUrlVisible(), false));

        rows.add(buildSectionRow(context, R.string.build_param_playercontrol_mute, RemoteFlags.isMuteControlVisible()));

        rows.add(buildSectionRow(context, R.string.setting_decoder_switch_title, RemoteFlags.isDecoderSwitchControlVisible()));
        rows.add(buildSectionRow(context, R.string.build_param_playercontrol_aspectscream, RemoteFlags.isAspectControlVisible()));
        rows.add(buildSectionRow(context, R.string.build_param_playercontrol_audiotrackstream, RemoteFlags.isAudioTrackControlVisible()));
        rows.add(buildSectionRow(context, R.string.build_param_playercontrol_playeruseragent, RemoteFlags.isPlayerUserAgentControlVisible()));

        return rows;
    }

    /**
     * Section for id 10, also part of the combined page. It shows the root host and, for each
     * cloud source, its address and whether it is in use, as green or red lines.
     */
    public ArrayList<InfoRow> buildCheckList() {

        Context context = getActivity();
        ArrayList<InfoRow> rows = new ArrayList<>();

        // The root host has no in-use flag, so it gets only the caption and address lines from
        // buildSourceRows.
        rows.addAll(buildSourceRows(context, R.string.buildinfo_roothost, RemoteFlags.getRootHost()));

        rows.addAll(buildUsageRows(context, R.string.checkconnection_check_source_subbrending, RemoteFlags.getSubBrandingUrl(), RemoteFlags.isCloudSubBrandingEnabled()));
        rows.addAll(buildUsageRows(context, R.string.checkconnection_check_source_playlist, RemoteFlags.getPlaylistUrl(), RemoteFlags.isCloudChannelsEnabled()));
        rows.addAll(buildUsageRows(context, R.string.checkconnection_check_source_epg, RemoteFlags.getEpgUrl(), RemoteFlags.isCloudEpgEnabled()));
        rows.addAll(buildUsageRows(context, R.string.checkconnection_check_source_movie, RemoteFlags.getMoviesUrl(), RemoteFlags.isCloudMoviesEnabled()));
        rows.addAll(buildUsageRows(context, R.string.checkconnection_check_source_app, RemoteFlags.getAppsUrl(), RemoteFlags.isCloudAppsEnabled()));
        rows.addAll(buildUsageRows(context, R.string.checkconnection_check_source_deals, RemoteFlags.getDealsUrl(), RemoteFlags.isCloudPagesEnabled()));
        rows.addAll(buildUsageRows(context, R.string.checkconnection_check_source_account, RemoteFlags.getAccountUrl(), RemoteFlags.isAccountSourceUsed()));
        rows.addAll(buildUsageRows(context, R.string.checkconnection_check_source_event, RemoteFlags.getEventsUrl(), RemoteFlags.isCloudEventsEnabled()));
        rows.addAll(buildUsageRows(context, R.string.checkconnection_check_source_limits, RemoteFlags.getLimitsUrl(), RemoteFlags.isCloudLimitsEnabled()));
        // Null update URLs become an empty string before any join, so the address line then shows
        // the red missing_source text.
        rows.addAll(buildUsageRows(context, R.string.checkconnection_check_source_update, (RemoteFlags.getUpdateUrls() != null ? StringUtils.join(", ", RemoteFlags.getUpdateUrls()) : ""), RemoteFlags.isCloudAutoUpdateEnabled()));

        return rows;
    }

    /**
     * Three rows per source: an oldline caption ending in ": ", an oldline address or red
     * missing_source, and a text row with green used or red unused. In renderOutput the two
     * oldline rows each end with one break and the text row with two, so each block reads as three
     * lines followed by a blank line.
     */
    public final ArrayList<InfoRow> buildUsageRows(Context context, int captionResId, String url, boolean isInUse) {

        ArrayList<InfoRow> rows = new ArrayList<>();

        // With a caption resource "Playlist", the header becomes "# Playlist".
        String header = "# ".concat(context.getString(captionResId));

        // The caption row ends with ": " and no value; the value follows on a line of its own.
        rows.add(new InfoRow(RowStyle.oldline, header + ": "));

        // TextUtils.isEmpty treats both null and "" as missing, so either one shows the red
        // missing_source text.
        rows.add(new InfoRow(RowStyle.oldline, (!TextUtils.isEmpty(url) ? greenText(url) : redText(context.getString(R.string.missing_source)))));
        rows.add(new InfoRow(RowStyle.text, (isInUse ? greenText(context.getString(R.string.used)) : redText(context.getString(R.string.unused)))));

        return rows;
    }

    /**
     * Like buildUsageRows but without the in-use line. The address row uses text style, so in
     * renderOutput the block ends with a blank line.
     */
    public final ArrayList<InfoRow> buildSourceRows(Context context, int captionResId, String url) {

        ArrayList<InfoRow> rows = new ArrayList<>();

        String header = "# ".concat(context.getString(captionResId));

        rows.add(new InfoRow(RowStyle.oldline, header + ": "));

        rows.add(new InfoRow(RowStyle.text, (!TextUtils.isEmpty(url) ? greenText(url) : redText(context.getString(R.string.missing_source)))));

        return rows;
    }

    /**
     * Appends the text and one break, then posts a snapshot. renderOutput calls it once for every
     * written row.
     */
    public final void appendLine(String line) {
        appendAndShow(line, true);
    }

    /**
     * Appends a second break and posts another snapshot, so each text row posts two messages; a
     * page of 10 text rows posts 20.
     */
    public final void appendLineBreak() {
        output.append(LINE_BREAK);
        handler.sendMessage(handler.obtainMessage(1, 0, 0, output.toString()));
    }

    /**
     * Appends to the output field and posts a copy of it. Each message carries output.toString(),
     * a new String, so later appends do not change text already queued. The method is not
     * synchronized itself; its callers here all run inside renderOutput, which holds the lock.
     */
    public final void appendAndShow(String text, boolean isNewLine) {

        output.append(text);
        if (isNewLine) {
            output.append(LINE_BREAK);
        }

        handler.sendMessage(handler.obtainMessage(1, 0, 0, output.toString()));
    }

    /**
     * Returns "" when there is no activity, the not_define resource for null or empty input, and
     * otherwise the input unchanged.
     */
    public final String valueOrNotDefined(String value) {
        return (getActivity() != null ? (TextUtils.isEmpty(value) ? getActivity().getString(R.string.not_define) : value) : "");
    }

    /**
     * Wraps the text without escaping it, so markup already in the text, such as the font tags
     * from colorText, stays active inside the bold tags.
     */
    public final String boldText(String text) {
        return "<b>" + text + "</b>";
    }

    /**
     * Builds a font tag with the color name in single quotes. For example, colorText("ok", "red")
     * gives "<font color='red'>ok</font>".
     */
    public final String colorText(String text, String color) {
        return "<font color='" + color + "'>" + text + "</font>";
    }

    /**
     * Used for negative states and missing values: deactivate, no, off, forbidden, show_off,
     * missing_source and unused.
     */
    public final String redText(String text) {
        return colorText(text, "red");
    }

    /**
     * Used for positive states and for values that are present.
     */
    public final String greenText(String text) {
        return colorText(text, "green");
    }

    /**
     * In this class it is used only for the empty MIME-type list in buildSystemList.
     */
    public final String yellowText(String text) {
        return colorText(text, "yellow");
    }

    /**
     * A plain "caption: value" with no "#" prefix and no color. In this class only buildInfoList
     * uses it.
     */
    public final InfoRow buildPairRow(String caption, String value) {
        return new InfoRow(RowStyle.text, caption + ": " + value);
    }

    /**
     * Adds "# " to the caption but passes resources through unchanged, so the caller chooses any
     * color.
     */
    public final InfoRow buildResourcePairRow(Context context, int captionResId, String resources) {

        String caption = "# ".concat(context.getString(captionResId));

        return new InfoRow(RowStyle.text, caption + ": " + resources);
    }

    /**
     * Heading that keeps the caption's case; buildCasedHashRow does the work.
     */
    public final InfoRow buildHashRow(String text, int level) {
        return buildCasedHashRow(text, level, false);
    }

    /**
     * Upper-cased heading; buildCasedHashRow does the work.
     */
    public final InfoRow buildUpperHashRow(String text, int level) {
        return buildCasedHashRow(text, level, true);
    }

    /**
     * Brackets the text with level marks on both sides. With level 4, text "Player" and isUpper
     * true, it yields "#### PLAYER ####". The case change applies to the whole string after the
     * marks are added, which does not matter because the marks have no case.
     */
    public final InfoRow buildCasedHashRow(String text, int level, boolean isUpper) {

        String levels = StringUtils.repeat("#", level);
        String item = levels.concat(" ").concat(text).concat(" ").concat(levels);

        return new InfoRow(RowStyle.text, (isUpper ? item.toUpperCase() : item));
    }

    /**
     * "# " and the upper-cased caption, then green activate or red deactivate. Only the caption is
     * upper-cased; the status keeps its resource case.
     */
    public final InfoRow buildStatusRow(Context context, int captionResId, boolean status) {

        String text = "# ".concat(context.getString(captionResId).toUpperCase());

        return (status ? new InfoRow(RowStyle.text, text + ": " + greenText(context.getString(R.string.activate)))
                : new InfoRow(RowStyle.text, text + ": " + redText(context.getString(R.string.deactivate))));
    }

    /**
     * The same as buildStatusRow except for the "### " prefix, which sets module rows above their
     * "#" source rows.
     */
    public final InfoRow buildTitleStatusRow(Context context, int captionResId, boolean status) {

        String text = "### ".concat(context.getString(captionResId).toUpperCase());

        return (status ? new InfoRow(RowStyle.text, text + ": " + greenText(context.getString(R.string.activate)))
                : new InfoRow(RowStyle.text, text + ": " + redText(context.getString(R.string.deactivate))));
    }

    /**
     * Resolves the caption resource and hands it to buildSwitchTextRow, so the status reads on or
     * off.
     */
    public final InfoRow buildSwitchRow(Context context, int captionResId, boolean status) {
        return buildSwitchTextRow(context, context.getString(captionResId), status);
    }

    /**
     * Resolves the caption and hands it to buildYesNoRow, so permissions read yes or no.
     */
    public final InfoRow buildAllowRow(Context context, int captionResId, boolean status) {
        return buildYesNoRow(context, context.getString(captionResId), status);
    }

    /**
     * Reassigns only the local caption. For caption "X" and false, the row is "# X: " followed by
     * a red no.
     */
    public final InfoRow buildYesNoRow(Context context, String caption, boolean value) {

        caption = "# ".concat(caption);

        return (value ? new InfoRow(RowStyle.text, caption + ": " + greenText(context.getString(R.string.yes))) :
                new InfoRow(RowStyle.text, caption + ": " + redText(context.getString(R.string.no))));
    }

    /**
     * Same shape as buildYesNoRow, but with the on and off strings.
     */
    public final InfoRow buildSwitchTextRow(Context context, String caption, boolean value) {

        caption = "# ".concat(caption);

        return (value ? new InfoRow(RowStyle.text, caption + ": " + greenText(context.getString(R.string.on))) :
                new InfoRow(RowStyle.text, caption + ": " + redText(context.getString(R.string.off))));
    }

    /**
     * Same shape again, but with the allowed and forbidden strings, for permission to change a
     * setting.
     */
    public final InfoRow buildOptionRow(Context context, int captionResId, boolean status) {

        String caption = "# ".concat(context.getString(captionResId));

        return (status ? new InfoRow(RowStyle.text, caption + ": " + greenText(context.getString(R.string.allowed))) :
                new InfoRow(RowStyle.text, caption + ": " + redText(context.getString(R.string.forbidden))));
    }

    /**
     * Depth 2, upper-cased; used for groups inside a section.
     */
    public final InfoRow buildGroupRow(Context context, int captionResId, boolean visible) {
        return buildLeveledRow(context, captionResId, 2, visible, true);
    }

    /**
     * Depth 6, upper-cased; used for the top heading of a screen part.
     */
    public final InfoRow buildHeaderRow(Context context, int captionResId, boolean visible) {
        return buildLeveledRow(context, captionResId, 6, visible, true);
    }

    /**
     * Depth 4, upper-cased; used for sections.
     */
    public final InfoRow buildSectionRow(Context context, int captionResId, boolean visible) {
        return buildLeveledRow(context, captionResId, 4, visible, true);
    }

    /**
     * Depth 3, upper-cased; used for subsections.
     */
    public final InfoRow buildSubsectionRow(Context context, int captionResId, boolean visible) {
        return buildLeveledRow(context, captionResId, 3, visible, true);
    }

    /**
     * Depth 1 and the caption keeps its case; used for single items.
     */
    public final InfoRow buildRow(Context context, int captionResId, boolean visible) {
        return buildLeveledRow(context, captionResId, 1, visible, false);
    }

    /**
     * All visibility rows go through here. The marks and caption are joined first and upper-cased
     * together when isUpper is set; ": " and the colored status come after, so the status keeps
     * its case. Level 3 with upper-casing, caption "Fonts" and visible true gives "### FONTS: "
     * plus a green show_on.
     */
    public final InfoRow buildLeveledRow(Context context, int captionResId, int level, boolean visible, boolean isUpper) {

        String captionLevel = StringUtils.repeat("#", level);
        String text = captionLevel.concat(" ").concat(context.getString(captionResId));

        if (isUpper) {
            text = text.toUpperCase();
        }

        return (visible ? new InfoRow(RowStyle.text, text + ": " + greenText(context.getString(R.string.show_on))) :
                new InfoRow(RowStyle.text, text + ": " + redText(context.getString(R.string.show_off))));
    }

    /**
     * An empty or null value is replaced by a red "no" string, and any other value is shown in
     * green.
     */
    public final InfoRow buildValueRow(Context context, int captionResId, String value) {

        String text = "# ".concat(context.getString(captionResId));

        if (!TextUtils.isEmpty(value)) {
            return new InfoRow(RowStyle.text, text + ": " + greenText(value));
        }

        return new InfoRow(RowStyle.text, text + ": " + redText(context.getString(R.string.no)));
    }

    /**
     * No empty check, so any value is green. Its callers pass valueOrNotDefined output, which is
     * blank only when there is no activity.
     */
    public final InfoRow buildCaptionValueRow(Context context, String caption, String value) {

        caption = "# ".concat(caption);

        return new InfoRow(RowStyle.text, caption + ": " + greenText(value));
    }

    /**
     * Builds the whole page into a new buffer, then assigns it to the shared field, without posting
     * anything. The loaders call it off the main thread and show the result once, in
     * onPostExecute. It assigns a new buffer instead of clearing the old one, so onPostExecute
     * shows whichever build last assigned the field. Every written row ends with two breaks, leaving a blank line between rows.
     */
    public final synchronized void buildOutput(ArrayList<InfoRow> rows) {

        // A local builder that shadows the field. The field is replaced only at the end, so
        // readers see the previous page until then, and a build that stops early never replaces
        // it.
        StringBuilder output = new StringBuilder();

        // Rows are written in list order, and each row's style picks the wrapping.
        for (InfoRow row : rows) {
            switch (row.style) {

                case title:
                    // For text "menu", a title row is written as bold "### MENU ###" followed by
                    // two breaks.
                    output.append(boldText("### " + row.text.toUpperCase() + " ###"));
                    output.append(LINE_BREAK).append(LINE_BREAK);
                    break;

                case subtitle:
                    // For text "epg", a subtitle row is written as bold "# EPG" followed by two
                    // breaks.
                    output.append(boldText("# " + row.text.toUpperCase()));
                    output.append(LINE_BREAK).append(LINE_BREAK);
                    break;

                case text:
                    // Text rows already carry their own marks and colors, so here they are only
                    // made bold.
                    output.append(boldText(row.text));
                    output.append(LINE_BREAK).append(LINE_BREAK);
                    break;

                // Any style without a case here adds nothing to the page.
                default:
                    break;
            }
        }
        // The assignment happens under the same lock renderOutput holds, so it cannot swap the
        // field while a render is appending.
        this.output = output;
    }

    /**
     * Renders a page on the main thread. It replaces output with a new builder, then for each row
     * appends and posts a snapshot through appendLine and appendLineBreak. The row list is built
     * by the caller before this lock is taken.
     */
    public final synchronized void renderOutput(ArrayList<InfoRow> rows) {

        // Starting a new builder drops the previous page. Messages already queued hold their own
        // strings, so they still show older text before the new snapshots follow.
        output = new StringBuilder();

        for (InfoRow row : rows) {
            switch (row.style) {

                case title:
                    // appendLine adds the bold text and one break, and appendLineBreak adds the
                    // second. The text matches what buildOutput writes for the same row, but it
                    // takes two posts.
                    appendLine(boldText("### " + row.text.toUpperCase() + " ###"));
                    appendLineBreak();
                    break;

                case subtitle:
                    appendLine(boldText("# " + row.text.toUpperCase()));
                    appendLineBreak();
                    break;

                case text:
                    appendLine(boldText(row.text));
                    appendLineBreak();
                    break;

                // Only one break, so the next row starts on the following line with no blank line.
                // This keeps the caption, address and usage lines from buildUsageRows together.
                case oldline:
                    appendLine(boldText(row.text));
                    break;

                default:
                    break;
            }
        }

        updateEllipsis();
    }

}
