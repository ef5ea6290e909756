/*
 * A serializable content item of type LABEL that carries a title line, a subtitle line, an icon
 * resource, a list position and a focusable flag, with a getter for each.
 */
package app.ui;

import java.io.Serializable;

public class LabelItem extends ContentItem2 implements Serializable {

    public String title;
    public String subtitle;
    public String description;
    public int iconRes;
    public int position;
    public boolean focusable = true;

    public LabelItem(String line1, String line2, int position, int iconRes, boolean focusable) {
        super(ContentType.LABEL);

        this.title = line1;
        this.subtitle = line2;
        // The description always starts empty and is not taken from any constructor argument.
        this.description = "";
        this.iconRes = iconRes;
        this.position = position;
        // The position doubles as the item id, so two labels built with the same position get the
        // same id.
        setId(position);
        this.focusable = focusable;
    }

    public boolean isFocusable() {
        return focusable;
    }

    public int getPosition(){
        return position;
    }

    public String getSubtitle(){
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes(){
        return iconRes;
    }

    public String getDescription() {
        return description;
    }
}
