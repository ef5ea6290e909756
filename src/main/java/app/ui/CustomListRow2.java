package app.ui;

import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;

/**
 * This adds no behaviour over ListRow; only its type differs.
 */
public class CustomListRow2 extends ListRow {
    public CustomListRow2(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }
    public CustomListRow2(ObjectAdapter adapter) {
        super(adapter);
    }
}
