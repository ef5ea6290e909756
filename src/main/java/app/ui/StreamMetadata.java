/*
 * Holds the technical details of a playing stream as nullable fields and turns them into text for
 * display. Callers fill the public fields, using parseInteger for numbers that arrive as strings,
 * then call describe for one joined string or getProperties for keyed pairs. Both methods read the
 * same fields and take their labels and units from the context's string resources. reset clears
 * every field and is also what the constructor runs, so one instance can be reused from stream to
 * stream.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;

import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Метаданные воспроизводимого потока для вывода пользователю.
 */
public class StreamMetadata implements Serializable {
    /**
     * Fields stay null until a value arrives; describe() and getProperties() skip null fields, so
     * null means "unknown" rather than zero or false.
     */
    public String playerType;
    public String caption;
    public String language;
    public Boolean hasSubtitle;
    public Boolean hasTeletext;
    public Boolean has3d;
    public Boolean isRecording;
    public String playbackMode;
    /**
     * networkBuffer is printed as a bare number, with no unit text after it.
     */
    public Integer networkBuffer;
    public Integer videoWidth;
    public Integer videoHeight;
    public Integer videoBitrate;
    public String videoFormat;
    public Integer videoStreamRatio;
    public Integer videoSampleRate;
    public Integer videoFrameRate;
    public Integer videoFrameSkip;
    public Integer audioBitrate;
    public String audioFormat;
    public String url;

    /**
     * Construction goes through reset, so a new instance and a reused one start from the same
     * all-null state.
     */
    public StreamMetadata() {
        reset();
    }

    /**
     * Keys used by getProperties(); each key is added at most once per call.
     */
    public enum TrackProperty {
        playertype,
        caption,
        language,
        ispresentsubtitle,
        ispresentteletext,
        ispresent3d,
        isrecording,
        playbackmode,
        networkbuffer,
        /**
         * Width is declared before height here, while getProperties adds height first, so list
         * order follows the method and not this enum.
         */
        videowidth,
        videoheight,
        videobitrade,
        videoformat,
        videostreamratio,
        videosamplerate,
        videoframerate,
        videoframeskip,
        audiobitrade,
        audioformat,
        url
    }

    /**
     * Called from the constructor, so a new instance starts with every nullable field empty.
     */
    public final void reset() {
        // Every field must be listed here. A field left out would keep its old value across reuse
        // and show up in describe for the next stream.
        playerType = null;
        caption = null;
        language = null;
        hasSubtitle = null;
        hasTeletext = null;
        has3d = null;
        isRecording = null;
        playbackMode = null;
        networkBuffer = null;
        videoWidth = null;
        videoHeight = null;
        videoBitrate = null;
        videoFormat = null;
        videoStreamRatio = null;
        videoSampleRate = null;
        videoFrameRate = null;
        videoFrameSkip = null;
        audioBitrate = null;
        audioFormat = null;
        url = null;
    }

    /**
     * Output without labels: each present value on its own segment, joined by lineseparator.
     */
    public String describe(Context context, String lineseparator) {
        // With showLabels false the label separator is never read, so an empty string is passed
        // for it.
        return describe(context, false, "", lineseparator);
    }

    /**
     * Builds one line per present field in a fixed order that differs from field declaration order
     * (for example, sample rate comes after frame skip). Labels are prepended only when showLabels
     * is set, with labelSeparator between label and value.
     */
    public String describe(Context context, boolean showLabels, String labelSeparator, String lineseparator) {
        // The unit texts are fetched once up front. Label texts are fetched only for fields that
        // are present, and only when showLabels is set.
        String mbitsec = context.getResources().getString(R.string.mbitsec);
        String hz = context.getResources().getString(R.string.hz);

        StringBuilder infoBuffer = new StringBuilder();

        // TextUtils.isEmpty treats null and "" alike, so an empty string field is skipped just
        // like an unknown one.
        if (!TextUtils.isEmpty(playerType)) {
            if (showLabels) {
                infoBuffer.append(context.getResources().getString(R.string.virtualmetada_player));
                infoBuffer.append(labelSeparator);
            }
            infoBuffer.append(playerType);
            infoBuffer.append(lineseparator);
        }
        // The caption never gets a label, even when showLabels is set.
        if (!TextUtils.isEmpty(caption)) {
            infoBuffer.append(caption);
            infoBuffer.append(lineseparator);
        }
        if (!TextUtils.isEmpty(language)) {
            if (showLabels) {
                infoBuffer.append(context.getResources().getString(R.string.virtualmetada_language));
                infoBuffer.append(labelSeparator);
            }
            infoBuffer.append(language);
            infoBuffer.append(lineseparator);
        }

        // Null and false are treated alike, so only a confirmed true adds the line.
        if (hasSubtitle != null && hasSubtitle == true) {
            // A flag's line is the resource text alone, so showLabels and labelSeparator have no
            // effect on it.
            infoBuffer.append(context.getResources().getString(R.string.virtualmetada_ispresentsubtitle));
            infoBuffer.append(lineseparator);
        }

        if (hasTeletext != null && hasTeletext == true) {
            infoBuffer.append(context.getResources().getString(R.string.virtualmetada_ispresentteletext));
            infoBuffer.append(lineseparator);
        }

        if (has3d != null && has3d == true) {
            infoBuffer.append(context.getResources().getString(R.string.virtualmetada_ispresent3d));
            infoBuffer.append(lineseparator);
        }

        if (isRecording != null && isRecording == true) {
            infoBuffer.append(context.getResources().getString(R.string.virtualmetada_isrecording));
            infoBuffer.append(lineseparator);
        }
        // The playback mode is printed as it was stored, with no unit or change of case.
        if (!TextUtils.isEmpty(playbackMode)) {
            if (showLabels) {
                infoBuffer.append(context.getResources().getString(R.string.virtualmetada_playbackmode));
                infoBuffer.append(labelSeparator);
            }
            infoBuffer.append(playbackMode);
            infoBuffer.append(lineseparator);
        }

        // Zero and negative counts are omitted along with null. The same rule holds for every
        // numeric field below except the video size.
        if (networkBuffer != null && networkBuffer > 0) {
            if (showLabels) {
                infoBuffer.append(context.getResources().getString(R.string.virtualmetada_networkbuffer));
                infoBuffer.append(labelSeparator);
            }
            infoBuffer.append(networkBuffer);
            infoBuffer.append(lineseparator);
        }

        // Shown if either side is known; the missing side prints as 0 and height comes first. For
        // example, height 1080 with no width gives "1080x0".
        if (videoHeight != null || videoWidth != null) {
            if (showLabels) {
                infoBuffer.append(context.getResources().getString(R.string.virtualmetada_videosize));
                infoBuffer.append(labelSeparator);
            }
            infoBuffer.append(StreamMetadata.toStringOrZero(videoHeight));
            infoBuffer.append("x");
            infoBuffer.append(StreamMetadata.toStringOrZero(videoWidth));
            infoBuffer.append(lineseparator);
        }
        if (videoBitrate != null && videoBitrate > 0) {
            if (showLabels) {
                infoBuffer.append(context.getResources().getString(R.string.virtualmetada_videobitrade));
                infoBuffer.append(labelSeparator);
            }
            infoBuffer.append(videoBitrate);
            // The mbitsec resource string is appended to the number as is, with no scaling. For
            // example, 8 becomes "8" followed by that unit text.
            infoBuffer.append(mbitsec);
            infoBuffer.append(lineseparator);
        }
        if (!TextUtils.isEmpty(videoFormat)) {
            if (showLabels) {
                infoBuffer.append(context.getResources().getString(R.string.virtualmetada_videoformat));
                infoBuffer.append(labelSeparator);
            }
            infoBuffer.append(videoFormat);
            infoBuffer.append(lineseparator);
        }
        if (videoStreamRatio != null && videoStreamRatio > 0) {
            if (showLabels) {
                infoBuffer.append(context.getResources().getString(R.string.virtualmetada_videostreamratio));
                infoBuffer.append(labelSeparator);
            }
            // Stream ratio, frame rate and frame skip are printed as bare numbers with no unit
            // text.
            infoBuffer.append(videoStreamRatio);
            infoBuffer.append(lineseparator);
        }

        if (videoFrameRate != null && videoFrameRate > 0) {
            if (showLabels) {
                infoBuffer.append(context.getResources().getString(R.string.virtualmetada_videoframerate));
                infoBuffer.append(labelSeparator);
            }
            infoBuffer.append(videoFrameRate);
            infoBuffer.append(lineseparator);
        }
        if (videoFrameSkip != null && videoFrameSkip > 0) {
            if (showLabels) {
                infoBuffer.append(context.getResources().getString(R.string.virtualmetada_videoframeskipped));
                infoBuffer.append(labelSeparator);
            }
            infoBuffer.append(videoFrameSkip);
            infoBuffer.append(lineseparator);
        }
        // This check comes after frame skip, so sample rate is the last video line even though its
        // field is declared earlier.
        if (videoSampleRate != null && videoSampleRate > 0) {
            if (showLabels) {
                infoBuffer.append(context.getResources().getString(R.string.virtualmetada_videosamplerate));
                infoBuffer.append(labelSeparator);
            }
            infoBuffer.append(videoSampleRate);
            // The hz text is appended directly to the number. For example, 48000 is printed as
            // "48000" followed by that unit text, with nothing between them.
            infoBuffer.append(hz);
            infoBuffer.append(lineseparator);
        }

        if (audioBitrate != null && audioBitrate > 0) {
            if (showLabels) {
                infoBuffer.append(context.getResources().getString(R.string.virtualmetada_audiobitrade));
                infoBuffer.append(labelSeparator);
            }
            infoBuffer.append(audioBitrate);
            // Audio bitrate uses the same mbitsec unit text as video bitrate, and it is likewise
            // not scaled.
            infoBuffer.append(mbitsec);
            infoBuffer.append(lineseparator);
        }
        if (!TextUtils.isEmpty(audioFormat)) {
            if (showLabels) {
                infoBuffer.append(context.getResources().getString(R.string.virtualmetada_audioformat));
                infoBuffer.append(labelSeparator);
            }
            infoBuffer.append(audioFormat);
            infoBuffer.append(lineseparator);
        }
        if (!TextUtils.isEmpty(url)) {
            if (showLabels) {
                infoBuffer.append(context.getResources().getString(R.string.virtualmetada_url));
                infoBuffer.append(labelSeparator);
            }
            // The url is the last possible segment, so when present it is the one whose trailing
            // separator is cut below.
            infoBuffer.append(url);
            infoBuffer.append(lineseparator);
        }


        // Cuts the trailing lineseparator from the end. With a separator such as ", ",
        // "SD, 1080x1920, " becomes "SD, 1080x1920". An empty buffer is returned unchanged.
        if (infoBuffer.length() > 0) { //выкидываю последний зпт
            // The cut relies on every branch appending lineseparator last. With an empty
            // lineseparator nothing is removed, and the segments run together.
            return infoBuffer.toString().substring(0, infoBuffer.length() - lineseparator.length());
        }

        // Reached only when no field was present, so the result is an empty string.
        return infoBuffer.toString();
    }

    /**
     * Used for the video size so that a missing side still yields a number.
     */
    public static String toStringOrZero(Integer value) {
        // For example, null gives "0", 720 gives "720", and a negative value prints with its minus
        // sign.
        return (value != null) ? (value.toString()) : "0";
    }

    /**
     * Same inclusion rules as describe(), but returns (key, value) pairs with no labels or
     * separators. Height and width are separate entries, each added only when non-null, and zero
     * is kept. Only sample rate and audio bitrate carry a unit suffix here.
     */
    public ArrayList<Pair<TrackProperty, String>> getProperties(Context context) {
        // Order follows describe, except that the video size is split into a videoheight entry and
        // then a videowidth entry.
        ArrayList<Pair<TrackProperty, String>> infoBuffer = new ArrayList<>();
        // The texts are read on every call, so units and "yes" follow the context's current
        // configuration.
        String mbitsec = context.getResources().getString(R.string.mbitsec);
        String hz = context.getResources().getString(R.string.hz);
        String yes = context.getResources().getString(R.string.yes);

        if (!TextUtils.isEmpty(playerType)) {
            infoBuffer.add(Pair.create(TrackProperty.playertype, playerType));
        }
        if (!TextUtils.isEmpty(caption)) {
            // Only the presence of a caption is reported under this key; the pair value is an
            // empty string.
            infoBuffer.add(Pair.create(TrackProperty.caption, ""));
        }
        if (!TextUtils.isEmpty(language)) {
            infoBuffer.add(Pair.create(TrackProperty.language, language));
        }

        // Boolean flags map to the localized "yes" text and are omitted when null or false.
        if (hasSubtitle != null && hasSubtitle == true) {
            infoBuffer.add(Pair.create(TrackProperty.ispresentsubtitle, yes));
        }

        if (hasTeletext != null && hasTeletext == true) {
            infoBuffer.add(Pair.create(TrackProperty.ispresentteletext, yes));
        }

        if (has3d != null && has3d == true) {
            infoBuffer.add(Pair.create(TrackProperty.ispresent3d, yes));
        }

        if (isRecording != null && isRecording == true) {
            infoBuffer.add(Pair.create(TrackProperty.isrecording, yes));
        }
        if (!TextUtils.isEmpty(playbackMode)) {
            infoBuffer.add(Pair.create(TrackProperty.playbackmode, playbackMode));
        }

        if (networkBuffer != null && networkBuffer > 0) {
            infoBuffer.add(Pair.create(TrackProperty.networkbuffer, networkBuffer.toString()));
        }

        if (videoHeight != null) {
            infoBuffer.add(Pair.create(TrackProperty.videoheight, videoHeight.toString()));
        }
        if (videoWidth != null) {
            infoBuffer.add(Pair.create(TrackProperty.videowidth, videoWidth.toString()));
        }
        if (videoBitrate != null && videoBitrate > 0) {
            // Here video bitrate is a bare number, while describe appends the mbitsec text to the
            // same value.
            infoBuffer.add(Pair.create(TrackProperty.videobitrade, videoBitrate.toString()));
        }
        if (!TextUtils.isEmpty(videoFormat)) {
            infoBuffer.add(Pair.create(TrackProperty.videoformat, videoFormat));
        }
        if (videoStreamRatio != null && videoStreamRatio > 0) {
            infoBuffer.add(Pair.create(TrackProperty.videostreamratio, videoStreamRatio.toString()));
        }

        if (videoFrameRate != null && videoFrameRate > 0) {
            infoBuffer.add(Pair.create(TrackProperty.videoframerate, videoFrameRate.toString()));
        }
        if (videoFrameSkip != null && videoFrameSkip > 0) {
            infoBuffer.add(Pair.create(TrackProperty.videoframeskip, videoFrameSkip.toString()));
        }
        if (videoSampleRate != null && videoSampleRate > 0) {
            // The Integer and the unit text are joined by string concatenation. For example, 44100
            // becomes "44100" followed directly by the hz text.
            infoBuffer.add(Pair.create(TrackProperty.videosamplerate, videoSampleRate + hz));
        }
        if (audioBitrate != null && audioBitrate > 0) {
            infoBuffer.add(Pair.create(TrackProperty.audiobitrade, audioBitrate + mbitsec));
        }
        if (!TextUtils.isEmpty(audioFormat)) {
            infoBuffer.add(Pair.create(TrackProperty.audioformat, audioFormat));
        }
        if (!TextUtils.isEmpty(url)) {
            infoBuffer.add(Pair.create(TrackProperty.url, url));
        }

        // A new list is built on each call, and it is empty when no field qualifies.
        return infoBuffer;
    }

    /**
     * Приводит строки к целочисленоо виду либо null, если не удается.
     */
    public static Integer parseInteger(String value) {
        // For example, "25" gives 25 and "-3" gives -3, while "25fps", " 25", "2147483648" and
        // null all give null.
        Integer output = null;
        try {
            output = Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
            output = null;
        }

        return output;
    }
}
