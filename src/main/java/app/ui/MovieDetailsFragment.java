/*
 * Shows one MovieCard2 and its rows. onCreate reads the card and player flag from the arguments,
 * swaps in the last saved id when it belongs to the card, loads the poster, and then calls
 * buildActions and setupRows. setupRows fills rowsAdapter with the serial rows from buildRows,
 * then the test, tag, link, screenshot, detail and collection rows. One click listener routes each
 * item type to a fragment that replaces R.id.content, or to onAction, where id 1 runs showNextCard
 * to switch the id and rebuild every row after the first. movieCard, rowsAdapter, items and the
 * presenters are inherited fields that all these steps share.
 */
package app.ui;

import android.os.Bundle;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.view.ViewCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.widget.ImageView;
import androidx.leanback.widget.RowPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.Collections;

import team.halvatv.android.stb.atvcenter.daily.R;
import team.anterra.player.ApplicationBase;
import team.anterra.player.ui.activities.ActivityPoster;

/**
 * Details screen that adds a series row and a seasons row for serial cards, then applies a content
 * mode for either kind of card.
 */
public class MovieDetailsFragment extends BaseDetailsFragment {

    /**
     * Overwritten on every buildRows call: 1 when the card is a serial, 0 otherwise. The initial 1
     * matters only if it is read before rows are built.
     */
    public int contentMode = 1;
    /**
     * Starts true. Being atomic, a change made on one thread is seen by reads on another.
     */
    public AtomicBoolean focusHack = new AtomicBoolean(true);
    /**
     * Set only when the card is a serial. Otherwise it keeps its previous value, which is 0 on a
     * new instance.
     */
    public int seasonsRowIndex = 0;

    /**
     * The card and the player flag go into the argument bundle under "card" and "player_activate",
     * so they come back when the system re-creates the fragment. MovieCard2 must therefore be
     * Serializable.
     */
    public static MovieDetailsFragment newInstance(MovieCard2 card, boolean playerActivate) {
        MovieDetailsFragment fragment = new MovieDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("card", card);
        args.putBoolean("player_activate", playerActivate);
        // Only this factory fills the arguments that onCreate reads; the plain constructor leaves
        // them unset.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Appends rows to rowsAdapter without clearing it, so calling this twice duplicates the serial
     * rows.
     */
    public final void buildRows() {

        // The seasons row uses this selector. The series row builds its own instance.
        ContentPresenterSelector cpSelector = new ContentPresenterSelector(getActivity());
        // buildRows runs only inside setupRows, after onCreate has read movieCard or showNextCard
        // has changed its id; for a non-serial card it adds no rows and only sets the mode to 0.
        if (movieCard.isSerial) {
            contentMode = 1;

            //series row
            ArrayObjectAdapter seriesAdapter = new ArrayObjectAdapter(new ContentPresenterSelector(getActivity()));
            List<ContentItem2> seriesList = new ArrayList<>();
            // The series row always holds exactly one item, wrapping the whole card. The loop over
            // the list adds only that item.
            seriesList.add(new ObjectValue(movieCard));
            for (ContentItem2 item : seriesList) {
                seriesAdapter.add(item);
            }
            // The series row is added before the seasons row, so the seasons row always sits one
            // position after it.
            rowsAdapter.add(new ChannelRow(new HeaderItem(getString(R.string.series)), seriesAdapter));

            //seasons row
            ArrayObjectAdapter seasonsAdapter = new ArrayObjectAdapter(cpSelector);
            // Seasons appear in the order they are added, numbered 1 to 4.
            seasonsAdapter.add(new SeasonItem(1, "Season 1", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере.", "https://image.tmdb.org/t/p/w130_and_h195_bestv2/8mNCZKeGMjaoPb6qng1w8gcyoXW.jpg"));
            seasonsAdapter.add(new SeasonItem(2, "Season 2", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере.", "https://image.tmdb.org/t/p/w130_and_h195_bestv2/9k8oRhiSXOJj1UtB8IzFAY1ANxm.jpg"));
            seasonsAdapter.add(new SeasonItem(3, "Season 3", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере.", "https://image.tmdb.org/t/p/w130_and_h195_bestv2/99DzamcasdtHUtzj6iq2xP1Q4sG.jpg"));
            seasonsAdapter.add(new SeasonItem(4, "Season 4", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре нострyд волуптариа ан сед, еа вим нулла легере.", "https://mamaluk.ua/content/images/22/38841534659112_small11.jpeg"));
            // The seasons row is a HeaderListRow and the series row a ChannelRow; clicks on the
            // SeasonItem entries reach the listener in onCreate, which opens
            // CardDetailsFragment.newInstanceAt with the card's screen top.
            rowsAdapter.add(new HeaderListRow(new HeaderItem(getString(R.string.seasons)), seasonsAdapter));
            // Read the size right after adding the seasons row, so the index lands on that row
            // even if other rows were added before buildRows. With three rows already present, the
            // series row sits at 3 and this yields 4.
            seasonsRowIndex = rowsAdapter.size() - 1;
        } else {
            // seasonsRowIndex keeps its old value here; applyContentMode reads it only in mode 1,
            // so mode 0 never uses it.
            contentMode = 0;
        }

        // Runs after both branches, so the mode is applied only once the rows are in rowsAdapter.
        // It receives 1 for a serial and 0 otherwise.
        applyContentMode(contentMode);
    }

    /**
     * Applies the content mode that buildRows worked out: for a serial (1) the seasons row is
     * selected, once.
     */
    public final void applyContentMode(int mode) {
        // The && checks the mode first, so a non-serial build never clears focusHack. On the first
        // serial build getAndSet turns true into false and the seasons row is selected. Later
        // serial builds, such as the rebuild in showNextCard, find false and leave the selection
        // as it is.
        if (mode == 1 && focusHack.getAndSet(false)) {
            setSelectedPosition(seasonsRowIndex, false);
        }
    }

    /**
     * Selections change nothing on this screen.
     */
    @Override
    public void updateDetails(Object item, Presenter.ViewHolder itemViewHolder) {
    }

    /**
     * Row updates are ignored as well.
     */
    @Override
    public void updateRow(Object row, RowPresenter.ViewHolder rowViewHolder) {
    }


    /**
     * Read and flipped by onAction case 3. It is a plain field initializer, so a fragment that the
     * system re-creates starts again at true, whatever icon was shown before.
     */
    public AtomicBoolean isReminded = new AtomicBoolean(true);

    public void showNextCard() {
        // indexOf compares with equals, so the step advances only when currentId is itself one of
        // the ids.
        int currIndex = movieCard.getIds().indexOf(movieCard.currentId);
        int size = movieCard.getIds().size();

        // Advances to the next id and wraps to the first when the current one is last or not in
        // the list (indexOf gives -1). Example: ids [a, b, c] with current c gives a.
        if (size > currIndex + 1 && currIndex != -1) {
            movieCard.setCurrentId((String) movieCard.getIds().get(currIndex + 1));
        } else {
            // get(0) needs at least one id; the Translate action that leads here is only added
            // when there are two or more.
            movieCard.setCurrentId((String) movieCard.getIds().get(0));
        }
        // The saved id is what onCreate looks for next time; since one value is kept for all
        // cards, another card applies it only when its own ids contain it.
        AppSettings.setLastId(getContext(), movieCard.currentId);

        // The badge is prepared as in onCreate before the poster is reloaded for the new id; a
        // card without a badge passes null to loadPoster.
        Badge badge = movieCard.getBadge(getContext());
        if (badge != null) {
            badge.sizeDivisor = 6;
        }

        loadPoster(movieCard.getImageUrl(), badge);
        // detailsPresenter is rebound to the same card object, which now carries the new current
        // id, so the header shows that id's values.
        detailsPresenter.bind(movieCard);

        // Walks backwards down to index 1 so removals don't shift the indices still to visit; row
        // 0 is kept and rebound above rather than rebuilt.
        for (int i = rowsAdapter.size() - 1; i > 0; i--) {
            rowsAdapter.remove(rowsAdapter.get(i));
        }

        // setupRows starts with buildRows, so the serial rows come back after the removal above;
        // after the first serial build focusHack is false, so the seasons row is not selected
        // again.
        setupRows();

        // The adapter is set again so the screen takes the rebuilt rows.
        setAdapter(rowsAdapter);
    }

    public final void buildActions() {
        // Every action is built twice with the same id and title: an Action in actionAdapter for
        // the overview row's buttons and a GuidedAction in actions for infoPresenter's list. The
        // ids are onAction's cases, added in the order 4 (watch), 3 (remind), 2 (search) and 1
        // (translate).
        Context ctx = getActivity();
        // actionAdapter gets no presenter here; its selector is set at the end, once the button
        // count is known.
        ArrayObjectAdapter actionAdapter = new ArrayObjectAdapter();

        ArrayList<GuidedAction> actions = new ArrayList<GuidedAction>();

        // Watch appears for an unpaid card with movies or a paid card with trailers.
        if ((!movieCard.movies.isEmpty() && !movieCard.isPaid) || (movieCard.isPaid && !movieCard.trailers.isEmpty())) {
            // Icons are resolved through AppCompatResources, so vector drawables load on older
            // platforms as well.
            actionAdapter.add(new Action(4, ctx.getResources().getString(R.string.watch), null, AppCompatResources.getDrawable(ctx, R.drawable.ic_action_play_square)));
            actions.add(new GuidedAction.Builder(ctx)
                            .id(4)
                            .hasNext(false)
                            .icon(AppCompatResources.getDrawable(ctx, R.drawable.ic_action_play_square))
                            .title(getString(R.string.watch))
                            .build());
        }
        // Remind and Search both need FeatureFlags.isAvailable; Search needs nothing else, so it
        // is present whenever the flag is on.
        if (FeatureFlags.isAvailable()) {
            // Remind is offered only while the current time is still before remindTime.
            if (ApplicationBase.getCurrentTime() < movieCard.remindTime) {
                actionAdapter.add(new Action(3, ctx.getResources().getString(R.string.remind), null, AppCompatResources.getDrawable(ctx, R.drawable.ic_action_remind)));
                actions.add(new GuidedAction.Builder(ctx)
                                .id(3)
                                .hasNext(false)
                                .icon(AppCompatResources.getDrawable(ctx, R.drawable.ic_action_remind))
                                .title(getString(R.string.remind))
                                .build());
            }
            actionAdapter.add(new Action(2, ctx.getResources().getString(R.string.search), null, AppCompatResources.getDrawable(ctx, R.drawable.ic_action_search)));
            actions.add(new GuidedAction.Builder(ctx)
                    .id(2)
                    .hasNext(false)
                    .icon(AppCompatResources.getDrawable(ctx, R.drawable.ic_action_search))
                    .title(getString(R.string.search))
                    .build());
        }
        // Translate is the entry that leads to onAction case 1 and showNextCard, which cycles
        // through the ids.
        if (movieCard.getIds().size() > 1) {
            actionAdapter.add(new Action(1, ctx.getResources().getString(R.string.translate), null, AppCompatResources.getDrawable(ctx, R.drawable.ic_action_translate_round)));
            actions.add(new GuidedAction.Builder(ctx)
                    .id(1)
                    .hasNext(false)
                    .icon(AppCompatResources.getDrawable(ctx, R.drawable.ic_action_translate_round))
                    .title(getString(R.string.translate))
                    .build());
        }

        // The "more" header is prepended only when the list has entries and doesn't already start
        // with it.
        if (!actions.isEmpty()) {
            // getTitle gives a CharSequence, so it is turned into a String, and the test ignores
            // case; the header goes in at index 0, ahead of every action built above.
            if (!actions.get(0).getTitle().toString().equalsIgnoreCase(getString(R.string.action_more))) {
                // This id does not fit in an int, so the listener does not pass this entry on to
                // onAction.
                actions.add(0, new GuidedAction.Builder(ctx)
                        .id(-9223372036854775804L)
                        .title(getString(R.string.action_more))
                        .build());
            }
        }
        // Extra actions are appended after the header check, so they never decide whether the
        // header is added.
        actions.addAll(ApplicationBase.getExtraActions(getActivity()));
        infoPresenter.setActions(actions);
        // Ids reach onAction truncated to int, so each action id must fit in 32 bits to map onto
        // exactly one case there.
        infoPresenter.setActionListener(guidedAction -> {
            // Example: an action with id 4 passes the test and calls onAction(4, null); the holder
            // from this list is always null.
            if (guidedAction.getId() == (int) guidedAction.getId()) {
                onAction((int) guidedAction.getId(), null);
            }
        });
        // The flag is true only when more than two buttons were added.
        actionAdapter.setPresenterSelector(new ActionPresenterSelector(actionAdapter.size() > 2));
        // The selector is chosen from the final button count and set before the adapter reaches
        // overviewRow. Example: watch, remind and search make three buttons and give true;
        // translate alone gives false.
        overviewRow.setActionsAdapter(actionAdapter);
    }

    public final void setupRows() {
        // The series and seasons rows come first.
        buildRows();
        // This one selector, observer, is shared by the tag, link, screenshot, detail and
        // collection rows.
        ContentPresenterSelector observer = new ContentPresenterSelector(getActivity());
        // Create related content to add to bottom of details overview

        if (FeatureFlags.isAvailable() && FeatureFlags.isTestMode()) {
            // items is replaced only in test mode; the click handler later finds this block in
            // rowsAdapter through items.get(0), so outside test mode items keeps whatever it held
            // before.
            items = new ArrayList<>();
            // Six test items with indexes 1 to 6 are made.
            for (int i = 0; i < 6; i++) {
                MediaItem2 epi = new MediaItem2();
                epi.setTitle("TEST " + i);
                epi.setDescription("Description " + i);
                // The duration grows by two per item: i = 0 gives "2:00" and i = 5 gives "12:00".
                epi.setDuration("" + (i + 1) * 2 + ":00");
                epi.setIndex(i + 1);
                // Only the item with index 4, the fourth, is marked favorite.
                if (i == 3) {
                    epi.setFavorite(true);
                }
                items.add(epi);
            }
            rowsAdapter.add(new InfoRow("Порядок просмотра", "Убрать эл.", "Добавить эл."));
            // Appending at the current size puts each test item in as its own entry right after
            // the info row.
            rowsAdapter.addAll(rowsAdapter.size(), items);
        }

        // The tag row's header is the tags string upper-cased by CapsText, as are the links and
        // screenshots headers below.
        ArrayList<ContentItem2> tags = movieCard.getTags(getContext());
        // The tag row needs at least two tags; a single tag is not shown.
        if (tags.size() > 1) {
            ArrayObjectAdapter listRowGenres = new ArrayObjectAdapter(observer);
            for (ContentItem2 tag : tags) {
                listRowGenres.add(tag);
            }
            rowsAdapter.add(new CustomListRow2(
                    new HeaderItem(CapsText.toUpperCaseText(getContext(), getContext().getString(R.string.tags))),
                    listRowGenres));
        }

        // links may be null or empty, and then no row is added. Each MovieItem2 becomes a LinkItem
        // from its title, url and imageUrl; the click handler reads this item's title and image
        // URL back when opening it.
        if (movieCard.links != null && !movieCard.links.isEmpty()) {
            List<ContentItem2> listLists = new ArrayList<>();
            for (MovieItem2 item : movieCard.links) {
                listLists.add(new LinkItem(item.title, item.url, item.imageUrl));
            }
            ArrayObjectAdapter listRowLinks = new ArrayObjectAdapter(observer);
            for (ContentItem2 tag : listLists) {
                listRowLinks.add(tag);
            }
            rowsAdapter.add(new ListRow(
                    new HeaderItem(CapsText.toUpperCaseText(getContext(), getContext().getString(R.string.urls))),
                    listRowLinks));
        }

        // The row is built only when the value holds a comma, so a single screenshot URL gives no
        // row. Each entry is trimmed.
        if (!TextUtils.isEmpty(movieCard.getFrameUrl()) && movieCard.getFrameUrl().contains(",")) {
            List<ContentItem2> screenshots = new ArrayList<>();
            // split drops trailing empty strings but keeps inner ones: "a, b," gives two items, a
            // and b after trimming, while "a,,b" gives three, the middle one empty.
            for (String str: movieCard.getFrameUrl().split(",")) {
                screenshots.add(new ScreenshotItem("", "", str.trim()));
            }
            ArrayObjectAdapter listRowLinks = new ArrayObjectAdapter(observer);
            for (ContentItem2 tag : screenshots) {
                listRowLinks.add(tag);
            }
            rowsAdapter.add(new ListRow(
                    new HeaderItem(CapsText.toUpperCaseText(getContext(), getContext().getString(R.string.screenshots))),
                    listRowLinks));
        }

        if (FeatureFlags.isAvailable()) {
            // Appending at the current size puts every row from DetailRowBuilder after the rows
            // above, in the order it returns them. FeatureFlags.isAvailable also gates Remind and
            // Search in buildActions, so these rows and those actions appear together.
            rowsAdapter.addAll(rowsAdapter.size(), DetailRowBuilder.buildDetailRows(getActivity(), null, observer));
        }

        if (FeatureFlags.isScreenCollectionEnabled()) {
            // The collection row always holds one DossierItem; clicking it opens a CardFragment
            // for the whole card.
            ArrayObjectAdapter listRowDossier = new ArrayObjectAdapter(observer);
            List<ContentItem2> dossier = new ArrayList<>();
            dossier.add(new DossierItem(getString(R.string.screen_collection), movieCard.getCollectionId(), ""));
            for (ContentItem2 item : dossier) {
                listRowDossier.add(item);
            }
            // CustomListRow gets no header item here, unlike the other rows.
            rowsAdapter.add(new CustomListRow(listRowDossier));
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Arguments must hold a "card" entry, or the next line throws.
        movieCard = (MovieCard2) bundle.getSerializable("card");
        // The id stored in preferences replaces whatever current id came with the serialized card,
        // when it is one of this card's translations.
        String lastId = AppSettings.getLastId(getContext());
        if (movieCard.getIds().contains(lastId)) {
            movieCard.setCurrentId(lastId);
        }
        // playerActivate is read before the presenter below is made, which takes it as an
        // argument.
        playerActivate = bundle.getBoolean("player_activate");
        resetRows();

        setSubtitle(getString(R.string.details));

        Badge badge = movieCard.getBadge(getContext());
        if (badge != null) {
            badge.sizeDivisor = 6;
        }
        // The poster starts loading before the actions and rows are built.
        loadPoster(movieCard.getImageUrl(), badge);

        // An existing presenter is kept; it must exist before buildActions, which hands it the
        // action list.
        if (infoPresenter == null) {
            infoPresenter = new ChannelInfoPresenter(getActivity(), playerActivate);
        }

        buildActions();
        setupRows();

        // Read after setupRows, so the count includes every row it added.
        detailsPresenter.setSingleRow(rowsAdapter.size() == 1);

        setAdapter(rowsAdapter);

        // The item's type is tested in this order and the first match wins. Every branch that
        // opens a screen replaces R.id.content and adds the transaction to the back stack, so Back
        // returns to this fragment.
        setOnItemViewClickedListener((itemViewHolder, item, viewHolder, row) -> {
            if (item instanceof Action) {
                // Buttons of the overview row come here with their holder, which lets onAction
                // case 3 change the button's icon.
                onAction((int)((Action) item).getId(), itemViewHolder);
            } else if (item instanceof LinkItem) {
                LinkItem linkItem = (LinkItem) item;
                // The LinkItem was built in setupRows, so its title and image URL are those of the
                // MovieItem2 in movieCard.links; the last two arguments are empty strings.
                ApplicationBase.openUrl(getContext(), linkItem.getTitle(), linkItem.getImageUrl(), "", "");
            } else if (item instanceof DossierItem) {
                // The fragment wraps the whole card in a new ObjectValue, not the clicked
                // DossierItem, and passes true as its flag.
                Fragment fragment = CardFragment.newInstance(new ObjectValue(movieCard), true);
                // With transitions supported, this screen fades out and the new one enters with a
                // DetailsTransition; otherwise the fragment fade transition is used.
                if (AndroidUtils.supportsTransitions()) {
                    Transition fadeTransition = TransitionInflater.from(getActivity())
                            .inflateTransition(android.R.transition.fade);
                    setExitTransition(fadeTransition);
                    fragment.setSharedElementEnterTransition(new DetailsTransition());
                    // commitAllowingStateLoss does not throw after state is saved, but such a
                    // transaction can be lost if the activity is restored.
                    getFragmentManager().beginTransaction()
                            .replace(R.id.content, fragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                } else {
                    getFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(R.id.content, fragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
            } else if (item instanceof ObjectValue) {
                // The series row holds an ObjectValue wrapping movieCard, so clicking it lands
                // here; the new screen gets the clicked ObjectValue and the same player flag.
                CardDetailsFragment detailsFragment = CardDetailsFragment.newInstance((ObjectValue) item, playerActivate);
                // The presenter is reset before this screen is replaced.
                if (infoPresenter != null) {
                    infoPresenter.release();
                }
                if (AndroidUtils.supportsTransitions()) {
                    // The poster is found in the clicked item's view and given the transition name
                    // "share", which must match the name passed to addSharedElement below; a view
                    // without that id gives null.
                    ImageView imageView = (ImageView) itemViewHolder.view.findViewById(R.id.details_overview_poster);
                    Transition fadeTransition = TransitionInflater.from(getActivity())
                            .inflateTransition(android.R.transition.fade);
                    setExitTransition(fadeTransition);
                    detailsFragment.setSharedElementEnterTransition(new DetailsTransition());
                    detailsFragment.setEnterTransition(TransitionInflater.from(getActivity())
                            .inflateTransition(android.R.transition.fade));
                    ViewCompat.setTransitionName(imageView, "share");
                    getFragmentManager().beginTransaction()
                            .addSharedElement(imageView, "share")
                            .replace(R.id.content, detailsFragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                } else {
                    getFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(R.id.content, detailsFragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
            } else if (item instanceof SeasonItem || item instanceof TeamEntry || item instanceof PersonInfo) {
                // SeasonItem, TeamEntry and PersonInfo all open a CardDetailsFragment around the
                // clicked item; PersonInfo uses the plain factory, and the other two pass the
                // card's screen position.
                ObjectValue obj = new ObjectValue(item);
                if (infoPresenter != null) {
                    infoPresenter.release();
                }
                if (item instanceof PersonInfo) {
                    CardDetailsFragment photosFragment = CardDetailsFragment.newInstance(obj, playerActivate);
                    getFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                            .replace(R.id.content, photosFragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                } else {
                    int[] screenLocation = new int[2];
                    // getLocationOnScreen fills x into index 0 and y into index 1; a card drawn
                    // 240 pixels below the screen top passes top 240.
                    itemViewHolder.view.getLocationOnScreen(screenLocation);
                    // Only the vertical screen position is passed on; the horizontal one is always
                    // 0.
                    int left = 0;
                    int top = screenLocation[1];

                    // newInstanceAt takes the left and top computed above, so the new screen
                    // learns where the card sat.
                    CardDetailsFragment photosFragment = CardDetailsFragment.newInstanceAt(obj, playerActivate, left, top);
                    getFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                            .replace(R.id.content, photosFragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
            } else if (item instanceof EpisodeItem) {
                // The episode screen receives the whole card, not the clicked EpisodeItem, with
                // false as its flag.
                CardPosterFragment details3 = CardPosterFragment.newInstance(getActivity(), new ObjectValue(movieCard), false);
                getFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.content, details3)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            } else if (item instanceof ReviewItem) {
                // The clicked review is found in the list from DetailRowBuilder.sampleReviews by
                // equal text, so getText on the clicked item must not be null; its position tells
                // DetailsFragment where to start.
                ArrayList<ReviewItem> items = DetailRowBuilder.sampleReviews();
                // Falls back to the first review when no text matches; with duplicate texts the
                // earliest one wins.
                int position = 0;
                for (int i = 0; i < items.size(); i++) {
                    if (((ReviewItem) item).getText().equals(items.get(i).getText())) {
                        position = i;
                        break;
                    }
                }
                // DetailsFragment receives the whole review list along with the start position
                // found above.
                DetailsFragment detailsFragment = DetailsFragment.newInstance(items, position);
                getFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.content, detailsFragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            } else if (item instanceof ScreenshotItem) {

                // The list is rebuilt from getFrameUrl on each click. A value without a comma
                // yields one entry, and an empty or null value leaves the list empty.
                ArrayList<String> urls = new ArrayList<>();
                if (!TextUtils.isEmpty(movieCard.getFrameUrl())) {
                    if (movieCard.getFrameUrl().contains(",")) {
                        Collections.addAll(urls, movieCard.getFrameUrl().split(","));
                    } else {
                        urls.add(movieCard.getFrameUrl());
                    }
                }

                // indexOf needs an exact match and gives -1 otherwise; these entries are split
                // without trimming, while the row items were trimmed.
                int position = urls.indexOf(((ScreenshotItem) item).getUrl());
                // A position of -1 from indexOf goes to the gallery unchanged.
                ScreenshotGalleryFragment galleryFragment = ScreenshotGalleryFragment.newInstance(urls, position);
                getFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.content, galleryFragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            } else {
                // The test items went into rowsAdapter as rows of their own, so a click on one
                // arrives with row being that MediaItem2; other unmatched clicks do nothing.
                if (row instanceof MediaItem2) {
                    // Swaps the block of len entries starting at the first current item for a new
                    // list: 6 items become 2, and 2 become 8. items must be non-empty here or
                    // get(0) throws.
                    int pos = rowsAdapter.indexOf(items.get(0));

                    int len = items.size();
                    // 8 is above 5 as well, so the cycle continues 8 to 2 and 2 to 8 on each later
                    // click.
                    int max = len > 5 ? 2 : 8;

                    // pos and len are taken from the old list before items is replaced; the old
                    // block must still sit contiguously at pos for the removal to take exactly
                    // those rows.
                    items = new ArrayList<>();
                    rowsAdapter.removeItems(pos, len);
                    for (int i = 0; i < max; i++) {
                        MediaItem2 epi = new MediaItem2();
                        epi.setTitle("Replaced " + i);
                        epi.setDescription("Desc " + i);
                        epi.setDuration("" + (i + 1) * 2 + ":00");
                        epi.setIndex(i + 1);
                        // Integer division truncates toward zero: i = 0 gives (0 - 1) / 2 = 0 and
                        // matches, while i = 1 and i = 2 both give 0, so only the first new item
                        // is a favorite.
                        if (i == ((i - 1) / 2)) {
                            epi.setFavorite(true);
                        }
                        items.add(epi);
                    }
                    // Inserting at pos puts the new block where the old one was; rows after it
                    // move by max - len, for example up by 4 when 6 items become 2.
                    rowsAdapter.addAll(pos, items);

                    // Selection is posted 100 ms later rather than set straight after the adapter
                    // change.
                    new Handler().postDelayed(() ->
                            setSelectedPosition(pos, true), 100);
                }
            }
        });
    }

    /**
     * Ids 300, 6 and 304 close the activity with results 3333, 4444 and 5555; unknown ids do
     * nothing.
     */
    public final void onAction(int id, Presenter.ViewHolder viewHolder) {
        // Ids arrive from the button row with a holder and from the guided list with null; each
        // case stands alone, so the order of the cases does not matter.
        switch (id) {
            case 3:
                // Calls from the guided action list pass a null holder, so the reminder toggle
                // only runs for the button row.
                if (viewHolder != null) {
                    // The cast requires the holder to come from ActionPresenterSelector's action
                    // presenter, which the overview row's buttons use.
                    ActionPresenterSelector.ActionViewHolder holder = (ActionPresenterSelector.ActionViewHolder) viewHolder;
                    Drawable d = AppCompatResources.getDrawable(getContext(), R.drawable.ic_action_reminded);
                    Drawable d2 = AppCompatResources.getDrawable(getContext(), R.drawable.ic_action_remind);
                    // isReminded starts true, so the first press shows the reminded icon and
                    // clears the flag; each press flips icon and flag together.
                    if (isReminded.get()) {
                        isReminded.set(false);
                        holder.button.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                    } else {
                        isReminded.set(true);
                        holder.button.setCompoundDrawablesWithIntrinsicBounds(d2, null, null, null);
                    }
                    // The view is invalidated so that the new drawable is drawn.
                    holder.view.invalidate();
                }
                break;
            case 300:
                // The fragment may already be detached, in which case there is no activity to
                // finish.
                if (getActivity() != null) {
                    // The result is set before finish so it is in place when the activity closes;
                    // ids 6 and 304 follow the same pattern.
                    getActivity().setResult(3333);
                    getActivity().finish();
                }
                break;
            case 6:
                if (getActivity() != null) {
                    getActivity().setResult(4444);
                    getActivity().finish();
                }
                break;
            case 304:
                if (getActivity() != null) {
                    getActivity().setResult(5555);
                    getActivity().finish();
                }
                break;
            case 1:
                showNextCard();
                break;
            case 4:
                // The player opens only when movies is non-empty, whichever condition showed the
                // button.
                if (!movieCard.movies.isEmpty()) {
                    ((ActivityPoster) getActivity()).onWatch(movieCard);
                }
                break;
        }
    }
}
