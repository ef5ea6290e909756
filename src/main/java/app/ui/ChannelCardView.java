/*
 * A focusable card that shows a channel's title and an optional icon. The constructor reads the
 * normal and selected background colours from the theme, then inflates the layout. On focus, the
 * listener switches between the two colours and starts or stops the title marquee.
 */
package app.ui;

import android.content.Context;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.daily.R;

public class ChannelCardView extends MarqueeCardView {
    public TextView titleView;
    public ImageView iconView;
    public MarqueeController marqueeController;
    public View rootView;
    public int normalBackgroundColor;
    public int selectedBackgroundColor;

    public ChannelCardView(Context context) {
        super(context);
        // Both colours are read before initView because initView paints the normal colour at once;
        // reordering would paint 0, which is transparent.
        normalBackgroundColor = ThemeHelper.getThemeColor(context, R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_additional);
        selectedBackgroundColor = ThemeHelper.getThemeColor(context, R.attr.colorCardChannelShortDetailsSelectedBackground, R.color.base_brand_selected);
        setFocusable(true);
        initView();
    }

    public void bind(ChannelInfo channel) {
        titleView.setText(channel.getTitle());
        // Icon resource 0 means no icon. The previous drawable is then cleared.
        if(channel.getIconRes() != 0) {
            iconView.setImageDrawable(AppCompatResources.getDrawable(getContext(), channel.getIconRes()));
        } else {
            iconView.setImageDrawable(null);
        }
    }

    public void initView() {
        setCardType(0);
        // focusListener is a field initializer, which Java runs before this constructor body, so
        // it is non-null here.
        setOnFocusChangeListener(focusListener);

        // With this card as the root the layout is attached to it and the card itself is returned,
        // so the background colour lands on the whole card.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.card_type, this);
        rootView.setBackgroundColor(normalBackgroundColor);

        iconView = (ImageView) findViewById(R.id.icon);

        titleView = (TextView) findViewById(R.id.title);
        FontApplier.applyFont(titleView);
        // The icon stays at half opacity in both focus states; only the background and marquee
        // react to focus.
        iconView.setAlpha(0.5f);
        marqueeController = new MarqueeController(titleView);

        setTitleView(titleView, (View) titleView.getParent());
    }

    public OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            rootView.setBackgroundColor(hasFocus ?
                    selectedBackgroundColor : normalBackgroundColor);

            if(hasFocus) {
                marqueeController.start();
            } else {
                marqueeController.stop();
            }
        }
    };
}
