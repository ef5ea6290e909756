/*
 * Presents ChannelShortItem entries as ChannelShortCardView cards that all share one Handler, so
 * cancelPendingCallbacks clears every callback any card has posted to it.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;

public class ContentCardPresenter extends BaseCardPresenter<ChannelShortItem, ChannelShortCardView> {

    /**
     * Built with the constructing thread's Looper, so the presenter must be created on a thread
     * that has one.
     */
    public Handler handler = new Handler();

    public ContentCardPresenter(Context context, OnCardActionListener actionListener) {
        super(context, actionListener);
    }

    @Override
    public void bindCardView(ChannelShortItem item, ChannelShortCardView cardView) {

        cardView.bind(item);
    }

    @Override
    public void onCardUnbound(ChannelShortCardView cardView) {
        super.onCardUnbound(cardView);
        cardView.releaseFrom(cardView);
    }

    @Override
    public ChannelShortCardView createCardView() {
        return new ChannelShortCardView(getContext(), handler);
    }

    public void cancelPendingCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }

}
