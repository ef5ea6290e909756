package app.ui;

import android.support.v17.leanback.widget.DetailsOverviewRowPresenter;
import android.support.v17.leanback.widget.Presenter;

/**
 * Пользовательская реализация класса DetailsOverviewRowPresenter.
 */

public class DetailsPresenter extends DetailsOverviewRowPresenter {
    /**
     * Конструктор.
     *
     * @param detailsPresenter презентер описания.
     */
    public DetailsPresenter(Presenter detailsPresenter) {
        super(detailsPresenter);
        IconRowHeaderPresenter mIconHeaderPresenter = new IconRowHeaderPresenter();
        // The header presenter is configured before being attached.
        mIconHeaderPresenter.configure();
        setHeaderPresenter(mIconHeaderPresenter);
    }
}
