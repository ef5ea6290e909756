/*
 * Holds a badge's text and colors and inflates a square view from badge_renderer that shows them,
 * with the text size scaled to the side length. A color of 0 means unset and is replaced by a
 * default when read. The three-argument createView also adds the new view to a parent, and
 * attachTo and render just forward to it.
 */
package app.ui;

import android.content.Context;
import androidx.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;

import team.halvatv.android.stb.atvcenter.daily.R;

public class Badge implements Serializable {
    public int textColor;
    public int backgroundColor;
    public String text;

    public String getText() {
        return text;
    }

    public final void set(String text, int textColor, int backgroundColor) {
        this.text = text;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Text size is the side length divided by this, in integer pixels: a 100-pixel badge with the
     * default 5 gets 20-pixel text.
     */
    public int sizeDivisor = 5;

    // 0 means "not set": fall back to the default text color
    public int getTextColor() {
        return textColor == 0?
                0xFFeeeeee : textColor;
    }

    public void setTextColor(String v) {
        // Passes 0 as the second argument, the same value getTextColor treats as unset.
        this.textColor = StringUtils.parseColor(v, 0);
    }

    public void setTextColor(int v) {
        this.textColor = v;
    }

    // 0 means "not set": fall back to the default background color
    public int getBackgroundColor() {
        return backgroundColor == 0?
                0xFFee0000 : backgroundColor;
    }

    public void setBackgroundColor(String v) {
        this.backgroundColor = StringUtils.parseColor(v, 0);
    }

    public void setBackgroundColor(int v) {
        this.backgroundColor = v;
    }

    public Badge(String text, int textColor, int backgroundColor) {
        set(text, textColor, backgroundColor);
    }

    public Badge(String text) {
        set(text, 0, 0);
    }

    public View createView(Context context, int sizePixels, ViewGroup parent) {
        View v = createView(context, sizePixels);
        // The view is already added to parent when it is returned, so callers must not add it
        // again.
        parent.addView(v);
        return v;
    }

    @NonNull
    public View createView(Context context, int sizePixels) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; badge_root then gets explicit RelativeLayout params of
        // sizePixels on each side.
        View v = inflater.inflate(R.layout.badge_renderer, null);
        RelativeLayout badgeRoot = v.findViewById(R.id.badge_root);
        badgeRoot.setLayoutParams(new RelativeLayout.LayoutParams(
                sizePixels, sizePixels));
        TextView textView = v.findViewById(R.id.badge_text);
        textView.setText(this.text);
        // Colors go through the getters, so unset fields render in the default colors.
        textView.setTextColor(this.getTextColor());
        textView.setBackgroundColor(this.getBackgroundColor());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePixels / sizeDivisor);
        FontApplier.apply(textView, FontApplier.FontStyle.condenced_regular, true);
        return v;
    }

    public View attachTo(Context context, int sizePixels, ViewGroup parent) {
        return createView(context, sizePixels, parent);
    }

    public View render(Context context, int sizePixels, ViewGroup parent) {
        return createView(context, sizePixels, parent);
    }
}
