package app.ui;

import android.content.Context;
import android.os.Handler;

public class ContentCardPresenter extends BaseCardPresenter<ChannelShortItem, ChannelCardView3> {

    /**
     * Created on the constructing thread's looper and shared by every card. cancelPendingCallbacks
     * therefore clears callbacks posted by all cards at once.
     */
    public Handler handler = new Handler();

    public ContentCardPresenter(Context context, OnCardActionListener actionListener) {
        super(context, actionListener);
    }

    @Override
    public void bindCardView(ChannelShortItem item, ChannelCardView3 cardView) {

        cardView.bind(item);
    }

    @Override
    public void onCardUnbound(ChannelCardView3 cardView) {
        super.onCardUnbound(cardView);
        cardView.releaseFrom(cardView);
    }

    @Override
    public ChannelCardView3 createCardView() {
        return new ChannelCardView3(getContext(), handler);
    }

    public void cancelPendingCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }

}
