/*
 * Supplies ImageCardView cards for link items: createCardView makes a card with the presenter's
 * context, bindCardView hands each LinkItem to that card's bind, and unbinding is left to the base
 * presenter.
 */
package app.ui;

import android.content.Context;

/**
 * Card presenter for LinkItem. All binding is delegated to the view holder.
 */
public class LinkPresenter extends BaseCardPresenter<LinkItem, ImageCardView> {

    public LinkPresenter(Context context, OnCardActionListener actionListener) {
        super(context, actionListener);
    }

    @Override
    public void bindCardView(LinkItem item, ImageCardView viewHolder) {
        viewHolder.bind(item);
    }

    @Override
    public void onCardUnbound(ImageCardView viewHolder) {
        super.onCardUnbound(viewHolder);
    }

    @Override
    public ImageCardView createCardView() {
        return new ImageCardView(getContext());
    }
}
