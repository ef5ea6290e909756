/*
 * Builds an episode card entirely in code: the constructor lays out a fixed-size image, a one-line
 * title and a two-line description in a vertical column, and bind fills them from an EpisodeItem,
 * loading the image through the shared ImageLoaderManager.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

/**
 * Card of an episode: its image, title and short description, one under the other.
 */
public class CardHolder extends BaseCardView {
    public static final int IMAGE_WIDTH_DP = 240;
    public static final int IMAGE_HEIGHT_DP = 135;

    public ImageView imageView;
    public TextView titleView;
    public TextView descriptionView;

    public CardHolder(Context context) {
        super(context);
        setFocusable(true);
        setCardType(BaseCardView.CARD_TYPE_MAIN_ONLY);
        // Density converts the dp sizes to pixels, e.g. at density 2 the image is 480 by 270 px.
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        content.addView(imageView, new LinearLayout.LayoutParams(
                (int) (IMAGE_WIDTH_DP * density), (int) (IMAGE_HEIGHT_DP * density)));
        titleView = new TextView(context);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        content.addView(titleView);
        descriptionView = new TextView(context);
        descriptionView.setMaxLines(2);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        content.addView(descriptionView);
        addView(content);

        FontApplier.applyTitleFont(titleView);
        FontApplier.applyDescriptionFont(descriptionView);
    }

    public void bind(EpisodeItem item) {
        titleView.setText(item.getTitle());
        descriptionView.setText(item.getDescription());
        // An empty description is removed from the layout rather than left as a blank line.
        descriptionView.setVisibility(TextUtils.isEmpty(item.getDescription()) ? View.GONE : View.VISIBLE);
        // Cards are reused, so the previous item's image is cleared first; without it, an item
        // with no image URL would keep showing the old one.
        imageView.setImageDrawable(null);
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            ImageLoaderManager.getInstance().loadImage(imageView, item.getImageUrl());
        }
    }
}
