/*
 * Shows app rows inside a leanback browse screen, filled from two observed feeds: recommended app
 * blocks and installed app lists. onCreate uses the header id passed by newInstance to choose
 * which feed or feeds to observe, and each change edits rowsAdapter in place through updateSources
 * or updateInstalledApps. updateSources drops only missing rows with non-negative ids, and
 * updateInstalledApps manages only rows with negative ids, so both can share one adapter. A
 * selection listener keeps loadPending current, and appGrid, captured when a row binds, lets
 * callers move the selected card.
 */
package app.ui;

import androidx.lifecycle.Observer;
import android.content.Context;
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
import android.util.LongSparseArray;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import team.halvatv.android.stb.atvcenter.daily.R;

public class ChannelRowsFragment extends RowsSupportFragmentCustom implements BrowseSupportFragmentCustom.MainFragmentAdapterProvider {
    public static String headerTitleKey = "header_title";
    public static String headerIdKey = "header_id";
    public ArrayObjectAdapter rowsAdapter;
    public PresenterSelector presenterSelector;
    /**
     * Set by the selection listener when the last row is selected on an item that is not found in
     * that row's adapter; read through isLoadPending.
     */
    public boolean loadPending = false;
    /**
     * Stays -1 until the arguments supply a header id; 21 and 22 each pick a single feed in
     * onCreate, and any other value may observe both.
     */
    public int sourceType = -1;
    /**
     * Empty means no filter; otherwise rows are added only when their name matches this title,
     * ignoring case.
     */
    public String headerTitle = "";
    public Context context = null;
    public int topPadding;
    public Observer<HashMap<Long, AppBlock>> sourcesObserver = new Observer<HashMap<Long, AppBlock>>() {
        @Override
        public void onChanged(@Nullable HashMap<Long, AppBlock> sources) {
            updateSources(sources);
        }
    };
    public Observer<LongSparseArray<Pair<String, ArrayList<AppInfoItem>>>> installedAppsObserver =
            new Observer<LongSparseArray<Pair<String, ArrayList<AppInfoItem>>>>() {
        @Override
        public void onChanged(@Nullable LongSparseArray<Pair<String, ArrayList<AppInfoItem>>> appListChanges) {
            updateInstalledApps(appListChanges);
        }
    };
    /**
     * Grid of whichever row was bound most recently; it is null until a row binds, and while it is
     * null focusFirstRow and selectGridPosition do nothing.
     */
    public HorizontalGridView appGrid;

    public BrowseSupportFragmentCustom.MainFragmentAdapter mainFragmentAdapter
            = new BrowseSupportFragmentCustom.MainFragmentAdapter(this);

    @Override
    public BrowseSupportFragmentCustom.MainFragmentAdapter getMainFragmentAdapter() {
        return mainFragmentAdapter;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenterSelector = new ContentPresenterSelector(getActivity());
        context = getActivity();
        // Arguments are optional; without a header id, sourceType stays -1 and the final branch
        // below may observe both feeds.
        if (getArguments() != null && getArguments().containsKey(headerIdKey)) {
            sourceType = getArguments().getInt(headerIdKey);
            headerTitle = getArguments().getString(headerTitleKey);
        }
        topPadding = getResources().getDimensionPixelOffset(R.dimen.row_fragment_top_padding_apps);
        // The adapter and the observers are set up only once per instance; the observeForever
        // registrations stay until onDestroy removes them.
        if (rowsAdapter == null) {
            SettingsRowPresenter rowPresenter = new SettingsRowPresenter() {
                @Override
                public void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
                    super.onBindRowViewHolder(holder, item);
                    appGrid = ((ListRowPresenter.ViewHolder) holder).getGridView();
                }
            };
            rowsAdapter = new ArrayObjectAdapter(rowPresenter);
            setAdapter(rowsAdapter);

            // Header 21 shows only the recommended app rows, header 22 only the device app rows
            if (sourceType == 21 && FeatureFlags.isRecommendedAppsEnabled()) {
                AppUpdater.getInstance(context).observeForever(sourcesObserver);
            } else if (sourceType == 22 && FeatureFlags.isInstalledAppsEnabled()
                    && AppSettings.isInstalledAppsVisible(context)) {
                InstalledAppsLiveData.getInstance(context).observeForever(installedAppsObserver);
            } else {
                if (FeatureFlags.isRecommendedAppsEnabled()) {
                    AppUpdater.getInstance(context).observeForever(sourcesObserver);
                }
                if (FeatureFlags.isInstalledAppsEnabled() && AppSettings.isInstalledAppsVisible(context)) {
                    InstalledAppsLiveData.getInstance(context).observeForever(installedAppsObserver);
                }
            }
        }
        // Signals the hosting browse fragment through the main fragment adapter, but only when a
        // host is attached.
        if (getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null) {
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
        setOnItemViewClickedListener(new ItemClickListener(getActivity()));
        setOnItemViewSelectedListener(new BaseOnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
                // loadPending is set only when the last row is selected, that row's adapter holds
                // more than 15 items, getNumRows returns 2, and AndroidUtils.isValidIndex rejects
                // the index that indexOfRow found for the item.
                if (row instanceof ChannelCardRow) {
                    if (getVerticalGridView() != null
                            && rowsAdapter != null
                            && getSelectedPosition() == rowsAdapter.size() - 1) {
                        ChannelCardRow channelCardRow = (ChannelCardRow) row;
                        if (channelCardRow.getAdapter().size() > 15) {
                            if (channelCardRow.getNumRows() == 2) {
                                if (!AndroidUtils.isValidIndex(indexOfRow(channelCardRow.getAdapter(), item))) {
                                    loadPending = true;
                                    return;
                                }
                            }
                        }
                    }
                    // Any other selection in a card row clears the flag; a selection in a row of
                    // another type leaves it unchanged.
                    loadPending = false;

                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // context is set in onCreate; both observers are removed whichever of them were
        // registered.
        if (context != null) {
            AppUpdater.getInstance(context).removeObserver(sourcesObserver);
            InstalledAppsLiveData.getInstance(context).removeObserver(installedAppsObserver);
        }
        super.onDestroy();
    }

    public void focusFirstRow() {
        // Needs a bound row and an attached fragment; focus goes to the first child view of the
        // vertical grid.
        if (appGrid != null && isAdded()) {
            setSelectedPosition(0);
            if (getVerticalGridView() != null && getVerticalGridView().getChildAt(0) != null) {
                getVerticalGridView().getChildAt(0).requestFocus();
            }
        }
    }

    @Override
    public void setAlignment(int windowAlignOffsetFromTop) {
        // Ignores the offset passed in and always aligns with the top padding read from resources
        // in onCreate.
        super.setAlignment(topPadding);
    }

    public static ChannelRowsFragment newInstance(HeaderItem sourceItem) {
        ChannelRowsFragment f = new ChannelRowsFragment();
        Bundle args = new Bundle();
        // The header's long id is narrowed to int so that it matches the getInt call in onCreate.
        args.putInt(headerIdKey, (int) sourceItem.getId());
        args.putString(headerTitleKey, sourceItem.getName());
        f.setArguments(args);
        return f;
    }

    /**
     * Linear scan using equals on each adapter item; returns the first matching index, or -1 when
     * nothing matches.
     */
    public final int indexOfRow(ObjectAdapter adapter, Object row) {
        for (int i = 0; i < adapter.size(); i++) {
            if (adapter.get(i).equals(row)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isLoadPending() {
        return loadPending;
    }

    public void selectGridPosition(int position) {
        if (appGrid != null) {
            // Skips the call when the grid is already at that position.
            if (appGrid.getSelectedPosition() != position) {
                appGrid.setSelectedPosition(position);
            }
        }
    }

    public final void updateSources(HashMap<Long, AppBlock> sources) {
        // The first phase prunes rows in place; i advances only when the current row stays,
        // because a removal shifts the next row into slot i.
        if (sources != null && rowsAdapter != null) {
            int i = 0;
            while (i < rowsAdapter.size()) {
                long rowId = ((ChannelCardRow) rowsAdapter.get(i)).getId();
                if (rowId >= 0 && !sources.containsKey(rowId)) {
                    rowsAdapter.removeItems(i, 1);
                    continue;
                }
                AppBlock updatedRow = sources.get(rowId);
                // A row is also dropped when the block's id differs from its header id or the
                // channel lists differ.
                if (updatedRow != null
                        && (updatedRow.id != ((ChannelCardRow) rowsAdapter.get(i)).getHeaderItem().getId()
                        || !sameChannels(updatedRow.getChannels(), (ArrayObjectAdapter) ((ChannelCardRow) rowsAdapter.get(i)).getAdapter()))) {
                    rowsAdapter.removeItems(i, 1);
                    continue;
                }
                i++;
            }
            // Maps the id of each row that survived to its adapter position, so new blocks can be
            // placed relative to the rows that were kept.
            HashMap<Long, Integer> oldRows = new HashMap<>();
            for (int j = 0; j < rowsAdapter.size(); j++) {
                long rowId = ((ChannelCardRow) rowsAdapter.get(j)).getId();
                oldRows.put(rowId, j);
            }
            ArrayList<AppBlock> newBlocks = AppUpdater.buildBlocks(getActivity(), sources);
            if (newBlocks != null) {
                int[] newRowPositions = new int[newBlocks.size()];
                for (int j = 0; j < newBlocks.size(); j++) {
                    AppBlock app = newBlocks.get(j);
                    if (oldRows.containsKey(app.id)) {
                        newRowPositions[j] = oldRows.get(app.id);
                    } else {
                        newRowPositions[j] = -1;
                    }
                }
                // addedRows is the insertion point: one past the last kept row seen so far, or one
                // past the last insert. Example: kept rows A at 0 and C at 1 with blocks A, B, C
                // give positions 0, -1, 1. A sets addedRows to 1, B is inserted at 1 and C's
                // recorded position moves to 2, then C sets addedRows to 3, leaving A, B, C.
                int addedRows = 0;
                for (int j = 0; j < newBlocks.size(); j++) {
                    if (newRowPositions[j] == -1) {
                        AppBlock app = newBlocks.get(j);
                        ArrayObjectAdapter itemAdapter = new ArrayObjectAdapter(presenterSelector);
                        ArrayList<RecommendedAppItem> channels = app.getChannels();
                        if (channels != null) {
                            itemAdapter.addAll(0, channels);
                        }
                        if (headerTitle.isEmpty() || headerTitle.equalsIgnoreCase(app.name)) {
                            ChannelCardRow row;
                            // Inserts at the insertion point while it lies inside the list, and
                            // appends otherwise; both branches build the same row.
                            if (rowsAdapter.size() > addedRows) {
                                row = new ChannelCardRow(new ChannelHeaderItem(app.id, app.name,
                                        app.faviconUrl,
                                        app.isOperator ? R.drawable.ic_menu_apps_operator : R.drawable.ic_menu_apps_user),
                                        itemAdapter, 2, 15);
                                rowsAdapter.add(addedRows, row);
                            } else {
                                row = new ChannelCardRow(new ChannelHeaderItem(app.id, app.name,
                                        app.faviconUrl,
                                        app.isOperator ? R.drawable.ic_menu_apps_operator : R.drawable.ic_menu_apps_user),
                                        itemAdapter, 2, 15);
                                rowsAdapter.add(row);
                            }
                        }
                        // Every later kept row has moved down by one, so its recorded position is
                        // bumped to stay accurate.
                        for (int k = j + 1; k < newBlocks.size(); k++) {
                            if (newRowPositions[k] > -1) {
                                newRowPositions[k]++;
                            }
                        }
                        addedRows++;
                    } else {
                        addedRows = newRowPositions[j] + 1;
                    }
                }
            }
            // Notifies the full item range of every row so visible cards rebind, including rows
            // whose object was kept.
            for (int j = 0; j < rowsAdapter.size(); j++) {
                ListRow currentRow = (ListRow) rowsAdapter.get(j);
                if (currentRow != null) {
                    currentRow.getAdapter().notifyItemRangeChanged(0, currentRow.getAdapter().size());
                }
            }
        }
    }

    /**
     * Order-sensitive: lists match only when their sizes are equal and the items are equal one by
     * one, so any difference in length is a mismatch.
     */
    public final boolean sameChannels(ArrayList<RecommendedAppItem> news, ArrayObjectAdapter olds) {
        if (news.size() == olds.size()) {
            for (int i = 0; i < news.size(); i++) {
                if (!news.get(i).equals(olds.get(i))) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    public final void updateInstalledApps(LongSparseArray<Pair<String, ArrayList<AppInfoItem>>> appListChanges) {
        // Only rows with negative ids are treated as installed-app rows; all other rows are left
        // to updateSources.
        if (rowsAdapter != null && appListChanges != null) {
            HashSet<Long> keysToRemove = new HashSet<>();
            HashSet<Long> updatedKeys = new HashSet<>();
            for (int i = 0; i < rowsAdapter.size(); i++) {
                ChannelCardRow row = (ChannelCardRow) rowsAdapter.get(i);
                long rowId = row.getId();
                if (rowId < 0) {
                    // A row whose key maps to a non-null list has its contents replaced in place;
                    // every other such row is marked for removal after the inserts.
                    Pair<String, ArrayList<AppInfoItem>> pair = appListChanges.get(rowId);
                    // Update rows still present
                    if (pair != null && pair.second != null) {
                        ArrayObjectAdapter adapter = (ArrayObjectAdapter) row.getAdapter();
                        adapter.clear();
                        adapter.addAll(0, pair.second);
                        updatedKeys.add(rowId);
                    } else {
                        keysToRemove.add(rowId);
                    }
                }
            }
            // Add new rows
            for (int i = 0; i < appListChanges.size(); i++) {
                long key = appListChanges.keyAt(i);
                // If not already present
                if (updatedKeys.contains(key)) {
                    continue;
                }
                Pair<String, ArrayList<AppInfoItem>> pair = appListChanges.get(key);
                ArrayObjectAdapter itemAdapter = new ArrayObjectAdapter(presenterSelector);
                if (pair.second != null) {
                    itemAdapter.addAll(0, pair.second);
                }
                // The new row goes right after the last negative-id row whose id is below the key,
                // or at the end if there is none. Example: ids 5, -3, -1 with key -2 give position
                // 2, producing 5, -3, -2, -1.
                int nextPos = rowsAdapter.size();
                for (int j = 0; j < rowsAdapter.size(); j++) {
                    long rowId = ((ListRow) rowsAdapter.get(j)).getId();
                    if (rowId < 0 && key > rowId) {
                        nextPos = j + 1;
                    }
                }
                // Added when no title filter is set, when the title matches the list name, or when
                // the title is the device applications string.
                if (headerTitle.isEmpty() || headerTitle.equalsIgnoreCase(pair.first)
                        || headerTitle.equalsIgnoreCase(context.getString(R.string.applications_device))) {
                    rowsAdapter.add(nextPos, new ChannelCardRow(new ChannelHeaderItem(key, pair.first,
                            R.drawable.ic_menu_apps_device), itemAdapter, 2, 15));
                }
            }
            // Remove uninstalled apps
            for (int i = 0; i < rowsAdapter.size(); i++) {
                ListRow row = (ListRow) rowsAdapter.get(i);
                if (keysToRemove.contains(row.getId())) {
                    rowsAdapter.removeItems(i, 1);
                    // Steps back so that the row shifted into slot i is checked too.
                    i--;
                }
            }
        }
    }

    public void selectItem(int position) {
        selectGridPosition(position);
    }

    public void refresh() {
        focusFirstRow();
    }

    /**
     * True when the selected row is the last one; false when there is no adapter.
     */
    public boolean isLastRowFocused() {
        return rowsAdapter != null && getSelectedPosition() == rowsAdapter.size() - 1;
    }
}
