/*
 * Abstract per-code-point translation hook; output goes straight to the Writer, so translate may
 * throw IOException.
 */
package app.ui;

import java.io.IOException;
import java.io.Writer;

/**
 * Translates one code point: returns true when it wrote the translation, false when it left the
 * code point alone.
 */
public abstract class CodePointTranslator {
    public abstract boolean translate(int codepoint, Writer out) throws IOException;
}
