/*
 * Shows a browse host's rows for one category, keeping them in step with the page map that
 * PageRepository publishes. onCreate reads the header id and title that newInstance stores as
 * arguments and subscribes pagesObserver, whose every call runs updateRows. updateRows drops rows
 * whose page is gone, inserts rows for new pages that pass the id or title filter, and refreshes
 * every row's cards. A selection listener keeps loadingMore, which isLoadingMore reports.
 * gridView, captured whenever a row is bound, is what focusFirstRow and selectRow act on.
 */
package app.ui;

import androidx.lifecycle.Observer;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.leanback.app.BrowseSupportFragmentCustom;
import androidx.leanback.app.RowsSupportFragmentCustom;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewSelectedListener;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.RowPresenter;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import team.halvatv.android.stb.atvcenter.daily.R;

public class CategoryRowsFragment extends RowsSupportFragmentCustom
        implements BrowseSupportFragmentCustom.MainFragmentAdapterProvider {

    /**
     * Picks card presenters for the rows that updateRows builds; it is set in onCreate before the
     * observer is registered.
     */
    public PresenterSelector presenterSelector;
    public ArrayObjectAdapter rowsAdapter;
    /**
     * Horizontal grid of whichever row was bound last; null until the first bind, so focusFirstRow
     * and selectRow do nothing before then.
     */
    public HorizontalGridView gridView;

    /**
     * Pixel offset from a dimension resource, handed to the row fragment in place of the
     * percentage that setAlignment receives.
     */
    public int topPadding;
    public boolean loadingMore = false;

    /**
     * Stays -1 without arguments; updateRows matches page numbers only when this is positive,
     * otherwise it matches headerTitle, and an empty title admits every page.
     */
    public int headerId = -1;
    public String headerTitle = "";

    @Override
    public BrowseSupportFragmentCustom.MainFragmentAdapter getMainFragmentAdapter() {
        return mainFragmentAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenterSelector = new ContentPresenterSelector(getActivity());

        final FragmentActivity context = getActivity();

        // newInstance writes both keys together, so the presence of the id key is enough to read
        // the title as well.
        if(getArguments()!=null && getArguments().containsKey(headerIdKey)) {
            headerId = getArguments().getInt(headerIdKey);
            headerTitle = getArguments().getString(headerTitleKey);
        }

        topPadding = getResources().getDimensionPixelOffset(R.dimen.row_fragment_top_padding_apps);

        // The adapter is created only once; the observer is registered on each onCreate and
        // removed again in onDestroy.
        if (rowsAdapter == null) {
            // The bind override stores each bound row's grid, so gridView always follows the
            // latest bind.
            rowsAdapter = new ArrayObjectAdapter(new SettingsRowPresenter() {
                @Override
                public void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
                    super.onBindRowViewHolder(vh, item);
                    gridView = ((ListRowPresenter.ViewHolder)vh).getGridView();
                }});
            setAdapter(rowsAdapter);
        }

        PageRepository repository = PageRepository.getInstance(context);
        // Stays registered until the removeObserver call in onDestroy.
        repository.observeForever(pagesObserver);

        // Lets the browse host know the content is ready; skipped while no host is attached.
        if(getMainFragmentAdapter()!=null && getMainFragmentAdapter().getFragmentHost()!=null) {
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }

        setOnItemViewClickedListener(new ItemClickListener(getActivity()));

        setOnItemViewSelectedListener(new BaseOnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Object row) {

                // Only card rows touch loadingMore; selections in other row types leave it
                // unchanged.
                if(row instanceof ChannelCardRow) {

                    boolean last = false;

                    if(getVerticalGridView()!=null && rowsAdapter!=null) {

                        // The flag can only be set in the last row, when it has over 15 cards in 2
                        // rows and AndroidUtils.isValidIndex rejects the index indexOf finds for
                        // the selected item, for example -1 when the item is not in that row's
                        // adapter.
                        if(getSelectedPosition() == rowsAdapter.size()-1) {
                            ChannelCardRow cardRow = (ChannelCardRow) row;
                            ObjectAdapter rowAdapter = cardRow.getAdapter();
                            if(rowAdapter.size()>15 && cardRow.getNumRows()==2) {
                                int index = indexOf(rowAdapter, item);
                                last = !AndroidUtils.isValidIndex(index);
                            }
                        }
                    }

                    loadingMore = last;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Pairs with the observeForever call in onCreate.
        PageRepository.getInstance(getActivity()).removeObserver(pagesObserver);
        super.onDestroy();
    }

    public void focusFirstRow() {

        // gridView is set only after a row is bound, so nothing happens before rows exist or while
        // the fragment is detached.
        if(gridView==null || !isAdded()) {
            return;
        }
        setSelectedPosition(0);
        // The first child may not be laid out yet, in which case only the selection changes.
        if(getVerticalGridView()!=null && getVerticalGridView().getChildAt(0)!=null) {
            getVerticalGridView().getChildAt(0).requestFocus();
        }

    }

    @Override
    public void setAlignment(int windowAlignmentOffsetPercent) {
        // The percentage is dropped and topPadding, a pixel value, is passed through the same
        // parameter.
        super.setAlignment(topPadding);
    }

    public static String headerIdKey = "header_id";
    public static String headerTitleKey = "header_title";

    /**
     * A ContentHeaderItem contributes its tag, which must be a Long or the unboxing cast throws;
     * any other header contributes its own id. Either value is narrowed to int, so values outside
     * int range wrap.
     */
    public static CategoryRowsFragment newInstance(HeaderItem headerItem) {

        CategoryRowsFragment fragment;
        fragment = new CategoryRowsFragment();
        Bundle arguments = new Bundle();
        if(headerItem instanceof ContentHeaderItem) {
            arguments.putInt(headerIdKey, (int) ((long) ((ContentHeaderItem)headerItem).getTag()));
        } else {
            arguments.putInt(headerIdKey, (int) ((long) headerItem.getId()));
        }
        arguments.putString(headerTitleKey, headerItem.getName());
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Every delivery goes to updateRows, which returns at once for a null map.
     */
    public Observer<HashMap<Long, PageSource>> pagesObserver = new Observer<HashMap<Long, PageSource>>() {

        @Override
        public void onChanged(@Nullable HashMap<Long, PageSource> menuItemRows) {
            updateRows(menuItemRows);
        }
    };

    public BrowseSupportFragmentCustom.MainFragmentAdapter mainFragmentAdapter =
            new BrowseSupportFragmentCustom.MainFragmentAdapter<CategoryRowsFragment>(this);

    /**
     * Linear search by equals, returning the first match or -1; entries must be non-null because
     * equals is called on them.
     */
    public final int indexOf(ObjectAdapter adapter, Object item) {
        for(int i=0; i<adapter.size(); i++) {
            if(adapter.get(i).equals(item)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Merges the page map into rowsAdapter, leaving rows that already exist where they are.
     */
    public final void updateRows(HashMap<Long, PageSource> pages) {

        if(pages==null || rowsAdapter==null) {
            return;
        }
        // отсев
        int i = 0;
        // Rows with a non-negative id missing from pages are removed. i advances only when nothing
        // was removed, because removal shifts the next row into slot i. Rows with negative ids are
        // always kept.
        while(i<rowsAdapter.size()) {
            ChannelCardRow row = ((ChannelCardRow)rowsAdapter.get(i));
            long rowId = row.getId();
            if(rowId>=0 && pages.containsKey(rowId)==false) {
                rowsAdapter.removeItems(i, 1);
            } else {
                i++;
            }
        }
        // текущие позиции строк по id
        HashMap<Long, Integer> positionerBefo = new HashMap<>();
        // Id to position of each surviving row, used below to place new rows next to existing
        // ones.
        for(i=0; i<rowsAdapter.size(); i++) {
            positionerBefo.put(((ChannelCardRow)rowsAdapter.get(i)).getId(), i);
        }

        ArrayList<PageSource> list = PageRepository.buildPageList(getActivity(), pages);
        if(list!=null) {
            // map[i] is the adapter position of the i-th listed page, or -1 when that page has no
            // row yet.
            int[] map = new int[list.size()];

            for (i = 0; i < list.size(); i++) {
                PageSource page = list.get(i);
                Long id = page.info.id;
                if (positionerBefo.containsKey(id)) {
                    int cachedId = positionerBefo.get(id);
                    map[i] = cachedId;
                } else {
                    map[i] = -1;
                }
            }

            // After a page that already has a row, the point moves just past that row; after each
            // inserted row it moves one further.
            int posintionInList = 0; // where to add
            // Example: rows [A, B] and list [A, X, B] give map [0, -1, 1]; A sets the point to 1,
            // X goes in at 1 and B's entry becomes 2, then B moves the point to 3.
            for (i = 0; i < list.size(); i++) {

                if (map[i] == -1) {
                    PageSource page = list.get(i);

                    ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(presenterSelector);

                    if(page.cards!=null) {
                        ArrayList<DealItem> dealItems = new ArrayList<>();
                        for(PageCard page1 : page.cards) {
                            dealItems.add(new DealItem(page1));
                        }
                        listRowAdapter.addAll(0, dealItems);
                    }

                    boolean caseIs;
                    if(headerId>0) {
                        caseIs = headerId==page.number; // по Id
                    } else {
                        caseIs = headerTitle.isEmpty() || headerTitle.equalsIgnoreCase(page.name); // по отображаемому
                    }

                    if(caseIs) {// фильтрация
                        // Inserts at the point while it lies inside the adapter, otherwise
                        // appends. Each new row gets 2 and 15 as its last two arguments, and pages
                        // of type "DO" get the cloud icon while all others get the manual one.
                        if(rowsAdapter.size()>posintionInList) {
                            rowsAdapter.add(posintionInList, new ChannelCardRow(new ChannelHeaderItem(page.info.id, page.name, page.faviconUrl, page.info.type.equals("DO") ? R.drawable.ic_menu_deals_cloud : R.drawable.ic_menu_deals_manual), listRowAdapter, 2, 15 ));
                        } else {
                            rowsAdapter.add(new ChannelCardRow(new ChannelHeaderItem(page.info.id, page.name, page.faviconUrl, page.info.type.equals("DO") ? R.drawable.ic_menu_deals_cloud : R.drawable.ic_menu_deals_manual), listRowAdapter, 2, 15));
                        }
                    }

                    // Every later page with an existing row has moved down one slot, so its
                    // recorded position is bumped.
                    for(int j=i+1; j<list.size(); j++) {
                        if(map[j]>-1) {
                            map[j] = map[j] + 1;
                        }
                    }
                    posintionInList++;
                } else {
                    posintionInList = map[i] + 1;
                }
            }
        }

        // Marks all items of every row as changed, so rows that were kept also redraw their cards.
        for (i = 0; i < rowsAdapter.size(); i++) {
            ListRow row = (ListRow) rowsAdapter.get(i);
            if (row != null) {
                ObjectAdapter adapter = row.getAdapter();
                adapter.notifyItemRangeChanged(0, adapter.size());
            }
        }

        Log.w("~~~","End build");
    }

    /**
     * Changes the selection inside the last bound row's horizontal grid; skipped when no row has
     * been bound or the position is already selected.
     */
    public void selectRow(int position) {
        if(gridView!=null) {
            if(gridView.getSelectedPosition()!=position) {
                gridView.setSelectedPosition(position);
            }
        }
    }

    public void selectItem(int position) {
        selectRow(position);
    }

    public void refresh() {
        focusFirstRow();
    }

    /**
     * False until the adapter exists; otherwise compares the selected row with the last adapter
     * index.
     */
    public boolean isLastRowFocused() {
        return rowsAdapter != null && getSelectedPosition() == rowsAdapter.size() - 1;
    }
}
