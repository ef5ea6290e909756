/*
 * A trailer card view that inflates its layout into itself, styles the title and binds a
 * TrailerItem. It shows a default movie picture first and the loaded image once it arrives. The
 * URL kept in the thumbnail's tag lets a late image load check whether the card still shows the
 * same item.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.daily.R;

public class TrailerCard extends MarqueeCardView {

    public ImageView thumbView;
    public TextView titleView;

    public TrailerCard(Context context) {
        super(context);
        initView();
    }

    public void initView() {
        setCardType(2);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this as the root adds the layout to the card, so the title and thumb
        // views are found under it.
        View cardView = inflater.inflate(R.layout.card_trailer, this);

        titleView = cardView.findViewById(R.id.title);
        thumbView = cardView.findViewById(R.id.thumb);

        FontApplier.applyFont(titleView);

        setTitleLayout(titleView, (View) titleView.getParent());

        finishSetup();
    }

    /* ***************************************************
     * Card widget interface
     * ************************************************* */

    public void bind(final TrailerItem item) {
        if (thumbView != null) {
            thumbView.setScaleType(ImageView.ScaleType.CENTER);
            thumbView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.background_default_movie));
            // The tag is set before loading starts, so a card rebound to another item before the
            // image arrives carries a different tag.
            thumbView.setTag(R.id.thumb, item.getImageUrl());

            // With no image URL, the placeholder stays, centred without scaling.
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                ImageLoaderManager.getInstance().loadImage(item.getImageUrl(),
                        new ImageLoaderManager.ImageLoadListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // The loaded URL is compared with the current tag, so if a card
                                // bound to item A is rebound to B, A's late image is ignored.
                                if (!item.getImageUrl().equals(getThumbView(TrailerCard.this).getTag(R.id.thumb))) {
                                    return;
                                }
                                // CENTER_CROP makes the loaded image fill the card, unlike the
                                // unscaled placeholder.
                                getThumbView(TrailerCard.this).setScaleType(ImageView.ScaleType.CENTER_CROP);
                                getThumbView(TrailerCard.this).setImageBitmap(loadedImage);
                            }
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }
                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
            }
        }

        // The title text is the item's URL, and fonts are applied again to the whole card after
        // binding.
        titleView.setText(item.getUrl());
        FontApplier.applyFonts(this);
    }

    /**
     * Static accessor the load listener uses to reach the card's current thumbnail view.
     */
    public static ImageView getThumbView(TrailerCard trailerCard) {
        return trailerCard.thumbView;
    }
}
