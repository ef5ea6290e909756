/*
 * Callback contract for engine events, all delivered to one player. NativeEngine calls
 * onTunerState after each open, posting it to the main thread with the open status and zero buffer
 * and peer counts. The other methods carry reports of video size, audio format, time, subtitles,
 * session packets, errors and source changes. Implementations should treat the numeric codes as
 * opaque except where these comments give their meaning.
 */
package app.ui;

/**
 * Events of the native engine, handed to the player that the engine plays for. Track numbers and
 * states are the engine's own codes.
 */
public interface PlaybackListener {
    void onVideoSizeChanged(int width, int height, int sarWidth, int sarHeight);

    /** channels is the engine's channel layout code, 30 for 5.1. */
    void onAudioFormat(String codec, String format, int channels);

    void onPlaybackStateChanged(int mediaPlayerState);

    void onSeek(int first, int second, int third);

    void onTimeChanged(long time, String meta);

    void onMetadata(String meta);

    /**
     * obj is passed untyped, so its class is set by whatever sends the frame.
     */
    void onFrame(Object obj, boolean isScrambled, boolean isDegraded, float brightness,
                 float contrast, float saturation, float gamma);

    void onSubtitleSelected(int track);

    void onSubtitleLoaded(String cachePath, String url, String artist, String title, String albumArt,
                          int trackId, int skipped, long srcChecksum, long albumArtChecksum, int coverWidth);

    void onAudioSelected(int first, int second, int third);

    /** A negative status is an error; 5 means the duration is known. */
    void onTunerState(int status, int bufferDuration, int peersCount);

    void onDurationChanged(int duration);

    /**
     * One call carries the numeric header fields of a session entry together with its text in
     * data.
     */
    void onSessionData(int responseCode, long packetId, int pid, int sourcePid, int frameCount,
                       int totalLength, long bitrate, int streamId, String data);

    /** level 2 and above is fatal to the stream. */
    void onError(String string, int level, int code);

    /** An empty fileName means the source is no file. */
    void onSourceChanged(int index, String fileName);

    void onEnded();

    /** A notice to show; "||" separates its lines. */
    void showMessage(String notice);

    /** The stream's properties as comma-separated key/value pairs. */
    void setTrackInfo(String text);
}
