/*
 * Shows one AppCard in a guided step. onCreateActions reads the card and uses buildActions, which
 * assembles the whole list from the card and the installed package, and onResume rebuilds it
 * through refreshActions. onGuidedActionClicked maps the fixed ids 1000, 1002, 1003 and 1004 to
 * launch, install, settings and uninstall, and lower ids to card items. The stylist from
 * onCreateActionsStylist carries display types for the header and the fixed ids. buildActions adds
 * one type per valid item and registers item icons, which the delayed loadAllIcons then loads.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Detail screen for one AppCard. It shows a header with the installed version, then launch,
 * settings, download and uninstall actions depending on install state, then one action per card
 * item.
 */
public class AppCardFragment extends SettingsGuidanceFragment {

    /**
     * Null until onCreateActions runs; guidance, onStart, clicks and buildActions then use it
     * without a null check.
     */
    public AppCard appCard;

    /**
     * The framework re-creates fragments through this public no-argument constructor, so all input
     * travels in the arguments.
     */
    public AppCardFragment() {
        super();
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // GuidedStepSupportFragment calls this from onCreate, before onCreateGuidance and onStart
        // read appCard, so the card must be in the arguments under this key.
        appCard = (AppCard) getArguments().getSerializable("recomendedcard");

        // buildActions needs an attached activity, and without one the list stays empty.
        actions.addAll(buildActions());
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        // buildActions fetches this same stylist back through getGuidedActionsStylist to add
        // per-item types, so its class must stay ActionStylist.
        ActionStylist actionsStylist = new ActionStylist();
        // This id matches the header action built in buildActions.
        actionsStylist.setIds(new Long[]{-9223372036854775806L});
        actionsStylist.setViewType(3);
        actionsStylist.setActionTypes(4, new int[0]);
        // 1000, 1004 and 1003 are the launch, uninstall and settings action ids.
        actionsStylist.setActionTypes(6, new int[]{1000, 1004, 1003});
        return actionsStylist;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        String title = appCard.title;
        // The icon is null when the fragment has no activity.
        Drawable icon = activity != null ? AppCompatResources.getDrawable(activity, R.drawable.ic_settings_apps) : null;

        // Guidance takes title, description, breadcrumb and icon in that order, so the package
        // name is the description and the apps label the breadcrumb.
        return new GuidanceStylist.Guidance(
                title,
                appCard.packageName,
                getString(R.string.apps),
                icon);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        FragmentActivity activity = getActivity();
        // Clicks can arrive after detach, and without a host there is nothing to start activities
        // from.
        if (!isAdded() || activity == null) {
            return;
        }

        // The long id is narrowed to int. Fixed ids and item indices survive this, and other ids
        // are caught in default.
        switch ((int) action.getId()) {
            case 1000 -> {
                // Playback stops before the other app takes the foreground.
                ActivityMain.stopPlayback(getActivity());
                PackageUtils.launchApp(activity, appCard.packageName);
                finishGuidedStepSupportFragments();
            }
            case 1002 -> {
                // From Android O, installing needs the per-app unknown-sources permission. Without
                // it the user is sent to grant it and nothing is installed on this click. When
                // offline, the click does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        && !getActivity().getPackageManager().canRequestPackageInstalls()) {
                    // The settings screen opens for the package named in the URI, the same name as
                    // the package of the R class used here.
                    startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:team.halvatv.android.stb.atvcenter.daily")));
                    return;
                } else if (ConnectivityChecks.isOnline()) {
                    appCard.openSource(getActivity());
                    // Result 1001 tells the calling activity that an install was started.
                    getActivity().setResult(1001);
                    // The install path both sets the result and closes the guided steps, while the
                    // offline path does neither.
                    finishGuidedStepSupportFragments();
                }
            }
            case 1003 -> {
                // startActivity throws when no screen handles the intent, and the failure is only
                // logged.
                try {
                    // ACTION_APPLICATION_DETAILS_SETTINGS needs the package: URI set below to pick
                    // which app's page opens.
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + appCard.packageName));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            case 1004 -> {
                try {
                    // ACTION_DELETE with a package: URI asks the system to uninstall that package
                    // after the user confirms.
                    Intent intent = new Intent(Intent.ACTION_DELETE);
                    intent.setData(Uri.parse("package:" + appCard.packageName));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The screen closes whether or not the uninstall dialog could be shown.
                finishGuidedStepSupportFragments();
            }
            default -> {
                // Item actions use their list index as id, so only ids from 0 to size minus one
                // open an item.
                List<AppItem> items = appCard.items != null ? new ArrayList<>(appCard.items) : new ArrayList<>();
                int valueIndex = (int) action.getId();
                // Example: the header id casts to int 2, so a header click falls here, but 2
                // differs from the full long id and nothing opens. An item at index 2 has id 2 and
                // passes.
                if (valueIndex == action.getId() && (valueIndex != -1) && valueIndex < items.size()) {
                    AppItem appItem = items.get(valueIndex);
                    // Item values open through the same ApplicationBase.openContact call that
                    // DealFragment uses.
                    ApplicationBase.openContact(activity, appItem.title, appItem.value, appItem.valueRef, appItem.valueQr);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Installing, uninstalling or changing settings elsewhere can change isInstalled(), which
        // decides the actions buildActions returns.
        refreshActions();
    }

    @Override
    public void onStart() {
        // Runs on every start, so the remote icon load and the view styling below repeat whenever
        // the screen returns.
        super.onStart();

        // A remote icon, when given, replaces the one set by onCreateGuidance.
        if (!TextUtils.isEmpty(appCard.iconUrl)) {
            ImageLoaderManager.getInstance().load(appCard.iconUrl, getGuidanceStylist().getIconView());
        }

        // All-caps is turned off so the card's own casing shows, and the description view also
        // gets a FontApplier style as its tag.
        getGuidanceStylist().getTitleView().setAllCaps(false);
        showDescription(appCard.contentDescription);
        getGuidanceStylist().getDescriptionView().setTag(FontApplier.FontStyle.wide_light);
        getGuidanceStylist().getDescriptionView().setAllCaps(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Handler handler = new Handler();
        // Loads the item icons 100 ms later on the main thread, after the view exists.
        handler.postDelayed(this::loadAllIcons, 100);

    }

    public void refreshActions() {
        // The whole list is rebuilt, so the header icon, the version and the set of install
        // actions refresh together.
        setActions(buildActions());
    }

    public final boolean isInstalled() {
        // False without an activity, so a detached fragment always counts as not installed.
        return getActivity() != null && PackageUtils.isPackageInstalled(getActivity(), appCard.packageName);

    }

    /**
     * Order is: blank spacer, header, then launch, settings, download and uninstall when installed
     * (or download alone when not), then the card items. Returns an empty list without an
     * activity.
     */
    public final List<GuidedAction> buildActions() {

        List<GuidedAction> actions = new ArrayList<>();

        Context activity = getActivity();
        // Holds the header's description line, which stays empty when there is no activity.
        StringBuilder title_new = new StringBuilder();
        Drawable icon = null;

        // The header differs by install state: installed apps show their own icon and version, and
        // others the generic icon.
        if (isInstalled() && activity != null) {
            String versionName;
            String versionCode;
            try {
                // getPackageInfo throws if the package is gone by now. The catch then uses the
                // generic icon and empty version strings, so the header reads "<version_current>:
                // []".
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(appCard.packageName, 0);
                // The icon is scaled to 48 dp square, then center-cropped to the same size by
                // extractThumbnail.
                int size = AndroidUtils.dpToPx(activity, 48.0F);
                Bitmap inputImage = DrawableUtils.drawableToBitmap(packageInfo.applicationInfo.loadIcon(activity.getPackageManager()), size, size);
                Bitmap resizedImage = ThumbnailUtils.extractThumbnail(inputImage, size, size);
                icon = new BitmapDrawable(resizedImage);
                versionName = packageInfo.versionName;
                versionCode = String.valueOf(packageInfo.versionCode);
            } catch (Exception e) {
                icon = AppCompatResources.getDrawable(activity, R.drawable.ic_settings_apps);
                versionName = "";
                versionCode = "";
            }

            // Example: versionName "2.1" and versionCode 35 give "<version_current>:  2.1 [35]",
            // with two spaces after the colon.
            title_new.append(activity.getString(R.string.version_current));
            title_new.append(": ");
            title_new.append(" ");
            title_new.append(versionName);
            title_new.append(" [");
            title_new.append(versionCode);
            title_new.append("]");
        } else if (activity != null) {
            // Not installed: the generic icon and the not-installed text, with no version.
            icon = AppCompatResources.getDrawable(activity, R.drawable.ic_settings_apps);
            title_new.append(activity.getString(R.string.app_option_noinstalled));
        }

        if (activity != null) {
            actions.add(ApplicationBase.buildBlankAction(activity));

            // Clicking this header does nothing, as the default case in onGuidedActionClicked
            // shows.
            actions.add(new GuidedAction.Builder(activity)
                    .id(-9223372036854775806L)
                    .icon(icon)
                    .title(appCard.title)
                    .description(title_new.toString())
                    .build());


            // Example: a card with no version text and a non-recommended source shows just this
            // resource text on its download action.
            String actionDescription = activity.getString(R.string.app_option_download_description);
            // Any other source type keeps the default description read just above.
            AppCard.AppSource source = appCard.sourceType;
            // For recommended sources, the store name replaces the default download description.
            if (source == AppCard.AppSource.recomendedGooglePlay) {
                actionDescription = "GooglePlay";
            } else if (source == AppCard.AppSource.recomendedAptoid) {
                actionDescription = "Aptoid";
            }

            String restrictions = appCard.getVersionText(activity);
            // Example: version text "Version:  1.2" with GooglePlay gives "Version:  1.2\nGooglePlay".
            // An empty version text leaves only the store text.
            if (!TextUtils.isEmpty(restrictions)) {
                restrictions += "\n" + actionDescription;
            }
            // The launch, settings and uninstall ids here are the ones given type 6 in
            // onCreateActionsStylist; download is not among them.
            if (isInstalled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(1000L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_app_launch))
                        .title(R.string.app_option_open)
                        .description(R.string.app_option_open_description)
                        .build());
                actions.add(new GuidedAction.Builder(activity)
                        .id(1003L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_app_setting))
                        .title(R.string.app_option_settings)
                        .description(R.string.app_option_settings_description)
                        .build());
                // Download stays available when installed, with the same description rule as the
                // uninstalled branch.
                actions.add(new GuidedAction.Builder(activity)
                        .id(1002L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_download))
                        .title(R.string.app_option_download)
                        .description(TextUtils.isEmpty(restrictions) ? actionDescription : restrictions)
                        .build());
                try {
                    actions.add(new GuidedAction.Builder(activity)
                            .id(1004L)
                            .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_app_uninstall))
                            .title(R.string.app_option_uninstall)
                            .description(R.string.app_option_uninstall_description)
                            .build());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                actions.add(new GuidedAction.Builder(activity)
                        .id(1002L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_download))
                        .title(R.string.app_option_download)
                        .description(TextUtils.isEmpty(restrictions) ? actionDescription : restrictions)
                        .build());
            }

            // The cast holds because onCreateActionsStylist returns an ActionStylist.
            ActionStylist stylist = (ActionStylist) getGuidedActionsStylist();
            // A card without items ends the list after the fixed actions.
            if (appCard.items != null) {
                for (int i = 0; i < appCard.items.size(); i++) {
                    AppItem appItem = appCard.items.get(i);
                    // The id is the item's index in appCard.items, which onGuidedActionClicked
                    // uses to find the item again. Every item is registered, even those without an
                    // action, so indices stay aligned.
                    long iditem = i;
                    bindIconSilently(iditem, appItem.iconUrl, true);
                    // Invalid items get no action and no type, so ids can have gaps: with item 1
                    // invalid, the list holds ids 0 and 2.
                    if (appItem.isValid()) {
                        actions.add(new GuidedAction.Builder(activity)
                                .id(iditem)
                                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_contenturl))
                                .title(appItem.title)
                                .description(appItem.getDisplayValue())
                                .build());
                        // Each item gets one type: 11 when it carries a QR value, otherwise 4 or 2
                        // depending on quotes in the description.
                        if (!TextUtils.isEmpty(appItem.valueQr)) {
                            stylist.setActionTypes(11, new int[]{i});
                        } else if (AndroidUtils.hasNoQuotes(appItem.getDisplayValue())) {
                            stylist.setActionTypes(4, new int[]{i});
                        } else {
                            stylist.setActionTypes(2, new int[]{i});
                        }
                    }
                }
            }
        }

        return actions;
    }
}
