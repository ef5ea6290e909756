/*
 * Builds a leanback details overview row presenter whose row header is drawn by an icon header
 * presenter with big padding instead of the default header.
 */
package app.ui;

import androidx.leanback.widget.DetailsOverviewRowPresenter;
import androidx.leanback.widget.Presenter;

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
        // A new header presenter is made for each instance, so its padding setting is not shared.
        IconRowHeaderPresenter mIconHeaderPresenter = new IconRowHeaderPresenter();
        mIconHeaderPresenter.enableBigPadding();
        setHeaderPresenter(mIconHeaderPresenter);
    }
}
