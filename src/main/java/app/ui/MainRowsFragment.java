/*
 * Builds the main browse screen as a stack of leanback rows: an optional banner row that pages
 * itself every five seconds, a menu row of section actions, a labels row of source and tool
 * shortcuts, and a parameters row. Which items appear depends on local AppSettings, RemoteFlags,
 * the DeviceInfo access level and the contents of SourceDatabase, and each item row is added only
 * when it has items. onCreate sets up presenters and adapters and builds the rows once; onResume
 * then reconciles the banner and labels rows with changed settings, and the settingsObserver
 * listener refills the three item adapters in place through diffCallback. The banner loop runs on
 * handler from a rebuild or resume until onPause. The static tests repeat the builders' conditions
 * with stricter visible-and-enabled rules to tell whether the main screen has anything to show.
 */
package app.ui;

import android.animation.Animator;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.leanback.app.BrowseSupportFragmentCustom;
import androidx.leanback.app.RowsSupportFragmentCustom;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DiffCallback;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;
import androidx.appcompat.content.res.AppCompatResources;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import team.anterra.player.ActivityMain;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Fragment with the main screen rows: banners, menu partitions, labels and parameters.
 */
public class MainRowsFragment extends RowsSupportFragmentCustom
        implements BrowseSupportFragmentCustom.MainFragmentAdapterProvider {

  /**
   * Read from the "player_activate" argument in onCreate and handed to the click listener; stays
   * false when the fragment has no arguments.
   */
  public boolean playerActivate = false;
  /**
   * Set to the host activity in onCreate and null before that, so the builders, which read it
   * through AppSettings and resources, can only run after onCreate.
   */
  public Context appContext = null;

  /**
   * These initial adapters have no presenter; onCreate replaces channels, params and labels with
   * adapters that present through settingsObserver, and bannersAdapter is replaced each time the
   * banner row is built.
   */
  public ArrayObjectAdapter channelsAdapter = new ArrayObjectAdapter();
  public ArrayObjectAdapter paramsAdapter = new ArrayObjectAdapter();
  public ArrayObjectAdapter labelsAdapter = new ArrayObjectAdapter();

  /**
   * Kept as fields so the settings listener can refresh a row header: partitionPresenter serves
   * both the menu row and the parameters row, labelPresenter serves the labels row.
   */
  public TitledRowPresenter partitionPresenter;
  public TitledRowPresenter labelPresenter;

  public ArrayObjectAdapter bannersAdapter = new ArrayObjectAdapter();

  /**
   * Created once in onCreate and set as the fragment's adapter; while it is null, rebuildRows and
   * onResume do nothing.
   */
  public ArrayObjectAdapter rowsAdapter;
  public int selectedIndex;
  /**
   * Carries both bannerRunnable and the delayed reset animation; the no-argument constructor binds
   * it to the looper of the thread that constructs the fragment.
   */
  public android.os.Handler handler = new android.os.Handler();
  /**
   * Grid of the banner row, captured each time that row is bound; null until then, which is why
   * the timer and both animations test it.
   */
  public HorizontalGridView gridView;
  /**
   * Last item reported by the selection listener; the settings listener uses it to find which
   * row's header to refresh and resetBannerPosition checks whether it is a banner.
   */
  public Object selectedItem;

  /**
   * Presenter selector shared by the three item adapters; its stateChangeListener, set in
   * onCreate, refills them.
   */
  public ContentPresenterSelector settingsObserver;

  // Scrolls the banner row to the next banner every 5 seconds while headers are shown
  public Runnable bannerRunnable = new Runnable() {

    @Override
    public void run() {

      // Pages only while the banner row exists, has items and the parent FragmentMainTv shows its
      // headers; in every other case it just waits for the next tick.
      if (gridView != null) {

          if ((bannersAdapter.size() > 0) && (getParentFragment() instanceof FragmentMainTv) &&
                  ((FragmentMainTv) getParentFragment()).isShowingHeaders()) {

            // Moves one step right and wraps: with 8 banners and position 7 selected, 7 + 1 = 8 is
            // not below 8, so the grid returns to 0.
            int selectedBanner = gridView.getSelectedPosition() + 1;

            if (selectedBanner >= bannersAdapter.size()) {
              selectedBanner = 0;
            }

            gridView.setSelectedPositionSmooth(selectedBanner);
          }
      }

      // Reposts itself on every run, including when nothing was paged, so the loop lasts until a
      // removeCallbacks call; each place that starts it removes first so that only one chain of
      // five-second ticks exists at a time.
      handler.postDelayed(this, 5000);
    }
  };

  /**
   * Passed to setItems so refilled adapters can be diffed rather than reset.
   */
  public DiffCallback diffCallback = new DiffCallback() {
    @Override
    public boolean areItemsTheSame(@NonNull Object o, @NonNull Object t1) {
      // SettingActions match by their Action id and LabelItems by their own id; a pair of
      // different types never matches, so a swap of type at one position is treated as removal
      // plus insertion.
      if (o instanceof SettingAction && t1 instanceof SettingAction) return ((SettingAction) o).getAction().getId() == ((SettingAction) t1).getAction().getId();
      else if (o instanceof LabelItem && t1 instanceof LabelItem) return ((LabelItem) o).getId() == ((LabelItem) t1).getId();
      return false;
    }

    @Override
    public boolean areContentsTheSame(@NonNull Object o, @NonNull Object t1) {
      // Every branch returns false, so each item matched by id is reported as changed and rebound,
      // which lets a refreshed icon, dim level or enabled state reach its card.
      if (o instanceof SettingAction && t1 instanceof SettingAction) return false;
      else if (o instanceof LabelItem && t1 instanceof LabelItem) return false;
      return false;
    }
  };

  public MainRowsFragment() {
    new Runnable() {
      @Override
      public void run() {
        gridView.setSelectedPositionSmooth(0);
      }
    };
  }

  /**
   * Handed to BrowseSupportFragmentCustom through getMainFragmentAdapter; it wraps this fragment
   * from construction onward.
   */
  public BrowseSupportFragmentCustom.MainFragmentAdapter mainFragmentAdapter =
          new BrowseSupportFragmentCustom.MainFragmentAdapter<MainRowsFragment>(this);

  @Override
  public void setAlignment(int windowAlignOffsetTop) {
    super.setAlignment(windowAlignOffsetTop);
  }

  @Override
  public BrowseSupportFragmentCustom.MainFragmentAdapter getMainFragmentAdapter() {
    return mainFragmentAdapter;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // On a first attach rowsAdapter is still null, so this returns at once and onCreate does the
    // building; the call only rebuilds when a fragment whose onCreate already ran is attached
    // again.
    rebuildRows();
  }

  /**
   * The order below matters: the listener and flag are set before the item adapters are created,
   * presenters are registered before the row adapter is built, and rows are built before the host
   * is told that data is ready.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    settingsObserver = new ContentPresenterSelector(getActivity());
    // Fires when settingsObserver reports a state change; it refreshes the header of the row
    // holding the selected item and then refills all three item adapters.
    settingsObserver.stateChangeListener = value -> {

     // The ids 100, 101 and 102 are the header ids rebuildRows gives the menu, labels and
     // parameters rows, so the refreshed header matches the row the selection sits in.
     if (channelsAdapter.indexOf(selectedItem) != -1) {
       partitionPresenter.refreshItem(appContext, new ChannelHeaderItem(100, "", 0));
     } else if (labelsAdapter.indexOf(selectedItem) != -1) {
       labelPresenter.refreshItem(appContext, new ChannelHeaderItem(101, "", 0));
     } else if (paramsAdapter.indexOf(selectedItem) != -1) {
       partitionPresenter.refreshItem(appContext, new ChannelHeaderItem(102, "", 0));
     }

     // With full access the menu is built from every section (null list); otherwise only the
     // sections currently held by ItemListLiveData are candidates.
     if (DeviceInfo.hasFullAccess()) {
       channelsAdapter.setItems(buildMenuItems(null), diffCallback);
     } else {
       channelsAdapter.setItems(buildMenuItems(ItemListLiveData.getInstance().getValue()), diffCallback);
     }

      labelsAdapter.setItems(buildSourceItems(), diffCallback);
      paramsAdapter.setItems(buildInterfaceItems(), diffCallback);
    };

    // Casts the host to ActivityMain, so this fragment must be hosted by that activity.
    settingsObserver.flagValue = ((ActivityMain) getActivity()).getFlagValue();


    // Replaced after the listener was set; the listener reads these fields when it runs, so it
    // always works on the adapters created here.
    channelsAdapter = new ArrayObjectAdapter(settingsObserver);
    paramsAdapter = new ArrayObjectAdapter(settingsObserver);
    labelsAdapter = new ArrayObjectAdapter(settingsObserver);

    appContext = getActivity();

    // Chooses a presenter by row class: ChannelCardRow rows use partitionPresenter, plain ListRow
    // rows use labelPresenter and AppCardRow rows use the banner presenter.
    ClassPresenterSelector presenterSelector = new ClassPresenterSelector();

    partitionPresenter = new TitledRowPresenter(false, false, false);
    presenterSelector.addClassPresenter(ChannelCardRow.class, partitionPresenter);

    labelPresenter = new TitledRowPresenter(true, false, false);
    presenterSelector.addClassPresenter(ListRow.class, labelPresenter);

    // Each bind of the banner row stores its grid in gridView, so the timer and animations always
    // act on the view currently on screen.
    TitledRowPresenter bannersPresenter = new TitledRowPresenter(true, 1) {
      @Override public void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {

        super.onBindRowViewHolder(holder, item);

        gridView = ((ListRowPresenter.ViewHolder) holder).getGridView();
      }
    };
    presenterSelector.addClassPresenter(AppCardRow.class, bannersPresenter);

    if (getArguments() != null) {
      playerActivate = getArguments().getBoolean("player_activate");
    }

    // Alignment offset used when the selection is outside the banner row; banner items align at 0.
    int topPaddingAllChannel = getResources().getDimensionPixelOffset(R.dimen.row_fragment_top_padding_apps);

    selectedIndex = 0;
    setAlignment(selectedIndex);

    // Builds rows only on the first onCreate of this instance; a later onCreate keeps the existing
    // rows, which onResume then reconciles.
    if (rowsAdapter == null) {
      rowsAdapter = new ArrayObjectAdapter(presenterSelector);
      setAdapter(rowsAdapter);

      rebuildRows();
    }

    /* Setup the MainFragmentAdapter */
    if (getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null) {
      // Only informs the host when one is attached; with no host the call is skipped.
      getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
    }

    setOnItemViewClickedListener(new ItemClickListener(getActivity(), playerActivate));
    setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {

      selectedItem = item;

      // A banner is selected, so gridView was captured by the banner presenter's bind.
      if (item instanceof ChannelInfo2) {

        // On the first banner with headers hidden the grid is shifted right by
        // banner_margin_start_first; any other banner position, or shown headers, puts it back at
        // 0. The cast requires the parent to be a FragmentMainTv.
        if (gridView.getSelectedPosition() == 0 && !((FragmentMainTv) getParentFragment()).isShowingHeaders()) {
          gridView.setTranslationX(appContext.getResources().getDimensionPixelOffset(R.dimen.banner_margin_start_first));
        } else {
          gridView.setTranslationX(0F);
        }

        MainRowsFragment.this.setAlignment(0);
      } else MainRowsFragment.this.setAlignment(topPaddingAllChannel);
    });
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops the banner loop while the fragment is paused; onResume starts it again when the banner
    // row is first.
    handler.removeCallbacks(bannerRunnable);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Reconciles rows with settings changed while paused, without rebuilding rows that are still
    // valid.
    if (rowsAdapter != null && rowsAdapter.size() > 0) {

      // Banners were switched off: the banner row is always at index 0, so removing row 0 drops
      // it.
      if (rowsAdapter.get(0) instanceof AppCardRow && !AppSettings.isBannersEnabled(appContext)) {

        rowsAdapter.remove(rowsAdapter.get(0));
      } else if (!(rowsAdapter.get(0) instanceof AppCardRow) && AppSettings.isBannersEnabled(appContext)) {

        // Banners were switched on: builds the same eight cards as rebuildRows, each with the same
        // link and its own drawable, and inserts the row at index 0 so it stays first.
        bannersAdapter = new ArrayObjectAdapter(settingsObserver);

        List<ChannelInfo2> banners = new ArrayList<>();

        banners.add(new ChannelInfo2("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_0));
        banners.add(new ChannelInfo2("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_1));
        banners.add(new ChannelInfo2("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_2));
        banners.add(new ChannelInfo2("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_3));
        banners.add(new ChannelInfo2("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_4));
        banners.add(new ChannelInfo2("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_5));
        banners.add(new ChannelInfo2("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_6));
        banners.add(new ChannelInfo2("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_7));

        for (ContentItem2 item: banners) {
          bannersAdapter.add(item);
        }

        rowsAdapter.add(0, new AppCardRow(bannersAdapter));

        handler.removeCallbacks(bannerRunnable);
        handler.postDelayed(bannerRunnable, 5000);
      }


      // Also restarts the loop when the banner row already existed, which covers an ordinary
      // resume after onPause removed the callback; remove-then-post keeps a single chain.
      if (rowsAdapter.size() > 0 && rowsAdapter.get(0) instanceof AppCardRow) {
        handler.removeCallbacks(bannerRunnable);
        handler.postDelayed(bannerRunnable, 5000);
      }

      // The if/else below runs only when channelsAdapter is non-null; it refreshes the menu row
      // with the same rule the settings listener uses.
      if (channelsAdapter != null)
      if (DeviceInfo.hasFullAccess()) {
        channelsAdapter.setItems(buildMenuItems(null), diffCallback);
      } else channelsAdapter.setItems(buildMenuItems(ItemListLiveData.getInstance().getValue()), diffCallback);

      // Looks at the second-to-last row, where the labels row sits when the parameters row is
      // last. With rows banner, menu, labels, parameters the size is 4 and index 2 is checked; the
      // test needs at least 3 rows, since size - 2 must be above 0.
      if (rowsAdapter.size() - 2 > 0 && rowsAdapter.get(rowsAdapter.size() - 2) instanceof ListRow) {

        ListRow lastRow = (ListRow) rowsAdapter.get(rowsAdapter.size() - 2);

        // The row is recognised by its header name, compared without case to the main_labels
        // string.
        if (lastRow.getHeaderItem().getName().equalsIgnoreCase(getString(R.string.main_labels))
            && !AppSettings.isLabelsShown(appContext)) {

          rowsAdapter.remove(rowsAdapter.get(rowsAdapter.size() - 2));
        }
        else if (!lastRow.getHeaderItem().getName().equalsIgnoreCase(getString(R.string.main_labels))
            && AppSettings.isLabelsShown(appContext)) {

          // A null DiffCallback makes setItems replace the contents outright.
          labelsAdapter.setItems(buildSourceItems(), null);

          if (labelsAdapter.size() > 0) {

            final ChannelHeaderItem labelRowHeader = new ChannelHeaderItem(1, getResources().getString(R.string.main_labels), R.drawable.ic_menu_header_label);
            // Inserted at size - 1, just before the last row, which keeps the parameters row last;
            // the row is added only when the builder returns at least one label.
            rowsAdapter.add(rowsAdapter.size() - 1, new ListRow(labelRowHeader, labelsAdapter));
          }
        }


      }
    }
  }

  /**
   * Slides the banner grid in to banner_margin_start_first over 200 ms when the first banner is
   * selected, headers are shown and the grid is not already shifted. It always returns false.
   */
  public boolean animateGridIn() {

    if (gridView != null
        && gridView.getSelectedPosition() == 0
        && ((FragmentMainTv) getParentFragment()).isShowingHeaders()
        && gridView.getSelectedPosition() == 0
        && gridView.getTranslationX() == 0
    ) {

      gridView.animate()
              .translationX(appContext.getResources().getDimensionPixelOffset(R.dimen.banner_margin_start_first))
              .setDuration(200)
              .setListener(new Animator.AnimatorListener() {
                // Pins the start at 0 and, on both end and cancel, the final value, so the grid
                // never stops part way through the slide.
                @Override public void onAnimationStart(Animator animator) {
                  gridView.setTranslationX(0F);
                }

                @Override public void onAnimationEnd(Animator animator) {
                  gridView.setTranslationX(appContext.getResources().getDimensionPixelOffset(R.dimen.banner_margin_start_first));
                }

                @Override public void onAnimationCancel(Animator animator) {
                  gridView.setTranslationX(appContext.getResources().getDimensionPixelOffset(R.dimen.banner_margin_start_first));
                }

                @Override public void onAnimationRepeat(Animator animator) {

                }
              })
              .start();
    }

    return false;
  }

  /**
   * When the first banner is selected it restarts the five-second wait so the grid does not page
   * right after the user arrives. It always returns false.
   */
  public boolean resetBannerPosition() {
    if (gridView != null && gridView.getSelectedPosition() == 0) {
      handler.removeCallbacks(bannerRunnable);
      handler.postDelayed(bannerRunnable, 5000);

        // Only a banner selection shifted by exactly banner_margin_start_first (the int offset is
        // compared as a float) is slid back; after a 200 ms delay it moves to 0 over 400 ms with
        // BannerAnimatorListener.
        if ((selectedItem instanceof ChannelInfo2)
                && gridView.getTranslationX() == appContext.getResources().getDimensionPixelOffset(R.dimen.banner_margin_start_first)) {

          handler.postDelayed(() -> {

            gridView.animate()
              .translationX(0F)
              .setDuration(400)
              .setListener(new BannerAnimatorListener(MainRowsFragment.this))
              .start();

          }, 200);
        }
    }

    return false;
  }

  /**
   * Clears and rebuilds every row in fixed order: banners, menu, labels, parameters. onResume's
   * positional checks depend on this order. Does nothing before onCreate has created rowsAdapter.
   */
  public final void rebuildRows() {

    if (rowsAdapter != null) {
      rowsAdapter.clear();

      // The banner row is built from eight fixed cards that share one link and differ only in
      // drawable, and the loop is started with remove-then-post.
      if (AppSettings.isBannersEnabled(appContext)) {

        bannersAdapter = new ArrayObjectAdapter(settingsObserver);

        List<ChannelInfo2> banners = new ArrayList<>();

        banners.add(new ChannelInfo2("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_0));
        banners.add(new ChannelInfo2("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_1));
        banners.add(new ChannelInfo2("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_2));
        banners.add(new ChannelInfo2("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_3));
        banners.add(new ChannelInfo2("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_4));
        banners.add(new ChannelInfo2("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_5));
        banners.add(new ChannelInfo2("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_6));
        banners.add(new ChannelInfo2("", "", "https://www.euro.who.int/ru/home", R.drawable.main_banner_7));

        for (ContentItem2 item: banners) {
          bannersAdapter.add(item);
        }

        rowsAdapter.add(new AppCardRow(bannersAdapter));
        handler.removeCallbacks(bannerRunnable);
        handler.postDelayed(bannerRunnable, 5000);
      }

      // Cleared before refilling, so the diff below compares against an empty list.
      channelsAdapter.clear();

      if (DeviceInfo.hasFullAccess()) {
        channelsAdapter.setItems(buildMenuItems(null), diffCallback);
      } else {
        channelsAdapter.setItems(buildMenuItems(ItemListLiveData.getInstance().getValue()), diffCallback);
        // Without full access the menu also follows later ItemListLiveData changes; the observer
        // is tied to this fragment's lifecycle.
        ItemListLiveData.getInstance().observe(this, items -> {
          channelsAdapter.setItems(buildMenuItems(items), diffCallback);
        });
      }

      // The menu row is added only when partitions are shown and at least one menu item survived
      // the builder's checks.
      if (AppSettings.isPartitionsShown(appContext) && channelsAdapter.size() > 0) {

        final ChannelHeaderItem partitionRowHeader =
                new ChannelHeaderItem(100, getResources().getString(R.string.main_partitions), R.drawable.ic_menu_header_partition);
        rowsAdapter.add(new ChannelCardRow(partitionRowHeader, channelsAdapter, 2, Integer.MAX_VALUE));
      }

      // The labels row is filled and added only when labels are shown and the builder returned at
      // least one item.
      if (AppSettings.isLabelsShown(appContext)) {

        labelsAdapter.setItems(buildSourceItems(), null);

        if (labelsAdapter.size() > 0) {

          final ChannelHeaderItem labelRowHeader = new ChannelHeaderItem(101, getResources().getString(R.string.main_labels), R.drawable.ic_menu_header_label);
          rowsAdapter.add(new ListRow(labelRowHeader, labelsAdapter));
        }
      }

      // The parameters row is always filled but added only when non-empty.
      paramsAdapter.setItems(buildInterfaceItems(), diffCallback);

      if (paramsAdapter.size() > 0) {

        final ChannelHeaderItem appRowHeader = new ChannelHeaderItem(102, getResources().getString(R.string.params), R.drawable.ic_params_main);
        rowsAdapter.add(new ChannelCardRow(appRowHeader, paramsAdapter, 2, Integer.MAX_VALUE));
      }
    }
  }

  /**
   * Returns the menu actions in a fixed order (channels, movies, collections, apps, pages, web
   * browser, settings), at most one per section. A null list means all seven sections. For each
   * section a shown item picks its icon by state: the "_hide_b" drawable when the item is not
   * visible, "_hide_m" when it is visible but disabled, the plain one otherwise, and its alpha is
   * 0xFF when enabled and 0x33 (about a fifth) when disabled.
   */
  public final ArrayList<SettingAction> buildMenuItems(ArrayList<MenuSection> items) {

    if (items == null) {
      items = new ArrayList<>(Arrays.asList(
            MenuSection.channels,
            MenuSection.movies,
            MenuSection.collections,
            MenuSection.app,
            MenuSection.pages,
            MenuSection.webbrowser,
            MenuSection.settings));
    }

    ArrayList<SettingAction> actionButtons = new ArrayList<>();

    // Channels do not consult the section list; they need channels shown, the remote flag,
    // channels in the database, and either full access or item 210 enabled.
    if (AppSettings.isChannelsShown(appContext) && RemoteFlags.isChannelsEnabled()
            && SourceDatabase.hasChannels(appContext) && (DeviceInfo.hasFullAccess() || AppSettings.isItemEnabled(appContext, 210))) {

      int channelsMainRes = !AppSettings.isItemVisible(appContext, 210)
        ? R.drawable.ic_menu_dots_channels_hide_b
        : !AppSettings.isItemEnabled(appContext, 210)
        ? R.drawable.ic_menu_dots_channels_hide_m
        : R.drawable.ic_menu_dots_channels;
      Drawable channelsDrawable = AppCompatResources.getDrawable(appContext, channelsMainRes);
      // Without braces only the setAlpha line is guarded, so a missing drawable is added as is;
      // the same form repeats for every section below.
      if (channelsDrawable != null)
      channelsDrawable.setAlpha(AppSettings.isItemEnabled(appContext, 210) ? 0xFF : 0x33);

      actionButtons.add(new SettingAction(new Action(210,
              appContext.getString(R.string.channels), MenuSection.channels.name(), channelsDrawable)));

    } else if (!RemoteFlags.isChannelsEnabled() && DeviceInfo.isDonateVersion()) {

      // Donate builds show a dimmed placeholder, constructed with false, when the remote side has
      // turned the section off.
      Drawable channelsDrawable = AppCompatResources.getDrawable(appContext, R.drawable.ic_menu_dots_channels_hide_donate);
      if (channelsDrawable != null)
      channelsDrawable.setAlpha(0x33);

      actionButtons.add(new SettingAction(new Action(210,
              appContext.getString(R.string.channels), MenuSection.channels.name(), channelsDrawable), false));
    } else if (RemoteFlags.isChannelsEnabled() && !SourceDatabase.hasChannels(appContext)
            && DeviceInfo.hasFullAccess()) {

      // With full access but no channels in the database, a dimmed channels entry with the
      // "_hide_a" icon is still shown.
      Drawable channelsDrawable = AppCompatResources.getDrawable(appContext, R.drawable.ic_menu_dots_channels_hide_a);
      if (channelsDrawable != null)
      channelsDrawable.setAlpha(0x33);

      actionButtons.add(new SettingAction(new Action(210,
              appContext.getString(R.string.channels), MenuSection.channels.name(), channelsDrawable)));
    }

    // Full access skips both the database and the section-list checks as well as the enabled
    // check; other devices need movies in the database and the movies section in the list.
    if (RemoteFlags.isMoviesFlagEnabled() && RemoteFlags.isMoviesEnabled() && AppSettings.isMoviesShown(appContext)
            && (DeviceInfo.hasFullAccess() || (SourceDatabase.hasMovies(appContext) && items.contains(MenuSection.movies)))
            && (DeviceInfo.hasFullAccess() || AppSettings.isItemEnabled(appContext, 240))) {

      int moviesMainRes = !AppSettings.isItemVisible(appContext, 240)
        ? R.drawable.ic_menu_dots_movie_hide_b
        : !AppSettings.isItemEnabled(appContext, 240)
        ? R.drawable.ic_menu_dots_movie_hide_m
        : R.drawable.ic_menu_dots_movie;
      Drawable moviesDrawable = AppCompatResources.getDrawable(appContext, moviesMainRes);
      if (moviesDrawable != null)
        moviesDrawable.setAlpha(AppSettings.isItemEnabled(appContext, 240) ? 0xFF : 0x33);

      actionButtons.add(new SettingAction(new Action(240,
              appContext.getString(R.string.movies), MenuSection.movies.name(), moviesDrawable)));

    } else if ((!RemoteFlags.isMoviesFlagEnabled() || !RemoteFlags.isMoviesEnabled()) && DeviceInfo.isDonateVersion()) {

      Drawable moviesDrawable = AppCompatResources.getDrawable(appContext, R.drawable.ic_menu_dots_movie_hide_donate);
      if (moviesDrawable != null)
      moviesDrawable.setAlpha(0x33);

      actionButtons.add(new SettingAction(new Action(240,
              appContext.getString(R.string.movies), MenuSection.movies.name(), moviesDrawable), false));
    }

    // Collections require channels in the database, not collections, and do not consult the
    // section list.
    if (RemoteFlags.isCollectionsFlagEnabled() && RemoteFlags.isCollectionsEnabled() && AppSettings.isCollectionsShown(appContext)
            && (DeviceInfo.hasFullAccess() || SourceDatabase.hasChannels(appContext))
            && (DeviceInfo.hasFullAccess() || AppSettings.isItemEnabled(appContext, 299))) {

      int collectionsMainRes = !AppSettings.isItemVisible(appContext, 299)
        ? R.drawable.ic_menu_dots_collection_hide_b
        : !AppSettings.isItemEnabled(appContext, 299)
        ? R.drawable.ic_menu_dots_collection_hide_m
        : R.drawable.ic_menu_dots_collection;

      Drawable collectionsDrawable = AppCompatResources.getDrawable(appContext, collectionsMainRes);
      if (collectionsDrawable != null)
      collectionsDrawable.setAlpha(AppSettings.isItemEnabled(appContext, 299) ? 0xFF : 0x33);

      actionButtons.add(new SettingAction(new Action(299,
              appContext.getString(R.string.collections), MenuSection.collections.name(), collectionsDrawable)));
    } else if ((!RemoteFlags.isCollectionsFlagEnabled() || !RemoteFlags.isCollectionsEnabled()) && DeviceInfo.isDonateVersion()) {

      Drawable collectionsDrawable = AppCompatResources.getDrawable(appContext, R.drawable.ic_menu_dots_collection_hide_donate);
      if (collectionsDrawable != null)
      collectionsDrawable.setAlpha(0x33);

      actionButtons.add(new SettingAction(new Action(299,
              appContext.getString(R.string.collections), MenuSection.collections.name(), collectionsDrawable), false));
    }

    // Apps only need the app section in the list when access is not full; no database check
    // applies.
    if (RemoteFlags.isAppsFlagEnabled() && RemoteFlags.isAppsEnabled() && AppSettings.isAppsShown(appContext)
            && (DeviceInfo.hasFullAccess() || items.contains(MenuSection.app))
            && (DeviceInfo.hasFullAccess() || AppSettings.isItemEnabled(appContext, 220))) {

      int appsMainRes = !AppSettings.isItemVisible(appContext, 220)
        ? R.drawable.ic_menu_dots_apps_hide_b
        : !AppSettings.isItemEnabled(appContext, 220)
        ? R.drawable.ic_menu_dots_apps_hide_m
        : R.drawable.ic_menu_dots_apps;

      Drawable appsDrawable = AppCompatResources.getDrawable(appContext, appsMainRes);
      if (appsDrawable != null)
      appsDrawable.setAlpha(AppSettings.isItemEnabled(appContext, 220) ? 0xFF : 0x33);

      actionButtons.add(new SettingAction(new Action(220,
              appContext.getString(R.string.apps), MenuSection.app.name(), appsDrawable)));
    } else if ((!RemoteFlags.isAppsFlagEnabled() || !RemoteFlags.isAppsEnabled()) && DeviceInfo.isDonateVersion()) {

      Drawable appsDrawable = AppCompatResources.getDrawable(appContext, R.drawable.ic_menu_dots_apps_hide_donate);
      if (appsDrawable != null)
      appsDrawable.setAlpha(0x33);

      actionButtons.add(new SettingAction(new Action(220,
              appContext.getString(R.string.apps), MenuSection.app.name(), appsDrawable), false));
    }

    // && binds tighter than ||, so this reads as full access OR (pages in the database AND pages
    // in the list).
    if (RemoteFlags.isPagesFlagEnabled() && RemoteFlags.isPagesEnabled()
            && AppSettings.isPagesShown(appContext) && (DeviceInfo.hasFullAccess() || SourceDatabase.hasPages(appContext) && items.contains(MenuSection.pages))
            && (DeviceInfo.hasFullAccess() || AppSettings.isItemEnabled(appContext, 230))) {

      int pagesMainRes = !AppSettings.isItemVisible(appContext, 230)
        ? R.drawable.ic_menu_dots_page_hide_b
        : !AppSettings.isItemEnabled(appContext, 230)
        ? R.drawable.ic_menu_dots_page_hide_m
        : R.drawable.ic_menu_dots_page;

      Drawable pagesDrawable = AppCompatResources.getDrawable(appContext, pagesMainRes);
      if (pagesDrawable != null)
      pagesDrawable.setAlpha(AppSettings.isItemEnabled(appContext, 230) ? 0xFF : 0x33);

      actionButtons.add(new SettingAction(new Action(230,
              appContext.getString(R.string.pages), MenuSection.pages.name(), pagesDrawable)));
    } else if ((!RemoteFlags.isPagesFlagEnabled() || !RemoteFlags.isPagesEnabled()) && DeviceInfo.isDonateVersion()) {

      Drawable pagesDrawable = AppCompatResources.getDrawable(appContext, R.drawable.ic_menu_dots_page_hide_donate);
      if (pagesDrawable != null)
      pagesDrawable.setAlpha(0x33);

      actionButtons.add(new SettingAction(new Action(230,
              appContext.getString(R.string.pages), MenuSection.pages.name(), pagesDrawable), false));
    }

    // The web browser entry ignores the section list, and its action is given an empty description
    // instead of a section name.
    if (RemoteFlags.isWebbrowserFlagEnabled() && RemoteFlags.isWebbrowserEnabled() && AppSettings.isWebbrowserShown(appContext)
            && (DeviceInfo.hasFullAccess() || AppSettings.isItemEnabled(appContext, 270))) {

      int webbrowserMainRes = !AppSettings.isItemVisible(appContext, 270)
        ? R.drawable.ic_menu_dots_browser_hide_b
        : !AppSettings.isItemEnabled(appContext, 270)
        ? R.drawable.ic_menu_dots_browser_hide_m
        : R.drawable.ic_menu_dots_browser;

      Drawable webbrowserDrawable = AppCompatResources.getDrawable(appContext, webbrowserMainRes);
      if (webbrowserDrawable != null)
      webbrowserDrawable.setAlpha(AppSettings.isItemEnabled(appContext, 270) ? 0xFF : 0x33);

      actionButtons.add(new SettingAction(new Action(270,
              appContext.getString(R.string.setting_base_webbrowser_title), "", webbrowserDrawable)));
    } else if ((!RemoteFlags.isWebbrowserFlagEnabled() || !RemoteFlags.isWebbrowserEnabled()) && DeviceInfo.isDonateVersion()) {

      Drawable webbrowserDrawable = AppCompatResources.getDrawable(appContext, R.drawable.ic_menu_dots_browser_hide_donate);
      if (webbrowserDrawable != null)
      webbrowserDrawable.setAlpha(0x33);

      actionButtons.add(new SettingAction(new Action(270,
              appContext.getString(R.string.setting_base_webbrowser_title), "", webbrowserDrawable), false));
    }

    // Settings need only the settings flag; there is no second remote switch as the other sections
    // have.
    if (RemoteFlags.isSettingsFlagEnabled() && AppSettings.isSettingsShown(appContext)
            && (DeviceInfo.hasFullAccess() || AppSettings.isItemEnabled(appContext, 250))) {

      int settingsMainRes = !AppSettings.isItemVisible(appContext, 250)
        ? R.drawable.ic_menu_dots_settings_inverse_hide_b
        : !AppSettings.isItemEnabled(appContext, 250)
        ? R.drawable.ic_menu_dots_settings_inverse_hide_m
        : R.drawable.ic_menu_dots_settings_inverse;

      Drawable settingDrawable = AppCompatResources.getDrawable(appContext, settingsMainRes);
      if (settingDrawable != null)
      settingDrawable.setAlpha(AppSettings.isItemEnabled(appContext, 250) ? 0xFF : 0x33);

      actionButtons.add(new SettingAction(new Action(250,
              appContext.getString(R.string.setting_title), MenuSection.settings.name(), settingDrawable)));
    } else if (!RemoteFlags.isSettingsFlagEnabled() && DeviceInfo.isDonateVersion()) {

      Drawable settingDrawable = AppCompatResources.getDrawable(appContext, R.drawable.ic_menu_dots_settings_inverse_hide_donate);
      if (settingDrawable != null)
      settingDrawable.setAlpha(0x33);

      actionButtons.add(new SettingAction(new Action(250,
              appContext.getString(R.string.setting_title), MenuSection.settings.name(), settingDrawable), false));
    }

    return actionButtons;
  }

  /**
   * Builds the labels row items in fixed order (sources, EPG, archive, navigation, data delete).
   * Each item is included with full access or when its id is enabled, and receives its enabled
   * state so a disabled item can still be shown under full access.
   */
  public final ArrayList<LabelItem> buildSourceItems() {

    ArrayList<LabelItem> ar = new ArrayList<>();

    if (RemoteFlags.isSourcesFlagEnabled() && RemoteFlags.isSourcesEnabled()
            && (DeviceInfo.hasFullAccess() || AppSettings.isItemEnabled(appContext, 403))) {

      ar.add(
              new LabelItem(appContext.getString(R.string.main_labels_chanels),
                      appContext.getString(R.string.setting_sources_title) + " • " + appContext.getString(R.string.setting_sources_playlist_title),
                      403, R.drawable.ic_guideaction_source_channels_manual,
                      AppSettings.isItemEnabled(appContext, 403))
      );
    }

    if (RemoteFlags.isEpgFlagEnabled() && RemoteFlags.isEpgEnabled()
            && (DeviceInfo.hasFullAccess() || AppSettings.isItemEnabled(appContext, 404))) {

      ar.add(
              new LabelItem(appContext.getString(R.string.setting_sources_epg_add_title) + " EPG",
                      appContext.getString(R.string.setting_sources_title) + " • " + appContext.getString(R.string.setting_sources_epg_title),
                      404, R.drawable.ic_guideaction_source_epg_manual,
                      AppSettings.isItemEnabled(appContext, 404))
      );
    }

    // Runs two synchronous queries on the readable database; moveToFirst is true when at least one
    // enabled source of that type exists, and each cursor is closed right after that check.
    SQLiteDatabase database = SourceDatabase.getInstance(appContext).getReadableDatabase();
    Cursor catchupCursor = database.rawQuery("SELECT _id FROM sources WHERE enable=1 AND type='PO'", null);
    boolean hasCatchup = catchupCursor.moveToFirst();
    catchupCursor.close();
    Cursor fullCatchupCursor = database.rawQuery("SELECT _id FROM sources WHERE enable=1 AND type='P'", null);
    boolean hasFullCatchup = fullCatchupCursor.moveToFirst();
    fullCatchupCursor.close();

    // Grouped as (archive flag AND a 'PO' source) OR (catchup flag AND a 'P' source); either pair
    // is enough.
    if ((RemoteFlags.isArchiveEnabled() && hasCatchup || RemoteFlags.isCatchupEnabled() && hasFullCatchup)
            && (DeviceInfo.hasFullAccess() || AppSettings.isItemEnabled(appContext, 405))) {

      ar.add(
              new LabelItem(appContext.getString(R.string.setting_sources_archive_add),
                      appContext.getString(R.string.setting_sources_title) + " • " + appContext.getString(R.string.setting_sources_archive_title),
                      405, R.drawable.ic_guideaction_source_catchup_manual,
                      AppSettings.isItemEnabled(appContext, 405))
      );
    }

    if (RemoteFlags.isNavigationEnabled()
            && (DeviceInfo.hasFullAccess() || AppSettings.isItemEnabled(appContext, 406))) {

      ar.add(
              new LabelItem(appContext.getString(R.string.setting_navigation_setting),
                      appContext.getString(R.string.setting_navigation_title),
                      406, R.drawable.ic_card_setting_navigation,
                      AppSettings.isItemEnabled(appContext, 406))
      );
    }

    if (RemoteFlags.isDataDeleteEnabled()
            && (DeviceInfo.hasFullAccess() || AppSettings.isItemEnabled(appContext, 407))) {

      ar.add(
              new LabelItem(appContext.getString(R.string.setting_data_delete_title),
                      appContext.getString(R.string.setting_data_delete_title_description),
                      407, R.drawable.ic_guideaction_clear_cache,
                      AppSettings.isItemEnabled(appContext, 407))
      );
    }

    return ar;
  }

  /**
   * Returns at most one action, item 109, with a null description; full access includes it even
   * when disabled or hidden, with the matching dimmed icon.
   */
  public final ArrayList<SettingAction> buildInterfaceItems() {

    ArrayList<SettingAction> actions = new ArrayList<>();

    if (RemoteFlags.isInterfaceEnabled() && (DeviceInfo.hasFullAccess() || AppSettings.isItemEnabled(appContext, 109))) {

      int interfaceMainRes = !AppSettings.isItemVisible(appContext, 109)
              ? R.drawable.ic_label_screens_main_hide_b
              : !AppSettings.isItemEnabled(appContext, 109)
              ? R.drawable.ic_label_screens_main_hide_m
              : R.drawable.ic_label_screens_main;

      Drawable interfaceDrawable = AppCompatResources.getDrawable(appContext, interfaceMainRes);
      if (interfaceDrawable != null)
        interfaceDrawable.setAlpha(AppSettings.isItemEnabled(appContext, 109) ? 0xFF : 0x33);

      actions.add(new SettingAction(new Action(109,
              appContext.getResources().getString(R.string.setting_interface_main_title),
              null, interfaceDrawable)));
    }

    return actions;
  }

  /**
   * Unlike buildInterfaceItems, gives no full-access bypass: item 109 must be both enabled and
   * visible.
   */
  public static boolean isInterfaceRowEnabled(Context context) {
    return (RemoteFlags.isInterfaceEnabled())
            && (AppSettings.isItemEnabled(context, 109))
            && (AppSettings.isItemVisible(context, 109));
  }

  /**
   * Checks the rows from top to bottom and stops at the first that has content. The banner row
   * counts only when banners are enabled and RemoteFlags.isFlag404 holds; the menu test uses every
   * section with full access and the live section list otherwise.
   */
  public static boolean isMainRowsVisible(Context context) {
    // BANNER ROW
    if (!AppSettings.isBannersEnabled(context) || !RemoteFlags.isFlag404()) {} else return true;

    // MENU ROW
    if (isMenuItemsVisible(context, (DeviceInfo.hasFullAccess()) ? null : ItemListLiveData.getInstance().getValue())) return true;


    // SOURCES ROW

    if (hasEnabledSources(context)) return true;

    // INTERFACE ROW

    if (isInterfaceRowEnabled(context)) return true;

    // Reached only when no row would have anything to show.
    return false;
  }

  // The names that IconHeaderPresenter, FragmentMainTv and SettingsRowPresenter call these tests
  // by: the main row is offered, and undimmed, while the main screen has content.

  public static boolean isAvailable(Context context) {
    return isMainRowsVisible(context);
  }

  public static boolean isAccountRequired(Context context) {
    return isMainRowsVisible(context);
  }

  public static boolean isBaseAvailable(Context context, ArrayList<MenuSection> items) {
    // Passes the section list through unchanged; null stands for every section.
    return isMenuItemsVisible(context, items);
  }

  public static boolean isInterfaceAvailable(Context context) {
    // True when the labels row would have at least one enabled and visible item.
    return hasEnabledSources(context);
  }

  public static boolean isPlayerAvailable(Context context) {
    // True when the parameters item is remotely on and locally enabled and visible.
    return isInterfaceRowEnabled(context);
  }


  /**
   * Stricter than buildMenuItems: an item counts only when it is both visible and enabled, with no
   * full-access bypass. Returns false when partitions are hidden; null items means all sections.
   */
  public static boolean isMenuItemsVisible(Context context, ArrayList<MenuSection> items) {
    if (!AppSettings.isPartitionsShown(context)) return false;

    // Null is widened to all seven sections, so a full-access caller can pass null.
    if (items == null) {
      items = new ArrayList<>(Arrays.asList(
              MenuSection.channels,
              MenuSection.movies,
              MenuSection.collections,
              MenuSection.app,
              MenuSection.pages,
              MenuSection.webbrowser,
              MenuSection.settings));
    }

    // CHANNELS
    if ((AppSettings.isChannelsShown(context) && RemoteFlags.isChannelsEnabled()
            && SourceDatabase.hasChannels(context)) && (AppSettings.isItemVisible(context, 210))
            && AppSettings.isItemEnabled(context, 210)) {
      // Channels, collections, web browser and settings are judged without the section list;
      // movies and pages also need database content, and apps need only list membership.
      return true;
    }

    // MOVIES
    if (RemoteFlags.isMoviesFlagEnabled() && RemoteFlags.isMoviesEnabled()
            && AppSettings.isMoviesShown(context) && (SourceDatabase.hasMovies(context)
            && items.contains(MenuSection.movies)) && (AppSettings.isItemVisible(context, 240))
            && AppSettings.isItemEnabled(context, 240))
    {
      return true;
    }

    // COLLECTIONS
    if (RemoteFlags.isCollectionsFlagEnabled() && RemoteFlags.isCollectionsEnabled()
            && AppSettings.isCollectionsShown(context) && (SourceDatabase.hasChannels(context))
            && (AppSettings.isItemVisible(context, 299))
            && AppSettings.isItemEnabled(context, 299))
    {
      return true;
    }

    // APPS
    if (RemoteFlags.isAppsFlagEnabled() && RemoteFlags.isAppsEnabled()
            && AppSettings.isAppsShown(context) && (items.contains(MenuSection.app))
            && (AppSettings.isItemVisible(context, 220))
            && AppSettings.isItemEnabled(context, 220))
    {
      return true;
    }

    // PAGES
    if (RemoteFlags.isPagesFlagEnabled() && RemoteFlags.isPagesEnabled()
            && AppSettings.isPagesShown(context) && (SourceDatabase.hasPages(context)
            && items.contains(MenuSection.pages)) && (AppSettings.isItemVisible(context, 230))
            && AppSettings.isItemEnabled(context, 230))
    {
      return true;
    }

    // WEBBROWSER
    if (RemoteFlags.isWebbrowserFlagEnabled() && RemoteFlags.isWebbrowserEnabled()
            && AppSettings.isWebbrowserShown(context) && (AppSettings.isItemVisible(context, 270))
            && AppSettings.isItemEnabled(context, 270))
    {
      return true;
    }

    // SETTINGS
    if ((RemoteFlags.isSettingsFlagEnabled() && AppSettings.isSettingsShown(context))
            && (AppSettings.isItemVisible(context, 250)) && AppSettings.isItemEnabled(context, 250))
    {
      return true;
    }

    return false;
  }

  /**
   * Mirrors buildSourceItems but also needs the labels row shown and RemoteFlags.isLabelsEnabled,
   * and each item must be enabled and visible with no full-access bypass. When the labels row is
   * hidden it returns false at once.
   */
  public static boolean hasEnabledSources(Context context) {
    if (AppSettings.isLabelsShown(context) && RemoteFlags.isLabelsEnabled()) {

      if (RemoteFlags.isSourcesFlagEnabled() && RemoteFlags.isSourcesEnabled()
              && AppSettings.isItemEnabled(context, 403) && AppSettings.isItemVisible(context, 403)) {
        return true;
      }

      if (RemoteFlags.isEpgFlagEnabled() && RemoteFlags.isEpgEnabled()
              && AppSettings.isItemEnabled(context, 404) && AppSettings.isItemVisible(context, 404)) {
        return true;
      }

      // The database is queried only after the sources and EPG checks both fail, and both cursors
      // are closed before the archive test.
      SQLiteDatabase database = SourceDatabase.getInstance(context).getReadableDatabase();
      Cursor catchupCursor = database.rawQuery("SELECT _id FROM sources WHERE enable=1 AND type='PO'", null);
      boolean hasCatchup = catchupCursor.moveToFirst();
      catchupCursor.close();
      Cursor fullCatchupCursor = database.rawQuery("SELECT _id FROM sources WHERE enable=1 AND type='P'", null);
      boolean hasFullCatchup = fullCatchupCursor.moveToFirst();
      fullCatchupCursor.close();

      if (((RemoteFlags.isArchiveEnabled() && hasCatchup) || (RemoteFlags.isCatchupEnabled() && hasFullCatchup))
              && AppSettings.isItemEnabled(context, 405) && AppSettings.isItemVisible(context, 405)) {
        return true;
      }

      if (RemoteFlags.isNavigationEnabled() && AppSettings.isItemEnabled(context, 406)
              && AppSettings.isItemVisible(context, 406)) {
        return true;
      }

      if (RemoteFlags.isDataDeleteEnabled() && AppSettings.isItemEnabled(context, 407)
              && AppSettings.isItemVisible(context, 407)) {
        return true;
      }
    }

    return false;
  }
}
