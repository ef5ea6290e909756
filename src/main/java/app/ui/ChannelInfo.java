/*
 * Serializable content item of type ContentType.TYPE holding a title and an icon resource id, both
 * given to the constructor and read through getters.
 */
package app.ui;

import java.io.Serializable;

/**
 * A channel type card: a title and an icon.
 */
public class ChannelInfo extends ContentItem2 implements Serializable {
    public String title;
    public int iconRes;

    public ChannelInfo(String title, int iconRes) {
        super(ContentType.TYPE);
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
