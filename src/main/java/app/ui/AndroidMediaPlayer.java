/*
 * Drives Android's built-in MediaPlayer behind the AbstractPlayer contract and relays its events
 * to a MediaPlayerControls object. play() either resumes the current player or tears it down and
 * builds a new one. It wires this object as every listener and prepares asynchronously, and
 * onPrepared then applies the remembered track and starts playback. The player draws on the view's
 * SurfaceHolder, and surfaceCreated can call play(), so playback may begin once a surface exists.
 * Buffering, info, error, completion and size events become loading, state, error and size calls
 * on the controls, which are skipped when controls is null.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.SurfaceHolder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import team.anterra.virtualmediaplayer.aspect.VirtualAspectView;
import team.halvatv.android.stb.atvcenter.daily.R;

public class AndroidMediaPlayer extends AbstractPlayer implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnBufferingUpdateListener {

    /**
     * Null before play() first builds a player and again after release().
     */
    public MediaPlayer mediaPlayer = null;
    /**
     * Index into the list returned by getTracks(). It starts at 0, and setUrl sets it to -1, which
     * makes onPrepared select no track so the player keeps its default.
     */
    public int selectedTrack = 0;

    public AndroidMediaPlayer(Context context, MediaPlayerControls controls) {
        super(context, controls);
    }

    @Override
    public void release() {
        super.release();
        // play() calls release() before building a new player, so it re-adds this callback right
        // afterwards.
        removeSurfaceCallback(this);
        if (mediaPlayer != null) {
            // stop() throws IllegalStateException in states where stopping is not allowed, such as
            // before preparation; the exception is only printed, and reset and release still run.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public StreamMetadata getStreamInfo() {
        // Only the player type and caption are filled, both from string resources; no track or
        // format details are added.
        StreamMetadata info = new StreamMetadata();
        info.playerType = getPlayerName();
        info.caption = context.getString(R.string.player_virtual_android);
        return info;
    }

    @Override
    public String getPlayerName() {
        return context.getString(R.string.player_virtual_standart);
    }

    @Override
    public TrackInfo buildTrackInfo(int id) {
        // Describes the currently selected index, which is -1 after setUrl until selectTrack
        // stores one.
        return new TrackInfo(0, selectedTrack, id);
    }

    @Override
    public void play() {
        super.play();
        // When the base class allows resuming and a player exists, it is simply restarted without
        // re-preparing; everything below builds a fresh player.
        if(canResume() && mediaPlayer != null)
        {
            mediaPlayer.start();
            return;
        }
        try {
            // Drops any old player first; because release() also removes the surface callback, the
            // next line must add it back.
            release();
            addSurfaceCallback(this);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setDisplay(getSurfaceHolder());
            // Headers are sent only when getHeaderMap() returns a map, and the user-agent pair is
            // merged into that map, so without a header map no user-agent header is passed either.
            HashMap<String, String> map = getHeaderMap();
            if (map != null) {
                Pair<String, String> uaMap = getUserAgentHeader();
                if (uaMap != null)
                    map.put(uaMap.first, uaMap.second);
                mediaPlayer.setDataSource(context, Uri.parse(url), map);
            } else {
                mediaPlayer.setDataSource(context, Uri.parse(url));
            }

            // Returns at once; onPrepared later starts playback, or onError reports the failure.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Setup failures are only printed, so mediaPlayer can be left created but unprepared.
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        // Stops playback but keeps the player object; only release() frees it.
        super.stop();
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setView(VirtualAspectView view) {
        super.setView(view);
        // With the callback registered, surfaceCreated can call play() once the new view's surface
        // is ready.
        addSurfaceCallback(this);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public ArrayList<TrackInfo> getTracks() {
        // Ids are positions in getTrackInfo() order starting at 0, the same index onPrepared later
        // passes to MediaPlayer.selectTrack. A null player yields an empty list, and an exception
        // keeps the tracks added before it.
        ArrayList<TrackInfo> tracks = new ArrayList<>();
        if (mediaPlayer != null) {
            try {
                MediaPlayer.TrackInfo[] tracksInfo = mediaPlayer.getTrackInfo();
                if (tracksInfo != null) {
                    int id = 0;
                    for (MediaPlayer.TrackInfo track : tracksInfo) {
                        String format = null;
                        // MediaFormat per track is only available from API 19, so older devices
                        // list tracks without a format string.
                        if (Build.VERSION.SDK_INT >= 19) {
                            MediaFormat mediaFormat = track.getFormat();
                            if (mediaFormat != null)
                                format = mediaFormat.toString();
                        }
                        StreamMetadata fnf = new StreamMetadata();
                        if (!TextUtils.isEmpty(format)) {
                            // Every non-audio track with a format, subtitles included, stores it
                            // as videoFormat.
                            if (track.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) fnf.audioFormat = format;
                            else fnf.videoFormat = format;
                        }
                        if (!TextUtils.isEmpty(track.getLanguage())) fnf.language = track.getLanguage();
                        tracks.add(new TrackInfo(0, id++, track.getTrackType(), null, fnf));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tracks;
    }

    @Override
    public void selectTrack(TrackInfo trackInfo) {
        log("(P)selectTrack: " + trackInfo.id);
        // Stored first so both branches use it: the in-place path sends it as the aid value, and
        // the play() path relies on onPrepared to apply it.
        selectedTrack = trackInfo.id;
        if (isAmlEnabled(context)) {
            if (mediaPlayer != null) {
                // switch the audio track in place instead of re-preparing the player
                setParameter(2004, "aid:" + trackInfo.id);
            }
        } else {
            // If play() can resume the existing player it only restarts it, so the new index takes
            // effect only when a new player is prepared.
            play();
        }
    }

    public static boolean isAmlEnabled(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag is false when the preference was never set.
        return p.getBoolean("mediaplayer_use_aml", false);
    }

    @Override
    public boolean isSupported(PlayerType playerEngine) {
        return playerEngine == PlayerType.MEDIAPLAYER;
    }

    // MediaPlayer.setParameter is hidden, so it is called through reflection
    public boolean setParameter(int key, String value) {
        // Returns false when the method is missing, the call throws, or mediaPlayer is null, since
        // the resulting NullPointerException is caught as well.
        boolean result = false;
        try {
            Method pMethod = mediaPlayer.getClass().getMethod("setParameter", int.class, String.class);
            Object[] oArray = new Object[]{key, value};
            result = (boolean) pMethod.invoke(mediaPlayer, oArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        log("(E)surfaceChanged format:" + format + " width:" + width + " height:" + height);
        if (controls != null)
            controls.onSurfaceChanged(holder, format, width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        log("(E)surfaceCreated");
        // Playback starts here only when the base class reports that it should, now that a surface
        // exists for setDisplay.
        if (shouldStart()) play();
        if (controls != null)
            controls.onSurfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        log("(E)surfaceDestroyed");
        if (controls != null)
            controls.onSurfaceDestroyed(holder);
    }

    @Override
    public void setUrl(String url) {
        super.setUrl(url);
        // The new URL starts with no chosen track, so onPrepared leaves the player's default.
        selectedTrack = -1;
    }

    @Override
    public void setVolume(float value, int max) {
        // Divides by max to get the 0 to 1 scale MediaPlayer expects, e.g. 30 of 100 gives 0.3 on
        // both channels.
        if (mediaPlayer != null)
            mediaPlayer.setVolume(value / max, value / max);
    }

    /**
     * MediaPlayer listeners
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        if (controls != null)
            controls.setBufferingPercent(percent);
    }


    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (controls != null)
            controls.hideLoading();
        log("(E)onPrepared");

        try {
            // The remembered track is applied before start; an index the player rejects only
            // prints the exception, and playback still starts.
            if (selectedTrack > -1) {
                this.mediaPlayer.selectTrack(selectedTrack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.mediaPlayer.start();
        onStarted();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        log("onCompletion");
        if (controls != null)
            controls.onPlaybackCompleted();
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        log("(E)onInfo what: " + what + " extra:" + extra);
        if (controls != null) {
            // Buffering start and bad interleaving both show the loading indicator and refresh
            // state, buffering end and the first rendered frame hide it, and other codes are only
            // logged.
            switch (what) {
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    controls.hideLoading();
                    break;
                case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    controls.updateState();
                    break;
                case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    controls.showLoading();
                    controls.updateState();
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    controls.showLoading();
                    controls.updateState();
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    controls.hideLoading();
                    break;
            }
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // The message is built and logged only when controls exist.
        if (controls != null) {
            StringBuilder message = new StringBuilder();
            message.append("(MediaPlayer) ");
            // E.g. what 100 with extra MEDIA_ERROR_IO yields "(MediaPlayer) Media server died
            // (100) / IO Error (-1004)".
            switch (what) {
                case 1:
                    message.append("Unspecified error");
                    break;
                case 100:
                    message.append("Media server died");
                    break;
                default:
                    message.append("Unknow");
                    break;
            }
            message.append(" (");
            message.append(what);
            message.append(") / ");
            switch (extra) {
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    message.append("Unsupported");
                    break;
                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                    message.append("Error mailformed");
                    break;
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    message.append("Timed Out");
                    break;
                case MediaPlayer.MEDIA_ERROR_IO:
                    message.append("IO Error");
                    break;
                default:
                    message.append("Internal player error");
                    break;
            }
            message.append(" (");
            message.append(extra);
            message.append(")");
            controls.showError(message.toString(), null);
            log("(E)onError " + message.toString());
        }
        // Returning false makes MediaPlayer follow the error with onCompletion, so
        // controls.onPlaybackCompleted runs too.
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // Height first, as the other players hand the size in.
        setVideoSize(height, width);
        // The controls still receive width before height.
        if (controls != null)
            controls.setVideoSize(width, height);
    }

}
