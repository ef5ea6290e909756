/*
 * Guided step that chooses the user agent for one channel. buildActions reads the channel from the
 * arguments and offers a radio item for the player default and an editable item holding the
 * channel's stored agent. A click on the default or a confirmed edit changes AppSettings; close
 * then sets a result, finishes the activity and notifies ActivityMain of the change.
 */
package app.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Guided step for the user agent of one channel: the player's default one, or the channel's own,
 * typed in.
 */
public class ChannelSettingsFragment extends ChannelGuidanceFragment {
    public static final long ACTION_DEFAULT = -1L;
    public static final long ACTION_CHANNEL = 1L;

    /**
     * Set in buildActions, so it is null until onCreateActions has run; the click and edit
     * handlers rely on that.
     */
    public SourceInfo channel;

    public static ChannelSettingsFragment newInstance(SourceInfo channel) {
        ChannelSettingsFragment fragment = new ChannelSettingsFragment();

        Bundle args = new Bundle();
        args.putSerializable("channel", channel);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
                getResources().getString(R.string.setting_sources_playlist_useragent_title),
                getResources().getString(R.string.setting_sources_playlist_useragent_title_description),
                "",
                AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_source_useragent));
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.addAll(buildActions());
    }

    /**
     * The default clears the channel's own user agent; an edited one is stored, and an empty one
     * clears it too. Either way the screen closes and the channel is played again.
     */
    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        FragmentActivity activity = getActivity();
        if (action.getId() == ACTION_DEFAULT) {
            AppSettings.removeUserAgent(activity, channel);
        } else if (action.getId() == ACTION_CHANNEL) {
            // A click on the channel item returns without closing, leaving the screen open so its
            // description can be edited.
            return;
        }
        // Any other id closes without changing settings.
        close(activity);
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        FragmentActivity activity = getActivity();
        // A null description counts as empty; surrounding spaces are trimmed before storing.
        String agent = action.getDescription() == null ? "" : action.getDescription().toString().trim();
        if (TextUtils.isEmpty(agent)) {
            AppSettings.removeUserAgent(activity, channel);
        } else {
            AppSettings.setUserAgent(activity, channel, agent);
        }
        close(activity);
        // ACTION_ID_CURRENT keeps the selection on the edited action, though the activity is
        // already finishing.
        return GuidedAction.ACTION_ID_CURRENT;
    }

    public void close(FragmentActivity activity) {
        // The result is set before finish so the caller receives it.
        activity.setResult(1006);
        activity.finish();
        ActivityMain.notifyChannelChanged(activity);
    }

    public final List<GuidedAction> buildActions() {
        FragmentActivity context = getActivity();
        channel = (SourceInfo) getArguments().getSerializable("channel");
        // Whether the channel has its own agent decides which item shows as chosen.
        boolean own = AppSettings.hasUserAgent(context, channel);

        List<GuidedAction> guidedActions = new ArrayList<>();
        guidedActions.add(ApplicationBase.buildBlankAction(context));
        guidedActions.add(ApplicationBase.buildDefaultAction(context));
        // checkSetId(1) makes this a radio item; it is checked only when the channel has no agent
        // of its own.
        guidedActions.add(new GuidedAction.Builder(context)
                .id(ACTION_DEFAULT)
                .icon(AppCompatResources.getDrawable(context, R.drawable.ic_player_useragent))
                .checkSetId(1)
                .checked(!own)
                .title(getResources().getString(R.string.def))
                .description(AppSettings.getPlayerUserAgentOrDefault(context))
                .build());
        // Not in the check set; its editable description shows the stored agent, or is empty when
        // there is none, and confirming an edit calls onGuidedActionEditedAndProceed.
        guidedActions.add(new GuidedAction.Builder(context)
                .id(ACTION_CHANNEL)
                .icon(AppCompatResources.getDrawable(context, R.drawable.ic_player_useragent_stream))
                .title(channel.getName())
                .description(own ? AppSettings.getString(context, AppSettings.userAgentKey(channel), "") : "")
                .descriptionEditable(true)
                .build());
        return guidedActions;
    }
}
