/*
 * Presents recommended-app rows as RecommendedAppCard views built from the presenter's context.
 * Each card is filled by handing the row to its bind method.
 */
package app.ui;

import android.content.Context;

public class ItemAdapter extends BaseCardPresenter<RecommendedAppItem, RecommendedAppCard> {

    public ItemAdapter(Context context, BaseCardPresenter.OnCardActionListener listener) {
        super(context, listener);
    }

    @Override
    public void bindCardView(RecommendedAppItem row, RecommendedAppCard viewHolder) {
        viewHolder.bind(row);
    }

    @Override
    public void onCardUnbound(RecommendedAppCard viewHolder) {
        // Adds nothing of its own; unbinding is left to the base presenter.
        super.onCardUnbound(viewHolder);
    }

    @Override
    public RecommendedAppCard createCardView() {
        RecommendedAppCard collectionItemCard = new RecommendedAppCard(getContext());
        return collectionItemCard;
    }

}
