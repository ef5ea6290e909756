/*
 * Both diff checks compare only header names, so a row whose name is unchanged is treated as
 * unchanged even if its other content differs. Any pair that is not two PageRows counts as
 * different.
 */
package app.ui;

import androidx.annotation.NonNull;
import androidx.leanback.widget.DiffCallback;
import androidx.leanback.widget.PageRow;

/**
 * Treats two page rows as equal when their header names match, ignoring case.
 */

public class ChannelDiffCallback extends DiffCallback{
    /**
     * The fragment argument is accepted but not stored.
     */
    public ChannelDiffCallback(FragmentMainTv fragmentMainTv) {}

    @Override
    public boolean areItemsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
        if (oldItem instanceof PageRow && newItem instanceof PageRow) {
            PageRow oldRow = (PageRow) oldItem;
            PageRow newRow = (PageRow) newItem;
            return oldRow.getHeaderItem().getName().equalsIgnoreCase(newRow.getHeaderItem().getName());
        }
        return false;
    }

    @Override
    public boolean areContentsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
        if (oldItem instanceof PageRow && newItem instanceof PageRow) {
            PageRow oldRow = (PageRow) oldItem;
            PageRow newRow = (PageRow) newItem;
            // This is the same test as areItemsTheSame, so a matched row is never reported as
            // changed.
            return oldRow.getHeaderItem().getName().equalsIgnoreCase(newRow.getHeaderItem().getName());
        }
        return false;
    }
}
