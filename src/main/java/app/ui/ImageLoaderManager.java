/*
 * Wraps one process-wide Universal Image Loader. The first getInstance() call builds this manager,
 * and its constructor configures the shared loader once with cache limits and a downloader that
 * adds request headers. The display helpers put a placeholder into an ImageView at once, then
 * fetch the URL asynchronously and draw the result through LogoRenderer or straight into the view.
 * load adapts the library's listener to the smaller ImageLoadListener, and the remaining overloads
 * only forward to these paths.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import team.anterra.player.ApplicationBase;

public class ImageLoaderManager {
    /**
     * Created lazily by getInstance. Constructing another instance re-runs init, which does
     * nothing once imageLoader is set.
     */
    public static ImageLoaderManager instance;
    /**
     * Static and shared by all instances. It stays null until init runs, and every display and
     * load method dereferences it.
     */
    public static ImageLoader imageLoader;

    public ImageLoaderManager() {
        init();
    }

    public static ImageLoaderManager getInstance() {
        if (instance == null) {
            instance = new ImageLoaderManager();
        }

        return instance;
    }

    public static File getDiskCacheDirectory() {
        try {
            // getInstance() ensures the loader is configured first; any exception is logged and
            // null is returned.
            return getInstance().imageLoader.getDiskCache().getDirectory();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void init() {
        // The guard makes configuration happen only once. ImageLoader.getInstance() returns the
        // library singleton, which ignores a second configuration and logs a warning.
        if (imageLoader == null) {

            imageLoader = ImageLoader.getInstance();
            Context context = ApplicationBase.getAppContext();
            // RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory at the cost of
            // alpha. The device info list passed as the downloader extra reaches
            // HeaderUrlDownloader with each request, which reads it as headers.
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .extraForDownloader(DeviceInfo.getDeviceInfoList(context))
                    .build();

            // Decoded bitmaps cached in memory are capped at 600x900, and disk copies are resized
            // to the same bound with no post-processor. Five threads serve requests in FIFO order,
            // and 20 * 1024 * 1024 is 20,971,520 bytes.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ApplicationBase.getAppContext())
                    .defaultDisplayImageOptions(displayImageOptions)
                    .memoryCacheExtraOptions(600, 900)
                    .diskCacheExtraOptions(600, 900, null)
                    .threadPoolSize(5)
                    .memoryCache(new WeakMemoryCache())
                    .memoryCacheSize(20 * 1024 * 1024)
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .imageDownloader(new HeaderUrlDownloader(context))
                    .build();
            imageLoader.init(config);
        }
    }

    /**
     * The placeholder is drawn with the poster shadow template, but the downloaded bitmap uses the
     * squad shadow template, both with offset 0. A null drawable skips the placeholder, and an
     * empty or null URL skips the download.
     */
    public void displayLogoSquad(final ImageView imageView, Drawable logoDrawable, final String logoUrl) {
        if (imageView == null) return;
        if (logoDrawable != null)
            imageView.setImageBitmap(LogoRenderer.createLogo(imageView.getContext(), LogoRenderer.LogoTemplate.logo_poster_shadow, 0, LogoRenderer.drawableToBitmap(logoDrawable), null));

        if (!TextUtils.isEmpty(logoUrl)) {
            load(logoUrl, new ImageLoadListener() {
                @Override public void onLoadingStarted(String logoUrl, View view) { }

                @Override
                public void onLoadingFailed(String logoUrl, View view) {}

                @Override
                public void onLoadingComplete(String logoUrl, View view, Bitmap bitmap) {
                    // Makes the view square before drawing; getLayoutParams() must be non-null at
                    // this point.
                    imageView.getLayoutParams().height = imageView.getLayoutParams().width;
                    imageView.setImageBitmap(LogoRenderer.createLogo(imageView.getContext(), LogoRenderer.LogoTemplate.logo_squad_shadow, 0, bitmap, null));
                }
            });
        }
    }

    public static void clearCache() {
        ImageLoaderManager.getInstance().imageLoader.clearMemoryCache();
        ImageLoaderManager.getInstance().imageLoader.clearDiskCache();
    }

    public void display(ImageView imageView, String url) {
        imageLoader.displayImage(url, imageView);
    }

    public void displayLogo(final ImageView imageView, Drawable logoDrawable, final String logoUrl) {
        displayLogo(imageView,logoDrawable,logoUrl, 0);
    }

    /**
     * offset goes to both LogoRenderer calls, so the placeholder and the downloaded logo are
     * positioned alike. On failure the placeholder stays, since onLoadingFailed does nothing.
     */
    public void displayLogo(final ImageView imageView, Drawable logoDrawable, final String logoUrl, final int offset) {
        if (imageView == null) return;
        if (logoDrawable != null)
            imageView.setImageBitmap(LogoRenderer.createLogo(imageView.getContext(), LogoRenderer.LogoTemplate.logo_poster_shadow, offset, LogoRenderer.drawableToBitmap(logoDrawable), null));

        if (!TextUtils.isEmpty(logoUrl)) {
            load(logoUrl, new ImageLoadListener() {
                @Override public void onLoadingStarted(String logoUrl, View view) { }

                @Override
                public void onLoadingFailed(String logoUrl, View view) {
                }

                @Override
                public void onLoadingComplete(String logoUrl, View view, Bitmap bitmap) {
                    imageView.setImageBitmap(LogoRenderer.createLogo(imageView.getContext(), LogoRenderer.LogoTemplate.logo_poster_shadow, offset, bitmap, null));
                }
            });
        }


    }

    public void displayIcon(final ImageView imageView, int placeHolder, final String url) {
        if (imageView == null) return;
        // placeHolder is a drawable resource id, and 0 means none, so the view keeps whatever it
        // showed before.
        if (placeHolder != 0)
            imageView.setImageDrawable(AppCompatResources.getDrawable(imageView.getContext(), placeHolder));
        if (!TextUtils.isEmpty(url)) {
            load(url, new ImageLoadListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Portrait images are cropped to fill the view and all others are fitted
                    // whole: 300x500 gives CENTER_CROP, while 500x500 or 500x300 gives FIT_CENTER.
                    if (bitmap.getWidth() < bitmap.getHeight())
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    else
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // Density 0 is Bitmap.DENSITY_NONE, so the bitmap is drawn at its pixel size
                    // with no density scaling.
                    bitmap.setDensity(0);
                    imageView.setImageBitmap(bitmap);
                }

            });
        }
    }

    public void load(String url, ImageLoadListener listener) {
        load(url, false, listener);
    }

    public void load(String url, boolean resetImageLoaderCache, final ImageLoadListener listener) {
        // Only the memory cache is cleared, so a disk-cached copy can still be served. listener
        // must be non-null, because each forwarded callback calls it directly.
        if (resetImageLoaderCache) {
            imageLoader.clearMemoryCache();
        }
        imageLoader.loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                listener.onLoadingStarted(s, view);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                listener.onLoadingFailed(s, view);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                listener.onLoadingComplete(s, view, bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

    }

    /**
     * This and the overloads below only delegate. The ImageView-and-URL forms reach displayImage,
     * the listener form reaches load, the placeholder forms reach displayLogo, and loadThumb
     * reaches displayLogoSquad.
     */
    public void load(String url, ImageView imageView) {
        imageLoader.displayImage(url, imageView);
    }

    public void loadImage(String url, ImageLoadListener listener) {
        load(url, listener);
    }

    public void load(ImageView imageView, String url) {
        display(imageView, url);
    }

    public void loadImage(ImageView imageView, String url) {
        display(imageView, url);
    }

    public void loadUrl(ImageView imageView, String url) {
        display(imageView, url);
    }

    public void loadImage(ImageView imageView, Drawable placeholder, String url) {
        displayLogo(imageView, placeholder, url);
    }

    public void displayImage(ImageView imageView, Drawable placeholder, String url) {
        displayLogo(imageView, placeholder, url);
    }

    public void loadThumb(ImageView imageView, Drawable placeholder, String url) {
        displayLogoSquad(imageView, placeholder, url);
    }

    public void removeFromCache(String key) {
        // key is the image URL. MemoryCacheUtils removes every in-memory entry for that URL
        // whatever size it was decoded at, and DiskCacheUtils deletes its cached file.
        MemoryCacheUtils.removeFromCache(key, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(key, imageLoader.getDiskCache());
    }

    /**
     * Implementors must supply started and complete; failed and cancelled default to doing
     * nothing.
     */
    public interface ImageLoadListener {
        void onLoadingStarted(String logoUrl, View view);

        default void onLoadingFailed(String logoUrl, View view) {
        }

        void onLoadingComplete(String logoUrl, View view, Bitmap bitmap);

        default void onLoadingCancelled(String logoUrl, View view) {
        }
    }


    public class HeaderUrlDownloader extends BaseImageDownloader {


        public HeaderUrlDownloader(Context context) {
            super(context);
        }

        // The extra object carries a list of request header name/value pairs
        @Override
        public HttpURLConnection createConnection(String url, Object extra) throws IOException {
            HttpURLConnection conn = super.createConnection(url, extra);

            // extra must be an ArrayList of String pairs, as set through extraForDownloader in
            // init, or null; any other type makes this cast throw ClassCastException.
            @SuppressWarnings("unchecked")
            ArrayList<Pair<String, String>> headerList = (ArrayList<Pair<String, String>>) extra;

            if (headerList != null) {
                for (Pair<String, String> item : headerList) {
                    // setRequestProperty replaces an earlier value with the same name, so a later
                    // duplicate pair wins.
                    conn.setRequestProperty(item.first, item.second);
                }
            }
            return conn;
        }
    }

}
