/*
 * Leanback presenter that draws SettingAction items as fixed-width cards with a title, an icon and
 * a selection overlay. The constructor resolves the active and inactive colours from the theme
 * into static fields shared by every holder, so the presenter built last sets the colours for all
 * of them. onBindViewHolder copies the label and icon from the wrapped Action and, when a listener
 * was given, makes a long press report the card. A focus change fades the overlay and recolours
 * the title and icon.
 */
package app.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.Presenter;
import androidx.core.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.daily.R;

public class SettingCardPresenter extends Presenter {

    /**
     * These are static and overwritten by each constructor; the focus listener reads them when
     * focus changes, not when the holder is created.
     */
    public static int activeColor;
    public static int inactiveColor;

    public CardPresenter.OnCardActionListener listener;
    /**
     * Applied as the view's alpha when it is created; the two-argument constructor passes 1f.
     */
    public float alpha;

    public SettingCardPresenter(Context context, CardPresenter.OnCardActionListener actionListener) {
        this(context, 1f, actionListener);
    }

    public SettingCardPresenter(Context context, float alpha, CardPresenter.OnCardActionListener actionListener) {
        activeColor = ThemeHelper.resolveColor(context, R.attr.colorMenuTextActive, R.color.base_highlight);
        inactiveColor = ThemeHelper.resolveColor(context, R.attr.colorMenuTextNoactive, R.color.white_soft);
        this.listener = actionListener;
        this.alpha = alpha;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent, so its layout params are set next: the width
        // comes from transparent_action_size and the height wraps the content.
        View view = inflater.inflate(R.layout.card_setting, null);
        view.setAlpha(alpha);
        view.setLayoutParams(new ViewGroup.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.transparent_action_size), ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setFocusableInTouchMode(true);
        view.setBackgroundColor(Color.TRANSPARENT);
        return new SettingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Items must be SettingAction, and the wrapped action's label1 must be non-null, because
        // toString is called on it.
        SettingAction card = (SettingAction) item;
        Action action = card.getAction();

        Presenter.ViewHolder cardHolder = viewHolder;
        SettingViewHolder holder = (SettingViewHolder) cardHolder;

        holder.setTitle(action.getLabel1().toString());
        holder.setIcon(action.getIcon());

        // The long press returns true, so the event is consumed after the listener is told.
        if (listener != null)
            cardHolder.view.setOnLongClickListener(v -> {
                listener.onCardAction(cardHolder.view, card);
                return true;
            });

        FontApplier.apply(holder.view);

    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((SettingViewHolder) viewHolder).setIcon((Drawable) null);
    }

    public static class SettingViewHolder extends Presenter.ViewHolder {
        public TextView title;
        public ImageView icon;
        public ImageView selection;

        public SettingViewHolder(final View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.title);
            // The title may use up to two lines and is cut with an ellipsis at the end.
            title.setSingleLine(false);
            title.setMaxLines(2);
            title.setEllipsize(TextUtils.TruncateAt.END);
            icon = (ImageView) view.findViewById(R.id.icon);
            selection = (ImageView) view.findViewById(R.id.selection);
            // The overlay starts invisible and appears only through the fade-in on focus.
            selection.setAlpha(0.0f);
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    selection.clearAnimation();
                    if (hasFocus) {
                        title.setTextColor(activeColor);
                        // ofFloat with a single value animates from the current alpha, so a quick
                        // focus change fades back from wherever the last fade reached, over 200
                        // ms.
                        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(selection, "alpha", 1.0f);
                        fadeIn.setDuration(200);
                        fadeIn.start();
                        // The icon is tinted only when it has a drawable; a holder bound without
                        // an icon keeps just the title colour change.
                        if (icon.getDrawable() != null)
                            DrawableCompat.setTint(icon.getDrawable(), activeColor);

                    } else {
                        title.setTextColor(inactiveColor);
                        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(selection, "alpha", 0.0f);
                        fadeOut.setDuration(200);
                        fadeOut.start();
                        if (icon.getDrawable() != null)
                            DrawableCompat.setTint(icon.getDrawable(), inactiveColor);
                    }
                }
            });

            FontApplier.applyToView(view);

        }

        public void setTitle(String txt) {
            title.setText(txt);
        }

        public void setIcon(Drawable drawable) {
            icon.setImageDrawable(drawable);
        }
    }
}
