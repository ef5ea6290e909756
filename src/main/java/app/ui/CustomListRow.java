package app.ui;

import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;

/**
 * Пользовательская реализация класса ListRow.
 */

@SuppressWarnings("ucd")
public class CustomListRow extends ListRow {

    /**
     * Конструктор.
     */
    public CustomListRow(ObjectAdapter adapter) {
        // Adds no behaviour over ListRow.
        super(adapter);
    }

}
