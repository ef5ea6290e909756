/*
 * Counts accumulate across feed calls until reset. Each two-byte character adds to totalChars, and
 * one whose lead byte falls in the 0x82–0x9F band also adds to frequentChars. getConfidence turns
 * the ratio of the two into a score.
 */
package app.ui;

/**
 * Distribution of the two-byte Shift_JIS characters: kana and the common (level 1) kanji have
 * lead bytes 0x82 to 0x9F, and they make up nearly all of Japanese text. Their share among the
 * two-byte characters is the confidence.
 */
public class Histogram {
    public static final int MINIMUM_DATA_THRESHOLD = 4;

    public int totalChars;
    public int frequentChars;

    public Histogram() {
        reset();
    }

    public void reset() {
        totalChars = 0;
        frequentChars = 0;
    }

    public void feed(byte[] buf, int offset, int charLen) {
        // Single-byte characters are skipped and do not count toward the total.
        if (charLen != 2) {
            return;
        }
        totalChars++;
        int lead = buf[offset] & 0xFF;
        if (lead >= 0x82 && lead <= 0x9F) {
            frequentChars++;
        }
    }

    public float getConfidence() {
        // Four or fewer two-byte characters give SURE_NO, so scoring starts at the fifth; 8
        // frequent out of 10 gives 0.8, capped at SURE_YES.
        if (totalChars <= MINIMUM_DATA_THRESHOLD) {
            return CharDistributionAnalysis.SURE_NO;
        }
        return Math.min(CharDistributionAnalysis.SURE_YES, (float) frequentChars / totalChars);
    }
}
