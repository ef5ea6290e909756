/*
 * Adapts FilmListItem rows to MovieCard views for the base presenter. It builds a bare card per
 * view, binds by passing the item to the card, and leaves unbinding to the base class.
 */
package app.ui;

import android.content.Context;

public class ChannelPresenter extends BaseCardPresenter<FilmListItem, MovieCard> {

    public ChannelPresenter(Context context, OnCardActionListener listener) {
        super(context, listener);
    }

    @Override
    public void bindCardView(FilmListItem item, MovieCard card) {
        card.bind(item);
    }

    @Override
    public void onCardUnbound(MovieCard itemView) {
        super.onCardUnbound(itemView);
    }

    @Override
    public MovieCard createCardView() {
        MovieCard card = new MovieCard(getContext());
        return card;
    }
}
