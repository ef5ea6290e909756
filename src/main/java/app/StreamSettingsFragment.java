/*
 * Lists a stream's properties in a guided step. newInstance stores the StreamMetadata and
 * SourceInfo as arguments, and onCreateActions reads both back and builds a blank action, a close
 * action and one action per property. onCreateGuidance shows a fixed label with the channel title
 * as breadcrumb.
 */
package app;

import android.os.Bundle;
import android.util.Pair;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import app.ui.ChannelGuidanceFragment;
import app.ui.SourceInfo;
import app.ui.StreamMetadata;
import app.ui.VirtualMetadataLabels;
import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Guided-step list of the properties of the stream that plays on a channel: each property's name
 * as title and its value as description. Any click closes it.
 */
public class StreamSettingsFragment extends ChannelGuidanceFragment {
    /**
     * Assigned in onCreateActions next to channel, a field this class inherits rather than
     * declares.
     */
    public StreamMetadata info;

    /**
     * Both values go in as Serializable arguments, which the fragment manager keeps when it
     * re-creates the fragment.
     */
    public static StreamSettingsFragment newInstance(StreamMetadata info, SourceInfo channel) {
        StreamSettingsFragment fragment = new StreamSettingsFragment();
        Bundle args = new Bundle();
        args.putSerializable("info", info);
        args.putSerializable("channel", channel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // onCreateActions has read the channel from the arguments by now.
        return new GuidanceStylist.Guidance(
                getResources().getString(R.string.player_action_label_streaminfo),
                "",
                channel != null ? channel.getTitle() : "",
                AppCompatResources.getDrawable(getActivity(), R.drawable.ic_player_info));
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        channel = (SourceInfo) getArguments().getSerializable("channel");
        info = (StreamMetadata) getArguments().getSerializable("info");

        actions.add(ApplicationBase.buildBlankAction(activity));
        actions.add(ApplicationBase.buildCloseAction(activity));
        // The "info" argument must be present. Each pair gives the property key, passed to
        // VirtualMetadataLabels.getTitle for the title, and the value shown as description.
        for (Pair<StreamMetadata.TrackProperty, String> property : info.getProperties(activity)) {
            // The ordinal only keeps ids apart, since clicks never read it.
            actions.add(new GuidedAction.Builder(activity)
                    .id(property.first.ordinal())
                    .title(VirtualMetadataLabels.getTitle(activity, property.first))
                    .description(property.second)
                    .build());
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Blank, close and property actions all land here, and each one closes the whole
        // guided-step stack.
        finishGuidedStepSupportFragments();
    }
}
