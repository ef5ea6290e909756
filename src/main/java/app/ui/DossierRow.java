/*
 * Adds no state or behaviour to ListRow, so its own type is all that sets it apart from other
 * rows.
 */
package app.ui;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

/**
 * A row of dossier cards.
 */
public class DossierRow extends ListRow {
    public DossierRow(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }
}
