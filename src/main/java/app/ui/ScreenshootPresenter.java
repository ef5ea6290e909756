/*
 * Builds an EpisodeCard from the presenter's context and binds each ScreenshotItem through the
 * card's own bind method.
 */
package app.ui;

import android.content.Context;

/**
 * Shows screenshots (SCREENSHOOT items) as EpisodeCard views.
 */
public class ScreenshootPresenter extends BaseCardPresenter<ScreenshotItem, EpisodeCard> {

    public ScreenshootPresenter(Context context) {
        super(context);
    }

    @Override
    public void bindCardView(ScreenshotItem item, EpisodeCard card) {
        card.bind(item);
    }

    @Override
    public EpisodeCard createCardView() {
        return new EpisodeCard(getContext());
    }
}
