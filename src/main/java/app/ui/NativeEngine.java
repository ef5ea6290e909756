/*
 * Wraps the static engine API in an object that remembers what was opened last. openUrl records
 * the url, user agent and headers, clears track and layer state, and then opens synchronously. It
 * posts the returned status to the callback on the main thread. openSource reuses the remembered
 * user agent and headers. The subtitle and audio methods depend on the per-instance lists and the
 * selected layer, which every open and stop resets. The constructor initializes the engine, so it
 * runs before any other call on the instance.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.progdvb.engine.API;

import java.util.ArrayList;
import java.util.List;

/**
 * The Java side of the native decoder engine: it hands the player's requests to the engine's API
 * and reports the engine's answers to the callback on the main thread.
 */
public class NativeEngine {
    public Context context;
    public PlaybackListener callback;
    /**
     * Bound to the main looper, so posted reports run on the UI thread whatever thread called
     * openUrl.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * url, userAgent and headers are rewritten by every openUrl; openSource compares against url
     * and reuses the other two.
     */
    public String url;
    public String userAgent;
    public String headers;
    /**
     * setAudioTrack sends a track's position in this list as the engine's audio index. Every open
     * and stop empties the list.
     */
    public ArrayList<AudioTrack> audioTracks = new ArrayList<>();
    /**
     * Remembered only by selectLayer, so the next selection can hide it first; layers shown
     * through addLayer are not tracked here.
     */
    public LayerInfo selectedLayer;

    public NativeEngine(Context context, String options, boolean isAudio) {
        this.context = context;
        API.ThInit(options, isAudio);
    }

    /**
     * Null stops the reports.
     */
    public void setCallback(PlaybackListener callback) {
        this.callback = callback;
    }

    /**
     * The decoder code: 1 OpenMAX, 3 FFmpeg, 4 MediaCodec, 6 Amlogic codec, 7 MediaPlayer+.
     */
    public void setEngine(int code) {
        API.ThSetDecoder(code);
    }

    public void attachSurface(Surface surface) {
        API.ThSetSurface(surface);
    }

    public void detachSurface() {
        API.ThSetSurface(null);
    }

    /**
     * The engine's status goes to onTunerState: negative on failure.
     */
    public void openUrl(String url, String userAgent, String headers) {
        this.url = url;
        this.userAgent = userAgent;
        this.headers = headers;
        audioTracks.clear();
        selectedLayer = null;
        // The status is read on the calling thread and kept final so the posted Runnable can
        // capture it.
        final int status = API.ThOpen(url, userAgent, headers);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The callback is read when the Runnable runs, not when it was posted, so a
                // callback cleared in between gets no report.
                if (callback != null) {
                    callback.onTunerState(status, 0, 0);
                }
            }
        });
    }

    /**
     * Opens url with the user agent and headers of the last openUrl. With reload false, a url that
     * is already open is kept.
     */
    public void openSource(String url, boolean reload) {
        // The source is reopened unless it is the same non-null url, with reload false, while a
        // session is open. For example, openSource("a", false) after openUrl("a", …) keeps the
        // stream, but it reopens once getSession returns null.
        if (reload || url == null || !url.equals(this.url) || getSession() == null) {
            openUrl(url, userAgent, headers);
        }
    }

    public void stop() {
        API.ThStop();
        audioTracks.clear();
        selectedLayer = null;
    }

    /**
     * The parameters of the open session, null while none is open.
     */
    public String getSession() {
        return API.ThGetSession();
    }

    public List<AudioTrack> getAudioTracks() {
        return audioTracks;
    }

    /**
     * The subtitle layers named in the session's parameters.
     */
    public List<LayerInfo> getSubtitleTracks() {
        ParsedParams params = ParsedParams.parse(getSession());
        // A session that cannot be parsed, or no session at all, gives a fresh empty list.
        return params != null ? params.layers : new ArrayList<LayerInfo>();
    }

    /**
     * level is in percent, 0 to 100.
     */
    public void setVolumeLevel(int level) {
        API.ThSetVolume(level);
    }

    public void setAudioTrack(AudioTrack track) {
        // indexOf matches by equals; a track missing from the list is ignored, and nothing is sent
        // to the engine.
        int index = audioTracks.indexOf(track);
        if (index > -1) {
            API.ThSetAudio(index);
        }
    }

    /**
     * Shows the layer on top of those already shown.
     */
    public void addLayer(LayerInfo layer) {
        API.SetSubtitles(true, layer.getId(), layer.getName());
    }

    /**
     * Shows the layer in place of the one selected before.
     */
    public void selectLayer(LayerInfo layer) {
        // The previous layer is hidden before the new one is shown. Selecting the same layer twice
        // hides it and then shows it again.
        if (selectedLayer != null) {
            API.SetSubtitles(false, selectedLayer.getId(), selectedLayer.getName());
        }
        API.SetSubtitles(true, layer.getId(), layer.getName());
        selectedLayer = layer;
    }
}
