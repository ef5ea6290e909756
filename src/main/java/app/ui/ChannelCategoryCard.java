/*
 * A focusable category card that shows an icon and a title. Focus changes swap its background
 * between two theme colours and start or stop the title marquee. The constructor resolves both
 * colours before initViews runs, because initViews paints the default colour straight away.
 */
package app.ui;

import android.content.Context;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.daily.R;

public class ChannelCategoryCard extends MarqueeCardView {

    public int defaultBackground;
    public int selectedBackground;

    public ImageView icon;
    public TextView title;

    public View rootView;
    public MarqueeController marquee;

    /**
     * Uses the static accessors rather than the fields directly. A gained focus selects the
     * highlight colour and scrolls the title, and a lost focus restores the default and halts
     * scrolling.
     */
    public OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            ChannelCategoryCard.getRootView(ChannelCategoryCard.this).setBackgroundColor(b ? selectedBackground : defaultBackground);
            if (b) {
                ChannelCategoryCard.getMarquee(ChannelCategoryCard.this).start();
            } else {
                ChannelCategoryCard.getMarquee(ChannelCategoryCard.this).stop();
            }

        }
    };

    public ChannelCategoryCard(Context context) {
        super(context);
        defaultBackground = ThemeHelper.getThemeColor(context, R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_additional);
        selectedBackground = ThemeHelper.getThemeColor(context, R.attr.colorCardChannelShortDetailsSelectedBackground, R.color.base_brand_selected);
        setFocusable(true);
        initViews();
    }

    public void bind(ChannelEntry channel) {
        title.setText(channel.getLabel());
        // A zero count leaves whatever drawable the icon already has. Any other value is passed on
        // as a drawable resource id.
        if (channel.getCount() != 0)
            icon.setImageDrawable(AppCompatResources.getDrawable(getContext(),channel.getCount()));
    }

    public void initViews() {
        setCardType(CARD_TYPE_MAIN_ONLY);
        setOnFocusChangeListener(focusListener);

        // Because a parent is passed, the layout is attached to this card and the card itself is
        // returned. rootView is therefore the card, not the layout's top view.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.card_channel_category, this);
        rootView.setBackgroundColor(defaultBackground);

        icon = findViewById(R.id.icon);
        title = findViewById(R.id.title);
        FontApplier.applyFont(title);

        // The icon stays at half opacity whether or not the card has focus.
        icon.setAlpha(0.5f);
        marquee = new MarqueeController(title);
        setupMarquee(title, (View) title.getParent());
    }

    public static View getRootView(ChannelCategoryCard card) {
        return card.rootView;
    }

    public static MarqueeController getMarquee(ChannelCategoryCard card) {
        return card.marquee;
    }
}
