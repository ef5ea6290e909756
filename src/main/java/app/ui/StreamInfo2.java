/*
 * Holds a stream's codec names and an optional aspect text, and builds a one-line description from
 * them.
 */
package app.ui;

import android.text.TextUtils;

public class StreamInfo2 {
    public String videoCodec;
    public String audioCodec;
    public String aspect;

    public StreamInfo2(String videoCodec, String audioCodec) {
        // A null or empty codec is stored as "unknow".
        this.videoCodec = TextUtils.isEmpty(videoCodec) ? "unknow" : videoCodec;
        this.audioCodec = TextUtils.isEmpty(audioCodec) ? "unknow" : audioCodec;
    }

     /**
      * Without an aspect only the video codec is returned, for example "h264"; with aspect "16:9"
      * and audio "aac" it gives "h264, AS16:9, aac", so the audio codec shows only when an aspect
      * is set.
      */
     public String describe() {
        StringBuilder stringBuilder = new StringBuilder(videoCodec);
        if (!TextUtils.isEmpty(aspect)) {
            stringBuilder.append(", ").append("AS").append(aspect);
           stringBuilder.append(", ").append(audioCodec);
        }
        return stringBuilder.toString();
    }
}
