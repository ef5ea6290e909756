package app.ui;

import java.util.Iterator;

import org.json.JSONObject;

import team.anterra.player.epg.MultiKeyValue;

public class JsonUtils2 {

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
        String langKey = "lang-" + activeCode;
        String result = defaultValue;
        try {
            if (json.has(key)) {
                Object obj = json.get(key);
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
}
