/*
 * Keeps final references to a group's type, title, expanded flag and items. The items list is
 * stored without a copy, so the caller's later changes show up here.
 */
package app.ui;

import java.util.ArrayList;

/**
 * A titled row of settings items.
 */
public class SettingsGroup {

    public enum GroupType {
        /**
         * The only value, so every group is of the default kind.
         */
        TYPE_DEFAULT
    }

    public final GroupType type;
    public final String title;
    public final boolean expanded;
    public final ArrayList<ContentItem2> items;

    public SettingsGroup(GroupType type, String title, boolean expanded, ArrayList<ContentItem2> items) {
        this.type = type;
        this.title = title;
        this.expanded = expanded;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }
}
