/*
 * Holds one row header for a leanback header list: besides the id and name kept by HeaderItem, it
 * carries an order, position, type, level, an opaque tag, a label and two icon resource ids. Some
 * constructors copy order into footerIcon and position into arrowIcon, so the same ints serve both
 * as order or position values and as icons. The getters then read these icons back under several
 * names. getMoreState compares the arrow with the ic_more drawable to tell whether a group is
 * folded.
 */
package app.ui;

import androidx.leanback.widget.HeaderItem;

import team.halvatv.android.stb.atvcenter.daily.R;

public class ContentHeaderItem extends HeaderItem {
    /**
     * Null unless a constructor taking a label sets it; getLabel turns null into an empty string.
     */
    public String label;
    public int order;
    public int position;
    public boolean selected;
    /**
     * Stays 0 for the constructors that take no type argument.
     */
    public int type = 0;
    public int level;

    public ContentHeaderItem(long id, String name, int order) {
        super(id, name);
        this.order = order;
    }

    public int getType() {
        return type;
    }


    public int getPosition() {
        return position;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Object tag;

    public void setPosition(int position) {
        this.position = position;
    }

    public String getLabel() {
        if (this.label == null)
            return "";
        return label;
    }

    public Object getTag() {
        return tag;
    }


    public int getOrder () {
        return order;
    }

    public int getLevel() {
        return level;
    }

    public ContentHeaderItem(long id, String name, int order, int type) {
        super(id, name);
        this.order = order;
        this.type = type;
    }

    public ContentHeaderItem(long id, String name, int order, boolean selected, int type) {
        super(id, name);
        this.order = order;
        this.selected = selected;
        this.type = type;
    }

    /**
     * Full form: footerIcon takes order and arrowIcon takes position, so getFooterIcon returns the
     * order value and getFallbackIcon returns level whenever level is non-zero.
     */
    public ContentHeaderItem(long id, Object tag, String name, String label, int level, int order,
                             int position, int type) {
        super(id, name);
        this.order = order;
        this.position = position;
        this.level = level;
        this.tag = tag;
        this.label = label;
        this.type = type;
        this.footerIcon = order;
        this.arrowIcon = position;
    }

    public ContentHeaderItem(long id, Object tag, String name, int order,
                             int position, int type) {
        super(id, name);
        this.order = order;
        this.position = position;
        this.tag = tag;
        this.type = type;
        this.arrowIcon = position;
    }

    public ContentHeaderItem(long id, Object tag, String name, String label, int order,
                             int position, int type) {
        super(id, name);
        this.order = order;
        this.position = position;
        this.label = label;
        this.tag = tag;
        this.type = type;
        this.arrowIcon = position;
    }

    public ContentHeaderItem(long id, Object tag, String name, int level, int order,
                             int position, int type) {
        super(id, name);
        this.order = order;
        this.position = position;
        this.level = level;
        this.tag = tag;
        this.type = type;
        this.footerIcon = order;
        this.arrowIcon = position;
    }

    /**
     * Leaves arrowIcon and footerIcon at 0, so getMoreState and getArrowIcon both return 0.
     */
    public ContentHeaderItem(long id, Object tag, String name, int order, int type) {
        super(id, name);
        this.tag = tag;
        this.order = order;
        this.type = type;
    }

    // The constructors' order argument is the item's icon, or with a level the footer (the toggle
    // of a name list), as the callers pass them. The arrow (ic_more or ic_less on a group), passed
    // as position, shows after the label, the footer icon before it.

    public int arrowIcon;
    public int footerIcon;
    public boolean showDelimiter;

    /**
     * Returns the raw order value even where a level is set; getIconId prefers the level instead.
     */
    public int getIconRes() {
        return order;
    }

    public int getIconId() {
        return getFallbackIcon();
    }

    /**
     * The item's own icon: level where a constructor takes one (order then holds the toggle).
     */
    public int getFallbackIcon() {
        // For example, level 0 and order 7 give 7, while level 5 and order 7 give 5.
        return level != 0 ? level : order;
    }

    public int getArrowIcon() {
        return arrowIcon;
    }

    public void setArrowIcon(int arrowIcon) {
        this.arrowIcon = arrowIcon;
    }

    /**
     * Same value as getArrowIcon; getPrevIconId and getBadgeIcon below both return footerIcon in
     * the same way.
     */
    public int getNextIconId() {
        return arrowIcon;
    }

    public int getFooterIcon() {
        return footerIcon;
    }

    public void setFooterIcon(int footerIcon) {
        this.footerIcon = footerIcon;
    }

    public int getPrevIconId() {
        return footerIcon;
    }

    public int getBadgeIcon() {
        return footerIcon;
    }

    /**
     * 1 while a group shows its "more" arrow, that is while it is folded.
     */
    public int getMoreState() {
        // Any other arrow, including 0 when none was set, yields 0.
        return arrowIcon == R.drawable.ic_more ? 1 : 0;
    }
}
