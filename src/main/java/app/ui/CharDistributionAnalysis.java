/*
 * Tallies the characters a prober feeds in and turns the count of multi-byte ones into a
 * confidence score; reset clears both counters, feed adds one character, and gotEnoughData and
 * getConfidence only read them.
 */
package app.ui;

/**
 * Counts the characters fed and those that span two or more bytes. Once the state machine has
 * accepted them, each multi-byte character halves the doubt, as stray bytes of another charset
 * rarely form valid multi-byte sequences.
 */
public class CharDistributionAnalysis {
    public static final int ENOUGH_DATA_THRESHOLD = 1024;
    public static final float SURE_YES = 0.99f;
    public static final float SURE_NO = 0.01f;

    public int totalChars;
    public int multiByteChars;

    public CharDistributionAnalysis() {
        reset();
    }

    public void reset() {
        totalChars = 0;
        multiByteChars = 0;
    }

    /**
     * Feeds one character of charLen bytes starting at offset.
     */
    public void feed(byte[] buf, int offset, int charLen) {
        totalChars++;
        if (charLen >= 2) {
            multiByteChars++;
        }
    }

    public boolean gotEnoughData() {
        // The test is strictly greater, so the 1025th character is the first one that makes this
        // true.
        return totalChars > ENOUGH_DATA_THRESHOLD;
    }

    /**
     * 0.01 without multi-byte characters; 1 - 0.99 × 0.5^n for n of them, at most 0.99.
     */
    public float getConfidence() {
        if (multiByteChars == 0) {
            return SURE_NO;
        }
        float unlikely = SURE_YES;
        // Halving stops after six steps: n=1 gives 0.505, n=2 gives 0.7525, and every n of six or
        // more gives about 0.9845.
        for (int i = 0; i < multiByteChars && i < 6; i++) {
            unlikely *= 0.5f;
        }
        return Math.min(SURE_YES, 1.0f - unlikely);
    }
}
