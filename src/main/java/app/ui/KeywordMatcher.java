package app.ui;

import android.text.TextUtils;

/**
 * values, keywords and codes are parallel arrays: index i of each describes the same entry.
 */
public class KeywordMatcher {
    public String label;
    public boolean wholeWord;
    public int priority;
    public AgeLimit[] values;
    public String[] keywords;
    public int[] codes;

    public KeywordMatcher(String label, boolean wholeWord, int priority, AgeLimit[] values, String[] keywords, int[] codes) {
        this.label = label;
        this.wholeWord = wholeWord;
        this.priority = priority;
        this.values = values;
        this.keywords = keywords;
        this.codes = codes;
    }

    public final boolean matchesWrapped(String text, String parenOpen, String who, String parenClose) {
        return text.contains(StringUtils.wrap(parenOpen, who, parenClose));
    }

    /**
     * The first matching keyword in array order wins, so array order sets precedence.
     */
    public AgeLimit matchText(String text) {
        if (keywords == null || TextUtils.isEmpty(text)) {
            return null;
        }

		text = text.toUpperCase();

        if (wholeWord) {
            for (int i = 0; i < keywords.length; ++i) {
                String who = keywords[i].toUpperCase();
				
				// Keyword in brackets or as a separate first or last word
                if (matchesWrapped(text, "[", who, "]") ||
                        matchesWrapped(text, "(", who, ")") ||
                        text.startsWith(StringUtils.concat(new String[]{who, " "})) ||
                        text.endsWith(StringUtils.concat(new String[]{" ", who}))) {
                    return values[i];
                }
            }
        } else {
            for (int i = 0; i < keywords.length; ++i) {
                if (text.contains(keywords[i])) {
                    return values[i];
                }
            }
        }

        return null;
    }

    public AgeLimit findByKeyword(String keyword) {
        if (keywords == null) {
            return null;
        }

        for (int i = 0; i < keywords.length; ++i) {
            if (keywords[i].equalsIgnoreCase(keyword)) {
                return values[i];
            }
        }

        return null;
    }

    /**
     * codes must be at least as long as values, since the same index is read from both.
     */
    public Integer getCode(AgeLimit value) {
        if (codes == null || value == null) {
            return null;
        }

        for (int i = 0; i < values.length; ++i) {
            if (value.equals(values[i])) {
                return codes[i];
            }
        }

        return null;
    }

    public String getKeyword(AgeLimit against) {
        if (keywords == null || against == null) {
            return null;
        }

        for (int i = 0; i < values.length; ++i) {
            if (against.equals(values[i])) {
                return keywords[i];
            }
        }

        return null;
    }
}
