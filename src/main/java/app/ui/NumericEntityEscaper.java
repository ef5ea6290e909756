/*
 * Writes a code point as a decimal numeric entity, such as &#233;, depending on where it falls
 * relative to a range. The between flag chooses whether code points inside the range or outside it
 * get escaped. The between factory builds the inside-the-range form.
 */
package app.ui;

import java.io.IOException;
import java.io.Writer;

public class NumericEntityEscaper extends CodePointTranslator {
    public final Range<Integer> range;
    public final boolean between;

    public NumericEntityEscaper(int below, int above, boolean between) {
        this.range = Range.of(Integer.valueOf(below), Integer.valueOf(above));
        this.between = between;
    }

    public static NumericEntityEscaper between(int start, int end) {
        return new NumericEntityEscaper(start, end, true);
    }

    @Override
    public boolean translate(int codepoint, Writer out) throws IOException {
        // When between is true, code points inside the range are escaped; when it is false, those
        // outside it are. Otherwise the method returns false and writes nothing.
        if (this.between != this.range.contains(Integer.valueOf(codepoint))) {
            return false;
        }
        out.write("&#");
        // Decimal form, so code point 233 is written as &#233;.
        out.write(Integer.toString(codepoint, 10));
        out.write(';');
        return true;
    }
}
