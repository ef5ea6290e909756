package app.ui;

import android.content.Context;

/**
 * Card presenter for LinkItem. All binding is delegated to the view holder.
 */
public class ItemPresenter2 extends BaseCardPresenter<LinkItem, o7> {

    public ItemPresenter2(Context context, OnCardActionListener actionListener) {
        super(context, actionListener);
    }

    @Override
    public void bindCardView(LinkItem item, o7 viewHolder) {
        viewHolder.bind(item);
    }

    @Override
    public void unbindCardView(o7 viewHolder) {
        super.unbindCardView(viewHolder);
    }

    @Override
    public o7 createCardView() {
        return new o7(getContext());
    }
}
