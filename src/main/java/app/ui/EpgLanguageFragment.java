/*
 * Settings screen for EPG language options, built from leanback guided actions. buildActions adds
 * a blank action and a close action, then three entries with ids 1, 2 and 3. Clicking one of them
 * opens a ChoiceStepFragment whose result listener writes the choice into AppSettings. onResume
 * reads those settings back into the action descriptions, so they show the current values after a
 * step closes. Id 1 is a language choice, and ids 2 and 3 are on/off switches.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

public class EpgLanguageFragment extends SettingsGuidanceFragment {

  /**
   * Ids passed to refreshActions at the end of onResume.
   */
  public int[] actionIds = new int[] {
          2,
          3
  };

  public static EpgLanguageFragment newInstance() {
    return new EpgLanguageFragment();
  }


  @Override
  public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
    // The action list comes entirely from buildActions, so ids handled in onGuidedActionClicked
    // and onResume must match the ids built there.
    actions.addAll(buildActions());
  }

  @Override
  public GuidedActionsStylist onCreateActionsStylist() {
    ActionStylist stylist = new ActionStylist();

    // The stylist is given a single id to ignore.
    Long[] ignoredIds = new Long[1];
    ignoredIds[0] = -9223372036854775806L;
    stylist.setIgnoredIds(ignoredIds);

    return stylist;
  }

  @NonNull
  @Override
  public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
    String title = getResources().getString(R.string.setting_region_epglocal_title);
    String description = getResources().getString(R.string.setting_region_epglocal_title_description);
    String breadcrumb = getResources().getString(R.string.setting_region_title);
    Drawable image = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_epglanguage);

    return new GuidanceStylist.Guidance(title, description, breadcrumb, image);
  }

  @Override
  public void onGuidedActionClicked(GuidedAction action) {
    final Context context = getContext();

    // The ids match buildActions; any other id, such as the blank or close action, falls to the
    // default case and does nothing.
    switch ((int) action.getId()) {
      case 1: {

        // The first two icons are the same default icon, matching positions 0 and 1, which both
        // carry the first language label.
        int[] lngDrawables2 = new int[]{
            R.drawable.ic_guideaction_lang_def,
            R.drawable.ic_guideaction_lang_def,
            R.drawable.ic_guideaction_lang_eng,
            R.drawable.ic_guideaction_lang_rus,
            R.drawable.ic_guideaction_lang_ukr,
            R.drawable.ic_guideaction_lang_bul
        };

        String[] epgVlaues = getResources().getStringArray(R.array.set_language_values);
        List<String> epgValuesList = new ArrayList<>();
        // DEFAULT_VALUE is placed at position 0, which shifts every configured value one place
        // down, so list indices line up with the labels and icons.
        epgValuesList.add(Constants.DEFAULT_VALUE);
        epgValuesList.addAll(Arrays.asList(epgVlaues));

        // indexOf returns -1 when the stored language is not in the list; the selection below
        // clamps that to 0, the default entry.
        int selected = epgValuesList.indexOf(AppSettings.getEpgLanguage(context));

        String[] lngArray = getResources().getStringArray(R.array.set_language);

        List<String> lngArrayList = new ArrayList<>();
        // The first label is repeated at position 0 so that the label list has the same length and
        // order as the value list.
        lngArrayList.add(lngArray[0]);
        lngArrayList.addAll(Arrays.asList(lngArray));

        String[] lngDescription = getResources().getStringArray(R.array.set_language_description);
        List<String> lngDescriptionList = new ArrayList<>();
        // Position 0 gets the app-value description, matching the prepended default value.
        lngDescriptionList.add(getString(R.string.app_value));
        lngDescriptionList.addAll(Arrays.asList(lngDescription));

        ChoiceStepFragment fragment = ChoiceStepFragment.newInstance(
                getString(R.string.setting_region_title),
                getString(R.string.setting_region_epglocal_title),
                getResources().getString(R.string.setting_region_epglocal_title_description2),
                getResources().getString(R.string.setting_region_epglocal_content_description),
                R.drawable.ic_guideaction_epglanguage,
                null,
                lngArrayList.toArray(new String[lngArrayList.size()]),
                lngDescriptionList.toArray(new String[lngArrayList.size()]),
                lngDrawables2,
                selected <= 0 ? 0 : selected,
                null);
        fragment.setResultListener((which, ids) -> {
          // which indexes the same list the choices were built from, so position 0 stores
          // DEFAULT_VALUE.
          String newLang = epgValuesList.get(which);
          AppSettings.setEpgLanguage(context, newLang);
        });

        ActionIconStepFragment.add(getFragmentManager(), fragment);
        break;
      }

      case 2: {
        // The current on/off state is passed to the step; in the result, which == 0 means on and
        // any other choice means off.
        boolean isChecked = AppSettings.isEpgLangShown(context);

        ChoiceStepFragment fragment = ChoiceStepFragment.newInstance(
                getResources().getString(R.string.setting_region_title),
                getResources().getString(R.string.setting_region_epgshowlang_title),
                getResources().getString(R.string.setting_region_epgshowlang_title_description),
                getResources().getString(R.string.setting_region_epgshowlang_content_description),
                R.drawable.ic_guideaction_epglanguage,
                null,
                isChecked,
                null);
        fragment.setResultListener((which, ids) -> {
          AppSettings.setEpgLangShown(context, which == 0 ? true : false);
        });
        ActionIconStepFragment.add(getFragmentManager(), fragment);

        break;
      }
      case 3: {
        // Same on/off flow as case 2, for the no-language setting.
        boolean isChecked = AppSettings.isEpgNoLangShown(context);

        ChoiceStepFragment fragment = ChoiceStepFragment.newInstance(
                getResources().getString(R.string.setting_region_title),
                getResources().getString(R.string.setting_region_epgshownolang_title),
                getResources().getString(R.string.setting_region_epgshownolang_title_description),
                getResources().getString(R.string.setting_region_epgshownolang_content_description),
                R.drawable.ic_guideaction_epglanguage,
                null,
                isChecked,
                null);
        fragment.setResultListener((which, ids) -> {
          AppSettings.setEpgNoLangShown(context, which == 0 ? true : false);
        });
        ActionIconStepFragment.add(getFragmentManager(), fragment);

        break;
      }

      default:{
        break;
      }
    }
  }

  @Override
  public void onResume() {
    // Runs again when a choice step closes, so each description shows the value the step just
    // stored.
    super.onResume();
    final FragmentActivity activity = getActivity();

    GuidedAction action = this.findActionById(2);
    if (action != null) {
      // getOnOffLabels is indexed 0 for on and 1 for off.
      action.setDescription(Constants.getOnOffLabels()[
              AppSettings.isEpgLangShown(activity) ? 0 : 1]);
      notifyActionChanged(findActionPositionById(2));
    }

    action = this.findActionById(3);
    if (action != null) {
      action.setDescription(Constants.getOnOffLabels()[
              AppSettings.isEpgNoLangShown(activity) ? 0 : 1]);
      notifyActionChanged(findActionPositionById(3));
    }

    // The language label is found the same way as in case 1. An unknown stored value gives -1,
    // which is clamped to 0, so the label at position 0 is shown.
    action = this.findActionById(1);
    if (action != null) {
      String[] epgLangValues = getResources().getStringArray(R.array.set_language);
      List<String> epgLangValuesList = new ArrayList<>();
      epgLangValuesList.add(epgLangValues[0]);
      epgLangValuesList.addAll(Arrays.asList(epgLangValues));

      String[] epgVlaues = getResources().getStringArray(R.array.set_language_values);
      List<String> epgValuesList = new ArrayList<>();
      epgValuesList.add(Constants.DEFAULT_VALUE);
      epgValuesList.addAll(Arrays.asList(epgVlaues));

      int selected = epgValuesList.indexOf(AppSettings.getEpgLanguage(activity));

      action.setDescription(
              epgLangValuesList.get(selected <= 0 ? 0 : selected));

      notifyActionChanged(findActionPositionById(1));
    }

    refreshActions(actionIds);
  }

  @Override
  public void onStart() {
    super.onStart();
    setDescription(R.string.setting_region_epglocal_content_description);
  }

  public List<GuidedAction> buildActions() {
    // The blank and close actions come first, then ids 1, 2 and 3. Each is marked hasNext and not
    // editable, because choosing it opens a separate step.
    final FragmentActivity activity = getActivity();
    List<GuidedAction> actions = new ArrayList();
    actions.add(ApplicationBase.buildBlankAction(activity));
    actions.add(ApplicationBase.buildCloseAction(activity));

    actions.add(
            new GuidedAction.Builder(activity)
                    .id(1)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_epglanguage))
                    .title(getResources().getString(R.string.setting_region_epglocal_title))
                    .hasNext(true)
                    .editable(false)
                    .build()
    );

    actions.add(
            new GuidedAction.Builder(activity)
                    .id(2)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_epglanguage))
                    .title(getResources().getString(R.string.setting_region_epgshowlang_title))
                    .hasNext(true)
                    .editable(false)
                    .build()
    );

    actions.add(
            new GuidedAction.Builder(activity)
                    .id(3)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_epglanguage))
                    .title(getResources().getString(R.string.setting_region_epgshownolang_title))
                    .hasNext(true)
                    .editable(false)
                    .build()
    );

    return actions;
  }
}
