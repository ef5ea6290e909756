/*
 * Normalizes a language name with Locale.ROOT, so the stored spelling stays the same whatever the
 * device's locale is.
 */
package app.ui;

import java.util.Locale;

/**
 * Gives the one spelling of a language name under which the programme texts are stored: trimmed
 * and lower case, with a missing name as "".
 */
public class NameFormatter {
    public String format(String name) {
        return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
    }
}
