/*
 * Plays streams through a native engine kept in a static field, so every instance drives the same
 * engine and each constructor points its callbacks at the newest instance. Play, stop, reload,
 * track and volume calls are forwarded to the engine. The engine reports back through the
 * PlaybackListener methods, which store stream info, build track lists, handle errors and notify
 * the MediaPlayerControls. The view's SurfaceHolder callbacks attach and detach the engine's
 * output surface. When the engine names a source file, a local Android MediaPlayer plays that file
 * on the same surface.
 */
package app.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceHolder;

import com.progdvb.engine.API;

import java.util.ArrayList;
import java.util.HashMap;

import team.anterra.virtualmediaplayer.aspect.VirtualAspectView;
import team.halvatv.android.stb.atvcenter.daily.R;

public class VirtualPlayer extends AbstractPlayer implements SurfaceHolder.Callback, PlaybackListener {

    /**
     * Set only while a file named by onSourceChanged is playing; releasePlayer sets it back to
     * null.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Created once, by the first constructor, with that instance's options and audio flag; later
     * instances reuse it, and release stops it but keeps it.
     */
    public static NativeEngine engine;
    /**
     * Last text given to setTrackInfo, parsed only when buildStreamInfo runs; release clears it.
     */
    public String streamDescription;
    public VirtualPlayer(Context context, int playerId,
                         MediaPlayerControls controls, boolean isAudio) {
        super(context, controls);
        this.controls = controls;
        if (engine == null) {
            engine = new NativeEngine(this.context, getEngineOptions(), isAudio);
        }
        // Engine callbacks go to the most recently constructed player.
        engine.setCallback(this);
        // setEngine receives playerId first and then the controls' engine mode, in that order,
        // each time an instance is built.
        engine.setEngine(playerId);
        engine.setEngine(this.controls.getEngineMode());
    }

    @Override
    public StreamMetadata getStreamInfo() {
        return buildStreamInfo();
    }

    @Override
    public void release() {
        // Ends the local MediaPlayer before stopping the engine, then removes this player as
        // callback and detaches the surface while the shared engine stays.
        super.release();
        releasePlayer();
        if (engine != null) {
            engine.stop();
            engine.setCallback(null);
            engine.detachSurface();

        }
        streamDescription = null;
    }

    @Override
    public String getPlayerName() {
        return context.getString(R.string.player_virtual_engine);
    }

    /**
     * Options for the engine at creation, as comma-separated key=value pairs: the folder for its
     * files and whether it logs.
     */
    public String getEngineOptions() {
        // Example: with logging on, this gives "dir=" plus the app's files path, followed by
        // ",log=1".
        return "dir=" + context.getFilesDir().getAbsolutePath() + ",log=" + (isLogEnabled() ? 1 : 0);
    }

    /**
     * The request headers, one "Name: value" line each; empty without headers.
     */
    public String getHeadersString() {
        StringBuilder sb = new StringBuilder();
        ArrayList<Pair<String, String>> headers = getHeaderList();
        if (headers != null) {
            for (Pair<String, String> header : headers) {
                // Each line ends with CRLF, so two headers give "A: 1\r\nB: 2\r\n", and a
                // non-empty result ends with a separator.
                sb.append(header.first).append(": ").append(header.second).append("\r\n");
            }
        }
        return sb.toString();
    }

    @Override
    public TrackInfo getTrack(int index) {
        return super.getTrack(index);
    }

    @Override
    public void showMessage(String notice) {
        if (!TextUtils.isEmpty(notice)) {
            // Parts separated by "||" are shown as separate lines, with 4000 passed as the display
            // duration.
            notice = joinLines(notice);
            getVideoView().showMessage(notice, 4000);
        }
    }

    @Override
    public void play() {
        super.play();
        Pair<String, String> info = getUserAgentHeader();
        // Only the user agent, the header's value, is passed to the engine.
        engine.openUrl(url, info.second, getHeadersString());
        if (controls != null) {
            controls.onPlayStarted();
        }
    }

    @Override
    public void resume() {
        super.resume();
    }

    public void releasePlayer() {
        if (mediaPlayer != null) {
            // The surface callback is removed before teardown; prepare and onSourceChanged
            // register it again.
            removeSurfaceCallback(this);
            try {
                // stop throws IllegalStateException when the player never reached a prepared or
                // started state; reset and release still run after it is caught.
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
    public void setView(VirtualAspectView view) {
        super.setView(view);
        // Detaches any surface the engine had before attaching the new view's surface.
        engine.detachSurface();
        addSurfaceCallback(this);
        engine.attachSurface(getSurfaceHolder().getSurface());
    }

    @Override
    public boolean isReady() {
        engine.getSession();
        // Readiness is decided by RemoteConfig.isAvailable alone.
        return RemoteConfig.isAvailable();
    }

    /**
     * The engine name is filled only while the engine has a session. Stream properties
     * come from the last text given to setTrackInfo.
     */
    public StreamMetadata buildStreamInfo() {
        StreamMetadata info = new StreamMetadata();
        info.playerType = getPlayerName();
        if (engine.getSession() != null) {
            info.caption = getEngineName(RemoteConfig.getEngineType());
        }
        // comma-separated key/value stream properties
        if (!TextUtils.isEmpty(streamDescription)) {
            KeyValueParser parser = new KeyValueParser(streamDescription, ",", 2);
            for (Pair<String, String> pair : parser.getPairs()) {
                String key = pair.first;
                String value = pair.second;
                // Recognised keys fill StreamMetadata fields and unknown keys are ignored; the
                // subtitle and teletext flags are true only for the exact value "1".
                switch(key) {
                    case "vw": info.videoWidth = StreamMetadata.parseInteger(value); break;
                    case "vh": info.videoHeight = StreamMetadata.parseInteger(value); break;
                    case "vb": info.videoBitrate = StreamMetadata.parseInteger(value); break;
                    case "vc": info.videoFormat = value; break;
                    case "ab": info.audioBitrate = StreamMetadata.parseInteger(value); break;
                    case "af": info.audioFormat = value; break;
                    case "vr": info.videoFrameRate = StreamMetadata.parseInteger(value); break;
                    case "vf": info.videoFrameSkip = StreamMetadata.parseInteger(value); break;
                    case "ss": info.hasSubtitle = value.equals("1"); break;
                    case "tx": info.hasTeletext = value.equals("1"); break;
                }
            }

        }
        return info;
    }

    @Override
    public ArrayList<TrackInfo> getTracks() {
        ArrayList<TrackInfo> list = new ArrayList<>();
        // One running index numbers audio and subtitle entries together, starting at 1, and
        // skipped layers use no index. Example: two audio tracks get 1 and 2, then a layer of type
        // 64 gets index 3 with track type 2.
        int index = 1;
        // audio tracks
        for (AudioTrack track: engine.getAudioTracks()) {
            // Audio entries get track type 1, which selectTrack sends to setAudioTrack.
            TrackInfo trackInfo = new TrackInfo(0, index, 1, track, toStreamInfo(track));
            list.add(trackInfo);
            index++;
        }
        // subtitle layers
        for (LayerInfo layerInfo: engine.getSubtitleTracks()) {
            int type;
            // Layer types 1 and 64 become track type 2 and layer type 2 becomes 4; these two are
            // the only types supportsTrackType accepts.
            switch (layerInfo.type) {
                case 1:
                case 64:
                    type = 2;
                    break;
                case 2:
                    type = 4;
                    break;
                default:
                    type = -1;
            }
            if (type > -1) {
                StreamMetadata streamInfo = new StreamMetadata();
                // The caption is the file name taken from the layer's path.
                streamInfo.caption = FileUtils.getFileName(layerInfo.getPath());
                TrackInfo trackInfo = new TrackInfo(0, index, type, layerInfo, streamInfo);
                list.add(trackInfo);
                index++;
            }
        }
        return list;
    }

    @Override
    public void setTrackInfo(String text) {
        // Only stored here; parsing waits until getStreamInfo is called.
        streamDescription = text;
        if (controls != null) {
            controls.onInfoChanged();
        }
    }

    @Override
    public void stop() {
        super.stop();
        API.ThRecordStop();
        if (controls != null) {
            controls.onInfoChanged();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder videoSurfaceHolder, int format, int width, int height) {
        log("(E)surfaceChanged format:" + format + " width:" + width + " height:" + height);
        if (controls != null) {
            controls.onSurfaceChanged(videoSurfaceHolder, format, width, height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder videoSurfaceHolder) {
        log("(E)surfaceCreated");
        // Attaches the surface first, then starts playback if shouldStart allows it, then tells
        // the controls.
        engine.attachSurface(videoSurfaceHolder.getSurface());
        if (shouldStart()) {
            play();
        }
        if (controls != null) {
            controls.onSurfaceCreated(videoSurfaceHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder videoSurfaceHolder) {
        log("(E)surfaceDestroyed");
        engine.detachSurface();
        if (controls != null) {
            controls.onSurfaceDestroyed(videoSurfaceHolder);
        }
    }


    @Override
    public void setUrl(String url) {
        super.setUrl(url);
    }

    @Override
    public void removeTrack(int index) {
        // The track's data is read as a LayerInfo and its subtitles are turned off by id and name
        // before the base class removes the entry; an index with no track goes straight to the
        // base removal.
        TrackInfo trackInfo = getTrack(index);
        if (trackInfo != null) {
            LayerInfo info = (LayerInfo) trackInfo.getData();
            API.SetSubtitles(false, info.getId(), info.getName());
        }
        super.removeTrack(index);
    }

    public String joinLines(String text) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(text)) {
            // split takes a regular expression, so the pipes are escaped, and trailing empty parts
            // are dropped. Example: "a||b" becomes "a", a newline, then "b".
            String[] parts = text.split("\\|\\|");
            for (String part: parts) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }
    /**
     * Maps a channel to an engine code. Any other channel gives null, which onEngineChanged ignores.
     */
    public Integer getEngineCode(PlayerType channel) {
        switch(channel) {
            case ENGINE_OPENMAX:
                return 1;
            case ENGINE_MEDIACODEC:
                return 4;
            case ENGINE_MEDIAPLAYERPLUS:
                return 7;
            case ENGINE_FFMPEG:
                return 3;
            case ENGINE_AMCODEC:
                return 6;
        }
        return null;
    }

    @Override
    public void onEngineChanged(PlayerType channel) {
        // isSupported checks the enum order, then getEngineCode narrows the choice to the five
        // engines it maps.
        if (isSupported(channel)) {
            Integer engineCode = getEngineCode(channel);
            if (engineCode != null) {
                engine.setEngine(engineCode);
            }
        }
    }

    // AudioTrack
    public StreamMetadata toStreamInfo(AudioTrack track) {
        // Copies only the fields the track has; empty strings and sizes or bitrates of 0 or less
        // leave the StreamMetadata defaults.
        StreamMetadata info = new StreamMetadata();
        if (!TextUtils.isEmpty(track.language)) {
            info.language = track.language;
        }
        if (!TextUtils.isEmpty(track.codec)) {
            info.audioFormat = track.codec;
        }
        if (track.height > 0) {
            info.videoHeight = track.height;
        }
        if (track.width > 0) {
            info.videoWidth = track.width;
        }
        if (track.bitrate > 0) {
            info.audioBitrate = track.bitrate;
        }
        if (track.has3d) {
            info.has3d = true;
        }
        return info;
    }

    @Override
    public void reload() {
        // Reopens the current url through openSource, bypassing play, so the controls get no
        // onPlayStarted.
        engine.openSource(url, true);
    }

    public String getEngineName(int engineType) {
        // Codes come from RemoteConfig.getEngineType; any code not listed gives "Unknown".
        switch (engineType) {
            case 0:
                return "None";
            case 1:
                return context.getString(R.string.player_virtual_engine_openmax);
            case 2:
                return context.getString(R.string.player_virtual_engine_ffmpeg);
            case 4:
                return context.getString(R.string.player_virtual_engine_mediacodec);
            case 6:
                return context.getString(R.string.player_virtual_engine_amcodec);
            case 7:
                return context.getString(R.string.player_virtual_engine_mediaplayerplus);
            default:
                return "Unknown";
        }
    }

    @Override
    public boolean isSupported(PlayerType channel) {
        // Depends on declaration order: ENGINE_OPENMAX and every constant declared after it count
        // as supported.
        return channel.ordinal() >= PlayerType.ENGINE_OPENMAX.ordinal();
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int sarWidth, int sarHeight) {
        // The sample aspect values are not used; only width and height reach the view and
        // controls.
        setVideoSize(width, height);
        if (controls != null) {
            controls.onVideoSize(width, height);
        }
    }

    @Override
    public void onAudioFormat(String codec, String format, int channels) {
        // Only an AC3 format, matched without regard to case, with a channels value of exactly 30
        // notifies the controls.
        if (controls != null && format.equalsIgnoreCase("AC3")) {
            if (channels == 30) {
                controls.onAc3Detected();
            }
        }
    }

    @Override
    public void setVolume(float volume, int index) {
        if (engine != null) {
            // Scaled by 100 and truncated, so 0.755 becomes 75 and 1.0 becomes 100.
            int level = (int) (volume * 100);
            engine.setVolumeLevel(level);
        }
    }

    @Override
    public void selectTrack(TrackInfo trackInfo) {
        super.selectTrack(trackInfo);
        log("(P)selectTrack: " + trackInfo.getDescription(context));

        // track types as assigned in getTracks()
        switch(trackInfo.getType()) {
            case 1:
                engine.setAudioTrack((AudioTrack) trackInfo.getData());
                break;
            case 2:
                engine.addLayer((LayerInfo) trackInfo.getData());
                break;
            case 4:
                engine.selectLayer((LayerInfo) trackInfo.getData());
                break;
        }
    }

    @Override
    public boolean supportsTrackType(int type) {
        // Only the subtitle types 2 and 4 are reported as supported; audio type 1 is not.
        return type == 2 || type == 4;
    }

    /**
     * These engine callbacks have empty bodies, so this player ignores those events.
     */
    @Override
    public void onPlaybackStateChanged(int mediaPlayerState) {

    }

    @Override
    public void onSeek(int first, int second, int third) {

    }
    @Override
    public void onTimeChanged(long time, String meta) {

    }
    @Override
    public void onMetadata(String meta) {

    }
    @Override
    public void onFrame(Object obj, boolean isScrambled, boolean isDegraded, float brightness
            , float contrast, float saturation, float gamma) {

    }
    @Override
    public void onSubtitleSelected(int track) {

    }

    @Override
    public void onSubtitleLoaded(String cachePath, String url, String artist, String title
            , String albumArt, int trackId, int skipped, long srcChecksum, long albumArtChecksum
            , int coverWidth) {

    }

    @Override
    public void onAudioSelected(int first, int second, int third) {

    }
    @Override
    public void onTunerState(int status, int bufferDuration, int peersCount) {
        Log.w("onChangeTunerState", "state: " + status + " bufferLevel: " + bufferDuration + " peers: " + peersCount);
        if (controls != null) {
            // A negative status stops playback and reports an error with the status as its code;
            // status 5 calls getDuration and drops its value; any other status refreshes the info.
            if (status < 0) {
                controls.onStopped();
                controls.showError("", status);
            } else if (status == 5){
                controls.getDuration();
            } else {
                controls.onInfoChanged();
            }
        }
    }

    @Override
    public void onDurationChanged(int duration) {

    }

    @Override
    public void onSessionData(int responseCode, long packetId, int pid, int sourcePid,
                              int frameCount, int totalLength, long bitrate, int streamId,
                              String data) {
        if (controls != null) {
            // Each packet is reported on its own, combining the record's timestamp, stream,
            // service and length with the packet's own flags and size; a null or empty list
            // reports nothing.
            SessionRecord record = new SessionRecord(context, totalLength, bitrate, streamId, data);
            ArrayList<PacketItem> list = record.getPackets();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    PacketItem item = list.get(i);
                    controls.onPacket(record.getTimestamp(), record.getStreamId(),
                            record.getServiceId(), item.isVideo, item.isIframe,
                            record.getLength(), item.size);
                }
            }
        }
    }

    @Override
    public void onError(String string, int level, int code) {
        // Levels below 2 are ignored; from 2 up, playback is marked stopped and the controls get
        // the message and then an info refresh.
        if (level >= 2) {
            playing = false;
            if (controls != null) {
                controls.onError(string);
            }
            if (controls != null) {
                controls.onInfoChanged();
            }
        }
    }

    @Override
    public void onSourceChanged(int index, String fileName) {
        // An empty file name ends local playback and registers the surface callback again so
        // surface events reach this player; otherwise the named file is played locally.
        if (TextUtils.isEmpty(fileName)) {
            releasePlayer();
            addSurfaceCallback(this);
        } else {
            prepare(fileName);
        }
    }

    /**
     * Replaces any current MediaPlayer, draws on the view's surface, sends the request headers
     * when there are any, and starts once asynchronous preparation finishes. An exception is only
     * printed and can leave mediaPlayer set but unprepared.
     */
    public void prepare(String videoPath) {
        try {
            releasePlayer();
            addSurfaceCallback(this);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) {
                    p.start();
                }
            });
            mediaPlayer.setDisplay(getSurfaceHolder());
            HashMap<String, String> headers = getHeaderMap();
            if (headers != null) {
                mediaPlayer.setDataSource(context, Uri.parse(videoPath), headers);
            } else {
                mediaPlayer.setDataSource(context, Uri.parse(videoPath));
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEnded() {
        // The end of the stream is reported to the controls as a stop.
        if (controls != null) {
            controls.onStopped();
        }
    }
}
