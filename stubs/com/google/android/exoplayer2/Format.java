/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves. A media
 * player is a renderer: this plain stand-in takes the media source, moves through the player states
 * and reports them to the registered listeners, and decodes nothing. Only what the program calls.
 */
package com.google.android.exoplayer2;

public final class Format {
    public static final int NO_VALUE = -1;

    public final String sampleMimeType;
    public final String codecs;
    public final int bitrate;
    public final int width;
    public final int height;
    public final int sampleRate;
    public final String language;

    /**
     * Unlike ExoPlayer's Format, which is built through static factories, this constructor is
     * public and takes only these seven values.
     */
    public Format(String sampleMimeType, String codecs, int bitrate, int width, int height,
                  int sampleRate, String language) {
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.sampleRate = sampleRate;
        this.language = language;
    }

    @Override
    public String toString() {
        return "Format(" + sampleMimeType + ", " + codecs + ", " + bitrate + ", " + language + ", ["
                + width + ", " + height + "], [" + sampleRate + "])";
    }
}
