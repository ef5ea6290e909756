/*
 * Tracks, across calls to feed, how many multi-byte characters arrived and how many came straight
 * after another one, and reports their ratio as a confidence.
 */
package app.ui;

/**
 * Counts how often a multi-byte character follows another one. Words of a script written with
 * multi-byte characters give long runs, stray byte pairs in single-byte text do not.
 */
public class SequenceAnalysis {
    public int multiByteChars;
    public int runChars;
    public boolean lastMultiByte;

    public SequenceAnalysis() {
        reset();
    }

    public void reset() {
        multiByteChars = 0;
        runChars = 0;
        lastMultiByte = false;
    }

    /**
     * Only charLen counts: a length of 2 or more is multi-byte, and buf and offset are not read.
     */
    public void feed(byte[] buf, int offset, int charLen) {
        boolean multiByte = charLen >= 2;
        if (multiByte) {
            multiByteChars++;
            if (lastMultiByte) {
                runChars++;
            }
        }
        lastMultiByte = multiByte;
    }

    /**
     * Example: character lengths 2, 2, 1, 2 give three multi-byte characters and one run
     * character, so the confidence is 1/3.
     */
    public float getConfidence() {
        if (multiByteChars == 0) {
            return CharDistributionAnalysis.SURE_NO;
        }
        return Math.min(CharDistributionAnalysis.SURE_YES, (float) runChars / multiByteChars);
    }
}
