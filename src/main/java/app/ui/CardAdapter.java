package app.ui;

import android.content.Context;

/**
 * Presenter that builds MovieCardViews with its context and binds each MovieItem to one.
 */
public class CardAdapter extends BaseCardPresenter<MovieItem, MovieCardView> {

    public CardAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindItem(MovieItem object, MovieCardView holder) {
        holder.bind(object);
    }

    @Override
    public void onUnbindCardView(MovieCardView cardView) {
        super.onUnbindCardView(cardView);
    }

    @Override
    public MovieCardView onCreateCardView() {
        return new MovieCardView(getContext());
    }
}
