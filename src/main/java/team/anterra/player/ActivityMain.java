package team.anterra.player;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import androidx.lifecycle.Observer;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.RequiresApi;
import androidx.leanback.app.BrowseSupportFragmentCustom;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.WorkManager;

import io.sentry.Sentry;
import io.sentry.protocol.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.ui.AbstractPlayer;
import app.ui.AdsController;
import app.ui.AndroidUtils;
import app.ui.AppCleanup;
import app.ui.AppSettings;
import app.ui.AspectMode;
import app.ui.StreamMetadata;
import app.ui.ChannelBase;
import app.ui.ChannelInfoFragment;
import app.ui.ChannelItem2;
import app.ui.ChannelLoader;
import app.ui.ChannelsLiveData;
import app.ui.SettingsState;
import app.ui.ConnectionStateLiveData;
import app.ui.ConnectivityChecks;
import app.ui.ConnectivityReceiver;
import app.ui.DeviceInfo;
import app.ui.EngineHolder;
import app.ui.EpgGuidedStep;
import app.ui.EpgProgram;
import app.ui.FeatureFlags;
import app.ui.FontApplier;
import app.ui.FragmentMainTv;
import app.ui.HdmiConnectionReceiver;
import app.ui.ScreenStateReceiver;
import app.ui.HdmiMonitor;
import app.ui.IpInfo;
import app.ui.IpLookupTask;
import app.ui.KeypadInput;
import app.ui.LocaleContextWrapper;
import app.ui.MediaPlayerControls;
import app.ui.ModalActivity;
import app.ui.MovieCard2;
import app.ui.NetworkInfoLiveData;
import app.ui.NetworkTimeTask;
import app.ui.PackageUtils;
import app.ui.PanelMode;
import app.ui.PlaybackHistory;
import app.ui.PlaybackInfo;
import app.ui.PlaybackReporter;
import app.ui.PlayerControlsFragment;
import app.ui.PlayerType;
import app.ui.ProgramGuideFragment;
import app.ui.ProgrammeTimeline;
import app.ui.RecentItemsLiveData;
import app.ui.RepeatingTimer;
import app.ui.SourceInfo;
import app.ui.SourceOptions;
import app.ui.StatusLiveData;
import app.ui.ThemeHelper;
import app.ui.ToastUtils;
import app.ui.TrackInfo;
import app.ui.UpdateState;
import app.ui.UpdateStateHolder;
import app.ui.VolumeController;

import team.anterra.player.ads.ActivityVideoAds;
import team.anterra.player.epg.works.EpgCheckerWork;
import team.anterra.player.ui.activities.ActivityPoster;
import team.anterra.player.ui.activities.ActivitySearch;
import team.anterra.player.ui.activities.ActivitySettingsSources;
import team.anterra.player.ui.activities.ActivitySplash;
import team.anterra.player.updatework.ActivityUpdate;
import team.anterra.player.updatework.UpdateAppcenterWork;
import team.anterra.player.updatework.UpdateCheckWork;
import team.anterra.player.works.AdapterRestoreCheckerWork;
import team.anterra.player.works.loader.LoaderWork;
import team.anterra.virtualmediaplayer.aspect.VirtualAspectView;
import team.halvatv.android.stb.atvcenter.daily.R;

public class ActivityMain extends FragmentActivity {
    /**
     * Session state read across the app. NOT_ACTIVATE means no player session, and isPlayerActive
     * tests only for that value. In this class PLAYING is set only by onLoadingEnd; startVideo,
     * playVideo and playUrl set PREPARING; releaseMediaPlayer turns an active state into STOPPED.
     * Before onCreate assigns it, the value is null, which isPlayerActive counts as active.
     */
    public static PlayerState playerState;
    /**
     * The activity used as Context by the callbacks, receivers and settings reads. onCreate and
     * onStart set it to this, prepareExit clears it, and the static setCurrentActivity and
     * clearCurrentActivity can change it from elsewhere, so it is not always this instance; most
     * callers check it for null first.
     */
    public static Activity currentActivity;
    /**
     * Set in onResume from DeviceInfo.isLauncher. The back-key handler lets a long press exit only
     * while this is false.
     */
    public static boolean powerOnResume;
    /**
     * True from onPause until onResume. While it is set, the connection-state observer does not
     * run onConnectionRestored and exitApp shows no exit toast.
     */
    public static boolean inBackground;
    /**
     * Starts at -1 in the static initializer and is reset to 0 by onCreate and restartTvInterface.
     */
    public static int restartCount;
    /**
     * Color resource that tints the loading icon. onCreate switches it to red_soft while an EPG
     * update is pending, and restoreChannelRunnable sets orange_soft back. The recent-items
     * observer reads it to decide whether the EPG check still has to be scheduled.
     */
    public static int tintColorRes;
    /**
     * Counts automatic stream reloads and is compared against maxReloadAttempts by the error
     * callbacks and reloadVideoRunnable. startVideo, selectChannel, channelNext and channelPrev
     * reset it to 0; playVideo does not, so a run of reloads keeps counting until the user picks a
     * channel.
     */
    public static int adsCounter;
    public ImageView loadingIcon;
    /**
     * Created in onCreate only when the playback-report feature flag is on, so every use checks it
     * for null.
     */
    public PlaybackReporter playbackReporter;
    /**
     * The no-adapter dialog shown by updateConnectionIcon. It is kept so the dialog is not stacked
     * a second time and so it can be cancelled when the connection returns.
     */
    public AlertDialog premiumDialog;
    /**
     * Non-null while an info panel fragment has been created and not yet removed; hasInfoChannel,
     * and with it the info-key toggle, is based on this reference.
     */
    public ChannelInfoFragment channelInfoFragment;
    public View rootView;
    public TextView errorMessage;
    public ImageView playerStateIcon;
    /**
     * Created in onCreate. Its listener reads the stream volume and posts volumeChangedRunnable,
     * which refreshes the mute icon and the controls' volume action.
     */
    public VolumeController volumeController;
    /**
     * The current engine instance. createPlayer builds it on first use, playVideo and playUrl
     * rebuild it through engineHolder, and releaseMediaPlayer releases it and sets it to null.
     */
    public AbstractPlayer player;
    public ProgramGuideFragment programGuideFragment;
    /**
     * Created in onCreate (processRestart and exitApp recreate it if still null). All posted and
     * delayed runnables of this class go through it, so removeCallbacks on a field runnable
     * cancels the pending run.
     */
    public Handler handler;
    public ImageView noConnectionAdapter;
    /**
     * Set to true by the play/pause runnables just before they act and cleared at the start of
     * every key-down dispatch. pausePlayer and togglePlayPause show the controls when it is set
     * even if the activity had been paused, and the channel navigation timer skips its restart
     * while it is set.
     */
    public boolean controlsRequested;
    /**
     * Owns engine construction for player; createPlayer makes a new one, and playVideo, playUrl
     * and the what=24 command rebuild through it.
     */
    public EngineHolder engineHolder;
    public TextView pauseMessage;
    /**
     * Cleared whenever a stream is opened and set by the first onLoadingEnd. The saved audio track
     * is restored only while it is still false, so later load ends of the same stream keep the
     * user's current choice.
     */
    public boolean videoReady;
    public FragmentMainTv tvInterfaceFragment;
    public TextView quickNumber;
    /**
     * The guided step registered by setOtherFragment. While it is set, dispatchKeyEvent gives it
     * every key, setPendingMode and ensureTopFragment do nothing, and setOtherFragment refuses a
     * second one.
     */
    public EpgGuidedStep actionDialog;
    /**
     * Throttles held catch-up left/right keys in mode 1: a repeated press acts only when the timer
     * reports ready.
     */
    public RepeatingTimer catchupRepeater;
    /**
     * True between onPause and onResume. Pausing with the activity in that state does not open the
     * player controls unless controlsRequested is set.
     */
    public boolean wasPaused;
    public ImageView muteIcon;
    public ImageView noConnectionLink;
    /**
     * Read once from a resource in onCreate and passed to every show and hide of the overground
     * layer.
     */
    public int overgroundDelay;
    /**
     * Stream volume snapshot taken by readCurrentVolume before a mute (what=16). what=17 restores
     * it only when it is above 0, so an unmute with no earlier snapshot changes nothing.
     */
    public float currentVolume;
    public KeypadInput keypadInput;
    /**
     * The controls fragment; non-null exactly while hasPlayerControls is true.
     * removePlayerControls removes it and sets it to null.
     */
    public PlayerControlsFragment playerControls;
    /**
     * Throttles held up and down keys in the menu and in channelNext/channelPrev; its period is
     * shortened in onCreate after many repeats.
     */
    public RepeatingTimer channelSwitchRepeater;
    public VirtualAspectView aspectView;
    // 1 - only the player, 2 - TV interface shown, 3 - player controls shown
    public int modeInterface;
    /**
     * Command receiver for the app's broadcast. Each "what" value maps to one action; the static
     * *Broadcast helpers send the matching values. The filter also includes the system
     * VOLUME_CHANGED_ACTION, whose intents carry no "what", so they read -1 and fall to the
     * default branch. Any exception in an action is caught and printed so that one failing command
     * cannot crash the receiver.
     */
    public BroadcastReceiver mReceiverBase = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int what = intent.getIntExtra("what", -1);
                Log.w("ANT:MainActivity", "mReceiverBase what=" + what);
                switch (what) {
                    case 1:
                        ActivityMain.this.showEpg();
                        break;
                    case 2:
                        ActivityMain.this.showNextChannel();
                        break;
                    case 3:
                        ActivityMain.this.showSmartEpg();
                        break;
                    case 4:
                        // Seek commands: the first one only opens the player controls; once the
                        // controls exist, later commands seek one step forward (4) or back (5) as
                        // a single, non-repeated step.
                        if (!ActivityMain.this.hasPlayerControls()) {
                            ActivityMain.this.showPlayerControls();
                            break;
                        }
                        ActivityMain.this.playerControls.seekBy(false, 1);
                        break;
                    case 5:
                        if (!ActivityMain.this.hasPlayerControls()) {
                            ActivityMain.this.showPlayerControls();
                            break;
                        }
                        ActivityMain.this.playerControls.seekBy(false, -1);
                        break;
                    case 6:
                        ActivityMain.this.swapChannels();
                        break;
                    case 10:
                        // The TV interface is shown after 150 ms through the handler rather than
                        // at once from inside the receiver.
                        ActivityMain.this.handler.postDelayed(ActivityMain.this.showTvInterfaceRunnable, 150L);
                        break;
                    case 11:
                        ActivityMain.this.stopPlayback();
                        break;
                    case 12:
                        ActivityMain.this.togglePlayPause();
                        break;
                    case 13:
                        ActivityMain.this.hideOverground();
                        break;
                    case 14:
                        DeviceInfo.isBackgroundMode(context);
                        ActivityMain.this.hideTvInterface();
                        break;
                    case 15:
                        ActivityMain.this.handler.post(ActivityMain.this.showInfoChannelRunnable);
                        break;
                    case 16:
                        ActivityMain.this.readCurrentVolume();
                        ActivityMain.this.setVolumeLevel(0.0F);
                        break;
                    // Counterpart of case 16. unmuteBroadcast is sent from onStart and onResume,
                    // so the level saved by a mute is put back when the screen returns;
                    // currentVolume starts at 0 in onCreate, so no snapshot means no change.
                    case 17:
                        if (ActivityMain.this.currentVolume > 0.0F) {
                            ActivityMain.this.setVolumeLevel(ActivityMain.this.currentVolume);
                        }
                        break;
                    case 18:
                        // Reloads the current channel through loadCurrentChannel on the next
                        // handler turn.
                        ActivityMain.this.handler.post(ActivityMain.this.loadChannelRunnable);
                        break;
                    case 19:
                        // Reapplies the per-channel aspect mode (saved value, channel tag or
                        // default) and asks the engine to redraw with it.
                        ActivityMain.this.applyAspectMode(ChannelsLiveData.getInstance().getCurrent());
                        if (ActivityMain.this.player != null) {
                            ActivityMain.this.player.refreshAspect();
                        }
                        break;
                    case 20: {
                        String value = intent.getStringExtra("value");
                        SourceInfo channel = ChannelsLiveData.getInstance().findChannel(value);
                        if (channel != null) {
                            ActivityMain.this.hideTvInterface();
                            AppSettings.setShowChannelAction(ActivityMain.currentActivity, 1, "", "");
                            ActivityMain.this.playChannel(channel);
                        }
                        break;
                    }
                    case 21:
                        ActivityMain.this.onConnectionRestored();
                        break;
                    case 22:
                        ActivityMain.this.onCheckExit();
                        break;
                    case 23:
                        ActivityMain.this.changeAudiotrack(intent.getIntExtra("audiotrack", -1));
                        break;
                    case 24:
                        // Only with a player already present: engineHolder builds a fresh instance
                        // of the current engine, then the current channel loads into it.
                        if (ActivityMain.this.player != null) {
                            ActivityMain.this.player = ActivityMain.this.engineHolder.rebuildCurrent();
                            ActivityMain.this.handler.post(ActivityMain.this.loadChannelRunnable);
                        }
                        break;
                    case 25:
                        ActivityMain.this.handler.postDelayed(ActivityMain.this.scheduleOvergroundRunnable, 200L);
                        break;
                    case 26:
                        if (!ActivityMain.this.hasPlayerControls()) {
                            ActivityMain.this.showPlayerControls();
                        }
                        break;
                    case 27:
                        ActivityMain.this.handler.post(ActivityMain.this.customDpadMenuRunnable);
                        break;
                    case 28:
                        // Full teardown used by openSplash: all four receivers are unregistered
                        // (unregistering one that is not registered throws, which is caught),
                        // modal screens are told to close, the splash opens and the current
                        // activity finishes. Unlike prepareExit, this leaves mExitPrepared
                        // unchanged and does not release the player here.
                        if (ActivityMain.this.mReceiverBase != null) {
                            try {
                                ActivityMain.this.unregisterReceiver(ActivityMain.this.mReceiverBase);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (ActivityMain.this.mConnectivityReceiver != null) {
                            try {
                                ActivityMain.this.unregisterReceiver(ActivityMain.this.mConnectivityReceiver);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (ActivityMain.this.mHdmiReceiver != null) {
                            try {
                                ActivityMain.this.unregisterReceiver(ActivityMain.this.mHdmiReceiver);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (ActivityMain.this.mScreenStateReceiver != null) {
                            try {
                                ActivityMain.this.unregisterReceiver(ActivityMain.this.mScreenStateReceiver);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ModalActivity.closeBroadcast(ActivityMain.currentActivity);
                        ActivitySplash.showSplash(ActivityMain.currentActivity);
                        if (ActivityMain.currentActivity != null) {
                            ActivityMain.currentActivity.finish();
                        }
                        break;
                    case 29:
                        if (ActivityMain.this.hasPlayerControls()) {
                            ActivityMain.this.removePlayerControls();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * On reconnect the adapter icon is refreshed and the adapter-restore check work starts; on
     * disconnect only the icon changes.
     */
    public ConnectivityReceiver mConnectivityReceiver = new ConnectivityReceiver(new ConnectivityReceiver.ConnectivityListener() {
        @Override
        public void onConnected() {
            ActivityMain.this.updateConnectionIcon();
            AdapterRestoreCheckerWork.start();
        }

        @Override
        public void onDisconnected() {
            ActivityMain.this.updateConnectionIcon();
        }
    });
    /**
     * HDMI state. A disconnect with the HDMI power mode set to "off", while the receiver's
     * isConnected flag is set, sends the app through the splash (what=28). The disconnected flag
     * is stored in every disconnect case, and a connect clears it.
     */
    public HdmiConnectionReceiver mHdmiReceiver = new HdmiConnectionReceiver(new ConnectivityReceiver.ConnectivityListener() {
        @Override
        public void onConnected() {
            Activity activity = ActivityMain.currentActivity;
            if (activity != null) {
                AppSettings.setHdmiDisconnected(activity, false);
            }
        }

        @Override
        public void onDisconnected() {
            Activity activity = ActivityMain.currentActivity;
            if (activity != null) {
                if (AppSettings.getHdmiPowerMode(activity).equals("off") && HdmiConnectionReceiver.isConnected) {
                    ActivityMain.openSplash(ActivityMain.currentActivity);
                }
                AppSettings.setHdmiDisconnected(ActivityMain.currentActivity, true);
            }
        }
    });
    /**
     * Screen on/off through the same pattern: screen off with screen power mode "off" while
     * ScreenStateReceiver.active is set goes to the splash, and the screen-off flag always follows
     * the last event.
     */
    public ScreenStateReceiver mScreenStateReceiver = new ScreenStateReceiver(new HdmiMonitor.ConnectivityListener() {
        @Override
        public void onConnected() {
            Activity activity = ActivityMain.currentActivity;
            if (activity != null) {
                AppSettings.setScreenOff(activity, false);
            }
        }

        @Override
        public void onDisconnected() {
            Activity activity = ActivityMain.currentActivity;
            if (activity != null) {
                if (AppSettings.getScreenPowerMode(activity).equals("off") && ScreenStateReceiver.active) {
                    ActivityMain.openSplash(ActivityMain.currentActivity);
                }
                AppSettings.setScreenOff(ActivityMain.currentActivity, true);
            }
        }
    });
    /**
     * Shows or hides the stream error text. Message 0 hides it; any other message stops playback,
     * clears the picture delay and shows the error. Built with the looper of the thread that
     * constructs the activity, so player callbacks can call showStreamError and the view work
     * still happens there. Slot 2 of StatusLiveData mirrors the text.
     */
    public Handler mErrorHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            StatusLiveData statusLiveData = StatusLiveData.getInstance();
            if (message.what == 0) {
                ActivityMain.this.errorMessage.setVisibility(View.GONE);
                ActivityMain.this.errorMessage.setSelected(false);
                ActivityMain.this.errorMessage.setMarqueeRepeatLimit(0);
                statusLiveData.update(2, "");
            } else {
                ActivityMain.this.stopPlayback();
                ActivityMain.this.resetDelay();
                ActivityMain.this.errorMessage.setVisibility(View.VISIBLE);
                StringBuilder text = new StringBuilder();
                // message.obj carries the channel number; with "12" the text becomes "#12 " plus
                // the stream_error string, all upper case. An empty number still adds "# ".
                if (message.obj != null) {
                    text.append("#");
                    text.append(message.obj.toString());
                    text.append(" ");
                }
                text.append(ActivityMain.this.getString(R.string.stream_error));
                ActivityMain.this.errorMessage.setText(text.toString().toUpperCase());
                ActivityMain.this.errorMessage.setSelected(false);
                ActivityMain.this.errorMessage.setMarqueeRepeatLimit(0);
                statusLiveData.update(2, text.toString().toUpperCase());
            }
            return false;
        }
    });
    /**
     * The runnables are held in fields so handler.removeCallbacks can cancel exactly the instance
     * posted earlier; a new lambda at each post could not be cancelled.
     */
    public Runnable loadChannelRunnable = this::loadCurrentChannel;
    public Runnable showTvInterfaceRunnable = () -> showTvInterface(false);
    public Runnable scheduleOvergroundRunnable = this::showOverground;
    public Runnable showInfoChannelRunnable = this::showInfoChannel;
    public Runnable customDpadMenuRunnable = this::customDpadMenu;
    /**
     * The play/pause runnables act only when the state is STOPPED or PLAYING, so a press while
     * preparing or with no player session is dropped. They set controlsRequested so that a pause
     * opens the controls even after the activity had been paused.
     */
    public Runnable togglePlayPauseRunnable = new Runnable() {
        @Override
        public void run() {
            if (ActivityMain.this.isStopped() || ActivityMain.this.isPlaying()) {
                ActivityMain.this.controlsRequested = true;
                ActivityMain.this.togglePlayPause();
            }
        }
    };
    public Runnable pausePlayerRunnable = new Runnable() {
        @Override
        public void run() {
            if (ActivityMain.this.isStopped() || ActivityMain.this.isPlaying()) {
                ActivityMain.this.controlsRequested = true;
                ActivityMain.this.pausePlayer();
            }
        }
    };
    public Runnable resumePlayerRunnable = new Runnable() {
        @Override
        public void run() {
            if (ActivityMain.this.isStopped() || ActivityMain.this.isPlaying()) {
                ActivityMain.this.controlsRequested = true;
                ActivityMain.this.resumePlayer();
            }
        }
    };
    public Runnable hideInfoChannelRunnable = this::hideInfoChannel;
    /**
     * Called after volume keys and volume-controller changes: the controls' volume action
     * refreshes only when the controls are on screen (mode 3), and the mute icon always follows
     * the stream volume.
     */
    public Runnable volumeChangedRunnable = new Runnable() {
        @Override
        public void run() {
            ActivityMain main = ActivityMain.this;
            if (main.modeInterface == 3) {
                PlayerControlsFragment controls = main.playerControls;
                if (controls != null) {
                    controls.updateVolumeAction();
                }
            }
            ActivityMain.this.updateMuteIcon();
        }
    };
    /**
     * Lets the controls reset their play/pause state; only mode 3 has controls to update.
     * notifyPlayPauseControls posts it.
     */
    public Runnable notifyPlayPauseRunnable = new Runnable() {
        @Override
        public void run() {
            ActivityMain main = ActivityMain.this;
            if (main.modeInterface == 3) {
                PlayerControlsFragment controls = main.playerControls;
                if (controls != null) {
                    controls.onPlaybackReset();
                }
            }
        }
    };
    /**
     * Chooses the start-up state. With a connection, autolaunch on and a linked channel, the
     * screen stays in video-only mode and starts playing at once; otherwise playback is cleared
     * and the TV interface opens with no player session.
     */
    public Runnable initInterfaceRunnable = () -> {
        Log.w("ANT:MainActivity",
                "mRunnableInitInterface getAutolaunchChannel=" + AppSettings.isAutolaunchChannel(this) + " hasLastChannel=" + AppSettings.hasLastChannel(this));
        if (ConnectivityChecks.isConnected(false) && AppSettings.isAutolaunchChannel(this) && !TextUtils.isEmpty(AppSettings.getLinkedChannel(this))) {
            setPlayerState(PlayerState.PREPARING);
            modeInterface = 1;
            handler.post(this::playVideoNow);
            // Fallback: if playback is still PREPARING 4 s later (no onLoadingEnd arrived), live
            // playback is started again, this time without the info panel.
            handler.postDelayed(() -> {
                Log.w("ANT:MainActivity", "mPlayerState=" + ActivityMain.playerState);
                if (ActivityMain.playerState == PlayerState.PREPARING) {
                    playLiveVideo(false);
                }
            }, 4000L);
        } else {
            // Posted so the fragment work runs after the current handler turn; it resets every
            // player-side view before mode 2 and the TV interface are set up.
            handler.post(() -> {
                removePlayerControls();
                stopPlayback();
                aspectView.setVisibility(View.GONE);
                rootView.setBackgroundColor(0);
                setPlayerState(PlayerState.NOT_ACTIVATE);
                modeInterface = 2;
                clearTvFragments();
                showTvInterfaceNow();
                hideStreamError();
                showPausedState(false);
            });
        }
    };
    /**
     * Refreshes the visible menu fragment, but only if at run time there is no player session.
     */
    public Runnable refreshTvInterfaceRunnable = new Runnable() {
        @Override
        public void run() {
            if (!ActivityMain.isPlayerActive()) {
                FragmentMainTv fragment = ActivityMain.this.tvInterfaceFragment;
                if (fragment != null) {
                    fragment.refreshCurrentFragment();
                }
            }
        }
    };
    /**
     * Engine callbacks. Load end marks PLAYING and restores per-channel extras; an error or a
     * too-long load shows the stream error and may queue one reload through reloadVideoRunnable.
     */
    public MediaPlayerControls playerCallbacks = new MediaPlayerControls() {
        @Override
        public ArrayList<Pair<String, String>> getDeviceInfo() {
            return DeviceInfo.getDeviceInfoList(ActivityMain.currentActivity);
        }

        // A pending reload is cancelled first, because the stream has now loaded and a queued
        // retry would restart it.
        @Override
        public void onLoadingEnd() {
            ActivityMain main = ActivityMain.this;
            main.handler.removeCallbacks(main.reloadVideoRunnable);
            Log.e("ANT:MainActivity", "VirtualMediaPlayerInterface VirtualPlayerOnLoadingEnd");
            ActivityMain.this.hideStreamError();
            ActivityMain main1 = ActivityMain.this;
            main1.handler.post(main1.refreshTvInterfaceRunnable);
            ActivityMain.this.setPlayerState(PlayerState.PLAYING);
            ActivityMain.this.restartDelay();
            ActivityMain.this.notifyPlayPauseControls();
            SourceInfo current = ChannelsLiveData.getInstance().getCurrent();
            // The saved track is keyed by channel and engine key and is applied only on the first
            // load end of a stream (videoReady false).
            if (!ActivityMain.this.videoReady && AppSettings.hasSavedAudioTrack(ActivityMain.currentActivity, current, ActivityMain.this.getPlayerEngine().getKey())) {
                int track = AppSettings.getSavedAudioTrack(ActivityMain.currentActivity, current, ActivityMain.this.getPlayerEngine().getKey());
                ActivityMain.this.changeAudiotrack(track);
            }
            // The played mark and the history entry are posted so that they run after this
            // callback returns.
            ActivityMain.this.videoReady = true;
            if (current != null) {
                ActivityMain.this.handler.post(() -> {
                    AppSettings.markChannelPlayed(ActivityMain.currentActivity, current, true);
                    PlaybackHistory.getInstance().add(current);
                });
            }
        }

        @Override
        public boolean isLooping() {
            return AppSettings.isLooping(ActivityMain.currentActivity);
        }

        // Starting to load cancels any queued reload, so a retry already in progress is not
        // restarted by an older post.
        @Override
        public void onLoadingStart() {
            ActivityMain main = ActivityMain.this;
            main.handler.removeCallbacks(main.reloadVideoRunnable);
            Log.e("ANT:MainActivity", "VirtualMediaPlayerInterface VirtualPlayerOnLoadingStart");
        }

        // Treated like an error: playback state is cleared, the error shows, and a reload is
        // queued while the counter is below the limit and the retry setting is on. removeCallbacks
        // before post keeps at most one reload pending.
        @Override
        public void onLoadingLong() {
            Log.e("ANT:MainActivity", "VirtualMediaPlayerInterface VirtualPlayerOnLoadingLong");
            ChannelsLiveData.getInstance().stopPlayback();
            ActivityMain.this.showStreamError();
            ActivityMain.this.notifyPlayPauseControls();
            if (ActivityMain.currentActivity != null && ActivityMain.this.handler != null
                    && ActivityMain.adsCounter < ActivityMain.this.maxReloadAttempts && AppSettings.isVideoOnlineRetry(ActivityMain.currentActivity)) {
                ActivityMain main = ActivityMain.this;
                main.handler.removeCallbacks(main.reloadVideoRunnable);
                ActivityMain main1 = ActivityMain.this;
                main1.handler.post(main1.reloadVideoRunnable);
            }
        }

        // The player's title is the current channel's name, or the default title when there is no
        // current channel.
        @Override
        public String getTitle() {
            if (ChannelsLiveData.getInstance() != null && ChannelsLiveData.getInstance().getCurrent() != null) {
                return ChannelsLiveData.getInstance().getCurrent().getName(ActivityMain.currentActivity);
            }
            return AppSettings.getDefaultTitle(ActivityMain.currentActivity);
        }

        // Progress goes to the playback reporter only when the feature created one.
        @Override
        public void onProgress(long position, long duration, int bufferPercentage, String timeLabel, String durationLabel, String infoLabel, String extraLabel) {
            if (ActivityMain.this.playbackReporter != null) {
                ActivityMain.this.playbackReporter.onProgress(ChannelsLiveData.getInstance().getCurrent(), position, duration, bufferPercentage, timeLabel, durationLabel, infoLabel, extraLabel);
            }
        }

        // Besides the error view, the channel gets an error mark, and code -1000 adds a toast with
        // the description inserted in the bad-URL message.
        @Override
        public void onError(String description, Integer code) {
            Log.e("ANT:MainActivity", "VirtualMediaPlayerInterface VirtualPlayerOnError");
            ActivityMain.this.showStreamError();
            ActivityMain.this.notifyPlayPauseControls();
            ChannelsLiveData.getInstance().stopPlayback();
            SourceInfo current = ChannelsLiveData.getInstance().getCurrent();
            if (current != null) {
                AppSettings.markChannelError(ActivityMain.currentActivity, current);
            }
            if (ActivityMain.currentActivity != null && code != null && code.intValue() == -1000) {
                Activity activity = ActivityMain.currentActivity;
                ToastUtils.showError(activity,
                        String.format(activity.getResources().getString(R.string.toast_mediaplayer_badurl), description));
            }
            // Same retry rule as onLoadingLong: with the counter at 3 of 3 nothing is queued, and
            // the error stays on screen.
            if (ActivityMain.currentActivity != null && ActivityMain.this.handler != null
                    && ActivityMain.adsCounter < ActivityMain.this.maxReloadAttempts && AppSettings.isVideoOnlineRetry(ActivityMain.currentActivity)) {
                ActivityMain main = ActivityMain.this;
                main.handler.removeCallbacks(main.reloadVideoRunnable);
                ActivityMain main1 = ActivityMain.this;
                main1.handler.post(main1.reloadVideoRunnable);
            }
        }

        @Override
        public void onWarning(String warning, Integer code) {
            Log.e("ANT:MainActivity", "VirtualMediaPlayerInterface VirtualPlayerOnWarning");
        }

        @Override
        public void onBufferingStart() {}

        @Override
        public void onBufferingEnd() {}

        // Fixed user-agent string handed to the engine for its requests.
        @Override
        public String getUserAgent() {
            return "ExampleTV/Player/";
        }

        @Override
        public void onVolumeChanged(float volume) {}

        @Override
        public void onAspectChanged(float left, float right) {}

        @Override
        public void onSizeChanged(int width, int height) {}

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {}

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

        @Override
        public void onMessage(String message) {}

        @Override
        public void onPlayerStopped() {}

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {}
    };
    /**
     * Limit on automatic reloads per channel choice.
     */
    public int maxReloadAttempts = 3;
    /**
     * Worked limit: after an error with adsCounter 0 the first run sets it to 1 and restarts with
     * the info panel; the second sets 2; the third sets 3 and restarts without the panel (3 >= 3).
     * A later error sees 3 < 3 false and queues nothing. Nothing runs once the activity is
     * finishing or currentActivity is null.
     */
    public Runnable reloadVideoRunnable = () -> {
        if (isActive() && ActivityMain.currentActivity != null) {
            int attempts = ActivityMain.adsCounter;
            if (attempts < maxReloadAttempts) {
                boolean showInfo = true;
                ActivityMain.adsCounter = attempts + 1;
                Log.e("ANT:MainActivity", "try reload video " + ActivityMain.adsCounter);
                String linkedChannel = AppSettings.getLinkedChannel(ActivityMain.currentActivity);
                ArrayList<String> linkedNames = AppSettings.getLinkedNames(ActivityMain.currentActivity);
                ArrayList<String> linkedNumbers = AppSettings.getLinkedNumbers(ActivityMain.currentActivity);
                SourceInfo channel = ChannelsLiveData.getInstance().getCurrent();
                // Without a current channel, the last entries of the stored linked-names and
                // linked-numbers lists identify the channel to reload.
                if (channel == null && !TextUtils.isEmpty(linkedChannel.trim()) && !linkedNames.isEmpty() && !linkedNumbers.isEmpty()) {
                    channel = ChannelsLiveData.getInstance().findByLinks(linkedNames.get(linkedNames.size() - 1), linkedNumbers.get(linkedNumbers.size() - 1));
                }
                if (channel != null) {
                    startChannel(channel, ActivityMain.adsCounter >= maxReloadAttempts ? false : showInfo);
                }
            }
        }
    };
    /**
     * Set when the activity is opened with intent data. The root view stays hidden, and onResume
     * does not unhide it, until the delayed sources-settings screen has been opened.
     */
    public boolean launchedFromUri;
    /**
     * Starts the EPG checker, only with a connection and a current activity.
     */
    public Runnable checkEpgRunnable;
    /**
     * Runs 2 s after the recent-items list becomes empty and puts the screen in its resting state,
     * either playing the remembered channel or showing the TV interface without a player.
     */
    public Runnable restoreChannelRunnable;
    /**
     * Makes prepareExit run once; later calls return at once.
     */
    public boolean mExitPrepared;
    /**
     * Observer of the update holder, added with observeForever in startLoaders and removed in
     * onDestroy and prepareExit.
     */
    public Observer updateObserver;
    /**
     * Last guide mode requested through setPendingMode; applyPendingMode requests it again.
     */
    public int pendingMode;
    public Runnable showInfoPanelAnimatedRunnable;
    public Runnable showInfoPanelRunnable;
    /**
     * Its listener resets the menu switch timer and restarts the current channel without the info
     * panel, unless a play/pause key requested the controls since the last key down.
     */
    public RepeatingTimer channelNavRepeater;
    public Runnable swapChannelsRunnable;
    public Runnable swapLastRunnable;
    /**
     * Throttles OK presses in the menu and also gates showTvInterface, which returns without
     * changes while this timer is not ready.
     */
    public RepeatingTimer remoteKeyRepeater;
    /**
     * Two-step exit. It starts true and is cleared 5 s after onCreate or when live playback
     * starts. exitApp with it false shows the exit toast and arms it for 5 s, and a second back
     * press within that time exits; a back press with it set also goes straight to exitApp.
     */
    public boolean canExit;
    /**
     * Computed on every key event in dispatchKeyEvent; customDpadMenu uses it to choose the EPG
     * detail view over the list.
     */
    public boolean keyRepeated;
    public Runnable clearCanExitRunnable;
    /**
     * lastKeyCode and keyRepeatCount detect rapid presses of the same key; resetKeyRepeatRunnable
     * clears them 600 ms after the last key event.
     */
    public int lastKeyCode;
    public int keyRepeatCount;
    public Runnable resetKeyRepeatRunnable;
    /**
     * Decides whether ads come first. onPlay reaches playVideo with the info panel only when no
     * ads were shown; onShowAds stops playback, drops the player session and opens the ad screen.
     */
    public AdsController adsController;
    public Runnable showPausedStateRunnable;
    public Runnable hideOvergroundRunnable;
    public Runnable showOvergroundRunnable;

    static {
        // Allows vector drawables from resources on older platforms; set once for the whole
        // process before any instance is built.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        inBackground = false;
        restartCount = -1;
        tintColorRes = R.color.orange_soft;
        adsCounter = 0;
    }

    /**
     * Builds the runnables and helpers that capture this instance, so they exist before onCreate
     * posts any of them.
     */
    public ActivityMain() {
        Runnable showTvInterfaceTask = () -> {
            Log.w("ANT:MainActivity", "mRunnableShowTvInterface");
            if (isActive() && currentActivity != null) {
                showTvInterfaceNow();
            }
        };
        launchedFromUri = false;
        // Skipped without a connection, so the EPG check does not start offline.
        checkEpgRunnable = () -> {
            if (currentActivity != null && ConnectivityChecks.isConnected(false)) {
                EpgCheckerWork.check(currentActivity);
            }
        };
        // The loading indicator is hidden and its tint reset first, because this is the end of the
        // load wait.
        restoreChannelRunnable = new Runnable() {
            @Override
            public void run() {
                if (ActivityMain.currentActivity != null) {
                    if (ActivityMain.this.loadingIcon != null) {
                        ActivityMain.this.loadingIcon.setVisibility(View.GONE);
                        ActivityMain.tintColorRes = R.color.orange_soft;
                        ActivityMain.this.loadingIcon
                                .setColorFilter(ContextCompat.getColor(ActivityMain.currentActivity, ActivityMain.tintColorRes),
                                PorterDuff.Mode.SRC_IN);
                    }
                    String linkedChannel = AppSettings.getLinkedChannel(ActivityMain.currentActivity);
                    ArrayList<String> linkedNames = AppSettings.getLinkedNames(ActivityMain.currentActivity);
                    ArrayList<String> linkedNumbers = AppSettings.getLinkedNumbers(ActivityMain.currentActivity);
                    SourceInfo channel = ChannelsLiveData.getInstance().getCurrent();
                    ArrayList<SourceInfo> recentChannels = ChannelsLiveData.getInstance().getRecentChannels();
                    // Channel choice falls back in order: the current channel, then the first
                    // recent channel, then the last linked name and number.
                    if (!recentChannels.isEmpty() && channel == null) {
                        channel = recentChannels.get(0);
                    }
                    if (!TextUtils.isEmpty(linkedChannel.trim()) && !linkedNames.isEmpty() && !linkedNumbers.isEmpty() && channel == null) {
                        channel = ChannelsLiveData.getInstance().findByLinks(linkedNames.get(linkedNames.size() - 1), linkedNumbers.get(linkedNumbers.size() - 1));
                    }
                    // Plays when the "last channel" setting is on and a channel was found (or
                    // nothing is linked), or whenever there is no player session. Example: session
                    // active, setting on, a linked channel, but no match found: both parts are
                    // false, so playback stops and the TV interface opens in NOT_ACTIVATE.
                    if (AppSettings.hasLastChannel(ActivityMain.currentActivity) && (channel != null || TextUtils.isEmpty(linkedChannel.trim()))
                            || !ActivityMain.isPlayerActive()) {
                        if (channel != null) {
                            ChannelBase current = ChannelsLiveData.getInstance().getCurrent();
                            // Ids are compared as strings so the channel already current is not
                            // started a second time.
                            if (current == null || !current.getId().toString().equals(channel.getId().toString())) {
                                ChannelsLiveData.getInstance().playChannel(channel);
                            }
                        }
                    } else {
                        Log.w("ANT:MainActivity", "loadingEnd stop player bc cant find last channel");
                        ActivityMain.this.removePlayerControls();
                        ActivityMain.this.stopPlayback();
                        ActivityMain.this.aspectView.setVisibility(View.GONE);
                        ActivityMain.this.rootView.setBackgroundColor(0);
                        ActivityMain.this.setPlayerState(PlayerState.NOT_ACTIVATE);
                        ActivityMain main = ActivityMain.this;
                        main.modeInterface = 2;
                        main.showTvInterfaceNow();
                        ActivityMain.this.hideStreamError();
                        ActivityMain.this.showPausedState(false);
                    }
                    // After either branch, the reporter, the channel list's loaded notice and the
                    // number keypad are reset for the new state.
                    if (ActivityMain.this.playbackReporter != null) {
                        ActivityMain.this.playbackReporter.reset();
                    }
                    ChannelsLiveData.getInstance().notifyLoaded();
                    ActivityMain.this.keypadInput.reset(ActivityMain.currentActivity);
                }
            }
        };
        mExitPrepared = false;
        // "finded" schedules the update dialog 1 s later; "downloaded" with an existing file
        // resets the holder to idle before installing, so a later delivery of the same value does
        // not start the install again.
        updateObserver = new Observer<UpdateState>() {
            @Override
            public void onChanged(UpdateState update) {
                if (update != null) {
                    switch (update.state) {
                        case finded:
                            ActivityMain.this.scheduleUpdate();
                            break;
                        case downloaded: {
                            File file = update.file;
                            if (file != null && file.exists()) {
                                UpdateStateHolder.getInstance().postValue(UpdateState.idle());
                                DeviceInfo.installApk(ApplicationBase.getAppContext(), update.file);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        };
        pendingMode = 0;
        showInfoPanelAnimatedRunnable = () -> showInfoChannelPanel(true);
        showInfoPanelRunnable = () -> showInfoChannelPanel(false);
        // Channel navigation timer; see the field comment for its tick.
        channelNavRepeater = new RepeatingTimer(301, 550L, new RepeatingTimer.TickListener() {
            @Override
            public void onTick(int count) {
                ActivityMain.this.channelSwitchRepeater.reset();
                if (!ActivityMain.this.controlsRequested) {
                    SourceInfo channel = ChannelsLiveData.getInstance().getCurrent();
                    ActivityMain.this.startChannel(channel, false);
                }
            }
        });
        // Switches to the second entry of the recent list; it needs at least two entries and does
        // nothing once the activity is finishing.
        swapChannelsRunnable = () -> {
            if (isActivityNotReady()) {
                return;
            }
            ArrayList<SourceInfo> channels = ChannelsLiveData.getInstance().getRecentChannels();
            if (channels != null && channels.size() > 1) {
                playChannel(channels.get(1));
            }
        };
        // Switches to the last entry of the recent list.
        swapLastRunnable = () -> {
            if (isActivityNotReady()) {
                return;
            }
            ArrayList<SourceInfo> channels = ChannelsLiveData.getInstance().getRecentChannels();
            if (channels != null && !channels.isEmpty()) {
                playChannel(channels.get(channels.size() - 1));
            }
        };
        remoteKeyRepeater = new RepeatingTimer(302, 400L);
        canExit = true;
        keyRepeated = false;
        // Disarms the two-step exit; posted 5 s after onCreate and after each armed exit toast.
        clearCanExitRunnable = () -> canExit = false;
        lastKeyCode = -1;
        keyRepeatCount = 0;
        // Clears the repeat detection so a new press after a 600 ms pause starts counting from
        // zero.
        resetKeyRepeatRunnable = () -> {
            lastKeyCode = -1;
            keyRepeatCount = 0;
            keyRepeated = false;
        };
        adsController = new AdsController(new AdsController.Callback() {
            @Override
            public void onPlay(boolean adsShown, SourceInfo channel, long startTime, boolean showInfo) {
                // The info panel is suppressed when ads were shown, even if the caller asked for
                // it.
                ActivityMain.this.playVideo(channel, startTime, !adsShown && showInfo);
            }

            @Override
            public void onShowAds() {
                ActivityMain.this.stopPlayback();
                ActivityMain.this.setPlayerState(PlayerState.NOT_ACTIVATE);
                ActivityVideoAds.open(ActivityMain.currentActivity, 1);
            }
        });
        // Runs 700 ms after a pause request. In archive mode the pause icon and "paused" text
        // show, otherwise the stop icon and "stopped", for example "#12 PAUSED". StatusLiveData
        // slot 0 gets the icon id as a string and slot 1 the text.
        showPausedStateRunnable = new Runnable() {
            @Override
            public void run() {
                if (ActivityMain.this.isActivityNotReady()) {
                    return;
                }
                ChannelsLiveData channels = ChannelsLiveData.getInstance();
                ChannelBase current = channels.getCurrent();
                if (current != null && ActivityMain.currentActivity != null) {
                    boolean archive;
                    if (channels.getPlayMode() == ChannelsLiveData.PlayMode.archive) {
                        archive = true;
                    } else {
                        archive = false;
                    }
                    int icon;
                    if (archive) {
                        icon = R.drawable.ic_state_player_pause;
                    } else {
                        icon = R.drawable.ic_state_player_stop;
                    }
                    ActivityMain.this.playerStateIcon
                            .setImageDrawable(AppCompatResources.getDrawable(ActivityMain.currentActivity, icon));
                    ActivityMain.this.playerStateIcon.setVisibility(View.VISIBLE);
                    ActivityMain.this.pauseMessage.setVisibility(View.VISIBLE);
                    StringBuilder builder = new StringBuilder().append("#").append(current.getNumber()).append(" ");
                    Activity activity;
                    int messageRes;
                    if (archive) {
                        activity = ActivityMain.currentActivity;
                        messageRes = R.string.paused;
                    } else {
                        activity = ActivityMain.currentActivity;
                        messageRes = R.string.stopped;
                    }
                    String message = builder.append(activity.getString(messageRes).toUpperCase()).toString();
                    ActivityMain.this.pauseMessage.setText(message);
                    ActivityMain.this.pauseMessage.setSelected(false);
                    ActivityMain.this.pauseMessage.setMarqueeRepeatLimit(0);
                    StatusLiveData statusLiveData = StatusLiveData.getInstance();
                    statusLiveData.update(0, String.valueOf(icon));
                    statusLiveData.update(1, message);
                }
            }
        };
        // Fades the overground layer using the resource delay; the show runnable passes the same
        // factor.
        hideOvergroundRunnable = new Runnable() {
            @Override
            public void run() {
                if (ActivityMain.this.aspectView != null) {
                    ActivityMain.this.aspectView.hideOverground(0.8125F, ActivityMain.this.overgroundDelay);
                }
            }
        };
        // Shows the overground layer only while a player session exists; the guide is reset either
        // way.
        showOvergroundRunnable = new Runnable() {
            @Override
            public void run() {
                ActivityMain.this.resetProgramGuide();
                if (ActivityMain.this.aspectView != null && ActivityMain.isPlayerActive()) {
                    ActivityMain.this.aspectView.showOverground(0.8125F, ActivityMain.this.overgroundDelay);
                }
            }
        };
    }

    /**
     * True for PREPARING, PLAYING and STOPPED.
     */
    public static boolean isPlayerActive() {
        return playerState != PlayerState.NOT_ACTIVATE;
    }

    /**
     * Finishes the current activity and ends the process without running prepareExit.
     */
    public static void exitProcess() {
        Activity activity = currentActivity;
        if (activity != null) {
            activity.finish();
        }
        System.exit(0);
    }

    public final void showEpg() {
        showEpg(false);
    }

    /**
     * Wraps the base context with the app's locale before the activity uses any resources.
     */
    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(context));
    }

    /**
     * Central key handler. Repeat detection comes first, then blocking while the menu is not
     * ready, then guided steps and the action dialog, key-up tweaks, the number keypad, and
     * finally per-key actions chosen by the interface mode.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Worked count with fresh state: one DPAD_DOWN press gives down (count 0) and up (count
        // 1). A second press within 600 ms gives down (2, keyRepeated false) and up (3, true), and
        // a third gives down (4, true). Pressing another key does not reset the count; only the
        // 600 ms quiet reset does.
        int previousKeyCode = lastKeyCode;
        int keyCode = event.getKeyCode();
        if (previousKeyCode == keyCode) {
            keyRepeatCount++;
        }
        keyRepeated = event.getRepeatCount() != 0 || keyRepeatCount > 2;
        lastKeyCode = event.getKeyCode();
        // The 600 ms reset is pushed back on every key event, so it fires only after a pause in
        // input.
        handler.removeCallbacks(resetKeyRepeatRunnable);
        handler.postDelayed(resetKeyRepeatRunnable, 600L);
        // Every key is swallowed until the TV interface reports that its menu is ready.
        if (tvInterfaceFragment != null && !tvInterfaceFragment.isMenuReady()) {
            Log.w("ANT:MainActivity", "block KeyEvent mTvInterfaceFragment.isReady(): " + (tvInterfaceFragment == null));
            return true;
        }
        // An EpgGuidedStep at the content root gets first chance at the key. Then a
        // registered actionDialog takes every key, whether it handles it or not.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof EpgGuidedStep
                && ((EpgGuidedStep) getSupportFragmentManager().findFragmentById(android.R.id.content)).handleKeyEvent(event)) {
            return true;
        }
        if (actionDialog != null) {
            return actionDialog.handleKeyEvent(event);
        }
        // On key up, media keys are consumed while the controls show (mode 3); in the menu (mode
        // 2) arrow releases only update the orb and the centering and then continue.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (modeInterface == 3) {
                if (DeviceInfo.isMediaKey(event.getKeyCode())) {
                    return true;
                }
            } else if (modeInterface == 2 && tvInterfaceFragment != null) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                        || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
                        || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    tvInterfaceFragment.updateOrbVisibility();
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    tvInterfaceFragment.updateCentering();
                }
            }
        }
        // Only key-down events reach the actions below; the others go to the default dispatch.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event);
        }
        // Digit entry takes priority over every other key action.
        if (keypadInput.onKey(event)) {
            return true;
        }
        // Cleared here so only the play/pause runnables posted by this key can set it again.
        controlsRequested = false;
        boolean isLongPress = event.getRepeatCount() > 0;
        switch (event.getKeyCode()) {
            // Back. The exit check goes first: a long press (when not resumed as launcher) or an
            // armed exit goes to exitApp. exitApp can arm canExit, so the checks below then see it
            // set and skip closing the menu.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_B:
            case KeyEvent.KEYCODE_ESCAPE:
                resetProgramGuide();
                hideProgramGuide();
                handler.removeCallbacks(swapChannelsRunnable);
                if (!powerOnResume && isLongPress || canExit) {
                    exitApp();
                }
                // In video-only mode back runs the configured back action, and only while a player
                // session exists; the key is consumed either way.
                if (modeInterface == 1) {
                    if (isPlayerActive()) {
                        customDpadBack();
                    }
                    return true;
                }
                // In the menu, back with a player returns to the video, showing the controls when
                // stopped or the clock if enabled; without a player the menu handles the exit
                // itself.
                if (modeInterface == 2) {
                    if (isPlayerActive() && !canExit) {
                        hideOverground();
                        removeTvInterface(false, true);
                        if (isStopped()) {
                            showPlayerControls();
                        } else if (AppSettings.isShowTime(currentActivity)) {
                            findViewById(R.id.time_main).setVisibility(View.VISIBLE);
                        }
                    } else if (!canExit) {
                        hideInfoChannel();
                        if (tvInterfaceFragment != null) {
                            tvInterfaceFragment.handleExit();
                        }
                    }
                } else if (modeInterface == 3) {
                    removePlayerControls();
                }
                return true;
            // Debug builds show the recent-items value as a toast; other builds just consume the
            // key.
            case KeyEvent.KEYCODE_T:
                if (DeviceInfo.isDebug()) {
                    String recent = RecentItemsLiveData.getInstance().getValue().toString();
                    ToastUtils.showError(getBaseContext(), recent);
                    Log.e("wtf", RecentItemsLiveData.getInstance().getValue().toString());
                }
                return true;
            case KeyEvent.KEYCODE_ALT_RIGHT:
            case KeyEvent.KEYCODE_GUIDE:
            case KeyEvent.KEYCODE_PROG_YELLOW:
                showEpg();
                return true;
            // Opens the system settings and then falls through to the default dispatch.
            case KeyEvent.KEYCODE_TAB:
                resetProgramGuide();
                PackageUtils.openSystemSettings(this);
                break;
            // Menu action. An earlier post is removed so a burst of presses yields one action. A
            // key already seen as repeated runs it at once; otherwise it waits 600 ms.
            // customDpadMenu reads keyRepeated when it runs.
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                handler.removeCallbacks(customDpadMenuRunnable);
                if (keyRepeated) {
                    handler.post(customDpadMenuRunnable);
                } else {
                    handler.postDelayed(customDpadMenuRunnable, 600L);
                }
                return true;
            // The controls refresh their buttons at once, and the toggle itself is posted to the
            // next handler turn.
            case KeyEvent.KEYCODE_BUTTON_START:
            case KeyEvent.KEYCODE_BREAK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_F8:
            case KeyEvent.KEYCODE_PROG_BLUE:
                notifyControlsPlayPause();
                handler.post(togglePlayPauseRunnable);
                return true;
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                notifyControlsPlayPause();
                handler.post(pausePlayerRunnable);
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                notifyControlsPlayPause();
                handler.post(resumePlayerRunnable);
                return true;
            case KeyEvent.KEYCODE_LAST_CHANNEL:
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_F4:
                swapChannels();
                return true;
            // In video-only mode up and down follow the navigation settings (next or previous
            // channel); in controls mode up gives focus to the controls' root first.
            case KeyEvent.KEYCODE_DPAD_UP:
                resetProgramGuide();
                if (modeInterface == 1) {
                    switch (AppSettings.getNavigationUp(this)) {
                        case channelnext:
                            channelNext(isLongPress);
                            break;
                        case channelprev:
                            channelPrev(isLongPress);
                            break;
                        default:
                            break;
                    }
                    return true;
                }
                if (modeInterface == 3 && playerControls != null && playerControls.requestRootFocus()) {
                    return true;
                }
                break;
            // In the menu and in controls mode down is first offered to the fragment's back
            // handling.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                resetProgramGuide();
                if (modeInterface == 1) {
                    switch (AppSettings.getNavigationDown(this)) {
                        case channelnext:
                            channelNext(isLongPress);
                            break;
                        case channelprev:
                            channelPrev(isLongPress);
                            break;
                        default:
                            break;
                    }
                    return true;
                }
                if (modeInterface == 2) {
                    if (tvInterfaceFragment != null && tvInterfaceFragment.onBackPressed()) {
                        return true;
                    }
                } else if (modeInterface == 3) {
                    if (playerControls != null && playerControls.handleBack()) {
                        return true;
                    }
                }
                break;
            // Left in video-only mode follows its setting: volume down while playing, catch-up to
            // the earlier programme (held presses throttled), last channel, or the channel list.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (modeInterface == 1) {
                    switch (AppSettings.getNavigationLeft(this)) {
                        case volumedown:
                            if (isPlaying()) {
                                volumeController.volumeDown();
                            }
                            break;
                        case catchupprev:
                            if (isLongPress && !catchupRepeater.isReady()) {
                                break;
                            }
                            catchupRepeater.schedule();
                            hideTvInterface();
                            showSmartEpg();
                            break;
                        case lastchannel:
                            swapChannels();
                            break;
                        case channelslist:
                            showTvInterfaceNow();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
                // In the menu, left moves focus out of the search orb, up from the header list, or
                // back to the fragment content, depending on where focus is.
                if (modeInterface == 2) {
                    hideProgramGuide();
                    if (tvInterfaceFragment != null) {
                        if (tvInterfaceFragment.searchOrb != null && tvInterfaceFragment.searchOrb.isFocused() && !tvInterfaceFragment.isShowingHeaders()) {
                            tvInterfaceFragment.selectPosition(tvInterfaceFragment.getSelectedPosition());
                        } else if (tvInterfaceFragment.isShowingHeaders() && tvInterfaceFragment.canMoveUpFromSelected()) {
                            tvInterfaceFragment.navigateMenu();
                        } else if (!tvInterfaceFragment.isOrbFocused() && !tvInterfaceFragment.isShowingHeaders()) {
                            return tvInterfaceFragment.resetFragmentFocus();
                        }
                    }
                }
                break;
            // Right in video-only mode mirrors left: volume up, next programme, EPG list, or the
            // most recent channel.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (modeInterface == 1) {
                    switch (AppSettings.getNavigationRight(this)) {
                        case volumeup:
                            if (isPlaying()) {
                                volumeController.volumeUp();
                            }
                            break;
                        case catchupnext:
                            if (isLongPress && !catchupRepeater.isReady()) {
                                break;
                            }
                            catchupRepeater.schedule();
                            hideTvInterface();
                            showNextChannel();
                            break;
                        case epglist:
                            showEpg();
                            break;
                        case channelrecent:
                            swapChannelsLast();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
                if (modeInterface == 2) {
                    hideProgramGuide();
                    if (tvInterfaceFragment != null && !tvInterfaceFragment.isOrbFocused()) {
                        // The content takes the step: a channel card's action button grows, the
                        // banner grid slides in.
                        tvInterfaceFragment.isGridFocused();
                    }
                }
                break;
            // OK: in video-only mode the configured action runs; in the menu presses closer
            // together than the timer allows are consumed here, and the rest reach the default
            // dispatch.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                resetProgramGuide();
                hideProgramGuide();
                if (modeInterface == 1) {
                    customDpadOk();
                    return true;
                }
                if (modeInterface == 2) {
                    if (!remoteKeyRepeater.isReady()) {
                        return true;
                    }
                    remoteKeyRepeater.schedule();
                }
                break;
            case KeyEvent.KEYCODE_GRAVE:
            case KeyEvent.KEYCODE_F3:
                resetProgramGuide();
                ActivitySearch.start(this);
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_BUTTON_R1:
            case KeyEvent.KEYCODE_F6:
                hideTvInterface();
                showNextChannel();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_BUTTON_L1:
            case KeyEvent.KEYCODE_F5:
                hideTvInterface();
                showSmartEpg();
                break;
            // Rewind and fast forward only act on seekable streams: the first press opens the
            // controls and later presses seek back or forward. The method returns false, so the
            // event is reported as not consumed.
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_F7:
                if (ChannelsLiveData.getInstance().isSeekable()) {
                    if (!hasPlayerControls()) {
                        showPlayerControls();
                    } else {
                        playerControls.seekBy(event.getRepeatCount() > 0, -1);
                    }
                }
                return false;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_F9:
                if (ChannelsLiveData.getInstance().isSeekable()) {
                    if (!hasPlayerControls()) {
                        showPlayerControls();
                    } else {
                        playerControls.seekBy(event.getRepeatCount() > 0, 1);
                    }
                }
                return false;
            case KeyEvent.KEYCODE_F2:
            case KeyEvent.KEYCODE_INFO:
            case KeyEvent.KEYCODE_PROG_GREEN:
                showInfoChannel();
                return true;
            // The mute key only queues a refresh of the mute icon; the key itself continues to the
            // default dispatch, which changes the volume.
            case KeyEvent.KEYCODE_F10:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                handler.post(volumeChangedRunnable);
                break;
            // F11 and F12 inject the platform volume-down (25) and volume-up (24) key codes.
            case KeyEvent.KEYCODE_F11:
                AndroidUtils.sendKeyEvent(25);
                return true;
            case KeyEvent.KEYCODE_F12:
                AndroidUtils.sendKeyEvent(24);
                return true;
            // Channel up and down switch channels only in video-only mode; they are consumed in
            // every mode.
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_CHANNEL_UP:
                if (modeInterface == 1) {
                    hideTvInterface();
                    channelNext(isLongPress);
                }
                return true;
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                if (modeInterface == 1) {
                    hideTvInterface();
                    channelPrev(isLongPress);
                }
                return true;
            default:
                break;
        }
        // Held up or down in the menu: the first press restarts the throttle, repeats pass only
        // when it is ready, and throttled repeats are consumed so the list moves at the throttle's
        // pace.
        if (modeInterface == 2 && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)) {
            if (event.getRepeatCount() == 0) {
                channelSwitchRepeater.reset();
                channelSwitchRepeater.schedule();
            } else {
                if (!channelSwitchRepeater.isReady()) {
                    return true;
                }
                channelSwitchRepeater.schedule();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Refreshes the controls' buttons at once, before the posted play/pause action runs.
     */
    private void notifyControlsPlayPause() {
        if (modeInterface == 3) {
            PlayerControlsFragment controls = playerControls;
            if (controls != null) {
                controls.refreshActionsNow();
            }
        }
    }

    /**
     * Routes results from the screens this activity opened, checked in order: the ad screen, a
     * movie card URL, a channel or programme chosen in the EPG screens, a channel picked from
     * result 1005, the fixed result codes, and finally a default based on playerState.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.w("ANT:MainActivity", "onActivityResult -- requestCode: " + requestCode + " resultCode: " + resultCode);
        // Result 1005 carries a channel only for requests 100, 101 and 108; for other requests
        // this flag is cleared so 1005 falls to the result switch.
        boolean checkChannelResult = true;
        if (requestCode == 777) {
            adsController.onAdsClosed();
            showInfoChannel();
            return;
        }
        // A card from request 108 plays its URL directly with the default engine and no channel
        // state.
        if (requestCode == 108 && resultCode == 2000) {
            playUrl(((MovieCard2) data.getExtras().getSerializable("card")).currentUrl);
            return;
        }
        // Result 2000 plays the returned channel, from the returned programme's start when one is
        // attached; 2001 only hides the overground layer while a player session exists.
        if (requestCode == 100 || requestCode == 108) {
            if (resultCode == 2000) {
                hideOverground();
                SourceInfo channel = (SourceInfo) data.getExtras().getSerializable("virtual_channel");
                if (data.hasExtra("epg_program")) {
                    startChannelProgram(channel, (EpgProgram) data.getExtras().getSerializable("epg_program"));
                } else {
                    playChannel(channel);
                }
                return;
            }
            if (resultCode == 2001 && !isNotActivated()) {
                hideOverground();
            }
        } else if (requestCode != 101) {
            checkChannelResult = false;
        }
        if (checkChannelResult && resultCode == 1005) {
            SourceInfo channel = (SourceInfo) data.getSerializableExtra("channel");
            hideTvInterface();
            playChannel(channel);
            AppSettings.setShowChannelAction(this, 1, "", "");
            return;
        }
        // Fixed result codes map to interface actions: the menu, exit, the splash, the menu key
        // action, the controls, the EPG or search.
        switch (resultCode) {
            case 1001:
                showTvInterface(false);
                return;
            case 1002:
                Log.w("ANT:MainActivity", "showTvInterface111");
                showTvInterface(true);
                return;
            case 1016:
                hideTvInterface();
                hideOverground();
                return;
            case 2222:
                exitApp();
                return;
            case 3333:
                exitAppFinal();
                return;
            case 4444:
                onMain();
                return;
            case 5555:
                openSplash(this);
                return;
            case 2002:
                customDpadMenu();
                return;
            case 2003:
                if (isNotActivated()) {
                    showTvInterface(false);
                }
                return;
            case 1006:
                hideTvInterface();
                showPlayerControls();
                return;
            case 1007:
                showEpg();
                return;
            case 1008:
                ActivitySearch.start(this);
                return;
            // Any other result restores a view for the current state: the menu without a session,
            // the controls after a stop (not when the result is RESULT_CANCELED, 0), or the bare
            // video while playing or preparing.
            default:
                switch (playerState) {
                    case NOT_ACTIVATE:
                        showTvInterface(true);
                        break;
                    case STOPPED:
                        if (resultCode != 0) {
                            showPlayerControls();
                        }
                        break;
                    case PLAYING:
                    case PREPARING:
                        hideOverground();
                        hideTvInterface();
                        break;
                    default:
                        break;
                }
        }
    }

    /**
     * Order matters: theme and locale before super, the handler before anything posts, views after
     * setContentView, and the receivers and data loading before initInterface posts the start-up
     * decision.
     */
    @Override
    public void onCreate(Bundle bundle) {
        Log.w("ANT:MainActivity", "onCreate");
        setTheme(ThemeHelper.getTheme());
        LocaleContextWrapper.apply(this);
        super.onCreate(bundle);
        // The initial state follows the same rule initInterfaceRunnable applies later, without the
        // connectivity check.
        if (AppSettings.isAutolaunchChannel(this) && !TextUtils.isEmpty(AppSettings.getLinkedChannel(this))) {
            setPlayerState(PlayerState.PREPARING);
        } else {
            setPlayerState(PlayerState.NOT_ACTIVATE);
        }
        currentVolume = 0.0F;
        restartCount = 0;
        // No title bar, fullscreen flag (1024) and keep-screen-on flag (128), standard platform
        // window values.
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        getWindow().setBackgroundDrawable(AppCompatResources.getDrawable(this, R.drawable.background_base_dimmed));
        setContentView(R.layout.activity_player);
        getWindow().addFlags(128);
        (handler = new Handler()).postDelayed(clearCanExitRunnable, 5000L);
        // The handler created just above already holds clearCanExitRunnable for 5 s, so back exits
        // at once only during the first 5 s.
        currentActivity = this;
        // After a device reboot the screen goes through the splash before playing anything.
        if (AndroidUtils.checkAndUpdateReboot(this)) {
            Log.d("ANT:MainActivity", "onCreate hasDeviceBeenRebooted");
            openSplash(this);
        }
        overgroundDelay = getResources().getInteger(R.integer.duration_delay_overground);
        getResources().getInteger(R.integer.duration_scroll_list_2speed);
        int standardDuration = getResources().getInteger(R.integer.duration_scroll_list_standart);
        int fastDuration = getResources().getInteger(R.integer.duration_scroll_list_fast);
        if (!AppSettings.isShowTime(currentActivity)) {
            findViewById(R.id.time_main).setVisibility(View.GONE);
        }
        // The catch-up throttle uses the standard scroll duration and the channel-switch throttle
        // twice the fast one.
        catchupRepeater = new RepeatingTimer(1, standardDuration);
        // Example: with a fast duration of 100, held up/down moves every 200 ms until the count
        // passes 9 while the recent list is empty, then every 100 ms.
        channelSwitchRepeater = new RepeatingTimer(0, fastDuration * 2, count -> {
            // speeds up channel switching after a number of repeats
            if (channelSwitchRepeater.getCount() > 9 && RecentItemsLiveData.getInstance().getValue().isEmpty()) {
                channelSwitchRepeater.setPeriod(fastDuration);
            }
        });
        // Volume changes made through the controller refresh the stored level and then the mute
        // icon.
        volumeController = new VolumeController(this, () -> {
            readCurrentVolume();
            handler.post(volumeChangedRunnable);
        });
        aspectView = (VirtualAspectView) findViewById(R.id.aspect_view);
        playerStateIcon = (ImageView) findViewById(R.id.player_state);
        muteIcon = (ImageView) findViewById(R.id.player_mute);
        loadingIcon = (ImageView) findViewById(R.id.loading);
        noConnectionAdapter = (ImageView) findViewById(R.id.noconnection_adapter);
        noConnectionLink = (ImageView) findViewById(R.id.noconnection_link);
        quickNumber = (TextView) findViewById(R.id.quick_number);
        pauseMessage = (TextView) findViewById(R.id.pause_message);
        errorMessage = (TextView) findViewById(R.id.error_message);
        rootView = findViewById(R.id.root_view);
        FontApplier.applyDefault(errorMessage);
        FontApplier.apply(pauseMessage, FontApplier.Font.wide_regular);
        // The number overlay and the video surface start hidden; the surface becomes visible when
        // a stream opens.
        quickNumber.setVisibility(View.GONE);
        aspectView.setVisibility(View.INVISIBLE);
        aspectView.getSurfaceView().getHolder().setFormat(1);
        showPausedState(false);
        // Launched with a data URI: the root stays hidden, and 500 ms later the sources settings
        // open with the URI path (request 403).
        if (getIntent().getData() != null) {
            launchedFromUri = true;
            rootView.setVisibility(View.INVISIBLE);
            handler.postDelayed(() -> {
                launchedFromUri = false;
                ActivitySettingsSources.open(this, 403, getIntent().getData().getPath());
            }, 500L);
        }
        // Number entry: each digit updates the on-screen number, and submitting sends what=20 so
        // the receiver finds and plays the channel with that number.
        keypadInput = new KeypadInput(this, new KeypadInput.InputListener() {
            @Override
            public void onSubmit(String number) {
                ActivityMain.switchChannelNumberBroadcast(ActivityMain.currentActivity, number);
                ActivityMain.this.quickNumber.setVisibility(View.GONE);
            }

            @Override
            public void onChanged(String number) {
                ActivityMain.this.quickNumber.setVisibility(View.VISIBLE);
                ActivityMain.this.quickNumber.setText(number);
            }

            @Override
            public void onCleared() {
                ActivityMain.this.quickNumber.setVisibility(View.GONE);
            }
        });
        // Red tint and an immediate EPG check while an EPG update is pending.
        tintColorRes = R.color.orange_soft;
        if (AppSettings.isEpgUpdatePending(this)) {
            EpgCheckerWork.start();
            tintColorRes = R.color.red_soft;
        }
        // Asks for the network time when a sync is pending and stores it as server time.
        if (AppSettings.isTimeSyncPending(currentActivity)) {
            NetworkTimeTask.request(time -> {
                AppSettings.setTimeSyncPending(currentActivity, false);
                AppSettings.setServerTime(this, time.longValue());
            });
        }
        ImageView loading = loadingIcon;
        if (loading != null) {
            loading.setColorFilter(ContextCompat.getColor(this, tintColorRes), PorterDuff.Mode.SRC_IN);
        }
        // The loading icon shows while recent items remain. When the list empties, a pending
        // restore is replaced by a new one 2 s later, and unless a pending EPG update is still
        // tinted orange, the EPG check runs after 500 ms.
        RecentItemsLiveData.getInstance().observe(this, list -> {
            if (list != null) {
                handler.removeCallbacks(restoreChannelRunnable);
                if (!list.isEmpty()) {
                    ImageView loadingView = loadingIcon;
                    if (loadingView != null) {
                        loadingView.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                if (AppSettings.isEpgUpdatePending(this) && tintColorRes != R.color.red_soft) {
                    handler.postDelayed(restoreChannelRunnable, 2000L);
                } else {
                    handler.removeCallbacks(checkEpgRunnable);
                    handler.postDelayed(checkEpgRunnable, 500L);
                    handler.postDelayed(restoreChannelRunnable, 2000L);
                }
            }
        });
        // The command receiver is registered with a failure guard; if registration fails,
        // broadcast commands do not reach this screen.
        try {
            IntentFilter filter = new IntentFilter("team.halvatv.android.stb.atvcenter.daily.broadcast");
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            if (Build.VERSION.SDK_INT >= 33) {
                // 4 = Context.RECEIVER_NOT_EXPORTED: only this app and the system can deliver to it
                registerReceiver(mReceiverBase, filter, 4);
            } else {
                registerReceiver(mReceiverBase, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The system connectivity, HDMI and screen on/off broadcasts go to their own receivers,
        // each guarded separately.
        try {
            registerReceiver(mConnectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            registerReceiver(mHdmiReceiver, new IntentFilter(HdmiConnectionReceiver.hdmiAction));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_ON");
            filter.addAction("android.intent.action.SCREEN_OFF");
            registerReceiver(mScreenStateReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The start's checks set the connection state that the loaders ask for.
        ConnectivityChecks.checkOnStart(this);
        // Starts the channel load, the loader work and the update checks.
        firstLoadData();
        // Posts the start-up decision to run after onCreate returns.
        initInterface();
        keypadInput.reset(currentActivity);
        // If the menu fragment already exists and was never marked shown, its onShown hook runs
        // now.
        Fragment fragment = tvInterfaceFragment;
        FragmentMainTv tvFragment;
        if (fragment != null && fragment.isAdded() && !(tvFragment = tvInterfaceFragment).shown) {
            tvFragment.onShown();
        } else {
            Log.e("ANT:MainActivity", "onCreate mTvInterfaceFragment=" + (tvInterfaceFragment != null));
        }
        ApplicationBase.setExiting(false);
        // The playback reporter exists only with this feature flag.
        if (FeatureFlags.isPlaybackReportEnabled()) {
            playbackReporter = new PlaybackReporter(currentActivity);
        }
        // A connection state matching 3 runs onConnectionRestored, but only while the activity is
        // active and in the foreground; the icons refresh for every state.
        ConnectionStateLiveData.getInstance().observe(this, state -> {
            if (isActive() && !inBackground && state != null && state.matches(3)) {
                onConnectionRestored();
            }
            try {
                updateConnectionIcon();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        try {
            // Network info changes are reported through ConnectivityChecks with the application
            // context.
            NetworkInfoLiveData.getInstance().observe(this, info -> {
                if (ApplicationBase.getAppContext() != null && info != null) {
                    ConnectivityChecks.report(ApplicationBase.getAppContext(), info);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The splash flag is cleared here so onStop can tell a return from the splash apart from
        // leaving the app.
        AppSettings.setSplash(this, false);
        // The session report waits 5 s after creation.
        handler.postDelayed(() -> {
            if (currentActivity != null) {
                reportSession();
            }
        }, 5000L);
    }

    /**
     * Power-off-to-on stops playback and returns early, so the later steps, including
     * volumeController.onPause and wasPaused, are skipped in that case.
     */
    @Override
    @RequiresApi(api = 21)
    public void onPause() {
        Log.w("ANT:MainActivity", "onPause power:" + DeviceInfo.isPowerOn(this));
        super.onPause();
        inBackground = true;
        ApplicationBase.setCurrentActivity(this);
        if (ApplicationBase.isPowerOff2On()) {
            stopPlayback();
            return;
        }
        // Gives up the visible-behind request; NoSuchMethodError is caught for platforms without
        // the method.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                requestVisibleBehind(false);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        }
        // In background mode with the screen on, a playing stream is stopped and the menu removed
        // when the screen is left.
        if (DeviceInfo.isBackgroundMode(this) && DeviceInfo.isScreenOn(this) && isPlaying()) {
            hideTvInterface();
            stopPlayback();
        }
        // Before API 19, standby stops playback and, with the power off, closes modal screens too.
        if (Build.VERSION.SDK_INT < 19 && ApplicationBase.isStandby()) {
            stopPlayback();
            if (!DeviceInfo.isPowerOn(this)) {
                ModalActivity.closeBroadcast(this);
            }
        }
        volumeController.onPause();
        wasPaused = true;
    }

    /**
     * Rebuilds the visible state on return. A restart request rebuilds the TV interface and a
     * pending splash refresh goes to the splash; both return early and skip the volume, clock and
     * icon updates.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.w("ANT:MainActivity", "onResume power:" + DeviceInfo.isPowerOn(this));
        inBackground = false;
        // currentActivity is null after prepareExit or clearCurrentActivity; onStart is then run
        // directly to register this activity again.
        if (currentActivity == null) {
            onStart();
        }
        if (!launchedFromUri) {
            rootView.setVisibility(View.VISIBLE);
        }
        if (AppSettings.isRestartRequested()) {
            AppSettings.clearRestartRequest();
            restartTvInterface();
            return;
        }
        Log.d("ANT:MainActivity", "onResume isNeedRefreshSplash " + AppSettings.isNeedRefreshSplash(this));
        if (AppSettings.isInstallApk(this)) {
            AppSettings.setInstallApk(this, false);
        }
        // Set by onStop when the app was left, so a return goes through the splash.
        if (AppSettings.isNeedRefreshSplash(this)) {
            AppSettings.setNeedRefreshSplash(this, false);
            openSplash(this);
            return;
        }
        // Before API 19 the restart check runs here; on newer versions onStart already ran it.
        if (Build.VERSION.SDK_INT < 19) {
            processRestart();
        }
        volumeController.onResume();
        // Resumed as launcher disables exit by long back press.
        powerOnResume = DeviceInfo.isLauncher(this);
        wasPaused = false;
        // The clock shows only when enabled and the menu is not up.
        if (AppSettings.isShowTime(currentActivity) && modeInterface != 2) {
            if (AppSettings.isShowTime(currentActivity)) {
                findViewById(R.id.time_main).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.time_main).setVisibility(View.GONE);
        }
        AppSettings.setTimeView(currentActivity, (TextView) findViewById(R.id.time_main));
        ApplicationBase.setCurrentActivity(this);
        // Restores the volume saved by a mute before the screen was left.
        unmuteBroadcast(this);
        updateMuteIcon();
        updateConnectionIcon();
    }

    @Override
    public boolean onSearchRequested() {
        ActivitySearch.start(this);
        return true;
    }

    /**
     * Re-registers this activity, clears error, info and pause views, and decides through
     * processRestart whether to show the menu, start again or go to the splash.
     */
    @Override
    public void onStart() {
        Log.w("ANT:MainActivity", "onStart power:" + DeviceInfo.isPowerOn(this));
        super.onStart();
        currentActivity = this;
        hideStreamError();
        hideInfoChannel();
        showPausedState(false);
        processRestart();
        ApplicationBase.setExiting(false);
        ApplicationBase.setCurrentActivity(this);
        unmuteBroadcast(this);
    }

    /**
     * Leaving the screen stops playback unless background mode is on and the stream plays with the
     * screen on, the device is not in standby and the power is on.
     */
    @Override
    public void onStop() {
        super.onStop();
        boolean powerOn = DeviceInfo.isPowerOn(this);
        Log.w("ANT:MainActivity", "onStop power:" + powerOn);
        ApplicationBase.setCurrentActivity(this);
        // Example: background mode on, playing, screen on, no standby, power on: every part is
        // false, so playback continues behind.
        if (!DeviceInfo.isBackgroundMode(this) || !isPlaying() || isPlaying() && !DeviceInfo.isScreenOn(this) || ApplicationBase.isStandby() || !powerOn) {
            stopPlayback();
            if (!powerOn) {
                ModalActivity.closeBroadcast(this);
            }
        }
        Log.w("ANT:MainActivity",
                "onStop isSplash:" + AppSettings.isSplash(this) + " isNeedRefreshSplash:" + AppSettings.isNeedRefreshSplash(this) + " isInstallApk:"
                + AppSettings.isInstallApk(this));
        // Coming from the splash only clears the splash flag; otherwise, unless a refresh or an
        // APK install is already pending, modal screens close and the next onResume goes through
        // the splash.
        if (AppSettings.isSplash(this)) {
            AppSettings.setSplash(this, false);
        } else if (!AppSettings.isNeedRefreshSplash(this) && !AppSettings.isInstallApk(this)) {
            ModalActivity.closeBroadcast(this);
            AppSettings.setNeedRefreshSplash(this, true);
        }
        // On devices marked to exit on stop, the app exits completely.
        if (DeviceInfo.isExitOnStop()) {
            exitAppFinal();
        }
    }

    @Override
    public void onDestroy() {
        UpdateStateHolder.getInstance().removeObserver(updateObserver);
        super.onDestroy();
    }

    /**
     * Playback stops when the platform cancels the visible-behind request.
     */
    @Override
    public void onVisibleBehindCanceled() {
        Log.w("ANT:MainActivity", "onVisibleBehindCanceled");
        super.onVisibleBehindCanceled();
        stopPlayback();
    }

    /**
     * Hides the system UI each time the window regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            DeviceInfo.hideSystemUi(this);
        }
    }

    public final void showTvInterfaceNow() {
        showTvInterface(true);
    }

    public void playVideoNow() {
        playLiveVideo(true);
    }

    /**
     * Removes the controls fragment if present and always returns to mode 1, even when there were
     * no controls.
     */
    public void removePlayerControls() {
        if (isActivityNotReady()) {
            return;
        }
        Log.w("ANT:MainActivity", "removePlayerControls");
        hideInfoChannel();
        hideOverground();
        FragmentManager manager = getSupportFragmentManager();
        if (manager != null && playerControls != null) {
            manager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).remove(playerControls).commitAllowingStateLoss();
            playerControls = null;
        }
        modeInterface = 1;
    }

    /**
     * Muted means stream volume 0 on AudioManager stream 3 (music); any failure reads as not
     * muted.
     */
    public boolean isVolumeMuted() {
        try {
            return volumeController.audioManager.getStreamVolume(3) == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final boolean isActive() {
        return !isActivityNotReady();
    }

    /**
     * Exit preparation: receivers unregistered, EPG and tagged work cancelled, autolaunch turned
     * off so the next start opens the menu, the player released, cleanup run, the observer
     * removed, and the error-reporting session ended when enabled.
     */
    public final void prepareExit() {
        if (mExitPrepared) {
            return;
        }
        mExitPrepared = true;
        BroadcastReceiver receiver = mReceiverBase;
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ConnectivityReceiver connectivityReceiver = mConnectivityReceiver;
        if (connectivityReceiver != null) {
            try {
                unregisterReceiver(connectivityReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        HdmiConnectionReceiver hdmiReceiver = mHdmiReceiver;
        if (hdmiReceiver != null) {
            try {
                unregisterReceiver(hdmiReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ScreenStateReceiver screenStateReceiver = mScreenStateReceiver;
        if (screenStateReceiver != null) {
            try {
                unregisterReceiver(screenStateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.w("ANT:MainActivity", "prepareExit");
        EpgCheckerWork.cancel();
        AppSettings.setAutolaunchChannel(currentActivity, false);
        WorkManager.getInstance().cancelAllWorkByTag("work_deleteonexit");
        releaseMediaPlayer();
        AppCleanup.run(this);
        UpdateStateHolder.getInstance().removeObserver(updateObserver);
        if (FeatureFlags.isSentryEnabled()) {
            Sentry.endSession();
        }
        // Clearing the static reference makes the callbacks and receivers that check it do
        // nothing.
        currentActivity = null;
    }

    /**
     * Reloads the current or linked channel with the info panel. In live mode only the queue is
     * cleared; in other modes playback is stopped first.
     */
    public void loadCurrentChannel() {
        ChannelsLiveData live = ChannelsLiveData.getInstance();
        if (live.getPlayMode() == ChannelsLiveData.PlayMode.live) {
            live.clearQueue();
        } else {
            live.stopPlayback();
        }
        String linkedChannel = AppSettings.getLinkedChannel(currentActivity);
        ArrayList<String> linkedNames = AppSettings.getLinkedNames(this);
        ArrayList<String> linkedNumbers = AppSettings.getLinkedNumbers(this);
        SourceInfo channel = live.getCurrent();
        if (channel == null && !TextUtils.isEmpty(linkedChannel.trim()) && !linkedNames.isEmpty() && !linkedNumbers.isEmpty()) {
            channel = live.findByLinks(linkedNames.get(linkedNames.size() - 1), linkedNumbers.get(linkedNumbers.size() - 1));
        }
        if (channel != null) {
            startChannel(channel, true);
        }
    }

    /**
     * The delay setting is in seconds: 1.5 becomes 1500 ms on the surface; 0 or less leaves the
     * delay untouched.
     */
    public final void applyDelay() {
        float delay = AppSettings.getDelayValue(currentActivity);
        if (delay > 0.0F) {
            aspectView.setDelay((int) (delay * 1000.0F));
        }
    }

    /**
     * A player exists and reports itself ready; the audio track methods depend on this.
     */
    public boolean hasPlayer() {
        AbstractPlayer current = player;
        return current != null && current.isReady();
    }

    /**
     * Requests the last guide mode again, for example after a dialog closed.
     */
    public void applyPendingMode() {
        setPendingMode(pendingMode);
    }

    /**
     * In archive mode the catch-up icon shows and slot 0 of StatusLiveData gets its id; otherwise
     * the icon hides and slot 0 gets the empty icon. Slot 1 is always cleared.
     */
    public final void updatePlayerStateIcon() {
        ChannelsLiveData live = ChannelsLiveData.getInstance();
        StatusLiveData statusLiveData = StatusLiveData.getInstance();
        if (live.getPlayMode() != null && live.getPlayMode() == ChannelsLiveData.PlayMode.archive) {
            Activity activity = currentActivity;
            if (activity != null) {
                ImageView view = playerStateIcon;
                if (view != null) {
                    view.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_state_player_catchup));
                    playerStateIcon.setVisibility(View.VISIBLE);
                }
            }
            statusLiveData.update(0, String.valueOf(R.drawable.ic_state_player_catchup));
        } else {
            ImageView view = playerStateIcon;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            statusLiveData.update(0, String.valueOf(R.drawable.ic_empty));
        }
        statusLiveData.update(1, "");
    }

    /**
     * Clears the surface delay only if a delay is configured; restartDelay and applyDelay bring it
     * back.
     */
    public final void resetDelay() {
        if (AppSettings.getDelayValue(currentActivity) > 0.0F) {
            aspectView.setDelay(0);
        }
    }

    /**
     * Debounced swap: each call removes the pending run and schedules a new one 600 ms later, so
     * only the last of quick presses acts.
     */
    public void swapChannels() {
        Log.w("ANT:MainActivity", "swapChannels");
        hideInfoChannel();
        handler.removeCallbacks(swapChannelsRunnable);
        handler.postDelayed(swapChannelsRunnable, 600L);
    }

    /**
     * Same 600 ms debounce for switching to the oldest recent channel.
     */
    public void swapChannelsLast() {
        Log.w("ANT:MainActivity", "swapChannelsLast");
        hideInfoChannel();
        handler.removeCallbacks(swapLastRunnable);
        handler.postDelayed(swapLastRunnable, 600L);
    }

    public boolean isStopped() {
        return playerState == PlayerState.STOPPED;
    }

    public boolean hasPlayerControls() {
        return playerControls != null;
    }

    /**
     * Sends message 0 to the error handler, so hiding happens on its looper.
     */
    public final void hideStreamError() {
        mErrorHandler.sendEmptyMessage(0);
    }

    /**
     * Shows the controls only with a current channel and when not already in mode 3; the menu,
     * info panel and guide are cleared first. An existing fragment is reused.
     */
    public final void showPlayerControls() {
        if (isActivityNotReady()) {
            return;
        }
        findViewById(R.id.text_empty).setVisibility(View.INVISIBLE);
        Log.w("ANT:MainActivity", "showPlayerControls");
        if (modeInterface != 3 && ChannelsLiveData.getInstance().getCurrent() != null) {
            if (modeInterface == 2) {
                hideTvInterface();
            }
            resetProgramGuide();
            hideInfoChannel();
            hideOverground();
            modeInterface = 3;
            if (playerControls == null) {
                playerControls = new PlayerControlsFragment();
            }
            FragmentManager manager = getSupportFragmentManager();
            if (manager != null) {
                Fragment controls = playerControls;
                if (controls != null && !controls.isAdded()) {
                    showOverground();
                    manager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).add(R.id.frame_container, playerControls)
                            .commitAllowingStateLoss();
                    // The action refresh is posted so it runs after the add transaction.
                    handler.post(() -> {
                        PlayerControlsFragment shownControls = playerControls;
                        if (shownControls != null) {
                            shownControls.requestActionRefresh();
                        }
                    });
                }
            }
        }
    }

    /**
     * Debounced 300 ms: a pending hide is cancelled, so when show and hide follow quickly, the
     * last call wins.
     */
    public void showOverground() {
        resetProgramGuide();
        Handler current = handler;
        if (current != null) {
            current.removeCallbacks(hideOvergroundRunnable);
            handler.removeCallbacks(showOvergroundRunnable);
            handler.postDelayed(showOvergroundRunnable, 300L);
        }
    }

    public boolean isPlaying() {
        return playerState == PlayerState.PLAYING;
    }

    /**
     * Without a current channel the lookup throws, the number becomes "" and the error reads "# "
     * plus the message.
     */
    public final void showStreamError() {
        String number;
        try {
            number = ChannelsLiveData.getInstance().getCurrent().getNumber();
        } catch (Exception e) {
            e.printStackTrace();
            number = "";
        }
        Handler errorHandler = mErrorHandler;
        errorHandler.sendMessage(errorHandler.obtainMessage(1, 0, 0, number));
    }

    /**
     * Binds the engine to the surface and callbacks; the aspect mode starts at none until
     * applyAspectMode sets the channel's mode.
     */
    public final void attachPlayerListeners() {
        AbstractPlayer current = player;
        if (current != null) {
            current.setView(aspectView);
            player.setCallback(playerCallbacks);
            player.setAspectMode(AspectMode.MODE_NONE);
        }
    }

    /**
     * Runs on start: it acts only while this activity is on top of its task (API above 19). After
     * power-off-to-on or a reboot it goes to the splash; otherwise the menu shows 250 ms later
     * without a session, or the start-up decision reruns after a stop.
     */
    public final void processRestart() {
        Log.w("ANT:MainActivity", "processRestart Outside");
        if (handler == null) {
            handler = new Handler();
        }
        ActivityManager activityManager = (ActivityManager) getSystemService("activity");
        if (activityManager != null && Build.VERSION.SDK_INT > 19) {
            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(2);
            if (runningTasks != null && !runningTasks.isEmpty()
                    && !runningTasks.get(0).topActivity.getClassName().equals(ActivityMain.class.getName())) {
                return;
            }
        }
        boolean rebooted = AndroidUtils.checkAndUpdateReboot(currentActivity);
        Log.d("ANT:MainActivity",
                "processRestart isPowerOff2On " + ApplicationBase.isPowerOff2On() + " hasDeviceBeenRebooted " + rebooted);
        if (!ApplicationBase.isPowerOff2On() && !rebooted) {
            switch (playerState) {
                case NOT_ACTIVATE:
                    handler.postDelayed(this::showTvInterfaceNow, 250L);
                    break;
                case STOPPED:
                    initInterface();
                    break;
                default:
                    break;
            }
        } else {
            openSplash(this);
        }
    }

    public void notifyPlayPauseControls() {
        Log.w("ANT:MainActivity", "notifyPlayPlauseControls");
        handler.post(notifyPlayPauseRunnable);
    }

    /**
     * The engine holder and player are released, and the state becomes STOPPED only if a session
     * existed, so NOT_ACTIVATE stays as it is.
     */
    public final void releaseMediaPlayer() {
        Log.w("ANT:MainActivity", "releaseMediaPlayer");
        EngineHolder holder = engineHolder;
        if (holder != null) {
            holder.release();
        }
        AbstractPlayer current = player;
        if (current != null) {
            current.release();
            player = null;
        }
        if (isPlayerActive()) {
            setPlayerState(PlayerState.STOPPED);
        }
    }

    /**
     * Restarts the current or linked channel without the info panel, used when resuming from
     * pause.
     */
    public void resumePlayerFromLast() {
        String linkedChannel = AppSettings.getLinkedChannel(currentActivity);
        ArrayList<String> linkedNames = AppSettings.getLinkedNames(currentActivity);
        ArrayList<String> linkedNumbers = AppSettings.getLinkedNumbers(currentActivity);
        SourceInfo channel = ChannelsLiveData.getInstance().getCurrent();
        if (channel == null && !TextUtils.isEmpty(linkedChannel.trim()) && !linkedNames.isEmpty() && !linkedNumbers.isEmpty()) {
            channel = ChannelsLiveData.getInstance().findByLinks(linkedNames.get(linkedNames.size() - 1), linkedNumbers.get(linkedNumbers.size() - 1));
        }
        if (channel != null) {
            startChannel(channel, false);
        }
    }

    public boolean isNotActivated() {
        return playerState == PlayerState.NOT_ACTIVATE;
    }

    /**
     * The update check runs 1 s later and only if the activity is still alive.
     */
    public void scheduleUpdate() {
        if (currentActivity != null) {
            ActivityMain activity = this;
            handler.postDelayed(() -> {
                if (isActivityNotReady()) {
                    return;
                }
                if (currentActivity != null && activity != null && !activity.isFinishing()) {
                    ActivityUpdate.check(activity, false);
                }
            }, 1000L);
        }
    }

    /**
     * Rebuilds the menu after a restart request: the old fragment is removed, the remembered
     * channel is played again when possible, and otherwise the player session ends.
     */
    public final void restartTvInterface() {
        if (isActivityNotReady()) {
            return;
        }
        Log.w("ANT:MainActivity", "restartTvInterface");
        restartCount = 0;
        ArrayList<SourceInfo> recentChannels = ChannelsLiveData.getInstance().getRecentChannels();
        SourceInfo channel;
        if (recentChannels != null && !recentChannels.isEmpty()) {
            channel = recentChannels.get(0);
        } else {
            channel = null;
        }
        String linkedChannel = AppSettings.getLinkedChannel(currentActivity);
        ArrayList<String> linkedNames = AppSettings.getLinkedNames(currentActivity);
        ArrayList<String> linkedNumbers = AppSettings.getLinkedNumbers(currentActivity);
        if (!TextUtils.isEmpty(linkedChannel.trim()) && linkedNames != null && !linkedNames.isEmpty() && linkedNumbers != null && !linkedNumbers.isEmpty()
                && channel == null) {
            channel = ChannelsLiveData.getInstance().findByLinks(linkedNames.get(linkedNames.size() - 1), linkedNumbers.get(linkedNumbers.size() - 1));
        }
        FragmentManager manager = getSupportFragmentManager();
        if (manager != null && tvInterfaceFragment != null) {
            manager.beginTransaction().remove(tvInterfaceFragment).commitAllowingStateLoss();
            tvInterfaceFragment = null;
        }
        // Replays only with a session, a found channel and the "last channel" setting on.
        if (channel != null && isPlayerActive() && AppSettings.hasLastChannel(currentActivity)) {
            ChannelsLiveData.getInstance().playChannel(channel);
        } else {
            removePlayerControls();
            stopPlayback();
            aspectView.setVisibility(View.GONE);
            rootView.setBackgroundColor(0);
            setPlayerState(PlayerState.NOT_ACTIVATE);
        }
        // Mode is set to 1 first because showTvInterface does nothing while the mode is already 2.
        if (isNotActivated() || modeInterface == 2) {
            modeInterface = 1;
            showTvInterfaceNow();
        }
        hideStreamError();
        showPausedState(false);
    }

    public boolean isPreparing() {
        return playerState == PlayerState.PREPARING;
    }

    public final boolean hasInfoChannel() {
        return channelInfoFragment != null;
    }

    /**
     * Resumes only a stopped session (not preparing or playing), clears menu and controls, and
     * restarts from the current or linked channel.
     */
    public void resumePlayer() {
        if (isPlayerActive() && !isPreparing() && !isPlaying()) {
            showPausedState(false);
            if (modeInterface == 2) {
                hideTvInterface();
            }
            removePlayerControls();
            resumePlayerFromLast();
        }
    }

    /**
     * Frees the action dialog slot so key events and the guide work normally again.
     */
    public void removeActionDialog() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager != null && actionDialog != null) {
            manager.beginTransaction().remove(actionDialog).commitAllowingStateLoss();
            actionDialog = null;
        }
    }

    public final void updateMuteIcon() {
        if (isVolumeMuted()) {
            muteIcon.setVisibility(View.VISIBLE);
        } else {
            muteIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Exits only with the power on, no other app on top, no standby and when not running as
     * launcher.
     */
    public void onCheckExit() {
        Log.w("ANT:MainActivity", "onCheckExit");
        if (DeviceInfo.isPowerOn(this) && !AndroidUtils.isOtherAppOnTop(this) && !ApplicationBase.isStandby() && !DeviceInfo.isLauncher(this)) {
            exitApp();
        }
    }

    /**
     * Menu request from the controls: they are removed first so the menu replaces them.
     */
    public void requestTvInterface() {
        Log.w("ANT:MainActivity", "requestTvInterface");
        if (modeInterface == 3) {
            removePlayerControls();
        }
        showTvInterfaceNow();
    }

    public void showTime() {
        if (AppSettings.isShowTime(currentActivity) && findViewById(R.id.time_main) != null) {
            findViewById(R.id.time_main).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Controls request from the menu: the menu is hidden first.
     */
    public void requestPlayerControls() {
        Log.w("ANT:MainActivity", "requestPlayerControls");
        if (modeInterface == 2) {
            removeTvInterface(false, true);
        }
        showPlayerControls();
    }

    /**
     * The adapter icon follows the device connection; while offline one no-adapter dialog is kept,
     * and it is cancelled when the connection returns.
     */
    public final void updateConnectionIcon() {
        boolean connected = DeviceInfo.hasConnection(this);
        noConnectionAdapter.setVisibility(connected ? View.GONE : View.VISIBLE);
        if (!connected) {
            AlertDialog dialog = this.premiumDialog;
            if (dialog == null || !dialog.isShowing()) {
                this.premiumDialog = ConnectivityChecks.showNoAdapterDialog(this);
            }
        } else {
            AlertDialog dialog = this.premiumDialog;
            if (dialog != null) {
                try {
                    dialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.premiumDialog = null;
            }
        }
        // The link icon is used only when a link check with hosts or a proxy with an address is
        // configured; it then follows the stored status.
        if (AppSettings.isLinkCheckEnabled(currentActivity) && FeatureFlags.hasLinkCheck() && FeatureFlags.getLinkCheckHosts().length != 0
                || FeatureFlags.isProxyEnabled() && !TextUtils.isEmpty(AppSettings.getLinkAddress(this))) {
            SettingsState value = ConnectionStateLiveData.getInstance().getValue();
            if (value != null && value.status != null) {
                switch (ConnectionStateLiveData.getInstance().getValue().status) {
                    case enable:
                        noConnectionLink.setVisibility(View.GONE);
                        break;
                    case disable:
                        noConnectionLink.setImageDrawable(AppCompatResources.getDrawable(this,
                                R.drawable.ic_state_connection_disable));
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
        } else {
            noConnectionLink.setVisibility(View.GONE);
        }
    }

    /**
     * Pauses only a playing session; channel playback state is cleared, the paused view shows
     * after 700 ms, and the controls open unless the activity had been paused without a key
     * request.
     */
    public void pausePlayer() {
        if (isPlayerActive() && !isPreparing() && isPlaying()) {
            ChannelsLiveData.getInstance().stopPlayback();
            showPausedState(true);
            stopPlayback();
            if (!wasPaused || controlsRequested) {
                showPlayerControls();
            }
        }
    }

    /**
     * Plays the current programme from its start when it has run more than 10 s, otherwise the
     * previous programme. Example: 8 s into a programme, the previous one starts; 30 s in, the
     * current one restarts.
     */
    public void showSmartEpg() {
        ChannelsLiveData live = ChannelsLiveData.getInstance();
        SourceInfo channel = live.getCurrent();
        if (channel != null) {
            EpgProgram program = live.getLiveProgram();
            long now = live.getNowMillis();
            // replays the current program if it has been airing for more than 10 seconds
            if (program != null && program.isAiring(now) && live.getNowMillis() - program.getStartTime() > 10000L) {
                startChannelProgram(channel, program);
            } else {
                EpgProgram previousProgram = live.getPreviousEpg();
                if (previousProgram != null) {
                    startChannelProgram(channel, previousProgram);
                }
            }
        }
    }

    /**
     * The guide is reset at once and again after 1 s; the menu opens if needed, and its cache is
     * cleared and the menu reloaded.
     */
    public void onMain() {
        Log.w("ANT:MainActivity", "onMain");
        handler.post(this::resetProgramGuide);
        handler.postDelayed(this::resetProgramGuide, 1000L);
        if (modeInterface != 2 || tvInterfaceFragment == null) {
            showTvInterface(false);
        }
        FragmentMainTv fragment = tvInterfaceFragment;
        if (fragment != null) {
            fragment.clearFragmentCache();
            tvInterfaceFragment.reloadMenu();
        }
    }

    /**
     * Pause and resume in one: ignored without a session or while preparing.
     */
    public void togglePlayPause() {
        if (isPlayerActive() && !isPreparing()) {
            if (isPlaying()) {
                ChannelsLiveData.getInstance().stopPlayback();
                showPausedState(true);
                stopPlayback();
                if (!wasPaused || controlsRequested) {
                    showPlayerControls();
                }
            } else {
                showPausedState(false);
                if (modeInterface == 2) {
                    hideTvInterface();
                }
                removePlayerControls();
                resumePlayerFromLast();
            }
        }
    }

    /**
     * Releases the player and then lets the controls update their play/pause state.
     */
    public void stopPlayback() {
        releaseMediaPlayer();
        notifyPlayPauseControls();
    }

    public void hideInfoChannel() {
        hideInfoChannelPanel(true);
    }

    /**
     * Info key toggle: hides the panel if shown, otherwise clears the menu and shows the panel;
     * ignored without a session.
     */
    public final void showInfoChannel() {
        Log.w("ANT:MainActivity", "showInfoChannel");
        if (isPlayerActive()) {
            if (hasInfoChannel()) {
                hideInfoChannel();
            } else {
                hideTvInterface();
                showInfoChannelPanelLater(true);
            }
        }
    }

    /**
     * Skip forward: outside live mode, with the live programme airing, it returns to live;
     * otherwise it starts the next programme from its start.
     */
    public void showNextChannel() {
        ChannelsLiveData live = ChannelsLiveData.getInstance();
        SourceInfo channel = live.getCurrent();
        if (channel != null) {
            EpgProgram program = live.getLiveProgram();
            long now = ApplicationBase.serverTimeMillis();
            if (live.getPlayMode() != ChannelsLiveData.PlayMode.live && program != null && program.isAiring(now)) {
                playChannel(channel);
            } else {
                EpgProgram nextProgram = live.getNextEpg();
                if (nextProgram != null) {
                    startChannelProgram(channel, nextProgram);
                }
            }
        }
    }

    public void resetProgramGuide() {
        ProgramGuideFragment guide = programGuideFragment;
        if (guide != null) {
            guide.reset();
        }
    }

    /**
     * Each sender builds the app's broadcast with one "what" value for mReceiverBase; this one (1)
     * opens the EPG.
     */
    public static void showEpgBroadcast(Context context) {
        Log.w("ANT:MainActivity", "showEpgBroadcast");
        if (context != null) {
            Intent intent = new Intent("team.halvatv.android.stb.atvcenter.daily.broadcast");
            intent.putExtra("what", 1);
            context.sendBroadcast(intent);
        }
    }

    public static void showInfoChannelBroadcast(Context context) {
        Log.w("ANT:MainActivity", "showInfoChannelBroadcast");
        if (context != null) {
            Intent intent = new Intent("team.halvatv.android.stb.atvcenter.daily.broadcast");
            intent.putExtra("what", 15);
            context.sendBroadcast(intent);
        }
    }

    public static void showTvInterfaceBroadcast(Context context) {
        Log.w("ANT:MainActivity", "showTvInterfaceBroadcast");
        if (context != null) {
            Intent intent = new Intent("team.halvatv.android.stb.atvcenter.daily.broadcast");
            intent.putExtra("what", 10);
            context.sendBroadcast(intent);
        }
    }

    public static void resetPlayerBroadcast(Context context) {
        Log.w("ANT:MainActivity", "resetPlayerBroadcast");
        if (context != null) {
            Intent intent = new Intent("team.halvatv.android.stb.atvcenter.daily.broadcast");
            intent.putExtra("what", 24);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Sends 25 (show the overground). Unlike most senders it has no null check, so the context
     * must be non-null.
     */
    public static void showTvInterfaceOvergroundBroadcast(Context context) {
        Log.w("ANT:MainActivity", "showTvInterfaceOvergroundBroadcast");
        Intent intent = new Intent("team.halvatv.android.stb.atvcenter.daily.broadcast");
        intent.putExtra("what", 25);
        context.sendBroadcast(intent);
    }

    public static void swapChannelsBroadcast(Context context) {
        Log.w("ANT:MainActivity", "swapChannelsBroadcast");
        if (context != null) {
            Intent intent = new Intent("team.halvatv.android.stb.atvcenter.daily.broadcast");
            intent.putExtra("what", 6);
            context.sendBroadcast(intent);
        }
    }

    public static void showEpgSeekNextBroadcast(Context context) {
        Log.w("ANT:MainActivity", "showEpgSeekNextBroadcast");
        if (context != null) {
            Intent intent = new Intent("team.halvatv.android.stb.atvcenter.daily.broadcast");
            intent.putExtra("what", 4);
            context.sendBroadcast(intent);
        }
    }

    public static void unmuteBroadcast(Context context) {
        Log.w("ANT:MainActivity", "unmuteBroadcast");
        if (context != null) {
            Intent intent = new Intent("team.halvatv.android.stb.atvcenter.daily.broadcast");
            intent.putExtra("what", 17);
            context.sendBroadcast(intent);
        }
    }

    public static void resetTvInterfaceBroadcast(Context context) {
        Log.w("ANT:MainActivity", "resetTvInterfaceBroadcast");
        if (context != null) {
            Intent intent = new Intent("team.halvatv.android.stb.atvcenter.daily.broadcast");
            intent.putExtra("what", 21);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Stop playback (11) and play/pause (12) also need a non-null context.
     */
    public static void stopPlayerBroadcast(Context context) {
        Log.w("ANT:MainActivity", "stopPlayerBroadcast");
        Intent intent = new Intent("team.halvatv.android.stb.atvcenter.daily.broadcast");
        intent.putExtra("what", 11);
        context.sendBroadcast(intent);
    }

    public static void playPauseBroadcast(Context context) {
        Log.w("ANT:MainActivity", "playPauseBroadcast");
        Intent intent = new Intent("team.halvatv.android.stb.atvcenter.daily.broadcast");
        intent.putExtra("what", 12);
        context.sendBroadcast(intent);
    }

    public static void muteBroadcast(Context context) {
        Log.w("ANT:MainActivity", "muteBroadcast");
        if (context != null) {
            Intent intent = new Intent("team.halvatv.android.stb.atvcenter.daily.broadcast");
            intent.putExtra("what", 16);
            context.sendBroadcast(intent);
        }
    }

    /**
     * With a real connection: optional restore toast, pending time sync, update checks, session
     * report, and loader work unless an EPG update is pending.
     */
    public final void onConnectionRestored() {
        if (ConnectivityChecks.isConnected(false)) {
            Activity activity = currentActivity;
            if (activity != null && AppSettings.isShowChannelAction(activity)) {
                Activity toastActivity = currentActivity;
                ToastUtils.showInfo(toastActivity, toastActivity.getString(R.string.toast_restoredconnection));
            }
            Activity timeActivity = currentActivity;
            if (timeActivity != null && AppSettings.isTimeSyncPending(timeActivity)) {
                NetworkTimeTask.request(time -> {
                    AppSettings.setTimeSyncPending(currentActivity, false);
                    AppSettings.setServerTime(currentActivity, time.longValue());
                });
            }
            UpdateCheckWork.start(false);
            UpdateAppcenterWork.start();
            reportSession();
            Activity loaderActivity = currentActivity;
            if (loaderActivity != null && AppSettings.isLoaderEnabled(loaderActivity) && !AppSettings.isEpgUpdatePending(this)) {
                LoaderWork.start();
            }
        }
    }

    public void hideTime() {
        if (findViewById(R.id.time_main) != null) {
            findViewById(R.id.time_main).setVisibility(View.GONE);
        }
    }

    public void hideProgramGuide() {
        ProgramGuideFragment guide = programGuideFragment;
        if (guide != null) {
            guide.hide();
        }
    }

    /**
     * Mirror of showOverground: a pending show is cancelled and the hide runs 300 ms later.
     */
    public void hideOverground() {
        Handler current = handler;
        if (current != null) {
            current.removeCallbacks(hideOvergroundRunnable);
            handler.removeCallbacks(showOvergroundRunnable);
            handler.postDelayed(hideOvergroundRunnable, 300L);
        }
    }

    /**
     * The channel load starts before the loaders and update checks.
     */
    public final void firstLoadData() {
        ChannelLoader.load();
        Log.w("ANT:MainActivity", "firstLoadData mPlayerState=" + playerState);
        startLoaders();
    }

    /**
     * Resets the menu's position, passing whether a session exists.
     */
    public void initPositionTvInterface() {
        if (isActivityNotReady()) {
            return;
        }
        Log.w("ANT:MainActivity", "initPositionTvInterface");
        hideInfoChannel();
        FragmentMainTv fragment = tvInterfaceFragment;
        if (fragment != null) {
            fragment.initPosition(isPlayerActive());
        }
    }

    public final void clearTvFragments() {
        FragmentMainTv fragment = tvInterfaceFragment;
        if (fragment != null) {
            fragment.clearFragmentCache();
        }
    }

    /**
     * isDestroyed needs API 17, so older versions test finishing only.
     */
    public final boolean isActivityNotReady() {
        if (Build.VERSION.SDK_INT > 16) {
            return isFinishing() || isDestroyed();
        }
        return isFinishing();
    }

    /**
     * Posted so the start-up decision runs after the current setup completes.
     */
    public final void initInterface() {
        handler.post(initInterfaceRunnable);
    }

    /**
     * observeForever has no lifecycle owner; prepareExit or onDestroy removes this observer.
     */
    public final void startLoaders() {
        // Loader work follows its setting; update checks need a connection, but the update
        // observer is added in every case.
        Activity activity = currentActivity;
        if (activity != null && AppSettings.isLoaderEnabled(activity)) {
            LoaderWork.start();
        }
        if (ConnectivityChecks.isConnected(false)) {
            UpdateStateHolder.getInstance().check();
            UpdateCheckWork.start(false);
        }
        UpdateStateHolder.getInstance().observeForever(updateObserver);
    }

    /**
     * Clears the guide, info panel, menu and controls; the controls are removed also when the
     * fragment exists outside mode 3.
     */
    public final void hideTvInterface() {
        if (isActivityNotReady()) {
            return;
        }
        findViewById(R.id.text_empty).setVisibility(View.INVISIBLE);
        Log.w("ANT:MainActivity", "hideTvInterface");
        resetProgramGuide();
        hideProgramGuide();
        hideInfoChannel();
        if (modeInterface == 2) {
            removeTvInterface(false, true);
        }
        if (modeInterface == 3 || playerControls != null) {
            removePlayerControls();
        }
    }

    /**
     * Restarts the surface delay only if one is configured.
     */
    public final void restartDelay() {
        if (AppSettings.getDelayValue(currentActivity) > 0.0F) {
            aspectView.restartDelay();
        }
    }

    public static void hidePlayerControlsBroadcast(Context context) {
        Log.w("ANT:MainActivity", "hidePlayerControlsBroadcast");
        Intent intent = new Intent("team.halvatv.android.stb.atvcenter.daily.broadcast");
        intent.putExtra("what", 29);
        context.sendBroadcast(intent);
    }

    public static void showEpgSeekPrevBroadcast(Context context) {
        Log.w("ANT:MainActivity", "showEpgSeekPrevBroadcast");
        if (context != null) {
            Intent intent = new Intent("team.halvatv.android.stb.atvcenter.daily.broadcast");
            intent.putExtra("what", 5);
            context.sendBroadcast(intent);
        }
    }

    public static void showEpgNextBroadcast(Context context) {
        Log.w("ANT:MainActivity", "showEpgNextBroadcast");
        if (context != null) {
            Intent intent = new Intent("team.halvatv.android.stb.atvcenter.daily.broadcast");
            intent.putExtra("what", 2);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Sends the session details once per pending flag: an IP lookup runs on the thread pool, and
     * on success the user, tags and device details are set and the flag is cleared; on error the
     * flag stays so a later call retries.
     */
    public final void reportSession() {
        if (currentActivity != null && ConnectivityChecks.isConnected(false) && AppSettings.isSessionReportPending(currentActivity)) {
            new IpLookupTask(currentActivity, new IpLookupTask.IpLookupListener() {
                @Override
                public void onSuccess(IpInfo info) {
                    Activity activity = ActivityMain.currentActivity;
                    if (activity != null) {
                        String email = AppSettings.getPrefString(activity, "email", "");
                        String telegram = AppSettings.getPrefString(ActivityMain.currentActivity, "telegram", "");
                        User user = new User();
                        user.setId(DeviceInfo.getDeviceId(ActivityMain.currentActivity));
                        user.setUsername(DeviceInfo.getDeviceId(ActivityMain.currentActivity));
                        user.setIpAddress(info.ipAddress);
                        Map<String, String> extra = DeviceInfo.getHeaders(ActivityMain.currentActivity, false, true);
                        // The auth header is removed from the map and its value re-added under the
                        // key "Ath-Id" when present.
                        extra.remove("Auth-Id");
                        if (!TextUtils.isEmpty(DeviceInfo.getAuthId(ActivityMain.currentActivity))) {
                            extra.put("Ath-Id", DeviceInfo.getAuthId(ActivityMain.currentActivity));
                        }
                        if (!TextUtils.isEmpty(info.asNumber)) {
                            extra.put("As-Number", info.asNumber);
                        }
                        if (!TextUtils.isEmpty(info.countryName)) {
                            extra.put("Country-Name", info.countryName);
                        }
                        if (!TextUtils.isEmpty(email)) {
                            extra.put("Email", email);
                            Sentry.setTag("Email", email);
                            user.setEmail(email);
                        }
                        if (!TextUtils.isEmpty(telegram)) {
                            // A handle not starting with "http" gets a fixed prefix before it is
                            // stored.
                            if (!telegram.startsWith("http")) {
                                telegram = "https://t.me/" + telegram;
                            }
                            extra.put("Telegram-Nickname", telegram);
                            Sentry.setTag("Telegram-Nickname", telegram);
                        }
                        if (extra != null) {
                            try {
                                user.setOthers(extra);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Sentry.setUser(user);
                        for (Pair pair : DeviceInfo.getTags(ActivityMain.currentActivity, true, false)) {
                            Sentry.setTag((String) pair.first, (String) pair.second);
                        }
                        Sentry.setTag(ActivityMain.this.getString(R.string.header_density),
                                DeviceInfo.getDensityName(ActivityMain.currentActivity));
                        Sentry.setTag(ActivityMain.this.getString(R.string.setting_info_screensize_title), DeviceInfo.getScreenSize());
                        Sentry.setTag(ActivityMain.this.getString(R.string.setting_info_xfactor_title),
                                Float.toString(ActivityMain.this.getResources().getDisplayMetrics().density));
                        Sentry.setTag("environment", "daily".toLowerCase());
                        Sentry.setTag("As-Number", info.asNumber);
                        Sentry.setTag("Country-Name", info.countryName);
                        Sentry.setTag("Public-Ip", info.ipAddress);
                        AppSettings.setSessionReportPending(ActivityMain.currentActivity, false);
                    }
                }

                @Override
                public void onError() {}
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Opens the menu (mode 2) only while this activity is on top, the mode is not already 2 and
     * the OK throttle is ready; the guide fragment is created once, and the menu fragment is
     * created or shown again.
     */
    public final void showTvInterface(boolean position) {
        if (isActivityNotReady()) {
            Log.w("ANT:MainActivity", "showTvInterface isActivityNotReady");
            return;
        }
        ActivityManager activityManager = (ActivityManager) getSystemService("activity");
        if (activityManager != null && Build.VERSION.SDK_INT > 19) {
            String className = activityManager.getRunningTasks(2).get(0).topActivity.getClassName();
            if (!className.equalsIgnoreCase(ActivityMain.class.getName())) {
                Log.w("ANT:MainActivity", "showTvInterface topActivityName =" + className);
                return;
            }
        }
        Log.w("ANT:MainActivity", "showTvInterface: " + position);
        hideInfoChannel();
        removePlayerControls();
        if (modeInterface != 2 && remoteKeyRepeater.isReady()) {
            modeInterface = 2;
            FragmentManager manager = getSupportFragmentManager();
            if (manager != null) {
                // The guide fragment is created only the first time and put into the top container
                // with a back-stack entry.
                if (programGuideFragment == null && Build.VERSION.SDK_INT > 19 && !(programGuideFragment = ProgramGuideFragment.newInstance()).isAdded()) {
                    manager.beginTransaction().replace(R.id.top_frame_container, programGuideFragment)
                            .addToBackStack(null).commitAllowingStateLoss();
                }
                if (tvInterfaceFragment == null) {
                    if (!(tvInterfaceFragment = FragmentMainTv.newInstance(isPlayerActive())).isAdded()) {
                        manager.beginTransaction()
                                .setCustomAnimations(R.animator.base_fragment_enter,
                                R.animator.base_fragment_exit_smooth).add(R.id.frame_container, tvInterfaceFragment)
                                .commitAllowingStateLoss();
                    }
                    // onShown is posted so it runs after the add transaction.
                    handler.post(() -> tvInterfaceFragment.onShown());
                } else {
                    manager.beginTransaction()
                            .setCustomAnimations(R.animator.base_fragment_enter, R.animator.base_fragment_exit_smooth)
                            .show(tvInterfaceFragment).commitAllowingStateLoss();
                    tvInterfaceFragment.restore();
                    if (position) {
                        initPositionTvInterface();
                    }
                }
                findViewById(R.id.time_main).setVisibility(View.GONE);
            }
            // Without a session the overground hides; with one it shows behind the menu.
            if (isNotActivated()) {
                hideOverground();
            } else {
                showOverground();
            }
            tvInterfaceFragment.focus();
            return;
        }
        // Reached when the mode is already 2 or the throttle is not ready; nothing changes.
        Log.w("ANT:MainActivity", "showTvInterface mModeInterface =2 mRepeatKeyEvenSkip.isReady() " + remoteKeyRepeater.isReady());
    }

    public VolumeController getVolumeController() {
        return volumeController;
    }

    /**
     * The list matches changeAudiotrack's indexes: with a disable option, index 0 is "disable" and
     * tracks follow from 1. Example: two tracks give ["disable", name 1, name 2]. Without a ready
     * player the list is empty.
     */
    public ArrayList<String> getAudioTrackNames() {
        ArrayList<String> list = new ArrayList<>();
        try {
            if (hasPlayer()) {
                ArrayList<TrackInfo> audioTracks = player.getTracksByType(2);
                if (player.hasTracksOfType(2)) {
                    list.add(getString(R.string.disable));
                }
                Iterator<TrackInfo> iterator = audioTracks.iterator();
                int index = 1;
                while (iterator.hasNext()) {
                    TrackInfo track = iterator.next();
                    list.add(player.getTrackName(index, track));
                    index++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Any existing panel is removed first, then a panel for the current channel is added and its
     * hide is scheduled 4 s later.
     */
    public final void showInfoChannelPanel(boolean animated) {
        if (isActivityNotReady()) {
            return;
        }
        SourceInfo channel = ChannelsLiveData.getInstance().getCurrent();
        Log.w("ANT:MainActivity", "showInfoChannel: " + animated + " virtualChannel " + (channel != null));
        hideInfoChannelPanel(animated);
        if (channel != null) {
            if (channelInfoFragment == null) {
                channelInfoFragment = ChannelInfoFragment.create(channel);
            }
            FragmentManager manager = getSupportFragmentManager();
            if (manager != null) {
                Fragment fragment = channelInfoFragment;
                if (fragment != null && !fragment.isAdded()) {
                    // A panel in a top corner hides the clock, which hideInfoChannelPanel shows
                    // again.
                    if ((AppSettings.getPanelMode(currentActivity).equalsIgnoreCase("topright") || AppSettings.getPanelMode(currentActivity).equalsIgnoreCase("topleft"))
                            && AppSettings.isShowTime(currentActivity)) {
                        findViewById(R.id.time_main).setVisibility(View.GONE);
                    }
                    FragmentTransaction transaction = manager.beginTransaction();
                    if (animated) {
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    }
                    transaction.add(R.id.frame_container, channelInfoFragment);
                    transaction.commitAllowingStateLoss();
                }
            }
            handler.postDelayed(hideInfoChannelRunnable, 4000L);
        }
    }

    /**
     * Needs a non-null player. With a disable option, no selection gives 0 and a track at list
     * position 1 gives 2; without it, no selection gives -1 and the position is returned as is.
     */
    public int getSelectedAudioIndex() {
        boolean disableOption = player.hasTracksOfType(2);
        ArrayList<TrackInfo> audioTracks = player.getTracksByType(2);
        TrackInfo selectedTrack = player.getSelectedTrack(2);
        int selectedIndex = disableOption ? 0 : -1;
        if (selectedTrack != null) {
            for (int i = 0; i < audioTracks.size(); i++) {
                if (audioTracks.get(i).getGroupIndex() == selectedTrack.getGroupIndex() && audioTracks.get(i).getTrackIndex() == selectedTrack.getTrackIndex()) {
                    selectedIndex = disableOption ? i + 1 : i;
                }
            }
        }
        return selectedIndex;
    }

    /**
     * Never returns null: an empty PlaybackInfo stands in when nothing plays, and the URL is
     * filled only while playing.
     */
    public PlaybackInfo getPlaybackInfo() {
        PlaybackInfo info;
        if (player != null && isPlaying()) {
            info = player.getPlaybackInfo();
        } else {
            info = null;
        }
        if (info == null) {
            info = new PlaybackInfo();
        }
        if (player != null && isPlaying()) {
            info.url = player.url;
        }
        return info;
    }

    /**
     * Stores the music stream volume, but only while a player exists.
     */
    public void readCurrentVolume() {
        if (player != null) {
            currentVolume = volumeController.audioManager.getStreamVolume(3);
        }
    }

    public boolean hasAudioTracks() {
        return hasPlayer() && player.getTracksByType(2).size() > 0;
    }

    /**
     * Makes sure the menu is up and reloaded, then applies the two-step exit when the confirm
     * feature is on and not running as launcher: the first call arms it with a toast, and a second
     * call within 5 s exits unless the key is repeating.
     */
    public void exitApp() {
        Log.w("ANT:MainActivity", "exitApp");
        if (modeInterface != 2 || tvInterfaceFragment == null) {
            showTvInterface(false);
        }
        if (tvInterfaceFragment != null) {
            Log.w("ANT:MainActivity", "exitApp exitOnMain");
            tvInterfaceFragment.clearFragmentCache();
            tvInterfaceFragment.reloadMenu();
            if (FeatureFlags.isExitConfirmEnabled() && !DeviceInfo.isLauncher(this)) {
                if (!canExit) {
                    Log.w("ANT:MainActivity", "exitApp mCanExit");
                    if (isActive() && !isDestroyed() && !inBackground) {
                        ToastUtils.showWarning(getBaseContext(), getString(R.string.toast_exit));
                    }
                    canExit = true;
                    if (handler == null) {
                        handler = new Handler();
                    }
                    handler.removeCallbacks(clearCanExitRunnable);
                    handler.postDelayed(clearCanExitRunnable, 5000L);
                } else if (!keyRepeated) {
                    exitAppFinal();
                }
            }
        }
    }

    /**
     * The engine of the current holder, otherwise the configured default.
     */
    public PlayerType getPlayerEngine() {
        EngineHolder holder = engineHolder;
        if (holder != null) {
            return holder.getEngine();
        }
        return AppSettings.getPlayerEngine(this);
    }

    /**
     * The overground is hidden and any queued panel show is replaced by the one requested here.
     */
    public final void showInfoChannelPanelLater(boolean animated) {
        hideOverground();
        Handler current = handler;
        if (current != null) {
            current.removeCallbacks(showInfoPanelAnimatedRunnable);
            handler.removeCallbacks(showInfoPanelRunnable);
            handler.post(animated ? showInfoPanelAnimatedRunnable : showInfoPanelRunnable);
        }
    }

    /**
     * Opens EPG screens. From the menu it uses the selected card's channel (request 1001);
     * otherwise it uses the current channel with request 1016 in video-only mode while playing, or
     * 1006 else. showDetail prefers the detail screen over the list.
     */
    public final void showEpg(boolean showDetail) {
        if (isActivityNotReady()) {
            return;
        }
        resetProgramGuide();
        Log.w("ANT:MainActivity", "showEpg showDetail:" + showDetail + " mModeInterface:" + modeInterface);
        int requestCode = 0;
        int mode = modeInterface;
        // A menu with no channel card selected falls through to the current channel with request
        // 1001.
        if (mode == 2) {
            showOverground();
            requestCode = 1001;
            ChannelItem2 item = null;
            FragmentMainTv fragment = tvInterfaceFragment;
            if (fragment != null && fragment.getSelectedItem() instanceof ChannelItem2) {
                item = (ChannelItem2) tvInterfaceFragment.getSelectedItem();
            }
            if (item != null) {
                EpgProgram program = ProgrammeTimeline.findCurrent(item.getChannel(), AppSettings.getTimeFormat(this));
                program.loadDetails(this);
                if (!showDetail) {
                    if (FeatureFlags.isEpgListEnabled(this)) {
                        tvInterfaceFragment.openPosterScreen();
                    } else if (FeatureFlags.isEpgDetailEnabled(this) && !program.isFuture()) {
                        ActivityPoster.start(this, item.getChannel(), isPlayerActive(), ActivityPoster.PosterType.EPGDETAIL, 1001);
                    }
                } else if (FeatureFlags.isEpgDetailEnabled(this) && !program.isFuture()) {
                    ActivityPoster.start(this, item.getChannel(), isPlayerActive(), ActivityPoster.PosterType.EPGDETAIL, 1001);
                } else if (FeatureFlags.isEpgListEnabled(this)) {
                    tvInterfaceFragment.openPosterScreen();
                }
                return;
            }
        } else if (mode != 3 && isPlaying()) {
            if (modeInterface == 1 && isPlaying()) {
                requestCode = 1016;
            }
        } else {
            requestCode = 1006;
        }
        SourceInfo channel = ChannelsLiveData.getInstance().getCurrent();
        // The current-channel path needs both a channel and a session; the guide position and size
        // are saved before the screen opens.
        if (channel != null && isPlayerActive()) {
            showOverground();
            ActivityPoster.rememberSelection(AppSettings.getEpgStart(currentActivity).intValue(), AppSettings.getEpgWidth(currentActivity), AppSettings.getEpgHeight(currentActivity));
            EpgProgram program = ProgrammeTimeline.findCurrent(channel, AppSettings.getTimeFormat(this));
            program.loadDetails(this);
            if (!showDetail) {
                if (FeatureFlags.isEpgListEnabled(this)) {
                    ActivityPoster.start(this, channel, isPlayerActive(), 100, requestCode);
                } else if (FeatureFlags.isEpgDetailEnabled(this) && !program.isFuture()) {
                    ActivityPoster.start(this, channel, isPlayerActive(), ActivityPoster.PosterType.EPGDETAIL, requestCode);
                }
            } else if (FeatureFlags.isEpgDetailEnabled(this) && !program.isFuture()) {
                ActivityPoster.start(this, channel, isPlayerActive(), ActivityPoster.PosterType.EPGDETAIL, requestCode);
            } else if (FeatureFlags.isEpgListEnabled(this)) {
                ActivityPoster.start(this, channel, isPlayerActive(), 100, requestCode);
            }
        }
    }

    public static void showEpgPrevBroadcast(Context context) {
        Log.w("ANT:MainActivity", "showEpgPrevBroadcast");
        if (context != null) {
            Intent intent = new Intent("team.halvatv.android.stb.atvcenter.daily.broadcast");
            intent.putExtra("what", 3);
            context.sendBroadcast(intent);
        }
    }

    public void refreshGuideHeader() {
        if (programGuideFragment != null) {
            BrowseSupportFragmentCustom custom = tvInterfaceFragment;
            if (custom != null && custom.isShowingHeaders() && tvInterfaceFragment.canMoveUpFromSelected()) {
                showGuideForHeader(tvInterfaceFragment.getSelectedPosition());
            }
        }
    }

    public void selectTvFragment(int index) {
        FragmentMainTv fragment = tvInterfaceFragment;
        if (fragment != null) {
            fragment.selectFragmentPosition(index);
        }
    }

    public static void hideOvergroundBroadcast(Context context) {
        Log.w("ANT:MainActivity", "hideOvergroundBroadcast");
        if (context != null) {
            Intent intent = new Intent("team.halvatv.android.stb.atvcenter.daily.broadcast");
            intent.putExtra("what", 13);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Live start from settings: the exit arm is cleared, the channel is found as in
     * restoreChannelRunnable, and without a channel the menu opens with no session. An empty link
     * does nothing.
     */
    public void playLiveVideo(boolean showInfo) {
        String linkedChannel = AppSettings.getLinkedChannel(currentActivity);
        ArrayList<String> linkedNames = AppSettings.getLinkedNames(currentActivity);
        ArrayList<String> linkedNumbers = AppSettings.getLinkedNumbers(currentActivity);
        canExit = false;
        Log.w("ANT:MainActivity", "playVideo live linkedChannelName=" + linkedChannel);
        if (!TextUtils.isEmpty(linkedChannel)) {
            SourceInfo channel = ChannelsLiveData.getInstance().getCurrent();
            ArrayList<SourceInfo> recentChannels = ChannelsLiveData.getInstance().getRecentChannels();
            if (recentChannels != null && !recentChannels.isEmpty() && channel == null) {
                channel = recentChannels.get(0);
            }
            if (!TextUtils.isEmpty(linkedChannel.trim()) && !linkedNames.isEmpty() && !linkedNumbers.isEmpty() && channel == null) {
                channel = ChannelsLiveData.getInstance().findByLinks(linkedNames.get(linkedNames.size() - 1), linkedNumbers.get(linkedNumbers.size() - 1));
            }
            if (channel != null) {
                setPlayerState(PlayerState.PREPARING);
                startVideo(channel, showInfo);
            } else {
                setPlayerState(PlayerState.NOT_ACTIVATE);
                Log.e("ANT:MainActivity", "playVideo live virtualChannel is null");
                showTvInterfaceNow();
            }
        }
    }

    /**
     * Menu key action from settings. Without a session only the programme list can open. From the
     * controls it returns to video when the action is the controls, and in the menu the channel
     * list action closes the menu.
     */
    public void customDpadMenu() {
        Log.w("ANT:MainActivity", "customDpadMenu mRepeated " + keyRepeated);
        PanelMode action = AppSettings.getNavigationMenu(this);
        if (action != PanelMode.off) {
            if (playerState == PlayerState.NOT_ACTIVATE) {
                if (action == PanelMode.programslist) {
                    showEpg(keyRepeated);
                }
                return;
            }
            if (action == PanelMode.playercontrols && !isPlayerActive()) {
                return;
            }
            int mode = modeInterface;
            if (mode != 2) {
                if (mode == 3) {
                    if (!isStopped()) {
                        removePlayerControls();
                    }
                    if (action == PanelMode.playercontrols) {
                        return;
                    }
                }
            } else if (action == PanelMode.channelslist) {
                removeTvInterface(false, true);
                return;
            }
            switch (action) {
                case channelslist:
                    showTvInterfaceNow();
                    break;
                case playercontrols:
                    showPlayerControls();
                    break;
                case programslist:
                    showEpg(keyRepeated);
                    break;
                default:
                    break;
            }
        }
    }

    public static void hideTvInterfaceBroadcast(Context context) {
        Log.w("ANT:MainActivity", "hideTvInterfaceBroadcast");
        if (context != null) {
            Intent intent = new Intent("team.halvatv.android.stb.atvcenter.daily.broadcast");
            intent.putExtra("what", 14);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Closes modal screens and sends what=28, so the running main screen tears itself down and
     * shows the splash.
     */
    public static void openSplash(Activity activity) {
        Log.w("ANT:MainActivity", "openSplash");
        if (activity != null) {
            ModalActivity.closeBroadcast(activity);
            Intent intent = new Intent("team.halvatv.android.stb.atvcenter.daily.broadcast");
            intent.putExtra("what", 28);
            activity.sendBroadcast(intent);
        }
    }

    /**
     * Uses the back-arrow offset from resources.
     */
    public void showGuideForHeader(int position) {
        showGuideForHeader(position, getResources().getDimensionPixelOffset(R.dimen.arrow_back_x));
    }

    /**
     * A panel created but not yet added is left alone and its hide retried in 4 s; an added panel
     * is removed and the reference cleared. A top-corner panel brings the clock back.
     */
    public void hideInfoChannelPanel(boolean animated) {
        if (isActivityNotReady()) {
            return;
        }
        StringBuilder builder = new StringBuilder().append("InfoChannel remove: ").append(animated).append(" null ")
                .append(channelInfoFragment == null).append(" isAdded ");
        Fragment fragment = channelInfoFragment;
        Log.w("ANT:MainActivity",
                builder.append(fragment != null ? (Object) Boolean.valueOf(fragment.isAdded()) : "null").toString());
        handler.removeCallbacks(hideInfoChannelRunnable);
        FragmentManager manager = getSupportFragmentManager();
        Fragment infoFragment = channelInfoFragment;
        if (infoFragment != null && !infoFragment.isAdded()) {
            handler.postDelayed(hideInfoChannelRunnable, 4000L);
            if ((AppSettings.getPanelMode(currentActivity).equalsIgnoreCase("topright") || AppSettings.getPanelMode(currentActivity).equalsIgnoreCase("topleft"))
                    && AppSettings.isShowTime(currentActivity)) {
                findViewById(R.id.time_main).setVisibility(View.VISIBLE);
            }
        } else if (manager != null && channelInfoFragment != null) {
            if ((AppSettings.getPanelMode(currentActivity).equalsIgnoreCase("topright") || AppSettings.getPanelMode(currentActivity).equalsIgnoreCase("topleft"))
                    && AppSettings.isShowTime(currentActivity)) {
                findViewById(R.id.time_main).setVisibility(View.VISIBLE);
            }
            FragmentTransaction transaction = manager.beginTransaction();
            if (animated) {
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            }
            transaction.remove(channelInfoFragment);
            transaction.commitAllowingStateLoss();
            channelInfoFragment = null;
        }
    }

    /**
     * The guide shows only if the header list is still at that position when the post runs, and
     * hides 100 ms later when the selection cannot move up.
     */
    public void showGuideForHeader(int position, int offset) {
        ensureTopFragment();
        if (programGuideFragment != null && tvInterfaceFragment != null) {
            ActivityMain main = this;
            handler.post(() -> {
                if (tvInterfaceFragment.isShowingHeaders() && tvInterfaceFragment.getSelectedPosition() == position) {
                    programGuideFragment.showForHeader(main, offset);
                } else {
                    hideProgramGuide();
                }
            });
            handler.postDelayed(() -> {
                if (!tvInterfaceFragment.canMoveUpFromSelected()) {
                    hideProgramGuide();
                }
            }, 100L);
        }
    }

    /**
     * OK action from settings in video-only mode: channel list or controls.
     */
    public void customDpadOk() {
        Log.w("ANT:MainActivity", "customDpadOk");
        switch (AppSettings.getNavigationOk(this)) {
            case channelslist:
                showTvInterfaceNow();
                break;
            case playercontrols:
                showPlayerControls();
                break;
            default:
                break;
        }
    }

    /**
     * Resets the reload counter and any pending reload, clears the queue and the error or pause
     * views, then switches to the previous channel, with held presses throttled.
     */
    public void channelPrev(boolean repeat) {
        adsCounter = 0;
        Handler current = handler;
        if (current != null) {
            current.removeCallbacks(reloadVideoRunnable);
        }
        Log.w("ANT:MainActivity", "channelPrev");
        ChannelsLiveData.getInstance().clearQueue();
        hideStreamError();
        showPausedState(false);
        channelNavRepeater.schedule();
        if (!repeat || repeat && channelSwitchRepeater.isReady()) {
            channelSwitchRepeater.schedule();
            SourceInfo channel = ChannelsLiveData.getInstance().getPrevious();
            if (channel != null) {
                ChannelsLiveData.getInstance().playChannel(channel);
                // The info panel animates only for a single press when the switch count is 0.
                showInfoChannelPanelLater(!repeat && channelSwitchRepeater.getCount() == 0);
            }
        }
    }

    /**
     * Showing is delayed 700 ms; hiding cancels that pending show and clears the icon, text and
     * status slots at once.
     */
    public final void showPausedState(boolean paused) {
        if (paused) {
            handler.postDelayed(showPausedStateRunnable, 700L);
        } else {
            handler.removeCallbacks(showPausedStateRunnable);
            playerStateIcon.setVisibility(View.GONE);
            pauseMessage.setVisibility(View.GONE);
            pauseMessage.setSelected(false);
            pauseMessage.setMarqueeRepeatLimit(0);
            StatusLiveData statusLiveData = StatusLiveData.getInstance();
            statusLiveData.update(0, String.valueOf(R.drawable.ic_empty));
            statusLiveData.update(1, "");
        }
    }

    /**
     * Plays a channel with the info panel, unless it is already current and playing.
     */
    public void playChannel(SourceInfo channel) {
        startVideo(channel, true);
    }

    public static void aspectBroadcast(Context context) {
        Log.w("ANT:MainActivity", "aspectBroadcast");
        if (context != null) {
            Intent intent = new Intent("team.halvatv.android.stb.atvcenter.daily.broadcast");
            intent.putExtra("what", 19);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Index 0 with a disable option removes the track, and other values shift down by one.
     * Example: index 2 with the option selects list track 1. An index beyond the list selects
     * nothing, but the original index is still saved for the channel and engine.
     */
    public void changeAudiotrack(int selectedIndex) {
        if (hasPlayer()) {
            ArrayList<TrackInfo> audioTracks = player.getTracksByType(2);
            int savedIndex = selectedIndex;
            boolean selectTrack = true;
            // index 0 stands for the "disable" entry when the player offers it
            if (player.hasTracksOfType(2)) {
                if (selectedIndex == 0) {
                    player.removeTrack(2);
                    selectTrack = false;
                } else {
                    selectedIndex--;
                }
            }
            if (selectTrack && audioTracks.size() > selectedIndex) {
                TrackInfo track = audioTracks.get(selectedIndex);
                player.selectTrack(track);
            }
            SourceInfo channel = ChannelsLiveData.getInstance().getCurrent();
            if (channel != null) {
                AppSettings.saveAudioTrack(this, channel, getPlayerEngine().getKey(), savedIndex);
            }
        }
    }

    public static void changeAudiotrackBroadcast(Context context, int track) {
        Log.w("ANT:MainActivity", "changeAudiotrackBroadcast " + track);
        if (context != null) {
            Intent intent = new Intent("team.halvatv.android.stb.atvcenter.daily.broadcast");
            intent.putExtra("what", 23);
            intent.putExtra("audiotrack", track);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Past programmes start from their beginning when within the archive length, otherwise from
     * the oldest point of the archive plus 1000 ms; current and future programmes start from their
     * start time. Without a channel the menu opens.
     */
    public void startChannelProgram(SourceInfo channel, EpgProgram program) {
        program.loadDetails(this);
        if (channel != null) {
            if (program.getEndTime() < ApplicationBase.serverTimeMillis()) {
                if (channel.getSecondsSince(program.getStartTime()) < channel.getArchiveLength()) {
                    startChannelAt(channel, program.getStartTime().longValue(), true);
                } else {
                    startChannelAt(channel, ApplicationBase.serverTimeMillis() - channel.getArchiveDepth() + 1000L, true);
                }
            } else {
                startChannelAt(channel, program.getStartTime().longValue(), true);
            }
        } else {
            Log.w("ANT:MainActivity", "showTvInterface555");
            showTvInterfaceNow();
        }
    }

    public static void switchChannelNumberBroadcast(Context context, String number) {
        Log.w("ANT:MainActivity", "switchChannelNumberBroadcast");
        if (context != null) {
            Intent intent = new Intent("team.halvatv.android.stb.atvcenter.daily.broadcast");
            intent.putExtra("what", 20);
            intent.putExtra("value", number);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Black background behind the video once an aspect mode is applied.
     */
    public void applyAspectMode(SourceInfo channel) {
        AbstractPlayer current = player;
        if (current != null) {
            current.setAspectMode(resolveAspectMode(this, channel));
            rootView.setBackgroundColor(-16777216);
        }
    }

    /**
     * Back action from settings in video-only mode: channel list, controls or last channel.
     */
    public void customDpadBack() {
        Log.w("ANT:MainActivity", "customDpadBack");
        switch (AppSettings.getNavigationBack(this)) {
            case channelslist:
                showTvInterfaceNow();
                break;
            case playercontrols:
                showPlayerControls();
                break;
            case lastchannel:
                swapChannels();
                break;
            default:
                break;
        }
    }

    /**
     * Makes sure the guide fragment is in the top container, unless an action dialog holds it.
     */
    public final void ensureTopFragment() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager != null && actionDialog == null) {
            if (programGuideFragment == null) {
                if (!(programGuideFragment = ProgramGuideFragment.newInstance()).isAdded()) {
                    manager.beginTransaction().replace(R.id.top_frame_container, programGuideFragment)
                            .addToBackStack(null).commitAllowingStateLoss();
                }
            } else if (!(manager.findFragmentById(R.id.top_frame_container) instanceof ProgramGuideFragment)) {
                Fragment fragment = programGuideFragment;
                if (fragment != null && !fragment.isAdded()) {
                    manager.beginTransaction().replace(R.id.top_frame_container, programGuideFragment)
                            .addToBackStack(null).commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Choosing the channel that already plays just hides the menu; otherwise it starts with the
     * info panel. null also hides the menu while a session exists.
     */
    public void selectChannel(SourceInfo channel) {
        adsCounter = 0;
        Handler current = handler;
        if (current != null) {
            current.removeCallbacks(reloadVideoRunnable);
        }
        ChannelsLiveData live = ChannelsLiveData.getInstance();
        live.clearQueue();
        if (channel != null) {
            if (live.isCurrent(channel) && isPlaying()) {
                if (isPlayerActive()) {
                    hideTvInterface();
                }
            } else {
                startChannel(channel, true);
            }
        } else if (isPlayerActive()) {
            hideTvInterface();
        }
    }

    /**
     * Full exit, skipped when running as launcher: prepareExit, then the widest finish the API
     * level allows, then the process ends.
     */
    public void exitAppFinal() {
        Log.w("ANT:MainActivity", "exitApp final");
        if (!DeviceInfo.isLauncher(this)) {
            prepareExit();
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 21) {
                finishAndRemoveTask();
            } else if (sdk >= 16) {
                finishAffinity();
            } else {
                finish();
            }
            System.exit(0);
        }
    }

    /**
     * Starts live from the beginning, 0 meaning no start time.
     */
    public void startChannel(SourceInfo channel, boolean showInfo) {
        startChannelAt(channel, 0L, showInfo);
    }

    /**
     * Every channel start passes through the ads controller, whose onPlay callback calls
     * playVideo.
     */
    public void startChannelAt(SourceInfo channel, long startTime, boolean showInfo) {
        AdsController controller = adsController;
        if (controller != null && channel != null) {
            controller.play(channel, startTime, showInfo);
        }
    }

    /**
     * Registers one guided step in the top container; it is ignored while another is registered.
     */
    public void setOtherFragment(EpgGuidedStep fragment) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager != null && actionDialog == null) {
            actionDialog = fragment;
            if (fragment != null && !fragment.isAdded()) {
                manager.beginTransaction().add(R.id.top_frame_container, actionDialog).addToBackStack(null)
                        .commitAllowingStateLoss();
            }
            resetProgramGuide();
        }
    }

    /**
     * Stores the mode and shows the guide for the selected card; skipped while a dialog is up or
     * when the guide is already loaded in that mode.
     */
    public void setPendingMode(int mode) {
        pendingMode = mode;
        if (actionDialog != null) {
            resetProgramGuide();
            return;
        }
        ProgramGuideFragment guide = programGuideFragment;
        if (guide != null && mode == guide.mode && guide.isLoaded()) {
            return;
        }
        ensureTopFragment();
        ProgramGuideFragment currentGuide = programGuideFragment;
        if (currentGuide != null && modeInterface == 2 && tvInterfaceFragment != null) {
            if (currentGuide.mode != mode) {
                currentGuide.reset();
            }
            ChannelItem2 item = tvInterfaceFragment.getSelectedItem() instanceof ChannelItem2 ? (ChannelItem2) tvInterfaceFragment.getSelectedItem() : null;
            if (item != null) {
                SourceInfo channel = item.getChannel();
                if (channel != null) {
                    programGuideFragment.show(this, channel, mode);
                }
            }
        }
    }

    /**
     * Hides rather than removes the menu fragment so it keeps its state; mode returns to 1 only
     * while a session exists.
     */
    public void removeTvInterface(boolean smooth, boolean byUser) {
        if (isActivityNotReady()) {
            return;
        }
        Log.w("ANT:MainActivity", "removeTvInterface");
        hideInfoChannel();
        FragmentManager manager = getSupportFragmentManager();
        if (manager != null && tvInterfaceFragment != null) {
            manager.beginTransaction()
                    .setCustomAnimations(R.animator.base_fragment_enter,
                    smooth ? R.animator.base_fragment_exit_smooth : R.animator.base_fragment_exit).hide(tvInterfaceFragment)
                    .commitAllowingStateLoss();
            if (isPlayerActive()) {
                tvInterfaceFragment.onHidden();
                modeInterface = 1;
            }
        }
    }

    /**
     * A card with EPG data closes the menu smoothly and opens the programme list or, for a
     * non-future programme, the detail screen.
     */
    public void onProgramSelected(ChannelItem2 item) {
        if (item.hasEpg()) {
            removeTvInterface(true, false);
            resetProgramGuide();
            if (FeatureFlags.isEpgListEnabled(this)) {
                ActivityPoster.start(this, item.getChannel(), isPlayerActive(), 100, 1001);
            } else if (FeatureFlags.isEpgDetailEnabled(this) && !item.getProgram().isFuture()) {
                ActivityPoster.start(this, item.getChannel(), isPlayerActive(), ActivityPoster.PosterType.EPGDETAIL, 1001);
            }
        }
    }

    /**
     * Same steps as channelPrev toward the next channel.
     */
    public void channelNext(boolean repeat) {
        adsCounter = 0;
        Handler current = handler;
        if (current != null) {
            current.removeCallbacks(reloadVideoRunnable);
        }
        Log.w("ANT:MainActivity", "channelNext");
        ChannelsLiveData.getInstance().clearQueue();
        hideStreamError();
        showPausedState(false);
        channelNavRepeater.schedule();
        if (!repeat || repeat && channelSwitchRepeater.isReady()) {
            channelSwitchRepeater.schedule();
            SourceInfo channel = ChannelsLiveData.getInstance().getNextChannel();
            if (channel != null) {
                ChannelsLiveData.getInstance().playChannel(channel);
                showInfoChannelPanelLater(!repeat && channelSwitchRepeater.getCount() == 0);
            }
        }
    }

    /**
     * Auto-start is turned off so the stream does not start before the player is attached to the
     * surface and callbacks.
     */
    public final void createPlayer(PlayerType engine) {
        engineHolder = new EngineHolder(this, engine, playerCallbacks, AppSettings.getBufferSize(this));
        player = engineHolder.build();
        player.setAutoStart(false);
        attachPlayerListeners();
    }

    /**
     * Skipped when the channel is already current and playing; otherwise the state becomes
     * PREPARING before the ads check.
     */
    public void startVideo(SourceInfo channel, boolean showInfo) {
        adsCounter = 0;
        Handler current = handler;
        if (current != null) {
            current.removeCallbacks(reloadVideoRunnable);
        }
        ChannelsLiveData live = ChannelsLiveData.getInstance();
        live.clearQueue();
        if (channel != null) {
            if (live.isCurrent(channel) && isPlaying()) {
                Log.e("ANT:MainActivity", "playVideo virtualChannel is exist or Player not Playing " + isPlaying());
            } else {
                setPlayerState(PlayerState.PREPARING);
                startChannel(channel, showInfo);
            }
        }
    }

    /**
     * Opens the stream. A stored seek position replaces startTime: within the archive length
     * (inclusive) it is used, otherwise the oldest point plus 1000 ms.
     */
    public void playVideo(SourceInfo channel, long startTime, boolean showInfo) {
        if (isActivityNotReady()) {
            return;
        }
        if (channel == null) {
            return;
        }
        Long seekPosition = ChannelsLiveData.getInstance().getSeekPosition();
        if (seekPosition != null) {
            if (channel.getSecondsSince(seekPosition) <= channel.getArchiveLength()) {
                startTime = seekPosition;
            } else {
                startTime = ApplicationBase.serverTimeMillis() - channel.getArchiveDepth() + 1000L;
            }
        }
        ChannelsLiveData.getInstance().clearQueue();
        String address;
        // A start time gives an archive address from that time to now; 0 plays the channel's live
        // URL.
        if (startTime > 0L) {
            ChannelsLiveData.getInstance().setStartTime(channel, Long.valueOf(startTime));
            address = channel.getTimeRange(Long.valueOf(startTime), Long.valueOf(ApplicationBase.serverTimeMillis()));
        } else {
            ChannelsLiveData.getInstance().playChannel(channel);
            address = channel.getUrl();
        }
        Activity activity = currentActivity;
        if (activity != null && AppSettings.isShowChannelAction(activity)) {
            Activity toastActivity = currentActivity;
            ToastUtils.showInfo(toastActivity, ToastUtils.buildMessage(toastActivity.getString(R.string.launch_stream), channel.getTitle(), address));
        }
        hideStreamError();
        showPausedState(false);
        restartDelay();
        aspectView.getSurfaceView().getHolder().setFormat(1);
        aspectView.setVisibility(View.VISIBLE);
        if (showInfo) {
            handler.post(showInfoChannelRunnable);
        }
        // Cleared so the next load end restores the saved audio track.
        videoReady = false;
        // Each channel chooses its engine; an existing holder is rebuilt instead of making a new
        // one.
        PlayerType engine = channel.createEngine(this);
        if (player == null) {
            createPlayer(engine);
        } else {
            player = engineHolder.rebuild(engine);
        }
        AppSettings.markChannelPlayed(currentActivity, channel, true);
        player.setBufferSize(AppSettings.getBufferSize(this));
        // Preparing before the stream opens: a player that reports load end at once (the engine)
        // is not set back to preparing.
        setPlayerState(PlayerState.PREPARING);
        player.open(address);
        notifyPlayPauseControls();
        applyAspectMode(channel);
        applyDelay();
        updatePlayerStateIcon();
    }

    /**
     * Plays a bare URL with the configured engine; no channel is marked or aspect applied, and the
     * info panel and overground are cleared.
     */
    public void playUrl(String address) {
        Log.d("ANT:MainActivity", "play url");
        ConnectivityChecks.resetState();
        if (isActivityNotReady()) {
            return;
        }
        ChannelsLiveData.getInstance().clearQueue();
        Activity activity = currentActivity;
        if (activity != null && AppSettings.isShowChannelAction(activity)) {
            Activity toastActivity = currentActivity;
            ToastUtils.showInfo(toastActivity, ToastUtils.buildMessage(toastActivity.getString(R.string.launch_stream), "", address));
        }
        hideStreamError();
        showPausedState(false);
        restartDelay();
        aspectView.getSurfaceView().getHolder().setFormat(1);
        aspectView.setVisibility(View.VISIBLE);
        videoReady = false;
        PlayerType engine = AppSettings.getPlayerEngine(this);
        if (player == null) {
            createPlayer(engine);
        } else {
            player = engineHolder.rebuild(engine);
        }
        player.setBufferSize(AppSettings.getBufferSize(this));
        setPlayerState(PlayerState.PREPARING);
        player.open(address);
        notifyPlayPauseControls();
        applyDelay();
        updatePlayerStateIcon();
        hideInfoChannel();
        hideOverground();
    }

    /**
     * Aspect choice: a saved mode above -1, then a valid aspect tag from the channel options, then
     * the default.
     */
    public static AspectMode resolveAspectMode(Context context, SourceInfo channel) {
        boolean hasSaved = AppSettings.hasSavedAspect(context, channel);
        String tag = null;
        int savedMode;
        AspectMode aspectMode;
        if (hasSaved && (savedMode = AppSettings.getSavedAspect(context, channel)) > -1) {
            aspectMode = AspectMode.getAspectMode(savedMode);
        } else {
            aspectMode = null;
        }
        if (aspectMode == null) {
            SourceOptions options = channel.getOptions();
            if (options != null) {
                tag = options.getAspectTag();
            }
            if (!TextUtils.isEmpty(tag) && AspectMode.isValidTag(tag)) {
                aspectMode = AspectMode.getInstance(tag);
            } else {
                aspectMode = AspectMode.getDefault();
            }
        }
        return aspectMode;
    }

    /**
     * The only setter in this class for the static state.
     */
    public final void setPlayerState(PlayerState state) {
        playerState = state;
    }

    /**
     * Passes the maximum music-stream volume with the level so the engine can scale it.
     */
    public void setVolumeLevel(float volume) {
        AbstractPlayer current = player;
        if (current != null) {
            current.setVolume(volume, volumeController.audioManager.getStreamMaxVolume(3));
        }
    }

    /**
     * Nothing is saved, and the super call is skipped, so no view or fragment state is stored.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {}

    public enum PlayerState {
        NOT_ACTIVATE,
        PREPARING,
        PLAYING,
        STOPPED
    }

    // The names other screens call the main screen by. Actions 300, 6 and 304 of the extra
    // actions (ApplicationBase.buildMainActions) are exit, main screen and reload.

    public static int menuState;
    public static boolean menuShown;

    /**
     * The player-session test under another name.
     */
    public static boolean getFlagValue() {
        return isPlayerActive();
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Only the activity that registered itself clears the slot; ActivityMain then registers
     * again in onResume.
     */
    public static void clearCurrentActivity(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    /**
     * Applies the fullscreen and keep-screen-on window flags to any activity.
     */
    public static void setupFullscreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void applyDisplayFlags(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void initWindow(Activity activity) {
        setupFullscreen(activity);
        applyDisplayFlags(activity);
    }

    public static void markSettingsChanged() {
        ApplicationBase.setSettingsChanged(true);
    }

    /**
     * Another app or a store page is about to open: playback stops first.
     */
    public static void prepareExternalLaunch(Context context) {
        stopPlayerBroadcast(context);
    }

    /**
     * These helpers only stop playback through the broadcast.
     */
    public static void prepareLaunch(Context context) {
        stopPlayerBroadcast(context);
    }

    public static void stopPlayback(Activity activity) {
        stopPlayerBroadcast(activity);
    }

    /**
     * Sends what=24 (rebuild the engine and reload).
     */
    public static void notifyChannelChanged(Context context) {
        resetPlayerBroadcast(context);
    }

    /**
     * Sends what=29 (remove the controls).
     */
    public static void refreshPlayer(Context context) {
        hidePlayerControlsBroadcast(context);
    }

    /**
     * Sends what=15 (toggle the info panel).
     */
    public static void restartPlayer(Context context) {
        showInfoChannelBroadcast(context);
    }

    /**
     * Sends what=23 with the track index.
     */
    public static void start(Context context, int audioTrack) {
        changeAudiotrackBroadcast(context, audioTrack);
    }

    /**
     * Sends what=20 with the channel number.
     */
    public static void start(Context context, String channelNumber) {
        switchChannelNumberBroadcast(context, channelNumber);
    }

    /**
     * Reload: the main screen goes through the splash again.
     */
    public static void restart(Context context) {
        // Only an Activity context can go to the splash; any other context is ignored.
        if (context instanceof Activity) {
            openSplash((Activity) context);
        }
    }

    /**
     * These helpers all go through the splash.
     */
    public static void showBlockScreen(Context context) {
        restart(context);
    }

    public static void openSettings(Activity activity) {
        openSplash(activity);
    }

    public static void openStorageSettings(Activity activity) {
        openSplash(activity);
    }

    public static void openSettingsScreen(Activity activity) {
        openSplash(activity);
    }

    public static void showFeedback(Activity activity) {
        openSplash(activity);
    }

    /**
     * These methods all exit the app completely.
     */
    public void showSettings() {
        exitAppFinal();
    }

    public void showAds() {
        exitAppFinal();
    }

    public void openMenu() {
        exitAppFinal();
    }

    public void refreshData() {
        exitAppFinal();
    }

    public void openSystemSettings() {
        exitAppFinal();
    }

    /**
     * These methods all return to the main menu.
     */
    public void showAbout() {
        onMain();
    }

    public void showHelp() {
        onMain();
    }

    public void openFileBrowser() {
        onMain();
    }

    public void openSearch() {
        onMain();
    }

    /**
     * These methods all register the step through setOtherFragment.
     */
    public void showGuidedStep(EpgGuidedStep step) {
        setOtherFragment(step);
    }

    public void addGuidedStep(EpgGuidedStep step) {
        setOtherFragment(step);
    }

    public void showActionDialog(EpgGuidedStep step) {
        setOtherFragment(step);
    }

    /**
     * After a guided step closes: the slot is freed, the pending guide mode is applied again and
     * the guide header follows the selection.
     */
    public void refreshPlayer() {
        removeActionDialog();
    }

    /**
     * Requests the stored guide mode again.
     */
    public void restorePlayback() {
        applyPendingMode();
    }

    /**
     * Refreshes the guide for the selected header.
     */
    public void updateOverlay() {
        refreshGuideHeader();
    }

    /**
     * Removes the action dialog.
     */
    public void clearBackStack() {
        removeActionDialog();
    }

    /**
     * The "player" screen: the same as result 1006 from another screen.
     */
    public void showContent() {
        requestPlayerControls();
    }

    /**
     * Opens the menu, closing the controls first.
     */
    public void showChannels() {
        requestTvInterface();
    }

    /**
     * Skip-next without a next programme: back to live, or the next programme once known.
     */
    public void showFallback() {
        showNextChannel();
    }

    /**
     * Opens a section of the menu (the menu states of FragmentMainTv.loadMenu: 200, 210 channels,
     * 220 apps, 230 pages, 240 movies, 250 settings, 299 collections) in the TV interface.
     */
    public void openSection(int section) {
        // Loads the section only when the menu fragment is added.
        FragmentMainTv fragment = tvInterfaceFragment;
        if (fragment != null && fragment.isAdded()) {
            fragment.loadMenu(section);
        }
    }

    public void openChannels(int section) {
        openSection(section);
    }

    /**
     * Opens the EPG screens for a chosen card.
     */
    public void openItem(ChannelItem2 item) {
        onProgramSelected(item);
    }

    /**
     * The player controls have opened or resumed: they get the current play or pause state.
     */
    public void attachPlayer() {
        notifyPlayPauseControls();
    }

    /**
     * The player controls fade out: the clock comes back while the video plays on.
     */
    public void prepareClose() {
        showTime();
    }

    /**
     * null when there is no player.
     */
    public StreamMetadata getStreamInfo() {
        return player != null ? player.getStreamInfo() : null;
    }

    /**
     * Same rules as selectChannel.
     */
    public void setCurrentChannel(SourceInfo channel) {
        selectChannel(channel);
    }

    /**
     * A channel card was chosen: the TV interface steps aside for the video.
     */
    public void setEpgVisible(boolean smooth, boolean byUser) {
        removeTvInterface(smooth, byUser);
    }

    public void resetFocus() {
        resetProgramGuide();
    }

    /**
     * Shows the guide for that header position.
     */
    public void selectPosition(int position) {
        showGuideForHeader(position);
    }

    /**
     * Both hide the overground after the 300 ms debounce.
     */
    public void dismissOverlay() {
        hideOverground();
    }

    public void hideOverlay() {
        hideOverground();
    }

    /**
     * Same as removeTvInterface.
     */
    public void showPlayer(boolean smooth, boolean byUser) {
        removeTvInterface(smooth, byUser);
    }
}
