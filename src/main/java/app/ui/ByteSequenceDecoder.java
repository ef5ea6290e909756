/*
 * Tallies every character fed and, through the subclass's decode, the two-byte ones that have an
 * order, then turns that share into a confidence. The constructor calls reset; callers then feed
 * characters one by one, may stop once enoughData holds, and read getConfidence.
 */
package app.ui;

/**
 * Counts the two-byte characters that decode maps to an order (0 or more), against all characters
 * fed. Their share, over the share typical text has, is the confidence.
 */
public abstract class ByteSequenceDecoder {
    public static final int ENOUGH_DATA_THRESHOLD = 100;
    public static final int MINIMUM_DATA_THRESHOLD = 4;
    public static final float TYPICAL_RATIO = 0.4f;

    public int totalChars;
    public int orderedChars;

    public ByteSequenceDecoder() {
        reset();
    }

    /**
     * Order of the two-byte character at idx, or -1 when it has none.
     */
    public abstract int decode(byte[] bytes, int idx);

    public void reset() {
        totalChars = 0;
        orderedChars = 0;
    }

    public void feed(byte[] buf, int offset, int charLen) {
        totalChars++;
        if (charLen == 2 && decode(buf, offset) >= 0) {
            orderedChars++;
        }
    }

    public boolean enoughData() {
        return totalChars > ENOUGH_DATA_THRESHOLD;
    }

    public float getConfidence() {
        if (totalChars <= MINIMUM_DATA_THRESHOLD) {
            return CharDistributionAnalysis.SURE_NO;
        }
        // Example: 10 ordered of 50 gives 0.2 / 0.4 = 0.5, and any share above 0.4 is clamped to
        // SURE_YES.
        return Math.min(CharDistributionAnalysis.SURE_YES,
                (float) orderedChars / totalChars / TYPICAL_RATIO);
    }
}
