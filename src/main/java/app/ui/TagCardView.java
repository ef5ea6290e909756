/*
 * A focusable leanback card from the card_tag layout, showing a tag's text and an optional icon on
 * a rounded coloured background. The constructor reads the normal and selected colours from the
 * theme, then initView inflates the layout, finds the title and icon and sets the title font. bind
 * sets the text and installs a new rounded background, whose corner radius depends on the tag
 * kind, then shows or hides the icon. On each focus change the listener recolours that same
 * background in place. It also switches the title between a running marquee and an end ellipsis.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import androidx.leanback.widget.BaseCardView;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.daily.R;

public class TagCardView extends BaseCardView {

    public int backgroundColor;

    public int selectedColor;

    public View contentView;
    public TextView titleView;
    public ImageView iconView;

    public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The cast depends on the background being the GradientDrawable that bind installs
            // through createBackground.
            GradientDrawable drawable = (GradientDrawable) TagCardView.getContentView(TagCardView.this).getBackground();
            // A focused card takes selectedColor and an unfocused one takes backgroundColor; the
            // existing drawable is recoloured rather than replaced.
            int currentColor = hasFocus ? selectedColor : backgroundColor;
            drawable.setColor(currentColor);
            TagCardView.getContentView(TagCardView.this).setBackground(drawable);

            if (hasFocus) {
                // A TextView scrolls its marquee only while selected, so MARQUEE is paired with
                // setSelected(true) to scroll long tag text; losing focus restores the end
                // ellipsis and stops scrolling.
                TagCardView.getTitleView(TagCardView.this).setEllipsize(TextUtils.TruncateAt.MARQUEE);
                TagCardView.getTitleView(TagCardView.this).setSelected(true);
            } else {
                TagCardView.getTitleView(TagCardView.this).setEllipsize(TextUtils.TruncateAt.END);
                TagCardView.getTitleView(TagCardView.this).setSelected(false);
            }
            TagCardView.getContentView(TagCardView.this).invalidate();
        }
    };

    public TagCardView(Context context) {
        super(context);

        backgroundColor = ThemeHelper.getThemeColor(context, R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_additional);
        selectedColor = ThemeHelper.getThemeColor(context, R.attr.colorCardChannelShortDetailsSelectedBackground, R.color.base_brand_selected);

        setFocusable(true);
        initView();
    }

    /**
     * Static accessors the focus listener uses to reach the views of the card that owns it.
     */
    public static View getContentView(TagCardView card) {
        return card.contentView;
    }

    public static TextView getTitleView(TagCardView card) {
        return card.titleView;
    }

    public void initView() {
        setCardType(BaseCardView.CARD_TYPE_MAIN_ONLY);
        // Inflating with this card as root returns the card itself, so contentView and this card
        // are the same view.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.card_tag, this);
        // This transparent background is only the starting state; bind replaces it on the same
        // view with the rounded drawable.
        setBackgroundColor(Color.TRANSPARENT);
        setOnFocusChangeListener(focusListener);
        titleView = (TextView) findViewById(androidx.work.R.id.title);
        iconView = (ImageView) findViewById(androidx.work.R.id.icon);
        FontApplier.applyTitleFont(titleView);
    }

    public void bind(TagItem details) {
        titleView.setText(details.getValue());

        Integer iconId = details.getIconRes();
        // A fresh drawable on each bind, so a reused card takes the radius of the new tag's kind
        // and starts again in backgroundColor.
        contentView.setBackground(createBackground(details));


        // A null icon resource sets the icon to GONE, so it takes no space instead of leaving an
        // empty gap.
        if (iconId != null) {
            iconView.setVisibility(View.VISIBLE);

            Drawable drawable = AppCompatResources.getDrawable(getContext(), iconId);
            iconView.setImageDrawable(drawable);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * GENRE and CATEGORY tags get the small corner radius and every other kind gets the big one;
     * both start in the unfocused colour.
     */
    public final GradientDrawable createBackground(TagItem tagItem) {
        GradientDrawable drawable;

        if (tagItem.getKind() == TagItem.Kind.GENRE || tagItem.getKind() == TagItem.Kind.CATEGORY) {
            drawable = ViewFactory.createRoundedDrawable(backgroundColor, getContext().getResources().getDimensionPixelOffset(R.dimen.details_tags_radius_small));
        } else {
            drawable = ViewFactory.createRoundedDrawable(backgroundColor, getContext().getResources().getDimensionPixelOffset(R.dimen.details_tags_radius_big));
        }

        return drawable;
    }
}
