/*
 * Static helpers that turn drawables and resources into bitmaps, crop bitmaps to a circle, tint or
 * desaturate drawables, and map free-text genre names to icon resources. The class holds no state,
 * and each method works only on its arguments and on resources. genreIcon can return 0, which
 * resourceToBitmap accepts and maps to null, so the two can be chained.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.appcompat.content.res.AppCompatResources;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

public class DrawableUtils {
    /**
     * Returns null for resId 0. Bitmap resources are decoded a second time from the raw resource
     * instead of using the drawable's bitmap, so that no density scaling is applied. Vector
     * drawables are drawn at their intrinsic pixel size. Any other drawable type, for example a
     * shape or layer drawable, throws IllegalArgumentException.
     */
    public static Bitmap resourceToBitmap(Context context, int resId) {
        if (resId == 0) {
            return null;
        }
        Drawable drawable = AppCompatResources.getDrawable(context, resId);
        if (drawable instanceof BitmapDrawable) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Equal inDensity and inTargetDensity stop BitmapFactory from scaling, so a
            // 96-pixel-wide file stays 96 pixels wide on any screen density.
            options.inDensity = 1;
            options.inTargetDensity = 1;
            Bitmap bmpTmp = BitmapFactory.decodeResource(context.getResources(), resId, options);
            if (bmpTmp != null) {
                // Density 0 is Bitmap.DENSITY_NONE, so the bitmap is not rescaled for the screen
                // when it is drawn.
                bmpTmp.setDensity(0);
            }
            return bmpTmp;
        } else if (drawable instanceof VectorDrawableCompat || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && drawable instanceof VectorDrawable)) {
            Bitmap bmpTmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmpTmp);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            bmpTmp.setDensity(0);
            return bmpTmp;
        }
        else
        {
            throw new IllegalArgumentException("unsupported drawable type");
        }
    }

    /**
     * Returns a new bitmap of the same size in which only a centred circle of diameter min(width,
     * height) keeps the source pixels and everything else is transparent. For a 200x100 source,
     * the circle has its centre at (100, 50) and a radius of 50, so a 50-pixel strip on each side
     * becomes transparent. Integer division means an odd width of 101 puts the centre at 50.
     */
    public static Bitmap toCircle(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // Only the alpha of this colour matters: with SRC_IN, the later draw keeps the source
        // colour wherever the circle is opaque, so any fully opaque colour gives the same result.
        int color = 0xFF424242;
        paint.setColor(color);
        int size = Math.min(source.getWidth(), source.getHeight());
        canvas.drawCircle(source.getWidth() / 2, source.getHeight() / 2, size / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);
        return output;
    }

    /**
     * A BitmapDrawable yields its own backing bitmap unchanged, and the card size is ignored.
     * Vector and adaptive icons are drawn stretched to exactly cardWidth x cardHeight, and both
     * values must be positive or createBitmap throws. Other drawable types throw
     * IllegalArgumentException.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int cardWidth, int cardHeight) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        else if (drawable instanceof VectorDrawableCompat || drawable instanceof VectorDrawable || drawable instanceof AdaptiveIconDrawable) {
            Bitmap bitmap = Bitmap.createBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            throw new IllegalArgumentException("unsupported drawable type");
        }
    }

    public static void tintDrawable(Drawable drawable, int color) {
        // A null drawable is ignored, so callers may pass the result of a lookup that can fail.
        if (drawable != null) {
            DrawableCompat.setTint(drawable, color);
        }
    }

    /**
     * A saturation of 0 turns the colour filter into a greyscale conversion. The filter is applied
     * to the drawable that was passed in, which is returned as is, not copied; null gives null.
     */
    public static Drawable desaturate(Drawable drawable) {
        if (drawable != null) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
            return drawable;
        }
        return null;
    }

    public static Drawable tintByState(Context context, Drawable drawable, boolean enabled) {
        // A new instance is created from the constant state and mutated, so the tint does not
        // spread to other drawables loaded from the same resource. Enabled icons get white_soft,
        // and disabled ones get guideaction_icon_disable.
        Drawable tmp = drawable.getConstantState().newDrawable().mutate();
        tintDrawable(tmp, ContextCompat.getColor(context, enabled ? R.color.white_soft : R.color.guideaction_icon_disable));
        return tmp;
    }

    public static Drawable toBitmapDrawable(Bitmap source) {
        Drawable resultDrawable = null;
        try {
            // The drawable is created with the application's resources, so its density comes from
            // the app context. Any exception is printed, and the method then returns null.
            resultDrawable = new BitmapDrawable(ApplicationBase.getAppContext().getResources(), source);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultDrawable;
    }

    /**
     * Lowercases and trims the text, then tests plain substrings in a fixed order, and the first
     * branch that matches wins; genre must be non-null. Because the tests are substring checks,
     * "display" matches "play" and gets the game icon. Order also decides overlaps: "news" is
     * tested before "new", and "new movie" reaches the movie branch before the "new" branch, so it
     * gets the cinema icon. A name containing both "худож" and "фильм" gets cinema2.
     */
    public static int genreIcon(String genre, boolean returnCategoryForUnknown) {
        genre = genre.toLowerCase().trim();

        if (genre.contains("природа") ||
                genre.contains("животн") ||
                genre.contains("animal") ||
                genre.contains("wildlife")) {
            return R.drawable.ic_menu_genre_animal;
        } else if (genre.contains("arts") ||
                genre.contains("искусство") ||
                genre.contains("живопись")) {
            return R.drawable.ic_menu_genre_art;
        } else if (genre.contains("drama") ||
                genre.contains("драма")) {
            return R.drawable.ic_menu_genre_drama;
        } else if (genre.contains("comedy") ||
                genre.contains("комедия")) {
            return R.drawable.ic_menu_genre_comedy;
        } else if (genre.contains("education") ||
                genre.contains("образован") ||
                genre.contains("культур")) {
            return R.drawable.ic_menu_genre_education;
        } else if (genre.contains("entertainment") ||
                genre.contains("развл") ||
                genre.contains("show") ||
                genre.contains("шоу")) {
            return R.drawable.ic_menu_genre_entertainment;
        } else if (genre.contains("мульт") ||
                genre.contains("mult") ||
                genre.contains("family") ||
                genre.contains("семейн") ||
                genre.contains("kids") ||
                genre.contains("детск")) {
            return R.drawable.ic_menu_genre_child;
        } else if (genre.contains("gaming") ||
                genre.contains("game") ||
                genre.contains("play") ||
                genre.contains("игр")) {
            return R.drawable.ic_menu_genre_game;
        } else if (genre.contains("music") ||
                genre.contains("музык") ||
                genre.contains("клип")) {
            return R.drawable.ic_menu_genre_music;
        } else if (genre.contains("news") ||
                genre.contains("новости")) {
            return R.drawable.ic_menu_genre_news;
        } else if (genre.contains("premier") ||
                genre.contains("премьера")) {
            return R.drawable.ic_menu_genre_premier;
        } else if (genre.contains("худож")) {
            return R.drawable.ic_menu_genre_cinema2;
        } else if (genre.contains("movie") ||
                genre.contains("фильм")) {
            return R.drawable.ic_menu_genre_cinema;
        } else if (genre.contains("serial") ||
                genre.contains("сериал")) {
            return R.drawable.ic_menu_genre_serial;
        } else if (genre.contains("передача")) {
            return R.drawable.ic_menu_genre_tv;
        } else if (genre.contains("sport") ||
                genre.contains("спорт")) {
            return R.drawable.ic_menu_genre_sport;
        } else if (genre.contains("mystic") ||
                genre.contains("мистика")) {
            return R.drawable.ic_menu_genre_mystery;
        } else if (genre.contains("new") ||
                genre.contains("новинк")) {
            return R.drawable.ic_menu_genre_new;
        } else if (genre.contains("adventur") ||
                genre.contains("travel") ||
                genre.contains("приключен") ||
                genre.contains("путешеств")) {
            return R.drawable.ic_menu_genre_adventure;
        } else if (genre.contains("action") ||
                genre.contains("боевик")) {
            return R.drawable.ic_menu_genre_action;
        } else if (genre.contains("детектив") ||
                genre.contains("detective")) {
            return R.drawable.ic_menu_genre_detective;
        }

        // Text that matches no branch gets either the generic category icon or 0, depending on the
        // flag. Callers must treat 0 as "no icon".
        if (returnCategoryForUnknown) {
            return R.drawable.ic_category;
        } else {
            return 0;
        }
    }

    // The members below are the ones above under the names that their callers use.

    public static Drawable applyEnabled(Context context, Drawable drawable, boolean enabled) {
        return tintByState(context, drawable, enabled);
    }

    public static Drawable applyTint(Context context, Drawable drawable, boolean enabled) {
        return tintByState(context, drawable, enabled);
    }
}
