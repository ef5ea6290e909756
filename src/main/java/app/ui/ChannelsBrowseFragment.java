/*
 * Shows a single row of channel cards inside the custom browse fragment, for the header whose id
 * and title arrive in the fragment arguments. onCreate reads the arguments and sets up the card
 * presenter with the activity's flag value. It then creates the row adapter once and fills it
 * through buildRows before telling the browse host that data is ready. The row presenter records
 * the grid of the bound row in rowsGrid. selectPosition and requestFirstRowFocus drive that grid,
 * and both do nothing until a row has been bound.
 */
package app.ui;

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

import java.util.ArrayList;

import team.anterra.player.ActivityMain;
import team.halvatv.android.stb.atvcenter.daily.R;

public class ChannelsBrowseFragment extends RowsSupportFragmentCustom implements BrowseSupportFragmentCustom.MainFragmentAdapterProvider {

    /**
     * Returned through getMainFragmentAdapter so the browse host can reach this fragment; onCreate
     * also uses it to report data readiness.
     */
    public BrowseSupportFragmentCustom.MainFragmentAdapter mainFragmentAdapter =
            new BrowseSupportFragmentCustom.MainFragmentAdapter(this);

    public boolean playerActivate = false;
    public int headerId = -1;
    public String headerTitle = "";
    public ArrayObjectAdapter rowsAdapter;
    /**
     * Set each time a row is bound, so it refers to the most recently bound row's grid; it stays
     * null until the first bind.
     */
    public HorizontalGridView rowsGrid = null;

    @Override
    public BrowseSupportFragmentCustom.MainFragmentAdapter getMainFragmentAdapter() {
        return mainFragmentAdapter;
    }

    public static String HEADER_ID_KEY = "header_id";
    public static String HEADER_TITLE_KEY = "header_title";

    /**
     * The header id is cast to int, so a long id outside the int range wraps. The title is stored
     * under HEADER_TITLE_KEY and later compared in buildRows.
     */
    public static Fragment newInstance(boolean playerActivate, HeaderItem item) {
        Fragment fragment = new ChannelsBrowseFragment();
        Bundle args = new Bundle();
        args.putBoolean("player_activate", playerActivate);
        args.putInt(HEADER_ID_KEY, (int)item.getId());
        args.putString(HEADER_TITLE_KEY, item.getName());
        fragment.setArguments(args);
        return fragment;
    }

    public Context context = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settingsObserver = new ContentPresenterSelector(getActivity());

        ActivityMain activity = (ActivityMain) getActivity();
        // The card presenter reads the flag value from the activity once, at creation; it is not
        // refreshed later.
        settingsObserver.flagValue = ActivityMain.getFlagValue();

        context = getActivity();

        // Without arguments the defaults stay: playerActivate false, headerId -1 and an empty
        // title. With an empty title no row is added.
        if (getArguments() != null) {
            playerActivate = getArguments().getBoolean("player_activate");

            if (getArguments().containsKey(HEADER_ID_KEY)) {
                headerId = getArguments().getInt(HEADER_ID_KEY);
                headerTitle = getArguments().getString(HEADER_TITLE_KEY);
            }
        }

        // Stored here because setAlignment replaces its own argument with this value.
        rowTopPadding = getResources().getDimensionPixelOffset(R.dimen.row_fragment_top_padding_apps);

        // The null check keeps an existing adapter and its rows from being rebuilt if onCreate
        // runs again on the same instance.
        if (rowsAdapter == null) {
            rowsAdapter = new ArrayObjectAdapter(
                    new SettingsRowPresenter() {
                        @Override
                        public void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
                            super.onBindRowViewHolder(vh, item);
                            ListRowPresenter.ViewHolder lvh = (ListRowPresenter.ViewHolder) vh;
                            rowsGrid = lvh.getGridView();
                        }
                    }
            );

            setAdapter(rowsAdapter);

            if (headerId == 81) {
                buildRows();
            }
            else {
                buildRows();
            }
        }

        // The host is only notified when it has been attached to the main fragment adapter;
        // otherwise the call is skipped.
        if (getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null) {
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }

        setOnItemViewClickedListener(new ItemClickListener(getActivity(), playerActivate));
    }

    public void requestFirstRowFocus() {
        // Requires a bound row and an attached fragment. It then selects row 0 and focuses the
        // first child view, if that view exists.
        if (rowsGrid == null || !isAdded())
            return;

        setSelectedPosition(0);

        if (getVerticalGridView() != null && getVerticalGridView().getChildAt(0) != null) {
            getVerticalGridView().getChildAt(0).requestFocus();
        }
    }

    public int rowTopPadding;

    /**
     * The passed value is ignored; the top offset is always rowTopPadding read in onCreate.
     */
    @Override
    public void setAlignment(int applyPadding) {
        //задаем смещение для заголовков
        int pad = rowTopPadding;
        super.setAlignment(pad);
    }

    public ContentPresenterSelector settingsObserver;

    /**
     * Depends on context being set in onCreate first. It builds at most one row, and that row is
     * appended to whatever rowsAdapter already holds.
     */
    public final void buildRows() {

        String strAllCollections = context.getString(R.string.collections);
        String strByType = context.getString(R.string.by_channel);
        String strChannelsAll = context.getString(R.string.channels_all);

        ChannelsLiveData channelsLiveData = ChannelsLiveData.getInstance();

        ArrayList listGroups = new ArrayList<>();
        ArrayList<SourceInfo> channels = channelsLiveData.getSources();

        ArrayList<String> groups = channelsLiveData.getGroups(2, "");

        // With groups, each group becomes an entry and the "all channels" entry is inserted at
        // position 0.
        if (!groups.isEmpty()) {
            for (String group : groups) {
                listGroups.add(new ChannelEntry(group, R.drawable.ic_menu_channels_group));
            }

            listGroups.add(0, new ChannelEntry(strChannelsAll, R.drawable.ic_menu_channels));
        }
        else {
            // Without groups, up to six channels are used, indices 0 to 5; with ten channels that
            // gives six items, and inserting "all channels" at 0 makes seven.
            for (int i = 0; i < channels.size(); i++) {
                if (i > 5) break;
                listGroups.add(new ChannelShortItem(channels.get(i), true));
            }

            listGroups.add(0, new ChannelShortItem(strChannelsAll));
        }

        // A size above one means there is at least one real entry besides "all channels";
        // otherwise nothing is added.
        if (listGroups.size() > 1) {

            ArrayObjectAdapter cardAdapt = new ArrayObjectAdapter(settingsObserver);
            cardAdapt.addAll(0, listGroups);

            // The row is only added when the header title matches the all-collections string, or
            // the collections and by-channel strings joined by " - ", ignoring case.
            if (headerTitle.equalsIgnoreCase(context.getString(R.string.all_collections)) ||
                    headerTitle.equalsIgnoreCase(strAllCollections + " - " + strByType)
            ) {
                rowsAdapter.add(rowsAdapter.size(),
                        new ChannelCardRow(
                                new ChannelHeaderItem(
                                        headerId,
                                        strAllCollections + " - " + strByType, R.drawable.ic_menu_collections_bychannel),
                                cardAdapt, 2, Integer.MAX_VALUE));
            }

            // Every row is cast to ListRow and its whole item range is marked changed, so cards
            // already shown are rebound.
            for (int i = 0; i < rowsAdapter.size(); i++) {
                ListRow row = (ListRow) rowsAdapter.get(i);
                if (row != null)
                    row.getAdapter().notifyItemRangeChanged(0, row.getAdapter().size());
            }
        }
    }

    /**
     * Moves the bound row's selection only when it differs from the current one, and does nothing
     * before a row is bound.
     */
    public void selectPosition(int position) {
        if (rowsGrid != null && rowsGrid.getSelectedPosition() != position)
            rowsGrid.setSelectedPosition(position);
    }

    public void selectItem(int position) {
        selectPosition(position);
    }

    public void refresh() {
        requestFirstRowFocus();
    }
}
