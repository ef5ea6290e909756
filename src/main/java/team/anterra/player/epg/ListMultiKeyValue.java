/*
 * Stores string values for one field type grouped by key, plus a default list and optional per-key
 * sticker prefixes. setValue, setDefault and setStickerValue fill these. The getValue variants
 * resolve a key by exact match, by falling back to another key or the "null" key, or by reading
 * the default list with a "key]" prefix cut from each entry. Stickers are prepended when a value
 * is stored, so showSticker and setStickerValue must come before the setValue calls they should
 * affect.
 */
package team.anterra.player.epg;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.ui.StringUtils;

public class ListMultiKeyValue implements Serializable {
    public int mTypeField;
    public ValueList mDefaultValue;
    public String mDefaultKey;
    public boolean mNoKey;
    public HashMap<String, ValueList> mValues;
    public boolean mShowSticker;
    public HashMap<String, String> mStickerValues;
    public ListMultiKeyValue(int type) {
        this(type, null, null, false, false);
    }

    public ListMultiKeyValue(int type, boolean noKey) {
        this(type, null, null, noKey, false);
    }

    /**
     * The constructor's value is stored before mShowSticker is set and while the sticker map is
     * empty, so it never gets a prefix.
     */
    public ListMultiKeyValue(int type, String key, String value, boolean noKey, boolean showSticker) {
        mTypeField = type;
        mDefaultValue = null;
        mDefaultKey = null;
        mValues = new HashMap<>();
        mStickerValues = new HashMap<>();
        mNoKey = noKey;
        setValue(key, value);
        mShowSticker = showSticker;
    }

    private  String getStickerValue(String key) {
        // Returns the key's sticker plus a space, or an empty string when stickers are off or the
        // key has none.
        return !mShowSticker || TextUtils.isEmpty(mStickerValues.get(key)) ? "" : mStickerValues.get(key) + " ";
    }

    public void showSticker() {
        mShowSticker = true;
    }

    public String getDefaultKey() {
        return mDefaultKey;
    }

    public String getDelimeterValue(String delim, String key) {
        if (mValues != null && mValues.containsKey(key)) {
            ArrayList<String> arrayList = mValues.get(key);
            return StringUtils.joinDelimited(delim, arrayList.toArray(new String[arrayList.size()]));
        }

        return "";
    }

    /**
     * mNoKey or an empty key skips the map. After a failed exact match, findAnyKey alone takes the
     * first non-"null" key in HashMap order, which is unspecified. Adding findAnyWord takes the
     * last such key, or else the "null" entry. Without findAnyKey, only the "null" entry is tried.
     * Returns null when nothing matches, unlike getValueNoStick.
     */
    public ValueList getValue(String key, boolean findAnyKey, boolean findAnyWord) {
        if (TextUtils.isEmpty(key) || mNoKey)
            return getValueNoStick(key);

        if (mValues.containsKey(key))
            return mValues.get(key);

        ValueList value = null;
        if (findAnyKey && !findAnyWord && mValues.size() > 0) {
            for(Map.Entry entry: mValues.entrySet()) {
                if (!entry.getKey().toString().equalsIgnoreCase("null")) {
                    value = (ValueList) entry.getValue();
                    break;
                }
            }
        } else if (findAnyKey && findAnyWord && mValues.size() > 0) {
            ValueList nullValue = null;

            for(Map.Entry entry: mValues.entrySet()) {
                if (!entry.getKey().toString().equalsIgnoreCase("null"))
                    value = (ValueList) entry.getValue();
                else
                    nullValue = mValues.get("null");
            }

            if (value == null)
                value = nullValue;
        } else if (mValues.containsKey("null"))
            value = mValues.get("null");

        return value;
    }

    public ValueList getValue(String key) {
        if (mValues.containsKey(key) && !mNoKey)
            return mValues.get(key);

        return getValueNoStick(key);
    }

    public ValueList getValueNoStick(String key) {
        ValueList values = new ValueList();
        if (mValues.containsKey(key) && !mNoKey) {
            for(String value: mValues.get(key)) {
                // Keeps the text after "key]": key en with "[en] Title" gives "Title". The key is
                // used as a regular expression, and values without the marker pass through
                // unchanged.
                String str = value.contains(key + "]") ? value.split(key + "]", -1)[1].trim() : value;
                values.add(str);
            }
        } else if (mDefaultValue != null) {
            for(String value: mDefaultValue) {
                String str = value.contains(key + "]") ? value.split(key + "]", -1)[1].trim() : value;
                if (!values.contains(str)) {
                    values.add(str);
                }
            }
        }

        return values;
    }

    public HashMap<String, ValueList> getValues() {
        return mValues;
    }

    public boolean isEmpty() {
        // Looks only at the default list; keyed values in mValues do not count.
        return mDefaultValue == null || mDefaultValue.size() == 0;
    }

    public boolean isValidKey(String key) {
        return mValues != null ? mValues.containsKey(key) : false;
    }

    public void setDefault(String key, String value) {
        if (TextUtils.isEmpty(value))
            return;

        // Empty values were ignored above; mDefaultKey keeps the key from the latest accepted
        // call.
        mDefaultKey = key;
        if (mDefaultValue == null)
            mDefaultValue = new ValueList();

        mDefaultValue.add(value);
    }

    public void setStickerValue(String key, String value) {
        // Ignored under mNoKey, where keyed lookups are bypassed.
        if (TextUtils.isEmpty(value) || mNoKey)
            return;

        mStickerValues.put(key, value);
    }

    public void setValue(String key, String value) {
        if (TextUtils.isEmpty(value))
            return;

        boolean containsKey = mValues.containsKey(key);
        ValueList list;
        if (containsKey) {
            list = mValues.get(key);
            list.add(getStickerValue(key) + value.trim());
        } else {
            list = new ValueList();
            list.add(getStickerValue(key) + value.trim());
            mValues.put(key, list);
        }
    }

    public class ValueList extends ArrayList<String> {}
}
