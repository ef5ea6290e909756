/*
 * Prepends "c:" to non-null keys without a colon, so "img" becomes "c:img".
 */
package app.ui;

public class KeyPrefixer {
    public static final String PREFIX_CACHE = "c:";

    public static String prefix(String key) {
        return key == null || key.contains(":") ? key : PREFIX_CACHE + key;
    }
}
