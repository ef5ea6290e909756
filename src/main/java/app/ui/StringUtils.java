/*
 * Static string helpers for building, trimming and formatting text. Several join and concatenation
 * routines skip null or empty items and pass each kept piece through NFC normalization, while
 * others pull file names, extensions and marked substrings out of a string, parse colors, format
 * byte counts and read a file line by line. The methods share no state, and the trailing group
 * simply forwards to the earlier ones under other names.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Iterator;

public class StringUtils {
    /**
     * Appends each non-empty argument after normalization with no separator, so
     * concatNonEmpty("a", null, "b") gives "ab" and no arguments give an empty string.
     */
    public static String concatNonEmpty(String... params) {
        StringBuilder result = new StringBuilder();
        int length = params.length;
        for (int i = 0; i < length; i++) {
            String item = params[i];
            if (!TextUtils.isEmpty(item)) {
                result.append(normalize(item));
            }
        }
        return result.toString();
    }

    /**
     * Keeps only the text after the last occurrence of the searched character code, then drops any
     * query part and strips slashes and asterisks; a null name throws because lastIndexOf is
     * called on it.
     */
    public static String sanitizeFileName(String fileName) {
        int lastIndexOf = fileName.lastIndexOf(47);
        if (lastIndexOf > -1) {
            fileName = fileName.substring(lastIndexOf + 1, fileName.length()).trim();
        }
        // split takes a regular expression, hence the escaped question mark; for "img.png?v=2" the
        // first piece "img.png" is kept.
        if (fileName.contains("?")) {
            fileName = fileName.split("\\?")[0].trim();
        }
        return fileName.replace("/", "").replace("*", "").trim();
    }

    /**
     * Returns the trimmed, lowercased text after the last occurrence of the searched character
     * code, or an empty string when it is absent.
     */
    public static String getFileExtension(String fileName) {
        int lastIndexOf = fileName.lastIndexOf(46);
        return lastIndexOf > -1 ? fileName.substring(lastIndexOf + 1, fileName.length()).trim().toLowerCase() : "";
    }

    /**
     * Takes everything after the first open marker and cuts it at the first closed marker after
     * that point, so extractBetween("x[ab]y", "[", "]") gives "ab". A missing open marker yields
     * an empty string; a missing closed marker yields the whole trimmed remainder.
     */
    public static String extractBetween(String text, String open, String closed) {
        String result = "";
        int openIndex = text.indexOf(open);
        if (openIndex > -1) {
            result = text.substring(openIndex + open.length(), text.length()).trim();
            int closedIndex = result.indexOf(closed);
            if (closedIndex > -1) {
                result = result.substring(0, closedIndex).trim();
            }
        }
        return result;
    }

    /**
     * The delimiter is added only once something has been written, so empty or null entries never
     * double it: join(",", "a", "", "b") gives "a,b".
     */
    public static String join(String delimeter, String... strings) {
        StringBuilder buildS = new StringBuilder();
        int length = strings.length;
        for (int i = 0; i < length; i++) {
            String item = strings[i];
            if (!TextUtils.isEmpty(item)) {
                if (buildS.length() > 0) {
                    buildS.append(delimeter);
                }
                buildS.append(normalize(item));
            }
        }
        return buildS.toString();
    }

    /**
     * Null and empty input are returned unchanged without reaching the normalizer; everything else
     * is converted to composed NFC form.
     */
    public static String normalize(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        return Normalizer.normalize(value, Normalizer.Form.NFC);
    }

    /**
     * Returns the first non-empty argument, normalized, or an empty string when every argument is
     * null or empty.
     */
    public static String firstNonEmpty(String... strings) {
        for (String item : strings) {
            if (!TextUtils.isEmpty(item)) {
                return normalize(item);
            }
        }
        return "";
    }

    /**
     * A null array yields an empty string; the builder's own length decides whether a delimiter is
     * needed, so {1, 2} with "-" gives "1-2".
     */
    public static String joinLongs(long[] arr, String delimeter) {
        StringBuilder buildS = new StringBuilder();
        if (arr != null) {
            for (long val : arr) {
                Long text = Long.valueOf(val);
                if (!TextUtils.isEmpty(buildS)) {
                    buildS.append(delimeter);
                }
                buildS.append(normalize(text.toString()));
            }
        }
        return buildS.toString();
    }

    /**
     * Builds a new list, skipping items already present in it and normalizing each one it adds; a
     * null input gives an empty list.
     */
    public static ArrayList<String> distinctNormalized(ArrayList<String> t) {
        ArrayList<String> result = new ArrayList();
        if (t != null) {
            Iterator<String> it = t.iterator();
            while (it.hasNext()) {
                String p = it.next();
                if (!result.contains(p)) {
                    result.add(normalize(p));
                }
            }
        }
        return result;
    }

    /**
     * A missing "#" is prefixed so bare hex such as "ff0000" can be parsed; empty input or any
     * parse failure leaves defVal as the result.
     */
    public static int parseColor(String value, int defVal) {
        try {
            if (!TextUtils.isEmpty(value)) {
                if (!value.startsWith("#")) {
                    value = "#" + value;
                }
                defVal = Color.parseColor(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defVal;
    }

    public static String formatSize(long size) {
        // Zero and negative sizes return early, which also keeps log10 away from non-positive
        // input.
        if (size <= 0) {
            return "0 b";
        }
        String[] units = new String[]{"b", "Kb", "Mb", "Gb", "Tb"};
        // digitGroups is the base-1024 exponent: for 1536 bytes log10(1536)/log10(1024) is about
        // 1.06, truncated to 1, so 1.5 is printed with unit "Kb".
        int digitGroups = (int) (Math.log10((double) size) / Math.log10(1024.0d));
        return new DecimalFormat("#,##0.#").format(((double) size) / Math.pow(1024.0d, (double) digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Opens the file with the charset name that RawResourceUtils.readFileText returns for it; each
     * line gets a trailing newline, and a failure is printed and returns whatever text was read
     * before it.
     */
    public static String readFile(String fileName) {
        File file = new File(fileName);
        String charset = RawResourceUtils.readFileText(file);
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
                sb.append("\n");
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static String orEmpty(String t) {
        if (t != null) {
            return t;
        }
        return "";
    }

    /**
     * Starts with one copy and appends count - 1 more, so repeat("ab", 3) gives "ababab".
     */
    public static String repeat(String text, int count) {
        StringBuilder sb = new StringBuilder(text);
        for (int i = 0; i < count - 1; i++) {
            sb.append(text);
        }
        return sb.toString();
    }

    /**
     * Resolves each resource id through the context, keeping the order of the input array.
     */
    public static String[] getStrings(Context context, int[] string_id) {
        String[] result = new String[string_id.length];
        for (int i = 0; i < string_id.length; i++) {
            result[i] = context.getString(string_id[i]);
        }
        return result;
    }

    /**
     * Lowercases the whole text and then uppercases only its first char, so "hELLO" becomes
     * "Hello"; an empty string is returned as is.
     */
    public static String capitalize(String text) {
        String result = text.toLowerCase();
        if (result.length() <= 0) {
            return result;
        }
        char[] chars = result.toCharArray();
        chars[0] = Character.toUpperCase(chars[0]);
        return new String(chars);
    }

    /**
     * Pairs whose second value is null are skipped; each kept pair is written as first, delim,
     * second, separators, so the separator also trails the last entry: ("a","1"),("b","2") with
     * "=" and ";" gives "a=1;b=2;".
     */
    public static String joinPairs(ArrayList<Pair<String, String>> pair_lists, String delim, String separators) {
        StringBuilder buildS = new StringBuilder();
        Iterator it = pair_lists.iterator();
        while (it.hasNext()) {
            Pair<String, String> kav = (Pair) it.next();
            if (kav.second != null) {
                buildS.append((String) kav.first);
                buildS.append(delim);
                buildS.append((String) kav.second);
                buildS.append(separators);
            }
        }
        return buildS.toString();
    }

    // The members below are the ones above under the names that their callers use.

    public static String concat(String... params) {
        return concatNonEmpty(params);
    }

    public static String join(String[] strings) {
        return concatNonEmpty(strings);
    }

    public static String wrap(String open, String text, String close) {
        return concatNonEmpty(open, text, close);
    }

    public static String joinDelimited(String delimeter, String[] strings) {
        return join(delimeter, strings);
    }

    public static String formatEntries(ArrayList<Pair<String, String>> pair_lists, String delim, String separators) {
        return joinPairs(pair_lists, delim, separators);
    }

    /**
     * Returns the text between the markers exactly as extractBetween does; nothing in the input is
     * replaced.
     */
    public static String replaceBetween(String text, String open, String closed) {
        return extractBetween(text, open, closed);
    }

    public static String formatFileSize(long size) {
        return formatSize(size);
    }

    public static String loadText(String fileName) {
        return readFile(fileName);
    }
}
