/*
 * Card presenter that builds a ChannelCategoryCard for each channel entry and hands the entry to
 * the card's own bind method; unbinding adds nothing to the base behaviour.
 */
package app.ui;

import android.content.Context;

public class ItemCreator extends BaseCardPresenter<ChannelEntry, ChannelCategoryCard> {

    public ItemCreator(Context context) {
        super(context);
    }

    @Override
    public void bindCardView(ChannelEntry item, ChannelCategoryCard card) {
        card.bind(item);
    }

    @Override
    public void onCardUnbound(ChannelCategoryCard card) {
        super.onCardUnbound(card);
    }

    @Override
    public ChannelCategoryCard createCardView() {
		return new ChannelCategoryCard(getContext());
    }
}
