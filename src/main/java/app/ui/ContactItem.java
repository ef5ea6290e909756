/*
 * Builds a contact entry from a JSON object, passing a fallback text from DeviceInfo for each of
 * the four text fields, and answers whether the entry can be shown and which value to display.
 * fromJson fills the public fields once; isValid and getValue only read them.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

@SuppressWarnings({
        "SimplifiableIfStatement",
        "unused",
        "RedundantIfStatement",
        "WeakerAccess"
})
public class ContactItem {
    public String iconUrl = null;
    public String title = null;
    public String value = null;
    public String valueRef = null;
    public String valueQr = null;

    // Any exception while reading is printed and the partly filled item is still returned, so
    // fields read before the failure keep their values and the later ones stay null.
    public static ContactItem fromJson(Context context, JSONObject obj) {
        ContactItem item = new ContactItem();
        String nodata = DeviceInfo.getFallbackText(context);
        try {
            item.iconUrl = JsonUtils.getString(obj, "contact-item_icon_url",
                    null);
            // The raw URL from JSON is stored only after FeatureFlags.resolveIconUrl has mapped
            // it, so callers never see the unmapped value.
            item.iconUrl = FeatureFlags.resolveIconUrl(item.iconUrl);

            item.title = JsonUtils.getStringOrFallback(obj, "contact-item_title",
                    nodata, null);
            item.value = JsonUtils.getStringOrFallback(obj, "contact-item_value",
                    nodata, null);
            item.valueRef = JsonUtils.getStringOrFallback(obj, "contact-item_value_ref",
                    nodata, null);
            item.valueQr = JsonUtils.getStringOrFallback(obj, "contact-item_value_qr",
                    nodata, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    // Needs a non-empty title plus at least one non-empty value field; for example title "Phone",
    // value "" and valueRef "x" gives true, while any empty title gives false.
    public boolean isValid() {
        return !TextUtils.isEmpty(title)
                && (!TextUtils.isEmpty(value)
                || !TextUtils.isEmpty(valueRef)
                || !TextUtils.isEmpty(valueQr));
    }

    // The array order value, valueRef, valueQr sets the preference handed to firstNonEmpty.
    public String getValue() {
        return StringUtils.firstNonEmpty(new String[]{value, valueRef, valueQr});
    }

}
