/*
 * Presents TrailerItem cards: createCardView builds a TrailerCard on the presenter's context,
 * bindCardView passes each item to the card's bind, and onCardUnbound only defers to
 * BaseCardPresenter.
 */
package app.ui;

import android.content.Context;

/**
 * Shows TrailerItem objects on TrailerCard views; binding is left entirely to the card.
 */
public class TrailerCardPresenter extends BaseCardPresenter<TrailerItem, TrailerCard> {
    public TrailerCardPresenter (Context context) {
        super(context);
    }

    @Override
    public void bindCardView(TrailerItem cardObject, TrailerCard cardView) {
        cardView.bind(cardObject);
    }

    @Override
    public void onCardUnbound(TrailerCard cardView)   {
        super.onCardUnbound(cardView);
    }

    @Override
    public TrailerCard createCardView() {
        return new TrailerCard(getContext());
    }
}
