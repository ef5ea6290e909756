/*
 * Holds one labelled account entry read from JSON. fromJson fills the fields, isValid decides
 * whether the entry has enough to show, and getValueText picks the text to display from the three
 * value fields.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class AccountItem {
    public String iconUrl = null;
    public String title = null;
    public String value = null;
    public String valueRef = null;
    public String valueQr = null;

    /**
     * True only with a non-empty title plus at least one non-empty value, value reference or QR
     * value; an icon URL alone doesn't count.
     */
    public boolean isValid() {
        return (!TextUtils.isEmpty(title) && (!TextUtils.isEmpty(value) ||
                !TextUtils.isEmpty(valueRef) ||
                !TextUtils.isEmpty(valueQr)));
    }

    public String getValueText() {
        return StringUtils.firstNonEmpty(new String[]{value, valueRef, valueQr});
    }

    public static AccountItem fromJson(Context context, JSONObject json) {
        AccountItem result = new AccountItem();
        String language = DeviceInfo.getLanguage(context);

        try {
            result.iconUrl = JsonUtils.optString(json, "account-item_icon_url", null);
            result.iconUrl = FeatureFlags.resolveUrl(result.iconUrl);
            result.title = JsonUtils.getString(json, "account-item_title", language, null);
            result.value = JsonUtils.getString(json, "account-item_value", language, null);
            result.valueRef = JsonUtils.getString(json, "account-item_value_ref", language, null);
            result.valueQr = JsonUtils.getString(json, "account-item_value_qr", language, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
