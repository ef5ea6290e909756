/*
 * Creates one CardViewHolder per card from the presenter's context and hands each ReviewItem to
 * that holder's bind method.
 */
package app.ui;

import android.content.Context;

/**
 * Binds ReviewItem to CardViewHolder by delegating to the holder. Unbinding is left to the base
 * presenter.
 */
public class ReviewPresenter extends BaseCardPresenter<ReviewItem, CardViewHolder> {
    public ReviewPresenter(Context context) {
        super(context);
    }

    @Override
    public CardViewHolder createCardView() {
        // Uses getContext(), so the presenter's context is shared by every card it creates.
        return new CardViewHolder(getContext());
    }

    @Override
    public void bindCardView(ReviewItem item, CardViewHolder cardViewHolder) {
        cardViewHolder.bind(item);
    }

    @Override
    public void onCardUnbound(CardViewHolder cardViewHolder) {
        super.onCardUnbound(cardViewHolder);
    }
}
