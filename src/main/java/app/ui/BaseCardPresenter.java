/*
 * Adapts Leanback's Presenter to typed content cards: subclasses supply createCardView and
 * bindCardView, while the final holder callbacks cast the holder's view and item to the type
 * parameters and delegate to them. Binding can also wire a long press to the shared
 * OnCardActionListener. Unbinding and detaching forward the card view to overridable no-op hooks.
 */
package app.ui;

import android.content.Context;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseCardPresenter<C extends ContentItem2, V extends BaseCardView> extends Presenter {

    public final Context context;
    /**
     * Read on each bind, so assigning it later only affects cards bound afterwards; when it is
     * null no long-press handler is attached.
     */
    public OnCardActionListener actionListener;

    public BaseCardPresenter(Context context) {
        this(context, null);
    }

    public BaseCardPresenter(Context context, OnCardActionListener listener) {
        this.context = context;
        this.actionListener = listener;
    }

    public Context getContext() {
        return context;
    }

    public abstract V createCardView();

    public abstract void bindCardView(final C content, V channelCardView);

    @Override
    public final void onBindViewHolder(ViewHolder holder, Object item) {
        final ContentItem2 content = (ContentItem2) item;
        bindCardView((C) item, (V) holder.view);

        // Returning true from onLongClick consumes the long press, so no ordinary click follows
        // it.
        if (actionListener != null) {
            final View cardView = (V) holder.view;
            cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    actionListener.onCardAction(cardView, content);
                    return true;
                }
            });
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        V cardView = createCardView();
        return new ViewHolder(cardView);
    }

    public void onCardUnbound(V cardView) {
    }

    public void onCardDetached(V cardView) {
    }

    @Override
    public final void onUnbindViewHolder(ViewHolder viewHolder) {
        final V cardView = (V) viewHolder.view;
        onCardUnbound(cardView);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        // The framework's detach handling runs first, and only then does the subclass hook see the
        // card.
        super.onViewDetachedFromWindow(holder);
        final V cardView = (V) holder.view;
        onCardDetached(cardView);
    }

    public interface OnCardActionListener {
        void onCardAction(View view, Object object);
    }

    public interface OnStateChangeListener {
        void onStateChanged(boolean isFavorite);
    }
}
