/*
 * Turns channel or source logos into bitmaps by inflating a layout template per LogoType, sizing
 * its image, channel text and badge from one logo width, and rendering the view off-screen.
 * loadLogo and loadSourceLogo fetch the remote image through ImageLoaderManager. Once a result
 * arrives, it goes through createLogoView, then toBitmap, then showBitmap, which fades it into the
 * target ImageView. Without a URL, loadLogo draws a logo without an image straight away.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import androidx.core.view.ViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Utility class for creating bitmaps from logos views.
 */
public class LogoLoader {

    /**
     * Pairs of constants share one branch in createLogoView and differ only in the inflated
     * template: icon only, icon with channel text sized from the width, and icon with channel text
     * sized from the icon height.
     */
    public enum LogoType {

        logo_icon,
        logo_icon_shadow,
        logo_icon_inverse,

        logo_icon_channel,
        logo_icon_channel_shadow,

        logo_complex_icon_channel,
        logo_complex_icon_channel_shadow,
    }

    /**
     * Clears any running animation and sets alpha to 0 before swapping the image, so each new
     * bitmap fades in over 200 ms; a null view is ignored.
     */
    public static void showBitmap(final ImageView imageView, final Bitmap bitmap) {
        if (imageView != null) {
            imageView.clearAnimation();
            imageView.setAlpha(0f);
            imageView.setImageBitmap(bitmap);
            ViewCompat.animate(imageView).setDuration(200).alpha(1f);
        }
    }

    public static void loadLogo(
            final Context context,
            final ImageView imageView,
            final LogoType logoType,
            final int logoWidth,
            final String channel, final String logoUrl, final Badge badge, final int textColor) {

        // With no URL, the logo is drawn synchronously without an image, showing only the channel
        // text and badge for the layouts that have them.
        if (TextUtils.isEmpty(logoUrl)) {
            showBitmap(imageView, createLogoBitmap(context, logoType, logoWidth, channel, badge, textColor));
        } else {
            ImageLoaderManager.getInstance().loadImage(logoUrl, new ImageLoaderManager.ImageLoadListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // The view's tag records the load state as "empty", "error" or "success".
                    imageView.setTag("empty");
                }

                @Override
                public void onLoadingFailed(String imageUri, View view) {
                    // A failed download falls back to the same image-less logo as the no-URL case.
                    imageView.setTag("error");
                    showBitmap(imageView, toBitmap(createLogoView(context, logoType, logoWidth, null, channel, badge, textColor)));
                }

                @Override
                public void onLoadingComplete(String imageUri, View loadedView, Bitmap loadedImage) {
                    imageView.setTag("success");
                    showBitmap(imageView, toBitmap(createLogoView(context, logoType, logoWidth, loadedImage, channel, badge, textColor)));
                }
            });
        }
    }

    public static void loadSourceLogo(
            final Context context,
            final ImageView imageView,
            final LogoType logoType,
            final int logoWidth,
            final SourceInfo sourceInfo,
            final int textColor,
            final ImageLoaderManager.ImageLoadListener listener) {

        // Does nothing when the view, source or logo URL is missing. Unlike loadLogo, it draws no
        // fallback on failure and only forwards events to the optional listener.
        if (imageView != null && sourceInfo != null) {
            final String logoUrl = sourceInfo.getLogoUrl();
            final String channel = sourceInfo.getName();

            if (!TextUtils.isEmpty(logoUrl)) {
                ImageLoaderManager.getInstance().loadImage(logoUrl, new ImageLoaderManager.ImageLoadListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        if (listener != null) {
                            listener.onLoadingStarted(imageUri, view);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view) {
                        if (listener != null) {
                            listener.onLoadingFailed(imageUri, view);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View loadedView, Bitmap loadedImage) {
                        // The badge is read from sourceInfo when the image arrives, not when
                        // loading starts.
                        showBitmap(imageView, toBitmap(createLogoView(context, logoType, logoWidth, loadedImage, channel, sourceInfo.getBadge(), textColor)));
                        if (listener != null) {
                            listener.onLoadingComplete(imageUri, loadedView, loadedImage);
                        }
                    }
                });
            }
        }
    }

    public static Bitmap createLogoBitmap(final Context context, final LogoType logoType, final int logoWidth, final String channel, final Badge badge, final int textColor) {
        return toBitmap(createLogoView(context, logoType, logoWidth, null, channel, badge, textColor));
    }

    //Logo bitmap may be null
    public static View createLogoView(final Context context, final LogoType logoType, final int logoWidth, Bitmap logoBitmap, final String channel, final Badge badge, final int textColor) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Icon height is derived from width by a fixed ratio and truncated to an int: logoWidth
        // 200 gives 115.
        int iconHeight = (int) (logoWidth / 1.7391304347826089f);

        View layout = null;
        ImageView logo;

        switch (logoType) {
            //Одна картинка или загрузка с потом картинка
            case logo_icon_shadow:
            case logo_icon:
                layout = layoutInflater.inflate((logoType == LogoType.logo_icon) ? R.layout.logo_template_icon : R.layout.logo_template_icon_shadow, null);

                logo = (ImageView) layout.findViewById(androidx.leanback.app.R.id.logo);
                RelativeLayout root = (RelativeLayout) layout.findViewById(R.id.root);

                logo.getLayoutParams().width = logoWidth;
                logo.getLayoutParams().height = iconHeight;
                // With a null bitmap, the template's own image and background are left as
                // inflated.
                if (logoBitmap != null) {
                    logo.setImageBitmap(logoBitmap);
                    logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    logo.setBackgroundColor(ThemeHelper.resolveColor(context, R.attr.colorLogoIconBackground, R.color.white_soft));
                }
                if (badge != null) {
                    // Here the badge is built inside the root layout; the other layouts use their
                    // dedicated badge container.
                    badge.createView(context, iconHeight, root);
                }
                break;

            //Одна картинка или загрузка с потом картинка и текст канала
            case logo_icon_channel:
            case logo_icon_channel_shadow:
                layout = layoutInflater.inflate((logoType == LogoType.logo_icon_channel) ? R.layout.logo_template_icon_channel : R.layout.logo_template_icon_channel_shadow, null);

                TextView channelView = (TextView) layout.findViewById(R.id.channel);
                logo = (ImageView) layout.findViewById(androidx.leanback.app.R.id.logo);
                channelView.setTextColor(textColor);

                // The channel text box is a square of logoWidth with text size logoWidth/2.6 px,
                // so a width of 200 gives about 76.9 px.
                channelView.getLayoutParams().width = logoWidth;
                channelView.getLayoutParams().height = logoWidth;
                channelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) logoWidth / 2.6f);
                FontApplier.setFont(channelView, FontApplier.FontStyle.condenced_regular);

                logo.getLayoutParams().width = logoWidth;
                logo.getLayoutParams().height = iconHeight;
                if (logoBitmap != null) {
                    logo.setImageBitmap(logoBitmap);
                    logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    logo.setBackgroundColor(ThemeHelper.resolveColor(context, R.attr.colorLogoIconBackground, R.color.white_soft));
                }

                if (badge != null) {
                    ViewGroup badgeView = (ViewGroup) layout.findViewById(R.id.badge);
                    badge.createView(context, iconHeight, badgeView);
                }
                channelView.setText(channel);
                break;

            case logo_complex_icon_channel:
            case logo_complex_icon_channel_shadow:
                layout = layoutInflater.inflate((logoType == LogoType.logo_complex_icon_channel) ? R.layout.logo_template_complex_icon_channel : R.layout.logo_template_complex_icon_channel_shadow, null);

                TextView textView = (TextView) layout.findViewById(R.id.channel);
                logo = (ImageView) layout.findViewById(androidx.leanback.app.R.id.logo);

                textView.setTextColor(textColor);
                // Here the text box is a square of iconHeight instead, so with logoWidth 200 it is
                // 115 px and the text is about 44.2 px. channel must be non-null, because toString
                // is called on it below.
                textView.getLayoutParams().width = iconHeight;
                textView.getLayoutParams().height = iconHeight;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) iconHeight / 2.6f);
                FontApplier.setFont(textView, FontApplier.FontStyle.condenced_regular);

                logo.getLayoutParams().width = logoWidth;
                logo.getLayoutParams().height = iconHeight;
                if (logoBitmap != null) {
                    logo.setImageBitmap(logoBitmap);
                    logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    logo.setBackgroundColor(ThemeHelper.resolveColor(context, R.attr.colorLogoIconBackground, R.color.white_soft));
                }

                textView.setText(channel.toString());
                if (badge != null) {
                    ViewGroup badgeView = (ViewGroup) layout.findViewById(R.id.badge);
                    badge.createView(context, iconHeight, badgeView);
                }
                break;

        }
        // Fonts are applied over the whole inflated tree after the specific channel font has been
        // set.
        FontApplier.applyAll(layout);

        return layout;
    }

    /**
     * Renders a detached view. WRAP_CONTENT params and UNSPECIFIED measure specs let it take its
     * natural size; it is then laid out at the origin and drawn into an ARGB_8888 bitmap of that
     * size. Any exception, such as a null view or a zero measured width or height rejected by
     * createBitmap, yields null.
     */
    public static Bitmap toBitmap(View view) {

        Bitmap bitmap = null;

        try {
            RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layout_params);

            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthMeasureSpec, heightMeasureSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(bitmap);
            view.draw(c);

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return bitmap;
    }

}
