/*
 * Base for translators that each handle one position of the input; a subclass decides how many
 * chars it consumes and what it writes.
 */
package app.ui;

import java.io.IOException;
import java.io.Writer;

/**
 * Translates text at a position: writes the translation of what starts at index and returns how
 * many chars it consumed, 0 when it translated nothing.
 */
public abstract class TextTranslator {
    public abstract int translate(CharSequence input, int index, Writer out) throws IOException;
}
