package app.ui;

import android.content.Context;

/**
 * Presenter that creates ChannelCategoryCard views and hands each ChannelEntry to its card on
 * bind.
 */
public class ItemCreator extends BaseCardPresenter<ChannelEntry, ChannelCategoryCard> {

    public ItemCreator(Context context) {
        super(context);
    }

    @Override
    public void onBind(ChannelEntry item, ChannelCategoryCard card) {
        card.bind(item);
    }

    @Override
    public void onUnbind(ChannelCategoryCard card) {
        super.onUnbind(card);
    }

    @Override
    public ChannelCategoryCard onCreate() {
		return new ChannelCategoryCard(getContext());
    }
}
