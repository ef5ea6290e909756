package app.ui;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

/**
 * ListRow carrying the start and end indexes it was built with. They are stored unchanged and
 * their order is not checked.
 */
public class ChannelCardRow extends ListRow {

    public int startIndex, endIndex;

    public ChannelCardRow(HeaderItem header, ObjectAdapter adapter, int start, int end) {
        super(header, adapter);

        startIndex = start;
        endIndex = end;
    }

    public int getEndIndex() {
        return endIndex;
    }


    public int getStartIndex() {
        return startIndex;
    }

    /** The start value is the number of lines the row shows, 2 for a two-line row. */
    public int getNumRows() {
        return startIndex;
    }

    /** The end value is the item count from which the row shows its lines. */
    public int getMinItems() {
        return endIndex;
    }
}
