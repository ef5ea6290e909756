/*
 * Card showing a channel's title, a one-line description and a thumbnail. initViews inflates the
 * card layout and records the text container's minimum height and both text gravities. For index
 * -101, bind switches the card to a transparent, centered label; for any other channel it restores
 * the recorded defaults and fills the thumbnail. A card that once showed the label therefore looks
 * normal when it is bound again.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.BaseCardView;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.daily.R;

public class ShortDetailsCardView extends MarqueeCardView {

    public TextView titleView;
    public TextView descriptionView;
    public ImageView thumbView;

    private int defaultMinHeight;
    private int defaultTitleGravity;
    private int defaultDescriptionGravity;

    public ShortDetailsCardView(Context context) {
        super(context);

        // Views are looked up here, so they exist as soon as the constructor returns.
        initViews();
    }

    public void clearImage() {
        // Only the image is cleared; bind leaves the previous image in place when a channel has
        // neither a resource nor a logo URL.
        if (thumbView != null) {
            thumbView.setImageDrawable(null);
        }
    }

    public void bind(ChannelInfo2 channel) {
        // -101 marks the loading label
        if (channel.getIndex() == -101) {
            // The label gets a transparent background, centered text and a minimum height of 9999,
            // which stretches the text container far past its recorded default.
            setBackgroundColor(titleView.getContext().getResources().getColor(android.R.color.transparent));
            ((LinearLayout) titleView.getParent()).setMinimumHeight(9999);
            titleView.setGravity(Gravity.CENTER);
            descriptionView.setGravity(Gravity.CENTER);
        } else {
            setBackgroundColor(ThemeHelper.resolveColor(getContext(), R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_additional));
            ((LinearLayout) titleView.getParent()).setMinimumHeight(defaultMinHeight);
            titleView.setGravity(defaultTitleGravity);
            descriptionView.setGravity(defaultDescriptionGravity);
            if (thumbView != null) {
                thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A nonzero index is used as a drawable resource id. Bitmap resources go through
                // DrawableUtils.resourceToBitmap, and other drawables such as vectors are set
                // directly.
                if (channel.getIndex() != 0){

                    Drawable d = AppCompatResources.getDrawable(thumbView.getContext(), channel.getIndex());
                    if(d instanceof BitmapDrawable) {
                        thumbView.setImageBitmap(DrawableUtils.resourceToBitmap(thumbView.getContext(), channel.getIndex()));
                    }
                    else{
                        thumbView.setImageDrawable(d);
                    }
                }
                else if(!TextUtils.isEmpty(channel.getLogoUrl())){
                    // With index 0 the image comes from the logo URL through ImageLoaderManager.
                    ImageLoaderManager.getInstance().loadUrl(thumbView, channel.getLogoUrl());
                }
            }
        }
        titleView.setText(channel.getTitle());
        // An empty description hides its view entirely rather than leaving a blank line.
        if (!TextUtils.isEmpty(channel.getDescription())) {
            descriptionView.setText(channel.getDescription());
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
    }


    public void initViews() {
        setCardType(BaseCardView.CARD_TYPE_MAIN_ONLY);
        LayoutInflater.from(getContext()).inflate(R.layout.card_universe, this);

        setBackgroundColor(ThemeHelper.resolveColor(getContext(), R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_additional));

        titleView = (TextView) findViewById(androidx.work.R.id.title);
        descriptionView = (TextView) findViewById(androidx.leanback.app.R.id.description);
        descriptionView.setMaxLines(1);
        thumbView = (ImageView) findViewById(R.id.thumb);
        // These defaults are captured right after inflation, before bind changes anything, and
        // bind restores them for ordinary channels.
        defaultMinHeight = ((LinearLayout) titleView.getParent()).getMinimumHeight();
        defaultTitleGravity = titleView.getGravity();
        defaultDescriptionGravity = descriptionView.getGravity();

        FontApplier.applyTitleStyle(titleView);
        FontApplier.applyDescriptionStyle(descriptionView);

    }

}
