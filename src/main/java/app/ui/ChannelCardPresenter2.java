package app.ui;

import android.content.Context;

/**
 * Shows TrailerItem objects on TrailerCard views; binding is left entirely to the card.
 */
public class ChannelCardPresenter2 extends BaseCardPresenter<TrailerItem, TrailerCard> {
    public ChannelCardPresenter2 (Context context) {
        super(context);
    }

    @Override
    public void bind(TrailerItem cardObject, TrailerCard cardView) {
        cardView.bind(cardObject);
    }

    @Override
    public void unbind(TrailerCard cardView)   {
        super.unbind(cardView);
    }

    @Override
    public TrailerCard createCard() {
        return new TrailerCard(getContext());
    }
}
