/*
 * Supplies DealCardView instances to BaseCardPresenter and binds each DealItem by passing it to
 * the card's own bind method.
 */
package app.ui;

import android.content.Context;

public class SeriesPresenter extends BaseCardPresenter<DealItem, DealCardView> {

    public SeriesPresenter(Context context, OnCardActionListener onCardActionListener) {
        super(context, onCardActionListener);
    }

    @Override
    public void bindCardView(DealItem dealItem, DealCardView dealCard) {
        dealCard.bind(dealItem);
    }

    /**
     * This override only delegates to the base class, so unbinding adds no card-specific cleanup.
     */
    @Override
    public void onCardUnbound(DealCardView viewHolder) {
        super.onCardUnbound(viewHolder);
    }

    @Override
    public DealCardView createCardView() {
        return new DealCardView(getContext());
    }
}
