/*
 * Supplies BaseCardPresenter with ShortDetailsCardView cards built on the presenter's context and
 * fills each card from a ChannelInfo2 through the card's own bind method.
 */
package app.ui;

import android.content.Context;

/**
 * Presents channels as short details cards.
 */
public class ShortDetailsPresenter extends BaseCardPresenter<ChannelInfo2, ShortDetailsCardView>
{
    public ShortDetailsPresenter(Context context) {
        super(context);
    }

    @Override
    public void bindCardView(ChannelInfo2 channel, ShortDetailsCardView view) {
        view.bind(channel);
    }

    @Override
    public void onCardUnbound(ShortDetailsCardView view) {
        // The view is reset before the base unbind, so a recycled card carries nothing from the
        // previous channel.
        view.clearImage();
        super.onCardUnbound(view);
    }

    @Override
    public ShortDetailsCardView createCardView() {
        // Each call builds a new card on the context that was given to the constructor.
        return new ShortDetailsCardView(getContext());
    }
}
