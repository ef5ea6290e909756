package app.ui;

import android.content.Context;

import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Класс для хранения кодов ресурсов локализации для показа названия параметра OSD.
 */
public class VirtualMetadataLabels {

    /**
     * Массив кодов ресурсов локализации для показа названия параметра OSD.
     */
    public static final int[] titles = new int[]{
            R.string.virtualmetadata_decodertype_title,
            R.string.virtualmetadata_caption_title,
            R.string.virtualmetadata_language_title,
            R.string.virtualmetadata_ispresentsubtitle_title,
            R.string.virtualmetadata_ispresentteletext_title,
            R.string.virtualmetadata_ispresent3d_title,
            R.string.virtualmetadata_isrecording_title,
            R.string.virtualmetadata_playbackmode_title,
            R.string.virtualmetadata_networkbuffer_title,
            R.string.virtualmetadata_videosize_height_title,
            R.string.virtualmetadata_videosize_width_title,
            R.string.virtualmetadata_videobitrade_title,
            R.string.virtualmetadata_videoformat_title,
            R.string.virtualmetadata_videostreamratio_title,
            R.string.virtualmetadata_videosamplerate_title,
            R.string.virtualmetadata_videoframerate_title,
            R.string.virtualmetadata_videoframeskipped_title,
            R.string.virtualmetadata_audiobitrade_title,
            R.string.virtualmetadata_audioformat_title,
            R.string.virtualmetadata_url_title
    };

    /**
     * Метод для получения локализации для показа названия параметра OSD.
     *
     * @param context  контекст приложения.
     * @param property параметр, для которого нужно получить локализацию.
     * @return строка локализации для показа названия параметра.
     */
    public static String getTitle(Context context, StreamMetadata.TrackProperty property) {
        // This indexes by ordinal, so titles must follow the declaration order of TrackProperty
        // exactly. An added constant without a matching entry throws
        // ArrayIndexOutOfBoundsException, and a reordered one shows the wrong label.
        return context.getString(titles[property.ordinal()]);
    }
}
