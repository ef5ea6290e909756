/*
 * Adapts a MovieCard2 to what the details header reads. The text getters and both view builders
 * ask the card on every call, while the badge colours and the serial flag are copied once in the
 * constructor. As Movie is Serializable, its card must be serializable too.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A movie card as the details header shows it: title lines, badge label, show dates,
 * announcement, age limit and ratings.
 */
public class Movie implements Serializable {
    public MovieCard2 card;
    public String labelBackgroundColor;
    public String labelTextColor;
    public boolean periodic;

    public Movie(MovieCard2 card) {
        this.card = card;
        // These copies do not follow later changes to the card; a null card makes the constructor
        // throw.
        this.labelBackgroundColor = card.badgeColor;
        this.labelTextColor = card.badgeTextColor;
        this.periodic = card.isSerial;
    }

    public String getTitle() {
        return card.getTitle();
    }

    public String getSubtitle() {
        return card.getSubtitle();
    }

    public String getSubtitle2() {
        return card.getSubtitle2();
    }

    public String getDescription() {
        return card.getDescription();
    }

    public String getLabel() {
        return card.getBadgeText();
    }

    public String getArrowText() {
        return card.getShowDates();
    }

    public String getBottomText() {
        return card.getAnnouncementLine();
    }

    /**
     * The language the card is shown in.
     */
    public ArrayList<String> getTranslations() {
        // A new list on each call, empty when lang is null and never holding more than one entry.
        ArrayList<String> translations = new ArrayList<>();
        if (card.lang != null) translations.add(card.lang);
        return translations;
    }

    public View createAgeLimitView(Context context, ViewGroup parent, int textSize) {
        return card.createAgeLimitView(context, parent, textSize);
    }

    public View createInfoView(Context context) {
        return card.buildRatingView(context);
    }
}
