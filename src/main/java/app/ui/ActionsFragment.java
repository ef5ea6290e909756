/*
 * Builds the sources settings screen: a list of categories (playlists, EPG, archive, movies, apps,
 * pages), each opening its own sub-screen. buildActions assembles the list, and onCreateActions
 * and onResume both call it so that returning from a sub-screen shows fresh enabled states. A
 * category is added only when its feature flag is both enabled and available. Whether a category
 * has sources is judged by the matching sub-fragment's static buildActions returning more than one
 * action. onGuidedActionClicked maps ids 1 to 6 to the sub-fragment pushed through
 * ActionIconStepFragment.add.
 */
package app.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import androidx.appcompat.content.res.AppCompatResources;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

public class ActionsFragment extends SettingsGuidanceFragment {
  public ActionsFragment() {
  }

  public static ActionsFragment newInstance() {
    ActionsFragment settingsFragment = new ActionsFragment();
    return settingsFragment;
  }

  public final boolean hasEpgSource(Context context) {
    return EpgSourcesFragment.hasSources(context);
  }

  @Override
  public void onCreateActions(@NonNull List<GuidedAction> actions,
                              Bundle savedInstanceState) {
    actions.addAll(buildActions());

    final FragmentActivity activity = getActivity();
    // Runtime permission requests apply from API 23 on, so SDK_INT > 22 skips older releases. The
    // request uses request code 0.
    if (Build.VERSION.SDK_INT > 22) {
      if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
      }

    }
  }

  @Override
  public GuidedActionsStylist onCreateActionsStylist() {
    // buildActions casts getGuidedActionsStylist() back to ActionStylist, so this method must keep
    // returning that type.
    ActionStylist stylist = new ActionStylist();
    stylist.setActionIds(new Long[]{-9223372036854775806L});
    return stylist;
  }

  @Override
  @NonNull
  public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
    return new GuidanceStylist.Guidance(
        getResources().getString(R.string.setting_sources_title),
        getResources().getString(R.string.setting_sources_title_description),
        getResources().getString(R.string.setting_title),
        AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_sources));
  }

  @Override
  public void onGuidedActionClicked(GuidedAction action) {
    // Only ids 1 to 6 come from buildActions. The blank and close entries carry other ids and fall
    // through with no action.
    switch ((int) action.getId()) {
      case 1:
        ActionIconStepFragment.add(getFragmentManager(), new SourceListFragment());
        break;
      case 2:
        ActionIconStepFragment.add(getFragmentManager(), new EpgSourcesFragment());
        break;
      case 3:
        // For the archive entry, hasNext is derived from the enabled source rows in the database,
        // so an enabled archive entry can still refuse to open and show a warning toast instead.
        if (action.hasNext()) {
          ActionIconStepFragment.add(getFragmentManager(), new ArchiveSourcesFragment());
        } else {
          ToastUtils.postWarningRes(getActivity(), R.string.toast_archive_error_exist);
        }
        break;
      case 4:
        ActionIconStepFragment.add(getFragmentManager(), new SourcesAppFragment());
        break;
      case 5:
        ActionIconStepFragment.add(getFragmentManager(), new SourcesPagesFragment());
        break;
      case 6:
        ActionIconStepFragment.add(getFragmentManager(), new MoviesSourcesFragment());
        break;
    }

  }

  @Override
  public void onResume() {
    super.onResume();
    // Replaces the whole list, because sources added or removed in a sub-screen change which
    // entries exist and whether they are enabled.
    setActions(buildActions());
  }

  @Override
  public void onStart() {
    super.onStart();
    showDescription(getString(R.string.setting_sources_content_description));
  }

  public final boolean hasPagesSource(Context context) {
    List<GuidedAction> actions = SourcesPagesFragment.buildActions(context);
    // A list of exactly one action counts as having no source, and null also gives false. For
    // example, a size of 2 gives true.
    return actions != null && actions.size() > 1;
  }

  public final boolean hasAppSource(Context context) {
    List<GuidedAction> actions = SourcesAppFragment.buildActions(context);
    return actions != null && actions.size() > 1;
  }

  public List<GuidedAction> buildActions() {
    FragmentActivity activity = getActivity();
    ActionStylist actionStylist = (ActionStylist) getGuidedActionsStylist();

    List<GuidedAction> guideActions = new ArrayList<>();

    // The blank and close entries always come first, so category entries start at index 2.
    guideActions.add(ApplicationBase.buildBlankAction(activity));

    guideActions.add(ApplicationBase.buildCloseAction(activity));

    if (FeatureFlags.isPlaylistEnabled() && FeatureFlags.isPlaylistAvailable()) {
      // Playlist and EPG entries are always added when their flags allow, but are disabled and
      // show no next arrow when no source exists. The movies, apps and pages entries are instead
      // left out entirely in that case.
      final boolean enabled = hasPlaylistSource(activity);

      guideActions.add(new GuidedAction.Builder(activity)
          .id(1L)
          .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_sources_channels))
          .title(getResources().getString(R.string.setting_sources_playlist_title))
          .description(getResources().getString(R.string.setting_sources_playlist_title_description))
          .hasNext(enabled)
          .enabled(enabled)
          .build());
    }

    if (FeatureFlags.isEpgEnabled() && FeatureFlags.isEpgAvailable()) {
      final boolean enabled = hasEpgSource(activity);
      guideActions.add(new GuidedAction.Builder(activity)
          .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_sources_epg))
          .id(2L)
          .title(getResources().getString(R.string.setting_sources_epg_title))
          .description(getResources().getString(R.string.setting_sources_epg_title_description))
          .hasNext(enabled)
          .enabled(enabled)
          .build());
    }

    if (FeatureFlags.isArchiveEnabled() && FeatureFlags.isArchiveAvailable()) {
      boolean enabled = hasArchiveSource(activity);
      // Each query checks whether at least one enabled source row of the given type exists:
      // moveToFirst is true only when a row is returned. Each cursor is closed before the next
      // query reuses the variable.
      SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getReadableDatabase();

      Cursor cursor = db.rawQuery("SELECT _id FROM sources WHERE enable=1 AND type='PO'", null);
      boolean hasPortal = cursor.moveToFirst();
      cursor.close();

      cursor = db.rawQuery("SELECT _id FROM sources WHERE enable=1 AND type='P'", null);
      boolean hasPlain = cursor.moveToFirst();
      cursor.close();

      cursor = db.rawQuery("SELECT _id FROM sources WHERE enable=1 AND type='PB'", null);
      boolean hasPlainBonded = cursor.moveToFirst();
      cursor.close();

      // hasNext is true when, for at least one of the three types, both the feature flag is on and
      // a row was found. For example, with only a 'P' row but the plain-source flag off, hasNext
      // is false, so clicking shows the warning toast.
      guideActions.add(new GuidedAction.Builder(activity).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_sources_catchup))
          .id(3L)
          .title(getResources().getString(R.string.setting_sources_archive_title))
          .description(getResources().getString(R.string.setting_sources_archive_title_description))
          .hasNext((FeatureFlags.isPortalSourceEnabled() && hasPortal) || (FeatureFlags.isPlainSourceEnabled() && hasPlain) || (FeatureFlags.isPbSourceEnabled() && hasPlainBonded))
          .enabled(enabled)
          .build());
      // Runs only when the archive entry is added, so the stylist is left unchanged when archive
      // is off.
      actionStylist.setPositionFlags(13, new int[]{3});
    }

    if (FeatureFlags.isMoviesEnabled() && FeatureFlags.isMoviesAvailable()) {
      boolean enabled = hasMovieSource(activity);
      if (enabled) {
        guideActions.add(new GuidedAction.Builder(activity)
            .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_sources_movie))
            .id(6L)
            .title(getResources().getString(R.string.setting_sources_movies_title))
            .description(getResources().getString(R.string.setting_sources_movies_title_description))
            .hasNext(enabled)
            .enabled(enabled)
            .build());
      }
    }

    if (FeatureFlags.isAppsEnabled() && FeatureFlags.isAppsAvailable()) {
      boolean enabled = hasAppSource(activity);
      // hasAppSource is evaluated a second time here, rebuilding the app actions. The earlier
      // result only feeds hasNext and enabled.
      if (hasAppSource(activity)) {
        guideActions.add(new GuidedAction.Builder(activity)
            .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_sources_apps))
            .id(4L)
            .title(getResources().getString(R.string.setting_sources_app_title))
            .description(getResources().getString(R.string.setting_sources_app_title_description))
            .hasNext(enabled)
            .enabled(enabled)
            .build());
      }
    }

    if (FeatureFlags.isPagesEnabled() && FeatureFlags.isPagesAvailable()) {
      final boolean enabled = hasPagesSource(activity);
      if (enabled) {
        guideActions.add(new GuidedAction.Builder(activity)
            .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_sources_pages))
            .id(5L)
            .title(getResources().getString(R.string.setting_sources_pages_title))
            .description(getResources().getString(R.string.setting_sources_pages_title_description))
            .hasNext(enabled)
            .enabled(enabled)
            .build());
      }
    }

    // Order after blank and close: playlist, EPG, archive, movies, apps, pages, each only when
    // included.
    return guideActions;
  }

  public final boolean hasArchiveSource(Context context) {
    List<GuidedAction> actions = ArchiveSourcesFragment.buildActions(context);
    return actions != null && actions.size() > 1;
  }

  public final boolean hasPlaylistSource(Context context) {
    List<GuidedAction> actions = SourceListFragment.buildActions(context);
    return actions != null && actions.size() > 1;
  }

  public final boolean hasMovieSource(Context context) {
    List<GuidedAction> actions = MoviesSourcesFragment.buildActions(context);
    return actions != null && actions.size() > 1;
  }
}
