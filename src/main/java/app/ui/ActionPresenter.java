/*
 * Renders leanback Action items into views inflated from a caller-supplied layout, each wrapped in
 * an ActionViewHolder that caches an icon, a label and a button view. Binding shows the icon and
 * button only for actions that have an icon and an id other than -1. It puts label text only on
 * actions without an icon, and sets the button's content description. onCreateViewHolder records
 * the parent as a LinearLayout, which focusChild and hasFocusedChild later walk by child index to
 * move or test focus on each child's button. Unbinding clears the drawable, label text and
 * description so a recycled view keeps nothing from its previous action.
 */
package app.ui;

import androidx.leanback.widget.Action;
import androidx.leanback.widget.Presenter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.R;

/**
 * A presenter that renders an action item.
 */
public class ActionPresenter extends Presenter {
    /**
     * Layout resource inflated for every item view; it is set once by the constructor.
     */
    public int layoutResId;
    /**
     * The parent from the most recent onCreateViewHolder call. It stays null until the first view
     * is created, and while it is null focusChild does nothing and hasFocusedChild returns false.
     */
    public LinearLayout container;

    /**
     * Constructor set with the provided layout id.
     */
    public ActionPresenter(int layoutId) {
        layoutResId = layoutId;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
        Action action = (Action) item;
        ActionViewHolder viewHolder = (ActionViewHolder) vh;
        // An id of -1 is treated like a missing icon. INVISIBLE rather than GONE keeps the views'
        // layout space, so the row does not reflow.
        if (action.getIcon() == null || action.getId() == -1L) {
            viewHolder.button.setVisibility(View.INVISIBLE);
            viewHolder.icon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.button.setVisibility(View.VISIBLE);
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageDrawable(action.getIcon());
        }
        if (viewHolder.label != null) {
            // The label gets text only when the action has no icon. For example, an action with
            // both an icon and a first label ends up with an empty label.
            if (action.getIcon() == null) {
                viewHolder.label.setText(action.getLabel1().toString());
            } else {
                viewHolder.label.setText(null);
            }
        } else {
            viewHolder.label.setText(null);
        }

        // The second label wins unless it is null or empty, in which case the first label is used.
        CharSequence description = TextUtils.isEmpty(action.getLabel2())
                ? action.getLabel1() : action.getLabel2();
        // The description is set and an accessibility-focus event is sent only when the text
        // differs from the current one, so rebinding the same action does not announce it again.
        if (!TextUtils.equals(viewHolder.button.getContentDescription(), description)) {
            viewHolder.button.setContentDescription(description);
            viewHolder.button.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Requires the parent to be a LinearLayout, because the cast fails otherwise.
        container = (LinearLayout) parent;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(layoutResId, parent, false);
        return new ActionViewHolder(v);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder vh) {
        ActionViewHolder viewHolder = (ActionViewHolder) vh;
        viewHolder.icon.setImageDrawable(null);
        if (viewHolder.label != null) {
            viewHolder.label.setText(null);
        }
        viewHolder.button.setContentDescription(null);
    }

    /**
     * Moves focus to the button inside the child at the given index. An index at or past the child
     * count is ignored, and a button that already has focus is left alone. Any exception, for
     * example from a child without a button view, is printed and swallowed.
     */
    public void focusChild(int index) {
        if (container == null) {
            return;
        }
        try {
            if (index < container.getChildCount()) {
                if (!container.getChildAt(index).findViewById(R.id.button).isFocused()) {
                    container.getChildAt(index).findViewById(R.id.button).requestFocus();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setOnClickListener(Presenter.ViewHolder holder, View.OnClickListener listener) {
        ActionViewHolder vh = (ActionViewHolder) holder;
        vh.button.setOnClickListener(listener);
    }

    /**
     * Returns true at the first child whose button is focused. Unlike focusChild, this loop is not
     * wrapped in a try block.
     */
    public boolean hasFocusedChild() {
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                if (container.getChildAt(i).findViewById(R.id.button).isFocused()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static class ActionViewHolder extends Presenter.ViewHolder {
        public ImageView icon;
        public TextView label;
        public View button;

        public ActionViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(androidx.work.R.id.icon);
            label = (TextView) v.findViewById(androidx.leanback.app.R.id.label);
            button = v.findViewById(R.id.button);

            // The label is made fully transparent after the font is applied, so bound label text
            // stays invisible unless its alpha is raised elsewhere.
            FontApplier.applyFont(label);
            label.setAlpha(0.0f);
        }
    }
}
