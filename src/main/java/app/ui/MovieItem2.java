/*
 * Serializable holder for one movie entry, filled from JSON through JsonUtils.getString with the
 * device language. fromJson reads the title, icon URL and three values, normalizes the main value
 * through FeatureFlags, then copies the results into alias fields. Any exception is printed and
 * the partly filled item is still returned, so callers rely on isValid, which requires a title and
 * at least one value.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class MovieItem2 implements Serializable {
    public String title     = null;
    public String iconUrl   = null;
    public String value     = null;
    public String valueRef  = null;
    public String valueQr   = null;
    // the names the details screens give to value, valueRef, valueQr and iconUrl
    public String url, subtitle, link, icon, imageUrl;

    public static MovieItem2 fromJson(Context context, JSONObject jsonObject) {
        MovieItem2 movieItem= new MovieItem2();

        String language        = DeviceInfo.getLanguage(context);

        try {
            JsonUtils.getString(jsonObject, "movie-item_limit_device", language, null);
            JsonUtils.getString(jsonObject, "movie-item_limit_version", language, null);

            JsonUtils.get(jsonObject, "movie-item_order", 0);

            movieItem.title         = JsonUtils.getString(jsonObject, "movie-item_title", language, null);
            movieItem.iconUrl       = JsonUtils.getString(jsonObject, "movie-item_icon_url", language, null);
            movieItem.value         = JsonUtils.getString(jsonObject, "movie-item_value", language, null);
            movieItem.valueRef      = JsonUtils.getString(jsonObject, "movie-item_value_ref", language, null);
            movieItem.valueQr       = JsonUtils.getString(jsonObject, "movie-item_value_qr", language, null);

            // Normalization runs before the copies below, so url holds the normalized value.
            movieItem.value = FeatureFlags.normalizeUrl(movieItem.value);
            movieItem.url = movieItem.value;
            movieItem.subtitle = movieItem.valueRef;
            movieItem.link = movieItem.valueQr;
            // If an earlier read throws, these copies are skipped and the alias fields stay null
            // while the fields already read keep their values.
            movieItem.icon = movieItem.imageUrl = movieItem.iconUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return movieItem;
    }

    public boolean isValid() {
        // For example, a title "A" with only valueQr "x" set is valid, but a non-empty value with
        // no title is not.
        return !TextUtils.isEmpty(title) &&  (!TextUtils.isEmpty(value) || !TextUtils.isEmpty(valueRef) || !TextUtils.isEmpty(valueQr));
    }

    public String getPlayValue() {
        return StringUtils.join(new String[]{value, valueRef, valueQr});
    }

    public boolean isVisible() {
        return isValid();
    }

    public boolean hasIcon() {
        // Checks iconUrl, not the icon or imageUrl aliases, which match it only as set by
        // fromJson.
        return !TextUtils.isEmpty(iconUrl);
    }

    /**
     * The value, else its reference.
     */
    public String getDescription() {
        // valueQr is never considered here, unlike in getPlayValue.
        return StringUtils.firstNonEmpty(new String[]{value, valueRef});
    }
}
