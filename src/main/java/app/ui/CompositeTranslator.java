package app.ui;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class CompositeTranslator extends ru612u6e5 {

    /**
     * Translators are tried in insertion order.
     */
    public final List<ru612u6e5> translators = new ArrayList();

    /**
     * A null array and null entries are skipped. Argument order sets priority.
     */
    public CompositeTranslator(ru612u6e5... translators) {
        if(translators != null) {
            for(ru612u6e5 trans: translators) {
                if(trans != null)
                    this.translators.add(trans);
            }
        }
    }

    // Returns the result of the first translator that consumed input
    @Override
    public int rؕؔ(CharSequence input, int index, Writer out) throws IOException {
        for(ru612u6e5 trans: translators) {
            int rval = trans.rؕؔ(input, index, out);
            // Zero means not consumed, so the next translator is tried.
            if(rval != 0) return rval;
        }
        return 0;
    }
}
