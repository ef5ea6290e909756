/*
 * Shows a guided-step list of a channel's audio tracks and reports the chosen track to a listener.
 * newInstance packs the channel, the track titles and the default index into the arguments.
 * buildActions, run from onCreateActions, unpacks them into the fields, so onCreateGuidance and
 * onStart depend on it having run first. Two leading rows from ApplicationBase come before one
 * checkable row per track, and each track row's id is its position in the list.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

public class AudioTrackFragment extends ChannelGuidanceFragment {

    public SourceInfo channel;
    public OnTrackSelectedListener listener;
    public int defaultIndex = 0;

    /**
     * The default index is zero-based within tracks; an index outside the list leaves no track row
     * checked, because no i matches it.
     */
    public static AudioTrackFragment newInstance(SourceInfo sourceInfo, ArrayList<String> tracks, int defaultIndex) {

        AudioTrackFragment fragment = new AudioTrackFragment();
        Bundle args = new Bundle();
        args.putSerializable("channel", sourceInfo);
        args.putStringArrayList("list", tracks);
        args.putInt("default", defaultIndex);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getResources().getString(R.string.setting_playback_audiotrack_title);
        String breadcrumb = getResources().getString(R.string.setting_playback_audiotrack_title_description);
        String description = channel.getTitle();
        Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.background_default_channel);
        return new GuidanceStylist.Guidance(title, breadcrumb, description, icon);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.addAll(buildActions());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The id of the clicked row is passed on, so a track row gives its zero-based list
        // position. A listener must be set through setOnTrackSelectedListener before any click.
        listener.onTrackSelected((int) action.getId());
        finishGuidedStepSupportFragments();
    }

    public final List<GuidedAction> buildActions() {
        FragmentActivity activity = getActivity();
        List<GuidedAction> actions = new ArrayList<>();

        actions.add(ApplicationBase.buildBlankAction(activity));
        actions.add(ApplicationBase.buildAspectAction(activity));

        // Reading the arguments here fills channel and defaultIndex as a side effect of building
        // the rows, which the guidance and the initial selection then read.
        channel = (SourceInfo) getArguments().getSerializable("channel");
        defaultIndex = getArguments().getInt("default");
        ArrayList<String> list = getArguments().getStringArrayList("list");

        // All track rows share the default check set, so only one is shown checked; with three
        // tracks and default 1, the second track row (position 3) starts checked.
        for (int i = 0; i < list.size(); i++) {

            actions.add(
                    new GuidedAction.Builder(activity)
                            .id(i)
                            .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                            .checked(i == defaultIndex)
                            .title(list.get(i))
                            .build());
        }
        return actions;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The two leading rows come before the tracks.
        setSelectedActionPosition(defaultIndex + 2);
        setDescription(R.string.setting_playback_aspect_content_description);
    }

    public void setOnTrackSelectedListener(OnTrackSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The callback gets the zero-based position of the track in the list that was given to
     * newInstance.
     */
    public interface OnTrackSelectedListener {

        void onTrackSelected(int index);
    }

}
