/*
 * Builds a single-column grid of forty placeholder wide-channel cards, all titled with the
 * "caption" argument and numbered 1 to 40. onCreate builds the grid only while adapter is still
 * null, optionally preselects the "init_channel" position, and then tells the host that data is
 * ready. onViewCreated sets paddings, the row margin and scroll offsets. Clicking any card asks
 * ActivityMain to show the player and hide the overlay, and selection keeps the last ContentItem2
 * in selectedItem. handleWrapAround and focusLastPosition move the selection between the end and
 * the start of the grid.
 */
package app.ui;

import android.os.Bundle;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.view.View;

import java.util.ArrayList;

import team.anterra.player.ActivityMain;
import team.halvatv.android.stb.atvcenter.daily.R;

public class ChannelGridFragment2 extends BrowseFragmentBase {
    public ShadowlessGridPresenter gridPresenter;
    public ArrayObjectAdapter adapter;
    public ContentItem2 selectedItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null check stops a second onCreate on the same instance from rebuilding the grid or
        // adding the channels twice. setupGrid must run before addChannels, which writes into
        // adapter.
        if (null == adapter) {
            setupGrid();
            addChannels();
            // A missing argument gives -1 and means no preselection; only 0 to size-1 is accepted,
            // so with forty items a value of 40 is ignored.
            int initChannel = getArguments().getInt("init_channel", -1);
            if (initChannel > -1 && initChannel < getAdapter().size()) {
                setSelectedPosition(initChannel, false);
            }
        }
        // The host is notified on every onCreate, including when the grid already existed.
        getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This is one card logo height plus one row gap; it is passed to setScrollOffsets doubled.
        final int logoHeightSum = getResources().getDimensionPixelOffset(R.dimen.card_base_logo_height)
                + getResources().getDimensionPixelOffset(R.dimen.card_base_vertical_item_margin);


        setTopPadding(getResources().getDimensionPixelOffset(R.dimen.abstract_grid_top_padding));
        setSidePadding(getResources().getDimensionPixelOffset(R.dimen.correct_grid_channel_wide_padding));
        BaseGridView vertical_view = getGridView();
        if (vertical_view != null) {
            vertical_view.setVerticalMargin(getResources().getDimensionPixelOffset(R.dimen.card_base_vertical_item_margin));
        }

        setScrollOffsets(logoHeightSum * 2, 2);
    }

    public final void addChannels() {
        ArrayList<ContentItem2> items = new ArrayList<ContentItem2>();

        // Ids start at 1, so the card at position 0 has id 1 and the card at position 39 has id
        // 40.
        for (int i = 0; i < 40; i++) {
            ContentItem2 wide = new ContentItem2(ContentItem2.ContentType.CHANNEL_WIDE);
            wide.setTitle(this.getArguments().getString("caption"));
            wide.setId(i + 1);
            items.add(wide);
        }
        // On the first build the adapter is empty, so inserting at 0 fills it in order.
        adapter.addAll(0, items);
    }

    public ContentItem2 getSelectedItem() {
        return selectedItem;
    }

    /**
     * When the selection is on the last item or past it, the selection jumps to the first item and
     * the method returns true; with forty items, position 39 goes to 0. With an empty adapter the
     * test is against -1, so it also returns true.
     */
    public boolean handleWrapAround() {
        BaseGridView view = getGridView();
        if (view != null && view.getSelectedPosition() >= adapter.size() - 1) {
            view.setSelectedPosition(0);
            return true;
        }
        return false;
    }

    /**
     * The selection moves to the last item only when the adapter has items. The grid view is
     * returned either way and may be null.
     */
    public View focusLastPosition() {
        BaseGridView view = getGridView();
        if (view != null) {
            if (adapter != null && adapter.size() > 0)
                view.setSelectedPosition(adapter.size() - 1);
        }
        return view;
    }

    public final void setupGrid() {

        gridPresenter = new ShadowlessGridPresenter(2);
        // One column puts each card on its own row.
        gridPresenter.setNumberOfColumns(1);
        setGridPresenter(gridPresenter);
        ContentPresenterSelector presenterSelector = new ContentPresenterSelector(getActivity());

        adapter = new ArrayObjectAdapter(presenterSelector);

        setAdapter(adapter);

        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                // The host activity is cast to ActivityMain, and the clicked item is not read, so
                // every card does the same thing.
                ActivityMain activity = (ActivityMain) getActivity();

                activity.showPlayer(false, true);
                activity.hideOverlay();
            }
        });

        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {

            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

                // Selecting anything other than a ContentItem2 leaves selectedItem unchanged.
                if (item != null && item instanceof ContentItem2) {
                    selectedItem = (ContentItem2) item;
                }
            }
        });

    }

    /**
     * Back is reported as handled only when the selection is at the end, in which case it wraps to
     * the first item.
     */
    public boolean onBackPressed() {
        return handleWrapAround();
    }
}
