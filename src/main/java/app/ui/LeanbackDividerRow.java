/*
 * Leanback divider row subclass that only calls its parent constructor.
 */
package app.ui;

import androidx.leanback.widget.DividerRow;

public class LeanbackDividerRow extends DividerRow {

    public LeanbackDividerRow() {
        super();
    }

}
