/*
 * Shows movie sources as leanback rows of film cards and keeps them in step with the shared
 * MovieLiveData map, either for every source or for the one source picked by a header id or title.
 * The factory methods store the player flag and header in the arguments, and onCreate reads them
 * before choosing which observers to register. rebuildRows drops rows whose source has left the
 * map, inserts rows for new sources in sorted order, and rebinds every card. refreshRows only does
 * the removal pass. onDestroy unregisters both observers, and the remaining public methods move
 * the selection and focus between rows and cards.
 */
package app.ui;

import androidx.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import androidx.leanback.app.BrowseSupportFragmentCustom;
import androidx.leanback.app.RowsSupportFragmentCustom;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;
import androidx.fragment.app.Fragment;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import team.anterra.player.ActivityMain;
import team.halvatv.android.stb.atvcenter.daily.R;

public class FilmRowsFragment extends RowsSupportFragmentCustom implements BrowseSupportFragmentCustom.MainFragmentAdapterProvider {
    ContentPresenterSelector presenterSelector;
    ArrayObjectAdapter rowsAdapter;

    protected static String headerTitleKey = "header_title";
    protected static String headerIdKey = "header_id";

    boolean playerActivate = false;
    protected int headerId = -1;
    protected String headerTitle = "";
    private int topPadding;
    /**
     * Stored in fields rather than passed as fresh method references, because removeObserver in
     * onDestroy must receive the same instances that were registered.
     */
    private Observer<HashMap<Long, MovieSource>> rebuildObserver = this::rebuildRows;
    private Observer<HashMap<Long, MovieSource>> refreshObserver = this::refreshRows;
    /**
     * Holds the card grid of whichever row was bound most recently; it stays null until a row is
     * bound.
     */
    protected HorizontalGridView horizontalGrid;
    private Context context = null;

    public static FilmRowsFragment newInstance(boolean playerActivate) {
        FilmRowsFragment f = new FilmRowsFragment();
        Bundle args = new Bundle();
        args.putBoolean("player_activate",playerActivate);
        f.setArguments(args);
        return f;
    }

    @Override
    public void setAlignment(int windowAlignOffsetTopPercent) {
        super.setAlignment(topPadding);
    }

    /**
     * Records which source the new fragment shows. For a ContentHeaderItem the Long tag is the id,
     * otherwise the header's own id is used, narrowed to int in both cases. The header name is
     * also stored, for the title match in rebuildRows.
     */
    public static  Fragment newInstance(boolean playerActivate, HeaderItem headerItem) {
        Fragment f = new FilmRowsFragment();
        Bundle b = new Bundle();
        b.putBoolean("player_activate",playerActivate);
        if (headerItem instanceof ContentHeaderItem) {
            final long tag = (long) ((ContentHeaderItem)headerItem).getTag();
            b.putInt(headerIdKey, (int) tag);
        } else {
            b.putInt(headerIdKey, (int) headerItem.getId());
        }
        b.putString(headerTitleKey, headerItem.getName());
        f.setArguments(b);
        return f;
    }

    private BrowseSupportFragmentCustom.MainFragmentAdapter mainFragmentAdapter = new BrowseSupportFragmentCustom.MainFragmentAdapter(this);

    @Override
    public BrowseSupportFragmentCustom.MainFragmentAdapter getMainFragmentAdapter() {
        return mainFragmentAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenterSelector = new ContentPresenterSelector(getActivity());
        // Assumes the host activity is an ActivityMain; otherwise the cast throws.
        presenterSelector.flagValue = ((ActivityMain)getActivity()).getFlagValue();
        context = getActivity();
        if (getArguments() != null) {
            playerActivate = getArguments().getBoolean("player_activate");
            // The title is read only when an id is present, so a fragment made by the one-argument
            // factory keeps headerId -1 and an empty title, which shows every source.
            if(getArguments().containsKey(headerIdKey)) {
                headerId = getArguments().getInt(headerIdKey);
                headerTitle = getArguments().getString(headerTitleKey);
            }
        }
        topPadding = getResources().getDimensionPixelOffset(R.dimen.row_fragment_top_padding_apps);
        // Runs only on the first create. A retained adapter already has its observers, so this
        // guard keeps them from being registered twice.
        if (rowsAdapter == null) {
            SettingsRowPresenter listRowPresenter = new SettingsRowPresenter() {
                @Override
                public void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
                    super.onBindRowViewHolder(vh, item);
                    // Keeps the card grid of each row as it is bound, so setHorizontalPosition and
                    // focusFirstRow can act on it.
                    horizontalGrid = ((ListRowPresenter.ViewHolder) vh).getGridView();
                }

            };
            rowsAdapter = new ArrayObjectAdapter(listRowPresenter);
            setAdapter(rowsAdapter);
            // With header id 42 only the removal-only refresh runs, with 41 only the full rebuild
            // runs, and any other id registers both.
            if(headerId == 42)
                MovieLiveData.getInstance(context).observeForever(refreshObserver);
            else if (headerId == 41)
                MovieLiveData.getInstance(context).observeForever(rebuildObserver);
            else {
                MovieLiveData.getInstance(context).observeForever(rebuildObserver);
                MovieLiveData.getInstance(context).observeForever(refreshObserver);
            }
        }

        // Tells the browse host that this fragment's content is ready, when a host is attached.
        if (getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null) {
            getMainFragmentAdapter()
                    .getFragmentHost()
                    .notifyDataReady(getMainFragmentAdapter());
        }
        setOnItemViewClickedListener(new ItemClickListener(getActivity(), playerActivate));

    }

    @Override
    public void onDestroy() {
        MovieLiveData.getInstance(context).removeObserver(rebuildObserver);
        MovieLiveData.getInstance(context).removeObserver(refreshObserver);
        super.onDestroy();
    }

    /**
     * Merges the map into the existing rows rather than clearing them, so rows that remain keep
     * their position and cards.
     */
    private void rebuildRows(HashMap<Long, MovieSource> linksHashMap) {

        if(linksHashMap!=null && rowsAdapter!=null) {
            int i;
            for (i = 0; i < rowsAdapter.size(); ) {
                ChannelCardRow cardRow = (ChannelCardRow) rowsAdapter.get(i);
                long source = cardRow.getId();
                // Rows with a negative id are never removed; any other row is dropped once its id
                // is missing from the map. The index only advances when nothing was removed.
                if (source >= 0 && !linksHashMap.containsKey(source)) {
                    rowsAdapter.removeItems(i, 1);
                } else
                    i++;
            }

            // Maps each remaining row id to its current index in the adapter.
            HashMap<Long, Integer> serverRowPos = new HashMap<>();
            for (i = 0; i < rowsAdapter.size(); i++) {
                ChannelCardRow cardRow = (ChannelCardRow) rowsAdapter.get(i);
                serverRowPos.put(cardRow.getId(), i);
            }
            Log.w("~~~", "RowsAdapter data film "+linksHashMap.size());
            ArrayList<MovieSource> linkArray = MovieLiveData.toSortedList(context, linksHashMap);
            if(linkArray!=null) {
                Log.w("~~~", "RowsAdapter sortedList film "+linkArray.size());
                // For each source in sorted order, arrayPos holds the index of its existing row,
                // or -1 when it has no row yet.
                int[] arrayPos = new int[linkArray.size()];
                for (i = 0; i < linkArray.size(); i++) {
                    Long linkId = linkArray.get(i).id;
                    if (serverRowPos.containsKey(linkId)) {
                        arrayPos[i] = serverRowPos.get(linkId);
                    } else {
                        arrayPos[i] = -1;
                    }
                }

                // offset is where the next new row goes: just after the last existing row met in
                // sorted order. Example: rows [5,9] and sorted ids [3,5,7,9] give arrayPos
                // [-1,0,-1,1]. Row 3 is inserted at 0, which shifts arrayPos to [-1,1,-1,2].
                // Meeting 5 sets offset to 2, row 7 is inserted at 2, and the result is [3,5,7,9].
                int offset = 0;
                int listPos;
                for (i = 0; i < linkArray.size(); i++) {
                    if (arrayPos[i] == -1) {// в массиве нет еще такого клиента
                        MovieSource linkBuff = linkArray.get(i);
                        ArrayObjectAdapter ciarrayObjectAdapter = new ArrayObjectAdapter(presenterSelector);
                        ArrayList<FilmListItem> epghosts = new ArrayList<>();
                        if (linkBuff.cards != null) {
                            for (MovieCard2 linkBuffListVision : linkBuff.cards)
                                epghosts.add(new FilmListItem(linkBuffListVision));
                            ciarrayObjectAdapter.addAll(0, epghosts);
                        }

                        boolean add = false;
                        // A positive header id admits only the matching source. A zero or negative
                        // id admits every source when the title is empty, otherwise only a source
                        // whose name matches the title regardless of case. A source that is not
                        // admitted leaves offset and arrayPos unchanged.
                        if (headerId > 0 && headerId == linkBuff.id)
                            add = true;
                        else if (headerId <= 0) {
                            if (headerTitle.isEmpty() || headerTitle.equalsIgnoreCase(linkBuff.name))
                                add = true;
                        }

                        if (add) {
                            // The row icon depends on whether the source info type equals "FO".
                            rowsAdapter.add(offset, new ChannelCardRow(new ChannelHeaderItem(linkBuff.id, linkBuff.name, linkBuff.faviconUrl, (linkBuff.info.type.equals("FO")) ? R.drawable.ic_menu_movie_cloud : R.drawable.ic_menu_movie_manual), ciarrayObjectAdapter, 2, Integer.MAX_VALUE));
                            for (listPos = i + 1; listPos < linkArray.size(); listPos++) {
                                if (arrayPos[listPos] > -1)
                                    arrayPos[listPos]++; // При вставке строки другие строки надо двигать, иначе расссинхрон.
                            }
                            offset++;
                        }

                    } else {
                        offset = arrayPos[i] + 1;
                    }
                }
            }

            // Notifies every card in every row so that cards in rows that were kept rebind to any
            // changed data.
            for (i = 0; i < rowsAdapter.size(); i++) {
                ListRow cRow = (ListRow)rowsAdapter.get(i);
                if(cRow!=null)
                    cRow.getAdapter().notifyItemRangeChanged(0, cRow.getAdapter().size());
            }

            Log.w("~~~", "RowsAdapter End build "+rowsAdapter.size());
        }
    }
    /**
     * Applies only the removal pass of rebuildRows and never adds rows or rebinds cards.
     */
    private void refreshRows(HashMap<Long, MovieSource> linksHashMap) {

        if(linksHashMap!=null && rowsAdapter!=null) {
            int i;
            for (i = 0; i < rowsAdapter.size(); ) {
                ChannelCardRow cardRow = (ChannelCardRow) rowsAdapter.get(i);
                long source = cardRow.getId();
                if (source >= 0 && !linksHashMap.containsKey(source)) {
                    rowsAdapter.removeItems(i, 1);
                } else
                    i++;
            }

            HashMap<Long, Integer> serverRowPos = new HashMap<>();
            for (i = 0; i < rowsAdapter.size(); i++) {
                ChannelCardRow cardRow = (ChannelCardRow) rowsAdapter.get(i);
                serverRowPos.put(cardRow.getId(), i);
            }
            Log.w("~~~", "RowsAdapter data film "+linksHashMap.size());
            Log.w("~~~", "RowsAdapter End build "+rowsAdapter.size());
        }
    }
    public void selectItem(int position) {
        setSelectedPosition(position);
    }

    public void refresh() {
        // A null current value is ignored by the null check in rebuildRows.
        rebuildRows(MovieLiveData.getInstance(context).getValue());
    }

    /**
     * Changes the selection only when it differs, so no redundant selection events are raised.
     */
    public void setHorizontalPosition(int pos) {
        if(horizontalGrid!=null) {
            if(horizontalGrid.getSelectedPosition()!=pos)
                horizontalGrid.setSelectedPosition(pos);
        }
    }
    public void focusFirstRow() {
        if(horizontalGrid!=null&&isAdded()) {
            // Selects the first row, then gives focus to its view if that view is already laid
            // out.
            setSelectedPosition(0);
            if (getVerticalGridView() != null && getVerticalGridView().getChildAt(0) != null) {
                getVerticalGridView().getChildAt(0).requestFocus();
            }
        }
    }

}
