/*
 * A leanback ListRow made from a header and an adapter, with no behavior of its own.
 */
package app.ui;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

public class ShortDescriptionRow extends ListRow {
    public ShortDescriptionRow(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }
}
