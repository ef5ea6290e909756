/*
 * Resolves a charset name to a Charset paired with a UTF-8 flag, and falls back to the platform
 * default when the name is null or unsupported. lookup hands the UTF-8 test to isUtf8, which
 * compares case-insensitively against the canonical UTF-8 name and each of its aliases.
 */
package app.ui;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;

public abstract class CharsetHelper {

    static {
        lookup("UTF8");
    }

    public static CharsetEntry lookup(final String name) {
        Charset charset = Charset.defaultCharset();
        if (name != null) {
            try {
                charset = Charset.forName(name);
            } catch (final UnsupportedCharsetException ignored) {
                // purposefully ignore, use default instead
            }
        }

        // The test runs on the resolved charset's canonical name, so a fallback default is judged
        // as the charset it actually is.
        final boolean utf8 = isUtf8(charset.name());
        final CharsetEntry charsetEntry = new CharsetInfo(charset, utf8);
        return charsetEntry;
    }

    public static boolean isUtf8(final String name) {
        // null falls back to the default charset
        final String charsetName = name != null ? name : Charset.defaultCharset().name();

        if (StandardCharsets.UTF_8.name().equalsIgnoreCase(charsetName)) {
            return true;
        }

        for (final String alias : StandardCharsets.UTF_8.aliases()) {
            if (alias.equalsIgnoreCase(charsetName)) {
                return true;
            }
        }

        return false;
    }

}
