/*
 * A card laid out from card_movie with a title, an optional description and a poster loaded
 * asynchronously by URL. bind fills the card from a MovieItem. The poster view's tag records the
 * last bound URL, so a late load for an earlier movie is dropped when the card is reused.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.leanback.widget.BaseCardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.daily.R;

public class MovieCardView extends MarqueeCardView {
    public TextView titleView;
    public TextView descriptionView;
    public ImageView posterView;

    public MovieCardView(Context context) {
        super(context);
        initView();
    }

    public void initView() {
        setCardType(BaseCardView.CARD_TYPE_INFO_UNDER);
        LayoutInflater.from(getContext()).inflate(R.layout.card_movie, this);
        titleView = findViewById(R.id.title);
        descriptionView = findViewById(R.id.description);
        posterView = findViewById(R.id.thumb);
        FontApplier.applyTitleFont(titleView);
        FontApplier.applyDescriptionFont(descriptionView);
        // Registers the title and its parent with MarqueeCardView before setupLayout runs.
        setTitleParent(titleView, ((View)titleView.getParent()));
        setupLayout();
    }

    public void bind(MovieItem movie) {
        if (posterView != null) {
            // CENTER is used until an image arrives; a loaded poster switches to CENTER_CROP.
            posterView.setScaleType(ImageView.ScaleType.CENTER);
            // The tag is recorded before loading starts, so the callback can compare against the
            // latest bind.
            posterView.setTag(R.id.thumb, movie.getPosterUrl());
            if (!TextUtils.isEmpty(movie.getPosterUrl())) {
                ImageLoaderManager.getInstance().load(movie.getPosterUrl(), new ImageLoaderManager.ImageLoadListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Example: the card is bound to A and then to B; when A's load finishes
                        // the tag holds B's URL, so A's bitmap is ignored.
                        if (!movie.getPosterUrl().equals(posterView.getTag(R.id.thumb))) {
                            return;
                        }
                        posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        posterView.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
        }
        titleView.setText(movie.getTitle());
        // An empty or null description hides the view as GONE, so the card's layout collapses
        // around it.
        if (!TextUtils.isEmpty(movie.getDescription())) {
            descriptionView.setText(movie.getDescription());
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
    }
}
