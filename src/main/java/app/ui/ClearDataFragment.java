/*
 * Builds a leanback guided-step settings screen that deletes groups of saved settings from the
 * default SharedPreferences. buildActions creates the list of clear actions, most of them gated by
 * FeatureFlags checks, and onCreateActions hands that list to the framework; onCreateGuidance
 * fills the side panel from string and drawable resources. A click is routed by action id to
 * clearPreferences, which removes every key that begins with a given prefix through
 * AppSettings.remove and can show a message. onResume recomputes whether the last-channels action
 * (id 20) is enabled, so that state stays current after the screen is resumed.
 */
package app.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

public class ClearDataFragment extends SettingsGuidanceFragment {

    public static ClearDataFragment newInstance() {
        ClearDataFragment fragment = new ClearDataFragment();
        return fragment;
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // A fresh list is built on each call, so the feature flags and the last-channels state are
        // read at the moment the actions are created.
        actions.addAll(buildActions());
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
                getResources().getString(R.string.setting_data_clear_title),
                getResources().getString(R.string.setting_data_clear_title_description),
                getResources().getString(R.string.setting_data_title),
                AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_clear));
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        FragmentActivity context = this.getActivity();
        // Action ids are longs, and the cast to int is needed for the switch; the ids this class
        // assigns (1, 2, 3, 4, 10, 20) all fit in an int. Ids matched by no case, such as those of
        // the blank and done actions, skip the switch but still reach the toast after it.
        switch ((int) action.getId()) {
            case 1:
                clearPreferences("audiotrack_", R.string.setting_clear_tracks_done);
                break;
            case 2:
                clearPreferences("player_", R.string.setting_clear_decoder_done);
                break;
            case 3:
                clearPreferences("aspect_", R.string.setting_clear_aspect_done);
                break;
            case 4:
                clearPreferences("useragent_", R.string.setting_clear_aspect_done);
                break;
            case 20:
               // The key prefix comes from AppSettings, so for a prefix p this removes every key
               // that starts with p + "_last_channels".
               clearPreferences(AppSettings.getKeyPrefix(context) + "_last_channels", R.string.setting_clear_latest_channels_done);
                break;
            case 10:
                // A message id of 0 keeps clearPreferences silent for each group, so only the
                // combined toast below is shown; user-agent and last-channel keys are not touched
                // by this case.
                clearPreferences("audiotrack_", 0);
                clearPreferences("player_", 0);
                clearPreferences("aspect_", 0);
                ToastUtils.showToast(getActivity(), R.string.setting_clear_all_done);
                break;
        }
        // Runs after every click, whether or not the id matched a case.
        ToastUtils.showToast(context, R.string.done);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity context = this.getActivity();
        // findActionById returns null when the action is not in the list, so the guard avoids
        // dereferencing a missing action.
        GuidedAction guidedAction = findActionById(20L);
        if (guidedAction != null) {
            // This uses the same condition as the builder in buildActions; notifyActionChanged
            // then redraws that row so the new enabled state becomes visible.
            guidedAction.setEnabled(AppSettings.getLastChannels(context) != null && AppSettings.isLastChannelsEnabled(context));
            notifyActionChanged(findActionPositionById(20L));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setDescription(R.string.setting_data_clear_content_description);
    }

    /**
     * Scans every stored key and removes those whose name starts with the prefix. The match is
     * case-sensitive and anchored at the start: with "player_", the keys "player_42" and
     * "player_x" are removed, but "Player_42" and "myplayer_1" stay. An empty prefix would match
     * every key. A msgId of 0 or below shows no message.
     */
    public void clearPreferences(String prefix, int msgId) {
        FragmentActivity context = this.getActivity();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        for (Map.Entry<String, ?> entry : pref.getAll().entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(prefix)) {
                AppSettings.remove(context, key);
            }
        }
        if (msgId > 0) {
            ToastUtils.showMessage(context, msgId);
        }
    }

    public final List<GuidedAction> buildActions() {
        ((ActionStylist) getGuidedActionsStylist()).setActionsCount(3);
        FragmentActivity context = getActivity();
        // Actions are shown in the order they are added (blank, done, decoder, aspect, tracks,
        // user-agent, last channels, all), which differs from their numeric ids. Clicks are
        // dispatched by id, not by position.
        List<GuidedAction> actions = new ArrayList<>();

        // TOP
        actions.add(ApplicationBase.buildBlankAction(context));

        // TOP
        actions.add(ApplicationBase.buildDoneAction(context));

        // Decoder settings
        if (FeatureFlags.isDecoderEnabled()) {
            actions.add(new GuidedAction.Builder(context)
                    .id(2)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_clear_decoders))
                    .title(R.string.setting_clear_decoder_title)
                    .description(R.string.setting_clear_decoder_title_description)
                    .build());
        }

        // Aspect ratio
        if (FeatureFlags.isAspectEnabled()) {
            actions.add(new GuidedAction.Builder(context)
                    .id(3)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_clear_aspect))
                    .title(R.string.setting_clear_aspect_title)
                    .description(R.string.setting_clear_aspect_title_description)
                    .build());
        }

        // Tracks
        if (FeatureFlags.isAudioTracksEnabled()) {
            actions.add(new GuidedAction.Builder(context)
                    .id(1)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_clear_audiotracks))
                    .title(R.string.setting_clear_tracks_title)
                    .description(R.string.setting_clear_tracks_title_description)
                    .build());
        }

        // User-agent
        if (FeatureFlags.isUserAgentEnabled()) {
            actions.add(new GuidedAction.Builder(context)
                    .id(4)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_clear_useragent))
                    .title(R.string.setting_clear_useragent_title)
                    .description(R.string.setting_clear_useragent_title_description)
                    .build());
        }

        // Last channels
        actions.add(new GuidedAction.Builder(context)
                .id(20L)
                .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_clear_channels_last))
                .title(R.string.setting_clear_latest_channels_title)
                .description(R.string.setting_clear_latest_channels_title_description)
                .enabled(AppSettings.getLastChannels(context) != null && AppSettings.isLastChannelsEnabled(context))
                .build());

        // All together
        if (FeatureFlags.isAllChannelsEnabled()) {
            actions.add(new GuidedAction.Builder(context)
                    .id(10L)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_clear_channels))
                    .title(R.string.setting_clear_all_title)
                    .description(R.string.setting_clear_all_title_description)
                    .build());
        }
        return actions;
    }

    /**
     * Same as newInstance under another name.
     */
    public static ClearDataFragment create() {
        return newInstance();
    }
}
