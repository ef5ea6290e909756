/*
 * Base player shared by the playback engines. It keeps the stream URL, the prepared and playing
 * flags, one track per type and the video and layout sizes, and it drives the VirtualAspectView
 * that holds the SurfaceView. open checks the URL, stores it and calls play, which in this class
 * only logs and calls controls.start(). onStarted marks the stream prepared and playing; stop
 * clears both flags and removes the one-second tick from the handler. Subclasses supply the engine
 * name, the stream info, the volume and the full track list, while context, playing, aspectView
 * and aspectMode come from PlaybackState.
 */
package app.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import team.anterra.virtualmediaplayer.aspect.VirtualAspectView;

public abstract class AbstractPlayer extends PlaybackState {

    /**
     * Created in the constructor; both log overloads ask it whether logging is enabled before
     * writing anything.
     */
    public FileLogger logger;
    /**
     * Keyed by track type, not by position, so it holds at most one track per type and a new track
     * of a type replaces the old one.
     */
    public Map<Integer, TrackInfo> tracks;
    /**
     * A Handler built with no arguments binds to the Looper of the constructing thread, so the
     * player must be created on a thread that has one; ticks then run on that thread.
     */
    public Handler handler;
    public MediaPlayerControls controls;
    public String url;
    public boolean prepared;
    public boolean looping;
    /**
     * With autoStart a new surface starts the stream; without it only open() does.
     */
    public boolean autoStart = true;
    /**
     * Only stored here; setBufferSize is the only writer in this class.
     */
    public int bufferSize;
    public int videoWidth;
    public int videoHeight;
    /**
     * Passed by applyAspectMode() as the width and height arguments of the five-argument overload,
     * so the view is fitted to these sizes and not to videoWidth and videoHeight.
     */
    public int layoutWidth;
    public int layoutHeight;
    /**
     * sarNum and sarDen are passed unchanged as the last two arguments of every aspect call.
     */
    public int sarNum;
    public int sarDen;

    /**
     * Each run calls onTick and then posts itself again 1000 ms later, so once posted it ticks
     * once a second until stopProgressUpdates removes it. The repost happens even when controls is
     * null.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (controls != null) {
                controls.onTick();
            }
            handler.postDelayed(progressRunnable, 1000);}
    };


    /**
     * controls must not be null here, because the log file path is built from
     * controls.getSubtitle() before any null check.
     */
    public AbstractPlayer(Context context, MediaPlayerControls controls) {
        // surface refresh task; created but never scheduled
        new Runnable() {
            @Override
            public void run() {
                refreshSurface();
            }
        };
        this.context = context;
        this.controls = controls;

        // The log file is virtualplayer.log, resolved against the string returned by
        // controls.getSubtitle().
        logger = new FileLogger(FileUtils.resolve(controls.getSubtitle(), "virtualplayer.log"));

        this.tracks = new HashMap<>();
        this.handler = new Handler();
    }

    /**
     * Tag of the player's log lines.
     */
    public String getTag() {
        // Uses the runtime class, so each engine's log lines carry its own subclass name.
        return getClass().getSimpleName();
    }

    public abstract StreamMetadata getStreamInfo();

    public void onEngineChanged(PlayerType engine) {}

    /**
     * The base player reports no track types; engines that support them override this.
     */
    public boolean supportsTrackType(int type) {
        return false;
    }

    public abstract String getPlayerName();

    public void setCallback(MediaPlayerControls controls) {
        this.controls = controls;
    }

    public abstract boolean isSupported(PlayerType engine);

    public boolean isSeekable() {
        return false;
    }

    /**
     * Does nothing before setAspectView; otherwise it hides the SurfaceView and shows it again in
     * one pass.
     */
    public void refreshSurface() {
        if (aspectView != null) {
            SurfaceView surfaceView = aspectView.getSurfaceView();
            surfaceView.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null until setAspectView has run, so surface callbacks cannot be attached earlier.
     */
    public SurfaceHolder getSurfaceHolder() {
        if (aspectView != null) {
            return aspectView.getSurfaceView().getHolder();
        }
        return null;
    }

    public SurfaceView getSurfaceView() {
        return aspectView != null ? aspectView.getSurfaceView() : null;
    }

    /**
     * value out of max.
     */
    abstract public void setVolume(float value, int max);

    public void resetPrepared() {
        prepared = false;
    }


    /**
     * Clearing prepared makes canResume and isReady false after a stop, and removing the tick
     * stops onTick calls.
     */
    public void stop() {
        log("stop");
        playing = false;
        resetPrepared();
        stopProgressUpdates();
    }

    public void stopProgressUpdates() {
        handler.removeCallbacks(progressRunnable);
    }

    public String getSubtitle() {
        return controls != null ? controls.getSubtitle() : "";
    }

    /**
     * The base version changes neither playing nor prepared; only onStarted sets them.
     */
    public void play() {
        log("play url:" + url);
        if (controls != null) {
            controls.start();
        }
    }

    /**
     * In this class releasing does the same work as stop, plus its own log line.
     */
    public void release() {
        log("release");
        stop();

    }

    public VirtualAspectView getVideoView() {
        return aspectView;
    }

    /**
     * The players store the size height first (setVideoSize(height, width)), so this is the
     * picture's width over its height: 1920x1080 gives 1.777, the form of the 4/3 and 16/9 modes.
     * It returns 0 while the size is still unknown, which avoids a division by zero.
     */
    public float getVideoRatio() {
        return videoWidth > 0 ? (float)videoHeight / videoWidth : 0;
    }

    /**
     * aspectView must not be null; the holder's pixel format is set to RGBA_8888 before any
     * surface callback is added.
     */
    public void setAspectView(VirtualAspectView aspectView) {
        this.aspectView = aspectView;
        this.aspectView.getSurfaceView().getHolder().setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Without an aspect view the callback is silently dropped, and removeSurfaceCallback likewise
     * does nothing.
     */
    public void addSurfaceCallback(SurfaceHolder.Callback callback) {
        SurfaceHolder surfaceHolder = getSurfaceHolder();
        if (surfaceHolder != null) {
            surfaceHolder.addCallback(callback);
        }
    }

    public void removeSurfaceCallback(SurfaceHolder.Callback callback) {
        SurfaceHolder surfaceHolder = getSurfaceHolder();
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(callback);
        }
    }

    public void setLoggingEnabled(boolean state) {
        logger.setEnabled(state);
    }

    /**
     * The pairs are handed to the logger with the tag and message; nothing is written while
     * logging is disabled.
     */
    public void log(String message, Pair<String, Object> ... args) {
        if (isLogEnabled()) {
            logger.log(getTag(), message, args);
        }
    }

    public void log(String message) {
        if (isLogEnabled()) {
            logger.write(getTag(), message);
        }
    }

    public boolean isLogEnabled () {
        return logger.isEnabled();
    }

    /**
     * The map is keyed by type, so the argument is a track type; null comes back when no track of
     * that type was added.
     */
    public TrackInfo getTrack(int index) {
        return tracks.get(index);
    }

   /**
    * Filters the subclass's getTracks() list, not the tracks map, keeping its order; a type with
    * no tracks gives an empty list.
    */
   public ArrayList<TrackInfo> getTracksByType(int trackType) {
        ArrayList<TrackInfo> allTracks = getTracks();

        ArrayList<TrackInfo> tracksByType = new ArrayList<>();
        for (TrackInfo trackInfo : allTracks) {
            if (trackInfo.getType() == trackType) {
                tracksByType.add(trackInfo);
            }
        }
        return tracksByType;
    }

    abstract public ArrayList<TrackInfo> getTracks();

    /**
     * The user agent preference wins when it is not empty; otherwise the controls' title is used,
     * and with no controls the result is "". Example: an empty preference and a title of "Player"
     * give "Player".
     */
    public String getUserAgent(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString(
                "base_useragent", "");

        if (!TextUtils.isEmpty(name)) {
            return name;
        } else if (controls != null) {
            return controls.getTitle();
        }
        return "";
    }

    /**
     * Uses the context inherited from PlaybackState, not one passed in.
     */
    public Pair<String, String> getUserAgentHeader() {
        return Pair.create("User-Agent", getUserAgent(context));
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<Pair<String, String>> getHeaderList() {
        return controls != null ? controls.getHeaderList() : null;
    }

    /**
     * Later headers with the same name overwrite earlier ones. The result is null when there are
     * no controls or no header list, and an empty map when the list is empty.
     */
    public HashMap<String, String> getHeaderMap() {
       ArrayList<Pair<String, String>> headers = controls != null ? controls.getHeaderList() : null;
       if (headers != null) {
           HashMap<String, String>  map = new HashMap<>();
           for (Pair<String, String> header : headers) {
                map.put(header.first, header.second);
           }
           return map;
       }
       return null;
    }

    /**
     * Replaces any earlier track of the same type, which is how selectTrack records the selection.
     */
    public void addTrack(TrackInfo track) {
         tracks.put(track.getType(), track);

    }

    public void removeTrack(int type) {
        tracks.remove(type);
    }

    public void setAspectMode(AspectMode mode) {
        // The mode is logged by its ordinal, not its name.
        log("setAspectMode mode:" + mode.ordinal());
        aspectMode = mode;
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        setVideoSize(videoWidth, videoHeight, true);
    }

    /**
     * The size is always stored, but the aspect mode is applied only when apply is true and
     * neither side is zero. Example: (1920, 0) is stored without touching the view.
     */
    public void setVideoSize(int videoWidth, int videoHeight, boolean apply) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
       if (apply && videoWidth * videoHeight != 0) {
           applyAspectMode();
       }

    }

    /**
     * Reapplies the current mode with the layout sizes and the stored sar values.
     */
    public void applyAspectMode() {
       applyAspectMode(this.aspectMode, layoutWidth, layoutHeight, sarNum, sarDen);
    }

    /**
     * The videoWidth and videoHeight parameters shadow the fields; only the MODE_ORIGINAL branch
     * reads the fields through this. The mode is stored and logged even when there is no aspect
     * view.
     */
    public void applyAspectMode(AspectMode mode, int videoWidth, int videoHeight, int sar_num, int sar_den) {
        // apply aspect ratio
        setAspectMode(mode);
        // Taken before the switch from the stored fields, and 0 while the size is unknown.
        float videoAr = getVideoRatio();

        if (aspectView != null) {
            switch (aspectMode) {
                case MODE_NONE:
                    // A ratio of 0 goes to the view for MODE_NONE.
                    aspectView.setAspectRatio(0, videoWidth, videoHeight, sar_num, sar_den);
                    break;
                case MODE_4_3:
                    // The cast binds to 4 before the division, so this is 1.333; without it,
                    // integer division would give 1. 16/9 gives 1.777 and 16/10 gives 1.6 the same
                    // way.
                    aspectView.setAspectRatio((float)4/3, videoWidth, videoHeight, sar_num, sar_den);
                    break;
                case MODE_16_9:
                    aspectView.setAspectRatio((float)16/9, videoWidth, videoHeight, sar_num, sar_den);
                    break;
                case MODE_16_10:
                    aspectView.setAspectRatio((float)16/10, videoWidth, videoHeight, sar_num, sar_den);
                    break;
                case MODE_ORIGINAL:
                    // The stored size is passed height field first, together with the ratio and
                    // the layout arguments.
                    aspectView.setVideoSize(this.videoHeight, this.videoWidth, videoAr, videoWidth, videoHeight, sar_num, sar_den);
                    break;
                case MODE_BOX:
                    aspectView.setAspectRatio(videoAr, videoWidth, videoHeight, sar_num, sar_den);
                    break;
                case MODE_ZOOM:
                    // Zoom passes no ratio, only the sizes and the sar values.
                    aspectView.setFillPadding(videoWidth, videoHeight, sar_num, sar_den);
                    break;
            }
        }
    }

    public String getTrackLabel(int index, TrackInfo trackInfo) {
        // Example: index 2 gives "#2 Track " followed by the track's group label.
        String label = "#" + index + " Track " + trackInfo.getGroupLabel(context);
        return label;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * An empty URL or one FileUtils rejects is neither stored nor played; showError gets it with
     * code -1000, so controls must not be null on that path.
     */
    public void open(String url) {
        if (!TextUtils.isEmpty(url) && FileUtils.isValidUrl(url)) {
            setUrl(url);
            play();
        } else {
            controls.showError(url, -1000);
        }
    }

    public void setView(VirtualAspectView view) {
        setAspectView(view);
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /**
     * True only when auto start is on and a URL has already been stored.
     */
    public boolean shouldStart() {
        return autoStart && !TextUtils.isEmpty(url);
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     * Called once the stream plays.
     */
    public void onStarted() {
        prepared = true;
        playing = true;
    }

    public boolean isReady() {
        return prepared;
    }

    /**
     * A prepared stream that does not play can go on where it stopped.
     */
    public boolean canResume() {
        return prepared && !playing;
    }

    /**
     * Resume and reload both just replay in the base class.
     */
    public void resume() {
        play();
    }

    public void reload() {
        play();
    }

    /**
     * The base player only keeps the track as the selected one of its type.
     */
    public void selectTrack(TrackInfo trackInfo) {
        addTrack(trackInfo);
    }

    public TrackInfo buildTrackInfo(int id) {
        // The id goes in as the middle argument; the other two are 0.
        return new TrackInfo(0, id, 0);
    }

    /**
     * Looks the track up by type in the map filled by addTrack and selectTrack.
     */
    public TrackInfo getSelectedTrack(int type) {
        return getTrack(type);
    }

    /**
     * Whether the player offers to turn the track type off: supportsTrackType.
     */
    public boolean hasTracksOfType(int type) {
        return supportsTrackType(type);
    }

    public String getTrackName(int index, TrackInfo trackInfo) {
        return getTrackLabel(index, trackInfo);
    }

    public void refreshAspect() {
        applyAspectMode();
    }

    public PlaybackInfo getPlaybackInfo() {
        // Only the URL is filled in by the base player.
        PlaybackInfo info = new PlaybackInfo();
        info.url = url;
        return info;
    }
}
