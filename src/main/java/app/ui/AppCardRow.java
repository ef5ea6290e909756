package app.ui;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

/**
 * Adds no behavior to ListRow; only the type differs.
 */
public class AppCardRow extends ListRow {
	public AppCardRow(ObjectAdapter itemsAdapter) {
		super(itemsAdapter);
	}
}
