/*
 * A details overview row for the given object that also carries the given header item.
 */
package app.ui;

import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.HeaderItem;

public class HeaderDetailsRow extends DetailsOverviewRow {

    public HeaderDetailsRow(HeaderItem headerItem, Object obj) {
        super(obj);

        setHeaderItem(headerItem);
    }
}
