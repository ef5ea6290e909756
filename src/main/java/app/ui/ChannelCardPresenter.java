/*
 * Shows SeasonItem entries as SeasonCard views: createCardView makes a new card for each view
 * holder and bindCardView passes the item to the card's own bind.
 */
package app.ui;

import android.content.Context;

public class ChannelCardPresenter extends BaseCardPresenter<SeasonItem, SeasonCard> {

    public ChannelCardPresenter(Context context) {
        super(context);
    }

    @Override
    public void bindCardView(SeasonItem item, SeasonCard cardView) {
        cardView.bind(item);
    }

    @Override
    public void onCardUnbound(SeasonCard holder) {
        super.onCardUnbound(holder);
    }

    @Override
    public SeasonCard createCardView() {
        return new SeasonCard(getContext());
    }
}
