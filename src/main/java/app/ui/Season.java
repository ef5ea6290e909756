/*
 * Pairs a SeasonItem with a description; the title and number are read from the item on each call.
 */
package app.ui;

import java.io.Serializable;

/**
 * A season of a series, as the details header shows it.
 */
public class Season implements Serializable {
    public SeasonItem item;
    public String description;

    public Season(SeasonItem item, String description) {
        this.item = item;
        this.description = description;
    }

    public String getTitle() {
        // A null item throws NullPointerException here and in getNumber.
        return item.getTitle();
    }

    public String getDescription() {
        return description;
    }

    public int getNumber() {
        return item.seasonNumber;
    }
}
