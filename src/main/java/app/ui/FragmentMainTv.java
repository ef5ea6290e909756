/*
 * Builds the main TV browse screen: a leanback header list of menu rows, a content fragment for
 * the selected row, a custom title bar with three orbs and a clock, and a system orb placed under
 * the headers. onCreate sets the colours, the header presenter and the row-to-fragment factory,
 * and the callback from NetworkTimeTask then calls startLoadMenu. startLoadMenu fills rowsAdapter
 * and keeps patching it from group live data, while onStart wires the title and header views once
 * they exist. The static ActivityMain.menuState picks which row set loadMenu and onResume rebuild.
 * Most other methods reach the current content fragment through the factory's stored
 * MainFragmentAdapter, and a shared Handler runs the delayed header, orb and selection changes.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.BrowseSupportFragmentCustom;
import androidx.leanback.app.HeadersSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.BrowseRowsFrameLayout;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.SearchOrbView;
import androidx.leanback.widget.VerticalGridView;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.ui.activities.ActivityPoster;
import team.anterra.player.ui.activities.ActivitySettingsAccount;
import team.anterra.player.ui.widgets.TimezoneDigitalClock;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Relies on the header, selection and transition API of BrowseSupportFragmentCustom, such as
 * startHeadersTransition, isShowingHeaders, get/setSelectedPosition and getMainFragmentRegistry.
 */
public class FragmentMainTv extends BrowseSupportFragmentCustom {

    /**
     * onCreate picks this colour from the brand mode. Both onActivityCreated and setupBrowse then
     * pass it to setBrandColor.
     */
    public int brandColor;

    /**
     * Header rows for the browse list. The field stays null until startLoadMenu or loadMenu
     * creates it. startLoadMenu, loadMenu (when empty) and reloadMenu (when empty) replace the
     * whole adapter instead of clearing it, so callers re-read the field and do not keep the old
     * instance.
     */
    public ArrayObjectAdapter rowsAdapter;

    /**
     * Colours for the system orb, focused and unfocused. They are set in onCreate and set again on
     * every onResume, so a profile switch made while the screen was away shows up when it returns.
     */
    public int orbColorActive;
    public int orbColorInactive;
    /**
     * Caption colours for the system orb label. They come from theme attributes, with colour
     * resources used when an attribute is absent.
     */
    public int activeTextColor;
    public int inactiveTextColor;

    /**
     * Created in onCreate. Most methods call menuFactory.getMainFragmentAdapter() without a null
     * check, so they assume onCreate has already run; only clearFragmentCache,
     * refreshCurrentFragment and updateCentering guard against null.
     */
    public MenuFragmentFactory menuFactory;
    /**
     * Reset to false in onCreate and set to true by menuReadyRunnable, about 800 ms after
     * onActivityCreated.
     */
    public boolean menuReady;
    /**
     * Made in onCreate with the no-argument constructor, so it is bound to the looper of the
     * creating thread. It carries the delayed refresh, menu-ready, orb and pending-selection
     * runnables.
     */
    public Handler handler;
    /**
     * A content position to apply after the headers transition ends with headers shown.
     * applyPendingSelection consumes it and always sets it back to null.
     */
    public Integer pendingSelection;

    /**
     * Inflated in initTransitions. The factory gives it to each content fragment it creates, as
     * both its enter and its reenter transition.
     */
    public Transition enterTransition;
    /**
     * The orb row that OrbRowBuilder.createOrbs returns. showOrbs and hideOrbs switch it between
     * VISIBLE and INVISIBLE, so the title layout keeps its space either way.
     */
    public ViewGroup orbContainer;
    /**
     * Set by onOrbFocusChanged to the most recent focus value reported for any of the three orbs.
     * While it is true, getSelectedItem returns null and isLastFragment returns true.
     */
    public boolean contentFocused;

    /**
     * These three views are created together, once, in setupHeaders. The header child-selected
     * listener uses them without null checks.
     */
    public TextView systemCaption;
    public LinearLayout accountLayout;
    public SearchOrbView systemOrb;

    /**
     * Created in setupTitleView. updateScreensOrb makes screensOrb GONE when the player is not
     * active, and the key listeners then skip straight over it.
     */
    public SearchOrbView searchOrb;
    public SearchOrbView moreOrb;
    public SearchOrbView screensOrb;
    /**
     * When non-null it changes several paths: isGridFocused and getSelectedItem stop consulting
     * the content, resetFragmentFocus may move focus to the system orb, and onBackPressed may
     * refocus the settings.
     */
    public SettingsFragment2 settingsFragment;
    /**
     * Bound by setupTitleView. A non-null categoryText is also the guard that makes setupTitleView
     * run only once.
     */
    public TextView categoryText;
    public TextView marqueeText;
    public ImageView infoIcon;
    public TimezoneDigitalClock clockView;

    /**
     * Posted 800 ms after onActivityCreated. If the fragment was created as playing and the
     * activity's menu is not shown, it collapses the headers; then it marks the menu ready.
     */
    public Runnable menuReadyRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // If there are no arguments or the host is not an ActivityMain, this line throws.
                // The exception is printed and menuReady stays false, because the assignment below
                // is skipped.
                if (isAdded() && getArguments().getBoolean("id_playing") && !((ActivityMain) getActivity()).menuShown) {
                    hideHeaders();
                }
                menuReady = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Written by navigateMenu and read by its delayed runnable 300 ms later. It chooses between
     * sliding to the row and just focusing it.
     */
    public boolean wrapToEnd = false;
    /**
     * Set to true by startLoadMenu. Only the NetworkTimeTask callback checks it, so the callback
     * starts the load only if nothing else has started it already.
     */
    public boolean menuLoadStarted = false;

    /**
     * Stores isPlaying under "id_playing", the key that menuReadyRunnable reads back.
     */
    public static FragmentMainTv newInstance(boolean isPlaying) {
        FragmentMainTv fragment = new FragmentMainTv();
        Bundle args = new Bundle();
        args.putBoolean("id_playing", isPlaying);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns false for both a null adapter and an empty one. loadMenu uses it to decide whether
     * to create a new adapter, and the focus rules use it to pick where up and down go.
     */
    public final boolean hasRows() {
        ArrayObjectAdapter adapter = rowsAdapter;
        return adapter != null && adapter.size() > 0;
    }

    /**
     * Resets the content focus, schedules the orb update and selects header row index. It then
     * re-arms refreshRunnable: the callback is removed before being posted again, so several calls
     * within 400 ms end in one headers refresh, timed from the last call.
     */
    public void selectPosition(int index) {
        resetFragmentFocus();
        updateOrbVisibility();
        setSelectedPosition(index);

        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 400);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables the headers again here, because setupBrowse only runs later, from startLoadMenu.
        setHeadersState(BrowseSupportFragmentCustom.HEADERS_ENABLED);
        setBrandColor(brandColor);
        // The menu counts as ready only once this runnable has run, 800 ms later.
        handler.postDelayed(menuReadyRunnable, 800);
        // Fills enterTransition, which the factory then gives to each content fragment it creates.
        initTransitions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() must be non-null here; the brand colour, the theme colours and the header
        // presenter all use this context.
        final Context context = getActivity();
        handler = new Handler();

        // Maps the brand mode to a colour: off uses base_brand, full uses transparent, and half
        // uses base_brand_transparent. Any other value leaves brandColor at 0.
        switch (AppSettings.getBrandMode(context)) {
            case off:
                brandColor = context.getResources().getColor(R.color.base_brand);
                break;
            case full:
                brandColor = context.getResources().getColor(android.R.color.transparent);
                break;
            case half:
                brandColor = context.getResources().getColor(R.color.base_brand_transparent);
                break;
        }

        // Each colour is read from a theme attribute, and the listed colour resource is used when
        // the attribute is absent.
        activeTextColor = ThemeHelper.getThemeColor(context, R.attr.colorMenuTextActive, R.color.base_highlight);
        inactiveTextColor = ThemeHelper.getThemeColor(context, R.attr.colorMenuTextNoactive, R.color.white_soft);

        // For the "master" profile the focused orb is black and the unfocused orb
        // badge_text_black. For other profiles the focused orb uses the accent string from
        // FeatureFlags and the unfocused orb a theme colour.
        if (ProfileSettingsFragment.currentProfile.equals("master")) {
            ContextCompat.getColor(context, R.color.badge_text_black);

            orbColorActive = ContextCompat.getColor(context, R.color.black);
            orbColorInactive = ContextCompat.getColor(context, R.color.badge_text_black);
        } else {
            ThemeHelper.getThemeColor(context, R.attr.colorOrb, R.color.base_brand_secondary);

            // Color.parseColor throws IllegalArgumentException when the accent string is not a
            // colour it can parse.
            orbColorActive = Color.parseColor(FeatureFlags.getAccentColor());
            orbColorInactive = ThemeHelper.getThemeColor(context, R.attr.colorOrbAccountNoactive, R.color.base_brand_secondary);
        }

        // The menu counts as not ready, and no selection is pending, until menuReadyRunnable and
        // the transition listener change them.
        menuReady = false;
        pendingSelection = null;
        // If the player is already active and the activity's menu is hidden, the headers start
        // collapsed.
        if (isMenuActive() && !((ActivityMain) getActivity()).menuShown) {
            hideHeaders();
        }

        // The result is ignored; the callback only starts the menu load, unless startLoadMenu has
        // already been called.
        NetworkTimeTask.execute(result -> {
            if (!menuLoadStarted) {
                startLoadMenu();
            }
        });

        // The factory is registered for PageRow, so selecting any PageRow header asks it for the
        // content fragment. Main-fragment scaling is turned off.
        menuFactory = new MenuFragmentFactory(this);

        getMainFragmentRegistry().registerFragment(PageRow.class, menuFactory);
        enableMainFragmentScaling(false);

        // Icon click handler shared by every header view. For a PageRow it uses the row's icon, or
        // its fallback icon when the icon is ic_more, ic_less or ic_menu_empty. A
        // ContentHeaderItem with an empty name opens the account settings with argument 7 instead.
        // Otherwise it shows a guided step of the application actions, headed by the row's name.
        final BaseCardPresenter.OnCardActionListener clickListener = (view, item) -> {
            if (item instanceof PageRow) {
                final ActivityMain activity = (ActivityMain) getActivity();
                int iconRes = R.drawable.ic_menu_empty;
                PageRow pageRow = (PageRow) item;

                if (pageRow.getHeaderItem() instanceof ContentHeaderItem) {
                    iconRes = ((ContentHeaderItem) pageRow.getHeaderItem()).getIconRes();
                    if (iconRes == R.drawable.ic_more || iconRes == R.drawable.ic_less || iconRes == R.drawable.ic_menu_empty) {
                        iconRes = ((ContentHeaderItem) pageRow.getHeaderItem()).getFallbackIcon();
                    }
                    // Only headers of type ContentHeaderItem reach this check. It requires
                    // getName() to be non-null.
                    if (pageRow.getHeaderItem().getName().isEmpty()) {
                        ActivitySettingsAccount.start(getActivity(), 7);
                        return;
                    }
                }
                final ArrayList<GuidedAction> actions = new ArrayList<>();
                actions.addAll(ApplicationBase.getActions(getActivity()));
                // When ApplicationBase returns no actions, nothing is shown and the click has no
                // effect.
                if (actions.size() > 0) {
                    actions.add(0, new GuidedAction.Builder(getActivity())
                            .id(EPG_HEADER)
                            .title(pageRow.getHeaderItem().getName())
                            .icon(AppCompatResources.getDrawable(getActivity(), iconRes))
                            .build());

                    EpgGuidedStep guidedStep = EpgGuidedStep.create(actions);
                    // Action ids are checked against EVENT_ID_SETTINGS, EVENT_ID_ABOUT and
                    // EVENT_ID_HELP, and each calls its activity method. The EPG_HEADER entry and
                    // any other id do nothing.
                    guidedStep.setActionListener(guidedAction -> {
                        if (guidedAction.getId() == EVENT_ID_SETTINGS) {
                            activity.exitAppFinal();
                        } else if (guidedAction.getId() == EVENT_ID_ABOUT) {
                            activity.onMain();
                        } else if (guidedAction.getId() == EVENT_ID_HELP) {
                            ActivityMain.openSplash(activity);
                        }
                    });
                    activity.setOtherFragment(guidedStep);

                }
            }
        };

        // Returns a new IconHeaderPresenter on every call, whatever the item. All of them share
        // clickListener.
        setHeaderPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object item) {
                return new IconHeaderPresenter(context, clickListener);
            }
        });
    }

    /**
     * Pauses the channel grid when this fragment is hidden and resumes it when shown, but only
     * when the current content is a ChannelGridFragment3. The clock is refreshed each time the
     * fragment becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The adapter is null until the factory has created a content fragment, and also after it
        // was asked for an unknown header id.
        BrowseSupportFragmentCustom.MainFragmentAdapter mainAdapter = menuFactory.getMainFragmentAdapter();
        if (mainAdapter != null) {
            Fragment mainFragment = mainAdapter.getFragment();

            if (mainFragment instanceof ChannelGridFragment3) {
                ChannelGridFragment3 gridFragment = (ChannelGridFragment3) mainFragment;

                if (hidden) {
                    gridFragment.pauseGrid();
                } else {
                    gridFragment.resumeGrid(true);
                }
            }
        }

        if (!hidden) {
            if (clockView != null) {
                clockView.refresh();
            }
        }
    }

    /**
     * On resume it sets the marquee text for VIP devices, recomputes the orb colours and recolours
     * the system orb. If a profile change was flagged, it then rebuilds the header rows for the
     * current ActivityMain.menuState.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (DeviceInfo.isVip()) {
            // Uses marqueeText without a check, so it relies on setupTitleView having run from
            // onStart first.
            marqueeText.setText(getString(R.string.setting_profile_master_enabled));
        } else {
            marqueeText.setText("");
        }
        if (getActivity() != null) {
            if (ProfileSettingsFragment.currentProfile.equals("master")) {
                ContextCompat.getColor(getActivity(), R.color.badge_text_black);

                orbColorActive = ContextCompat.getColor(getActivity(), R.color.black);
                orbColorInactive = ContextCompat.getColor(getActivity(), R.color.badge_text_black);
            } else {
                ThemeHelper.getThemeColor(getActivity(), R.attr.colorOrb, R.color.base_brand_secondary);

                orbColorActive = Color.parseColor(FeatureFlags.getAccentColor());
                orbColorInactive = ThemeHelper.getThemeColor(getActivity(), R.attr.colorOrbAccountNoactive, R.color.base_brand_secondary);
            }
            // The system orb counts as active when the category title equals the system string,
            // ignoring case, which is what the header listener sets for header id 60.
            if ((systemOrb != null) && (categoryText != null)) {
                systemOrb.setOrbColor(categoryText.getText().toString().equalsIgnoreCase(getString(R.string.system)) ?
                        orbColorActive : orbColorInactive);
            }
            // The flag is cleared before the rebuild, so a single profile change rebuilds the rows
            // only once.
            if (rowsAdapter != null && ProfileSettingsFragment.profileModified) {
                ProfileSettingsFragment.profileModified = false;
                BrowseSupportFragmentCustom.MainFragmentAdapter mainAdapter = menuFactory.getMainFragmentAdapter();

                if (mainAdapter != null) {
                    Fragment mainFragment = mainAdapter.getFragment();
                    if (mainFragment instanceof SettingsFragment2) {
                        SettingsFragment2 settingsFragment = (SettingsFragment2) mainFragment;
                        settingsFragment.refresh();
                    }
                }
                // On TV every state is rebuilt. Elsewhere, a state that AppSettings does not allow
                // is reset to -1 and the default rows are loaded.
                if (DeviceInfo.isTv() || AppSettings.isStateAllowed(requireContext(), ActivityMain.menuState)) {
                    // Values -1 and 0 clear the rows and load the defaults. 200 calls
                    // addCommonRows on the adapter as it stands, without clearing. 220 to 299
                    // clear and load their own row set, and any value not listed leaves the rows
                    // unchanged.
                    switch (ActivityMain.menuState) {
                        case -1:
                        case 0:
                            rowsAdapter.clear();
                            new MenuRowBuilder(getContext(), rowsAdapter).addDefaultRows();
                            break;
                        case 200:
                            new MenuRowBuilder(getContext(), rowsAdapter).addCommonRows();
                            break;
                        case 210:
                            // With an account and an active player, every row is replaced by
                            // setItems with a null callback, so leanback reloads the whole list.
                            // buildMenuItems gets true when the current type is 0, 1 or 9.
                            // Otherwise common rows are added as in state 200.
                            if (AppSettings.hasAccount(getContext()) && isMenuActive()) {
                                int currentType = AppSettings.getCurrentType(getContext());
                                rowsAdapter.setItems((new MenuRowBuilder(getContext(), rowsAdapter).
                                        buildMenuItems(currentType == 1 || currentType == 0
                                                || currentType == 9)), null);
                            } else {
                                new MenuRowBuilder(getContext(), rowsAdapter).addCommonRows();
                            }
                            break;
                        case 220:
                            rowsAdapter.clear();
                            new MenuRowBuilder(getContext(), rowsAdapter).addArchiveRows();
                            break;
                        case 230:
                            rowsAdapter.clear();
                            new MenuRowBuilder(getContext(), rowsAdapter).addGroupRows();
                            break;
                        case 240:
                            rowsAdapter.clear();
                            new MenuRowBuilder(getContext(), rowsAdapter).addMoviesRows();
                            break;
                        case 250:
                            rowsAdapter.clear();
                            new MenuRowBuilder(getContext(), rowsAdapter).addSettingsRows();
                            break;
                        case 299:
                            rowsAdapter.clear();
                            new MenuRowBuilder(getContext(), rowsAdapter).addAccountRows();
                            break;
                    }
                } else {
                    ActivityMain.menuState = -1;
                    rowsAdapter.clear();
                    new MenuRowBuilder(getContext(), rowsAdapter).addDefaultRows();
                }

                // Selects the last row now and again 50 ms later. The delayed run reads
                // rowsAdapter.size() again, so it uses the size at that moment, and it also makes
                // the account layout fully opaque.
                setSelectedPosition(rowsAdapter.size() - 1);

                new Handler().postDelayed(() -> {
                    setSelectedPosition(rowsAdapter.size() - 1);
                    if (accountLayout != null) {
                        accountLayout.setAlpha(1f);
                    }
                }, 50);
            }
        }
    }

    /**
     * Returns before super.onStart when the fragment is not added. The title and headers are set
     * up only after super.onStart, because both need the fragment's views.
     */
    @Override
    public void onStart() {
        if (!isAdded()) {
            return;
        }
        super.onStart();
        // Order matters: setupTitleView installs a focus-search listener on browse_frame, and
        // setupHeaders then wraps it. The system-orb rules run first and fall back to the title's
        // up-to-search rule.
        setupTitleView();
        setupHeaders();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Instance state is intentionally not saved.
    }

    /**
     * Forwards the request only when the current content is a ChannelGridFragment3; with any other
     * content it does nothing.
     */
    public void openPosterScreen() {
        BrowseSupportFragmentCustom.MainFragmentAdapter mainAdapter = menuFactory.getMainFragmentAdapter();
        if (mainAdapter != null) {
            Fragment mainFragment = mainAdapter.getFragment();

            if (mainFragment instanceof ChannelGridFragment3) {
                ChannelGridFragment3 gridFragment = (ChannelGridFragment3) mainFragment;
                gridFragment.openPosterScreen();
            }
        }
    }

    /**
     * Runs once, guarded by categoryText. It inflates the custom title, binds its views, loads the
     * badge images, replaces leanback's title orb area with three custom orbs plus their key
     * handling, pads the rows below the title and adds an up-to-search focus rule.
     */
    public void setupTitleView() {
        if (categoryText != null) {
            return;
        }
        Context context = getActivity();

        RelativeLayout layout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.title_browsefragment, null);
        categoryText = (TextView) layout.findViewById(R.id.category);
        marqueeText = (TextView) layout.findViewById(R.id.marque_text);
        infoIcon = (ImageView) layout.findViewById(R.id.info_text);
        clockView = (TimezoneDigitalClock) layout.findViewById(androidx.work.R.id.time);

        TextView buildVersion = (TextView) layout.findViewById(R.id.build);
        buildVersion.setText("daily");
        buildVersion.setVisibility(View.VISIBLE);

        ImageLoaderManager imageLoader = ImageLoaderManager.getInstance();

        // Each badge image is loaded only when the logo flag is on and its URL is non-empty;
        // otherwise the ImageView keeps its layout content.
        if (FeatureFlags.isLogoEnabled()) {
            String badgeUrl = ContactSource.getBadgeUrl(context);
            if (!TextUtils.isEmpty(badgeUrl)) {
                imageLoader.load(badgeUrl, (ImageView) layout.findViewById(R.id.badge));
            }

            String badgeTextUrl = ContactSource.getBadgeTextUrl(context);
            if (!TextUtils.isEmpty(badgeTextUrl)) {
                imageLoader.load(badgeTextUrl, (ImageView) layout.findViewById(R.id.badge_text));
            }
        }
        FontApplier.apply(layout.findViewById(androidx.work.R.id.time), FontApplier.FontStyle.wide_light);
        FontApplier.apply(categoryText, FontApplier.FontStyle.light);
        FontApplier.apply(marqueeText, FontApplier.FontStyle.light);

        // The title is custom_title_height tall. The same dimension is used further down as top
        // padding for the rows container, so the content starts below the title.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.custom_title_height));

        layout.setLayoutParams(layoutParams);

        // Clears leanback's own orb from the title. FOCUS_AFTER_DESCENDANTS lets the custom orbs
        // inside this container take focus before the container itself.
        ViewGroup orbParent = (ViewGroup) getTitleView().findViewById(androidx.leanback.app.R.id.title_orb);
        orbParent.removeAllViews();
        orbParent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        // The screens orb and the more orb use the theme's colorOrb. The search orb takes its
        // colour from ApplicationBase.getSearchColor.
        int colorActive = ThemeHelper.getThemeColor(context, R.attr.colorOrb, R.color.base_brand_secondary);
        int searchColor = ApplicationBase.getSearchColor(context);


        RelativeLayout shadowLayout = new RelativeLayout(context);
        shadowLayout.setLayoutParams(orbParent.getLayoutParams());

        layout.addView(shadowLayout);

        // Creates the three orbs in the title view. The listener below dispatches on the orb id
        // given to each OrbItem.
        orbContainer = OrbRowBuilder.createOrbs(context, (ViewGroup) getTitleView(), new OrbRowBuilder.OrbItem[]{
                new OrbRowBuilder.OrbItem(ORB_ID_SEARCH, searchColor,
                        AppCompatResources.getDrawable(context, R.drawable.orb_search)),
                new OrbRowBuilder.OrbItem(ORB_ID_SCREENS, colorActive,
                        AppCompatResources.getDrawable(context, R.drawable.orb_screens)),
                new OrbRowBuilder.OrbItem(ORB_ID_MORE, colorActive,
                        AppCompatResources.getDrawable(context, R.drawable.orb_more_horiz))}, new OrbRowBuilder.OrbListener() {
            @Override
            public void onOrbClicked(int position) {
                final ActivityMain activity = (ActivityMain) getActivity();

                // Search first resets the activity's program guide, then asks the activity to
                // start a search.
                if (position == ORB_ID_SEARCH) {
                    activity.resetProgramGuide();
                    activity.onSearchRequested();
                } else if (position == ORB_ID_SCREENS) {
                    SourceInfo source = ChannelsLiveData.getInstance().getCurrentSource();
                    EpgProgram epgProgram = ProgrammeTimeline.findProgram(source, AppSettings.getSelectedTime(context));
                    final ArrayList<GuidedAction> actions = new ArrayList<>();
                    actions.add(ApplicationBase.buildVersionAction(getActivity()));
                    actions.add(new GuidedAction.Builder(getActivity())
                            .id(EPG_HEADER)
                            .title(getString(R.string.screens_select))
                            .build());

                    actions.add(new GuidedAction.Builder(getActivity())
                            .id(EPG_PLAYER)
                            .title(getString(R.string.screen_player))
                            .icon(AppCompatResources.getDrawable(getActivity(), R.drawable.orb_playercontrols))
                            .build());

                    if (FeatureFlags.isEpgEnabled(context)) {
                        actions.add(new GuidedAction.Builder(getActivity())
                                .id(EPG_POSTER)
                                .title(getString(R.string.screen_poster_card))
                                .icon(AppCompatResources.getDrawable(getActivity(), R.drawable.orb_epg_list))
                                .build());
                    }

                    // loadDetails runs on the click itself. The details entry is added only when
                    // the program exists and its details are not empty afterwards.
                    if (FeatureFlags.isDetailsEnabled(context) && epgProgram != null) {
                        epgProgram.loadDetails(context);
                        if (!epgProgram.isDetailsEmpty()) {
                            actions.add(new GuidedAction.Builder(getActivity())
                                    .id(EPG_DETAILS)
                                    .title(getString(R.string.screen_details))
                                    .icon(AppCompatResources.getDrawable(getActivity(), R.drawable.orb_details))
                                    .build());
                        }
                    }

                    EpgGuidedStep guidedStep = EpgGuidedStep.create(actions);
                    // The player entry asks the activity for player controls. The poster and
                    // details entries stop playback, store the current type, id and genre with
                    // ActivityPoster, and then open the poster screen, as a plain poster
                    // (arguments 100, 1006) or as EPGDETAIL.
                    guidedStep.setActionListener(guidedAction -> {
                        if (guidedAction.getId() == EPG_PLAYER) {
                            activity.requestPlayerControls();

                        } else if (guidedAction.getId() == EPG_POSTER) {
                            activity.stopPlayback();
                            ActivityPoster.rememberSelection(AppSettings.getCurrentType(context), AppSettings.getCurrentId(context),
                                    AppSettings.getCurrentGenre(context));
                            ActivityPoster.start(activity, source, true, 100, 1006);
                        } else if (guidedAction.getId() == EPG_DETAILS) {
                            if (epgProgram != null) {
                                activity.stopPlayback();
                                ActivityPoster.rememberSelection(AppSettings.getCurrentType(context), AppSettings.getCurrentId(context),
                                        AppSettings.getCurrentGenre(context));
                                ActivityPoster.start(activity, source, true, ActivityPoster.PosterType.EPGDETAIL);
                            }
                        }
                    });
                    activity.setOtherFragment(guidedStep);
                } else if (position == ORB_ID_MORE) {
                    final ArrayList<GuidedAction> actions = new ArrayList<>();
                    actions.addAll(ApplicationBase.getActions(getActivity()));
                    if (actions.size() > 0) {
                        actions.add(0, ApplicationBase.buildVersionAction(getActivity()));

                        EpgGuidedStep guidedStep = EpgGuidedStep.create(actions);
                        guidedStep.setActionListener(guidedAction -> {
                            if (guidedAction.getId() == EVENT_ID_SETTINGS) {
                                activity.exitAppFinal();
                            } else if (guidedAction.getId() == EVENT_ID_ABOUT) {
                                activity.onMain();
                            } else if (guidedAction.getId() == EVENT_ID_HELP) {
                                ActivityMain.openSplash(activity);
                            }
                        });
                        activity.setOtherFragment(guidedStep);
                    }
                }
            }

            // Moving up past the orb row gives focus back to the content's last focused view, when
            // the content can supply one.
            @Override
            public void onUpEdge() {
                View view = getFocusedView();
                if (view != null) {
                    view.requestFocus();
                }
            }

            @Override
            public void onOrbFocusChanged(int position, boolean hasFocus) {
                contentFocused = hasFocus;
            }

            // Edge events to the left and right are ignored on purpose; the orb key listeners
            // handle horizontal moves themselves.
            @Override
            public void onLeftEdge() {

            }

            @Override
            public void onRightEdge() {

            }
        });

        // Looks up the orb views that createOrbs built, by the same ids used in the OrbItem array.
        searchOrb = OrbRowBuilder.createOrb(orbContainer, ORB_ID_SEARCH);
        screensOrb = OrbRowBuilder.createOrb(orbContainer, ORB_ID_SCREENS);
        moreOrb = OrbRowBuilder.createOrb(orbContainer, ORB_ID_MORE);

        // Only ACTION_DOWN of right or up is consumed; any other key returns false and keeps
        // default handling. Right skips to the more orb when the screens orb is GONE. Up is
        // consumed even when no content view is available.
        searchOrb.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (screensOrb.getVisibility() == View.GONE) {
                        moreOrb.requestFocus();
                    } else {
                        screensOrb.requestFocus();
                    }
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    View view = getFocusedView();
                    if (view != null) {
                        view.requestFocus();
                    }
                    return true;
                }
            }
            return false;
        });

        // Mirrors the search orb's handling: left skips to the search orb when the screens orb is
        // GONE, and up returns to the content's last focused view.
        moreOrb.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (screensOrb.getVisibility() == View.GONE) {
                        searchOrb.requestFocus();
                    } else {
                        screensOrb.requestFocus();
                    }
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    View view = getFocusedView();
                    if (view != null) {
                        view.requestFocus();
                    }
                    return true;
                }
            }
            return false;
        });

        BrowseFrameLayout browseFrameLayout = (BrowseFrameLayout)
                getView().findViewById(androidx.leanback.app.R.id.browse_frame);
        BrowseRowsFrameLayout mBrowseRowsFrame = (BrowseRowsFrameLayout)
                getView().findViewById(androidx.leanback.app.R.id.browse_container_dock);
        // Top padding equal to the title height keeps the rows container out from under the custom
        // title layout added to the browse frame on the next line.
        mBrowseRowsFrame.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.custom_title_height), 0, 0);
        browseFrameLayout.addView(layout);
        // The listener in place before this one is captured here, so every direction other than up
        // still goes through it.
        BrowseFrameLayout.OnFocusSearchListener mOnFocusSearchListener =
                browseFrameLayout.getOnFocusSearchListener();

        // Any upward focus search from anywhere in the browse frame lands on the search orb.
        browseFrameLayout.setOnFocusSearchListener((focused, direction) -> {

            if (direction == View.FOCUS_UP) {
                return searchOrb;
            }
            return mOnFocusSearchListener.onFocusSearch(focused, direction);
        });

        // Runs after screensOrb exists, so its visibility matches the player state from the start.
        updateScreensOrb();
    }

    /**
     * Zeroes the start padding of the header list, wraps leanback's header-click handling,
     * installs the header-selection listener, and on first use builds the system orb layout with
     * its focus rules. The two listeners are set again on every onStart.
     */
    public final void setupHeaders() {
        RelativeLayout rootView = (RelativeLayout) getHeadersSupportFragment().getView();

        VerticalGridView list = (VerticalGridView) rootView.findViewById(androidx.leanback.app.R.id.browse_headers);
        // setPaddingRelative takes start, top, end and bottom; only the start padding changes, and
        // the other three are kept.
        list.setPaddingRelative(0, list.getPaddingTop(), list.getPaddingEnd(), list.getPaddingBottom());

        HeadersSupportFragment headersSupportFragment = getHeadersSupportFragment();
        // Reads leanback's own header-click listener from its private field by reflection, so
        // clicks this code does not handle can be passed on. The value is null when the field
        // cannot be read.
        final HeadersSupportFragment.OnHeaderClickedListener onHeaderClickedListener = (HeadersSupportFragment.OnHeaderClickedListener) ReflectionUtils.getField(headersSupportFragment,
                "mOnHeaderClickedListener");

        // Hides the program guide first. A header whose icon is ic_menu_empty only collapses the
        // headers. A Pair tag whose first element is 6, 7 or 8 opens group 2, 3 or 4; 5 or 1 opens
        // a group by the second element; 22 toggles the row. Everything else goes to leanback's
        // listener.
        headersSupportFragment.setOnHeaderClickedListener((holder, item) -> {
            ((ActivityMain) getActivity()).hideProgramGuide();
            Fragment mainFragment = getMainFragment();
            if (item.getHeaderItem() instanceof ContentHeaderItem) {
                if (((ContentHeaderItem) item.getHeaderItem()).getIconRes() == R.drawable.ic_menu_empty) {
                    hideHeaders();
                    return;
                }
                // The tag must be a Pair or null, or this cast throws. The first element is
                // compared through toString, so an Integer 6 and a String "6" both match.
                Pair selectedItem = (Pair) ((ContentHeaderItem) item.getHeaderItem()).getTag();
                MenuRowBuilder menuRowBuilder = new MenuRowBuilder(getContext(), rowsAdapter);
                if (selectedItem != null) {
                    if (selectedItem.first.toString().equalsIgnoreCase(String.valueOf(6))) {
                        menuRowBuilder.openGroup(2, getSelectedPosition(), selectedItem.second.toString());
                        return;
                    } else if (selectedItem.first.toString().equalsIgnoreCase(String.valueOf(7))) {
                        menuRowBuilder.openGroup(3, getSelectedPosition(), selectedItem.second.toString());
                        return;
                    } else if (selectedItem.first.toString().equalsIgnoreCase(String.valueOf(8))) {
                        menuRowBuilder.openGroup(4, getSelectedPosition(), selectedItem.second.toString());
                        return;
                    } else if (selectedItem.first.toString().equalsIgnoreCase(String.valueOf(5))) {
                        menuRowBuilder.openGroup(getSelectedPosition(), selectedItem.second.toString());
                        return;
                    } else if (selectedItem.first.toString().equalsIgnoreCase(String.valueOf(1))) {
                        menuRowBuilder.openGroup(getSelectedPosition(), selectedItem.second.toString());
                        return;
                    } else if (selectedItem.first.toString().equalsIgnoreCase(String.valueOf(22))) {
                        menuRowBuilder.toggleRow(getSelectedPosition());
                        return;
                    }
                }
            }
            // Without a content fragment, its view, or the original listener, the click just
            // collapses the headers.
            if ((mainFragment == null || mainFragment.getView() == null) || onHeaderClickedListener == null) {
                hideHeaders();
            } else {
                onHeaderClickedListener.onHeaderClicked(holder, item);
            }
        });

        // Runs on every header selection. It first updates the content's centering, then shows or
        // hides the program guide and highlights or dims the system orb, and finally fades the
        // account layout by how near the end of the list the selection is.
        list.setOnChildSelectedListener((view, child, position, s1) -> {
            updateCentering();
            // Stops here when there is no adapter. The bounds check uses getAdapter(), while the
            // rows are read from rowsAdapter, which is the same object whenever setAdapter was
            // given rowsAdapter.
            if (getAdapter() == null) {
                return;
            }
            int itemCount = getAdapter().size();
            if (position >= 0 && position < itemCount) {
                if (rowsAdapter.get(position) instanceof PageRow) {
                    PageRow pageRow = (PageRow) rowsAdapter.get(position);
                    if (pageRow.getHeaderItem() instanceof ContentHeaderItem) {
                        ContentHeaderItem contentHeaderItem = (ContentHeaderItem) pageRow.getHeaderItem();
                        // A fallback icon of ic_menu_empty shows the guide for this header. A
                        // top-level row whose icon is ic_menu_empty shows it shifted by
                        // arrow_back_x_mini. Any other row hides it.
                        if (contentHeaderItem.getFallbackIcon() == R.drawable.ic_menu_empty) {
                            ((ActivityMain) getActivity()).showGuideForHeader(getSelectedPosition());
                        } else if (contentHeaderItem.getLevel() == 0 &&
                                contentHeaderItem.getIconRes() == R.drawable.ic_menu_empty) {
                            ((ActivityMain) getActivity()).showGuideForHeader(getSelectedPosition(),
                                    getResources().getDimensionPixelOffset(R.dimen.arrow_back_x_mini));
                        } else {
                            ((ActivityMain) getActivity()).hideProgramGuide();
                        }
                    }
                    // Header id 60 is the id that MenuFragmentFactory maps to SettingsFragment2.
                    // Selecting that row highlights and enlarges the system orb instead of setting
                    // the row name as the title.
                    if (pageRow.getHeaderItem().getId() == 60L) {
                        setCategoryTitle(getString(R.string.system));

                        systemOrb.setOrbColor(orbColorActive);
                        accountLayout.setAlpha(1f);
                        systemCaption.setTextColor(activeTextColor);

                        // Grows the orb and its caption to 1.2 times their size over 200 ms.
                        // Clipping of the orb's children is turned off next, so the enlarged orb
                        // is not clipped.
                        systemOrb.animate().alpha(1f).scaleX(1.2f).scaleY(1.2f).setDuration(200).start();
                        systemCaption.animate().alpha(1f).scaleX(1.2f).scaleY(1.2f).setDuration(200).start();
                        systemOrb.setClipChildren(false);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ViewElevation.apply(systemOrb, getResources().getInteger(R.integer.rounded_corner_focused),
                                    getResources().getInteger(R.integer.rounded_corner_unfocused),
                                    getResources().getInteger(R.integer.rounded_corner_radius));
                        }
                    } else {
                        systemOrb.setOrbColor(orbColorInactive);
                        accountLayout.setAlpha(0.6f);
                        systemCaption.setTextColor(inactiveTextColor);

                        systemOrb.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
                        systemCaption.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
                        // On API 21 and later the dimmed orb gets the unfocused elevation,
                        // matching the focused, unfocused and radius values set above.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ViewElevation.apply(systemOrb, getResources().getInteger(R.integer.rounded_corner_unfocused));
                        }
                        setCategoryTitle(pageRow.getHeaderItem().getName());
                    }
                }
                // The layout fades to 0.6 within the last five rows, except on the last row, and
                // fades to 0 above them. For example, with 12 rows, positions 7 to 10 fade to 0.6,
                // position 11 leaves the alpha as it is, and positions 0 to 6 fade to 0.
                if (shouldShowAccount()) {
                    if (itemCount - position <= 5 || position == itemCount - 1) {
                        if (position != itemCount - 1) {
                            accountLayout.animate().alpha(0.6f).setDuration(200).setListener(new CardAnimatorListener(this)).start();
                        }
                    } else {
                        accountLayout.animate().alpha(0f).setDuration(200).setListener(new HideOnAnimEndListener(this)).start();
                    }
                }
            }
        });

        // Built once: accountLayout stays non-null after the first onStart, and shouldShowAccount
        // always returns true.
        if (accountLayout == null && shouldShowAccount()) {
            accountLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.custom_account, null);
            systemCaption = (TextView) accountLayout.findViewById(R.id.caption);
            systemCaption.setPivotX(0);
            // With the pivot at the left edge and at half the caption text size, the 1.2 scale
            // grows the caption to the right from its left side.
            systemCaption.setPivotY(getResources().getDimensionPixelOffset(R.dimen.account_caption_text) / 2);
            systemCaption.setText(getString(R.string.system));
            systemCaption.setFocusable(true);
            FontApplier.applyToAll(accountLayout);

            systemOrb = (SearchOrbView) accountLayout.findViewById(R.id.orb);
            systemOrb.setClipToPadding(false);

            systemOrb.setOrbColor(orbColorInactive);
            Drawable orbIcon = AppCompatResources.getDrawable(getActivity(), R.drawable.orb_system);
            systemOrb.setOrbIcon(orbIcon);
            // Clicking the system orb only collapses the headers; showing the row's content is
            // left to the header list.
            systemOrb.setOnOrbClickedListener(view -> {
                hideHeaders();
            });
            // The system orb is focusable; focus reaches it through the focus search rules
            // below.
            systemOrb.setFocusable(true);
            // Focus on the system orb switches it between focused and unfocused styling: orb
            // colour, layout alpha 1 or 0.6, caption colour, and a caption scale of 1.2 or 1.
            systemOrb.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus) {
                    systemOrb.setOrbColor(orbColorActive);
                    accountLayout.setAlpha(1f);
                    systemCaption.setTextColor(activeTextColor);

                    systemCaption.animate().alpha(1f).scaleX(1.2f).scaleY(1.2f).setDuration(200).start();
                } else {
                    systemOrb.setOrbColor(orbColorInactive);
                    accountLayout.setAlpha(0.6f);
                    systemCaption.setTextColor(inactiveTextColor);

                    systemCaption.animate().alpha(0.6f).scaleX(1f).scaleY(1f).setDuration(200).start();
                }
            });

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The left and bottom margins are applied only on SDK versions above 16.
            if (android.os.Build.VERSION.SDK_INT > 16) {
                layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.account_margin_left), 0, 0, getResources().getDimensionPixelSize(androidx.leanback.R.dimen.lb_browse_padding_top));
            }
            // The layout is attached under the headers only when the ads flag is on. Otherwise it
            // is built and animated but is not part of the view tree.
            if (FeatureFlags.isAdsEnabled()) {
                rootView.addView(accountLayout, layoutParams);
            }

            BrowseFrameLayout browseFrameLayout = (BrowseFrameLayout)
                    rootView.getRootView().findViewById(androidx.leanback.app.R.id.browse_frame);

            BrowseFrameLayout.OnFocusSearchListener mOnFocusSearchListener =
                    browseFrameLayout.getOnFocusSearchListener();

            // Rules apply in order: down from root_setting keeps focus there; up from the system
            // orb goes to the header list, or to the search orb when there are no rows; down from
            // header_root goes to the system orb, as does down from the search orb when there are
            // no rows. Any other case goes to the captured listener.
            browseFrameLayout.setOnFocusSearchListener((focused, direction) -> {
                android.util.Log.w("onFocusSearch", focused.toString() + " - " + direction);
                if (focused.getId() == R.id.root_setting && direction == View.FOCUS_DOWN) {
                    return focused;
                }
                if ((focused.getId() == systemOrb.getId()) && direction == View.FOCUS_UP) {
                    return !hasRows() ? searchOrb : list;
                }
                if (focused.getId() == R.id.header_root && direction == View.FOCUS_DOWN) {
                    return systemOrb;
                }
                if (!hasRows() && focused.getId() == searchOrb.getId() && direction == View.FOCUS_DOWN) {
                    return systemOrb;

                }
                return mOnFocusSearchListener.onFocusSearch(focused, direction);
            });
        }
    }

    /**
     * Only changes visibility once setupTitleView has built the orb row; before that, both calls
     * do nothing.
     */
    public void showOrbs() {
        if (orbContainer != null) {
            orbContainer.setVisibility(View.VISIBLE);
        }
    }

    public void hideOrbs() {
        if (orbContainer != null) {
            orbContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called from startLoadMenu. It enables the headers and the back-key transition to them,
     * applies the brand colour, sets an empty search handler, and attaches transitionListener,
     * which handles orbs and pending selection.
     */
    public final void setupBrowse() {
        setHeadersState(BrowseSupportFragmentCustom.HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);
        setBrandColor(brandColor);

        setOnSearchClickedListener(view -> {
        });

        setBrowseTransitionListener(transitionListener);
    }

    /**
     * True only while the fragment is added and the player is active. An exception from the check
     * is printed, and the method then returns false.
     */
    public boolean isMenuActive() {
        try {
            if (isAdded()) {
                if (ActivityMain.isPlayerActive()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null while the headers are shown and for any content other than the two channel
     * grids; otherwise it returns the view the grid says should take focus.
     */
    public View getFocusedView() {
        View view = null;
        if (!isShowingHeaders()) {
            BrowseSupportFragmentCustom.MainFragmentAdapter mainAdapter = menuFactory.getMainFragmentAdapter();
            if (mainAdapter != null) {
                Fragment fragment = mainAdapter.getFragment();
                if (fragment instanceof ChannelGridFragment2) {
                    ChannelGridFragment2 gridFragment = (ChannelGridFragment2) fragment;
                    view = gridFragment.focusLastPosition();
                } else if (fragment instanceof ChannelGridFragment3) {
                    ChannelGridFragment3 gridFragment = (ChannelGridFragment3) fragment;
                    view = gridFragment.getFocusView();
                }
            }
        }
        return view;
    }

    /**
     * If the row above the selection can move up, it moves the selection: from the last row of its
     * block to the previous row, with wrapToEnd set, otherwise to the block's last row. 300 ms
     * later it slides to or focuses the newly selected row. If not, the row builder is reset.
     */
    public void navigateMenu() {
        MenuRowBuilder menuRowBuilder = new MenuRowBuilder(getContext(), rowsAdapter);
        if (menuRowBuilder.canMoveUp(getSelectedPosition() - 1)) {
            wrapToEnd = false;
            if (getSelectedPosition() == menuRowBuilder.findLastRow(getSelectedPosition())) {
                wrapToEnd = true;
                setSelectedPosition(menuRowBuilder.findPreviousRow(getSelectedPosition()), true);
            } else {
                setSelectedPosition(menuRowBuilder.findLastRow(getSelectedPosition()), true);
            }

            // The delayed lambda reads getSelectedPosition() when it runs, so a selection made
            // during the 300 ms is the one that gets slid or focused.
            handler.postDelayed(() -> {
                if (wrapToEnd) {
                    menuRowBuilder.slideToRow(getSelectedPosition(), false);
                } else {
                    menuRowBuilder.focusRow(getSelectedPosition(), false);
                }
            }, 300);
        } else {
            menuRowBuilder.reset();
        }
    }

    /**
     * Sets up browsing, installs a new header adapter and fills it. When the player is active it
     * loads menu state 210; otherwise it loads the default rows. It then observes group data with
     * this fragment as lifecycle owner, so updates stop when the fragment's lifecycle ends.
     */
    public void startLoadMenu() {
        android.util.Log.w("ANT:FragmentMainTv", "startLoadMenu isAdded=" + isAdded());
        setupBrowse();
        menuLoadStarted = true;

        setAdapter(rowsAdapter = new ArrayObjectAdapter(new TitledRowPresenter(0, true)));

        if (isMenuActive()) {
            if (!((ActivityMain) getActivity()).menuShown) {
                hideHeaders();
            }
            loadMenu(210);
        } else {
            new MenuRowBuilder(getContext(), rowsAdapter).addDefaultRows();
        }

        // Acts only in menu state 210 and while attached. It copies the current rows into a list,
        // edits that list, and applies it with a diff callback, so leanback updates only the rows
        // that changed.
        GroupsLiveData.getInstance(getActivity()).observe(this, groupLive -> {
            if (ActivityMain.menuState == 210 && getActivity() != null) {
                ArrayList<Object> rows = new ArrayList<>();
                for (int items = 0; items < rowsAdapter.size(); items++) {
                    rows.add(rowsAdapter.get(items));
                }
                // Add last channeles if exists
                if (AppSettings.getCurrentSource(getActivity()) != null && AppSettings.hasCurrentSource(getActivity())) {
                    ArrayList<SourceInfo> lastSources = SourcesLiveData.getInstance().getValue();
                    int index = MenuRowBuilder.indexOfPage(rows);
                    if (lastSources != null && !lastSources.isEmpty() && index == -1) {
                        rows.add(2, new PageRow(new ContentHeaderItem(10L, Pair.create(0, ""),
                                CapsText.capsText(getActivity(), R.string.channels_last), R.drawable.ic_menu_channels_last, 1)));
                    } else if (lastSources == null && index > -1) {
                        rows.remove(rows.get(index));
                    } else if (lastSources != null && lastSources.isEmpty() && index > -1) {
                        rows.remove(rows.get(index));
                    }
                }

                //Set groups
                ArrayList<SourceInfo> sources = ChannelsLiveData.getInstance().getSources();
                // With groups enabled, only the first source that has actors, directors or a
                // synopsis is used. The row right after the page row, or row 1 when there is none,
                // gets ic_less when rows lie before it, otherwise ic_more when rows lie after it.
                // For example, a page row at 2 marks row 3.
                if (sources != null && !sources.isEmpty()) {
                    loop:
                    for (SourceInfo source : sources) {
                        if (AppSettings.isGroupsEnabled(getActivity()) &&
                                !(source.getActors().isEmpty() && source.getDirectors().isEmpty() && source.getSynopsis().isEmpty())) {

                            int indexGroup = MenuRowBuilder.indexOfPage(rows);
                            if (indexGroup != -1) {
                                indexGroup += 1;
                            } else {
                                indexGroup = 1;
                            }
                            MenuRowBuilder menuRowBuilder = new MenuRowBuilder(getActivity(), rowsAdapter);
                            if (menuRowBuilder.hasRowsBefore(indexGroup)) {
                                MenuRowBuilder.setRowIcon(rows, indexGroup, R.drawable.ic_less);
                            } else if (menuRowBuilder.hasRowsAfter(indexGroup)) {
                                MenuRowBuilder.setRowIcon(rows, indexGroup, R.drawable.ic_more);
                            }
                            break loop;
                        }
                    }
                }

                // afterGroup falls back in turn from the row whose channel id is empty, to the end
                // marker, to the list size. Existing channel rows get their label and icons
                // updated. Missing ones are inserted at min(end marker, afterGroup + item); for
                // example, afterGroup 4 with the end marker at 5 puts item 0 at 4 and item 1 at 5.
                if (AppSettings.isShowChannels(getActivity()) && groupLive != null) {
                    int afterGroup = MenuRowBuilder.indexOfChannel(rows, "");
                    if (afterGroup < 0) {
                        afterGroup = MenuRowBuilder.indexOfEnd(rows);
                    }
                    if (afterGroup < 0) {
                        afterGroup = rows.size();
                    }

                    for (int item = 0; item < groupLive.size(); item++) {
                        int channelIndex = MenuRowBuilder.indexOfChannel(rows, String.valueOf(groupLive.get(item).getChannelId()));
                        if (channelIndex > -1) {
                            MenuRowBuilder.setRowLabel(rows, channelIndex, groupLive.get(item).getIcon());
                            if (AppSettings.isGroupsEnabled(getActivity()) && sources != null && !sources.isEmpty()) {
                                for (SourceInfo source : sources) {
                                    if (!(source.getActors().isEmpty() && source.getDirectors().isEmpty() && source.getSynopsis().isEmpty())) {
                                        MenuRowBuilder menuRowBuilder = new MenuRowBuilder(getActivity(), rowsAdapter);
                                        if (menuRowBuilder.hasRowsBefore(channelIndex)) {
                                            MenuRowBuilder.setRowIcon(rows, channelIndex, R.drawable.ic_less);
                                        } else {
                                            MenuRowBuilder.setRowIcon(rows, channelIndex, R.drawable.ic_more);
                                        }
                                        break;
                                    }
                                }
                            }
                        } else if (channelIndex == -1) {
                            // The end marker is looked up again for each item, because every
                            // insert moves it down by one.
                            int insertIndex = MenuRowBuilder.indexOfEnd(rows);
                            if (insertIndex < 0) {
                                insertIndex = rows.size();
                            }

                            // New channel rows use header id 10 with tag (5, channelId). The
                            // factory turns id 10 into a ChannelGridFragment3, and a click with
                            // first element 5 opens the group.
                            rows.add(Math.min(insertIndex, afterGroup + item), new PageRow(new ContentHeaderItem(
                                    10L, Pair.create(5, String.valueOf(groupLive.get(item).getChannelId())),
                                    CapsText.toCapsIfEnabled(getActivity(), groupLive.get(item).getTitle().toString()), String.valueOf(groupLive.get(item).getChannelId()),
                                    groupLive.get(item).getIcon(), groupLive.get(item).getSubIconRes(), 1)));
                        }
                    }
                }

                ChannelDiffCallback callback = new ChannelDiffCallback(this);
                rowsAdapter.setItems(rows, callback);
            }
        });
    }


    /**
     * Posted with no delay, so the check runs on a later pass of the looper, after the current
     * selection change. With headers shown the orbs are visible only for selection 0 or 1; with
     * headers hidden they are always visible.
     */
    public void updateOrbVisibility() {
        handler.postDelayed(() -> {
            if (isShowingHeaders()) {
                if (getSelectedPosition() < 2) {
                    showOrbs();
                } else {
                    hideOrbs();
                }
            } else {
                showOrbs();
            }
        }, 0);
    }

    public boolean isMenuReady() {
        return menuReady;
    }

    /**
     * Returns false when there is no content or settingsFragment is set. Otherwise the answer
     * comes from the grid's hasFocusedItem, or from what MainRowsFragment.animateGridIn returns,
     * and any other content gives false.
     */
    public boolean isGridFocused() {
        BrowseSupportFragmentCustom.MainFragmentAdapter mainAdapter = menuFactory.getMainFragmentAdapter();
        if (mainAdapter != null && settingsFragment == null) {
            Fragment fragment = mainAdapter.getFragment();
            if (fragment instanceof ChannelGridFragment3) {
                ChannelGridFragment3 gridFragment = (ChannelGridFragment3) fragment;
                return gridFragment.hasFocusedItem();
            } else if (fragment instanceof MainRowsFragment) {
                MainRowsFragment mainRowsFragment = (MainRowsFragment) fragment;
                return mainRowsFragment.animateGridIn();
            }
        }
        return false;
    }

    /**
     * Returns null while the headers are shown, while an orb has focus, when settingsFragment is
     * set, or when the content is not one of the two channel grids.
     */
    public ContentItem2 getSelectedItem() {
        if (!isShowingHeaders() && !contentFocused && settingsFragment == null) {
            BrowseSupportFragmentCustom.MainFragmentAdapter mainAdapter = menuFactory.getMainFragmentAdapter();
            if (mainAdapter != null) {
                Fragment fragment = mainAdapter.getFragment();

                if (fragment instanceof ChannelGridFragment2) {
                    ChannelGridFragment2 gridFragment = (ChannelGridFragment2) fragment;
                    return gridFragment.getSelectedItem();
                } else if (fragment instanceof ChannelGridFragment3) {
                    ChannelGridFragment3 gridFragment = (ChannelGridFragment3) fragment;
                    return gridFragment.getSelectedItem();
                }
            }
        }
        return null;
    }

    /**
     * Any exception from the transition, for example when it is called before the views exist, is
     * printed and swallowed, so the lifecycle and timer callers go on.
     */
    public void hideHeaders() {
        try {
            startHeadersTransition(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the current header selection as the starting position.
     */
    public boolean canMoveUpFromSelected() {
        return canMoveUpFrom(getSelectedPosition());
    }

    /**
     * Does nothing before onCreate, when the factory does not exist yet.
     */
    public void clearFragmentCache() {
        if (menuFactory != null) {
            menuFactory.clearCache();
        }
    }

    /**
     * At the start of a headers transition the pending-selection runnable is cancelled and the
     * orbs are shown. At the end it is cancelled again, and re-posted 400 ms later only when the
     * headers end up shown and a selection is pending. A transition to the content keeps
     * pendingSelection for the next one.
     */
    public BrowseTransitionListener transitionListener = new BrowseTransitionListener() {

        @Override
        public void onHeadersTransitionStart(boolean withHeaders) {
            super.onHeadersTransitionStart(withHeaders);
            handler.removeCallbacks(applyPendingSelection);
            showOrbs();
        }

        @Override
        public void onHeadersTransitionStop(boolean withHeaders) {
            super.onHeadersTransitionStop(withHeaders);
            handler.removeCallbacks(applyPendingSelection);
            if (withHeaders) {
                if (pendingSelection != null) {
                    handler.postDelayed(applyPendingSelection, 400);
                }
            }
        }
    };

    /**
     * Always true, so setupHeaders builds the system orb layout and the selection listener always
     * fades it.
     */
    public final boolean shouldShowAccount() {
        return true;
    }

    /**
     * One-shot: the pending position is applied to the content only while added, and it is cleared
     * in every case, so it never runs twice.
     */
    public Runnable applyPendingSelection = () -> {
        if (isAdded()) {
            if (pendingSelection != null) {
                selectFragmentPosition(pendingSelection);
            }
        }
        pendingSelection = null;
    };

    /**
     * With settingsFragment set, focus moves to the system orb only when its focus index is 0, and
     * the method returns false. Otherwise it returns what the channel grid's scrollToStart or the
     * main rows' resetBannerPosition returns, and false for any other content.
     */
    public boolean resetFragmentFocus() {
        BrowseSupportFragmentCustom.MainFragmentAdapter mainAdapter = menuFactory.getMainFragmentAdapter();
        if (settingsFragment != null) {
            if (settingsFragment.getFocusIndex() == 0) {
                systemOrb.requestFocus();
            }
        } else if (mainAdapter != null) {
            Fragment fragment = mainAdapter.getFragment();

            if (fragment instanceof ChannelGridFragment3) {
                ChannelGridFragment3 gridFragment = (ChannelGridFragment3) fragment;
                return gridFragment.scrollToStart();
            } else if (fragment instanceof MainRowsFragment) {
                MainRowsFragment mainRowsFragment = (MainRowsFragment) fragment;
                return mainRowsFragment.resetBannerPosition();
            }
        }
        return false;
    }

    /**
     * Affects only MainRowsFragment content; handleExit and initPosition use it to put that
     * fragment back at row 0.
     */
    public void setSelectedFragmentPosition(int position) {
        BrowseSupportFragmentCustom.MainFragmentAdapter mainAdapter = menuFactory.getMainFragmentAdapter();
        if (mainAdapter != null) {
            Fragment fragment = mainAdapter.getFragment();
            if (fragment instanceof MainRowsFragment) {
                ((MainRowsFragment) fragment).setSelectedPosition(position);
            }
        }
    }

    /**
     * Forwards an index to the current content, whatever its type. BrowseFragmentBase is tested
     * first and gets smooth selection, so any content that is a BrowseFragmentBase takes that
     * path.
     */
    public void selectFragmentPosition(int position) {
        BrowseSupportFragmentCustom.MainFragmentAdapter mainAdapter = menuFactory.getMainFragmentAdapter();
        if (mainAdapter != null) {
            Fragment fragment = mainAdapter.getFragment();

            if (fragment instanceof BrowseFragmentBase) {
                ((BrowseFragmentBase) fragment).setSelectedPosition(position, true);
            } else if (fragment instanceof SettingsFragment) {
                SettingsFragment settingsFragment = (SettingsFragment) fragment;
                settingsFragment.selectItem(position);
            } else if (fragment instanceof ChannelRowsFragment) {
                ChannelRowsFragment channelRowsFragment = (ChannelRowsFragment) fragment;
                channelRowsFragment.selectItem(position);
            } else if (fragment instanceof SettingsFragment2) {
                SettingsFragment2 settingsFragment2 = (SettingsFragment2) fragment;
                settingsFragment2.selectItem(position);
            } else if (fragment instanceof FilmRowsFragment) {
                FilmRowsFragment filmRowsFragment = (FilmRowsFragment) fragment;
                filmRowsFragment.selectItem(position);
            } else if (fragment instanceof ChannelsBrowseFragment) {
                ChannelsBrowseFragment channelsBrowseFragment = (ChannelsBrowseFragment) fragment;
                channelsBrowseFragment.selectItem(position);
            } else if (fragment instanceof CategoryRowsFragment) {
                CategoryRowsFragment categoryRowsFragment = (CategoryRowsFragment) fragment;
                categoryRowsFragment.selectItem(position);
            }
        }
    }

    /**
     * Stores the state in the static ActivityMain.menuState, makes sure there is an adapter, and
     * loads the row set for that state. It then selects the start position when the activity's
     * menu is hidden, otherwise row 0, and repeats this at 50 ms. Content refreshes follow at 50
     * and 200 ms.
     */
    public void loadMenu(int menuState) {
        ActivityMain.menuState = menuState;
        android.util.Log.e("ANT:FragmentMainTv", "loadMenu STATE_MENU=" + ActivityMain.menuState);
        if (!hasRows()) {
            setAdapter(rowsAdapter = new ArrayObjectAdapter(new TitledRowPresenter(0, true)));
        }

        // The default start is 0 on a non-TV device with no account required, and 1 otherwise;
        // cases 200 and 210 set it again, and the other states keep it.
        int startPosition = !DeviceInfo.isTv() && !MainRowsFragment.isAccountRequired(getActivity()) ? 0 : 1;
        switch (ActivityMain.menuState) {
            case 200:
                // As in onResume, state 200 adds the common rows to whatever the adapter already
                // holds.
                new MenuRowBuilder(getContext(), rowsAdapter).addCommonRows();
                if (DeviceInfo.isTv() || MainRowsFragment.isAccountRequired(getActivity())) {
                    startPosition = 1;
                } else {
                    startPosition = 0;
                }
                break;
            case 210: {
                if (AppSettings.hasAccount(getContext()) && isMenuActive()) {
                    int currentType = AppSettings.getCurrentType(getContext());
                    rowsAdapter.setItems((new MenuRowBuilder(getContext(), rowsAdapter).
                            buildMenuItems(currentType == 1 || currentType == 0
                                    || currentType == 9)), null);
                    // With an account and an active player, the start row is the one
                    // computeStartPosition matches to the saved type, id and genre.
                    startPosition = computeStartPosition();
                } else {
                    new MenuRowBuilder(getContext(), rowsAdapter).addCommonRows();
                    if (DeviceInfo.isTv() || MainRowsFragment.isAccountRequired(getActivity())) {
                        startPosition = 1;
                    } else {
                        startPosition = 0;
                    }
                    // When a current source and recent sources exist, the start moves one row
                    // down, to 2 or 1, onto the recent-channels row.
                    if (AppSettings.getCurrentSource(getContext()) != null && AppSettings.hasCurrentSource(getContext())) {
                        ArrayList<SourceInfo> lastSources = SourcesLiveData.getInstance().getValue();
                        if (lastSources != null && !lastSources.isEmpty()) {
                            startPosition = DeviceInfo.isTv() || MainRowsFragment.isAccountRequired(getActivity()) ? 2 : 1;
                        }
                    }
                }
                break;
            }
            case 220:
                rowsAdapter.clear();
                new MenuRowBuilder(getContext(), rowsAdapter).addArchiveRows();
                break;
            case 230:
                rowsAdapter.clear();
                new MenuRowBuilder(getContext(), rowsAdapter).addGroupRows();
                break;
            case 240:
                rowsAdapter.clear();
                new MenuRowBuilder(getContext(), rowsAdapter).addMoviesRows();
                break;
            case 250:
                rowsAdapter.clear();
                new MenuRowBuilder(getContext(), rowsAdapter).addSettingsRows();
                break;
            case 299:
                rowsAdapter.clear();
                new MenuRowBuilder(getContext(), rowsAdapter).addAccountRows();
                break;
        }

        // The computed start position is only used while the menu is hidden
        int selectedPosition = 0;
        if (getActivity() instanceof ActivityMain && !((ActivityMain) getActivity()).menuShown) {
            hideHeaders();
            selectedPosition = startPosition;
        }
        setSelectedPosition(selectedPosition);
        // A final copy for the lambda, which selects the same index again 50 ms later.
        final int finalStartPosition = selectedPosition;
        new Handler().postDelayed(() -> {
            setSelectedPosition(finalStartPosition);
            if (getActivity() instanceof ActivityMain && !((ActivityMain) getActivity()).menuShown) {
                refreshCurrentFragment();
                hideHeaders();
            }
        }, 50);
        if (getActivity() instanceof ActivityMain && !((ActivityMain) getActivity()).menuShown) {
            new Handler().postDelayed(() -> refreshCurrentFragment(), 200);
        }
    }

    /**
     * Synchronized on this fragment. With the headers shown, it resets the main rows to row 0 and
     * asks the activity to exit. With the content shown, it reselects the current header, which
     * brings the headers back 400 ms later. Nothing happens without rows.
     */
    public synchronized void handleExit() {
        android.util.Log.w("ANT:FragmentMainTv", "exit");
        if (rowsAdapter != null) {
            if (isShowingHeaders()) {
                setSelectedFragmentPosition(0);
                ((ActivityMain) getActivity()).exitApp();
            } else {
                selectPosition(getSelectedPosition());
            }
        }
    }

    /**
     * Refreshes the current content by its type; SettingsFragment2 gets focusFirstItem instead of
     * refresh. Other types, and calls before onCreate or while not added, do nothing.
     */
    public void refreshCurrentFragment() {
        if (menuFactory != null && isAdded()) {
            BrowseSupportFragmentCustom.MainFragmentAdapter mainAdapter = menuFactory.getMainFragmentAdapter();

            if (mainAdapter != null) {
                Fragment fragment = mainAdapter.getFragment();

                if (fragment instanceof SettingsFragment) {
                    SettingsFragment settingsFragment = (SettingsFragment) fragment;
                    settingsFragment.refresh();
                } else if (fragment instanceof ChannelRowsFragment) {
                    ChannelRowsFragment channelRowsFragment = (ChannelRowsFragment) fragment;
                    channelRowsFragment.refresh();
                } else if (fragment instanceof SettingsFragment2) {
                    SettingsFragment2 settingsFragment2 = (SettingsFragment2) fragment;
                    settingsFragment2.focusFirstItem();
                } else if (fragment instanceof FilmRowsFragment) {
                    FilmRowsFragment filmRowsFragment = (FilmRowsFragment) fragment;
                    filmRowsFragment.refresh();
                } else if (fragment instanceof ChannelsBrowseFragment) {
                    ChannelsBrowseFragment channelsBrowseFragment = (ChannelsBrowseFragment) fragment;
                    channelsBrowseFragment.refresh();
                } else if (fragment instanceof CategoryRowsFragment) {
                    CategoryRowsFragment categoryRowsFragment = (CategoryRowsFragment) fragment;
                    categoryRowsFragment.refresh();
                }
            }
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the orb's key listeners see it and skip straight between
     * the search and more orbs.
     */
    public void updateScreensOrb() {
        if (screensOrb != null) {
            if (isMenuActive()) {
                screensOrb.setVisibility(View.VISIBLE);
            } else {
                screensOrb.setVisibility(View.GONE);
            }
        }
    }

    /**
     * If the selection is not 0, it selects row 0, or first builds a new default adapter when
     * there are no rows. In every case while added, it re-arms refreshRunnable to show the headers
     * 400 ms later.
     */
    public void reloadMenu() {
        if (isAdded() && getSelectedPosition() != 0) {

            if (rowsAdapter != null && rowsAdapter.size() > 0) {
                setSelectedPosition(0);
            } else {
                setAdapter(rowsAdapter = new ArrayObjectAdapter(new TitledRowPresenter(0, true)));
                new MenuRowBuilder(getContext(), rowsAdapter).addDefaultRows();
            }
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 400);
        } else if (isAdded()) {
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 400);
        }
    }

    /**
     * Opens the headers and updates the orbs, only while added. Any exception is printed instead
     * of thrown.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (isAdded()) {
                    showHeaders();
                    updateOrbVisibility();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sets the orbs from the selection before the transition starts: visible for rows 0 and 1,
     * hidden from row 2 down.
     */
    public void showHeaders() {
        if (getSelectedPosition() < 2) {
            showOrbs();
        } else {
            hideOrbs();
        }
        startHeadersTransition(true);
    }

    /**
     * The checks look at the currently selected row, which must exist and be a PageRow with a
     * ContentHeaderItem. The question asked of MenuRowBuilder then uses position - 1.
     */
    public boolean canMoveUpFrom(int position) {
        if (rowsAdapter == null || !(rowsAdapter.size() > getSelectedPosition()) ||
                !(rowsAdapter.get(getSelectedPosition()) instanceof PageRow) ||
                !(((PageRow) rowsAdapter.get(getSelectedPosition())).getHeaderItem() instanceof ContentHeaderItem)) {
            return false;
        }
        MenuRowBuilder menuRowBuilder = new MenuRowBuilder(getContext(), rowsAdapter);
        return menuRowBuilder.canMoveUp(position - 1);
    }

    /**
     * Tells BrowseFragmentBase content to centre itself while the headers are hidden. Errors are
     * logged under centeredFragmentHost.
     */
    public void updateCentering() {
        try {
            if (menuFactory != null) {
                MainFragmentAdapter mainAdapter = menuFactory.getMainFragmentAdapter();
                if (mainAdapter != null) {
                    Fragment fragment = mainAdapter.getFragment();
                    if (fragment instanceof BrowseFragmentBase) {
                        ((BrowseFragmentBase) fragment).setCentered(!isShowingHeaders());
                    }
                }
            }
        } catch (Exception e) {
            AndroidUtils.logError("centeredFragmentHost", e);
        }
    }

    /**
     * When the player is being activated, the menu is reloaded in state 210. Otherwise it behaves
     * like handleExit without exiting: main rows go back to 0 with headers shown, or the headers
     * come back after a delay. Nothing happens without rows or while not added.
     */
    public synchronized void initPosition(boolean isActivatePlayer) {
        android.util.Log.w("ANT:FragmentMainTv", "initPositionInList isActivatePlayer: " + isActivatePlayer);
        if (rowsAdapter != null && isAdded()) {
            if (isActivatePlayer) {
                loadMenu(210);
            } else {
                if (isShowingHeaders()) {
                    setSelectedFragmentPosition(0);
                } else {
                    selectPosition(getSelectedPosition());
                }
            }
        }
    }

    /**
     * Type 1 on TV, or when an account is required, gives 1 without a current source and 2 with
     * one; elsewhere it gives 1 with a source and 0 without. Type 0 gives 1 or 0 by the same
     * device test. Any other type scans the rows for a matching tag and falls back to the type-1
     * rule.
     */
    public final int computeStartPosition() {
        int currentType = AppSettings.getCurrentType(getContext());
        String currentId = AppSettings.getCurrentId(getContext());
        String currentGanre = AppSettings.getCurrentGenre(getContext());
        android.util.Log.w("ANT:FragmentMainTv", "mCurrentType : " + currentType + " mCurrentId: " + currentId + " mCurrentGanre: " + currentGanre);
        int startPosition = 0;

        if (currentType == 1) {
            if (DeviceInfo.isTv() || MainRowsFragment.isAccountRequired(getActivity())) {
                // getCurrentSource must not return null here, because isEmpty is called on it
                // directly.
                if (AppSettings.getCurrentSource(getContext()).isEmpty() || !AppSettings.hasCurrentSource(getContext())) {
                    startPosition = 1;
                } else {
                    startPosition = 2;
                }
            } else {
                if (!AppSettings.getCurrentSource(getContext()).isEmpty() && AppSettings.hasCurrentSource(getContext())) {
                    startPosition = 1;
                }
            }
        } else if (currentType == 0) {
            if (DeviceInfo.isTv() || MainRowsFragment.isAccountRequired(getActivity())) {
                startPosition = 1;
            } else {
                startPosition = 0;
            }
        } else {
            for (int i = 0; i < rowsAdapter.size(); i++) {
                if (rowsAdapter.get(i) instanceof PageRow && ((PageRow) rowsAdapter.get(i)).getHeaderItem() instanceof ContentHeaderItem) {
                    ContentHeaderItem contentHeaderItem = (ContentHeaderItem) ((PageRow) rowsAdapter.get(i)).getHeaderItem();
                    if (contentHeaderItem.getTag() != null) {
                        Pair selectedItem = (Pair) contentHeaderItem.getTag();
                        // A row matches when its tag's first element equals the type as text, its
                        // id fits or the saved id is empty, and the genre is empty, equal to the
                        // id, or equal to the label ignoring case. For example, type 5, id "42"
                        // and an empty genre match a row tagged (5, "42").
                        boolean hasAccessType = String.valueOf(currentType).equals(selectedItem.first.toString());
                        boolean hasSubType = currentId.isEmpty() ||
                                (!selectedItem.second.toString().isEmpty() && currentId.equals(selectedItem.second.toString()));
                        boolean hasGanre = currentGanre.isEmpty() || currentGanre.equals(currentId) ||
                                (!contentHeaderItem.getLabel().isEmpty() && contentHeaderItem.getLabel().equalsIgnoreCase(currentGanre));
                        if (hasAccessType && hasSubType && hasGanre) {
                            return i;
                        }
                    }
                }
            }
            if (DeviceInfo.isTv() || MainRowsFragment.isAccountRequired(getActivity())) {
                if (AppSettings.getCurrentSource(getContext()).isEmpty() || !AppSettings.hasCurrentSource(getContext())) {
                    startPosition = 1;
                } else {
                    startPosition = 2;
                }
            } else {
                if (!AppSettings.getCurrentSource(getContext()).isEmpty() && AppSettings.hasCurrentSource(getContext())) {
                    startPosition = 1;
                } else {
                    startPosition = 0;
                }
            }
        }
        return startPosition;
    }

    /**
     * Requires setupTitleView to have bound both text views. The marquee is updated together with
     * the title.
     */
    public void setCategoryTitle(String categoryTitle) {
        categoryText.setText(categoryTitle);
        if (DeviceInfo.isVip()) {
            marqueeText.setText(getString(R.string.setting_profile_master_enabled));
        } else {
            marqueeText.setText("");
        }
    }

    /**
     * When transitions are supported, the enter transition is fragment_rigth2left while the player
     * is active and fragment_fade otherwise. If not supported, it stays null and the factory sets
     * no transitions.
     */
    public void initTransitions() {
        if (AndroidUtils.supportsTransitions()) {
            if (isMenuActive()) {
                enterTransition = TransitionInflater.from(getActivity()).inflateTransition(R.transition.fragment_rigth2left);
            } else {
                enterTransition = TransitionInflater.from(getActivity()).inflateTransition(R.transition.fragment_fade);
            }
        }
    }

    /**
     * Returns false while the headers are shown. With settings set and an orb focused, it focuses
     * the settings' first item and returns true. The channel grids answer for themselves. Row
     * fragments return false without an adapter, focus their grid when they hold one row, and
     * otherwise report whether their last row is selected or focused.
     */
    public boolean onBackPressed() {
        boolean enabled = false;
        if (!isShowingHeaders()) {
            if (settingsFragment != null && isOrbFocused()) {
                settingsFragment.focusFirstItem();
                return true;
            }
            BrowseSupportFragmentCustom.MainFragmentAdapter mainAdapter = menuFactory.getMainFragmentAdapter();
            if (mainAdapter != null) {
                Fragment fragment = mainAdapter.getFragment();
                if (fragment instanceof ChannelGridFragment2) {
                    ChannelGridFragment2 gridFragment = (ChannelGridFragment2) fragment;
                    return gridFragment.onBackPressed();
                } else if (fragment instanceof ChannelGridFragment3) {
                    ChannelGridFragment3 gridFragment = (ChannelGridFragment3) fragment;
                    return gridFragment.wrapSelectionOnEdge();
                } else if (fragment instanceof MainRowsFragment) {
                    MainRowsFragment rowsFragment = (MainRowsFragment) fragment;
                    if (rowsFragment.rowsAdapter == null) {
                        return false;
                    } else if (rowsFragment.rowsAdapter.size() == 1) {
                        if (rowsFragment.getVerticalGridView() != null) {
                            rowsFragment.getVerticalGridView().requestFocus();
                        }
                    }
                    return rowsFragment.getSelectedPosition() == rowsFragment.rowsAdapter.size() - 1;
                } else if (fragment instanceof ChannelRowsFragment) {
                    ChannelRowsFragment rowsFragment = (ChannelRowsFragment) fragment;
                    if (rowsFragment.rowsAdapter == null) {
                        return false;
                    } else if (rowsFragment.rowsAdapter.size() == 1) {
                        if (rowsFragment.getVerticalGridView() != null) {
                            rowsFragment.getVerticalGridView().requestFocus();
                        }
                    }
                    return rowsFragment.isLastRowFocused();
                } else if (fragment instanceof FilmRowsFragment) {
                    FilmRowsFragment rowsFragment = (FilmRowsFragment) fragment;
                    if (rowsFragment.rowsAdapter == null) {
                        return false;
                    } else if (rowsFragment.rowsAdapter.size() == 1) {
                        if (rowsFragment.getVerticalGridView() != null) {
                            rowsFragment.getVerticalGridView().requestFocus();
                        }
                    }
                    return rowsFragment.getSelectedPosition() == rowsFragment.rowsAdapter.size() - 1;
                } else if (fragment instanceof ChannelsBrowseFragment) {
                    ChannelsBrowseFragment rowsFragment = (ChannelsBrowseFragment) fragment;
                    if (rowsFragment.rowsAdapter == null) {
                        return false;
                    } else if (rowsFragment.rowsAdapter.size() == 1) {
                        if (rowsFragment.getVerticalGridView() != null) {
                            rowsFragment.getVerticalGridView().requestFocus();
                        }
                    }
                    return rowsFragment.getSelectedPosition() == rowsFragment.rowsAdapter.size() - 1;
                } else if (fragment instanceof CategoryRowsFragment) {
                    CategoryRowsFragment rowsFragment = (CategoryRowsFragment) fragment;
                    if (rowsFragment.rowsAdapter == null) {
                        return false;
                    } else if (rowsFragment.rowsAdapter.size() == 1) {
                        if (rowsFragment.getVerticalGridView() != null) {
                            rowsFragment.getVerticalGridView().requestFocus();
                        }
                    }
                    return rowsFragment.isLastRowFocused();
                }
            }
        }
        return enabled;
    }

    /**
     * Needs all three orbs from setupTitleView; before that, the unset fields make this throw.
     */
    public boolean isOrbFocused() {
        return searchOrb.isFocused() || screensOrb.isFocused() || moreOrb.isFocused();
    }

    /**
     * True from onShown until the host hides the fragment for playback (onHidden).
     */
    public boolean shown;

    /**
     * The host has shown the fragment: the screens orb follows the player state, which may have
     * changed while it was hidden.
     */
    public void onShown() {
        shown = true;
        // Not created yet (the handler comes in onCreate): its start then sets up the orbs.
        if (handler == null) {
            return;
        }
        updateScreensOrb();
        updateOrbVisibility();
    }

    /**
     * Clears only the flag; the orbs and the content are left unchanged.
     */
    public void onHidden() {
        shown = false;
    }

    /**
     * Shown again after being hidden: same as a first show.
     */
    public void restore() {
        onShown();
    }

    /**
     * Focus goes back to the content's last position; while headers are shown they keep it.
     */
    public void focus() {
        // getFocusedView also returns null for content other than the two channel grids, and then
        // no focus moves.
        View view = getFocusedView();
        if (view != null) {
            view.requestFocus();
        }
    }

    public void showMenu() {
        // Same as showHeaders: the orbs are set from the selection, then the headers open.
        showHeaders();
    }

    /**
     * The channel grid opens on the playing channel while the player is active.
     */
    public boolean isChannelsSelected() {
        // Returns isMenuActive, which is true only while the fragment is added and the player is
        // active.
        return isMenuActive();
    }

    /**
     * An orb has focus, so the content below starts again from its first item.
     */
    public boolean isLastFragment() {
        // Returns the focus flag last reported by any of the title orbs.
        return contentFocused;
    }

    /**
     * The banner grid has slid back into place; the orbs follow the header state.
     */
    public void onBannerMoved() {
        // Only schedules the orb-visibility check; the header state is not changed.
        updateOrbVisibility();
    }

    /**
     * Ids for the screens-orb guided step; its action listener compares each chosen action against
     * them.
     */
    private static final int EPG_PLAYER = 1;
    private static final int EPG_POSTER = 2;
    private static final int EPG_DETAILS = 3;
    /**
     * Id of the title action heading each guided step. No action listener in this class checks for
     * it, so choosing it does nothing.
     */
    private static final long EPG_HEADER = -9223372036854775804L;

    /**
     * Compared against the ids of the actions that ApplicationBase.getActions supplies; each
     * selects an activity call.
     */
    private static final long EVENT_ID_SETTINGS = 300L;
    private static final long EVENT_ID_ABOUT = 6L;
    private static final long EVENT_ID_HELP = 304L;

    /**
     * Orb ids given to OrbRowBuilder. They come back as the position in onOrbClicked and are used
     * again to look up the orb views.
     */
    private static final int ORB_ID_SEARCH = 1;
    private static final int ORB_ID_SCREENS = 2;
    private static final int ORB_ID_MORE = 3;

    /**
     * Inner class, so it can use the host's selection, header state, orbs, isMenuActive and
     * enterTransition. Leanback calls createFragment for each selected PageRow. The factory
     * records the new fragment's MainFragmentAdapter for the host's forwarding methods, and
     * applies a one-shot initial position to BrowseFragmentBase content.
     */
    public class MenuFragmentFactory extends FragmentFactory {

        /**
         * Keyed by the header id combined with the tag's hash. Only the first fragment stored for
         * a key is kept.
         */
        public Map<Long, Fragment> fragmentCache;

        /**
         * The host browse fragment. The headers supplier given to BrowseFragmentBase content asks
         * it whether the headers are showing.
         */
        public BrowseSupportFragmentCustom browseFragment;
        public BrowseSupportFragmentCustom.MainFragmentAdapter mainAdapter;
        /**
         * An initial position for the next BrowseFragmentBase created. It is cleared at the end of
         * every createFragment, whether it was used or not.
         */
        public Integer pendingPosition;

        public MenuFragmentFactory(BrowseSupportFragmentCustom browseFragment) {
            this.browseFragment = browseFragment;
            fragmentCache = new HashMap<>();
            pendingPosition = null;
        }

        @Override
        public Fragment createFragment(Object rowObj) {
            Row row = (Row) rowObj;
            // Cleared first, so a row with an unknown id leaves getMainFragmentAdapter returning
            // null.
            mainAdapter = null;

            // The orbs are hidden only when headers are showing and the selection is at row 2 or
            // below; in every other case they are shown.
            if (getSelectedPosition() >= 2 && isShowingHeaders()) {
                hideOrbs();
            } else {
                showOrbs();
            }

            Fragment browseFragment = null;
            // The header item must be a ContentHeaderItem, or the cast on the next line throws.
            // Its long id is narrowed to an int for the switch.
            int id = (int) row.getHeaderItem().getId();
            Object tag = ((ContentHeaderItem) row.getHeaderItem()).getTag();
            // The sum is evaluated in int before being widened to long, so it wraps: id 10 with a
            // null tag gives -2147483639.
            long cacheKey = Integer.MAX_VALUE + id + (tag != null ? tag.hashCode() : 0);

            // Each known header id selects one type of content fragment; an id not listed leaves
            // the fragment null, and null is returned.
            switch (id) {
                case 0:
                    browseFragment = new MainRowsFragment();
                    break;
                case 10:
                    // The tag must be a Pair of an Integer and a String. An empty label uses the
                    // three-argument form of the grid factory; otherwise the label is passed as
                    // well.
                    Pair selectedItem = (Pair) tag;
                    if (((ContentHeaderItem) row.getHeaderItem()).getLabel().isEmpty()) {
                        browseFragment = ChannelGridFragment3.newInstance(((Integer) selectedItem.first).intValue(), (String) selectedItem.second, 0);
                    } else {
                        browseFragment = ChannelGridFragment3.newInstance(((Integer) selectedItem.first).intValue(), (String) selectedItem.second, ((ContentHeaderItem) row.getHeaderItem()).getLabel(), 0);
                    }
                    break;
                case 20:
                    browseFragment = new ChannelRowsFragment();
                    break;
                case 21:
                case 22:
                    browseFragment = ChannelRowsFragment.newInstance(row.getHeaderItem());
                    break;
                case 30:
                    browseFragment = new CategoryRowsFragment();
                    break;
                case 31:
                    browseFragment = CategoryRowsFragment.newInstance(row.getHeaderItem());
                    break;
                case 40:
                    browseFragment = FilmRowsFragment.newInstance(isMenuActive());
                    break;
                case 41:
                case 42:
                    browseFragment = FilmRowsFragment.newInstance(isMenuActive(), row.getHeaderItem());
                    break;
                case 50:
                    browseFragment = new SettingsFragment();
                    break;
                case 60:
                    browseFragment = new SettingsFragment2();
                    break;
                case 70:
                case 71:
                    browseFragment = new SettingsRowsFragment();
                    break;
                case 80:
                case 81:
                    browseFragment = ChannelsBrowseFragment.newInstance(isMenuActive(), row.getHeaderItem());
                    break;
            }

            // A fragment for a key that is already present is not stored, and a null fragment for
            // an unknown id is stored like any other.
            if (!fragmentCache.containsKey(cacheKey)) {
                fragmentCache.put(cacheKey, browseFragment);
            }
            // Every new content fragment shares the host's enterTransition for entering and
            // reentering, and has no exit or return transition.
            if (AndroidUtils.supportsTransitions() && browseFragment != null) {
                browseFragment.setEnterTransition(enterTransition);
                browseFragment.setExitTransition(null);

                browseFragment.setReenterTransition(enterTransition);
                browseFragment.setReturnTransition(null);
            }
            if (browseFragment != null) {
                // Only BrowseFragmentBase content takes the pending initial position. Its headers
                // supplier asks the host each time it is called, not once at creation.
                if (browseFragment instanceof BrowseFragmentBase) {
                    BrowseFragmentBase browse = (BrowseFragmentBase) browseFragment;
                    Integer position = pendingPosition;
                    if (position != null) {
                        browse.setInitialPosition(position);
                    }
                    mainAdapter = browse.getMainFragmentAdapter();
                    browse.setHeadersSupplier(() -> this.browseFragment.isShowingHeaders());
                } else if (browseFragment instanceof SettingsFragment) {
                    SettingsFragment settingsFragment = (SettingsFragment) browseFragment;
                    mainAdapter = settingsFragment.getMainFragmentAdapter();
                } else if (browseFragment instanceof ChannelRowsFragment) {
                    ChannelRowsFragment channelRowsFragment = (ChannelRowsFragment) browseFragment;
                    mainAdapter = channelRowsFragment.getMainFragmentAdapter();
                } else if (browseFragment instanceof FilmRowsFragment) {
                    FilmRowsFragment filmRowsFragment = (FilmRowsFragment) browseFragment;
                    mainAdapter = filmRowsFragment.getMainFragmentAdapter();
                } else if (browseFragment instanceof ChannelsBrowseFragment) {
                    ChannelsBrowseFragment channelsBrowseFragment = (ChannelsBrowseFragment) browseFragment;
                    mainAdapter = channelsBrowseFragment.getMainFragmentAdapter();
                } else if (browseFragment instanceof SettingsFragment2) {
                    SettingsFragment2 settingsFragment2 = (SettingsFragment2) browseFragment;
                    mainAdapter = settingsFragment2.getMainFragmentAdapter();
                } else if (browseFragment instanceof CategoryRowsFragment) {
                    CategoryRowsFragment categoryRowsFragment = (CategoryRowsFragment) browseFragment;
                    mainAdapter = categoryRowsFragment.getMainFragmentAdapter();
                } else if (browseFragment instanceof MainRowsFragment) {
                    MainRowsFragment mainRowsFragment = (MainRowsFragment) browseFragment;
                    // Main rows content always starts at row 0 when created.
                    mainRowsFragment.setSelectedPosition(0);
                    mainAdapter = mainRowsFragment.getMainFragmentAdapter();
                }
            }
            // The pending position is dropped here even when the fragment was not a
            // BrowseFragmentBase.
            pendingPosition = null;
            return browseFragment;
        }

        /**
         * Empties the map without affecting the fragment that is currently shown or mainAdapter.
         */
        public void clearCache() {
            if (fragmentCache != null) {
                fragmentCache.clear();
            }
        }

        /**
         * The adapter of the fragment created most recently; it is null before the first creation
         * and after a row with an unknown id.
         */
        public BrowseSupportFragmentCustom.MainFragmentAdapter getMainFragmentAdapter() {
            return mainAdapter;
        }
    }
}
