package app.ui;

import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;

/**
 * Leanback ListRow whose constructor also hands a SettingsGroup to setSettingsGroup, which
 * subclasses can override.
 */
public class CallbackListRow extends ListRow {
    public CallbackListRow(HeaderItem header, ObjectAdapter adapter, SettingsGroup callback) {
        super(header, adapter);
        setSettingsGroup(callback);
    }

    public void setSettingsGroup(SettingsGroup callback) {
    }
}
