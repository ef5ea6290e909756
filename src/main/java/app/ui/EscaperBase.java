/*
 * Subclasses write their result to the given Writer instead of returning a string.
 */
package app.ui;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes an escaped (or unescaped) form of a whole value.
 */
public abstract class EscaperBase {
    public abstract void escape(CharSequence in, Writer out) throws IOException;
}
