/*
 * A Leanback ListRow built from a header item and an adapter, passing both unchanged to ListRow.
 */
package app.ui;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

public class HeaderListRow extends ListRow {
    public HeaderListRow(HeaderItem headerItem, ObjectAdapter adapter) {
        super(headerItem, adapter);
    }
}
