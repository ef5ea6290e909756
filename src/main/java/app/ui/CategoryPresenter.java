/*
 * Card presenter for categories: createCardView makes a ChannelCard for the presenter's context,
 * and bindCardView hands the NamedValue to that card's own bind.
 */
package app.ui;

import android.content.Context;

/**
 * Presents NamedValue models as ChannelCard views.
 */
public class CategoryPresenter extends BaseCardPresenter<NamedValue, ChannelCard> {

    public CategoryPresenter(Context context) {
        super(context);
    }

    @Override
    public void bindCardView(NamedValue model, ChannelCard view) {
        // All binding is left to ChannelCard.
        view.bind(model);
    }

    @Override
    public void onCardUnbound(ChannelCard view) {
        // Only delegates, and adds no cleanup of its own.
        super.onCardUnbound(view);
    }

    @Override
    public ChannelCard createCardView() {
        return new ChannelCard(getContext());
    }
}
