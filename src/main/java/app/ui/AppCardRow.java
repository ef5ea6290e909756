package app.ui;

import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;

/**
 * Adds no behavior to ListRow; only the type differs.
 */
public class AppCardRow extends ListRow {
	public AppCardRow(ObjectAdapter itemsAdapter) {
		super(itemsAdapter);
	}
}
