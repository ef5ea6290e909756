/*
 * Presents TagItem cards: createCardView builds a TagCardView on the presenter's context,
 * bindCardView hands each item to the card's own bind, and unbinding is left to BaseCardPresenter.
 */
package app.ui;

import android.content.Context;

/**
 * Presenter that creates TagCardView instances and binds TagItem data into them.
 */
public class TagPresenter extends BaseCardPresenter<TagItem, TagCardView> {

    public TagPresenter(Context context) {
        super(context);
    }

    @Override
    public void bindCardView(TagItem item, TagCardView tagCardView) {
        tagCardView.bind(item);
    }

    @Override
    public void onCardUnbound(TagCardView view) {
        super.onCardUnbound(view);
    }

    @Override
    public TagCardView createCardView() {
        return new TagCardView(getContext());
    }
}
