/*
 * Card presenter that pairs LabelItem data with ChannelLabelCard views: createCardView makes a
 * card and bindCardView hands it the item.
 */
package app.ui;

import android.content.Context;

public class ItemPresenter extends BaseCardPresenter<LabelItem, ChannelLabelCard> {

    public ItemPresenter(Context context, OnCardActionListener listener) {
        super(context, listener);
    }

    @Override
    public void bindCardView(LabelItem item, ChannelLabelCard card) {
        card.bind(item);
    }

    @Override
    public void onCardUnbound(ChannelLabelCard card) {
        super.onCardUnbound(card);
    }

    @Override
    public ChannelLabelCard createCardView() {
        return new ChannelLabelCard(getContext());
    }
}
