/*
 * Binds rows of a media list in two forms. A MediaItem2 fills the holder's number, caption and
 * duration views and colours them by favourite state. A ReviewItem replaces the holder's children
 * with an inflated review card showing text, author and rating. Colours come from theme attributes
 * paired with color resources and are resolved on every bind. Focus listeners swap backgrounds and
 * text colours as focus moves.
 */
package app.ui;

import android.content.Context;
import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.daily.R;

public class MediaItemPresenter extends AbstractMediaItemPresenter {
    public MediaItemPresenter() {
        // Draws a separator between rows.
        setHasMediaRowSeparator(true);
    }

    @Override
    public void onBindMediaDetails(AbstractMediaItemPresenter.ViewHolder vh, Object item) {
        Context context = vh.view.getContext();
        // Resolved on each bind; each call pairs a theme attribute with a color resource.
        int backgroundColor = ThemeHelper
                .resolveColor(context, R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_additional);
        int selectedBackgroundColor = ThemeHelper
                .resolveColor(context, R.attr.colorCardChannelShortDetailsSelectedBackground, R.color.base_brand_selected);
        int whiteColor = ContextCompat.getColor(context, R.color.white_soft);
        int highlightColor
                = ThemeHelper.resolveColor(context, R.attr.colorEpgChoiceActionLive, R.color.base_highlight);

        if (item instanceof MediaItem2) {
            final MediaItem2 mi = (MediaItem2) item;
            // This method only ever shows the number views; for a number of 0 or less they keep
            // whatever visibility the holder already had.
            if (mi.getNumber() > 0) {
                vh.getMediaItemNumberViewFlipper().setVisibility(View.VISIBLE);
                vh.getMediaItemNumberView().setVisibility(View.VISIBLE);
                vh.getMediaItemNumberView().setText("" + mi.getNumber());
            }

            // Title and subtitle are joined with " • ".
            String caption = StringUtils.join(" • ", new String[]{mi.getTitle(), mi.getSubtitle()});
            vh.getMediaItemNameView().setText(caption);

            // Like the number, the duration view is only made visible here, never hidden.
            if (!TextUtils.isEmpty(mi.getDuration())) {
                vh.getMediaItemDurationView().setVisibility(View.VISIBLE);
                vh.getMediaItemDurationView().setText("" + mi.getDuration());
            }

            // Favourites use the highlight colour while unfocused; other items are white in both
            // states.
            if (mi.isFavorite()) {
                vh.getMediaItemNumberView().setTextColor(highlightColor);
                vh.getMediaItemNameView().setTextColor(highlightColor);
                vh.getMediaItemDurationView().setTextColor(highlightColor);
            }
            else {
                vh.getMediaItemNumberView().setTextColor(whiteColor);
                vh.getMediaItemNameView().setTextColor(whiteColor);
                vh.getMediaItemDurationView().setTextColor(whiteColor);
            }

            // The row background is found by leanback's own id, so this depends on leanback's
            // media row layout.
            View row = vh.view.findViewById(androidx.leanback.app.R.id.mediaItemRow);
            row.setBackgroundColor(backgroundColor);

            // On focus, the row takes the selected colour and favourites switch to white; on
            // losing focus, both go back to their unfocused colours.
            vh.getMediaItemDetailsView().setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    row.setBackgroundColor(selectedBackgroundColor);
                    if (mi.isFavorite()) {
                        vh.getMediaItemNumberView().setTextColor(whiteColor);
                        vh.getMediaItemNameView().setTextColor(whiteColor);
                        vh.getMediaItemDurationView().setTextColor(whiteColor);
                    }
                }
                else {
                    row.setBackgroundColor(backgroundColor);
                    if (mi.isFavorite()) {
                        vh.getMediaItemNumberView().setTextColor(highlightColor);
                        vh.getMediaItemNameView().setTextColor(highlightColor);
                        vh.getMediaItemDurationView().setTextColor(highlightColor);
                    }
                }
            });

            FontApplier.setupText(vh.getMediaItemNumberView());
            FontApplier.setupText(vh.getMediaItemNameView());
            FontApplier.setupText(vh.getMediaItemDurationView());
        }
        else if (item instanceof ReviewItem) {
            ReviewItem review = (ReviewItem) item;
            // Inflated with no parent, so the root's layout parameters from XML are not applied.
            View reviewRoot = LayoutInflater.from(context).inflate(R.layout.card_review_list, null);

            View background = reviewRoot.findViewById(androidx.leanback.R.id.background);
            TextView reviewText = reviewRoot.findViewById(R.id.review);
            TextView authorText = reviewRoot.findViewById(R.id.author);
            LinearLayout ratingsLayout = reviewRoot.findViewById(R.id.rating);

            reviewText.setText(review.getText());
            authorText.setText(review.getAuthor());

            ratingsLayout.setVisibility(View.VISIBLE);
            ViewFactory.setRating(ratingsLayout, review.getRating());

            // The holder view itself must take focus for the listener below to fire.
            vh.view.setFocusable(true);
            vh.view.setFocusableInTouchMode(true);

            FontApplier.setupText(authorText);
            FontApplier.setupLabel(reviewText);

            ((ViewGroup) vh.view).removeAllViews();
            ((ViewGroup) vh.view).addView(reviewRoot);

            // When focused, the background is built from the selected colour and the base padding
            // dimension, and the author turns to the highlight colour; when unfocused, the
            // background is transparent and the author text is white.
            vh.view.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    background.setBackground(ViewFactory.
                            createBackground(selectedBackgroundColor,
                                    context.getResources()
                                            .getDimensionPixelOffset(R.dimen.base_internal_padding)));
                    authorText.setTextColor(highlightColor);
                }
                else {
                    background.setBackgroundColor(
                            ContextCompat.getColor(context, android.R.color.transparent));
                    authorText.setTextColor(whiteColor);
                }
            });
        }
    }
}
