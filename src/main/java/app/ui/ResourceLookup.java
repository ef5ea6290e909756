/*
 * Wraps a Context to turn category codes into display text; forContext is a plain constructor
 * shortcut.
 */
package app.ui;

import android.content.Context;

/**
 * Names the category of a session record by its code.
 */
public class ResourceLookup {
    public final Context context;

    public ResourceLookup(Context context) {
        this.context = context;
    }

    public static ResourceLookup forContext(Context context) {
        return new ResourceLookup(context);
    }

    /**
     * The category's name: its code, as no names are given for the codes.
     */
    public String lookup(int code) {
        // Example: code 12 gives "12".
        return String.valueOf(code);
    }
}
