/*
 * Estimates whether bytes fit one language model by mapping each byte to a character class and
 * counting consecutive pairs of low classes by the model's sequence category. handleData keeps
 * adding to the counts across calls, and getConfidence turns them into a score. Once more than
 * 1024 pairs are seen, handleData settles the state; reset clears everything for new input. With a
 * delegate, the reported charset name comes from that prober instead of the model.
 */
package app.ui;

public class SequenceCharsetProber extends CharsetProber {
    public DetectorState state;
    public CharsetProber delegate;
    public short lastByte;
    public int[] frequencies;
    public int pairCount;
    public int validByteCount;
    public int lowByteCount;
    public boolean reversed;
    public LanguageModel model;

    public SequenceCharsetProber(LanguageModel model) {
        this.model = model;
        reversed = false;
        delegate = null;
        frequencies = new int[4];
        reset();
    }

    public SequenceCharsetProber(LanguageModel model, boolean reversed, CharsetProber delegate) {
        this.model = model;
        this.reversed = reversed;
        this.delegate = delegate;
        frequencies = new int[4];
        reset();
        //The other member variables are initialized inside reset.
    }

    @Override
    public void reset() {

        state = DetectorState.DETECTING;
        // 255 is not below 64, so the first byte after a reset never forms a pair.
        lastByte = 0xFF;
        for (int i = 0; i < 4; i++) {
            frequencies[i] = 0;
        }
        pairCount = 0;
        validByteCount = 0;
        lowByteCount = 0;
    }

    @Override
    public DetectorState getState() {
        return state;
    }

    @Override
    public String getCharsetName() {
        if (delegate == null) {
            return model.getName();
        } else {
            return delegate.getCharsetName();
        }
    }

    @Override
    public float getConfidence() {
        if (pairCount > 0) {
            // pairCount > 0 implies validByteCount > 0, because every low class also counts as
            // valid. Example: frequencies[3] 600, pairCount 1000, typical ratio 0.6, lowByteCount
            // 800 and validByteCount 1000 give 0.6 / 0.6 * 800 / 1000 = 0.8.
            float rawBest = frequencies[3] * 1.0f / pairCount / model.getTypicalRatio() * lowByteCount / validByteCount;
            if (rawBest >= 1.0f)
                return (.99f);
            return (rawBest);
        }
        return (0.01f);
    }

    @Override
    public DetectorState handleData(byte[] buffer, int offset, int length) {
        for (int i = offset, iMax = offset + length; i < iMax; i++) {
            short c = model.getCharClass(buffer[i]);

            // classes below 250 count as characters, classes below 64 also form pairs
            if (c < 250)
                validByteCount++;
            if (c < 64) {
                lowByteCount++;

                if (lastByte < 64) {
                    pairCount++;
                    if (!reversed) {
                        // Both classes are below 64, so the argument runs from 0 to 4095; reversed
                        // swaps which class forms the high part.
                        frequencies[model.getSequenceIndex(lastByte * 64 + c)]++;
                    } else {
                        frequencies[model.getSequenceIndex(c * 64 + lastByte)]++;
                    }
                }
            }

            // Stores the class, not the raw byte, so a byte with a class of 64 or more breaks the
            // pair chain.
            lastByte = c;
        }
        // decide early once enough pairs have been seen
        if (state == DetectorState.DETECTING)
            if (pairCount > 1024) {
                float confidence = getConfidence();
                if (confidence > 0.95f)
                    state = DetectorState.FOUND_IT;
                else if (confidence < 0.05f)
                    state = DetectorState.NOT_ME;
            }
        return state;
    }

}
