/*
 * A Leanback ListRow subclass that forwards both constructors, with or without a header, and adds
 * no behavior.
 */
package app.ui;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

public class CustomListRow2 extends ListRow {
    public CustomListRow2(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }
    public CustomListRow2(ObjectAdapter adapter) {
        super(adapter);
    }
}
