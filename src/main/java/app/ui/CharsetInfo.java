/*
 * Pairs a Charset with a flag marking it as UTF-8, in final fields.
 */
package app.ui;

import java.nio.charset.Charset;

public class CharsetInfo implements CharsetEntry {
    public final Charset charset;
    public final boolean utf8;

    public CharsetInfo(Charset charset, boolean utf8) {
        this.charset = charset;
        this.utf8 = utf8;
    }
}
