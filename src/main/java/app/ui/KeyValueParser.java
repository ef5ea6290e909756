/*
 * parse splits text on every call, so getPairs reparses and returns a new list each time; nothing
 * is cached.
 */
package app.ui;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits text into key=value pairs: pairs are separated by separator, and each pair is split at
 * "=" into at most limit parts, the key and the rest. A pair without "=" has an empty value, and
 * empty pairs are skipped.
 */
public class KeyValueParser {
    public static final String DEFAULT_SEPARATOR = "&";

    public final String text;
    public final String separator;
    public final int limit;

    /**
     * Pairs separated by "&", since values may hold commas.
     */
    public KeyValueParser(String text) {
        this(text, DEFAULT_SEPARATOR, 2);
    }

    public KeyValueParser(String text, String separator, int limit) {
        this.text = text;
        this.separator = separator;
        this.limit = limit;
    }

    public List<Pair<String, String>> parse() {
        List<Pair<String, String>> pairs = new ArrayList<>();
        // Null text gives an empty list rather than an exception.
        if (text == null) {
            return pairs;
        }
        // Pattern.quote makes the separator literal, so "|" or "." split as plain characters
        // instead of as regex. split also drops trailing empty parts.
        for (String part : text.split(java.util.regex.Pattern.quote(separator))) {
            if (part.isEmpty()) {
                continue;
            }
            // With limit 2, "a=b=c" gives key "a" and value "b=c", while limit 1 always leaves the
            // value empty. Only the key is trimmed: " a = b" gives "a" and " b".
            String[] keyValue = part.split("=", limit);
            pairs.add(Pair.create(keyValue[0].trim(), keyValue.length > 1 ? keyValue[1] : ""));
        }
        return pairs;
    }

    public List<Pair<String, String>> getPairs() {
        return parse();
    }
}
