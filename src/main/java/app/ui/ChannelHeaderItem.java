/*
 * A Leanback HeaderItem that also carries an icon resource id and an optional subtitle; the
 * three-argument constructor leaves the subtitle null.
 */
package app.ui;

import androidx.leanback.widget.HeaderItem;

public class ChannelHeaderItem extends HeaderItem {

    public Integer iconRes;
    public String subtitle;

    public ChannelHeaderItem(long id, String name, int iconRes) {
        super(id, name);
        this.iconRes = iconRes;
        this.subtitle = null;
    }

    public ChannelHeaderItem(long id, String name, String subtitle, int iconRes) {
        super(id, name);
        this.iconRes = iconRes;
        this.subtitle = subtitle;
    }
}
