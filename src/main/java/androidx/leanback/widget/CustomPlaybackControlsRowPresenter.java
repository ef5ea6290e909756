package androidx.leanback.widget;

/**
 * The player's controls row presenter, kept beside leanback's so that the player controls can
 * build on its row views.
 */
public class CustomPlaybackControlsRowPresenter extends PlaybackControlsRowPresenter {
    public CustomPlaybackControlsRowPresenter(Presenter descriptionPresenter) {
        super(descriptionPresenter);
    }
}
