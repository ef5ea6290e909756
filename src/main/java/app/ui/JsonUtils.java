/*
 * JSON readers and writers built on org.json that return fallbacks instead of throwing. The opt
 * methods are the core: each returns the fallback when the key is absent or its value cannot be
 * converted, and the get and getX overloads only forward to them. getLocalizedString resolves a
 * value that is either a plain string or an object of "lang-" entries. putLocalizedValues copies
 * such entries into a MultiKeyValue, where mNoKey picks between its default slot and per-key
 * values. write serializes JsonValue lists into an open JSONStringer.
 */
package app.ui;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import team.anterra.player.epg.MultiKeyValue;

public class JsonUtils {

    /**
     * org.json also converts numeric strings and fractions, so {"n":"42"} gives 42 and {"n":4.9}
     * gives 4.
     */
    public static long optLong(JSONObject json, String key, long fallback) {
        long result = fallback;
        try {
            // An absent key returns the fallback. A present value that cannot be converted also
            // returns the fallback, after the exception is logged.
            if (json.has(key)) result = json.getLong(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fractional values are cut toward zero, so 3.7 gives 3.
     */
    public static int optInt(JSONObject json, String key, int fallback) {
        int result = fallback;
        try {
            // This follows the same fallback rule as optLong.
            if (json.has(key)) result = json.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String optString(JSONObject json, String key, String fallback) {
        String result = fallback;
        try {
            // Non-string values come back as text, so {"k":5} gives "5".
            if (json.has(key)) result = json.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * This returns a boxed Boolean, and it is never null because the fallback is a primitive.
     */
    public static Boolean optBoolean(JSONObject json, String key, boolean fallback) {
        Boolean result = fallback;
        try {
            // getBoolean also accepts the strings "true" and "false" in any case; any other value
            // gives the fallback.
            if (json.has(key)) result = json.getBoolean(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A plain string value is returned as it is. An object is searched for "lang-" + activeCode,
     * then for defaultCode, and otherwise defaultValue is returned. For example, activeCode "en"
     * looks up "lang-en".
     */
    public static String getLocalizedString(JSONObject json, String key, String defaultCode, String activeCode, String defaultValue) {
        // Only the active code gets the "lang-" prefix, and defaultCode is looked up exactly as
        // given, so callers pass the full key, as the four-argument overload does with "lang-def".
        String langKey = "lang-" + activeCode;
        String result = defaultValue;
        try {
            if (json.has(key)) {
                Object obj = json.get(key);
                // A value of any other type, such as a number or an array, leaves defaultValue.
                if (obj instanceof String) {
                    result = (String) obj;
                } else if (obj instanceof JSONObject) {
                    JSONObject loc = (JSONObject) obj;
                    // the language-specific entry wins over the default entry
                    if (loc.has(langKey))
                        result = optString(loc, langKey, defaultValue);
                    else if (loc.has(defaultCode))
                        result = optString(loc, defaultCode, defaultValue);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void putLocalizedValues(MultiKeyValue multiKeyValue, JSONObject json, String key) {
        try {
            // A missing key throws before anything is written. A non-string entry inside the
            // object throws a ClassCastException and stops the loop partway through.
            Object obj = json.get(key);
            if (obj instanceof String) {
                // mNoKey picks between MultiKeyValue's single default slot and its per-key values.
                if (multiKeyValue.mNoKey) {
                    // A plain string has no language, so it is stored under the key "null" with
                    // the sticker "[null]".
                    multiKeyValue.setDefault("null", (String) obj);
                    multiKeyValue.setDefaultSticker("[null]");
                } else {
                    multiKeyValue.setValue("null", (String) obj);
                    multiKeyValue.setStickerValue("null", "[null]");
                }

            } else if (obj instanceof JSONObject) {
                JSONObject loc = (JSONObject) obj;
                Iterator<String> landKeys = loc.keys();
                String langKey;
                while (landKeys.hasNext()) {
                    langKey = landKeys.next();
                    if (multiKeyValue.mNoKey) {
                        // In this branch every language goes to setDefault under the same
                        // "lang-def" key. The sticker drops the prefix, so "lang-en" becomes
                        // "[en]".
                        multiKeyValue.setDefault("lang-def", (String) loc.get(langKey));
                        multiKeyValue.setDefaultSticker("[" + langKey.replace("lang-", "") + "]");
                    } else {
                        // replace removes the prefix only from the sticker, so "lang-en" is stored
                        // under its full key with the sticker "[en]", while a key without the
                        // prefix keeps its text: "de" gives "[de]".
                        multiKeyValue.setValue(langKey, (String) loc.get(langKey));
                        multiKeyValue.setStickerValue(langKey, "[" + langKey.replace("lang-", "") + "]");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getLocalizedString(JSONObject json, String key, String activeCode, String defaultValue) {
        // "lang-def" serves as the fallback entry when the active language is absent.
        return getLocalizedString(json, key, "lang-def", activeCode, defaultValue);
    }

    public static String getString(JSONObject json, String key, String fallback) {
        return optString(json, key, fallback);
    }

    /**
     * Localized as getLocalizedString reads it: "lang-" + activeCode first, then "lang-def".
     */
    public static String getString(JSONObject json, String key, String activeCode, String defaultValue) {
        return getLocalizedString(json, key, activeCode, defaultValue);
    }

    /**
     * The localized string, or fallback when it is missing or empty.
     */
    public static String getStringOrFallback(JSONObject json, String key, String fallback, String activeCode) {
        // Passing null as the default lets a missing key, an absent language and an empty string
        // all end in fallback.
        String value = getString(json, key, activeCode, null);
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    public static int getInt(JSONObject json, String key, int fallback) {
        return optInt(json, key, fallback);
    }

    public static long getLong(JSONObject json, String key, long fallback) {
        return optLong(json, key, fallback);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean fallback) {
        return optBoolean(json, key, fallback);
    }

    public static String get(JSONObject json, String key, String fallback) {
        return optString(json, key, fallback);
    }

    public static boolean get(JSONObject json, String key, boolean fallback) {
        return optBoolean(json, key, fallback);
    }

    public static int get(JSONObject json, String key, int fallback) {
        return optInt(json, key, fallback);
    }

    public static long get(JSONObject json, String key, long fallback) {
        return optLong(json, key, fallback);
    }

    /**
     * Puts the localized values under key into multiKeyValue; an absent key leaves it as it is.
     */
    public static void fill(MultiKeyValue multiKeyValue, JSONObject json, String key) {
        // Without this check, putLocalizedValues would throw inside json.get and print a stack
        // trace for an absent key.
        if (json.has(key)) {
            putLocalizedValues(multiKeyValue, json, key);
        }
    }

    /**
     * Puts value under key unless the object already has the key.
     */
    public static void putDefault(JSONObject json, String key, int value) {
        try {
            // A key that holds JSON null still counts as present for has, so it is not replaced.
            if (!json.has(key)) json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes values as an array of objects under key; nothing for a null list.
     */
    public static void write(JSONStringer stringer, String key, List<JsonValue> values) throws JSONException {
        // stringer must be inside an open object, because key() is only legal there. Each value
        // writes its fields between its own braces, and an empty list writes an empty array.
        if (values != null) {
            stringer.key(key).array();
            for (JsonValue value : values) {
                stringer.object();
                value.writeToJson(stringer);
                stringer.endObject();
            }
            stringer.endArray();
        }
    }
}
