package app.ui;

import android.content.Context;

/**
 * Binds ObjectValue data into SeriesCardView cards. Each view holder gets a new card.
 */
public class CardPresenter4 extends BaseCardPresenter<ObjectValue, SeriesCardView> {
    public CardPresenter4(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(ObjectValue data, SeriesCardView card) {
        card.bind(data);
    }

    @Override
    public void onUnbindViewHolder(SeriesCardView card) {
        // Unbinding only delegates, so the card keeps its last bound data.
        super.onUnbindViewHolder(card);
    }

    @Override
    public SeriesCardView onCreateViewHolder() {
        return new SeriesCardView(getContext());
    }
}
