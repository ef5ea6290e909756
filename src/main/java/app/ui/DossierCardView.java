/*
 * A focusable leanback card built from the card_dossier layout, showing a poster, a title, body
 * text and a "more" button. The constructor resolves three colours first and then calls initView,
 * which inflates the layout, finds the child views, sizes the poster and container and applies
 * fonts. initView reads backgroundColor and transparentColor, so the colours must be set before it
 * runs. When the card gains focus, the focus listener gives the more button a rounded background
 * in the selected colour, and clears it to transparent when focus leaves. bind fills the poster,
 * title and body from a DossierItem.
 */
package app.ui;

import android.content.Context;
import androidx.leanback.R;
import androidx.leanback.widget.BaseCardView;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DossierCardView extends BaseCardView {

    /**
     * Transparent platform colour; it clears the more button's background whenever the card is not
     * focused.
     */
    public int transparentColor;

    /**
     * Card background from the theme attribute, with a brand colour resource as fallback; initView
     * applies it to the whole card.
     */
    public int backgroundColor;

    /**
     * Fill of the more button's rounded background while the card has focus.
     */
    public int selectedColor;

    public View contentView;
    public Button moreButton;
    public ImageView posterView;
    public TextView titleView;
    public TextView bodyView;

    public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // The corner radius is the leanback action button radius, so the highlight is
                // rounded the same way as leanback action buttons.
                DossierCardView.getMoreButton(DossierCardView.this).setBackground(ViewFactory.createRoundedDrawable(selectedColor, getContext().getResources().getDimensionPixelOffset(R.dimen.lb_action_button_corner_radius)));
            } else {
                DossierCardView.getMoreButton(DossierCardView.this).setBackgroundColor(transparentColor);
            }
            DossierCardView.getMoreButton(DossierCardView.this).requestLayout();
        }
    };

    public DossierCardView(Context context) {
        super(context);

        backgroundColor = ThemeHelper.getThemeColor(context, team.halvatv.android.stb.atvcenter.daily.R.attr.colorCardChannelShortDetailsBackground, team.halvatv.android.stb.atvcenter.daily.R.color.base_brand_additional);
        selectedColor = ThemeHelper.getThemeColor(context, team.halvatv.android.stb.atvcenter.daily.R.attr.colorCardChannelShortDetailsSelectedBackground, team.halvatv.android.stb.atvcenter.daily.R.color.base_brand_selected);
        transparentColor = ContextCompat.getColor(context, android.R.color.transparent);

        // Without focusability the card would receive no focus changes, and the listener would
        // never recolour the button.
        setFocusable(true);
        initView();
    }

    /**
     * Static accessor the focus listener uses to reach the button of the card that owns it.
     */
    public static Button getMoreButton(DossierCardView card) {
        return card.moreButton;
    }

    public void initView() {
        setCardType(BaseCardView.CARD_TYPE_MAIN_ONLY);
        // Inflating with this card as root attaches the layout to the card and returns the card
        // itself, so contentView is this same view.
        contentView = LayoutInflater.from(getContext()).inflate(team.halvatv.android.stb.atvcenter.daily.R.layout.card_dossier, this);
        setBackgroundColor(backgroundColor);
        setOnFocusChangeListener(focusListener);
        moreButton = (Button) findViewById(team.halvatv.android.stb.atvcenter.daily.R.id.more);
        titleView = (TextView) findViewById(androidx.work.R.id.title);
        bodyView = (TextView) findViewById(team.halvatv.android.stb.atvcenter.daily.R.id.body);
        posterView = (ImageView)findViewById(team.halvatv.android.stb.atvcenter.daily.R.id.details_overview_poster);
        RelativeLayout rootContainer = (RelativeLayout)findViewById(team.halvatv.android.stb.atvcenter.daily.R.id.root_container);
        // Copies the width from the layout params into the height, so a fixed pixel width gives a
        // square poster.
        posterView.getLayoutParams().height = posterView.getLayoutParams().width;
        // The container is half of short_desc_width_full, using integer division; for example 801
        // px gives 400 px.
        rootContainer.getLayoutParams().width = getContext().getResources().getDimensionPixelOffset(team.halvatv.android.stb.atvcenter.daily.R.dimen.short_desc_width_full) /  2;
        // Starts in the unfocused state that the focus listener restores.
        moreButton.setBackgroundColor(transparentColor);
        FontApplier.applyTitleFont(titleView);
        FontApplier.applyBodyFont(bodyView);
        FontApplier.applyButtonFont(moreButton);
    }

    public void bind(DossierItem details) {
        // Loads the image from the item's URL into the poster and passes a bundled drawable
        // resource along with it.
        ImageLoaderManager.getInstance().displayIcon(posterView, team.halvatv.android.stb.atvcenter.daily.R.drawable.build_legalname_contactscreen_logo, details.getImageUrl());
        titleView.setText(details.getTitle());
        bodyView.setText(details.getDescription());
    }
}
