/*
 * Renders one deal as a leanback card with a title, an optional banner image and favicon, and an
 * optional badge. The constructor inflates the layout and looks up the child views once through
 * initView. bind then fills those views from the DealItem's PageCard each time the card is reused,
 * setting or resetting every view it touches on each call.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.BaseCardView;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.daily.R;

public class DealCardView extends MarqueeCardView {

    /**
     * The banner view to display.
     */
    public ImageView bannerView;

    /**
     * The icon view to display.
     */
    public ImageView iconView;

    /**
     * The badge view to display.
     */
    public ViewGroup badgeContainer;

    /**
     * The title view to display.
     */
    public TextView titleView;

    /**
     * The placeholder drawable.
     */
    public Drawable placeholderDrawable;

    /**
     * The card height.
     */
    public int cardHeight;

    public DealCardView(Context context) {
        super(context);

        // Must run before bind, since it assigns the child view fields that bind writes to.
        initView();

        setFocusable(true);

        // Loaded after initView, so only bind reads it, where it fills the icon until the image
        // loader replaces it.
        placeholderDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_menu_page);
        cardHeight = context.getResources().getDimensionPixelSize(R.dimen.card_app_height);
    }

    public void bind(DealItem item) {
        Context context = getContext();

        PageCard card = item.getCard();

        // Clears images left from a previous binding so a recycled card never shows another deal's
        // art while the new images load.
        bannerView.setImageDrawable(null);
        iconView.setImageDrawable(placeholderDrawable);

        if (!TextUtils.isEmpty(card.iconUrl)) {
            iconView.setVisibility(VISIBLE);
            ImageLoaderManager.getInstance().load(iconView, card.iconUrl);
        }
        else {
            iconView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(card.bannerUrl)) {
            bannerView.setVisibility(VISIBLE);
            ImageLoaderManager.getInstance().load(bannerView, card.bannerUrl);
        }
        else {
            bannerView.setVisibility(GONE);
        }

        titleView.setText(card.title);

        // Without a badge the container is emptied, so a badge attached for an earlier deal does
        // not stay on this one.
        if (!TextUtils.isEmpty(card.badge)) {
            new Badge(card.badge).attachTo(context, cardHeight, badgeContainer);
        } else {
            badgeContainer.removeAllViews();
        }
    }

    public void initView() {
        setCardType(BaseCardView.CARD_TYPE_INFO_UNDER);
        // card's info should always be visible.
        setInfoVisibility(BaseCardView.CARD_REGION_VISIBLE_ALWAYS);

        LayoutInflater.from(getContext()).inflate(R.layout.card_deal, this);
        bannerView = findViewById(R.id.banner);
        iconView = findViewById(R.id.favicon);
        titleView = findViewById(R.id.title);
        badgeContainer = findViewById(R.id.badge_container);

        FontApplier.applyFont(this);
        linkFocus(titleView, (View)titleView.getParent());
        refreshLayout();
    }

}
