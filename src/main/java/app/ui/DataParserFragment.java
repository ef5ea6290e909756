/*
 * Shows a leanback guided-step settings screen for data parsing. Its only option, ignoring EPG
 * errors, is listed only when FeatureFlags.isIgnoreEpgEnabled is true. Clicking the option pushes
 * a ChoiceStepFragment seeded with the current AppSettings value, and the chosen index writes the
 * setting back. onResume then rewrites the action's on/off description from AppSettings, so the
 * list reflects the new choice after returning.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

public class DataParserFragment extends SettingsGuidanceFragment {

    /**
     * This id is shared by buildActions, the click switch and onResume. All three must agree.
     */
    public static final int ACTION_ID_IGNOREEPGERROR = 1;
    /**
     * Reapplied through refreshActions on every resume.
     */
    public int[] defaultActionIds = new int[] {
        ACTION_ID_IGNOREEPGERROR
    };

    /**
     * The arguments bundle is empty, because the screen takes no parameters.
     */
    public static DataParserFragment newInstance() {
        DataParserFragment fragment = new DataParserFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.addAll(buildActions());
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
            getResources().getString(R.string.setting_data_parser_title),
            getResources().getString(R.string.setting_data_parser_title_description),
            getResources().getString(R.string.setting_data_title),
            AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_parsing)
        );
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        final Context context = getActivity();
        // GuidedAction ids are long. The cast lets the switch compare against the int constant.
        int actionId = (int) action.getId();
        switch(actionId) {
            case ACTION_ID_IGNOREEPGERROR: {
                ChoiceStepFragment uiFrag = ChoiceStepFragment.newInstance(
                    getResources().getString(R.string.setting_data_parser_title),
                    getResources().getString(R.string.setting_data_parser_ignoreepgerror_title),
                    getResources().getString(R.string.setting_data_parser_ignoreepgerror_title_description),
                    getResources().getString(R.string.setting_data_parser_ignoreepgerror_content_description),
                    R.drawable.ic_guideaction_parser_ignoreerror,
                    null,
                    AppSettings.isIgnoreEpgError(context),
                    null
                );
                uiFrag.setActionListener(new ChoiceStepFragment.ActionListener() {
                    @Override
                    public void onAction(int item, Bundle extras) {
                        int actionId = item;
                        // Choice index 0 turns ignoring on. Any other index turns it off.
                        AppSettings.setIgnoreEpgError(context, actionId == 0);
                    }
                });
                // Shows the choice step from the fragment manager that owns this fragment.
                add(getFragmentManager(), uiFrag);
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Context context = getActivity();
        GuidedAction action = findActionById(ACTION_ID_IGNOREEPGERROR);
        // The action is absent when the feature flag kept it out of buildActions.
        if(action != null) {
            // The label at index 0 is shown when ignoring is on, and the label at index 1 when it
            // is off. The notify call redraws that row.
            action.setDescription(Constants.getOnOffLabels()[!AppSettings.isIgnoreEpgError(context) ? 1 : 0]);
            notifyActionChanged(findActionPositionById(ACTION_ID_IGNOREEPGERROR));
        }

        // This runs after the description update on every resume.
        refreshActions(defaultActionIds);
    }

    @Override
    public void onStart() {
        super.onStart();
        setDescription(R.string.setting_data_parser_content_description);
    }

    /**
     * Actions are built in a fixed order: the blank action, then the settings action, then the
     * optional ignore-error action.
     */
    public final List<GuidedAction> buildActions() {
        Context context = getActivity();
        List<GuidedAction> rval = new ArrayList<>();

        rval.add(ApplicationBase.buildBlankAction(context));
        rval.add(ApplicationBase.buildSettingsAction(context));
        if(FeatureFlags.isIgnoreEpgEnabled()) {
            rval.add(new GuidedAction.Builder(context)
                .id(ACTION_ID_IGNOREEPGERROR)
                .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_parser_ignoreerror))
                .title(getResources().getString(R.string.setting_data_parser_ignoreepgerror_title))
                .description(getResources().getString(R.string.setting_data_parser_ignoreepgerror_title_description))
                .hasNext(true)
            .build());
        }
        return rval;
    }
}
