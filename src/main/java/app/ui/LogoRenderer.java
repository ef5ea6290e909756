/*
 * Builds logo images by inflating one shared logo layout, sizing and filling its logo view per
 * template, and optionally rendering a badge into it. createLogo passes the inflated view to
 * viewToBitmap, which measures the view at its natural size, lays it out and draws it into an
 * ARGB_8888 bitmap. drawableToBitmap turns a drawable into a bitmap and reuses the backing bitmap
 * of a BitmapDrawable.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import team.halvatv.android.stb.atvcenter.daily.R;

public class LogoRenderer {

    /**
     * The size is passed as the height with width 0, so the badge is rendered at that size, while
     * the thumb templates derive the logo view's size from the width.
     */
    public static Bitmap createLogo(Context context, LogoTemplate template, int size, Bitmap icon, Badge badge){
        View v = inflateLogo(context, template, 0,  size, icon, badge);
        return viewToBitmap(v);
    }

    /**
     * Both sizes are zero and no badge is drawn; the poster and squad templates still size the
     * logo view from dimension resources, while the thumb templates compute from the zero width.
     */
    public static Bitmap createLogo(Context context, LogoTemplate template, Bitmap icon){
        View v = inflateLogo(context, template, 0, 0, icon, null);
        return viewToBitmap(v);
    }

    public static View inflateLogo(Context context, LogoTemplate template, int width, int height, Bitmap icon, Badge badge){
        View result = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ImageView logo;
        // Badge size falls back to the width when no height is given
        int mWidth = height>0 ? height : width;
        // The shared internal padding is subtracted from each logo view dimension in every
        // template.
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.base_internal_padding);
        switch (template){
            case logo_thumb:
            case logo_thumb_shadow:
                result = inflater.inflate(R.layout.logo_template_thumb_shadow, null);

                FrameLayout root = result.findViewById(R.id.root);
                logo = result.findViewById(androidx.leanback.app.R.id.logo);

                // Thumbs use a 2:3 portrait box: with width 200 and padding 10 the logo view is
                // 190 wide and 300 - 10 = 290 high.
                logo.getLayoutParams().width = width - padding;
                logo.getLayoutParams().height = ((int)((float)width * 1.5f)) - padding;

                // Without an icon the logo view keeps what the layout defines, and the background
                // color is set only together with an icon.
                if(icon != null) {
                    logo.setImageBitmap(icon);
                    logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    logo.setBackgroundColor(ThemeHelper.resolveColor(context, R.attr.colorLogoIconBackground, R.color.white_soft));
                }
                if(badge != null){
                    ViewGroup container = result.findViewById(R.id.badge);
                    badge.render(context, mWidth, container);
                }
                break;
            case logo_poster_shadow:
                // The poster template uses width and height only for the badge size and takes the
                // box from the poster dimension resources.
                result = inflater.inflate(R.layout.logo_template_thumb_shadow, null);

                logo = result.findViewById(androidx.leanback.app.R.id.logo);

                logo.getLayoutParams().width = context.getResources().getDimensionPixelOffset(R.dimen.poster_movie_width) - padding;
                logo.getLayoutParams().height = context.getResources().getDimensionPixelOffset(R.dimen.poster_movie_height) - padding;

                if(icon != null) {
                    logo.setImageBitmap(icon);
                    logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    logo.setBackgroundColor(ThemeHelper.resolveColor(context, R.attr.colorLogoIconBackground, R.color.white_soft));
                }
                if(badge != null){
                    ViewGroup container = result.findViewById(R.id.badge);
                    badge.render(context, mWidth, container);
                }
                break;
            case logo_squad_shadow:
                result = inflater.inflate(R.layout.logo_template_thumb_shadow, null);
                // The squad template is square, using the poster width for both sides, and
                // replaces the root background with a circular shadow.
                result.setBackground(AppCompatResources.getDrawable(context, R.drawable.shadow_circular));

                logo = result.findViewById(androidx.leanback.app.R.id.logo);

                logo.getLayoutParams().width = context.getResources().getDimensionPixelOffset(R.dimen.poster_movie_width) - padding;
                logo.getLayoutParams().height = context.getResources().getDimensionPixelOffset(R.dimen.poster_movie_width) - padding;

                if(icon != null) {
                    logo.setImageBitmap(icon);
                    logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    logo.setBackgroundColor(ThemeHelper.resolveColor(context, R.attr.colorLogoIconBackground, R.color.white_soft));
                }
                if(badge != null){
                    ViewGroup container = result.findViewById(R.id.badge);
                    badge.render(context, mWidth, container);
                }
                break;
        }
        return result;
    }

    /**
     * Measuring with UNSPECIFIED specs lets the view take its content's natural size, so the logo
     * view sizes set in inflateLogo decide the bitmap size. Any failure, including createBitmap
     * rejecting a zero width or height, is logged and yields null.
     */
    public static Bitmap viewToBitmap(View view) {
        Bitmap bitmap = null;
        try {
            // A view inflated with a null parent has no layout params, so WRAP_CONTENT params are
            // set before measuring.
            view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            view.layout(0, 0, width, height);
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            view.draw(c);
        }
        catch (Exception e){
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            // The returned bitmap is the drawable's own backing bitmap, not a copy.
            return bitmapDrawable.getBitmap();
        }
        // Other drawables are drawn into a new bitmap of their intrinsic size, with their bounds
        // stretched to cover it.
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * logo_thumb and logo_thumb_shadow share one case in inflateLogo and render identically.
     */
    public enum LogoTemplate{
        logo_thumb,
        logo_thumb_shadow,
        logo_poster_shadow,
        logo_squad_shadow
    }


}
