/*
 * Binds EpisodeItem values into CardHolder cards on the shared base card presenter. createCardView
 * makes a holder on the presenter's context, bindCardView hands it the item, and unbinding is left
 * to the base class.
 */
package app.ui;

import android.content.Context;

/**
 * Presenter that creates {@link CardHolder} views and binds items to them.
 */
public class EpisodePresenter extends BaseCardPresenter<EpisodeItem, CardHolder> {

    public EpisodePresenter(Context context) {
        super(context);
    }

    @Override
    public void bindCardView(EpisodeItem info, CardHolder holder) {
        // Only forwards to the holder; any per-item view state lives in CardHolder.bind.
        holder.bind(info);
    }


    /**
     * Adds nothing to the base unbind; the holder gets no extra cleanup here.
     */
    @Override
    public void onCardUnbound(final CardHolder viewHolder) {
        super.onCardUnbound(viewHolder);
    }

    @Override
    public CardHolder createCardView() {
        return new CardHolder(getContext());
    }

}
