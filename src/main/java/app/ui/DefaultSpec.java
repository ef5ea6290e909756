/*
 * Gives CodecSpec the tables for Shift_JIS: the class of each byte value, a state table indexed by
 * state and class, and CHAR_LEN. All three are fixed at construction.
 */
package app.ui;

/**
 * Shift_JIS as a state machine. Byte classes: 0 never valid (0xFD-0xFF), 1 single byte only
 * (0x00-0x3F, 0x7F), 2 single byte or trail byte (0x40-0x7E, 0xA1-0xDF), 3 lead or trail byte
 * (0x81-0x9F, 0xE0-0xFC), 4 trail byte only (0x80, 0xA0). State 3 waits for a trail byte.
 */
public class DefaultSpec extends CodecSpec {

    /**
     * State-major, five classes per state, as CodecSpec.lookupState reads it.
     */
    public static final int[] STATES = {
            1, 0, 0, 3, 1,
            1, 1, 1, 1, 1,
            2, 2, 2, 2, 2,
            1, 1, 0, 0, 0,
    };

    public static final int[] CHAR_LEN = {0, 1, 1, 2, 0};

    public DefaultSpec() {
        super(new LookupTable(3, 7, 2, 15, LookupTable.packAll(byteClasses())), 5,
                new LookupTable(3, 7, 2, 15, LookupTable.packAll(STATES)), CHAR_LEN,
                CharsetNames.SHIFT_JIS);
    }

    /**
     * The order of the checks sets each class. 0xFD–0xFF are tested first, so they never become
     * class 3. 0x7F is tested before "b < 0x7F", so it lands in class 1 and not 2. 0x41 falls into
     * class 2. 0xA0 falls into class 4. 0x85 matches none of the earlier tests and falls through
     * to class 3.
     */
    public static int[] byteClasses() {
        int[] classes = new int[256];
        for (int b = 0; b < 256; b++) {
            if (b >= 0xFD) {
                classes[b] = 0;
            } else if (b < 0x40 || b == 0x7F) {
                classes[b] = 1;
            } else if (b < 0x7F || (b >= 0xA1 && b <= 0xDF)) {
                classes[b] = 2;
            } else if (b == 0x80 || b == 0xA0) {
                classes[b] = 4;
            } else {
                classes[b] = 3;
            }
        }
        return classes;
    }
}
