package app.ui;

import android.support.v17.leanback.widget.DetailsOverviewRow;
import android.support.v17.leanback.widget.HeaderItem;

/**
 * A details overview row that also carries a header item.
 */
public class HeaderDetailsRow extends DetailsOverviewRow {

    public HeaderDetailsRow(HeaderItem headerItem, Object obj) {
        super(obj);

        setHeaderItem(headerItem);
    }
}
