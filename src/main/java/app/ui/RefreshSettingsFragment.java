/*
 * A settings screen for manual data refreshes and automatic refresh intervals. Static mark methods
 * store the current time in default SharedPreferences under per-source keys;
 * setLastUpdateDescription reads those keys to show when each source last refreshed. Actions are
 * built only for sources whose feature flags are on, clicks start the matching refresh when
 * connected, and ids 11 and 12 open dialogs that store an interval in hours as seconds. On resume,
 * refresh actions are enabled only while the recent-items LiveData is null or empty.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.InputType;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.epg.works.EpgCheckerWork;
import team.anterra.player.works.loader.LoaderWork;
import team.halvatv.android.stb.atvcenter.daily.R;

public class RefreshSettingsFragment extends SettingsGuidanceFragment {

  /**
   * Each marker stores the current time; updateLastUpdateDescriptions shows it on action 4 (app),
   * 5 (pages), 3 (playlist), 2 (EPG) and 7 (movies).
   */
  public static void markAppUpdated(Context ctx) {
    saveUpdateTime(ctx, "last_update_app");
  }

  public static void markMoviesUpdated(Context ctx) {
    saveUpdateTime(ctx, "last_update_movies");
  }

  public static void markPagesUpdated(Context ctx) {
    saveUpdateTime(ctx, "last_update_pages");
  }

  public static void markPlaylistUpdated(Context ctx) {
    saveUpdateTime(ctx, "last_update_playlist");
  }

  public static void markEpgUpdated(Context context) {
    saveUpdateTime(context, "last_update_epg");
  }

  /**
   * Arguments are an empty bundle; nothing here reads them.
   */
  public static RefreshSettingsFragment newInstance() {
    RefreshSettingsFragment fragment = new RefreshSettingsFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
    actions.addAll(buildActions());
  }

  @Override
  public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
    String title = getResources().getString(R.string.setting_data_refreshing_title);
    String description = getResources().getString(R.string.setting_data_refreshing_title_description);
    String breadcrumb = getResources().getString(R.string.setting_data_title);
    Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_refresh);
    return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
  }

  @Override
  public void onGuidedActionClicked(GuidedAction action) {
    // Every refresh case first checks ConnectivityChecks.isConnected(); offline, the click does
    // nothing and shows no toast.
    final Activity activity = getActivity();
    switch ((int) action.getId()) {
      case 1:
        if (ConnectivityChecks.isConnected()) {
          // Refresh-all resets and requests the EPG checker work, then starts the loader work.
          EpgCheckerWork.resetAndRequest();
          LoaderWork.start();
          ToastUtils.postSuccessRes(activity, R.string.toast_start_refresh_allsources);
        }
        break;
      case 3:
        if (ConnectivityChecks.isConnected()) {
          ChannelsLiveData.getInstance().refresh();
          ToastUtils.postSuccessRes(activity, R.string.toast_start_refresh_playlist);
        }
        break;
      case 2:
        if (ConnectivityChecks.isConnected()) {
          // Sets last_modifed to 0 on every epgsources row inside a non-exclusive transaction; the
          // finally always ends it, and if execSQL throws, setTransactionSuccessful is skipped and
          // the update rolls back.
          SQLiteDatabase db = EpgDatabase.getInstance(activity).getWritableDatabase();
          db.beginTransactionNonExclusive();
          try {
            db.execSQL("UPDATE epgsources SET last_modifed=0");
            db.setTransactionSuccessful();
          } finally {
            db.endTransaction();
          }
          // Cache clearing and the index rebuild run only after the transaction has ended.
          EpgDatabase.clearEpgCache(activity);
          EpgDatabase.rebuildEpgIndex(activity);
          ToastUtils.postSuccessRes(activity, R.string.toast_start_refresh_epg);
        }
        break;
      case 4:
        if (ConnectivityChecks.isConnected()) {
          AppUpdater.getInstance(getContext()).checkForUpdates();
          ToastUtils.postSuccessRes(activity, R.string.toast_start_refresh_app);
        }
        break;
      case 5:
        if (ConnectivityChecks.isConnected()) {
          PageRepository.getInstance(getContext()).refresh();
          ToastUtils.postSuccessRes(activity, R.string.toast_start_refresh_pages);
        }
        break;
      case 7:
        if (ConnectivityChecks.isConnected()) {
          MovieLiveData.getInstance(getContext()).refresh();
          ToastUtils.postSuccessRes(activity, R.string.toast_start_refresh_movies);
        }
        break;
      case 11: {
        // Opens a numeric input dialog prefilled with the current EPG interval in hours.
        DialogHelper.showInputDialog(activity, activity.getString(R.string.setting_base_refreshepg_title),
            activity.getString(R.string.setting_base_refreshepg_title_description),
            "",
            activity.getString(R.string.save),
            activity.getString(R.string.cancel),
            String.valueOf(getEpgRefreshHours(getActivity())),
            InputType.TYPE_CLASS_NUMBER,
            new DialogHelper.InputCallback() {
              @Override
              public boolean validate(String text) {
                try {
                  int x = Integer.parseInt(text);
                  if (x > 0) {
                    return true;
                  }
                } catch (Exception ex) {
                  ex.printStackTrace();
                }
                ToastUtils.postWarningRes(activity, R.string.update_period_not_zero);
                return false;
              }

              @Override
              public void onSubmit(String text) {
                try {
                  int x = Integer.parseInt(text);
                  // Hours are stored as seconds: 6 becomes 21600.
                  AppSettings.setEpgRefreshSeconds(RefreshSettingsFragment.this.getActivity(), x * 60 * 60);
                  // The stored value is read back in hours for the row's description, and the
                  // adapter is notified at that row's position so it redraws.
                  RefreshSettingsFragment.this.findActionById(11L).setDescription(String.valueOf(getEpgRefreshHours(activity)));
                  notifyActionChanged(findActionPositionById(11L));
                } catch (Exception ex) {
                  ex.printStackTrace();
                }
              }

              @Override
              public void onCancel() {

              }
            });
        break;
      }
      case 12:
        // Same flow as case 11 for the playlist interval, under action id 12.
        DialogHelper.showInputDialog(activity, activity.getString(R.string.setting_base_refreshplaylist_title),
            activity.getString(R.string.setting_base_refreshplaylist_title_description),
            "",
            activity.getString(R.string.save),
            activity.getString(R.string.cancel),
            String.valueOf(getPlaylistRefreshHours(getActivity())),
            InputType.TYPE_CLASS_NUMBER,
            new DialogHelper.InputCallback() {
              @Override
              public boolean validate(String text) {
                try {
                  int x = Integer.parseInt(text);
                  if (x > 0) {
                    return true;
                  }
                } catch (Exception ex) {
                  ex.printStackTrace();
                }
                ToastUtils.postWarningRes(activity, R.string.update_period_not_zero);
                return false;
              }

              @Override
              public void onSubmit(String text) {
                try {
                  int x = Integer.parseInt(text);
                  AppSettings.setPlaylistRefreshSeconds(RefreshSettingsFragment.this.getActivity(), x * 60 * 60);
                  RefreshSettingsFragment.this.findActionById(12L).setDescription(String.valueOf(getPlaylistRefreshHours(activity)));
                  notifyActionChanged(findActionPositionById(12L));
                } catch (Exception ex) {
                  ex.printStackTrace();
                }
              }

              @Override
              public void onCancel() {

              }
            });
        break;
    }

    // Runs after every click; for ids 11 and 12 the dialog's result arrives later through
    // onSubmit, which updates its own row.
    updateLastUpdateDescriptions();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Refreshes timestamps and alpha states each time the screen returns to the foreground.
    updateLastUpdateDescriptions();
    resetActionStates();
    // Observes with this fragment as the lifecycle owner; each refresh action is enabled only
    // while the recent-items list is null or empty, and each call is gated by the same flags
    // buildActions used, so only existing actions are touched.
    RecentItemsLiveData.getInstance().observe(this, items -> {
      boolean flag = items == null || items.isEmpty();
      if (FeatureFlags.hasAllSources()) {
        setActionEnabled(1L, flag);
      }
      if (FeatureFlags.hasPlaylistSource() && FeatureFlags.isPlaylistEnabled()) {
        setActionEnabled(3L, flag);
      }
      if (FeatureFlags.hasEpgSource() && FeatureFlags.isEpgEnabled()) {
        setActionEnabled(2L, flag);
      }
      if (FeatureFlags.hasMovies() && FeatureFlags.isByteEnabled()) {
        setActionEnabled(7L, flag);
      }
      if (FeatureFlags.hasApps() && FeatureFlags.isAppsEnabled()) {
        setActionEnabled(4L, flag);
      }
      if (FeatureFlags.hasPages() && FeatureFlags.isPagesEnabled()) {
        setActionEnabled(5L, flag);
      }
    });
  }

  @Override
  public void onStart() {
    super.onStart();
    showDescription(getString(R.string.setting_data_refreshing_content_description));
  }

  /**
   * Does nothing when the fragment is detached or has no activity; otherwise it gives the six
   * refresh ids the same updateActionAlpha arguments, leaving the interval rows 11 and 12 as they
   * are.
   */
  public final void resetActionStates() {
    FragmentActivity activity = getActivity();
    if (!isAdded() || activity == null) {
      return;
    }

    updateActionAlpha(1L, true, false);
    updateActionAlpha(2L, true, false);
    updateActionAlpha(7L, true, false);
    updateActionAlpha(3L, true, false);
    updateActionAlpha(4L, true, false);
    updateActionAlpha(5L, true, false);
  }

  public void updateLastUpdateDescriptions() {
    // Action ids match buildActions: 2 EPG, 3 playlist, 4 apps, 5 pages, 7 movies.
    setLastUpdateDescription(2, "last_update_epg", R.string.setting_refreshingepg_title_description);
    setLastUpdateDescription(3, "last_update_playlist", R.string.setting_refreshingplaylist_title_description);
    setLastUpdateDescription(4, "last_update_app", R.string.seting_refreshingrecomendedapps_title_description);
    setLastUpdateDescription(5, "last_update_pages", R.string.seting_refreshingpages_title_description);
    setLastUpdateDescription(7, "last_update_movies", R.string.seting_refreshingmovies_title_description);
  }

  /**
   * The stylist is configured before the rows are built, grouping ids 12 and 11 under group 1.
   * Rows come in display order: blank and extra rows, the playlist, EPG, movies, apps and pages
   * refresh actions, the refresh-all action, then the playlist (12) and EPG (11) interval rows,
   * each only when its flags allow.
   */
  public final List<GuidedAction> buildActions() {
    ((ActionStylist) getGuidedActionsStylist()).setViewType(3);
    ((ActionStylist) getGuidedActionsStylist()).setGroupActionIds(1, new int[]{12, 11});

    final Context ctx = getActivity();
    List<GuidedAction> actions = new ArrayList<>();
    actions.add(ApplicationBase.buildBlankAction(ctx));
    actions.add(ApplicationBase.buildExtraAction(ctx));

    // One drawable instance is shared by all five per-source refresh rows, which get their
    // descriptions later from updateLastUpdateDescriptions.
    Drawable refreshIcon = AppCompatResources.getDrawable(ctx, R.drawable.ic_guideaction_refresh_source);
    if (FeatureFlags.hasPlaylistSource() && FeatureFlags.isPlaylistEnabled()) {
      actions.add(
          new GuidedAction.Builder(ctx)
              .id(3L)
              .icon(refreshIcon)
              .title(ctx.getResources().getString(R.string.setting_refreshingplaylist_title))
              .build()
      );
    }

    if (FeatureFlags.hasEpgSource() && FeatureFlags.isEpgEnabled()) {
      actions.add(
          new GuidedAction.Builder(ctx)
              .id(2L)
              .icon(refreshIcon)
              .title(ctx.getResources().getString(R.string.setting_refreshingepg_title))
              .build()
      );
    }

    if (FeatureFlags.hasMovies() && FeatureFlags.isByteEnabled()) {
      actions.add(
          new GuidedAction.Builder(ctx)
              .id(7L)
              .icon(refreshIcon)
              .title(ctx.getResources().getString(R.string.seting_refreshingmovies_title))
              .build()
      );
    }

    if (FeatureFlags.hasApps() && FeatureFlags.isAppsEnabled()) {
      actions.add(
          new GuidedAction.Builder(ctx)
              .id(4L)
              .icon(refreshIcon)
              .title(ctx.getResources().getString(R.string.seting_refreshingrecomendedapps_title))
              .build()
      );
    }

    if (FeatureFlags.hasPages() && FeatureFlags.isPagesEnabled()) {
      actions.add(
          new GuidedAction.Builder(ctx)
              .id(5L)
              .icon(refreshIcon)
              .title(ctx.getResources().getString(R.string.seting_refreshingpages_title))
              .build()
      );
    }


    // Unlike the per-source rows, refresh-all has a fixed description.
    if (FeatureFlags.hasAllSources()) {
      actions.add(
          new GuidedAction.Builder(ctx)
              .id(1L)
              .icon(AppCompatResources.getDrawable(ctx, R.drawable.ic_guideaction_refresh_source_all))
              .title(R.string.seting_refreshallsources_title)
              .description(R.string.seting_refreshallsources_title_description)
              .build()
      );
    }
    // The interval row appears whenever the feature exists, but stays disabled unless its time
    // flag is on.
    if (FeatureFlags.hasPlaylistRefreshTime()) {
      boolean playlistTime = FeatureFlags.isPlaylistRefreshTimeEnabled();
      GuidedAction.Builder b = new GuidedAction.Builder(ctx)
          .id(12L)
          .title(getResources().getString(R.string.setting_base_refreshplaylist_title))
          .icon(AppCompatResources.getDrawable(ctx, R.drawable.ic_guideaction_refresh_channels_time))
          .description(String.valueOf(getPlaylistRefreshHours(ctx)))
          .enabled(playlistTime);
      actions.add(b.build());
    }
    if (FeatureFlags.hasEpgRefreshTime()) {
      boolean epgTime = FeatureFlags.isEpgRefreshTimeEnabled();
      GuidedAction.Builder b = new GuidedAction.Builder(ctx)
          .id(11L)
          .icon(AppCompatResources.getDrawable(ctx, R.drawable.ic_guideaction_refresh_epg_time))
          .title(getResources().getString(R.string.setting_base_refreshepg_title))
          .description(String.valueOf(getEpgRefreshHours(ctx)))
          .enabled(epgTime);
      actions.add(b.build());
    }
    return actions;
  }

  /**
   * Integer division truncates: 5400 seconds gives 1, and anything under 3600 gives 0.
   */
  public static int getEpgRefreshHours(Context ctx) {
    int seconds = AppSettings.getEpgRefreshSeconds(ctx);
    return seconds / (60 * 60);
  }

  public static int getPlaylistRefreshHours(Context ctx) {
    int seconds = AppSettings.getPlaylistRefreshSeconds(ctx);
    return seconds / (60 * 60);
  }

  /**
   * If no action has this id, the call does nothing. A stored time of 0, also the default for a
   * key never written, shows the plain hint string; any other value shows the time-event prefix
   * followed by the formatted time.
   */
  public final void setLastUpdateDescription(int who, String key, int str_res) {
    Context ctx = getActivity();
    GuidedAction action = findActionById(who);
    if (action != null) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
      Long lastUpdateEpg = preferences.getLong(key, 0);
      String last_update;
      if (lastUpdateEpg == 0) {
        last_update = ctx.getResources().getString(str_res);
      } else {
        last_update = ctx.getResources().getString(R.string.setting_refreshing_time_event)
            + DateTimeUtils.formatDateTime(lastUpdateEpg);
      }
      action.setDescription(last_update);
    }
  }

  public static void saveUpdateTime(Context ctx, String key) {
    // apply() writes to disk in the background, but later getLong calls in this process see the
    // new value at once.
    PreferenceManager.getDefaultSharedPreferences(ctx).
        edit().putLong(key, ApplicationBase.getCurrentTime()).apply();
  }

  /**
   * Another name for markAppUpdated; it writes the same "last_update_app" key.
   */
  public static void markAppsUpdated(Context ctx) {
      markAppUpdated(ctx);
  }

  /**
   * Another name for markPlaylistUpdated, so channel updates show on the playlist row.
   */
  public static void markChannelsUpdated(Context ctx) {
      markPlaylistUpdated(ctx);
  }
}
