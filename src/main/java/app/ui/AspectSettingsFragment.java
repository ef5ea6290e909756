/*
 * Shows a guided-step screen for choosing one channel's aspect mode. buildActions reads the
 * channel from the arguments and adds two leading rows. It then adds a "default" row with id -1
 * and one row per aspect mode whose id is that mode's index. All choice rows share the default
 * check set. A click on a choice stores or clears the channel's aspect, sets result 1006,
 * broadcasts and closes, while onStart moves the selection onto the checked row.
 */
package app.ui;

import android.os.Bundle;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

public class AspectSettingsFragment extends ChannelGuidanceFragment {
    /**
     * Set by buildActions from the arguments; onCreateGuidance reads its name, so it relies on the
     * actions having been built first.
     */
    public SourceInfo channel;
    /**
     * 0 means the default row is checked; a value n means aspect index n - 1 is stored for the
     * channel.
     */
    public int selectedAspectIndex = 0;

    public static AspectSettingsFragment newInstance(SourceInfo channel){
        AspectSettingsFragment fragment = new AspectSettingsFragment();
        Bundle args = new Bundle();
        args.putSerializable("channel", channel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.addAll(buildActions());
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

        String title = getResources().getString(R.string.setting_playback_aspect_title);
        String smallTextDjvu = getResources().getString(R.string.setting_playback_aspect_title_description);
        String description1 = channel.getName();
        return new GuidanceStylist.Guidance(title, smallTextDjvu, description1, AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_aspect));
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        FragmentActivity activity = getActivity();
        // Rows outside the aspect check set (blank, close) only leave the screen.
        if (action.getCheckSetId() != GuidedAction.DEFAULT_CHECK_SET_ID) {
            finishGuidedStepSupportFragments();
            return;
        }
        // The default row carries id -1, so removing the stored aspect returns the channel to the
        // global default mode.
        if(action.getId() == -1) {
            AppSettings.removeAspect(activity, channel);
        } else {
            // Other choice ids equal their index in the aspect mode list, so the id is stored
            // directly.
            AppSettings.setAspect(activity, channel, (int) action.getId());
        }
        // The result code is set before the fragments finish so the calling activity receives it.
        getActivity().setResult(1006);
        ActivityMain.aspectBroadcast(activity);
        finishGuidedStepSupportFragments();
    }

    @Override
    public void onStart() {
        super.onStart();
        // buildActions runs during creation, so selectedAspectIndex is already set here. The two
        // leading rows come before the choices.
        setSelectedActionPosition(selectedAspectIndex + 2);
        setDescription(R.string.setting_playback_aspect_content_description);
    }

    public final List<GuidedAction> buildActions() {
        List<GuidedAction> actions = new ArrayList<>();
        FragmentActivity activity = getActivity();
        channel = (SourceInfo) getArguments().getSerializable("channel");

        actions.add(ApplicationBase.buildBlankAction(activity));
        actions.add(ApplicationBase.buildCloseAction(activity));

        CharSequence[] names = AspectMode.getAspectModeList(activity);
        int[] descriptions = AspectMode.getAspectModeDescriptionResList(activity);

        // Reset on every build so a removed aspect no longer leaves an old index checked.
        selectedAspectIndex = 0;
        if (AppSettings.hasAspect(activity, channel)) {
            // The +1 shifts past the default row; a stored index 2 gives 3, checks the loop row
            // with i == 2 and makes onStart select position 5.
            selectedAspectIndex = AppSettings.getAspectIndex(activity, channel) + 1;
        }

        // Its description names the current global default mode, so the user sees what "default"
        // resolves to.
        actions.add(new GuidedAction.Builder(activity)
                .id(-1)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_player_aspect_default))
                .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                .checked(selectedAspectIndex == 0)
                .title(getResources().getString(R.string.def))
                .description(AspectMode.getAspectName(activity, AppSettings.getDefaultAspectMode(activity)))
                .build());

        // names and descriptions are read as parallel arrays indexed by the same i.
        for (int i = 0; i < names.length; i++) {
            actions.add(new GuidedAction.Builder(activity)
                    .id(i)
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .checked(i == selectedAspectIndex - 1)
                    .icon(AppCompatResources.getDrawable(activity, AspectMode.getIconRes(i)))
                    .title(names[i])
                    .description(descriptions[i])
                    .build());
        }
        return actions;
    }
}
