/*
 * A Leanback card that shows one thumbnail from the card_episode layout, first as a centered
 * placeholder drawable and then as a center-cropped bitmap fetched through ImageLoaderManager. The
 * constructor loads the placeholder before init inflates the layout, so bind always has a drawable
 * to show. Each bind records the item's URL in boundUrl, and the load callback reads that field to
 * drop results meant for an earlier binding of a recycled card.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.BaseCardView;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import team.halvatv.android.stb.atvcenter.daily.R;

public class EpisodeCard extends BaseCardView {
    public        ImageView thumb;
    public        Drawable placeholder;
    /**
     * Holds the URL from the latest bind call, empty or null when that item has no image.
     */
    private       String boundUrl;

    public EpisodeCard(Context context) {
        super(context);
        placeholder = AppCompatResources.getDrawable(getContext(), R.drawable.background_default_movie);
        setFocusable(true);
        init();
    }

    public static ImageView getThumb(EpisodeCard card) {
        return card.thumb;
    }

    public void init() {
        setCardType(BaseCardView.CARD_TYPE_MAIN_ONLY);
        LayoutInflater.from(getContext()).inflate(R.layout.card_episode, this);
        thumb = findViewById(R.id.thumb);
        FontApplier.applyToCard(this);
    }

    public void bind(ScreenshotItem item) {
        // If the inflated layout has no view with the thumb id, bind leaves the card unchanged.
        if(this.thumb != null) {
            this.thumb.setImageDrawable(placeholder);
            this.thumb.setScaleType(ImageView.ScaleType.CENTER);
            final String url = item.getImageUrl();
            // Set before any load starts, so a callback from an earlier bind sees a different
            // value: after binding "a.jpg" and then an item with no image, the late "a.jpg" result
            // no longer matches.
            boundUrl = url;

            if(!TextUtils.isEmpty(item.getImageUrl())) {
                ImageLoaderManager.getInstance().load(item.getImageUrl(), new ImageLoaderManager.ImageLoadListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Ignore an image that arrives after the card was rebound to another item.
                        if (!TextUtils.equals(url, boundUrl)) return;
                        // The crop scale is applied only once a real bitmap arrives, which leaves
                        // the placeholder centered at its own size.
                        EpisodeCard.getThumb(EpisodeCard.this).setScaleType(ImageView.ScaleType.CENTER_CROP);
                        EpisodeCard.getThumb(EpisodeCard.this).setImageBitmap(loadedImage);
                    }
                });
            }
        }
    }
}
