/*
 * Plain field holder with no methods; whoever fills it sets each public field directly.
 */
package app.ui;

/**
 * An audio track that the native engine reports for the open stream. Unknown values are empty or
 * 0.
 */
public class AudioTrack {
    public String language;
    public String codec;
    public int width;
    public int height;
    public int bitrate;
    public boolean has3d;
}
