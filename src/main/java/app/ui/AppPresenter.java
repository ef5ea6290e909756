/*
 * createCardView makes each new card in the presenter's context, and bindCardView only delegates
 * to AppCardView.bind, so the choice between banner and coloured tile is made in the card.
 */
package app.ui;

import android.content.Context;

/**
 * Presenter that binds installed-app items (AppInfoItem) to AppCardView views.
 */
public class AppPresenter extends BaseCardPresenter<AppInfoItem, AppCardView> {

    public AppPresenter(Context context, BaseCardPresenter.OnCardActionListener listener) {
        super(context, listener);
    }

    @Override
    public void bindCardView(AppInfoItem item, AppCardView cardView) {
        cardView.bind(item);
    }

    @Override
    public AppCardView createCardView() {
        return new AppCardView(getContext());
    }
}
