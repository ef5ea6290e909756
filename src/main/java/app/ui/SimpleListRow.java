package app.ui;

import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;

/**
 * Adds nothing to ListRow, but instanceof checks can still tell it apart.
 */
public class SimpleListRow extends ListRow {

    public SimpleListRow(HeaderItem headerItem, ObjectAdapter adapter) {
	super(headerItem, adapter);
    }

}
