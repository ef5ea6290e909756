/*
 * Supplies the card hooks for ObjectValue items: createCardView builds a SeriesCardView on the
 * presenter's context, and bindCardView passes the item on to the card's own bind method.
 */
package app.ui;

import android.content.Context;

/**
 * Binds ObjectValue data into SeriesCardView cards. Each view holder gets a new card.
 */
public class ObjectValuePresenter extends BaseCardPresenter<ObjectValue, SeriesCardView> {
    public ObjectValuePresenter(Context context) {
        super(context);
    }

    @Override
    public void bindCardView(ObjectValue data, SeriesCardView card) {
        card.bind(data);
    }

    @Override
    public void onCardUnbound(SeriesCardView card) {
        // Unbinding only delegates, so the card keeps its last bound data.
        super.onCardUnbound(card);
    }

    @Override
    public SeriesCardView createCardView() {
        return new SeriesCardView(getContext());
    }
}
