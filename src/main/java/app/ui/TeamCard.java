/*
 * A focusable card that shows a team's logo, name and city, plus a "more" button whose look
 * follows the card's focus. The constructor resolves the colours before initViews, because
 * initViews applies the default background and the button's transparent colour.
 */
package app.ui;

import android.content.Context;
import androidx.leanback.widget.BaseCardView;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.daily.R;

public class TeamCard extends BaseCardView {


    /**
     * On focus the button gets a rounded fill in the selected colour, using the leanback
     * action-button corner radius. On blur it turns transparent again. The layout pass is
     * requested after either change.
     */
    public View.OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                TeamCard.getMoreButton(TeamCard.this).setBackground(
                    ViewFactory.createRoundedBackground(selectedBackground,
                            getContext().getResources().getDimensionPixelOffset(androidx.leanback.R.dimen.lb_action_button_corner_radius)
                    ));
            } else {
                TeamCard.getMoreButton(TeamCard.this).setBackgroundColor(transparentColor);
            }
            TeamCard.getMoreButton(TeamCard.this).requestLayout();
        }
    };

    /**
     * Only the default colour is applied, to the card itself. The selected colour is used just for
     * the button's focused fill.
     */
    public int defaultBackground;
    public int selectedBackground;

    public View container;
    public Button moreButton;
    public ImageView poster;
    public TextView titleView;
    public TextView bodyView;

    public int transparentColor;

    public TeamCard(Context context) {
        super(context);
        defaultBackground = ThemeHelper.getThemeColor(context, R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_additional);
        selectedBackground = ThemeHelper.getThemeColor(context, R.attr.colorCardChannelShortDetailsSelectedBackground, R.color.base_brand_selected);
        ThemeHelper.getThemeColor(context, R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_third_text);
        transparentColor = ContextCompat.getColor(context, android.R.color.transparent);
        setFocusable(true);
        initViews();
    }

    public void initViews() {
        setCardType(CARD_TYPE_MAIN_ONLY);

        // Inflates into this card, so the views found below belong to the card's own hierarchy.
        container = LayoutInflater.from(getContext()).inflate(R.layout.card_teams, this);
        setBackgroundColor(defaultBackground);
        setOnFocusChangeListener(focusListener);
        moreButton = findViewById(R.id.more);

        titleView = findViewById(R.id.title);
        bodyView = findViewById(R.id.body);
        poster = findViewById(R.id.details_overview_poster);
        // The button starts transparent to match the unfocused state the listener would set.
        moreButton.setBackgroundColor(transparentColor);

        FontApplier.applyFont(titleView);
        FontApplier.applyBoldFont(bodyView);
        FontApplier.applyLightFont(moreButton);
    }

    /**
     * The poster background is set on every bind. The logo loads from the team's URL, with a
     * placeholder drawable as the fallback.
     */
    public void bind(TeamEntry team) {
        poster.setBackgroundColor(ThemeHelper.getThemeColor(getContext(), R.attr.colorLogoIconBackground, R.color.white_soft));
        ImageLoaderManager.getInstance().displayIcon(poster, R.drawable.ic_movie_empty, team.getLogoUrl());
        titleView.setText(team.getName());
        bodyView.setText(team.getCity());
    }

    public static Button getMoreButton(TeamCard card) {
        return card.moreButton;
    }
}
