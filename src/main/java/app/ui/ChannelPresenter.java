package app.ui;

import android.content.Context;

/**
 * Shows FilmListItem entries as MovieCard views; binding passes the whole item to the card.
 */
public class ChannelPresenter extends BaseCardPresenter<FilmListItem, MovieCard> {

    public ChannelPresenter(Context context, OnCardActionListener listener) {
        super(context, listener);
    }

    @Override
    public void onBindCard(FilmListItem item, MovieCard card) {
        card.bind(item);
    }

    @Override
    public void onUnbindCard(MovieCard itemView) {
        super.onUnbindCard(itemView);
    }

    @Override
    public MovieCard createCard() {
        MovieCard card = new MovieCard(getContext());
        return card;
    }
}
