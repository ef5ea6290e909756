/*
 * Shows a source's logo images in an ImageView, moving to the source's next URL every five seconds
 * on the given Handler when there are several. setSourceInfo stores the source and restarts the
 * cycle unless it is the same source again with at most one URL. start and stop post and cancel
 * the shared rotateRunnable, while index and currentUrl carry the position from one run to the
 * next. The lifecycle-named methods map directly onto start, stop, setSourceInfo or
 * showPlaceholder.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.ArrayList;

import team.halvatv.android.stb.atvcenter.daily.R;

public class ImageCarousel {
    public Context context = null;
    public ImageView imageView = null;
    public Bitmap placeholderBitmap = null;
    public LogoLoader.LogoType request = null;
    public SourceInfo sourceInfo = null;
    public Handler handler = null;
    public int size = 0;
    public String currentUrl;
    public int index = 0;

    public ImageCarousel(Context context, Handler handler, ImageView imageView, LogoLoader.LogoType request, int size) {
        this.context = context;
        this.imageView = imageView;
        this.request = request;
        this.size = size;
        this.sourceInfo = null;
        this.handler = handler;
        // Built once with an empty subtitle and no URL, then reused by showPlaceholder.
        placeholderBitmap = LogoLoader.createLogoBitmap(context, request, size, "", null, 0);
    }

    public void stop() {
        imageView.setTag("empty");
        handler.removeCallbacks(rotateRunnable);
    }

    public void start() {
        // Without a source nothing is posted and the view keeps what it shows.
        if (sourceInfo != null) {
            imageView.setTag("unknown");
            // Removing first leaves at most one pending run, and the cycle restarts from the first
            // URL.
            handler.removeCallbacks(rotateRunnable);
            index = 0;
            handler.post(rotateRunnable);
        }
    }

    public void showPlaceholder() {
        stop();
        imageView.setTag("empty");
        imageView.setImageBitmap(placeholderBitmap);
    }

    /**
     * Each run loads the URL at index, advances index with wrap-around and reposts itself after
     * 5000 ms only when the list has more than one entry or the lookup threw. With three URLs,
     * index 0 shows the first and moves to 1, and after index 2 it returns to 0; with one URL it
     * shows it once and stops; with none it loads nothing and sets currentUrl to null.
     */
    public Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(rotateRunnable);

            ArrayList<String> urls = sourceInfo.getUrls();
            String url = null;

            boolean b = false;
            if ((urls != null) && (urls.size() > 0) && (index < urls.size())) {
                try {
                    url = urls.get(index);
                    b = urls.size() > 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    b = true;
                }
            }

            if (!TextUtils.isEmpty(url)) {
                LogoLoader.loadLogo(context, imageView, request, size,
                        sourceInfo.getSubtitle(), url, sourceInfo.getBadge(),
                        ThemeHelper.resolveColor(context, R.attr.colorNotSplittedText, R.color.white_soft));
            }

            currentUrl = url;
            if ((urls != null) && (index < (urls.size() - 1))) {
                index++;
            } else {
                index = 0;
            }

            if (b) {
                handler.postDelayed(rotateRunnable, 5000L);
            }
        }
    };

    public void setSourceInfo(SourceInfo sourceInfo) {
        // b is true only when the old and new sources are both non-null, share an id, and the new
        // one has at most one URL; then the current display is left alone. Any other case calls
        // start, which restarts from index 0, except that a null source only cancels the pending
        // run.
        boolean b = ((this.sourceInfo != null) && (sourceInfo != null)) &&
                ((this.sourceInfo == null) || (sourceInfo == null) ||
                        (this.sourceInfo.getId() == sourceInfo.getId())) &&
                ((sourceInfo == null) || (sourceInfo.getUrls() == null) ||
                        (sourceInfo.getUrls().size() <= 1));
        this.sourceInfo = sourceInfo;
        if (sourceInfo == null) {
            handler.removeCallbacks(rotateRunnable);
        }
        if (!b) {
            start();
        }
    }

    public SourceInfo getSource() {
        return getSourceInfo();
    }

    public void load(SourceInfo sourceInfo) {
        setSourceInfo(sourceInfo);
    }

    public void setChannel(SourceInfo sourceInfo) {
        setSourceInfo(sourceInfo);
    }

    public void show() {
        start();
    }

    public void resume() {
        start();
    }

    public void hide() {
        stop();
    }

    public void pause() {
        stop();
    }

    public void cancel() {
        stop();
    }

    public void release() {
        stop();
    }

    /** Shows the placeholder until the next source is loaded. */
    public void clear() {
        showPlaceholder();
    }

    public SourceInfo getSourceInfo() {
        return sourceInfo;
    }
}
