/*
 * Builds a guided-step screen for the single installed package named by the "packagename"
 * argument: a header row with icon, label and version, then open, settings and uninstall actions.
 * onCreateGuidance copies that argument into the packageName field, and onGuidedActionClicked
 * reads the field to pick the target of launch, details or uninstall. A click switches on the
 * action id cast to int, and every click then closes the guided step fragments. The action stylist
 * is told which id is the header so it can draw that row apart from the others.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.content.res.AppCompatResources;

import java.util.List;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

public class AppInfoFragment extends SettingsGuidanceFragment {

  /**
   * Package shown by this screen; assigned only in onCreateGuidance and read in
   * onGuidedActionClicked, so clicks depend on the guidance having been built.
   */
  public String packageName;

  /**
   * Create the guided actions for this fragment here.
   */
  @Override
  public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
    // Rows are added top to bottom: a blank spacer, the header row, then open (id 1), settings (id
    // 2) and uninstall (id 3), the ids onGuidedActionClicked switches on.
    Context ctx = getActivity();

    actions.add(ApplicationBase.buildBlankAction(ctx));
    try {
      Bundle _args = getArguments();
      // A local read of the argument, separate from the field, which onCreateGuidance fills.
      String packageName = _args.getString("packagename");
      final PackageManager pm = ctx.getPackageManager();
      // If the package is not installed, NameNotFoundException skips only the header row; the
      // three actions below are still added.
      final PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
      final int iconSize = AndroidUtils.dpToPx(ctx, 48);
      final Bitmap bitmap = DrawableUtils.drawableToBitmap(
          packageInfo.applicationInfo.loadIcon(ctx.getPackageManager()),
          iconSize, iconSize);
      // The icon is drawn into a 48dp square bitmap and extractThumbnail center-crops it to that
      // same size. The header gets id Long.MIN_VALUE + 2, the id onCreateActionsStylist passes to
      // setSpecialActionIds.
      BitmapDrawable bd = new BitmapDrawable(ThumbnailUtils.extractThumbnail(bitmap, iconSize, iconSize));
      // For example, versionName "2.1" with versionCode 210 gives "version: 2.1 (210)".
      String subtitle = "version: " + packageInfo.versionName + " (" + packageInfo.versionCode + ")";
      // header row with the app's icon, label and version
      actions.add(new GuidedAction.Builder(ctx)
          .id(-9223372036854775806L)
          .icon(bd)
          .title(PackageUtils.getAppLabelByPackage(getActivity(), packageName))
          .description(subtitle)
          .build());
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    actions.add(new GuidedAction.Builder(ctx)
        .id(1L)
        .icon(AppCompatResources.getDrawable(ctx, R.drawable.ic_guideaction_app_launch))
        .title(R.string.app_option_open)
        .description(R.string.app_option_open_description)
        .build()
    );

    actions.add(new GuidedAction.Builder(ctx)
        .id(2L)
        .icon(AppCompatResources.getDrawable(ctx, R.drawable.ic_guideaction_app_setting))
        .title(R.string.app_option_settings)
        .description(R.string.app_option_settings_description)
        .build()
    );

    try {
      actions.add(new GuidedAction.Builder(ctx)
          .id(3L)
          .icon(AppCompatResources.getDrawable(ctx, R.drawable.ic_guideaction_app_uninstall))
          .title(R.string.app_option_uninstall)
          .description(R.string.app_option_uninstall_description)
          .build()
      );
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public GuidedActionsStylist onCreateActionsStylist() {
    ActionStylist actionsStylist = new ActionStylist();
    // Lists the header row's id as special so the stylist handles it apart from the ordinary
    // actions.
    actionsStylist.setSpecialActionIds(new Long[]{Long.valueOf(-9223372036854775806L)});
    actionsStylist.setViewType(6);
    return actionsStylist;
  }

  @Override
  public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
    Context ctx = getActivity();
    Bundle _args = getArguments();
    // Stores the package for onGuidedActionClicked.
    packageName = _args.getString("packagename");
    String title = PackageUtils.getAppLabelByPackage(getActivity(), packageName);
    BitmapDrawable bd = null;
    Bitmap bitmap;
    try {
      // A larger 100dp icon for the guidance panel; if the package is missing, bd stays null and
      // the guidance is shown without an icon.
      final int iconSize = AndroidUtils.dpToPx(ctx, 100);
      final PackageManager pm = ctx.getPackageManager();
      final PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
      bitmap = DrawableUtils.drawableToBitmap(
          packageInfo.applicationInfo.loadIcon(ctx.getPackageManager()),
          iconSize, iconSize);
      bd = new BitmapDrawable(ThumbnailUtils.extractThumbnail(bitmap, iconSize, iconSize));
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    // The raw package name is shown under the app label.
    String description = packageName;
    String breadcrumb = getString(R.string.apps);
    return new GuidanceStylist.Guidance(title, description, breadcrumb, bd);
  }

  @Override
  public void onGuidedActionClicked(GuidedAction action) {
    FragmentActivity activity = getActivity();
    // The cast keeps only the low 32 bits, so the header's id Long.MIN_VALUE + 2 becomes 2 and a
    // click on it is handled like the settings action.
    final int actionId = (int) action.getId();
    switch (actionId) {
      case 2:
        PackageUtils.openAppDetails(activity, packageName);
        break;
      case 1:
        // ActivityMain.prepareLaunch runs before PackageUtils.launchApp starts the package.
        ActivityMain.prepareLaunch(getActivity());
        PackageUtils.launchApp(activity, packageName);
        break;
      case 3:
        try {
          // ACTION_DELETE with a "package:" URI asks the system to uninstall; any exception, such
          // as no activity handling the intent, is only logged.
          Intent intent = new Intent(Intent.ACTION_DELETE);
          intent.setData(Uri.parse("package:" + packageName));
          startActivity(intent);
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
    }
    // Runs for every click, including ids that match no case.
    finishGuidedStepSupportFragments();
  }

  @Override
  public void onStart() {
    super.onStart();
    // By onStart the guidance views exist; all-caps is turned off so the app label and package
    // name appear as written, and the description view is tagged with a FontApplier style.
    getGuidanceStylist().getTitleView().setAllCaps(false);
    getGuidanceStylist().getDescriptionView().setTag(FontApplier.FontStyle.wide_light);
    getGuidanceStylist().getDescriptionView().setAllCaps(false);
  }
}
