/*
 * A marquee card that inflates the card_label layout into itself and shows a LabelItem. The
 * constructor calls initViews, which sets card type 2, finds the background, text and icon views,
 * styles the three texts and gives title and subtitle marquee scrolling. bind needs those views,
 * so it only works after construction has finished.
 */
package app.ui;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.daily.R;

public class ChannelLabelCard extends MarqueeCardView {
    public AppCompatImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView descriptionView;
    public View rootView,bgView;
    private static final int CARD_TYPE = 2;

    public ChannelLabelCard(Context context) {
        super(context);

        final int cardColor = ThemeHelper.resolveColor(context, R.attr.colorMenuTextActive, R.color.base_highlight);
        final int looseColor = ThemeHelper.resolveColor(context, R.attr.colorMenuTextNoactive, R.color.white_soft);
        final int textColor = ContextCompat.getColor(context, R.color.white_soft02);
        initViews();
    }

    public void bind(LabelItem item) {
        titleView.setText(item.getTitle());
        subtitleView.setText(item.getSubtitle());
        descriptionView.setText(item.getDescription());

        // AppCompatResources resolves the icon resource id, including vector drawables on older
        // platforms.
        iconView.setImageDrawable(AppCompatResources.getDrawable(getContext(),item.getIconRes()));
        // A non-focusable item has its texts and icon at 20% opacity and its background at 60%; a
        // focusable one is fully opaque.
        titleView.setAlpha(item.isFocusable()? 1f : 0.2f);
        subtitleView.setAlpha(item.isFocusable()? 1f : 0.2f);

        descriptionView.setAlpha(item.isFocusable()? 1f : 0.2f);
        iconView.setAlpha(item.isFocusable()? 1f : 0.2f);

        bgView.setAlpha(item.isFocusable()? 1f : 0.6f);
    }

    public void initViews(){
        setCardType(CARD_TYPE);
        // Inflating with the card as root attaches the layout to it, so rootView is the card
        // itself and the lookups below search its new children.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.card_label, this);

        bgView = rootView.findViewById(R.id.bg);
        titleView = (TextView)rootView.findViewById(R.id.title);
        subtitleView = (TextView)rootView.findViewById(R.id.subtitle);
        descriptionView = (TextView)rootView.findViewById(R.id.description);
        iconView = (AppCompatImageView)rootView.findViewById(R.id.icon);

        ViewUtils.styleTitle(titleView);
        ViewUtils.styleSubtitle(subtitleView);
        ViewUtils.styleDescription(descriptionView);

        new MarqueeController(titleView);
        new MarqueeController(subtitleView);

        // The title is registered as the main scroller and the subtitle as the secondary one;
        // focus changes are listened for on the title.
        setCardScroller(titleView);
        setCardSubScroller(subtitleView);
        setDefaultFocusListener(titleView);
    }
}
