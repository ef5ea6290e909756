package app.ui;

import android.content.Context;

/**
 * Binds ReviewItem to CardViewHolder by delegating to the holder. Unbinding is left to the base
 * presenter.
 */
public class CardPresenter3 extends BaseCardPresenter<ReviewItem, CardViewHolder> {
    public CardPresenter3(Context context) {
        super(context);
    }

    @Override
    public CardViewHolder onCreateViewHolder() {
        return new CardViewHolder(getContext());
    }

    @Override
    public void onBindViewHolder(ReviewItem item, CardViewHolder cardViewHolder) {
        cardViewHolder.bind(item);
    }

    @Override
    public void onUnbindViewHolder(CardViewHolder cardViewHolder) {
        super.onUnbindViewHolder(cardViewHolder);
    }
}
