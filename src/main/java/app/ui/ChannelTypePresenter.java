/*
 * Presents ChannelInfo items as cards: createCardView builds a new ChannelCardView from the
 * presenter's context, bindCardView passes each item to that view's bind method, and onCardUnbound
 * only defers to BaseCardPresenter.
 */
package app.ui;

import android.content.Context;

/**
 * Presents ChannelInfo items as ChannelCardView cards, and binding is delegated to the view.
 */
public class ChannelTypePresenter extends BaseCardPresenter<ChannelInfo, ChannelCardView> {

    public ChannelTypePresenter(Context context) {
        super(context);
    }

    @Override
    public void bindCardView(ChannelInfo data, ChannelCardView cardView) {
        cardView.bind(data);
    }

    @Override
    public void onCardUnbound(ChannelCardView cardView) {
        super.onCardUnbound(cardView);
    }

    @Override
    public ChannelCardView createCardView() {
        // Every call builds a new view with the presenter's context.
        return new ChannelCardView(getContext());
    }

}
