/*
 * Shows a web page in a full-screen WebView that is driven by a remote's D-pad through an
 * on-screen pointer view instead of by touch. dispatchKeyEvent sends every key to one of two
 * handlers, picked by API level in onCreate. In both, a held arrow key animates the pointer toward
 * an edge and releasing the key stops it. At an edge the page scrolls or, after a delay, a label,
 * a URL dialog or an exit follows, and the centre key becomes a synthetic tap at the pointer. The
 * back key adds a PlaybackControlsFragment whose callback drives navigation, reload and URL entry.
 * Shared flags are set both by the key handlers and by Runnables posted on one Handler, so their
 * values depend on the order and timing of presses.
 */
package team.anterra.player.webview;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import androidx.lifecycle.LiveData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import app.ui.CapsText;
import app.ui.StorageUtils;
import app.ui.ConnectivityChecks;
import app.ui.ThemeHelper;
import app.ui.DialogHelper;
import app.ui.FontApplier;
import app.ui.VolumeLiveData;
import app.ui.FeatureFlags;
import app.ui.StatusLiveData;
import app.ui.AppSettings;
import app.ui.SettingsState;
import app.ui.PlaybackControlsFragment;
import app.ui.ToastUtils;
import app.ui.ConnectionStateLiveData;
import app.ui.RecentItemsLiveData;
import app.ui.LocaleContextWrapper;
import app.ui.DeviceInfo;

import team.anterra.player.ActivityMain;
import team.anterra.player.applications.DownloadFileWork;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Every view field is looked up in onCreate or bindViews, so key events and runnables rely on
 * onCreate having finished; if setContentView throws, the activity finishes before any view field
 * is set.
 */
public class ActivityWebview extends AppCompatActivity {


    /**
     * Easing for pointer moves: AccelerateInterpolator with factor 1 when accelerated,
     * LinearInterpolator otherwise. Both key handlers pass it to every pointer animation.
     */
    public TimeInterpolator interpolator;
    public String title;
    public String subtitle;
    public String url;
    public TextView backText;
    public WebView webView;
    public Context appContext;
    public ProgressBar progressBar;
    /**
     * The on-screen cursor. Its X and Y are compared against webView's width and height, so an X
     * of 0 means the pointer sits on the left edge of the page area.
     */
    public View pointer;
    /**
     * Set by showBackTextRunnable once the pointer sits at X 0 and the back label is shown. While
     * it is set, key releases schedule checkPointerRunnable, and on the API 19 path a left press
     * falls through to the default dispatch. A right press clears it.
     */
    public boolean backTextShown;
    /**
     * Starts true, so on the API 19 path the first left press finishes the activity with result
     * 2003 unless a right press has cleared it first. After that, checkPointerRunnable recomputes
     * it as whether X is exactly 0.
     */
    public boolean exitOnLeft = true;
    /**
     * Screen width divided by screen height, set in onCreate. Horizontal animation durations are
     * multiplied by it: with a ratio of 1.5, the API 19 path's 1100 ms becomes 1650 ms.
     */
    public float scaleRatio;
    /**
     * True from an animation's start until it ends, is cancelled or repeats. Handlers start a new
     * pointer animation only while it is false, so key repeats during a held press don't restart
     * the motion, and a key release uses it to stop the pointer.
     */
    public boolean animating;

    /**
     * Read from the "firstedid" extra with a default of false; when true, onCreate opens the URL
     * input with an empty string.
     */
    public Boolean firstEdit;
    public View backContainer;
    /**
     * Non-null from openFragment until closeFragment. isFragmentOpen reads only this field, and
     * closeFragment clears it right after queueing the removal.
     */
    public PlaybackControlsFragment playbackFragment;

    /**
     * True on API 19 and above. It selects handleKeyEventApi19 over handleKeyEvent in
     * dispatchKeyEvent, and it is set together with the interpolator.
     */
    public boolean accelerated;
    /**
     * Kept so that updateNoConnection doesn't open a second adapter dialog while one is showing,
     * and can cancel that dialog when the network returns.
     */
    public AlertDialog connectionDialog;
    public ImageView playerStateIcon;
    public ImageView muteIcon;
    public ImageView loadingView;
    public ImageView noConnectionView;
    public ImageView noConnectionLink;


    /**
     * Each handler returns true for the keys it consumes and calls super.dispatchKeyEvent itself
     * for the rest, so this method adds no default handling of its own.
     */
    @Override
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (accelerated)
            return handleKeyEventApi19(event);
        return handleKeyEvent(event);
    }

    /**
     * Order matters here. The theme is set and the context wrapped before super.onCreate and
     * inflation, so that they apply to the inflated views. bindViews runs last because its
     * observers write to views found before it.
     */
    @RequiresApi(value = Build.VERSION_CODES.LOLLIPOP_MR1)
    @Override
    public void onCreate(Bundle savedInstanceState) {

        setTheme(ThemeHelper.getThemeRes());

        LocaleContextWrapper.wrap(this);

        super.onCreate(savedInstanceState);
        // If inflating the layout throws, a warning is posted and the method returns after
        // finish(), so none of the following setup runs.
        try {
            setContentView(R.layout.activity_webview);
        } catch (Exception e) {
            ToastUtils.postWarningRes(this, R.string.toast_webview_missing);
            finish();
            return;
        }

        appContext = this;

        if (AppSettings.isNavigationHidden(this))
            ActivityMain.showTvInterfaceOvergroundBroadcast(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            accelerated = true;
            interpolator = new AccelerateInterpolator(1);
        } else {
            accelerated = false;
            interpolator = new LinearInterpolator();
        }

        // These keys match the ones start() writes; a missing string extra comes back null.
        title = getIntent().getStringExtra("title");
        subtitle = getIntent().getStringExtra("subtitle");
        url = getIntent().getStringExtra("url");
        firstEdit = getIntent().getBooleanExtra("firstedid", false);

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
        FontApplier.apply(titleView);
        backContainer = findViewById(R.id.back_container);

        backText = (TextView) findViewById(R.id.back);
        // The label is put in caps through CapsText and given the app font. The key handlers later
        // replace its text with R.string.back or R.string.toleft without applying CapsText again.
        backText.setText(CapsText.toCaps(this, backText.getText().toString()));
        FontApplier.apply(backText);
        qrContainer = findViewById(R.id.qr_container);

        // The arrow icon and its label live inside qrContainer. The left and right handlers and
        // showQrRunnable switch them between a left arrow rotated 180° with the toright label and
        // the QR icon with the qrcode label.
        arrowIcon = qrContainer.findViewById(R.id.arrow);
        arrowText = qrContainer.findViewById(R.id.arrow_text);
        arrowText.setText(CapsText.toCaps(this, getString(R.string.toright)));
        FontApplier.apply(arrowText);

        ((TextView) findViewById(R.id.subtitle)).setText(subtitle);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // The bar starts hidden. onPageStarted shows it, onPageFinished hides it, and
        // onProgressChanged only updates its value.
        progressBar.setVisibility(View.GONE);
        pointer = findViewById(R.id.pointer);
        // The pointer never takes focus, so D-pad focus search doesn't land on the cursor view
        // itself.
        pointer.setFocusableInTouchMode(false);
        pointer.setFocusable(false);
        webView = (WebView) findViewById(R.id.web_view);

        webView.getSettings().setJavaScriptEnabled(true);
        // The first load sends DeviceInfo's map as extra HTTP headers. onHome and URL input loads
        // send the same map, while reload, goBack and goForward are called without headers.
        webView.loadUrl(url, DeviceInfo.getDeviceInfoMap(this));

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            // A download goes ahead only when the feature is on and the MIME type is not listed in
            // FeatureFlags.getExcludedMimeTypes(). A listed type, or a disabled feature, is refused
            // with a warning.
            if (FeatureFlags.isDownloadEnabled() && !isExcludedType(mimetype)) {
                // The download flag is reset to 0 before the notification, which formats
                // R.string.toast_file_download_start with the URL, and before
                // DownloadFileWork.start.
                StorageUtils.setDownloadFlag(ActivityWebview.this, 0);
                ToastUtils.showNotification(ActivityWebview.this, String.format(ActivityWebview.this.getString(R.string.toast_file_download_start), url));
                DownloadFileWork.start(url);
            } else {
                ToastUtils.postWarningRes(ActivityWebview.this, R.string.toast_webbrowser_forbidden_download);
            }
        });

        scaleRatio = DeviceInfo.getScreenWidth() / DeviceInfo.getScreenHeight();

        webView.getSettings().setUserAgentString(AppSettings.getUserAgent(this));

        if (firstEdit) {
            showUrlInput("");
        }

        bindViews();
    }

    /**
     * Recomputes both connectivity icons from the current state. It runs on each
     * ConnectionStateLiveData change and once from bindViews, so noConnectionView and
     * noConnectionLink must already be bound.
     */
    public void updateNoConnection() {
        boolean state = DeviceInfo.isNetworkAvailable(this);
        noConnectionView.setVisibility(state ? View.GONE : View.VISIBLE);
        // While offline, a dialog is created only if none exists or the previous one is no longer
        // showing, so repeated calls don't stack dialogs.
        if (!state) {
            if (connectionDialog == null || !connectionDialog.isShowing())
                connectionDialog = ConnectivityChecks.showNoAdapterDialog(this);
        } else {
            if (connectionDialog != null) {
                // Any exception from cancel is printed and the reference is still cleared, so the
                // next offline spell creates a fresh dialog.
                try {
                    connectionDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                connectionDialog = null;
            }
        }
        // The link icon matters only when a fallback source is configured: a local player with at
        // least one item, or remote mode with a non-empty remote URL. Otherwise it is hidden.
        boolean backupSetAndUsed = (FeatureFlags.isLocalPlayerEnabled() && FeatureFlags.getLocalPlayerItems().length != 0) || (FeatureFlags.isRemoteEnabled() && !TextUtils.isEmpty(AppSettings.getRemoteUrl(this)));
        if (backupSetAndUsed) {
            SettingsState lastStateValue = ConnectionStateLiveData.getInstance().getValue();
            // A null value or a null state leaves the link icon as it was. Otherwise enable hides
            // it, and disable or unknow shows the matching drawable.
            if (lastStateValue != null && lastStateValue.state != null) {
                switch (ConnectionStateLiveData.getInstance().getValue().state) {
                    case enable:
                        noConnectionLink.setVisibility(View.GONE);
                        break;
                    case disable:
                        noConnectionLink.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_state_connection_disable));
                        noConnectionLink.setVisibility(View.VISIBLE);
                        break;
                    case unknow:
                        noConnectionLink.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_state_connection_unknow));
                        noConnectionLink.setVisibility(View.VISIBLE);
                        break;
                }
            }
        } else
            noConnectionLink.setVisibility(View.GONE);
    }

    /**
     * Entry 0 of the status map holds a drawable resource id as a decimal string. Any id other
     * than R.drawable.ic_empty is shown in playerStateIcon, an ic_empty entry leaves the icon's
     * visibility unchanged, and only a null map hides the icon.
     */
    public final void updatePlayerState() {
        LiveData<HashMap<Integer, String>> liveData = StatusLiveData.getLiveData();
        HashMap<Integer, String> map = liveData.getValue();

        if (map != null) {
            if (Integer.valueOf(map.get(0)) != R.drawable.ic_empty) {
                playerStateIcon.setVisibility(View.VISIBLE);
                playerStateIcon.setImageDrawable(AppCompatResources.getDrawable(playerStateIcon.getContext(), Integer.valueOf(map.get(0))));
            }
        } else
            playerStateIcon.setVisibility(View.GONE);
    }

    /**
     * Builds the intent with the four extras onCreate reads and starts it from the given context.
     * The keys, including "firstedid", must stay in step with those reads.
     */
    public static void start(Context context, String title, String subtitle, String url, boolean firstedid) {

        Intent starter = new Intent(context, ActivityWebview.class);
        starter.putExtra("title", title);
        starter.putExtra("subtitle", subtitle);
        starter.putExtra("url", url);
        starter.putExtra("firstedid", firstedid);

        context.startActivity(starter);
    }

    /**
     * Hides the loading indicator and resets its tint, which replaces the
     * ActivityMain.tintColorRes tint set in bindViews.
     */
    public Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing if the loading view was never bound, and skips the tint when appContext
            // is unset.
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
                if (appContext != null)
                    loadingView.setColorFilter(ContextCompat.getColor(appContext, R.color.orange_soft), android.graphics.PorterDuff.Mode.SRC_IN);
            }
        }
    };

    /**
     * Looks up the status icons and registers four observers tied to this activity's lifecycle. It
     * then applies the current player state, mute value and connectivity directly.
     */
    public void bindViews() {
        playerStateIcon = (ImageView) findViewById(R.id.player_state);
        muteIcon = (ImageView) findViewById(R.id.player_mute);
        loadingView = (ImageView) findViewById(R.id.loading);
        noConnectionView = (ImageView) findViewById(R.id.noconnection_adapter);
        noConnectionLink = (ImageView) findViewById(R.id.noconnection_link);

        ConnectionStateLiveData.getInstance().observe(this, data -> {
            // Flag 3 on a new connection state makes ActivityMain.resetTvInterfaceBroadcast run,
            // but not once this activity is finishing or destroyed. updateNoConnection runs in
            // either case, and any exception it throws is printed rather than thrown out of the
            // observer.
            if (!isFinishingOrDestroyed() && data != null && data.hasFlag(3))
                ActivityMain.resetTvInterfaceBroadcast(this);
            try {
                updateNoConnection();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        VolumeLiveData.getInstance(this).observe(this, aBoolean -> ActivityWebview.this.onVolumeMuteChanged(aBoolean));
        StatusLiveData.getLiveData().observe(this, data -> {
            ActivityWebview.this.updatePlayerState();
        });

        // The loading icon is tinted with ActivityMain.tintColorRes only when that value is
        // non-zero; hideLoadingRunnable later replaces the tint with orange_soft.
        if (loadingView != null) {
            if (ActivityMain.tintColorRes != 0)
                loadingView.setColorFilter(ContextCompat.getColor(ActivityWebview.this, ActivityMain.tintColorRes), android.graphics.PorterDuff.Mode.SRC_IN);
        }

        // A non-empty list shows the loading icon at once, and an empty list hides it after 2000
        // ms. The pending hide is removed on every non-null update, so a non-empty list arriving
        // within those 2 seconds keeps the icon visible. A null list hides it immediately and
        // leaves the tint alone.
        RecentItemsLiveData.getLiveData().observe(ActivityWebview.this, items -> {
            if (items != null) {
                handler.removeCallbacks(hideLoadingRunnable);
                if (!items.isEmpty())
                    loadingView.setVisibility(View.VISIBLE);
                else
                    handler.postDelayed(hideLoadingRunnable, 2000);
            } else {
                loadingView.setVisibility(View.GONE);
            }
        });

        // The icons are set from the current values here, without waiting for the observers.
        updatePlayerState();
        onVolumeMuteChanged(VolumeLiveData.getInstance(ActivityWebview.this).getValue());
        updateNoConnection();
    }

    /**
     * Holds the right-edge hint. It is looked up in onCreate before arrowIcon and arrowText, which
     * are searched inside it.
     */
    public View qrContainer;

    public AppCompatImageView arrowIcon;
    public TextView arrowText;

    /**
     * One instance is attached to every pointer animation in both handlers; apart from
     * clampPointer, it is the only place that writes animating.
     */
    public Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            animating = false;
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            animating = false;
        }
    };

    /**
     * Used only on the API 19 path, where pointer animations aim a full view width or height past
     * the current spot. On each frame, once the pointer has crossed an edge, clampPointer cancels
     * the animation and the pointer is set back at that edge. With width 1920 and pointer width
     * 40, a move right stops on the first frame past X 1920 and lands at 1880. Only the first edge
     * found is corrected per frame, in the order left, right, top, bottom.
     */
    public ValueAnimator.AnimatorUpdateListener boundsListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {

            if (pointer.getX() < 0) {
                clampPointer();
                pointer.setX(0);
            } else if (pointer.getX() > webView.getWidth()) {
                clampPointer();
                pointer.setX(webView.getWidth() - pointer.getWidth());
            } else if (pointer.getY() < 0) {
                clampPointer();
                pointer.setY(0);
            } else if (pointer.getY() > webView.getHeight()) {
                clampPointer();
                pointer.setY(webView.getHeight() - pointer.getHeight());
            }
        }
    };


    /**
     * Built during construction, on the thread that creates the activity. Every Runnable except
     * fragmentHideRunnable is posted here, and each post is preceded by removeCallbacks, so a
     * quick series of presses leaves only the latest one pending.
     */
    public Handler handler = new Handler();

    /**
     * X - 10 == -10 holds only when X is exactly 0, so the back label appears only if the pointer
     * has reached the left edge when this runs. Left presses post it at once at the edge, or after
     * the animation's duration plus 300 ms while moving.
     */
    public Runnable showBackTextRunnable = new Runnable() {
        @Override
        public void run() {
            if (pointer.getX() - 10 == -10) {
                backTextShown = true;
                backText.setText(getBaseContext().getString(R.string.back));
            }
        }
    };

    /**
     * Treats the pointer as at the right edge when its right side is within 20 px of the web
     * view's width. With width 1920 and pointer width 40, X 1860 gives 1860 + 10 + 40 = 1910 >=
     * 1910. At the edge it allows the URL dialog and shows the QR hint; elsewhere it clears
     * rightAllowed and shows the arrow.
     */
    public Runnable showQrRunnable = new Runnable() {
        @Override
        public void run() {
            if (pointer.getX() + 10 + pointer.getWidth() >= webView.getWidth() - 10) {
                rightAllowed = true;
                arrowText.setText(getBaseContext().getString(R.string.qrcode));
                arrowIcon.setRotation(0);
                arrowIcon.setImageDrawable(AppCompatResources.getDrawable(getBaseContext(), R.drawable.ic_action_player_qrcode));
            } else {
                rightAllowed = false;
                arrowText.setText(getBaseContext().getString(R.string.toright));
                arrowIcon.setRotation(180);
                arrowIcon.setImageDrawable(AppCompatResources.getDrawable(getBaseContext(), R.drawable.ic_arrow_left));
            }
        }
    };

    /**
     * Posted 600 ms after a key release while the back label shows. It arms exitOnLeft only if X
     * is still exactly 0, so that the next left press on the API 19 path finishes the activity.
     */
    public Runnable checkPointerRunnable = new Runnable() {
        @Override
        public void run() {
            exitOnLeft = (pointer.getX() - 10 == -10);
        }
    };

    /**
     * Holds the dialog opened by urlDialogRunnable, only so that a new one isn't opened while it
     * still shows.
     */
    public AlertDialog inputDialog = null;

    /**
     * Cleared by every down press, and set again by upReadyRunnable 650 ms after an up press finds
     * it cleared. On the API 19 path, the URL dialog at the top opens only while it is true. On
     * the older path, while it is false, up presses away from the top just restart that timer.
     */
    public boolean upReady = true;
    /**
     * Cleared by every left press and by showQrRunnable away from the edge; set by
     * rightReadyRunnable and by showQrRunnable at the edge. At the right edge, with nothing left
     * to scroll, a right press schedules the URL dialog only while it is true, and otherwise
     * schedules rightReadyRunnable 650 ms later.
     */
    public boolean rightAllowed = true;

    public Runnable upReadyRunnable = new Runnable() {
        @Override
        public void run() {
            upReady = true;
        }
    };

    public Runnable rightReadyRunnable = new Runnable() {
        @Override
        public void run() {
            rightAllowed = true;
        }
    };

    /**
     * Opens DialogHelper's dialog with the page title and the current URL, which is passed twice.
     * It does so only when the page has a non-empty URL and no earlier dialog from here is still
     * showing.
     */
    public Runnable urlDialogRunnable = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(webView.getUrl())) {
                if (inputDialog == null || !inputDialog.isShowing())
                    inputDialog = DialogHelper.showDialog(ActivityWebview.this, webView.getTitle(), webView.getUrl(), webView.getUrl(), true);
            }
        }
    };


    /**
     * A null value, as LiveData gives before any value is set, leaves the mute icon unchanged.
     */
    public void onVolumeMuteChanged(@Nullable Boolean state) {
        if (state != null)
            muteIcon.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    /**
     * Compares case-insensitively against each excluded type. A null mimetype matches nothing and
     * an empty list excludes nothing, so in both cases the type is allowed.
     */
    public final boolean isExcludedType(String mimetype) {
        for (String str : FeatureFlags.getExcludedMimeTypes())
            if (str.equalsIgnoreCase(mimetype))
                return true;
        return false;
    }

    /**
     * Moves the pointer with the D-pad on devices below API 19.
     *
     * @param event {@code KeyEvent}
     * @return {@code boolean}
     */
    public boolean handleKeyEvent(KeyEvent event) {

        boolean isUp = event.getAction() == KeyEvent.ACTION_UP;
        boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;

        // While the controls fragment is open, a navigation key (as DeviceInfo.isNavigationKey
        // defines it) has its up event swallowed. Its down event closes the fragment and then
        // continues to the default dispatch, and other keys go straight to the default dispatch.
        if (isFragmentOpen()) {
            if (DeviceInfo.isNavigationKey(event.getKeyCode())) {
                if (isUp)
                    return true;
                else if (isDown)
                    closeFragment();
            }
            return super.dispatchKeyEvent(event);
        }

        // Releasing a key while the pointer animates stops it where it is, so holding an arrow
        // moves the pointer and letting go ends the move.
        if (isUp) {
            if (animating)
                clampPointer();

            // While the back label shows, every key release is consumed and re-arms
            // checkPointerRunnable for 600 ms.
            if (backTextShown) {
                handler.removeCallbacks(checkPointerRunnable);
                handler.postDelayed(checkPointerRunnable, 6 * 100);
                return true;
            }
        } else if (isDown) {
            // getRepeatCount counts auto-repeats of a held key, so back finishes with result 2001
            // only from the second repeat on. A single press opens the controls fragment instead.
            int pressCount = event.getRepeatCount();
            float height = webView.getHeight();
            float width = webView.getWidth();
            float distance;

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (pressCount > 1) {
                        setResult(2001);
                        finish();
                        return true;
                    } else {
                        openFragment();
                        return true;
                    }
                // The tap lands at the pointer's middle: its top-left screen location plus half
                // its width and half its height.
                case KeyEvent.KEYCODE_DPAD_CENTER: {
                    int[] location = new int[2];
                    pointer.getLocationOnScreen(location);
                    simulateTap(location[0] + pointer.getWidth() / 2, location[1] + pointer.getHeight() / 2);
                    return true;
                }

                case KeyEvent.KEYCODE_DPAD_UP: {
                    // The pointer counts as at the top once Y is 10 or less. Away from the top it
                    // animates to Y 0 over a time proportional to the distance: from Y 540 in a
                    // 1080-high view, 540 / 1080 * 1500 = 750 ms.
                    if (pointer.getY() - 10 > 0f) {
                        if (!upReady) {
                            handler.removeCallbacks(upReadyRunnable);
                            handler.postDelayed(upReadyRunnable, 6 * 100 + 50);
                        } else if (!animating) {
                            distance = (pointer.getY() / height);
                            pointer.animate()
                                    .y(0)
                                    .setDuration((long) (distance * 1500))
                                    .setInterpolator(interpolator)
                                    .setListener(animatorListener)
                                    .start();
                        }
                    } else {
                        // At the top, the page scrolls up 70 px while it can. Once it can't, the
                        // URL dialog is scheduled 650 ms out, and each further press pushes it
                        // back. The pointer is pinned to Y 0 in both cases.
                        if (webView.canScrollVertically(-1))
                            webView.scrollBy(0, -70);
                        else {
                            handler.removeCallbacks(urlDialogRunnable);
                            handler.postDelayed(urlDialogRunnable, 6 * 100 + 50);
                        }
                        setPointerY(0);
                    }
                    return true;
                }

                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    upReady = false;
                    // The target is height minus pointer height, and the duration uses the share
                    // below the pointer: from Y 270 in a 1080 view, (1 - 0.25) * 1500 = 1125 ms.
                    // Within 10 px of the bottom, the page scrolls down 70 px instead and the
                    // pointer is pinned there.
                    if (pointer.getY() + 10 + pointer.getHeight() < height) {
                        if (!animating) {
                            distance = (1 - pointer.getY() / height);
                            pointer.animate()
                                    .y(height - pointer.getHeight())
                                    .setDuration((long) (distance * 1500))
                                    .setInterpolator(interpolator)
                                    .setListener(animatorListener)
                                    .start();
                        }
                    } else {
                        if (webView.canScrollVertically(1))
                            webView.scrollBy(0, 70);
                        setPointerY(height - pointer.getHeight());
                    }
                    return true;
                }

                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    // nextPos equals -10 exactly when X is 0. Every left press first turns the
                    // right hint back into the arrow and clears rightAllowed.
                    float nextPos = pointer.getX() - 10;
                    rightAllowed = false;
                    arrowText.setText(getBaseContext().getString(R.string.toright));
                    arrowIcon.setRotation(180);
                    arrowIcon.setImageDrawable(AppCompatResources.getDrawable(getBaseContext(), R.drawable.ic_arrow_left));
                    // At X 0, on a page that can't scroll further left, the back label check runs
                    // at once. Above X 10, the pointer animates to 0 over X / width * 1500 *
                    // scaleRatio ms, and the label check waits that long plus 300 ms. Otherwise
                    // the page scrolls left 70 px if it can, and the pointer is pinned to 0.
                    if (nextPos == -10 && !webView.canScrollHorizontally(-1)) {
                        handler.removeCallbacks(showBackTextRunnable);
                        handler.postDelayed(showBackTextRunnable, 0);
                    } else if (nextPos > 0) {
                        if (!animating) {
                            distance = pointer.getX() / width;
                            pointer.animate()
                                    .x(0)
                                    .setDuration((long) (distance * 1500 * scaleRatio))
                                    .setInterpolator(interpolator)
                                    .setListener(animatorListener)
                                    .start();
                            handler.removeCallbacks(showBackTextRunnable);
                            handler.postDelayed(showBackTextRunnable, (long) (distance * 1500 * scaleRatio) + 300);
                        }
                    } else {
                        if (webView.canScrollHorizontally(-1))
                            webView.scrollBy(-70, 0);
                        setPointerX(0);
                    }
                    return true;
                }

                case KeyEvent.KEYCODE_DPAD_RIGHT: {

                    // nextPos > -10 holds whenever X is above -20, which covers every on-screen
                    // position, so a right press clears the back label state and restores the
                    // toleft text. The edge check is then posted to run at once.
                    float nextPos = pointer.getX() + 10;
                    if (nextPos > -10) {
                        backTextShown = false;
                        exitOnLeft = false;
                        backText.setText(getBaseContext().getString(R.string.toleft));
                    }
                    handler.removeCallbacks(showQrRunnable);
                    handler.postDelayed(showQrRunnable, 0);


                    // The QR hint is shown directly when the pointer's right side would pass the
                    // width and the page can't scroll further down. Otherwise, if the pointer
                    // isn't at the edge, it animates to width minus pointer width over (1 - X /
                    // width) * 1500 * scaleRatio ms.
                    if (pointer.getWidth() + nextPos >= width && !webView.canScrollVertically(1)) {
                        arrowText.setText(getBaseContext().getString(R.string.qrcode));
                        arrowIcon.setRotation(0);
                        arrowIcon.setImageDrawable(AppCompatResources.getDrawable(getBaseContext(), R.drawable.ic_action_player_qrcode));
                    } else if (pointer.getWidth() + nextPos < width && !animating) {
                        // Not on the right edge and not animating

                        distance = (1 - pointer.getX() / width);
                        pointer.animate()
                                .x(width - pointer.getWidth())
                                .setDuration((long) ((distance * 1500) * scaleRatio))
                                .setInterpolator(interpolator)
                                .setListener(animatorListener)
                                .start();
                    }

                    // At the right edge, the page scrolls right 70 px while it can. When it can't,
                    // the press schedules the URL dialog after 650 ms if rightAllowed is set, and
                    // otherwise schedules rightReadyRunnable. The pointer is then pinned to the
                    // edge.
                    if (nextPos + pointer.getWidth() >= width) {
                        if (webView.canScrollHorizontally(1))
                            webView.scrollBy(70, 0);
                        else if (!rightAllowed) {
                            handler.removeCallbacks(rightReadyRunnable);
                            handler.postDelayed(rightReadyRunnable, 6 * 100 + 50);
                        } else {
                            handler.removeCallbacks(urlDialogRunnable);
                            handler.postDelayed(urlDialogRunnable, 6 * 100 + 50);
                        }
                        setPointerX(width - pointer.getWidth());
                    }
                    return true;
                }

            }
        }
        // Unmatched keys, and up events not consumed above, go to the default dispatch.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Moves the pointer with the D-pad on API 19 and above, keeping it inside the web view while animating.
     *
     * @param event Event to be handled
     * @return {@code boolean} was it handled
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public boolean handleKeyEventApi19(KeyEvent event) {

        boolean isUp = false;
        boolean isDown = false;

        isUp = (event.getAction() == KeyEvent.ACTION_UP);
        isDown = (event.getAction() == KeyEvent.ACTION_DOWN);

        // Same fragment handling as in handleKeyEvent.
        if (isFragmentOpen()) {
            if (DeviceInfo.isNavigationKey(event.getKeyCode())) {
                if (isUp)
                    return true;
                else if (isDown)
                    closeFragment();
            }
            return super.dispatchKeyEvent(event);
        }

        if (isUp) {
            if (animating)
                clampPointer();

            if (backTextShown) {
                handler.removeCallbacks(checkPointerRunnable);
                handler.postDelayed(checkPointerRunnable, 6 * 100);
                return true;
            }


            // Releasing right runs the edge check again, so the hint and rightAllowed reflect
            // where the pointer stopped rather than where it started.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                handler.removeCallbacks(showQrRunnable);
                handler.postDelayed(showQrRunnable, 0);
            }
        } else if (isDown) {
            int pressCount = event.getRepeatCount();
            float height = webView.getHeight();
            float width = webView.getWidth();

            switch (event.getKeyCode()) {
                // B and Escape act as back here too, with the same repeat count rule.
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_B:
                case KeyEvent.KEYCODE_ESCAPE: {
                    if (pressCount > 1) {
                        setResult(2001);
                        finish();
                        return true;
                    } else {
                        openFragment();
                        return true;
                    }
                }

                // Enter taps in the same way as the centre key.
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER: {
                    int[] location = new int[2];
                    pointer.getLocationOnScreen(location);
                    simulateTap(location[0] + pointer.getWidth() / 2, location[1] + pointer.getHeight() / 2);
                    return true;
                }

                case KeyEvent.KEYCODE_DPAD_UP: {
                    // Away from the top, the pointer animates toward Y minus the full view height,
                    // past the edge, over a fixed 1100 ms. A fixed target distance and duration
                    // give the same speed from any start. boundsListener stops the pointer at 0,
                    // and releasing the key stops it earlier.
                    if (pointer.getY() - 10 > 0f) {
                        if (!animating)
                            pointer.animate()
                                    .y(pointer.getY() - height)
                                    .setDuration(1100)
                                    .setInterpolator(interpolator)
                                    .setListener(animatorListener)
                                    .setUpdateListener(boundsListener)
                                    .start();
                    } else {
                        // At the top, the page scrolls up 70 px while possible. Otherwise the URL
                        // dialog is scheduled 650 ms out if upReady is set, or else
                        // upReadyRunnable is scheduled. The pointer is pinned to Y 0.
                        if (webView.canScrollVertically(-1))
                            webView.scrollBy(0, -70);
                        else if (!upReady) {
                            handler.removeCallbacks(upReadyRunnable);
                            handler.postDelayed(upReadyRunnable, 6 * 100 + 50);
                        } else {
                            handler.removeCallbacks(urlDialogRunnable);
                            handler.postDelayed(urlDialogRunnable, 6 * 100 + 50);
                        }
                        setPointerY(0);
                    }
                    return true;
                }

                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    // Clearing upReady means that, after a down move, the first up press at the
                    // top only schedules upReadyRunnable. The URL dialog then needs a later press
                    // once 650 ms have passed.
                    upReady = false;
                    // The same fixed 1100 ms sweep, downward by the full height past the current
                    // Y; boundsListener stops it at the bottom.
                    if (pointer.getY() + 10 + pointer.getHeight() < height) {
                        if (!animating)
                            pointer.animate()
                                    .y(pointer.getY() + height)
                                    .setDuration(1100)
                                    .setInterpolator(interpolator)
                                    .setListener(animatorListener)
                                    .setUpdateListener(boundsListener)
                                    .start();
                    } else {
                        if (webView.canScrollVertically(1))
                            webView.scrollBy(0, 70);
                        setPointerY(height - pointer.getHeight());
                    }
                    return true;
                }

                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    float nextPos = pointer.getX() - 10;
                    rightAllowed = false;
                    arrowText.setText(getBaseContext().getString(R.string.toright));
                    arrowIcon.setRotation(180);
                    arrowIcon.setImageDrawable(AppCompatResources.getDrawable(getBaseContext(), R.drawable.ic_arrow_left));

                    // finish() does not return from this method, so the checks below still run
                    // during this call.
                    if (exitOnLeft) {
                        setResult(2003);
                        finish();
                    }
                    // While the back label shows, the press goes to the default dispatch instead
                    // of moving the pointer.
                    if (backTextShown)
                        return super.dispatchKeyEvent(event);
                    else if (nextPos == -10 && !webView.canScrollHorizontally(-1)) {
                        handler.removeCallbacks(showBackTextRunnable);
                        handler.postDelayed(showBackTextRunnable, 0);
                    } else if (nextPos > 0) {
                        // Sweeps toward X minus the full width over 1100 * scaleRatio ms, stopped
                        // at 0 by boundsListener. The back label check waits that duration plus
                        // 300 ms, by which time a held key has brought the pointer to 0.
                        if (!animating) {
                            pointer.animate()
                                    .x(pointer.getX() - width)
                                    .setDuration((long) (1100 * scaleRatio))
                                    .setInterpolator(interpolator)
                                    .setListener(animatorListener)
                                    .setUpdateListener(boundsListener)
                                    .start();
                            handler.removeCallbacks(showBackTextRunnable);
                            handler.postDelayed(showBackTextRunnable, (long) (1100 * scaleRatio) + 300);
                        }
                    } else {
                        if (webView.canScrollHorizontally(-1))
                            webView.scrollBy(-70, 0);
                        setPointerX(0);
                    }
                    return true;
                }

                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    float nextPos = pointer.getX() + 10;
                    if (nextPos > -10) {
                        backTextShown = false;
                        exitOnLeft = false;
                        backText.setText(getBaseContext().getString(R.string.toleft));
                    }
                    handler.removeCallbacks(showQrRunnable);
                    handler.postDelayed(showQrRunnable, 0);

                    // Same QR hint rule as in handleKeyEvent. Otherwise the pointer sweeps toward
                    // X plus the full width over 1100 * scaleRatio ms, and boundsListener stops it
                    // at the right edge.
                    if (pointer.getWidth() + nextPos >= width && !webView.canScrollVertically(1)) {
                        arrowText.setText(getBaseContext().getString(R.string.qrcode));
                        arrowIcon.setRotation(0);
                        arrowIcon.setImageDrawable(AppCompatResources.getDrawable(getBaseContext(), R.drawable.ic_action_player_qrcode));
                    } else if (pointer.getWidth() + nextPos < width && !animating) {
                        pointer.animate()
                                .x(pointer.getX() + width)
                                .setDuration((long) (1100 * scaleRatio))
                                .setInterpolator(interpolator)
                                .setListener(animatorListener)
                                .setUpdateListener(boundsListener)
                                .start();
                    }

                    // Same edge handling as in handleKeyEvent: scroll right 70 px, wait on
                    // rightAllowed, or schedule the URL dialog, then pin the pointer.
                    if (nextPos + pointer.getWidth() >= width) {
                        if (webView.canScrollHorizontally(1))
                            webView.scrollBy(70, 0);
                        else if (!rightAllowed) {
                            handler.removeCallbacks(rightReadyRunnable);
                            handler.postDelayed(rightReadyRunnable, 6 * 100 + 50);
                        } else {
                            handler.removeCallbacks(urlDialogRunnable);
                            handler.postDelayed(urlDialogRunnable, 6 * 100 + 50);
                        }
                        setPointerX(width - pointer.getWidth());
                    }
                    return true;
                }

            }

            // Not handled
            return super.dispatchKeyEvent(event);
        }

        // Up events not consumed above reach the default dispatch here.
        return super.dispatchKeyEvent(event);
    }

    /**
     * clampPointer runs first, so any running animation is cancelled and cannot move the pointer
     * after y is written.
     */
    public void setPointerY(float y) {
        clampPointer();
        pointer.setY(y);
    }

    /**
     * Same order as setPointerY, for the X axis.
     */
    public void setPointerX(float x) {
        clampPointer();
        pointer.setX(x);
    }

    /**
     * Guards openFragment and the connection observer; isAlive is its negation.
     */
    public final boolean isFinishingOrDestroyed() {
        return isFinishing() || isDestroyed();
    }

    /**
     * Queues the removal with commitAllowingStateLoss, so it can be called after state has been
     * saved. It then clears playbackFragment at once, so isFragmentOpen is false before the
     * transaction runs. Web view focus is restored even when no fragment was open.
     */
    public void closeFragment() {

        FragmentManager fm = getSupportFragmentManager();
        if (fm != null && playbackFragment != null) {
            fm.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .remove(playbackFragment)
                    .commitAllowingStateLoss();
            playbackFragment = null;
        }
        setWebFocusable(true);
    }

    public final boolean isAlive() {
        return !isFinishing() && !isDestroyed();
    }


    /**
     * Calls hideControls on the current fragment, if there is one. openFragment posts it with no
     * delay on a new Handler, so it runs after openFragment has returned.
     */
    public Runnable fragmentHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (playbackFragment != null)
                playbackFragment.hideControls();
        }
    };

    /**
     * Creates the fragment once and wires in playbackCallback, then adds it to frame_container and
     * takes focus away from the web view. The key handlers call it only while isFragmentOpen is
     * false, since they check for an open fragment first.
     */
    public final void openFragment() {
        if (isFinishingOrDestroyed())
            return;

        if (playbackFragment == null) {
            playbackFragment = new PlaybackControlsFragment();
            playbackFragment.setCallback(this.playbackCallback);
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null)
            fm.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .add(R.id.frame_container, playbackFragment)
                    .commitAllowingStateLoss();

        setWebFocusable(false);
        new Handler().postDelayed(fragmentHideRunnable, 0);
    }

    public final boolean isFragmentOpen() {
        return playbackFragment != null;
    }

    /**
     * Links the controls fragment to the web view. Each navigation action first closes the
     * fragment and then acts on the page, and getTitle and getSubtitle give the fragment the live
     * page title and URL.
     */
    public PlaybackControlsFragment.PlaybackCallback playbackCallback = new PlaybackControlsFragment.PlaybackCallback() {
        @Override
        public String getSubtitle() {
            // A page without a URL gives null rather than an empty string.
            if (!TextUtils.isEmpty(webView.getUrl()))
                return webView.getUrl();
            return null;
        }

        @Override
        public String getTitle() {
            // Falls back to the title extra when the page has no title yet.
            if (!TextUtils.isEmpty(webView.getTitle()))
                return webView.getTitle();
            return title;
        }

        @Override
        public void onHome(String url) {
            closeFragment();
            // The home URL is loaded with the same DeviceInfo headers as the first page.
            webView.loadUrl(url, DeviceInfo.getDeviceInfoMap(webView.getContext()));
        }

        @Override
        public boolean isBackEnabled() {
            return webView.canGoBack();
        }

        @Override
        public boolean isForwardEnabled() {
            return webView.canGoForward();
        }

        @Override
        public void onBack() {
            closeFragment();
            if (webView.canGoBack())
                webView.goBack();
        }

        @Override
        public void onRefresh() {
            closeFragment();
            if (!TextUtils.isEmpty(webView.getUrl()))
                webView.reload();
        }

        @Override
        public void onEdit() {
            closeFragment();
            // Hands the current page URL to showUrlInput.
            ActivityWebview.openUrlInput(ActivityWebview.this, webView.getUrl());

        }

        @Override
        public void onForward() {
            closeFragment();
            if (webView.canGoForward())
                webView.goForward();
        }

        @Override
        public void onFadeInComplete() {
            // Stub
        }

        @Override
        public void close() {
            // Finishes with result 2003, the same code used for an exit at the left edge.
            setResult(2003);
            finish();
        }

        @Override
        public void onFadeOutComplete() {
            // Closes the fragment only while the activity is alive, so no transaction is queued on
            // a finishing or destroyed activity.
            if (isAlive()) {
                closeFragment();
            }
        }
    };

    /**
     * Forwards to the given instance's showUrlInput.
     */
    public static void openUrlInput(ActivityWebview frag, String url) {
        frag.showUrlInput(url);
    }

    /**
     * Does nothing unless ConnectivityChecks.isBrowserAvailable is true. The argument goes to
     * DialogHelper.showInput; onCreate passes an empty string and onEdit passes the current URL.
     */
    public final void showUrlInput(String buttonText) {

        if (ConnectivityChecks.isBrowserAvailable()) {
            final Context mContext = this;
            DialogHelper.showInput(this,
                    getString(R.string.setting_base_webbrowser_title),
                    getString(R.string.setting_base_webbrowser_title_description), "",
                    getString(R.string.ok), getString(R.string.cancel), buttonText, InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_URI
                            | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, new DialogHelper.InputCallback() {
                        @Override
                        public boolean validate(String input) {
                            // Text that doesn't match Patterns.WEB_URL after trimming is rejected
                            // with a warning.
                            if (!Patterns.WEB_URL.matcher(input.trim()).matches()) {
                                ToastUtils.postWarningRes(mContext, R.string.toast_notvalid_url);
                                return false;
                            }
                            return true;
                        }

                        @Override
                        public void onConfirm(String input) {
                            if (!Patterns.WEB_URL.matcher(input.trim()).matches()) {
                                try {
                                    input = "https://www.google.com/search?q=" + URLEncoder.encode(input, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    input = "https://www.google.com/search?q=" + input.trim();
                                }
                            } else if (!input.trim().startsWith("http://") && !input.trim().startsWith("https://"))
                                input = "https://" + input.trim();
                            // Loads the result with the DeviceInfo headers, then closes the
                            // controls fragment if it is open.
                            webView.loadUrl(input, DeviceInfo.getDeviceInfoMap(mContext));

                            closeFragment();
                        }

                        @Override
                        public void onCancel() {
                            // Stub
                        }
                    });
        }
    }

    /**
     * Both flags are set together, so that while the fragment is open the web view takes focus
     * neither from the D-pad nor in touch mode.
     */
    public final void setWebFocusable(boolean state) {
        webView.setFocusableInTouchMode(state);
        webView.setFocusable(state);
    }

    /**
     * Cancels any running pointer animation, clears animating and pulls the pointer back inside
     * the web view. Only the first out-of-bounds case, in the order left, right, top, bottom, is
     * corrected per call. For example, X -5 with Y 2000 in a 1080-high view gets X 0 and keeps its
     * Y.
     */
    public final void clampPointer() {
        pointer.animate().cancel();
        animating = false;
        if (pointer.getX() < 0) {
            pointer.setX(0);
        } else if (pointer.getX() > webView.getWidth()) {
            pointer.setX(webView.getWidth() - pointer.getWidth());
        } else if (pointer.getY() < 0) {
            pointer.setY(0);
        } else if (pointer.getY() > webView.getHeight()) {
            pointer.setY(webView.getHeight() - pointer.getHeight());
        }
    }


    /**
     * Sends a finger press and a release at (x, y), with identical timestamps, through the
     * activity's dispatchTouchEvent, so the view under that point receives a touch tap. The other
     * obtain arguments give no meta or button state, precision 1 on both axes, device id 0, no
     * edge flags, source 0 and no flags.
     */
    public final void simulateTap(float x, float y) {
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();

        MotionEvent.PointerProperties[] pointerProperties = new MotionEvent.PointerProperties[1];
        MotionEvent.PointerProperties pp = new MotionEvent.PointerProperties();
        pp.id = 0;
        pp.toolType = MotionEvent.TOOL_TYPE_FINGER;
        pointerProperties[0] = pp;

        MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[1];
        MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
        pc.x = x;
        pc.y = y;
        pc.pressure = 1;
        pc.size = 1;
        pointerCoords[0] = pc;

        MotionEvent motionEvent = MotionEvent.obtain(
                downTime, eventTime, MotionEvent.ACTION_DOWN, 1, pointerProperties, pointerCoords,
                0, 0, 1, 1, 0, 0,
                0, 0);

        dispatchTouchEvent(motionEvent);

        motionEvent = MotionEvent.obtain(
                downTime, eventTime, MotionEvent.ACTION_UP, 1, pointerProperties, pointerCoords,
                0, 0, 1, 1, 0, 0,
                0, 0);

        dispatchTouchEvent(motionEvent);
    }



    /**
     * Same as start, with the same arguments.
     */
    public static void open(Context context, String title, String subtitle, String url, boolean firstedid) {
        start(context, title, subtitle, url, firstedid);
    }
}
