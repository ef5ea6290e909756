/*
 * Base activity for modal screens shown over the player. onCreate keeps the screen on, sends
 * broadcasts to the main activity, registers a receiver that finishes the screen on the close
 * broadcast, and creates the handler and context used later. initViews must run after the content
 * view is set: it looks up the status views and subscribes them to the connection, volume, status
 * and recent-items LiveData. updateStatus, updateConnectionState and onVolumeChanged read those
 * view fields, so they must not run before it. dispatchKeyEvent turns remote and keyboard keys
 * into result codes and main-activity broadcasts, closing the modal first.
 */
package app.ui;

import android.app.AlertDialog;
import androidx.lifecycle.Observer;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.ui.activities.ActivityPoster;
import team.anterra.player.ui.activities.ActivitySearch;
import team.halvatv.android.stb.atvcenter.daily.R;

public abstract class ModalActivity extends FragmentActivity {
    /**
     * Read once in onCreate, so it must be changed before onCreate runs to skip the overground
     * broadcast.
     */
    public boolean startPlayer = true;
    public ImageView playerStateIcon;
    public ImageView muteIcon;
    public TextView pauseMessage;
    public TextView errorMessage;
    public ImageView loadingView;
    public ImageView noConnectionAdapter;
    public ImageView noConnectionLink;
    public Handler handler;
    /**
     * Hides the loading view and resets its tint to orange_soft, replacing any tint applied in
     * initViews.
     */
    public Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            if(loadingView != null) {
                loadingView.setVisibility(View.GONE);
                if (context != null) {
                    loadingView.setColorFilter(ContextCompat.getColor(context, R.color.orange_soft), PorterDuff.Mode.SRC_IN);
                }
            }
        }
    };

    static{
        // Lets AppCompat load vector drawables from resources, as the
        // AppCompatResources.getDrawable calls below do.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Registered in onCreate for the same action that closeBroadcast sends and unregistered in
     * onDestroy, so one closeBroadcast finishes every open modal of this type.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    /**
     * Set to this in onCreate and null before then.
     */
    public Context context;

    /**
     * A null context sends nothing, and a failure to send is swallowed without logging.
     */
    public static void closeBroadcast(Context context) {
        Log.w("ANT:ActivityModal","closeBroadcast");
        if (context != null) {
            Intent broadcast = new Intent("team.halvatv.android.stb.atvcenter.daily.search_finish");
            try {
                context.sendBroadcast(broadcast);
            } catch (Exception e) {
            }
        }
    }

    public void updateConnectionState() {
        // On a leanback device the adapter warning icon is hidden and any open no-adapter dialog
        // is cancelled. Otherwise the icon is shown and a dialog is opened unless one is already
        // showing.
        boolean android = DeviceInfo.isLeanbackDevice(this);
        noConnectionAdapter.setVisibility(android ? View.GONE : View.VISIBLE);
        if (!android) {
            if (noConnectionDialog == null || !noConnectionDialog.isShowing()) {
                noConnectionDialog = ConnectivityChecks.showNoAdapterDialog((Context) this);
            }
        } else {
            if (noConnectionDialog != null) {
                try {
                    noConnectionDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                noConnectionDialog = null;
            }
        }
        // The link icon is handled only when link checking is on and either volatile features are
        // enabled with at least one feature listed, or the feature is allowed and a link address
        // is set. In every other case the icon is hidden.
        if(AppSettings.isLinkCheckEnabled(context)
                && (((FeatureFlags.isVolatileEnabled() && FeatureFlags.getEnabledFeatures().length != 0))
                || (FeatureFlags.isFeatureAllowed() && !TextUtils.isEmpty(AppSettings.getLinkAddress(this))))) {
            SettingsState value = ConnectionStateLiveData.getInstance().getValue();
            // With no state yet the method returns, and the link icon keeps its previous look.
            if(value == null || value.state == null) return;

            // enable hides the icon, while disable and unknow each show it with their own
            // drawable.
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
                default:
                    break;
            }
        }
        else {
            noConnectionLink.setVisibility(View.GONE);
        }

    }

    public AlertDialog noConnectionDialog;

    @Override
    public void attachBaseContext(Context base) {
        // Every resource lookup in this activity goes through the context returned by
        // LocaleContextWrapper.wrap.
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled here; key-up events and unlisted keys fall through to
        // the superclass. The result code set before finish tells the caller which key closed the
        // modal: 1006 for play/pause, 2001 for back, 2002 for menu and 2003 for guide.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_BUTTON_START:
                case KeyEvent.KEYCODE_BREAK:
                case KeyEvent.KEYCODE_F8:
                case KeyEvent.KEYCODE_PROG_BLUE:
                    setResult(1006);
                    finish();
                    ActivityMain.playPauseBroadcast(this);
                    return true;
                // Seek keys close the modal but return false, so the event is not consumed.
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_F9:
                    finish();
                    ActivityMain.showEpgSeekNextBroadcast(this);
                    return false;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_F7:
                    finish();
                    ActivityMain.showEpgSeekPrevBroadcast(this);
                    return false;
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_B:
                case KeyEvent.KEYCODE_ESCAPE:
                    setResult(2001);
                    finish();
                    return true;
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_CTRL_RIGHT:
                    // When the navigation menu is off the key is still consumed, but the modal
                    // stays open.
                    if (AppSettings.getNavigationMenu(this) != PanelMode.off) {
                        setResult(2002);
                        finish();
                    }
                    return true;
                case KeyEvent.KEYCODE_DEL:
                case KeyEvent.KEYCODE_F4:
                case 229:
                    finish();
                    ActivityMain.swapChannelsBroadcast(this);
                    return true;
                case KeyEvent.KEYCODE_ALT_RIGHT:
                case KeyEvent.KEYCODE_GUIDE:
                case KeyEvent.KEYCODE_PROG_YELLOW:
                    // On a poster screen the guide keys only close it, with no result code and no
                    // guide broadcast.
                    if (!(this instanceof ActivityPoster)) {
                        setResult(2003);
                        finish();
                        ActivityMain.showEpgBroadcast(this);
                    } else {
                        finish();
                    }
                    return true;
                case KeyEvent.KEYCODE_GRAVE:
                case KeyEvent.KEYCODE_F3:
                    finish();
                    ActivitySearch.start(this);
                    return true;
                case KeyEvent.KEYCODE_BUTTON_L1:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case KeyEvent.KEYCODE_F5:
                    // Channel-step keys close the modal and then pass the event on to the
                    // superclass.
                    finish();
                    ActivityMain.showEpgPrevBroadcast(this);
                    return super.dispatchKeyEvent(event);
                case KeyEvent.KEYCODE_BUTTON_R1:
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_F6:
                    finish();
                    ActivityMain.showEpgNextBroadcast(this);
                    return super.dispatchKeyEvent(event);
                case KeyEvent.KEYCODE_INFO:
                case KeyEvent.KEYCODE_F2:
                case KeyEvent.KEYCODE_PROG_GREEN:
                    finish();
                    ActivityMain.showInfoChannelBroadcast(this);
                    return true;
                case KeyEvent.KEYCODE_F11:
                    // F11 and F12 are remapped to other key codes through AndroidUtils and
                    // consumed.
                    AndroidUtils.sendKeyEvent(25);
                    return true;
                case KeyEvent.KEYCODE_F12:
                    AndroidUtils.sendKeyEvent(24);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                case KeyEvent.KEYCODE_F10:
                    // Mute is broadcast but not consumed, so the superclass still handles the key.
                    ActivityMain.muteBroadcast(this);
                    return super.dispatchKeyEvent(event);
            }

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(2001);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (startPlayer) {
            ActivityMain.showTvInterfaceOvergroundBroadcast(this);
        }
        // This action must match the one closeBroadcast sends, and the receiver is unregistered in
        // onDestroy.
        registerReceiver(finishReceiver, new IntentFilter("team.halvatv.android.stb.atvcenter.daily.search_finish"));
        ActivityMain.hidePlayerControlsBroadcast(this);
        // The handler is bound to the main thread's looper and is used by initViews to delay
        // hiding the loading view.
        handler = new Handler();
        context = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    @Override
    public void onPause() {
        Log.w("ANT:ActivityModal", "onPause");
        super.onPause();
        // A modal does not stay open behind another app: it finishes when it pauses while another
        // app is on top or this app is not in the foreground.
        if (AndroidUtils.isOtherAppOnTop(ApplicationBase.getAppContext()) || !DeviceInfo.isInForeground(this)) {
            finish();
        }
    }

    @Override
    public void onStop() {
        Log.w("ANT:ActivityModal", "onStop");
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Immersive mode is reapplied each time the window regains focus.
            DeviceInfo.applyImmersiveMode(this);
        }
    }

    public final void updateStatus() {
        // Keys: 0 - player icon resource, 1 - pause message, 2 - error message
        HashMap<Integer, String> status = (HashMap<Integer, String>) StatusLiveData.getInstance().getValue();
        // Each value is a string. Key 0 holds a drawable id parsed with Integer.valueOf, and an
        // empty string under key 1 or 2 hides that message. A null map hides the icon and both
        // messages.
        if (status != null) {
            if (status.get(1).isEmpty()) {
                pauseMessage.setVisibility(View.GONE);
                // Selection drives the marquee set up in initViews, because a marquee TextView
                // scrolls only while it is selected.
                pauseMessage.setSelected(false);
            } else {
                pauseMessage.setVisibility(View.VISIBLE);
                pauseMessage.setText(status.get(1));
                pauseMessage.setSelected(true);
            }

            // An icon id equal to ic_empty means no state icon is shown.
            if (Integer.valueOf(status.get(0)) == R.drawable.ic_empty) {
                playerStateIcon.setVisibility(View.GONE);
            } else {
                playerStateIcon.setVisibility(View.VISIBLE);
                playerStateIcon.setImageDrawable(AppCompatResources.getDrawable(playerStateIcon.getContext(), Integer.valueOf(status.get(0))));
            }


            if (status.get(2).isEmpty()) {
                errorMessage.setVisibility(View.GONE);
                errorMessage.setSelected(false);
            } else {
                errorMessage.setVisibility(View.VISIBLE);
                errorMessage.setText(status.get(2));
                errorMessage.setSelected(true);
            }
        } else {
            playerStateIcon.setVisibility(View.GONE);
            pauseMessage.setVisibility(View.GONE);
            errorMessage.setVisibility(View.GONE);
            pauseMessage.setSelected(false);
            errorMessage.setSelected(false);
        }
    }

    public boolean isActivityGone() {
        // True once finish has been called or the activity is destroyed; the connection observer
        // uses it to skip the interface reset for a closing screen.
        return (isFinishing() || isDestroyed());
    }

    public void initViews() {
        playerStateIcon = findViewById(R.id.player_state);
        muteIcon = findViewById(R.id.player_mute);
        loadingView = findViewById(R.id.loading);
        noConnectionAdapter = findViewById(R.id.noconnection_adapter);
        noConnectionLink = findViewById(R.id.noconnection_link);

        pauseMessage = findViewById(R.id.pause_message);
        errorMessage = findViewById(R.id.error_message);
        // Only the two message views are null-checked; the other lookups expect the layout to
        // contain them.
        if (pauseMessage != null) {
            pauseMessage.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            FontApplier.apply(pauseMessage, FontApplier.FontStyle.wide_regular);
        }
        if (errorMessage != null) {
            errorMessage.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            FontApplier.applyDefaultFont(errorMessage);
        }

        // On each connection change, if the state has flag 3 and this screen is still live, the
        // main TV interface is reset. The icons are then refreshed, and errors from that refresh
        // are only logged.
        ConnectionStateLiveData.getInstance().observe(this, settingsState -> {
            if(!isActivityGone() && settingsState != null && settingsState.hasFlag(3)){
                ActivityMain.resetTvInterfaceBroadcast(context);
            }
            try {
                updateConnectionState();
            }catch (Exception e){
                e.printStackTrace();
            }
        });

        VolumeLiveData.getInstance(this).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                onVolumeChanged(aBoolean);
            }
        });

        StatusLiveData.getInstance().observe(this, new Observer<HashMap<Integer, String>>() {
            @Override
            public void onChanged(@Nullable HashMap<Integer, String> hash) {
                updateStatus();
            }
        });

        // A nonzero tint resource from the main activity recolors the loading view.
        if(loadingView != null && ActivityMain.tintColorRes != 0){
            loadingView.setColorFilter(ContextCompat.getColor(this, ActivityMain.tintColorRes), PorterDuff.Mode.SRC_IN);
        }

        // A non-empty list shows the loading view at once, an empty list hides it after 2000 ms,
        // and null hides it immediately. Pending callbacks are removed first so an earlier delayed
        // hide cannot hide a view that a newer list has shown.
        RecentItemsLiveData.getInstance().observe(this, content -> {

            if(content != null){
                handler.removeCallbacks(hideLoadingRunnable);

                if(!content.isEmpty()) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                else{
                    handler.postDelayed(hideLoadingRunnable, 2000);
                }
            }
            else{
                loadingView.setVisibility(View.GONE);
            }
        });

        // Applies the current status, volume and connection state right away instead of waiting
        // for the next LiveData change.
        updateStatus();
        onVolumeChanged(VolumeLiveData.getInstance(this).getValue());
        updateConnectionState();
    }

    public void onVolumeChanged(@Nullable Boolean aBoolean) {
        // Null leaves the mute icon as it is; true shows it and false hides it.
        if (aBoolean != null) {
            muteIcon.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
        }
    }

}
