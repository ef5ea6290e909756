package app.ui;

import android.content.Context;

/**
 * Binds LabelItem data to ChannelLabelCard views.
 */
public class ItemPresenter extends BaseCardPresenter<LabelItem, ChannelLabelCard> {

    public ItemPresenter(Context context, OnCardActionListener listener) {
        super(context, listener);
    }

    @Override
    public void onBindCard(LabelItem item, ChannelLabelCard card) {
        card.bind(item);
    }

    @Override
    public void onUnbindCard(ChannelLabelCard card) {
        super.onUnbindCard(card);
    }

    @Override
    public ChannelLabelCard createCard() {
        return new ChannelLabelCard(getContext());
    }
}
