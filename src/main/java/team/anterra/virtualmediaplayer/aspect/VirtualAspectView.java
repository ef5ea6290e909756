/*
 * A RelativeLayout that holds the video SurfaceView, a timed text message, an ExoPlayer subtitle
 * view, a black cover and a fade layer. It sizes itself so the video fits the real screen size at
 * a given aspect ratio. It crops the picture with negative padding scaled by how large the video
 * is relative to the screen. Layout and padding changes are posted to handler, and the text
 * message is driven by messages sent to messageHandler, so both run on the thread whose looper
 * each handler was bound to when it was created. The cover and fade views are created lazily and
 * added last, so they sit above the surface, text and subtitles.
 */
package team.anterra.virtualmediaplayer.aspect;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.SubtitleView;

import app.ui.FontUtils;

public class VirtualAspectView extends RelativeLayout {

    public SurfaceView surfaceView;
    public TextView textView;

    public View coverView;
    public Handler handler;
    public RelativeLayout container;
    public int videoHeight;
    public int videoWidth;
    public float aspectRatio;
    public int screenHeight;
    public int screenWidth;
    public float density;
    public View fadeView;

    /**
     * Creates the full-size black cover on first use; added after the other children, it draws
     * above them.
     */
    public Runnable showCoverRunnable = new Runnable() {
        @Override
        public void run() {

            if (coverView == null) {

                coverView = new View(container.getContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
                coverView.setLayoutParams(params);
                coverView.setBackgroundColor(Color.BLACK);
                container.addView(coverView);
            }
            coverView.setVisibility(View.VISIBLE);
        }
    };

    public Runnable hideCoverRunnable = new Runnable() {
        @Override
        public void run() {
            if (coverView != null) {
                coverView.setVisibility(View.GONE);
            }

        }
    };

    public VirtualAspectView(Context context) {
        super(context);
        init();
    }

    public VirtualAspectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * Reads the real display size, including system bars, and starts with the video sized to the
     * full screen. Children are added in this order: surface, text, subtitles, so later views draw
     * on top.
     */
    public void init() {
        Context context = getContext();
        container = this;
        handler = new Handler();
        Point size = new Point();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getRealSize(size);
        screenHeight = size.y;
        screenWidth = size.x;
        density = getResources().getDisplayMetrics().density;

        videoHeight = screenHeight;
        videoWidth = screenWidth;
        surfaceView = new SurfaceView(context);
        surfaceView.setWillNotDraw(false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        surfaceView.setLayoutParams(layoutParams);

        addView(surfaceView);


        textView = new TextView(context);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
        textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Margins and padding are raw pixels, not scaled by density.
        textLayoutParams.setMargins(50, 50, 50, 50);
        textView.setPadding(30, 30, 30, 30);
        textView.setLayoutParams(textLayoutParams);
        textView.setTextColor(0xffeeeeee);
        textView.setBackgroundColor(0x44ffffff);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        FontUtils.applyFont(textView, 8);

        addView(textView);
        // Hides the text right away so the view starts with no message shown.
        hideMessageAfter(0);

        subtitleView = new SubtitleView(context);
        RelativeLayout.LayoutParams subtitlesLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
        subtitleView.setLayoutParams(subtitlesLayoutParams);
        addView(subtitleView);
    }

    public SubtitleView subtitleView;

    public SubtitleView getExoplayerSubtitleView() {
        return subtitleView;
    }


    // what 1: show the text in obj for arg1 ms, what 2: hide the text
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    final String text = (String) msg.obj;
                    textView.setText(text);
                    textView.setVisibility(View.VISIBLE);
                    hideMessageAfter(msg.arg1);
                    break;
                case 2:
                    textView.setVisibility(View.GONE);
                    break;
            }

        }
    };

    /**
     * Converts a dp-like value to pixels and then scales it; for example, 10 at density 2 and
     * scale 0.5 gives 10.
     */
    public int scaledSize(int value, float scale) {
        return (int) (value * density * scale);
    }

    public void showCoverAfter(int time) {
        handler.removeCallbacks(hideCoverRunnable);
        handler.removeCallbacks(showCoverRunnable);
        handler.postDelayed(showCoverRunnable, time);
    }

    // Negative padding crops the view, scaled to the current video size relative to the screen
    public final void applyPadding(final int leftPadding, final int topPadding, final int rightPadding, final int bottomPadding) {
        final float scaleX = videoWidth == 0 || screenWidth == 0 ? 1 : (float) videoWidth / screenWidth;
        final float scaleY = videoHeight == 0 || screenHeight == 0 ? 1 : (float) videoHeight / screenHeight;
        final VirtualAspectView view = this;
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.setClipChildren(true);
                view.setClipToPadding(true);
                view.setPadding(
                        -scaledSize(leftPadding, scaleX),
                        -scaledSize(topPadding, scaleY),
                        -scaledSize(rightPadding, scaleX),
                        -scaledSize(bottomPadding, scaleY));
            }
        });
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    /**
     * A ratio of 0 fills the screen. Otherwise the full screen height is kept and the width
     * follows the ratio; if that width overflows, both sizes are shrunk to the screen width. On a
     * 1920x1080 screen, 4/3 gives 1440x1080, and 4.0 gives a width of 4320 that is cut back to
     * 1920 wide by about 480 high.
     */
    public void setAspectRatio(float ratio, int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
        this.aspectRatio = ratio;

        if (ratio == 0) {
            videoHeight = screenHeight;
            videoWidth = screenWidth;
        } else {
            videoHeight = screenHeight;
            videoWidth = (int) (videoHeight * ratio);
            if (videoWidth > screenWidth) {
                videoHeight = (int) (videoHeight * ((float) screenWidth / videoWidth));
                videoWidth = screenWidth;
            }
        }
        setLayoutSize(videoWidth, videoHeight);

        applyPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }


    public void cancelMessages() {
        messageHandler.removeMessages(1);
        messageHandler.removeMessages(2);
    }

    /**
     * Any size that is zero or less, or that reaches the screen size in either dimension, falls
     * back to full screen. For example, 1280x720 on a 1920x1080 screen is used as given.
     */
    public void setVideoSize(int videoWidth, int videoHeight, float aspectRatio, int leftPadding, int topPadding, int rightPadding, int bottomPadding) {

        if (videoWidth <= 0 || videoHeight <= 0 || videoWidth >= screenWidth || videoHeight >= screenHeight) {
            setAspectRatio(0, leftPadding, topPadding, rightPadding, bottomPadding);
        } else {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            setLayoutSize(videoWidth, videoHeight);
            applyPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        }

    }

    /**
     * Posted so it runs on handler's thread. The cast requires the parent to have given this view
     * RelativeLayout.LayoutParams.
     */
    public void setLayoutSize(final int width, final int height) {
        final VirtualAspectView view = this;
        handler.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                view.setLayoutParams(layoutParams);
            }
        });

    }

    /**
     * Message 1 carries the display time in arg1; the handler then schedules the hide itself.
     */
    public void showMessage(String text, int time) {

        cancelMessages();

        Message msg = messageHandler.obtainMessage(1, time, 0, text);
        messageHandler.sendMessage(msg);
    }

    public void hideCover() {
        hideCoverAfter(0);
    }

    /**
     * Removing both cover runnables first means the most recent show or hide request is the one
     * that runs.
     */
    public void hideCoverAfter(int time) {
        handler.removeCallbacks(hideCoverRunnable);
        handler.removeCallbacks(showCoverRunnable);
        handler.postDelayed(hideCoverRunnable, time);
    }

    /**
     * Does nothing unless the fade layer is attached. The layer is removed when the animation ends
     * or is cancelled, so fadeIn can add it again.
     */
    public void fadeOut(float alpha, int duration) {
        if (fadeView != null && fadeView.getParent() != null) {
            fadeView.clearAnimation();


            ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(fadeView, "alpha", alpha, 0);
            fadeAnimator.setDuration(duration);
            fadeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    removeView(fadeView);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    removeView(fadeView);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            fadeAnimator.start();
        }

    }

    /**
     * Adds the layer only when it is detached, so repeated calls while it is shown have no effect.
     * The alpha animates from the layer's current value, which is 0 after a completed fadeOut.
     */
    public void fadeIn(float alpha, int duration) {
        if (fadeView == null) {
            fadeView = new View(getContext());
            RelativeLayout.LayoutParams coverViewLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
            fadeView.setLayoutParams(coverViewLayoutParams);
            fadeView.setBackgroundColor(0xff000000);

        }
        if (fadeView.getParent() == null) {
            fadeView.clearAnimation();
            addView(fadeView);
            fadeView.animate().alpha(alpha).setDuration(duration).start();
        }
    }

    // The overground is the dark layer over the video while the interface is shown.
    public void showOverground(float alpha, int duration) {
        fadeIn(alpha, duration);
    }

    public void hideOverground(float alpha, int duration) {
        fadeOut(alpha, duration);
    }

    // Full screen size, cropping top and bottom towards a 4:3 frame
    public void setFillPadding(int left, int top, int right, int bottom) {
        // x is the 4:3 height for the screen width, and a quarter of its excess over the screen
        // height is added to the top and bottom padding. On a 1920x1080 screen, x is 1440 and dy
        // is 90, so each edge crops a further 90 times density in pixels.
        int x = (int) (screenWidth * 0.75F);
        int dy = (x - screenHeight) / 4;
        videoHeight = screenHeight;
        videoWidth = screenWidth;
        setLayoutSize(videoWidth, videoHeight);
        applyPadding(left, top + dy, right, bottom + dy);

    }

    public void hideMessageAfter(int time) {
        cancelMessages();

        messageHandler.sendEmptyMessageDelayed(2, time);

    }

    public void setVideoAspectRatio(float aspectRatio) {
        setAspectRatio(aspectRatio, 0, 0, 0, 0);
    }

    /**
     * Milliseconds the cover stays over the picture each time the delay restarts; 0 for none.
     */
    public int delay;

    /**
     * Storing the delay also restarts it at once, so a positive value covers the picture
     * immediately.
     */
    public void setDelay(int delay) {
        this.delay = delay;
        restartDelay();
    }

    /**
     * Covers the picture now and uncovers it once the delay has passed.
     */
    public void restartDelay() {
        if (delay > 0) {
            handler.removeCallbacks(hideCoverRunnable);
            handler.post(showCoverRunnable);
            handler.postDelayed(hideCoverRunnable, delay);
        } else {
            hideCover();
        }
    }
}
