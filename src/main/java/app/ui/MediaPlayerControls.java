/*
 * Defines the bridge between media players and the app. The abstract methods are the callbacks the
 * app implements. The default methods either act as no-op playback controls or translate the
 * differently named events that players emit into those callbacks. A player can call whichever
 * name it uses, such as onReady, hideLoading or onPlayStarted, and the app only sees onLoadingEnd.
 * Implementers override the controls they support; by default the controls do nothing and report
 * no URL, not playing and no tracks.
 */
package app.ui;

import android.util.Pair;
import android.view.SurfaceHolder;

import java.util.ArrayList;

public interface MediaPlayerControls {
    /**
     * Playback controls are empty by default, so a call to one that an implementation does not
     * override is silently ignored.
     */
    default void pause() {
    }

    default void stop() {
    }

    default void release() {
    }

    default void resume() {
    }

    default String getUrl() {
        return null;
    }

    default boolean isPlaying() {
        return false;
    }

    default void setVolume(float c) {
        onVolumeChanged(c);
    }

    default void setVolume(float r, float l) {
        // Only one level is reported, the louder channel: setVolume(0.3f, 0.7f) reaches
        // onVolumeChanged as 0.7.
        onVolumeChanged(Math.max(r, l));
    }

    default void updateSurface(SurfaceHolder surfaceHolder, int width, int height, int c) {
        // Arguments are reordered: the last parameter c becomes the format argument of
        // onSurfaceChanged, ahead of width and height.
        onSurfaceChanged(surfaceHolder, c, width, height);
    }

    default ArrayList<Pair<String, String>> getTrackInfo() {
        return null;
    }

    default void setSize(int w, int h) {
        onSizeChanged(w, h);
    }

    default void play(long currentTrackingPosition, long totalMediaTime, int audio, String subs, String ratio, String url, String name) {
    }

    default void setMedia(String filePath) {
    }

    default void open(String filePath, Integer startPosition) {
    }
    default void openAt(String filePath, Integer startPosition) {
    }

    default void next() {
    }

    default void previous() {
    }

    default void setSurface(SurfaceHolder surfaceHolder) {
        onSurfaceCreated(surfaceHolder);
    }

    default void clearSurface(SurfaceHolder surfaceHolder) {
        onSurfaceDestroyed(surfaceHolder);
    }

    String getTitle();

    // What the app is told: implemented by its player callbacks.

    ArrayList<Pair<String, String>> getDeviceInfo();

    boolean isLooping();

    String getUserAgent();

    void onLoadingStart();

    void onLoadingEnd();

    void onLoadingLong();

    void onProgress(long position, long duration, int bufferPercentage, String timeLabel, String durationLabel, String infoLabel, String extraLabel);

    void onError(String description, Integer code);

    void onWarning(String warning, Integer code);

    void onBufferingStart();

    void onBufferingEnd();

    void onVolumeChanged(float volume);

    void onAspectChanged(float left, float right);

    void onSizeChanged(int width, int height);

    void onSurfaceCreated(SurfaceHolder holder);

    void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

    void onSurfaceDestroyed(SurfaceHolder holder);

    void onMessage(String message);

    void onPlayerStopped();

    // What the players report, handed on to the callbacks above.

    /**
     * The request headers of the stream: the device info pairs.
     */
    default ArrayList<Pair<String, String>> getHeaderList() {
        return getDeviceInfo();
    }

    /**
     * Folder of the player's log file; null leaves it relative.
     */
    default String getSubtitle() {
        return null;
    }

    /**
     * The decoder of the native engine that the app asks for; 0 keeps the player's own.
     */
    default int getEngineMode() {
        return 0;
    }

    default boolean shouldUseExtensionRenderers() {
        return false;
    }

    default long getDuration() {
        return 0;
    }

    /**
     * start only signals loading; it begins no playback by default.
     */
    default void start() {
        onLoadingStart();
    }

    default void showLoading() {
        onLoadingStart();
    }

    default void hideLoading() {
        onLoadingEnd();
    }

    default void onPlayStarted() {
        onLoadingEnd();
    }

    default void onReady() {
        onLoadingEnd();
    }

    /**
     * The percentage is ignored; any buffering report starts buffering.
     */
    default void onBuffering(int percent) {
        onBufferingStart();
    }

    default void setBufferingPercent(int percent) {
        // Buffering ends only at 100 or above: 99 does nothing and 100 calls onBufferingEnd; lower
        // values do not call onBufferingStart either.
        if (percent >= 100) {
            onBufferingEnd();
        }
    }

    /**
     * Ending, completion and stopping all collapse into onPlayerStopped, so the app cannot tell
     * them apart.
     */
    default void onEnded() {
        onPlayerStopped();
    }

    default void onPlaybackCompleted() {
        onPlayerStopped();
    }

    default void onStopped() {
        onPlayerStopped();
    }

    default void onError(String description) {
        // A player without an error code reaches the two-argument callback with a null code.
        onError(description, null);
    }

    default void showError(String description, Integer code) {
        onError(description, code);
    }

    default void reportError(String description, Integer code) {
        onError(description, code);
    }

    default void reportPlayerError(String description, Integer code) {
        onError(description, code);
    }

    /**
     * Three size event names all reach onSizeChanged, the same callback that setSize uses.
     */
    default void setVideoSize(int width, int height) {
        onSizeChanged(width, height);
    }

    default void onVideoSize(int width, int height) {
        onSizeChanged(width, height);
    }

    default void onVideoSizeChanged(int width, int height) {
        onSizeChanged(width, height);
    }

    // Events that the app's callbacks take no action on.

    default void onAc3Detected() {
    }

    default void onIdle() {
    }

    default void onTick() {
    }

    default void updateState() {
    }

    default void onInfoChanged() {
    }

    default void onTracksChanged() {
    }

    default void onFrameStats(float renderedFps, float skippedFps) {
    }

    default void onPacket(long timestamp, int streamId, int serviceId, boolean isVideo, boolean isIframe, int length, int size) {
    }
}
