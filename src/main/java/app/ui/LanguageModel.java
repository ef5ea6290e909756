/*
 * Holds one charset model in four public final fields set by the constructor; the arrays are kept
 * as given, and the getters read them without checks.
 */
package app.ui;

/**
 * Language model of a single-byte charset: the class of each byte (below 64 for the frequent
 * letters, 250 and above for what is no character), the frequency category (0 to 3) of each pair
 * of classes, the share of pairs in category 3 that typical text has, and the charset name.
 */
public class LanguageModel {
    public final short[] charClasses;
    public final byte[] sequenceIndex;
    public final float typicalRatio;
    public final String name;

    public LanguageModel(short[] charClasses, byte[] sequenceIndex, float typicalRatio, String name) {
        this.charClasses = charClasses;
        this.sequenceIndex = sequenceIndex;
        this.typicalRatio = typicalRatio;
        this.name = name;
    }

    public short getCharClass(byte b) {
        // The mask maps a signed byte to 0..255, so byte -1 reads entry 255; charClasses needs 256
        // entries.
        return charClasses[b & 0xFF];
    }

    /**
     * pair is the first class times 64 plus the second.
     */
    public int getSequenceIndex(int pair) {
        // Example: classes 2 and 5 give 2 * 64 + 5 = 133; a pair past the array's end throws.
        return sequenceIndex[pair];
    }

    public float getTypicalRatio() {
        return typicalRatio;
    }

    public String getName() {
        return name;
    }
}
