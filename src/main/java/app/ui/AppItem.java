/*
 * Holds one app entry read from JSON: a title, an icon URL and three alternative values, each
 * chosen by the device language. parse never returns null. Any exception is logged and leaves
 * whatever fields were already read, so callers should check isValid.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class AppItem implements Serializable {
    public String title = null;
    public String iconUrl = null;
    public String value = null;
    public String valueRef = null;
    public String valueQr = null;

    public static AppItem parse(Context context, JSONObject jo) {
        AppItem ai = new AppItem();
        String language = DeviceInfo.getLanguage(context);
        try {
            ai.title = JsonUtils.getString(jo, "app-item_title", language, null);
            ai.iconUrl = JsonUtils.getString(jo, "app-item_icon_url", language, null);
            ai.value  = JsonUtils.getString(jo, "app-item_value", language, null);
            ai.valueRef  = JsonUtils.getString(jo, "app-item_value_ref", language, null);
            ai.valueQr  = JsonUtils.getString(jo, "app-item_value_qr", language, null);
            // value alone is passed through FeatureFlags.normalizeValue, after all five reads.
            ai.value = FeatureFlags.normalizeValue(ai.value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ai;
    }

    /**
     * An item needs a non-empty title and at least one non-empty value among value, valueRef and
     * valueQr.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(title)) {
            return false;
        } else {
            return !TextUtils.isEmpty(value) || !TextUtils.isEmpty(valueRef) || !TextUtils.isEmpty(valueQr);
        }
    }

    public String getDisplayValue() {
        // The candidates are passed in priority order: value, then valueRef, then valueQr.
        return StringUtils.firstNonEmpty(new String[]{value, valueRef, valueQr});
    }
}
