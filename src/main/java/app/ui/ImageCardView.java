/*
 * Card view that shows a link item's title and, once its image has loaded, swaps the placeholder
 * background for the loaded bitmap. The constructor inflates the layout and caches its child views
 * in initView before bind can be called. bind records the bound image URL so that a late load
 * result for an earlier item is dropped.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.appcompat.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.daily.R;

public class ImageCardView extends MarqueeCardView {

    public TextView titleView;
    public ImageView imageView;
    public AppCompatImageView backgroundView;
    /**
     * The URL of the item bound last; compared in the load callback to spot a card rebound before
     * its image arrived.
     */
    private String boundImageUrl;

    public ImageCardView(Context context) {
        super(context);
        setFocusable(true);
        initView();
    }

    public void bind(final LinkItem item) {
        titleView.setText(item.getTitle());
        boundImageUrl = item.getImageUrl();

        // Reset on every bind so a reused card never shows the previous item's bitmap while the
        // new one loads; with an empty URL the placeholder simply stays.
        backgroundView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(item.getImageUrl())) {
            ImageLoaderManager.getInstance().loadImage(item.getImageUrl(),
                    new ImageLoaderManager.ImageLoadListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            /* nothing */
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The placeholder and image swap only once the bitmap has loaded; a
                            // failed load leaves the placeholder.
                            if (!TextUtils.equals(boundImageUrl, item.getImageUrl())) {
                                // Skips a result for an item this card no longer shows.
                                return;
                            }
                            getBackgroundView(ImageCardView.this).setVisibility(View.GONE);
                            getImageView(ImageCardView.this).setVisibility(View.VISIBLE);
                            getImageView(ImageCardView.this).setImageBitmap(loadedImage);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view) {
                            /* nothing */
                        }
                    });
        }
    }

    public void initView() {
        setCardType(2);
        setInfoVisibility(0);

        LayoutInflater.from(getContext()).inflate(R.layout.card_url, this);
        imageView = (ImageView) findViewById(androidx.work.R.id.icon);
        backgroundView = (AppCompatImageView) findViewById(R.id.icon_background);
        titleView = (TextView) findViewById(androidx.work.R.id.title);

        // Fonts are applied after inflation so they reach the inflated title.
        FontApplier.applyFont(this);
        FontApplier.applyTitleFont(titleView);

        setTitleLayout(titleView, (View) titleView.getParent());

        applyCardStyle();

    }

    /**
     * Static accessors through which the load callback reaches this card's views.
     */
    public static ImageView getImageView(final ImageCardView view) {
        return view.imageView;
    }

    public static AppCompatImageView getBackgroundView(final ImageCardView view) {
        return view.backgroundView;
    }

}
