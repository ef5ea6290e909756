/*
 * Builds a movie award's title and value from a JSON object, reading each for the device's
 * language, and reports whether both are present.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class MovieAward implements Serializable {
    public String title = null;
    public String value = null;

    public static MovieAward parse(Context context, JSONObject jo) {
        MovieAward ett = new MovieAward();

        String language = DeviceInfo.getLanguage(context);
        // A failure inside this block is printed and swallowed, so the award comes back with
        // whatever fields were set before the failure.
        try {
            JsonUtils.getString(jo,
                    "movie-award_limit_device", language, null);
            JsonUtils.getString(jo,
                    "movie-award_limit_version", language, null);
            JsonUtils.getInt(jo,
                    "movie-award_order", 0);
            ett.title = JsonUtils.getString(jo,
                    "movie-award_title", language, null);
            JsonUtils.getString(jo,
                    "movie-award_icon_url", language, null);

            ett.value = JsonUtils.getString(jo,
                    "movie-award_value", language, null);
            ett.value = FeatureFlags.resolve(ett.value);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ett;
    }

    public boolean isValid() {
        // TextUtils.isEmpty treats null and empty alike, so an award missing either its title or
        // its value is invalid.
        return !TextUtils.isEmpty(this.title) && !TextUtils.isEmpty(this.value);
    }
}
