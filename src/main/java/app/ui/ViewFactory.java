/*
 * Static helpers for building views and drawables. Arrow views are inflated from layouts and given
 * the light font, RelativeLayout parameters centre an arrow vertically with a margin on the left
 * or right, GradientDrawables are built as rounded rectangles or ovals, and a star rating is
 * filled into a LinearLayout. Several methods are aliases that only delegate to these.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import team.halvatv.android.stb.atvcenter.daily.R;

public class ViewFactory {



    public static View createRightArrowView(Context context) {
        // Inflated with a null root, so the layout's root parameters are not applied and the
        // caller must add the view to a parent.
        LinearLayout arrowLayout =  (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.include_arrow_right, null);
        FontApplier.apply(arrowLayout, FontApplier.FontStyle.light);
        return arrowLayout;
    }

    public static GradientDrawable createRoundRectDrawable(int color, int radius) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        // Eight values, an x and a y radius for each of the four corners, all in pixels.
        gd.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        gd.setColor(color);
       return gd;
    }

    public static GradientDrawable createOvalDrawable(@ColorInt int color) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        // With the oval shape every radius is zero.
        gd.setCornerRadii(new float[]{0,0,0,0,0,0,0,0});
        gd.setColor(color);
        return gd;
    }

    public static GradientDrawable createOvalDrawable(@ColorInt int color, int radius) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        gd.setColor(color);
        return gd;
    }

    public static View createBackArrowView(Context context) {
        LinearLayout arrowLayout =  (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.include_arrow_back, null);
        FontApplier.apply(arrowLayout, FontApplier.FontStyle.light);
        return arrowLayout;
    }

    public static View createTextArrowView(Context context) {
        return createTextArrowView(context, true);
    }

    /**
     * With showText false the text is GONE, so it takes no space and only the arrow remains.
     */
    public static View createTextArrowView(Context context, boolean showText) {
        LinearLayout arrowLayout =  (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.include_arrow_text, null);

        View title = arrowLayout.findViewById(R.id.arrow_text);
        title.setVisibility(showText ? View.VISIBLE : View.GONE);

        FontApplier.apply(arrowLayout, FontApplier.FontStyle.light);
        return arrowLayout;
    }

    public static RelativeLayout.LayoutParams createLeftArrowParams(Context context) {
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // The left margin comes from arrow_padding_horizontal; createRightArrowParams puts the
        // same margin on the right.
        params.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.arrow_padding_horizontal),0 ,0,0);
        return  params;
    }

    public static RelativeLayout.LayoutParams createRightArrowParams(Context context) {
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(0,0 ,context.getResources().getDimensionPixelOffset(R.dimen.arrow_padding_horizontal),0);
        return  params;
    }

    public static void fillRating(LinearLayout starContainer, float rating) {
        // Uses the yellow_soft colour.
        fillRating(starContainer, rating, R.color.yellow_soft);
    }

    /**
     * A rating of 0 or less adds nothing and leaves the container's visibility as it is. Each call
     * appends five stars without clearing the container, so calling it twice shows ten.
     */
    public static void fillRating(LinearLayout starContainer, float rating, @ColorRes int colorRes){
        if (rating > 0) {

            Context context = starContainer.getContext();
            starContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < 5; i++) {

                // All three star drawables are fetched again for each star and tinted with
                // colorRes.
                Drawable star_empty = AppCompatResources.getDrawable(context, R.drawable.ic_star_empty);
                Drawable star_half = AppCompatResources.getDrawable(context, R.drawable.ic_star_half);
                Drawable star_full = AppCompatResources.getDrawable(context, R.drawable.ic_star_full);

                Drawable drawables[] = new Drawable[] {star_empty, star_half, star_full };
                for (int j=0; j < drawables.length; j++) {
                    DrawableCompat.setTint(drawables[j], ContextCompat.getColor(context, colorRes));
                }

                ImageView starView = new ImageView(context);
                // The star padding goes on both sides, and the star size becomes the minimum
                // width.
                int startPadding = starView.getResources().getDimensionPixelSize(R.dimen.base_rating_star_padding);
                starView.setPadding(startPadding,0,startPadding,0);
                starView.setMinimumWidth(starView.getResources().getDimensionPixelSize(R.dimen.base_rating_star_size));
                // Example: 3.5 gives three full stars (3 > i for i 0 to 2), a half star at i 3 (3
                // == 3 and 3 < 3.5) and one empty star; 4.0 gives four full and one empty; ratings
                // above 5 give five full stars.
                if ((int)rating > i) {
                    starView.setImageDrawable(star_full);
                } else if ((int)rating == i && (int)rating < rating) {
                    starView.setImageDrawable(star_half);
                } else {
                    starView.setImageDrawable(star_empty);
                }
                starContainer.addView(starView);
            }
        }
    }

    /**
     * Both right-arrow aliases return createRightArrowView.
     */
    public static View createArrowView(Context context) {
        return createRightArrowView(context);
    }

    public static View createForwardArrow(Context context) {
        return createRightArrowView(context);
    }

    /**
     * Both back-arrow aliases return createBackArrowView.
     */
    public static View createBackView(Context context) {
        return createBackArrowView(context);
    }

    public static View createBackArrow(Context context) {
        return createBackArrowView(context);
    }

    // Rounded rectangles of a colour and a corner radius.

    public static GradientDrawable createBackground(int color, int radius) {
        return createRoundRectDrawable(color, radius);
    }

    public static GradientDrawable createDrawable(int color, int radius) {
        return createRoundRectDrawable(color, radius);
    }

    public static GradientDrawable createRoundedBackground(int color, int radius) {
        return createRoundRectDrawable(color, radius);
    }

    public static GradientDrawable createRoundedDrawable(int color, int radius) {
        return createRoundRectDrawable(color, radius);
    }

    // Star ratings.

    public static void setRating(LinearLayout starContainer, float rating) {
        fillRating(starContainer, rating);
    }

    public static void setRatingValue(LinearLayout starContainer, float rating) {
        fillRating(starContainer, rating);
    }

    public static void setStarRating(LinearLayout starContainer, float rating, @ColorRes int colorRes) {
        fillRating(starContainer, rating, colorRes);
    }
}
