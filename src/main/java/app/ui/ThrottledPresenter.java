/*
 * Presents channel items as ChannelCardView2 cards that all share one Handler, created on the
 * presenter's thread. cancelPending clears work queued by any card in a single call, and an
 * unbound card is released.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;

public class ThrottledPresenter extends BaseCardPresenter<ChannelItem2, ChannelCardView2> {

  public Handler handler;

  public ThrottledPresenter(Context context, BaseCardPresenter.OnCardActionListener listener) {
    super(context, listener);
    handler = new Handler();
  }

  public void cancelPending() {
    // A null token removes every pending callback and message on this handler.
    handler.removeCallbacksAndMessages(null);
  }

  @Override
  public void bindCardView(ChannelItem2 item, ChannelCardView2 view) {
    view.setChannel(item);
  }



  @Override
  public void onCardUnbound(ChannelCardView2 view) {
    super.onCardUnbound(view);
    // The card releases itself after the base presenter's unbind handling.
    view.release(view);
  }

  @Override
  public ChannelCardView2 createCardView() {
    return new ChannelCardView2(getContext(), handler);
  }

}
