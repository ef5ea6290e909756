/*
 * Presents settings rows as list rows with an icon header, choosing the grid's row count from each
 * row's minimum item count and dimming the headers of unavailable sections. Binding sets the row
 * count and header alpha first, then hands off to ListRowPresenter to bind the items.
 */
package app.ui;

import android.content.Context;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

public class SettingsRowPresenter extends ListRowPresenter {

    public SettingsRowPresenter() {
        super();
        setHeaderPresenter(new IconRowHeaderPresenter());
    }

    @Override
    public void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        final Context context = holder.view.getContext();
        ChannelCardRow row = (ChannelCardRow) item;

        // The multi-row layout applies only when the row sets a positive minimum and holds at
        // least that many items: with minItems 4 and numRows 2, three items give 1 row and four
        // give 2.
        if ( row.getMinItems() > 0
                && row.getAdapter().size() >= row.getMinItems()) {
            ((ListRowPresenter.ViewHolder) holder).getGridView().setNumRows(row.getNumRows());
        } else {
            ((ListRowPresenter.ViewHolder) holder).getGridView().setNumRows(1);
        }

        if (item instanceof ChannelCardRow
                && row.getHeaderItem() instanceof ChannelHeaderItem) {
            applyHeaderAlpha(context, (ChannelHeaderItem) row.getHeaderItem(), holder);
        }

        if (item instanceof ListRow) {
            final ListRow listRow = (ListRow) item;
            if (listRow.getHeaderItem() instanceof ChannelHeaderItem) {
                applyHeaderAlpha(context, (ChannelHeaderItem) listRow.getHeaderItem(), holder);
            }
        }

        super.onBindRowViewHolder(holder, item);
    }

    // Dims the header of a settings row that is not available.
    public final void applyHeaderAlpha(Context context, ChannelHeaderItem headerItem, RowPresenter.ViewHolder holder) {
        // Only header ids 100, 101 and 102 are checked; any other id leaves the header alpha
        // untouched.
        if (       (headerItem.getId() == 100L && !MainRowsFragment.isBaseAvailable(context, null))
                || (headerItem.getId() == 101L && !MainRowsFragment.isInterfaceAvailable(context))
                || (headerItem.getId() == 102L && !MainRowsFragment.isPlayerAvailable(context)))
        {
            holder.getHeaderViewHolder().view.setAlpha(0.2F);
        }
    }
}
