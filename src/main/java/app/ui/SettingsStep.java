package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.util.SparseArray;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * The settings steps that ActivitySettings opens by mode: 100 base, 101 interface, 102 player, 103
 * navigation, 104 region and 107 data; MainSettingsFragment (109) holds the main screen and
 * ChannelsSettingsStep (110) the channel lists. Each row shows the stored value, and a click lets
 * the user change it through AppSettings.
 */
public class SettingsStep extends SettingsGuidanceFragment {

    /**
     * Reads a boolean setting; addSwitch maps true to choice position 0 and false to position 1.
     */
    public interface Switch {
        boolean get(Context context);
    }

    /**
     * Writes a boolean setting from the chosen position.
     */
    public interface SwitchSetter {
        void set(Context context, boolean value);
    }

    /**
     * Returns the position of the stored value among the row's names, or a negative number when it
     * is not among them.
     */
    public interface Choice {
        int get(Context context);
    }

    /**
     * Receives the position the user picked in the choice step.
     */
    public interface ChoiceSetter {
        void set(Context context, int index);
    }

    /**
     * Text getter; the matching setter may throw NumberFormatException, which addText catches.
     */
    public interface Text {
        String get(Context context);
    }

    public interface TextSetter {
        void set(Context context, String value);
    }

    /**
     * Supplies a new fragment each time its row is clicked.
     */
    public interface Step {
        GuidedStepSupportFragment create();
    }

    // Angle keys that AppSettings.applyTextPosition knows, and the EPG depth modes.
    public static final String[] sClockAngles = {"topright", "topleft", "bottomright", "bottomleft", "top", "bottom", "left", "right", "center"};
    /**
     * Stored priority keys: a row stores the key at the picked position and finds the current one
     * with indexOf.
     */
    public static final String[] sPastModes = {"bycatchup", "bybigger", "bysmaller", "byperiod"};
    /**
     * Holds the same keys as sPastModes in another order, so a given position means a different
     * key in each list.
     */
    public static final String[] sFutureModes = {"byepg", "byperiod", "bybigger", "bysmaller"};

    /**
     * What a click on each row does, by action id. Filled again on every build.
     */
    public final SparseArray<Runnable> clicks = new SparseArray<>();

    /**
     * Stores the mode in the fragment arguments so it survives fragment recreation; the subclasses
     * bypass it by overriding getMode.
     */
    public static SettingsStep create(int mode) {
        SettingsStep fragment = new SettingsStep();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    public int getMode() {
        // Falls back to 100, the base settings, when there are no arguments or no mode key.
        return getArguments() != null ? getArguments().getInt("mode", 100) : 100;
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // Fills the initial list; this also fills clicks, whose keys must match the ids of the
        // actions added here.
        actions.addAll(buildActions());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt so that values changed in a sub-step show on return.
        setActions(buildActions());
    }

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // Mode 100 and any unknown mode share the base icon, in line with the default of
        // getStepTitle.
        int icon;
        switch (getMode()) {
            case 101:
                icon = R.drawable.ic_card_setting_interface;
                break;
            case 102:
                icon = R.drawable.ic_card_setting_player;
                break;
            case 103:
                icon = R.drawable.ic_card_setting_navigation;
                break;
            case 104:
                icon = R.drawable.ic_card_setting_locale;
                break;
            case 107:
                icon = R.drawable.ic_card_setting_data;
                break;
            case 109:
                icon = R.drawable.ic_label_screens_main;
                break;
            case 110:
                icon = R.drawable.ic_menu_channels;
                break;
            default:
                icon = R.drawable.ic_card_setting_base;
        }
        return new GuidanceStylist.Guidance(getStepTitle(), "", getString(R.string.setting_title_row1),
                AppCompatResources.getDrawable(getActivity(), icon));
    }

    public String getStepTitle() {
        // Also passed as the first argument of every ChoiceStepFragment opened from this screen.
        switch (getMode()) {
            case 101:
                return getString(R.string.setting_interface_title);
            case 102:
                return getString(R.string.setting_player_title);
            case 103:
                return getString(R.string.setting_navigation_title);
            case 104:
                return getString(R.string.setting_region_title);
            case 107:
                return getString(R.string.setting_data_title);
            case 109:
                return getString(R.string.setting_interface_main_title);
            case 110:
                return getString(R.string.channels);
            default:
                return getString(R.string.setting_base_title);
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Ids are row positions set by addRow; an id with no stored Runnable does nothing.
        Runnable click = clicks.get((int) action.getId());
        if (click != null) {
            click.run();
        }
    }

    public final ArrayList<GuidedAction> buildActions() {
        // The activity is the context for every getter and resource lookup below, so the fragment
        // must be attached.
        FragmentActivity context = getActivity();
        ArrayList<GuidedAction> actions = new ArrayList<>();
        // Cleared first because row ids restart from the list size on each build; otherwise stale
        // Runnables would answer clicks on the new rows.
        clicks.clear();
        // Added first, so the first real row gets id 1.
        actions.add(ApplicationBase.buildBlankAction(context));

        switch (getMode()) {
            case 101:
                addSwitch(actions, R.string.setting_interface_epglist_title, AppSettings::isEpgList, AppSettings::setEpgList);
                addSwitch(actions, R.string.setting_interface_epgdetails_title, AppSettings::isEpgDetails, AppSettings::setEpgDetails);
                addChoice(actions, R.string.setting_interface_transparentmenu_title, names(TransparentMenuMode.getNameRes()),
                        c -> AppSettings.getMenuTransparent(c).ordinal(), (c, i) -> AppSettings.setMenuTransparent(c, TransparentMenuMode.getInstance(i)));
                // Stored in milliseconds but edited in days: 259200000 shows as 3, and entering 3
                // passes 3 × 86400 = 259200 to setDepthEpgPast.
                addText(actions, R.string.setting_interface_depthepgpast_title, InputType.TYPE_CLASS_NUMBER,
                        c -> String.valueOf(AppSettings.getDepthEpgPastMillis(c) / 86400000L), (c, v) -> AppSettings.setDepthEpgPast(c, Long.parseLong(v) * 86400L));
                // indexOf gives -1 for a stored key not in the list, which leaves the row
                // description empty.
                addChoice(actions, R.string.setting_interface_depthepg_priority_title_past, sPastModes,
                        c -> Arrays.asList(sPastModes).indexOf(AppSettings.getDepthEpgPastPriority(c)), (c, i) -> AppSettings.setDepthEpgPastPriority(c, sPastModes[i]));
                // Same day conversion as the past depth row.
                addText(actions, R.string.setting_interface_depthepgfuture_title, InputType.TYPE_CLASS_NUMBER,
                        c -> String.valueOf(AppSettings.getDepthEpgFutureMillis(c) / 86400000L), (c, v) -> AppSettings.setDepthEpgFuture(c, Long.parseLong(v) * 86400L));
                addChoice(actions, R.string.setting_interface_depthepg_priority_title_future, sFutureModes,
                        c -> Arrays.asList(sFutureModes).indexOf(AppSettings.getDepthEpgFuturePriority(c)), (c, i) -> AppSettings.setDepthEpgFuturePriority(c, sFutureModes[i]));
                // Shown in seconds (milliseconds / 1000) and stored from the seconds typed in; for
                // example, 90 stays 90.
                addText(actions, R.string.setting_interface_epgslicing_title, InputType.TYPE_CLASS_NUMBER,
                        c -> String.valueOf(AppSettings.getEmptyEpgMillis(c) / 1000L), (c, v) -> AppSettings.setEmptyEpgSec(c, Long.parseLong(v)));
                addSwitch(actions, R.string.setting_interface_showepg_nextepg_channel_title, AppSettings::isShowChannelNextEpg, AppSettings::setShowChannelNextEpg);
                addSwitch(actions, R.string.setting_interface_showepg_nextepg_info_title, AppSettings::isShowChannelNextEpgInfo, AppSettings::setShowChannelNextEpgInfo);
                addSwitch(actions, R.string.setting_interface_showextendedtime_title, AppSettings::isShowExtendedTime, AppSettings::setShowExtendedTime);
                addSwitch(actions, R.string.setting_interface_showextendedtime_playerclock_title, AppSettings::isShowExtendedClockOnPlayer, AppSettings::setShowExtendedClockOnPlayer);
                // Positions follow sClockAngles, so picking position 1 stores "topleft".
                addChoice(actions, R.string.setting_interface_showextendedtime_playerclockangle_title, sClockAngles,
                        c -> Arrays.asList(sClockAngles).indexOf(AppSettings.getAngleExtendedClockOnPlayer(c)), (c, i) -> AppSettings.setAngleExtendedClock(c, sClockAngles[i]));
                addSwitch(actions, R.string.setting_interface_fonts_interfaceuppercase_title, AppSettings::isUpperCase, AppSettings::setUpperCase);
                addSwitch(actions, R.string.setting_interface_fonts_interfacestylewide_title, AppSettings::isWideText, AppSettings::setWideText);
                addSwitch(actions, R.string.setting_interface_fonts_descriptionuppercase_title, AppSettings::isDescUpperCase, AppSettings::setDescUpperCase);
                addSwitch(actions, R.string.setting_interface_fonts_descriptionstylewide_title, AppSettings::isDescWideText, AppSettings::setDescWideText);
                addSwitch(actions, R.string.setting_interface_showdecodername_title, AppSettings::isShowPlayer, AppSettings::setShowPlayer);
                addSwitch(actions, R.string.setting_interface_showaudioicon_title, AppSettings::isShowAudiotrackIcon, AppSettings::setShowAudiotrackIcon);
                addSwitch(actions, R.string.setting_interface_showsubtitleicon_title, AppSettings::isShowSubtitleIcon, AppSettings::setShowSubtitleIcon);
                addSwitch(actions, R.string.setting_interface_showteletexticon_title, AppSettings::isShowTeletextIcon, AppSettings::setShowTeletextIcon);
                addSwitch(actions, R.string.setting_interface_showcatchupicon_title, AppSettings::isShowCatchupIcon, AppSettings::setShowCatchupIcon);
                addSwitch(actions, R.string.setting_interface_showparentcontrol_title, AppSettings::isShowParentControlIcon, AppSettings::setShowParentControlIcon);
                addSwitch(actions, R.string.setting_interface_showactionicon_title, AppSettings::isShowActionIcon, AppSettings::setShowActionIcon);
                addSwitch(actions, R.string.setting_interface_showadsicon_title, AppSettings::isShowAdsIcon, AppSettings::setShowAdsIcon);
                break;
            case 102:
                // Chooser positions are resolved through this array, not by ordinal. Without
                // AMCODEC, picking position 5 stores players[5], which is MEDIAPLAYERPLUS, while
                // byOrdinal(5) would be ENGINE_AMCODEC.
                PlayerType[] players = PlayerType.getListMediaPlayerId();
                addSwitch(actions, R.string.setting_player_playlastchannel_title, AppSettings::isPlayLastChannel, AppSettings::setPlayLastChannel);
                addSwitch(actions, R.string.setting_player_restartchannel_title, AppSettings::isReconnectEnabled, AppSettings::setReconnectEnabled);
                addChoice(actions, R.string.setting_player_default_title, PlayerType.getListMediaPlayerNames(context),
                        c -> Arrays.asList(players).indexOf(AppSettings.getDefPlayer(c)), (c, i) -> AppSettings.setDefPlayer(c, players[i]));
                addSwitch(actions, R.string.setting_info_softaudio_title, AppSettings::isEnableAc3, AppSettings::setEnableAc3);
                // Positions are AspectMode ordinals, read with ordinal() and written back through
                // getInstance.
                addChoice(actions, R.string.setting_player_aspectdefault_title, names(AspectMode.getAspectModeList(context)),
                        c -> AppSettings.getDefaultAspectMode(c).ordinal(), (c, i) -> AppSettings.setDefaultAspectMode(c, AspectMode.getInstance(i)));
                // Takes decimal input and parses it as a float, such as 1.5.
                addText(actions, R.string.setting_player_blackscreen_title, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                        c -> String.valueOf(AppSettings.getBlackScreen(c)), (c, v) -> AppSettings.setBlackScreen(c, Float.parseFloat(v)));
                addText(actions, R.string.setting_player_useragent_title, InputType.TYPE_CLASS_TEXT,
                        AppSettings::getPlayerUserAgent, AppSettings::setPlayerUserAgent);
                break;
            case 103:
                addSwitch(actions, R.string.setting_interface_focusgenrelist_title, AppSettings::isFocusFulllist, AppSettings::setFocusFulllist);
                // Each navigation row reads its enum by ordinal and writes it back with
                // getInstance, so each name array must follow its enum's declared order.
                addChoice(actions, R.string.setting_navigation_ok_title, names(SidebarMode.getNameRes()),
                        c -> AppSettings.getNavigationOk(c).ordinal(), (c, i) -> AppSettings.setNavigationOk(c, SidebarMode.getInstance(i)));
                addChoice(actions, R.string.setting_navigation_back_title, names(ButtonAction.getNameRes()),
                        c -> AppSettings.getNavigationBack(c).ordinal(), (c, i) -> AppSettings.setNavigationBack(c, ButtonAction.getInstance(i)));
                addChoice(actions, R.string.setting_navigation_menu_title, names(PanelMode.getNameRes()),
                        c -> AppSettings.getNavigationMenu(c).ordinal(), (c, i) -> AppSettings.setNavigationMenu(c, PanelMode.getInstance(i)));
                addChoice(actions, R.string.setting_navigation_dpadright_title, names(DpadMode.getNameRes()),
                        c -> AppSettings.getNavigationRight(c).ordinal(), (c, i) -> AppSettings.setNavigationRight(c, DpadMode.getInstance(i)));
                addChoice(actions, R.string.setting_navigation_dpadleft_title, names(DpadLeftMode.getNameRes()),
                        c -> AppSettings.getNavigationLeft(c).ordinal(), (c, i) -> AppSettings.setNavigationLeft(c, DpadLeftMode.getInstance(i)));
                addChoice(actions, R.string.setting_navigation_dpadup_title, names(DpadUpMode.getNameRes()),
                        c -> AppSettings.getNavigationUp(c).ordinal(), (c, i) -> AppSettings.setNavigationUp(c, DpadUpMode.getInstance(i)));
                addChoice(actions, R.string.setting_navigation_dpaddown_title, names(DpadUpDownMode.getNameRes()),
                        c -> AppSettings.getNavigationDown(c).ordinal(), (c, i) -> AppSettings.setNavigationDown(c, DpadUpDownMode.getInstance(i)));
                break;
            case 104:
                // Two parallel arrays: langs holds the stored codes and set_language the shown
                // names, at the same positions.
                String[] langs = getResources().getStringArray(R.array.set_language_values);
                addChoice(actions, R.string.setting_region_applanguage_title, getResources().getStringArray(R.array.set_language),
                        c -> Arrays.asList(langs).indexOf(AppSettings.getLang(c)), (c, i) -> {
                            AppSettings.setLang(c, langs[i]);
                            AppSettings.setNeedRefreshUi();
                        });
                // The description is the zone name at build time. The fragment reports the picked
                // id, which is stored through the activity current at that moment.
                addStep(actions, R.string.setting_region_timezone_title, AppSettings.getTimeZoneDisplayName(context), () -> {
                    TimeZoneFragment fragment = TimeZoneFragment.newInstance();
                    fragment.setListener(id -> AppSettings.setTimeZoneId(getActivity(), id));
                    return fragment;
                });
                // first holds the stored values and second the shown names, paired by position.
                Pair<String[], String[]> ages = AgeLimit.getNames(context);
                addChoice(actions, R.string.setting_region_agelimit_title, ages.second,
                        c -> Arrays.asList(ages.first).indexOf(AppSettings.getAgeLimitSystem(c)), (c, i) -> AppSettings.setAgeLimitSystem(c, ages.first[i]));
                // Passes a null description, so this row shows only its title.
                addStep(actions, R.string.setting_region_epglanguage_title, null, EpgLanguageFragment::newInstance);
                addText(actions, R.string.setting_info_ntptime_title, InputType.TYPE_CLASS_TEXT,
                        AppSettings::getNtpServer, AppSettings::setNtpServer);
                // Remote flags decide separately whether the row appears and whether it can be
                // changed.
                if (RemoteFlags.isConnectionCheckGenVisible()) {
                    addSwitch(actions, R.string.checkconnection_gen_title, AppSettings::isCheckConnectionGen, AppSettings::setCheckConnectionGen);
                    // Targets the row that addSwitch just appended, which is the last one in the
                    // list.
                    actions.get(actions.size() - 1).setEnabled(RemoteFlags.isConnectionCheckGenChangeAllowed());
                }
                if (RemoteFlags.isConnectionCheckUrlVisible()) {
                    addText(actions, R.string.checkconnection_title_url, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
                            AppSettings::getCheckConnectionUrl, AppSettings::setCheckConnectionUrl);
                    actions.get(actions.size() - 1).setEnabled(RemoteFlags.isConnectionCheckUrlChangeAllowed());
                }
                break;
            case 107:
                // These rows only open further steps; each click creates a new fragment.
                addStep(actions, R.string.setting_data_refreshing_title, getString(R.string.setting_data_refreshing_title_description), RefreshSettingsFragment::new);
                addStep(actions, R.string.setting_data_parser_title, getString(R.string.setting_data_parser_title_description), DataParserFragment::newInstance);
                addStep(actions, R.string.setting_data_clear_title, getString(R.string.setting_data_clear_title_description), ClearDataFragment::newInstance);
                break;
            case 109:
                addSwitch(actions, R.string.setting_interface_main_banners_title, AppSettings::isShowBanners, AppSettings::setShowBanners);
                addSwitch(actions, R.string.main_labels, AppSettings::isShowLabels, AppSettings::setShowLabels);
                addSwitch(actions, R.string.setting_interface_main_partitions_channels_title, AppSettings::isShowPartitionChannels, AppSettings::setShowPartitionChannels);
                addSwitch(actions, R.string.setting_interface_main_partitions_movies_title, AppSettings::isShowPartitionMovies, AppSettings::setShowPartitionMovies);
                addSwitch(actions, R.string.setting_interface_main_partitions_collections_title, AppSettings::isShowPartitionCollections, AppSettings::setShowPartitionCollections);
                addSwitch(actions, R.string.setting_interface_main_partitions_apps_title, AppSettings::isShowPartitionApps, AppSettings::setShowPartitionApps);
                addSwitch(actions, R.string.setting_interface_main_partitions_pages_title, AppSettings::isShowPartitionPages, AppSettings::setShowPartitionPages);
                addSwitch(actions, R.string.setting_interface_main_partitions_browser_title, AppSettings::isShowPartitionBrowser, AppSettings::setShowPartitionBrowser);
                addSwitch(actions, R.string.setting_interface_main_partitions_settings_title, AppSettings::isShowPartitionSettings, AppSettings::setShowPartitionSettings);
                break;
            case 110:
                addSwitch(actions, R.string.channels_last, AppSettings::isShowGroupLast, AppSettings::setShowGroupLast);
                addSwitch(actions, R.string.by_group, AppSettings::isShowGroupByChannels, AppSettings::setShowGroupByChannels);
                // Same setting as the row in the base settings, so both screens change the one
                // value.
                addSwitch(actions, R.string.setting_base_mergechannels_title, AppSettings::isSplitPlaylist, AppSettings::setSplitPlaylist);
                break;
            default:
                // Mode 100 and any unknown mode land here.
                addSwitch(actions, R.string.setting_base_startonboot_title, AppSettings::isStartBoot, AppSettings::setStartBoot);
                addSwitch(actions, R.string.setting_interface_hidenavigationbar_title, AppSettings::isHideNavigationBar, AppSettings::setHideNavigationBar);
                addSwitch(actions, R.string.setting_base_voicepreffer_title, AppSettings::isVoicePreffer, AppSettings::setVoicePreffer);
                addSwitch(actions, R.string.setting_base_externalwebbrowser_title, AppSettings::isExternalBrowser, AppSettings::setExternalBrowser);
                addText(actions, R.string.setting_base_webbrowseruseragent_title, InputType.TYPE_CLASS_TEXT,
                        AppSettings::getWebBrowserUserAgent, AppSettings::setWebBrowserUserAgent);
                addText(actions, R.string.setting_base_webbrowserhomepage_title, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
                        AppSettings::getWebBrowserHomepage, AppSettings::setWebBrowserHomepage);
                addSwitch(actions, R.string.setting_base_webbrowserstopplayer_title, AppSettings::isExternalBrowserStopPlayer, AppSettings::setExternalBrowserStopPlayer);
                addSwitch(actions, R.string.setting_base_mergechannels_title, AppSettings::isSplitPlaylist, AppSettings::setSplitPlaylist);
                // Integer.parseInt fails on empty or non-numeric input, and addText then keeps the
                // stored value.
                addText(actions, R.string.setting_base_httptimeout_title, InputType.TYPE_CLASS_NUMBER,
                        c -> String.valueOf(AppSettings.getHttpTimeout(c)), (c, v) -> AppSettings.setHttpTimeout(c, Integer.parseInt(v)));
        }
        return actions;
    }

    public final String[] names(int[] resIds) {
        // Resolves each string resource id in order, for example an enum's getNameRes() into its
        // labels.
        String[] names = new String[resIds.length];
        for (int i = 0; i < resIds.length; i++) {
            names[i] = getString(resIds[i]);
        }
        return names;
    }

    public final String[] names(CharSequence[] texts) {
        String[] names = new String[texts.length];
        for (int i = 0; i < texts.length; i++) {
            // A null entry throws NullPointerException here.
            names[i] = texts[i].toString();
        }
        return names;
    }

    public final void addRow(List<GuidedAction> actions, int title, String description, Runnable click) {
        // The id is the list size before adding, so it equals this row's index in actions.
        GuidedAction action = new GuidedAction.Builder(getActivity())
                .id(actions.size())
                .title(getString(title))
                .description(description)
                .hasNext(true)
                .build();
        // Keyed by the same index as the id, which onGuidedActionClicked uses to find it.
        clicks.put(actions.size(), click);
        actions.add(action);
    }

    /**
     * Position 0 of the choice is on, 1 is off.
     */
    public final void addSwitch(List<GuidedAction> actions, int title, Switch getter, SwitchSetter setter) {
        String[] labels = {getString(R.string.on), getString(R.string.off)};
        // Example: a true setting gives position 0 and shows the on label; picking position 1
        // stores false.
        addChoice(actions, title, labels, c -> getter.get(c) ? 0 : 1, (c, i) -> setter.set(c, i == 0));
    }

    /**
     * A stored value that is not among the names shows no description and checks the first name.
     */
    public final void addChoice(List<GuidedAction> actions, int title, String[] names, Choice getter, ChoiceSetter setter) {
        Context context = getActivity();
        // Read once when the row is built; the click reuses this value, so the chooser opens on
        // the position shown at build time.
        int selected = getter.get(context);
        addRow(actions, title, selected >= 0 && selected < names.length ? names[selected] : "", () -> {
            ChoiceStepFragment fragment = ChoiceStepFragment.newInstance(getStepTitle(), getString(title),
                    null, null, null, null, names, Math.max(selected, 0), null);
            // Only stores the value; the row description changes when onResume rebuilds the list.
            fragment.setListener((position, options) -> setter.set(context, position));
            ActionIconStepFragment.add(getFragmentManager(), fragment);
        });
    }

    /**
     * An input that the setter cannot parse, such as an empty number, leaves the value as it was.
     */
    public final void addText(List<GuidedAction> actions, int title, int inputType, Text getter, TextSetter setter) {
        Context context = getActivity();
        // Captured at build time and used both as the row description and as the dialog's initial
        // text.
        String value = getter.get(context);
        addRow(actions, title, value, () -> DialogHelper.showInputDialog(context, getString(title), "", "",
                getString(R.string.ok), getString(R.string.cancel), value, inputType,
                new DialogHelper.InputCallback() {
                    @Override
                    public boolean validate(String input) {
                        // Every input passes here; parse errors are handled in onAccept instead.
                        return true;
                    }

                    @Override
                    public void onAccept(String input) {
                        try {
                            // Trimmed, so surrounding spaces never reach the setter; " 7 " becomes
                            // "7".
                            setter.set(context, input.trim());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // Runs even after a failed parse, so the row shows the value that is
                        // actually stored.
                        setActions(buildActions());
                    }

                    @Override
                    public void onCancel() {
                    }
                }));
    }

    public final void addStep(List<GuidedAction> actions, int title, String description, Step step) {
        // step.create() runs on each click, so every visit gets a new fragment.
        addRow(actions, title, description, () -> ActionIconStepFragment.add(getFragmentManager(), step.create()));
    }

    /**
     * The main screen: banners, labels and the partitions shown on it.
     */
    public static class MainSettingsFragment extends SettingsStep {
        @Override
        public int getMode() {
            // A fixed mode, so this screen needs no arguments to pick its rows.
            return 109;
        }
    }

    /**
     * The channel lists: recent channels, groups and merged playlists.
     */
    public static class ChannelsSettingsStep extends SettingsStep {
        @Override
        public int getMode() {
            // A fixed mode for the channel list screen; buildActions in the base class supplies
            // its rows.
            return 110;
        }
    }
}
