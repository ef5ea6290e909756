/*
 * ListRow subclass that adds nothing beyond passing its header and adapter to ListRow.
 */
package app.ui;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

public class SimpleListRow extends ListRow {

    public SimpleListRow(HeaderItem headerItem, ObjectAdapter adapter) {
	super(headerItem, adapter);
    }

}
