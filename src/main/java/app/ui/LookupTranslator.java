package app.ui;

import java.io.IOException;
import java.io.Writer;
import java.security.InvalidParameterException;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Translate input string to output string using a lookup map, preferring the
 * longest matching key.
 *
 */
public class LookupTranslator extends TextTranslator {
    /** The mapping to be used in translation. */
    public final Map<String, String> lookup;
    /** The first character of each key in the lookup map. */
    public final BitSet prefixes;
    /** The minimum length of any key in the lookup map. */

    public final int minLength;
    /** The maximum length of any key in the lookup map. */
    public final int maxLength;

    /**
     * Define the lookup table to be used in translation
     *
     * @param lookup map of keys to their replacement values
     */
    public LookupTranslator(final Map<CharSequence, CharSequence> lookup) {
        if (lookup == null) {
            throw new InvalidParameterException("lookupMap cannot be null");
        }
        this.lookup = new HashMap<String, String>();
        this.prefixes = new BitSet();
        int currentMinLength = Integer.MAX_VALUE;
        int currentMaxLength = 0;

        // Every key must be non-empty, since charAt(0) reads its first char. A later key whose
        // string form repeats an earlier one replaces its value. With an empty map, minLength
        // stays Integer.MAX_VALUE and no prefix bit is set, so translate always returns 0.
        for (final Map.Entry<CharSequence, CharSequence> pair : lookup.entrySet()) {
            this.lookup.put(pair.getKey().toString(), pair.getValue().toString());
            this.prefixes.set(pair.getKey().charAt(0));
            final int sz = pair.getKey().length();
            if (sz < currentMinLength) {
                currentMinLength = sz;
            }
            if (sz > currentMaxLength) {
                currentMaxLength = sz;
            }
        }
        this.minLength = currentMinLength;
        this.maxLength = currentMaxLength;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int translate(final CharSequence input, final int index, final Writer out) throws IOException {
        // check if translation exists for the input at position index
        if (this.prefixes.get(input.charAt(index))) {
            int max = this.maxLength;
            // Clamp to the remaining input: maxLength 4, length 10 and index 8 give max 2. If this
            // falls below minLength, no key is tried.
            if (index + this.maxLength > input.length()) {
                max = input.length() - index;
            }
            // implement greedy algorithm by trying maxLength down to minLength
            for (int i = max; i >= this.minLength; i--) {
                final CharSequence subSeq = input.subSequence(index, index + i);
                final String result = this.lookup.get(subSeq.toString());

                if (result != null) {
                    out.write(result);
                    // Returns the number of input chars consumed; 0 means nothing was written.
                    return i;
                }
            }
        }
        return 0;
    }
}
