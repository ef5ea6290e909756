/*
 * Builds a horizontal row of leanback SearchOrbView buttons from OrbItem entries, adds it to the
 * given parent and returns it. Every orb carries its item's integer tag, and shared focus, click
 * and key listeners report that tag to one OrbListener. Left and right move focus between
 * neighbouring orbs and hand the ends to the listener, up always goes to the listener, and
 * findOrbView later finds an orb in the row by its tag.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.annotation.ColorInt;
import androidx.leanback.widget.SearchOrbView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class OrbRowBuilder {

    /**
     * Receives events keyed by the tag of the orb concerned, as given in its OrbItem.
     */
    public interface OrbListener {
        void onOrbFocusChanged(int tag, boolean hasFocus);

        void onOrbClicked(int tag);

        // A row whose host moves focus itself leaves the edges alone.
        default void onUpEdge() {
        }

        default void onLeftEdge() {
        }

        default void onRightEdge() {
        }
    }

    public static class OrbItem {
        public Integer tag;
        public @ColorInt
        int color;
        public Drawable icon;

        public OrbItem(int tag, @ColorInt int color, Drawable icon) {
            this.tag = tag;
            this.color = color;
            this.icon = icon;
        }
    }

    // ── Фабрика ──────────────────────────────────────────────────────────────
    public static ViewGroup buildRow(final Context context,
                                     final ViewGroup parent,
                                     final OrbItem[] orbItems,
                                     final OrbListener listener) {
        // Контейнер-строка
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS); // дочерние получают фокус первыми
        // Turning off clipping lets orbs draw past the row's bounds instead of being cut at its
        // edge.
        row.setClipToPadding(false);
        row.setClipChildren(false);
        row.setFocusable(true);
        row.setFocusableInTouchMode(true);

        final View.OnFocusChangeListener orbFocusListener =
                (v, hasFocus) -> {
                    // The tag is the Integer set in the loop below, so unboxing it here does not
                    // fail for orbs built by this method.
                    int tag = (int) v.getTag();
                    listener.onOrbFocusChanged(tag, hasFocus);
                };

        final View.OnClickListener orbClickListener =
                v -> listener.onOrbClicked((int) v.getTag());

        // Общий OnKeyListener для всех Orb — реализует навигацию
        final View.OnKeyListener orbKeyListener = (v, keyCode, event) -> {
            // Key-up and other actions are left to the default handling.
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

            // Works from the orb's place in its parent, so one listener serves every orb: with
            // three orbs and focus on the third, right calls onRightEdge instead of moving.
            ViewGroup parentView = (ViewGroup) v.getParent();
            int index = parentView.indexOfChild(v);
            int count = parentView.getChildCount();

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (index > 0) parentView.getChildAt(index - 1).requestFocus();
                    else listener.onLeftEdge();
                    return true;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (index < count - 1) parentView.getChildAt(index + 1).requestFocus();
                    else listener.onRightEdge();
                    return true;

                case KeyEvent.KEYCODE_DPAD_UP:
                    listener.onUpEdge();
                    return true;

                default:
                    return false;
            }
        };

        // An empty array gives a row without orbs; the row's focus listener checks for a missing
        // first child.
        for (int i = 0; i < orbItems.length; i++) {
            SearchOrbView orbView = new SearchOrbView(context);
            orbView.setId(View.generateViewId());
            orbView.setFocusable(true);
            orbView.setFocusableInTouchMode(true);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            orbView.setLayoutParams(lp);
            // Changes the params object already set on the orb, so the margin takes effect; the 15
            // dp end margin follows each orb, the last one included.
            lp.setMarginEnd(AndroidUtils.dpToPx(context, 15.0F));
            orbView.setOrbColor(orbItems[i].color);
            orbView.setOrbIcon(orbItems[i].icon);
            orbView.setTag(orbItems[i].tag);

            row.addView(orbView);

            orbView.setOnFocusChangeListener(orbFocusListener);
            orbView.setOnOrbClickedListener(orbClickListener);
            orbView.setOnKeyListener(orbKeyListener);
        }

        row.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && v.getId() == row.getId()) {
                // Если на строку пришёл фокус — пусть фокус будет у первого дочернего
                if (row.getChildAt(0) != null) {
                    row.getChildAt(0).requestFocus();
                }
            }
        });

        // Also changes the caller's parent: clipping off and focus offered to descendants first.
        parent.setClipToPadding(false);
        parent.setClipChildren(false);

        parent.addView(row);
        parent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        return row;
    }

    public static ViewGroup createOrbs(Context context, ViewGroup parent, OrbItem[] orbItems, OrbListener listener) {
        return buildRow(context, parent, orbItems, listener);
    }

    /**
     * Only looks up an existing orb by tag; nothing is created.
     */
    public static SearchOrbView createOrb(ViewGroup row, int tag) {
        return findOrbView(row, tag);
    }

    public static SearchOrbView findOrbView(final ViewGroup row, int tag) {
        for (int i = 0; i < row.getChildCount(); i++) {
            // Every child is cast to SearchOrbView, so the row must hold only orbs; with duplicate
            // tags the first match wins and an absent tag gives null.
            SearchOrbView orb = (SearchOrbView) row.getChildAt(i);
            if (tag == (int) orb.getTag()) return orb;
        }
        return null;
    }
}
