/*
 * A leanback ListRow built from a header and an adapter, with no behaviour beyond ListRow.
 */
package app.ui;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

public class ChannelRow extends ListRow {

    public ChannelRow(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }
}
