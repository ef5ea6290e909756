/*
 * A DEAL content item wrapping a PageCard; a click passes the activity and card through open to
 * ActivityOptions.openForDeal.
 */
package app.ui;

import android.app.Activity;

import java.io.Serializable;

import team.anterra.player.ui.activities.ActivityOptions;

public class DealItem extends ContentItem2 implements Serializable {

    public PageCard card;

    public DealItem(PageCard card) {
        super(ContentType.DEAL);
        this.card = card;
    }

    public PageCard getCard() {
        return card;
    }

    /**
     * Clicking does nothing beyond open.
     */
    public void onClick(Activity activity) {
        open(activity);
    }

    public void open(Activity activity) {
        ActivityOptions.openForDeal(activity, card);
    }

}
