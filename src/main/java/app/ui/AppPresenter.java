package app.ui;

import android.content.Context;

/**
 * Presenter that binds installed-app items (AppInfoItem) to AppCard2 views.
 */
public class AppPresenter extends BaseCardPresenter<AppInfoItem, AppCard2> {

    public AppPresenter(Context context, BaseCardPresenter.OnCardActionListener listener) {
        super(context, listener);
    }

    @Override
    public void bindCardView(AppInfoItem item, AppCard2 cardView) {
        cardView.bind(item);
    }

    @Override
    public AppCard2 createCardView() {
        return new AppCard2(getContext());
    }
}
