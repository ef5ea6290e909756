/*
 * Presenter that makes a MovieCardView for its context and fills each card by passing the
 * MovieItem to the card's own bind method; unbinding adds nothing beyond the base presenter.
 */
package app.ui;

import android.content.Context;

public class CardAdapter extends BaseCardPresenter<MovieItem, MovieCardView> {

    public CardAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindCardView(MovieItem object, MovieCardView holder) {
        holder.bind(object);
    }

    @Override
    public void onCardUnbound(MovieCardView cardView) {
        super.onCardUnbound(cardView);
    }

    @Override
    public MovieCardView createCardView() {
        return new MovieCardView(getContext());
    }
}
