package app.ui;

import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;

/**
 * A ListRow with no added behaviour, kept as a separate type.
 */
public class ChannelRow extends ListRow {

    public ChannelRow(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }
}
