/*
 * A leanback ListRow built from a header and an item adapter that also takes a SettingsGroup and
 * hands it to setSettingsGroup while the row is being constructed.
 */
package app.ui;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

public class CallbackListRow extends ListRow {
    public CallbackListRow(HeaderItem header, ObjectAdapter adapter, SettingsGroup callback) {
        super(header, adapter);
        setSettingsGroup(callback);
    }

    public void setSettingsGroup(SettingsGroup callback) {
    }
}
