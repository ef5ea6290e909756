/*
 * Leanback browse main fragment that shows its ObjectAdapter in one vertical grid built by a
 * VerticalGridPresenter. The adapter, listeners, selection, paddings, alignment and centring can
 * be set at any time. Each setter stores its value and applies it at once when the grid exists,
 * and onCreateView and onViewCreated apply whatever was stored. setGridPresenter must be called
 * before the view is made, because onCreateView uses the presenter directly. After onDestroyView
 * the grid is gone and the setters only store values again.
 */
package app.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.VerticalGridView;

import java.util.function.BooleanSupplier;

/**
 * Main fragment of the browse screen that shows its adapter in one vertical grid. It tells the
 * browse host when its view is made, and follows the host's headers through a supplier.
 */
public class BrowseFragmentBase extends Fragment implements BrowseSupportFragment.MainFragmentAdapterProvider {

    /**
     * The browse host reaches this fragment through this adapter, and onViewCreated reports to the
     * host when one is attached.
     */
    public final BrowseSupportFragment.MainFragmentAdapter<BrowseFragmentBase> mainFragmentAdapter =
            new BrowseSupportFragment.MainFragmentAdapter<>(this);

    public VerticalGridPresenter gridPresenter;
    public VerticalGridPresenter.ViewHolder gridViewHolder;
    public ObjectAdapter adapter;
    public OnItemViewClickedListener clickedListener;
    public OnItemViewSelectedListener selectedListener;
    public BooleanSupplier headersSupplier;
    /** Selected once the grid exists; -1 selects nothing. */
    public int initialPosition = -1;
    /**
     * For the paddings and the alignment offset, -1 keeps the grid's own setting; applyLayout
     * overrides only values of 0 or more.
     */
    public int topPadding = -1;
    public int sidePadding = -1;
    public int alignOffset = -1;
    public int alignMode = BaseGridView.WINDOW_ALIGN_BOTH_EDGE;
    /**
     * Stored even while no grid exists, so applyLayout can set the gravity again once the view is
     * made.
     */
    public boolean centered = false;

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mainFragmentAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        gridViewHolder = gridPresenter.onCreateViewHolder(root);
        root.addView(gridViewHolder.view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Binding here covers an adapter set before the view existed, since setAdapter rebinds
        // only when a grid exists.
        gridPresenter.onBindViewHolder(gridViewHolder, adapter);
        if (initialPosition > -1) {
            getGridView().setSelectedPosition(initialPosition);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyLayout();
        if (headersSupplier != null) {
            // While the headers are shown the grid stays at the start; while they are hidden it is
            // centred.
            setCentered(!headersSupplier.getAsBoolean());
        }
        // The host may be null, and then nothing is notified.
        if (mainFragmentAdapter.getFragmentHost() != null) {
            mainFragmentAdapter.getFragmentHost().notifyViewCreated(mainFragmentAdapter);
        }
    }

    @Override
    public void onDestroyView() {
        if (gridViewHolder != null) {
            // Unbinding releases the adapter from the grid. Clearing the holder makes getGridView
            // return null, so later setters only store their values.
            gridPresenter.onUnbindViewHolder(gridViewHolder);
        }
        gridViewHolder = null;
        super.onDestroyView();
    }

    public VerticalGridView getGridView() {
        return gridViewHolder == null ? null : gridViewHolder.getGridView();
    }

    public void setGridPresenter(VerticalGridPresenter presenter) {
        gridPresenter = presenter;
        // The stored listeners are passed on, so listeners set before the presenter still reach
        // it.
        gridPresenter.setOnItemViewClickedListener(clickedListener);
        gridPresenter.setOnItemViewSelectedListener(selectedListener);
    }

    public ObjectAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ObjectAdapter adapter) {
        this.adapter = adapter;
        if (gridViewHolder != null) {
            gridPresenter.onBindViewHolder(gridViewHolder, adapter);
        }
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        clickedListener = listener;
        if (gridPresenter != null) {
            gridPresenter.setOnItemViewClickedListener(listener);
        }
    }

    public void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        selectedListener = listener;
        if (gridPresenter != null) {
            gridPresenter.setOnItemViewSelectedListener(listener);
        }
    }

    /** Before the view exists, the position is kept and selected when the grid is made. */
    public void setSelectedPosition(int position, boolean smooth) {
        VerticalGridView gridView = getGridView();
        if (gridView == null) {
            // The stored position is selected in onCreateView; with no grid, the smooth flag is
            // not kept.
            initialPosition = position;
        } else if (smooth) {
            gridView.setSelectedPositionSmooth(position);
        } else {
            gridView.setSelectedPosition(position);
        }
    }

    public void setInitialPosition(int position) {
        setSelectedPosition(position, false);
    }

    public void setHeadersSupplier(BooleanSupplier supplier) {
        headersSupplier = supplier;
    }

    /** Centres the grid horizontally, as the browse screen does while its headers are hidden. */
    public void setCentered(boolean centered) {
        this.centered = centered;
        VerticalGridView gridView = getGridView();
        // The gravity changes only when the grid's layout params are FrameLayout params; otherwise
        // only the flag changes.
        if (gridView != null && gridView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) gridView.getLayoutParams();
            params.gravity = centered ? Gravity.CENTER_HORIZONTAL : Gravity.START;
            gridView.setLayoutParams(params);
        }
    }

    public void setTopPadding(int padding) {
        topPadding = padding;
        applyLayout();
    }

    public void setGridTopPadding(int padding) {
        setTopPadding(padding);
    }

    public void setSidePadding(int padding) {
        sidePadding = padding;
        applyLayout();
    }

    public void setGridWidePadding(int padding) {
        setSidePadding(padding);
    }

    /** Keeps the selected item offset pixels from the top, with the given window alignment. */
    public void setScrollOffsets(int offset, int mode) {
        alignOffset = offset;
        alignMode = mode;
        applyLayout();
    }

    public void setGridSpacing(int offset, int mode) {
        setScrollOffsets(offset, mode);
    }

    public void applyLayout() {
        VerticalGridView gridView = getGridView();
        if (gridView == null) {
            return;
        }
        // The same side padding goes to left and right, and the bottom padding is kept. With
        // sidePadding 48 and topPadding -1, the grid gets 48 on both sides and keeps its current
        // top.
        int side = sidePadding < 0 ? gridView.getPaddingLeft() : sidePadding;
        int top = topPadding < 0 ? gridView.getPaddingTop() : topPadding;
        gridView.setPadding(side, top, side, gridView.getPaddingBottom());
        if (alignOffset >= 0) {
            gridView.setWindowAlignment(alignMode);
            // With the percent part disabled, only the pixel offset places the selected item, not
            // a share of the grid's height.
            gridView.setWindowAlignmentOffsetPercent(BaseGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);
            gridView.setWindowAlignmentOffset(alignOffset);
        }
        // The gravity is applied again, since centring set before the view existed was only
        // stored.
        setCentered(centered);
    }
}
