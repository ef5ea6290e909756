/*
 * Subclasses the leanback ListRow, passing the adapter straight to the parent constructor and
 * adding no behaviour of its own.
 */
package app.ui;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

/**
 * Пользовательская реализация класса ListRow.
 */

@SuppressWarnings("ucd")
public class CustomListRow extends ListRow {

    /**
     * Конструктор.
     */
    public CustomListRow(ObjectAdapter adapter) {
        super(adapter);
    }

}
