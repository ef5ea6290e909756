/*
 * Builds a page entry from JSON, reading each field localized for the device language, and reports
 * whether it has a title and something to show.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class PageItem implements Serializable {
    public String title = null;
    public String iconUrl = null;
    public String value = null;
    public String valueRef = null;
    public String valueQr = null;

    public static PageItem parse(Context context, JSONObject jo) {
        PageItem pageItem = new PageItem();
        String language = DeviceInfo.getLanguage(context);

        // An exception keeps the fields read so far, leaves the rest null and still returns the
        // item.
        try {
            pageItem.title = JsonUtils.getLocalizedString(jo, "page-item_title", language, null);
            pageItem.iconUrl = JsonUtils.getLocalizedString(jo, "page-item_icon_url", language, null);
            pageItem.value = JsonUtils.getLocalizedString(jo, "page-item_value", language, null);
            pageItem.valueRef = JsonUtils.getLocalizedString(jo, "page-item_value_ref", language, null);
            pageItem.valueQr = JsonUtils.getLocalizedString(jo, "page-item_value_qr", language, null);

            // Only value passes through FeatureFlags.resolveValue.
            pageItem.value = FeatureFlags.resolveValue(pageItem.value);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return pageItem;
    }

    /**
     * Example: title "Help" with only valueQr set is valid; an empty title never is.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(title) && (!TextUtils.isEmpty(value) || !TextUtils.isEmpty(valueRef) || !TextUtils.isEmpty(valueQr));
    }

    public String getAnyValue() {
        return StringUtils.join(new String[]{value, valueRef, valueQr});
    }
}
