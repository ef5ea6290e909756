/*
 * Builds CodecSpec's UTF-8 decoder from packed tables. byteClasses maps every byte value to one of
 * six classes, and STATES gives the next state for each state and class. CHAR_LEN gives the
 * character length for each class.
 */
package app.ui;

/**
 * UTF-8 as a state machine. Byte classes: 0 never valid (0xC0, 0xC1, 0xF5-0xFF), 1 ASCII, 2
 * continuation (0x80-0xBF), 3 to 5 the leads of 2, 3 and 4 byte characters. States 3 to 5 wait
 * for 1 to 3 more continuation bytes.
 */
public class Utf8CodecSpec extends CodecSpec {

    /**
     * State-major, six classes per state, as CodecSpec.lookupState reads it.
     */
    public static final int[] STATES = {
            1, 0, 1, 3, 4, 5,
            1, 1, 1, 1, 1, 1,
            2, 2, 2, 2, 2, 2,
            1, 1, 0, 1, 1, 1,
            1, 1, 3, 1, 1, 1,
            1, 1, 4, 1, 1, 1,
    };

    /**
     * Bytes per character by byte class: ASCII gives 1, lead classes 3 to 5 give 2 to 4, and
     * classes 0 and 2 start no character.
     */
    public static final int[] CHAR_LEN = {0, 1, 0, 2, 3, 4};

    public Utf8CodecSpec() {
        super(new LookupTable(3, 7, 2, 15, LookupTable.packAll(byteClasses())), 6,
                new LookupTable(3, 7, 2, 15, LookupTable.packAll(STATES)), CHAR_LEN,
                CharsetNames.UTF8);
    }

    public static int[] byteClasses() {
        int[] classes = new int[256];
        for (int b = 0; b < 256; b++) {
            if (b < 0x80) {
                classes[b] = 1;
            } else if (b < 0xC0) {
                classes[b] = 2;
            } else if (b < 0xC2 || b > 0xF4) {
                // The test runs after the continuation range, so 0xC0, 0xC1 and 0xF5 to 0xFF all
                // land here. For example, 0xC1 gives 0 and 0xC2 gives 3.
                classes[b] = 0;
            } else if (b < 0xE0) {
                classes[b] = 3;
            } else if (b < 0xF0) {
                classes[b] = 4;
            } else {
                classes[b] = 5;
            }
        }
        return classes;
    }
}
