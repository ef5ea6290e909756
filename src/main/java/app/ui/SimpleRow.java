/*
 * A leanback ListRow built from a header and an adapter, adding nothing to ListRow.
 */
package app.ui;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

public class SimpleRow extends ListRow {
    public SimpleRow(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }
}
