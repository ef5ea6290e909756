package app.ui;
import android.os.Bundle;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Details screen that adds a series row and a seasons row for serial cards, then applies a content
 * mode for either kind of card.
 */
public class CardDetailsFragment3 extends BaseDetailsFragment {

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
    public static CardDetailsFragment3 newInstance(MovieCard2 card, boolean playerActivate) {
        CardDetailsFragment3 fragment = new CardDetailsFragment3();
        Bundle args = new Bundle();
        args.putSerializable("card", card);
        args.putBoolean("player_activate", playerActivate);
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
        if (card.isSerial) {
            contentMode = 1;

            //series row
            ArrayObjectAdapter seriesAdapter = new ArrayObjectAdapter(new ContentPresenterSelector(getActivity()));
            List<ContentItem2> seriesList = new ArrayList<>();
            // The series row always holds exactly one item, wrapping the whole card. The loop over
            // the list adds only that item.
            seriesList.add(new ObjectValue(card));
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
            rowsAdapter.add(new HeaderListRow(new HeaderItem(getString(R.string.seasons)), seasonsAdapter));
            // Read the size right after adding the seasons row, so the index lands on that row
            // even if other rows were added before buildRows. With three rows already present, the
            // series row sits at 3 and this yields 4.
            seasonsRowIndex = rowsAdapter.size() - 1;
        } else {
            contentMode = 0;
        }

        // Runs after both branches, so the mode is applied only once the rows are in rowsAdapter.
        // It receives 1 for a serial and 0 otherwise.
        applyContentMode(contentMode);
    }

}
