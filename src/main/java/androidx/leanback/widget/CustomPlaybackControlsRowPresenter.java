/*
 * Splits description binding in two. The parent gets a wrapped presenter that ignores binds on
 * detached views. This class then binds the row item itself with the unwrapped presenter once the
 * row view is attached. Create and unbind calls always reach the real presenter.
 */
package androidx.leanback.widget;

import android.view.ViewGroup;

/**
 * The player's controls row presenter, kept beside leanback's so that the player controls can
 * build on its row views. The description fills the controls' header, which it finds through the
 * root view of the window, so it is bound once the row is in the window.
 */
public class CustomPlaybackControlsRowPresenter extends PlaybackControlsRowPresenter {
    public Presenter descriptionPresenter;

    public CustomPlaybackControlsRowPresenter(Presenter descriptionPresenter) {
        // The parent only ever sees the wrapper, while the field below keeps the original for the
        // direct bind after attach.
        super(whenAttached(descriptionPresenter));
        this.descriptionPresenter = descriptionPresenter;
    }

    /**
     * Hands every call on to the presenter, but a bind only while the view is in a window.
     */
    public static Presenter whenAttached(final Presenter presenter) {
        return new Presenter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent) {
                return presenter.onCreateViewHolder(parent);
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, Object item) {
                if (viewHolder.view.isAttachedToWindow()) {
                    presenter.onBindViewHolder(viewHolder, item);
                }
            }

            @Override
            public void onUnbindViewHolder(ViewHolder viewHolder) {
                presenter.onUnbindViewHolder(viewHolder);
            }
        };
    }

    @Override
    protected void onRowViewAttachedToWindow(RowPresenter.ViewHolder holder) {
        super.onRowViewAttachedToWindow(holder);
        ViewHolder vh = (ViewHolder) holder;
        // The cast assumes every row given to this presenter is a PlaybackControlsRow, and its
        // item is what the description presenter receives.
        Object item = ((PlaybackControlsRow) vh.getRow()).getItem();
        // Without a description holder or a row item, nothing is bound on attach.
        if (vh.mDescriptionViewHolder != null && item != null) {
            descriptionPresenter.onBindViewHolder(vh.mDescriptionViewHolder, item);
        }
    }
}
