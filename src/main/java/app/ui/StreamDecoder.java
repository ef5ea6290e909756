/*
 * Bytes are streamed in chunks through decode, then finish settles the charset and tells the
 * listener, and release readies the object for new input. The started, nonAscii and finished flags
 * carry state from one call to the next, so chunks must arrive in order and finish must come last.
 */
package app.ui;

/**
 * Finds the charset of a text from its bytes: a UTF-8 byte order mark decides at once; otherwise
 * the UTF-8 and Shift_JIS probers read the bytes, and the first that is sure, or at the end the
 * more confident, gives the result. Plain ASCII, or bytes that neither fits, give no result.
 */
public class StreamDecoder {
    /** Below this confidence no prober's charset is taken. */
    public static final float MINIMUM_CONFIDENCE = 0.2f;

    public interface Listener {
        void onCharsetDetected(String charset);
    }

    public Listener listener;
    /**
     * In decode, the first prober in this order that becomes sure gives the result.
     */
    public CharsetProber[] probers = {new Utf8Prober3(), new CharsetDetector()};
    public String result;
    public boolean started;
    public boolean nonAscii;
    public boolean finished;

    /**
     * listener hears the result in finish; it may be null.
     */
    public StreamDecoder(Listener listener) {
        this.listener = listener;
    }

    public boolean isFinished() {
        return finished;
    }

    public void decode(byte[] buf, int offset, int length) {
        if (finished || length <= 0) return;
        if (!started) {
            started = true;
            // The mark is looked for only in the first non-empty chunk, and only when that chunk
            // holds at least three bytes.
            if (length >= 3 && (buf[offset] & 0xFF) == 0xEF && (buf[offset + 1] & 0xFF) == 0xBB
                    && (buf[offset + 2] & 0xFF) == 0xBF) {
                result = CharsetNames.UTF8;
                finished = true;
                return;
            }
        }
        for (int i = offset; i < offset + length && !nonAscii; i++) {
            // A byte is negative exactly when its high bit is set, so any value of 0x80 or more
            // marks the input as non-ASCII. The scan stops at the first such byte, and the flag
            // then stays set.
            nonAscii = buf[i] < 0;
        }
        // Chunks seen before the first non-ASCII byte are never passed to the probers.
        if (!nonAscii) return;
        for (CharsetProber prober : probers) {
            if (prober.getState() == CharsetProber.DetectorState.DETECTING
                    && prober.handleData(buf, offset, length) == CharsetProber.DetectorState.FOUND_IT) {
                result = prober.getCharsetName();
                finished = true;
                return;
            }
        }
    }

    /**
     * Ends the input: without a sure prober, the most confident one above MINIMUM_CONFIDENCE wins.
     */
    public void finish() {
        if (!finished && nonAscii) {
            // The floor is the starting best. With confidences 0.15 and 0.6, the 0.6 prober wins;
            // with 0.1 and 0.2, result stays null because the test is strictly greater, which also
            // lets the earlier prober keep a tie.
            float best = MINIMUM_CONFIDENCE;
            for (CharsetProber prober : probers) {
                if (prober.getState() != CharsetProber.DetectorState.NOT_ME && prober.getConfidence() > best) {
                    best = prober.getConfidence();
                    result = prober.getCharsetName();
                }
            }
        }
        finished = true;
        if (listener != null && result != null) {
            listener.onCharsetDetected(result);
        }
    }

    /**
     * The charset found, or null.
     */
    public String getResult() {
        return result;
    }

    /**
     * Forgets the input and the result, ready for another text.
     */
    public void release() {
        for (CharsetProber prober : probers) {
            prober.reset();
        }
        result = null;
        started = false;
        nonAscii = false;
        finished = false;
    }
}
