/*
 * ListRow subtype that adds no state; its header and adapter go straight to ListRow.
 */
package app.ui;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

/**
 * A row of season cards.
 */
public class SeasonsRow extends ListRow {
    public SeasonsRow(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }
}
