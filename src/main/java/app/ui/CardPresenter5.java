package app.ui;

import android.content.Context;

/**
 * Presenter that creates TagCardView instances and binds TagItem data into them.
 */
public class CardPresenter5 extends BaseCardPresenter<TagItem, TagCardView> {

    public CardPresenter5(Context context) {
        super(context);
    }

    @Override
    public void onBindItem(TagItem item, TagCardView tagCardView) {
        tagCardView.bind(item);
    }

    @Override
    public void onUnbindView(TagCardView view) {
        super.onUnbindView(view);
    }

    @Override
    public TagCardView onCreateView() {
        return new TagCardView(getContext());
    }
}
