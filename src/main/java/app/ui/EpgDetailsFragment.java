/*
 * Shows the details screen for one programme guide entry on a leanback TV UI. Arguments set by
 * newInstance are read in onCreate, which builds the action buttons, fills rowsAdapter through
 * rebuildRows (appmetrica then loadRows) and installs one click listener that routes each clicked
 * item type to its own destination fragment. Button clicks and guided action picks both end in
 * onActionClicked, which keys on the integer action id. epgProgram, sourceInfo, rowsAdapter and
 * the presenters are shared by all these methods, so infoPresenter must exist before buildActions
 * and rowsAdapter must be reset before rows are added.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.view.ViewCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.transition.TransitionInflater;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.RowPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import team.anterra.player.ApplicationBase;
import team.anterra.player.ui.activities.ActivityPoster;
import team.halvatv.android.stb.atvcenter.daily.R;

public class EpgDetailsFragment extends BaseDetailsFragment {
    /**
     * Action ids. The same value is used as the leanback Action id, as the GuidedAction id and as
     * the case label in onActionClicked, so all three must stay in step.
     */
    private static final int SWITCH_LANGUAGE = 1;
    private static final int ACTION_SEARCH = 2;
    private static final int ACTION_REMIND = 3;
    private static final int ACTION_WATCH = 4;

    /**
     * Holds the buttons built by buildActions. The time-offset observer in onCreate removes the
     * watch button from it later.
     */
    public ArrayObjectAdapter actionsAdapter;

    /**
     * Overlay view added in onCreateView that shows typed digits. Its visibility is toggled by
     * showNumber and hideNumber.
     */
    public TextView numberView;

    /**
     * Kept as a field so the time-offset observer can remove this exact instance. It is only
     * assigned when the programme has already started at build time.
     */
    public Action watchAction;
    /**
     * The host activity, cast in onAttach. Watch clicks hand the source and programme to it.
     */
    public ItemActionListener actionListener;

    /**
     * Starts true, meaning the plain remind icon is showing. Each remind click flips it and swaps
     * the icon to match the new state.
     */
    public AtomicBoolean reminderToggled = new AtomicBoolean(true);

    /**
     * 1 when epgProgram is a series, 0 otherwise, as set by appmetrica and read by applyMode.
     */
    public int mode = 1;
    public AtomicBoolean playerActive = new AtomicBoolean(true);
    /**
     * Row index that applyMode selects. For a series it is the seasons row, the last row
     * appmetrica adds.
     */
    public int selectedIndex = 0;

    /**
     * The bundle keys written here must match the ones onCreate reads. Both objects travel as
     * Serializable, so the fragment gets its own copies back after a restore.
     */
    public static EpgDetailsFragment newInstance(SourceInfo card, EpgProgram program, boolean playerActivate) {
        EpgDetailsFragment fragment = new EpgDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("card", card);
        args.putSerializable("epg_program", program);
        args.putBoolean("player_activate", playerActivate);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Fills rowsAdapter according to whether epgProgram is a series, then applies the matching
     * mode. epgProgram and rowsAdapter must be set before this runs.
     */
    public final void appmetrica() {
        // This selector is only used by the seasons row. The series row below builds its own
        // selector.
        ContentPresenterSelector settingsObserver = new ContentPresenterSelector(getActivity());
        // A periodic programme gets the series and seasons rows. Any other programme adds no rows
        // here and only switches mode to 0.
        if(epgProgram.isPeriodic()) {
            mode = 1;
            ArrayObjectAdapter seriesBlockAdapter = new ArrayObjectAdapter(new ContentPresenterSelector(getActivity()));
            List<ContentItem2> seriesItems = new ArrayList<>();
            // The list holds exactly one entry wrapping epgProgram, so the series row shows a
            // single card.
            seriesItems.add(new ObjectValue(epgProgram));
            // Each wrapped item becomes one card in the series row.
            for (final ContentItem2 item : seriesItems) {
                seriesBlockAdapter.add(item);
            }
            // Appended after whatever rowsAdapter already holds, which after resetRows or the trim
            // in switchToNextLanguage is the details row.
            rowsAdapter.add(new ChannelRow(new HeaderItem(getString(R.string.series)), seriesBlockAdapter));
            // Sample seasons row with placeholder descriptions
            ArrayObjectAdapter seasonsBlockAdapter = new ArrayObjectAdapter(settingsObserver);
            // Seasons are fixed entries numbered 1 to 4, each with a title, a long fixed
            // description and an image address. None of them comes from epgProgram.
            seasonsBlockAdapter.add(new SeasonItem(1,"Season 1", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере.","https://image.tmdb.org/t/p/w130_and_h195_bestv2/8mNCZKeGMjaoPb6qng1w8gcyoXW.jpg"));
            seasonsBlockAdapter.add(new SeasonItem(2, "Season 2", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере.", "https://image.tmdb.org/t/p/w130_and_h195_bestv2/9k8oRhiSXOJj1UtB8IzFAY1ANxm.jpg"));
            seasonsBlockAdapter.add(new SeasonItem(3, "Season 3", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере.", "https://image.tmdb.org/t/p/w130_and_h195_bestv2/99DzamcasdtHUtzj6iq2xP1Q4sG.jpg"));
            seasonsBlockAdapter.add(new SeasonItem(4, "Season 4", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере.", "https://mamaluk.ua/content/images/22/38841534659112_small11.jpeg"));
            rowsAdapter.add(new HeaderListRow(new HeaderItem(getString(R.string.seasons)), seasonsBlockAdapter));
            // Taken right after the seasons row is appended, so it points at that row. Example:
            // with the details row and the series row already present, the size becomes 3 and the
            // index is 2.
            selectedIndex = rowsAdapter.size()-1;
        } else {
            mode = 0;
        }
        applyMode(mode);
    }

    /**
     * Applies the mode that appmetrica worked out: for a series (1) the seasons row is selected.
     */
    public final void applyMode(int mode) {
        // Mode 0 leaves the default selection untouched.
        if (mode == 1) {
            setSelectedPosition(selectedIndex, false);
        }
    }

    /**
     * Adds the series and seasons rows, then the other rows below the details.
     */
    public final void rebuildRows() {
        // Order matters. Series and seasons rows must come first so selectedIndex, taken from the
        // adapter size, still points at the seasons row after loadRows appends below it.
        appmetrica();
        loadRows();
    }

    /**
     * Selections change nothing on this screen.
     */
    @Override
    public void updateDetails(Object item, Presenter.ViewHolder itemViewHolder) {
    }

    /**
     * Row changes also need no handling here.
     */
    @Override
    public void updateRow(Object row, RowPresenter.ViewHolder rowViewHolder) {
    }

    /**
     * Cast at attach time so a host that lacks the listener fails at once rather than on the first
     * watch click.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            actionListener = (ItemActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement OnFragmentChannelControlActionListener");
        }
    }

    /**
     * Arguments are read before anything else, because every later step in this method uses
     * epgProgram or playerActivate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceInfo = (SourceInfo) getArguments().getSerializable("card");
        playerActivate = getArguments().getBoolean("player_activate");

        epgProgram = (EpgProgram) getArguments().getSerializable("epg_program");
        // Settings are loaded into the programme before its title, badge and translations are read
        // below.
        if (getActivity() != null && epgProgram != null) {
            epgProgram.loadSettings(getActivity());
        }

        // Clears rowsAdapter so that rebuildRows below starts from an empty list.
        resetRows();

        setSubtitle(getString(R.string.details));
        String title = epgProgram.getTitle();
        Badge badge = epgProgram.getBadge();
        if (badge != null) {
            // Shrinks the badge before it is drawn on the poster. switchToNextLanguage repeats
            // this step for the badge of each new language.
            badge.sizeDivisor = 6;
        }
        setTitleBadge(title, badge);

        // Must exist before buildActions, which hands it the guided actions and a listener.
        if (infoPresenter == null) {
            infoPresenter = new ChannelInfoPresenter(
                    getActivity(), playerActivate);
        }

        buildActions();

        // Tied to this fragment's lifecycle. Whenever the time offset changes and the programme
        // now starts at or after the current time, the watch button is taken away.
        TimeOffsetLiveData.getInstance().observe(this, value -> {
            if (actionsAdapter != null && actionsAdapter.size() > 0 && epgProgram.getStartTime() >= ApplicationBase.getCurrentTime()) {
                actionsAdapter.remove(watchAction);
            }
        });

        // Rows are built after the actions so the details row can already carry the buttons.
        rebuildRows();
        if (detailsPresenter != null) {
            // Tells the details presenter when the details row is the only row, for example a
            // non-series programme with no extra rows.
            detailsPresenter.setSingleRow(rowsAdapter.size() == 1);
        }
        setAdapter(rowsAdapter);

        // Each item type opens its own screen. Every transaction replaces R.id.content, is added
        // to the back stack so Back returns here, and commits even if state was already saved.
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (item instanceof Action) {
                // Leanback buttons pass their view holder, which the remind toggle needs to swap
                // its icon.
                onActionClicked((int) ((Action) item).getId(), itemViewHolder);
            } else {
                // Dossier items come from the screen collection row built in loadRows. They open a
                // card fragment for the whole programme.
                if (item instanceof DossierItem) {
                    Fragment cardFragment = CardFragment.newInstance(new ObjectValue(epgProgram), playerActivate);
                    // A shared-element transition is set up when the device supports it. Otherwise
                    // a plain fade is used.
                    if (AndroidUtils.supportsTransitions()) {
                        setSharedElementReturnTransition(new ElementTransition());
                        setExitTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));
                        cardFragment.setSharedElementEnterTransition(new ElementTransition());
                        getFragmentManager().beginTransaction()
                                .replace(R.id.content, cardFragment)
                                .addToBackStack(null)
                                .commitAllowingStateLoss();
                    } else {
                        getFragmentManager().beginTransaction()
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                .replace(R.id.content, cardFragment)
                                .addToBackStack(null)
                                .commitAllowingStateLoss();
                    }
                } else if (item instanceof ObjectValue) {
                    // A clicked ObjectValue is passed on as is, unlike the items below, which are
                    // wrapped first.
                    CardDetailsFragment cardDetailsFragment
                            = CardDetailsFragment.newInstance((ObjectValue) item, playerActivate);

                    // The info presenter is released before leaving, both here and for seasons,
                    // teams and persons.
                    if (infoPresenter != null) {
                        infoPresenter.release();
                    }
                    if (AndroidUtils.supportsTransitions()) {
                        // The poster in the clicked view is named "share" so the next fragment can
                        // take it over as its shared element.
                        ImageView poster = itemViewHolder.view.findViewById(R.id.details_overview_poster);
                        setExitTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));
                        cardDetailsFragment.setSharedElementEnterTransition(new ElementTransition());
                        cardDetailsFragment.setEnterTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));
                        ViewCompat.setTransitionName(poster, "share");
                        getFragmentManager().beginTransaction()
                                .addSharedElement(poster, "share")
                                .replace(R.id.content, cardDetailsFragment)
                                .addToBackStack(null)
                                .commitAllowingStateLoss();
                    } else {
                        getFragmentManager().beginTransaction()
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                .replace(R.id.content, cardDetailsFragment)
                                .addToBackStack(null)
                                .commitAllowingStateLoss();
                    }

                } else if (item instanceof SeasonItem
                        || item instanceof TeamEntry
                        || item instanceof PersonInfo) {

                    // Seasons, teams and persons are wrapped in an ObjectValue so the same details
                    // fragment can show them.
                    CardDetailsFragment edf = CardDetailsFragment.newInstance(new ObjectValue(item), playerActivate);
                    if (infoPresenter != null) {
                        infoPresenter.release();
                    }
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                            .replace(R.id.content, edf)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                } else if (item instanceof EpisodeItem) {
                    // Any episode opens the poster screen for epgProgram itself, not for the
                    // clicked episode.
                    CardPosterFragment cardDetailsFragment = CardPosterFragment
                            .newInstance(getActivity(), new ObjectValue(epgProgram), false);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                            .replace(R.id.content, cardDetailsFragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                } else if (item instanceof ReviewItem) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // The clicked review is found by matching its text in the sample review list.
                    // If nothing matches, the gallery opens at position 0.
                    ArrayList<ReviewItem> list = DetailRowBuilder.sampleReviews();
                    int pos = 0;
                    for (int i = 0; i < list.size(); i++) {
                        if (((ReviewItem) item).getText().equals(list.get(i).getText())) {
                            pos = i;
                            break;
                        }
                    }
                    DetailsFragment df = DetailsFragment.newInstance(list, pos);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                            .replace(R.id.content, df)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                } else if (item instanceof ScreenshotItem) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // The gallery gets a copy of all screenshots and opens at the clicked one.
                    // indexOf yields -1 if that screenshot is not in the list.
                    ArrayList<String> list = new ArrayList<>(epgProgram.getScreenshots());
                    int pos = list.indexOf(((ScreenshotItem) item).getScreenshot());
                    ScreenshotGalleryFragment sgf = ScreenshotGalleryFragment.newInstance(list, pos);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                            .replace(R.id.content, sgf)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                } else if (item instanceof LinkItem) {
                    // The link's image address and title are handed to the launcher together with
                    // the app name.
                    LinkItem linkItem = (LinkItem) item;
                    PackageUtils.launchLink(getActivity(),
                            linkItem.getImageUrl(), linkItem.getTitle(), ApplicationBase.getAppName());
                } else {
                    // replaces the sample rows with a new set of sample rows
                    if (row instanceof MediaItem2) {
                        // The debug rows sit one after another starting at the first entry of
                        // items, so its index plus the current count marks the block to swap.
                        int pos = rowsAdapter.indexOf(items.get(0));
                        int size = items.size();
                        // The count alternates between two sizes. The six debug rows from loadRows
                        // give 6 > 5, so 2 replacements; clicking again with 2 gives 8.
                        int range = size > 5 ? 2 : 8;

                        // items is replaced so that the next click measures the new block.
                        items = new ArrayList<>();
                        rowsAdapter.removeItems(pos, size);
                        for (int i = 0; i < range; i++) {
                            MediaItem2 test = new MediaItem2();
                            test.setItemTitle("Replaced " + i);
                            test.setItemDescription("Desc " + i);
                            test.setItemTime(((i + 1) * 2) + ":00");
                            test.setItemIndex(i + 1);
                            if (i == ((i - 1) / 2)) {
                                test.setFavorite(true);
                            }
                            items.add(test);
                        }
                        rowsAdapter.addAll(pos, items);

                        // The selection is posted 100 ms later, after the add, so it lands on the
                        // first replacement row at the same index.
                        new Handler().postDelayed(() -> setSelectedPosition(pos, true), 100);

                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Forces the transparent theme onto the container's theme before the base class inflates
        // its views.
        container.getContext().getTheme().applyStyle(R.style.Theme_Base_Transparent, true);
        View v = super.onCreateView(inflater, container, savedInstanceState);
        LayoutInflater inflaterN = getActivity().getLayoutInflater();
        // Attaches the number overlay to the root view so it sits above the details content.
        inflaterN.inflate(R.layout.activity_epgchannel_number, (ViewGroup) v.getRootView(), true);
        numberView = v.findViewById(R.id.number);

        FontApplier.apply(numberView, FontApplier.FontStyle.condenced_regular);
        return v;
    }

    /**
     * Builds two parallel lists from the same rules: leanback Actions for the details row and
     * GuidedActions for infoPresenter.
     */
    public final void buildActions() {
        final Context context = getActivity();
        actionsAdapter = new ArrayObjectAdapter();

        ArrayList<GuidedAction> actions = new ArrayList<>();

        // Watch is offered once the start time has been reached. Remind below is offered only
        // before the start, so at most one of the two appears.
        if (epgProgram.getStartTime() <= ApplicationBase.getCurrentTime()) {
            watchAction = new Action(ACTION_WATCH,
                    context.getResources().getString(R.string.watch),
                    null,
                    AppCompatResources.getDrawable(context, R.drawable.ic_action_play_square));
            actionsAdapter.add(watchAction);
            actions.add(new GuidedAction.Builder(context)
                    .id(ACTION_WATCH)
                    .hasNext(false)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_action_play_square))
                    .title(getString(R.string.watch))
                    .build());
        }

        // Remind and search exist only in test mode.
        if (FeatureFlags.isTestMode()) {
            if (ApplicationBase.getCurrentTime() < epgProgram.getStartTime()) {
                actionsAdapter.add(new Action(ACTION_REMIND,
                        context.getResources().getString(R.string.remind),
                        null,
                        AppCompatResources.getDrawable(context, R.drawable.ic_action_remind)));
                actions.add(new GuidedAction.Builder(context)
                        .id(ACTION_REMIND)
                        .hasNext(false)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_action_remind))
                        .title(getString(R.string.remind))
                        .build());
            }

            actionsAdapter.add(new Action(ACTION_SEARCH,
                    context.getResources().getString(R.string.search),
                    null,
                    AppCompatResources.getDrawable(context, R.drawable.ic_action_search)));
            actions.add(new GuidedAction.Builder(context)
                    .id(ACTION_SEARCH)
                    .hasNext(false)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_action_search))
                    .title(getString(R.string.search))
                    .build());
        }

        // Translate is offered only when there is another language to switch to, which also keeps
        // switchToNextLanguage away from an empty list.
        if (epgProgram.getTranslations().size() > 1) {
            actionsAdapter.add(new Action(SWITCH_LANGUAGE,
                    context.getResources().getString(R.string.translate),
                    null,
                    AppCompatResources.getDrawable(context, R.drawable.ic_action_translate_round)));
            actions.add(new GuidedAction.Builder(context)
                    .id(SWITCH_LANGUAGE)
                    .hasNext(false)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_action_translate_round))
                    .title(getString(R.string.translate))
                    .build());
        }

        // A "more" entry is put first in the guided list unless the first entry already has that
        // title. No leanback button is added for it.
        if (!actions.isEmpty() && !actions.get(0).getTitle().toString().equalsIgnoreCase(getString(R.string.action_more))) {
            // This id is far below the int range. The id check in the guided listener therefore
            // skips it, and the entry never reaches onActionClicked.
            actions.add(0, new GuidedAction.Builder(context)
                    .id(-9223372036854775804L)
                    .title(getString(R.string.action_more))
                    .build());
        }

        // Extra actions are appended after the ones built here. Their ids reach onActionClicked if
        // they fit in an int.
        actions.addAll(ApplicationBase.getExtraActions(getActivity()));

        infoPresenter.setActions(actions);
        infoPresenter.setActionListener(guidedAction -> {
            // Dispatches only ids that survive the cast to int unchanged. Guided picks pass a null
            // holder, so remind does nothing when chosen this way.
            if (guidedAction.getId() == (int) guidedAction.getId()) {
                onActionClicked((int) guidedAction.getId(), null);
            }
        });

        // The presenter selector is told whether there are more than two buttons.
        actionsAdapter.setPresenterSelector(new ActionPresenterSelector(actionsAdapter.size() > 2));

        // When the details row already exists, its buttons are replaced with this adapter.
        if (overviewRow != null) {
            overviewRow.setActionsAdapter(actionsAdapter);
        }
    }

    /**
     * Steps to the next translation and wraps to the first. Example: with [a, b, c] and lang b the
     * new language is c; from c, 3 > 3 fails and it wraps to a. A lang not in the list gives -1
     * and also starts at a.
     */
    public void switchToNextLanguage() {
        int pos = epgProgram.getTranslations().indexOf(epgProgram.lang);
        int total = epgProgram.getTranslations().size();
        if (total > pos + 1 && pos != -1) {
            epgProgram.setLang(epgProgram.getTranslations().get(pos + 1));
        } else {
            epgProgram.setLang(epgProgram.getTranslations().get(0));
        }
        Badge badge = epgProgram.getBadge();
        if (badge != null) {
            badge.sizeDivisor = 6;
        }

        setTitleBadge(epgProgram.getTitle(), badge);
        // The details row is rebound so its text shows the new language.
        detailsPresenter.bind(epgProgram);

        // Removes every row except index 0, the details row, so rebuildRows can add fresh rows in
        // the new language. Removing from the end keeps the lower indices valid.
        for (int i = rowsAdapter.size() - 1; i > 0; i--) {
            rowsAdapter.remove(rowsAdapter.get(i));
        }

        rebuildRows();
        // Sets the adapter again so the list picks up the rebuilt rows.
        setAdapter(rowsAdapter);
    }

    public void hideNumber() {
        numberView.setVisibility(View.GONE);
    }

    public void showNumber(String number) {
        numberView.setVisibility(View.VISIBLE);
        numberView.setText(number);
    }

    /**
     * Typed digits show over the details until the keypad submits or clears them.
     */
    public void search(String number) {
        showNumber(number);
    }

    /**
     * Hides the digit overlay once the keypad clears.
     */
    public void clearSearch() {
        hideNumber();
    }

    /**
     * Key events go straight to the base class handler.
     */
    public boolean onKey(KeyEvent event) {
        return handleKeyEvent(event);
    }

    /**
     * Being at the left edge is judged by whether the base class can go back.
     */
    public boolean isAtLeftEdge() {
        return canGoBack();
    }

    /**
     * The title is bound by the details presenter; the badge goes on the poster.
     */
    public void setTitleBadge(String title, Badge badge) {
        loadPoster(epgProgram.getImageUrl(), badge);
    }

    /**
     * Appends rows below whatever rowsAdapter holds: optional debug rows, then the programme's
     * built rows, then an optional screen collection row.
     */
    public final void loadRows() {
        final ContentPresenterSelector presenterSelector = new ContentPresenterSelector(getActivity());

        // sample rows for debugging
        if (FeatureFlags.isTestMode() && FeatureFlags.isDebugRows()) {

            // The debug rows go directly into rowsAdapter, and items keeps them so the click
            // handler can find and swap that block.
            items = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                MediaItem2 test = new MediaItem2();
                test.setItemTitle("TEST " + i);
                test.setItemDescription("Description " + i);
                test.setItemTime(((i + 1) * 2) + ":00");
                test.setItemIndex(i + 1);
                // Only the fourth debug row, index 3, is marked as a favourite.
                if (i == 3) {
                    test.setFavorite(true);
                }

                items.add(test);
            }


            rowsAdapter.add(new InfoRow("Порядок просмотра",
                    "Убрать эл.", "Добавить эл."));
            rowsAdapter.addAll(rowsAdapter.size(), items);
        }

        ArrayList<ListRow> rows = DetailRowBuilder.buildAllRows(getActivity(), epgProgram, presenterSelector);
        // buildAllRows may return null, in which case its rows are skipped. buildDetailRows below
        // is added without that check.
        if (rows != null) {
            rowsAdapter.addAll(rowsAdapter.size(), rows);
        }
        rowsAdapter.addAll(rowsAdapter.size(), DetailRowBuilder.buildDetailRows(getActivity(), epgProgram, presenterSelector));

        if (FeatureFlags.isScreenCollectionEnabled()) {
            // A single dossier card for the whole programme. Clicking it opens the card fragment
            // in onCreate's listener.
            ArrayObjectAdapter screenCollectionAdapter = new ArrayObjectAdapter(new ContentPresenterSelector(getActivity()));
            List<ContentItem2> screenCollectionItems = new ArrayList<>();
            screenCollectionItems.add(new DossierItem(getString(R.string.screen_collection),
                    epgProgram.getImageUrl(), ""));
            for (ContentItem2 ci : screenCollectionItems) {
                screenCollectionAdapter.add(ci);
            }
            CustomListRow screenCollection = new CustomListRow(screenCollectionAdapter);
            rowsAdapter.add(screenCollection);
        }
    }

    /**
     * Runs for both button clicks and guided picks. holder is non-null only for button clicks.
     */
    public final void onActionClicked(int action, Presenter.ViewHolder holder) {
        switch (action) {
            case ACTION_REMIND: {
                // toggles the reminder icon only
                if (holder != null) {
                    ActionPresenterSelector.ActionViewHolder actionHolder
                            = (ActionPresenterSelector.ActionViewHolder) holder;
                    Drawable drToggled = AppCompatResources.getDrawable(getContext(), R.drawable.ic_action_reminded);
                    Drawable drInit = AppCompatResources.getDrawable(getContext(), R.drawable.ic_action_remind);
                    // true means the plain icon is showing, so the click switches to the reminded
                    // icon and stores false.
                    if (reminderToggled.get()) {
                        reminderToggled.set(false);
                        actionHolder.button.setCompoundDrawablesWithIntrinsicBounds(drToggled, null, null, null);
                    } else {
                        reminderToggled.set(true);
                        actionHolder.button.setCompoundDrawablesWithIntrinsicBounds(drInit, null, null, null);
                    }
                    // Redraws the button so the new icon shows.
                    actionHolder.view.invalidate();
                }
                break;
            }
            case SWITCH_LANGUAGE: {
                switchToNextLanguage();
                break;
            }
            // These three ids are not built in buildActions. Each sets its own result code on the
            // activity and finishes it, but only while the fragment is attached.
            case 300: {
                if (getActivity() != null) {
                    getActivity().setResult(3333);
                    getActivity().finish();
                }
                break;
            }
            case 6: {
                if (getActivity() != null) {
                    getActivity().setResult(4444);
                    getActivity().finish();
                }
                break;
            }
            case 304: {
                if (getActivity() != null) {
                    getActivity().setResult(5555);
                    getActivity().finish();
                }
                break;
            }
            case ACTION_WATCH: {
                // check if we have archive
                long now = ApplicationBase.getCurrentTime();
                // Playback starts only if the programme has ended, or strictly lies between its
                // start and end. Exactly at the start or end time nothing happens.
                if (sourceInfo != null && epgProgram != null && (now > epgProgram.getEndTime()
                        || (now > epgProgram.getStartTime() && now < epgProgram.getEndTime()))) {
                    // Stores the poster screen's last position, tag and value in the settings
                    // before handing off playback.
                    AppSettings.setPosterFlags(getContext(), ActivityPoster.lastPosition,
                            ActivityPoster.lastTag, ActivityPoster.lastValue);
                    // The source is asked whether its archive reaches back by how long ago the
                    // programme ended. Example: end 200, now 250 gives an offset of 50. If it
                    // does, the programme is passed along; if not, only the source is.
                    if (sourceInfo.hasArchiveSince(DateTimeUtils.toTimeOffset(now - epgProgram.getEndTime()))) {
                        actionListener.onItemSelected(sourceInfo, epgProgram);
                    } else {
                        actionListener.onItemSelected(sourceInfo);
                    }
                }
                break;
            }
        }
    }
}
