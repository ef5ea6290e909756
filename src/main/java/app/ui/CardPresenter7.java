package app.ui;

import android.content.Context;

/**
 * Presents NamedValue models as ChannelCard views.
 */
public class CardPresenter7 extends BaseCardPresenter<NamedValue, ChannelCard> {

    public CardPresenter7(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(NamedValue model, ChannelCard view) {
        view.bind(model);
    }

    @Override
    public void onUnbindViewHolder(ChannelCard view) {
        // Only delegates, and adds no cleanup of its own.
        super.onUnbindViewHolder(view);
    }

    @Override
    public ChannelCard createCardView() {
        return new ChannelCard(getContext());
    }
}
