/*
 * Holds one text in several languages: the setters fill a per-key map and a separate default, and
 * getValue picks one string for a requested language. Stickers are prefixes kept in a second map.
 * setValue adds a key's sticker to the stored value at the moment the value is set, while the
 * default's sticker is added only when the default is read. Values are trimmed on the way in and
 * empty ones are dropped, so the setters never store an empty value.
 */
package team.anterra.player.epg;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One string per key (a language), plus a default value and optional sticker prefixes: the
 * single-value counterpart of ListMultiKeyValue. The string key "null" serves as a fallback in
 * getValue.
 */
public class MultiKeyValue implements Serializable {
    public int mTypeField;
    public String mDefaultValue;
    public String mDefaultKey;
    public String mDefaultSticker;
    /**
     * When set, getValue always answers with the default, and setStickerValue ignores every
     * sticker.
     */
    public boolean mNoKey;
    public HashMap<String, String> mValues;
    public boolean mShowSticker;
    public HashMap<String, String> mStickerValues;

    public MultiKeyValue(int type) {
        this(type, false);
    }

    public MultiKeyValue(int type, boolean noKey) {
        mTypeField = type;
        mNoKey = noKey;
        mValues = new HashMap<>();
        mStickerValues = new HashMap<>();
    }

    public MultiKeyValue(int type, String key, String value) {
        this(type);
        setValue(key, value);
    }

    public void setShowSticker() {
        mShowSticker = true;
    }

    /**
     * "sticker " when stickers are on and one is set, otherwise empty.
     */
    private String withSticker(String sticker, String value) {
        // Returns the value unchanged when stickers are off or the sticker is empty; otherwise
        // sticker "HD" and value "News" give "HD News".
        return !mShowSticker || TextUtils.isEmpty(sticker) ? value : sticker + " " + value;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * Lookup order: an empty key or mNoKey gives the default; otherwise an exact key match.
     * findAnyKey alone takes the first non-"null" key in HashMap order; adding findAnyWord takes
     * the last such key, falling back to "null". Without findAnyKey only "null" is tried. A
     * missing value is empty.
     */
    public String getValue(String key, boolean findAnyKey, boolean findAnyWord) {
        if (TextUtils.isEmpty(key) || mNoKey) {
            return mDefaultValue == null ? "" : withSticker(mDefaultSticker, mDefaultValue);
        }
        if (mValues.containsKey(key)) {
            return mValues.get(key);
        }
        String value = null;
        // Example: with {"en":"A","null":"N"} and key "ru", findAnyKey alone gives "A"; with only
        // {"null":"N"} it gives "" unless findAnyWord is also set, which then gives "N".
        if (findAnyKey && mValues.size() > 0) {
            for (Map.Entry<String, String> entry : mValues.entrySet()) {
                // This comparison ignores case, but the fallback below reads only the exact key
                // "null".
                if (!entry.getKey().equalsIgnoreCase("null")) {
                    value = entry.getValue();
                    if (!findAnyWord) {
                        break;
                    }
                }
            }
            if (value == null && findAnyWord) {
                value = mValues.get("null");
            }
        } else if (mValues.containsKey("null")) {
            value = mValues.get("null");
        }
        return value == null ? "" : value;
    }

    /**
     * Every value: the default first, then one per key.
     */
    public ArrayList<String> getValuesList() {
        ArrayList<String> list = new ArrayList<>();
        // An empty default is left out, and values equal to the default or to each other are all
        // kept.
        if (!TextUtils.isEmpty(mDefaultValue)) {
            list.add(mDefaultValue);
        }
        list.addAll(mValues.values());
        return list;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(mDefaultValue) && mValues.isEmpty();
    }

    public boolean isValidKey(String key) {
        return mValues.containsKey(key);
    }

    public void setDefault(String key, String value) {
        // An empty value keeps the previous default and its key.
        if (TextUtils.isEmpty(value))
            return;

        mDefaultKey = key;
        mDefaultValue = value.trim();
    }

    public void setDefaultSticker(String sticker) {
        mDefaultSticker = sticker;
    }

    /**
     * A sticker affects only values set after this call.
     */
    public void setStickerValue(String key, String value) {
        if (TextUtils.isEmpty(value) || mNoKey)
            return;

        mStickerValues.put(key, value);
    }

    /**
     * Null or empty values are ignored. Others are trimmed and replace the key's value.
     */
    public void setValue(String key, String value) {
        if (TextUtils.isEmpty(value))
            return;

        // mShowSticker must already be on for the key's sticker to be applied here.
        mValues.put(key, withSticker(mStickerValues.get(key), value.trim()));
    }
}
