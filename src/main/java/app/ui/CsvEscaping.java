package app.ui;

import java.io.IOException;
import java.io.Writer;

/**
 * CSV field quoting: a field with a comma, quote, CR or LF is wrapped in quotes with inner quotes
 * doubled.
 */
public final class CsvEscaping {

    public static final String QUOTE = String.valueOf('\"');
    public static final String DOUBLE_QUOTE = QUOTE + QUOTE;
    public static final char[] SPECIAL_CHARS = new char[]{',', '"', '\r', '\n'};


    public static String getDoubleQuote() {
        return DOUBLE_QUOTE;
    }

    public static char[] getSpecialChars() {
        return SPECIAL_CHARS;
    }

    public static String getQuote() {
        return QUOTE;
    }

    public static class CsvEscaper extends EscaperBase {

        // Values with special characters are quoted and inner quotes doubled
        @Override
        public void escape(CharSequence in, Writer out) throws IOException {
            String value = in.toString();
            // For example, a,"b" is written as "a,""b""" while abc is written unchanged.
            if (EscapeUtils.containsNone(value, getSpecialChars())) {
                out.write(value);
            } else {
                out.write('"');
                out.write(EscapeUtils.replace(value, getQuote(), getDoubleQuote()));
                out.write('"');
            }
        }
    }

    public static class CsvUnescaper extends EscaperBase {

        // Quoted values lose the surrounding quotes and doubled quotes are collapsed
        @Override
        public void escape(CharSequence in, Writer out) throws IOException {
            // Input must be non-empty, because charAt(0) is read first; a value without both
            // surrounding quotes is copied as is.
            if (in.charAt(0) == '"' &&
                    in.charAt(in.length() - 1) == '"') {
                String value = in.subSequence(1, in.length() - 1).toString();
                // A quote is itself a special character, so any doubled quote always triggers the
                // collapse.
                if (EscapeUtils.containsAny(value, getSpecialChars())) {
                    out.write(EscapeUtils.replace(value, getDoubleQuote(), getQuote()));
                } else {
                    out.write(value);
                }
            } else {
                out.write(in.toString());
            }
        }
    }



}
