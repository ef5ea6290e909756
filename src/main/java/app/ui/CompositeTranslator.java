/*
 * Chains commons-lang text translators, trying them in a fixed order at each input position until
 * one of them consumes input.
 */
package app.ui;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.text.translate.CharSequenceTranslator;

public class CompositeTranslator extends CharSequenceTranslator {

    public final List<CharSequenceTranslator> translators = new ArrayList();

    /**
     * Arguments keep their order as priority. A null array or null entries are skipped.
     */
    public CompositeTranslator(CharSequenceTranslator... translators) {
        if(translators != null) {
            for(CharSequenceTranslator trans: translators) {
                if(trans != null)
                    this.translators.add(trans);
            }
        }
    }

    // Returns the result of the first translator that consumed input
    @Override
    public int translate(CharSequence input, int index, Writer out) throws IOException {
        // A return of 0 tells the base translate loop that nothing handled this code point, so the
        // loop copies it unchanged.
        for(CharSequenceTranslator trans: translators) {
            int rval = trans.translate(input, index, out);
            if(rval != 0) return rval;
        }
        return 0;
    }
}
