/*
 * Shows the settings section of the browse screen as at most one row of setting actions, chosen by
 * ActivityMain.menuState. refresh clears both adapters and, for a known menu state, adds a
 * SettingAction for item 109 or 250 when the matching FeatureFlags check passes and the item is
 * shown or the device has full access, then wraps it in a ChannelCardRow. onCreate builds the
 * presenters and adapters and runs the first refresh; the presenter selector's state listener and
 * onAttach call refresh again later. Selecting an item moves the row alignment.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.leanback.app.BrowseSupportFragmentCustom;
import androidx.leanback.app.RowsSupportFragmentCustom;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.appcompat.content.res.AppCompatResources;

import team.anterra.player.ActivityMain;
import team.halvatv.android.stb.atvcenter.daily.R;

public class SettingsRowsFragment extends RowsSupportFragmentCustom implements BrowseSupportFragmentCustom.MainFragmentAdapterProvider {
  /**
   * Handed to the browse host through getMainFragmentAdapter; onCreate uses it to report data
   * ready.
   */
  public BrowseSupportFragmentCustom.MainFragmentAdapter mainFragmentAdapter = new BrowseSupportFragmentCustom.MainFragmentAdapter(this);
  /**
   * Null until onCreate, and refresh does nothing while it is null.
   */
  public ArrayObjectAdapter rowAdapter;
  public ContentPresenterSelector presenterSelector;
  public boolean playerActivate = false;
  /**
   * Context for every AppSettings check and drawable in refresh.
   */
  public Context activityContext = null;

  /**
   * True only when the feature flag is on and item 250 is both shown and enabled in AppSettings.
   */
  public static boolean isSetting250Visible(Context context) {
    return RemoteFlags.isSystemPartitionsVisible() && AppSettings.isItemShown(context, 250) &&  AppSettings.isItemEnabled(context, 250);
  }

  /**
   * Same rule as isSetting250Visible for item 109, with RemoteFlags.isFlag109 as the flag.
   */
  public static boolean isSetting109Visible(Context context) {
    return RemoteFlags.isFlag109() && AppSettings.isItemShown(context, 109) &&  AppSettings.isItemEnabled(context, 109);
  }

  /**
   * Replaced in onCreate by an adapter bound to presenterSelector; refresh clears and refills that
   * same object each time.
   */
  public ArrayObjectAdapter settingItems = new ArrayObjectAdapter();
  public TitledRowPresenter rowPresenter;
  public int alignment;

  @Override
  public BrowseSupportFragmentCustom.MainFragmentAdapter getMainFragmentAdapter() {
    return mainFragmentAdapter;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // On first attach onAttach runs before onCreate, so rowAdapter is still null and this returns
    // at once; on a later attach of the same instance it rebuilds the row.
    this.refresh();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    presenterSelector = new ContentPresenterSelector(getActivity());
    presenterSelector.flagValue = ActivityMain.getFlagValue();
    // Rebuilds the rows when the selector reports a change; hasLoad is not used.
    presenterSelector.stateChangeListener = hasLoad -> SettingsRowsFragment.this.refresh();

    settingItems = new ArrayObjectAdapter(presenterSelector);

    // Must be set before the refresh below, which passes it to AppSettings and AppCompatResources.
    activityContext = getActivity();
    ClassPresenterSelector classPresenterSelector = new ClassPresenterSelector();
    rowPresenter = new TitledRowPresenter(false, false, false);

    // Only ChannelCardRow has a presenter, the only row type refresh adds.
    classPresenterSelector.addClassPresenter(ChannelCardRow.class, rowPresenter);

    if (getArguments() != null) {
    playerActivate = getArguments().getBoolean("player_activate");
    }

    final int verticalSpacing = getResources().getDimensionPixelOffset(R.dimen.row_fragment_top_padding_apps);
    alignment = 0;
    setAlignment(alignment);

    // Only the first onCreate on this instance creates, sets and fills the adapter; a later one
    // keeps the existing adapter.
    if (rowAdapter == null) {
      rowAdapter = new ArrayObjectAdapter(classPresenterSelector);
      setAdapter(rowAdapter);
      this.refresh();
    }

    // Reports data ready only when the adapter is attached to a host.
    if (getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null) {
      getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
    }

    setOnItemViewClickedListener(new ItemClickListener(getActivity(), playerActivate));

    // ChannelInfo2 items get alignment 0, any other item the row_fragment_top_padding_apps offset
    // read above; the alignment field is not changed here.
    setOnItemViewSelectedListener((OnItemViewSelectedListener) (itemViewHolder, item, rowViewHolder, row) -> {
      if (item instanceof ChannelInfo2) {
        setAlignment(0);
      } else {
        setAlignment(verticalSpacing);
      }
    });
  }

  @Override
  public void setAlignment(int alignment) {
    super.setAlignment(alignment);
  }

  /**
   * Both adapters are cleared first, so an unknown menuState or an empty section leaves no row at
   * all.
   */
  public final void refresh() {
    if (rowAdapter != null) {
      rowAdapter.clear();
      settingItems.clear();
      int rowHeaderId = 0;
      int drawableId = 0;

      switch (ActivityMain.menuState) {
        // -1 and 0 share the main section with header id 130.
        case -1:
        case 0:
          drawableId = R.drawable.ic_params_main;
          rowHeaderId = 130;

          // With full access the item is listed even when hidden, so it can be unhidden. Otherwise
          // only shown items appear.
          if (FeatureFlags.isMainParamsEnabled() && (DeviceInfo.hasFullAccess() || AppSettings.isItemShown(activityContext, 109))) {
            // The enabled check comes first: a disabled item gets hide_b whether shown or not, an
            // enabled but hidden one gets hide_m, and only one both enabled and shown keeps the
            // plain icon.
            int drawableIconId = R.drawable.ic_label_screens_main;
            if (!AppSettings.isItemEnabled(activityContext, 109))
              drawableIconId = R.drawable.ic_label_screens_main_hide_b;
            else if (!AppSettings.isItemShown(activityContext, 109))
              drawableIconId = R.drawable.ic_label_screens_main_hide_m;

            settingItems.add(createSettingItem(109, activityContext.getString(R.string.setting_title), drawableIconId));
          }

          break;

        case 210:
          drawableId = R.drawable.ic_params_channels;
          rowHeaderId = 131;

          // Sections 210 to 299 all use item 250 with the same icon rules. They differ only in the
          // FeatureFlags check and the header drawable.
          if (FeatureFlags.isChannelsParamsEnabled() && (DeviceInfo.hasFullAccess() || AppSettings.isItemShown(activityContext, 250))) {
            int drawableIconId = R.drawable.ic_label_settings;
            if (!AppSettings.isItemEnabled(activityContext, 250))
              drawableIconId = R.drawable.ic_label_settings_hide_b;
           else if (!AppSettings.isItemShown(activityContext, 250))
            drawableIconId = R.drawable.ic_label_settings_hide_m;

            settingItems.add(createSettingItem(250, activityContext.getString(R.string.setting_title), drawableIconId));
          }
          break;

        case 220:
          drawableId = R.drawable.ic_params_apps;
          rowHeaderId = 131;

          if (FeatureFlags.isAppsParamsEnabled() && (DeviceInfo.hasFullAccess() || AppSettings.isItemShown(activityContext, 250))) {
            int drawableIconId = R.drawable.ic_label_settings;
            if (!AppSettings.isItemEnabled(activityContext, 250))
              drawableIconId = R.drawable.ic_label_settings_hide_b;
            else if (!AppSettings.isItemShown(activityContext, 250))
              drawableIconId = R.drawable.ic_label_settings_hide_m;

            settingItems.add(createSettingItem(250, activityContext.getString(R.string.setting_title), drawableIconId));
          }
          break;

        case 230:
          drawableId = R.drawable.ic_params_pages;
          rowHeaderId = 131;

          if (FeatureFlags.isPagesParamsEnabled() && (DeviceInfo.hasFullAccess() || AppSettings.isItemShown(activityContext, 250))) {
            int drawableIconId = R.drawable.ic_label_settings;
            if (!AppSettings.isItemEnabled(activityContext, 250))
              drawableIconId = R.drawable.ic_label_settings_hide_b;
            else if (!AppSettings.isItemShown(activityContext, 250))
              drawableIconId = R.drawable.ic_label_settings_hide_m;

            settingItems.add(createSettingItem(250, activityContext.getString(R.string.setting_title), drawableIconId));
          }
          break;

        case 240:
          drawableId = R.drawable.ic_params_movies;
          rowHeaderId = 131;

          if (FeatureFlags.isMoviesParamsEnabled() && (DeviceInfo.hasFullAccess() || AppSettings.isItemShown(activityContext, 250))) {
            int drawableIconId = R.drawable.ic_label_settings;
            if (!AppSettings.isItemEnabled(activityContext, 250))
              drawableIconId = R.drawable.ic_label_settings_hide_b;
            else if (!AppSettings.isItemShown(activityContext, 250))
              drawableIconId = R.drawable.ic_label_settings_hide_m;

            settingItems.add(createSettingItem(250, activityContext.getString(R.string.setting_title), drawableIconId));
          }
          break;

        case 299:
          drawableId = R.drawable.ic_params_collections;
          rowHeaderId = 131;

          if (FeatureFlags.isCollectionsParamsEnabled() && (DeviceInfo.hasFullAccess() || AppSettings.isItemShown(activityContext, 250))) {
            int drawableIconId = R.drawable.ic_label_settings;
            if (!AppSettings.isItemEnabled(activityContext, 250))
              drawableIconId = R.drawable.ic_label_settings_hide_b;
            else if (!AppSettings.isItemShown(activityContext, 250))
              drawableIconId = R.drawable.ic_label_settings_hide_m;

            settingItems.add(createSettingItem(250, activityContext.getString(R.string.setting_title), drawableIconId));
          }
          break;

        default:
          break;
      }

    // rowHeaderId and drawableId stay 0 in the default case, but no items were added then, so no
    // row is built with them.
    if (settingItems.size() > 0) {
      // The header title is the params string; the section id and drawable come from the switch
      // above.
      ChannelCardRow card = new ChannelCardRow(new ChannelHeaderItem(rowHeaderId, getResources().getString(R.string.params), drawableId), settingItems, 2, Integer.MAX_VALUE);
      rowAdapter.add(card);
    }
  }
}

  /**
   * Wraps the item id, title and icon in an Action; the icon alpha depends only on whether the
   * item is shown, not on whether it is enabled.
   */
  public final SettingAction createSettingItem(int settingId, String settingText, int drawableIconId) {
    Drawable drawable = AppCompatResources.getDrawable(activityContext, drawableIconId);

    // Dim the icon when the item is not shown
    if(drawable != null)
     drawable.setAlpha(AppSettings.isItemShown(activityContext, settingId) ? 255 : 51);

    return new SettingAction(new Action(settingId, settingText, null, drawable));
  }
}
