package app.ui;

import android.support.v17.leanback.widget.DividerRow;

/**
 * Adds no behavior to DividerRow; only the type differs.
 */
public class LeanbackDividerRow extends DividerRow {

    public LeanbackDividerRow() {
        super();
    }

}
