/*
 * Adds no state or behaviour to ListRow; the constructor passes header and adapter on unchanged.
 */
package app.ui;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

/**
 * A row of episode cards.
 */
public class EpisodesRow extends ListRow {
    public EpisodesRow(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }
}
