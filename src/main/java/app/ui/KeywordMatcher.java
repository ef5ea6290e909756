package app.ui;

import android.text.TextUtils;

/**
 * values, keywords and codes are parallel arrays: index i of each describes the same entry.
 */
public class KeywordMatcher {
    public String code;
    public boolean wholeWord;
    public int nameRes;
    public AgeLimit[] values;
    public String[] keywords;
    public int[] codes;

    public KeywordMatcher(String code, boolean wholeWord, int nameRes, AgeLimit[] values, String[] keywords, int[] codes) {
        this.code = code;
        this.wholeWord = wholeWord;
        this.nameRes = nameRes;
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
                if (text.contains(keywords[i].toUpperCase())) {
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

    /** An exact code is one of the keywords, in any case. */
    public AgeLimit findByCode(String code) {
        return findByKeyword(code);
    }

    /**
     * codes must be at least as long as values, since the same index is read from both.
     */
    public Integer getIcon(AgeLimit value) {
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

    public String getText(AgeLimit against) {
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
