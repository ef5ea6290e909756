/*
 * Holds one update entry read from JSON: a title, an icon URL and a value that may be given
 * directly, as a reference or as a QR value, each looked up for the device language.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class UpdateItem implements Serializable {
  public String title = null;
  public String iconUrl = null;
  public String value = null;
  public String valueRef = null;
  public String valueQr = null;

  public static UpdateItem fromJson(Context context, JSONObject item) {
    UpdateItem updateItem = new UpdateItem();
    final String language = DeviceInfo.getLanguage(context);

    // Any exception is only printed; the item is still returned, with the fields read before the
    // failure set and the rest left null.
    try {
      updateItem.title =
          JsonUtils.getString(item, "update-item_title", language, null);
      updateItem.iconUrl =
          JsonUtils.getString(item, "update-item_icon_url", language, null);
      updateItem.value =
          JsonUtils.getString(item, "update-item_value", language, null);
      updateItem.valueRef =
          JsonUtils.getString(item, "update-item_value_ref", language, null);
      updateItem.valueQr =
          JsonUtils.getString(item, "update-item_value_qr", language, null);

      // Only the direct value is normalized; valueRef and valueQr are kept as read.
      updateItem.value = FeatureFlags.normalizeValue(updateItem.value);

    } catch (Exception e) {
      e.printStackTrace();
    }

    return updateItem;
  }

  public boolean isValid() {
    // An item is valid only with a non-empty title and at least one non-empty value field.
    return !TextUtils.isEmpty(title) &&
        (!TextUtils.isEmpty(value) ||
            !TextUtils.isEmpty(valueRef) ||
            !TextUtils.isEmpty(valueQr));
  }

  public String getValue() {
    // The candidates are passed in the order value, valueRef, valueQr, the same three fields that
    // isValid checks.
    return StringUtils.firstNonEmpty(new String[]{value, valueRef, valueQr});
  }
}
