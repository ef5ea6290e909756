package app.ui;

/**
 * State machine model: byte class table, class count, state table,
 * character lengths and charset name.
 */
public class ProtocolSpec extends CodecSpec {
    // @formatter:off
    public static int[] STATE_TABLE_A = new int[] {
            pack(1, 0, 0, 0, 0, 0, 0, 0),
            pack(0, 0, 0, 0, 0, 0, 0, 0),
            pack(0, 0, 0, 0, 0, 0, 0, 0),
            pack(0, 0, 0, 1, 0, 0, 0, 0),
            pack(0, 0, 0, 0, 0, 0, 0, 0),
            pack(0, 0, 0, 0, 0, 0, 0, 0),
            pack(0, 0, 0, 0, 0, 0, 0, 0),
            pack(0, 0, 0, 0, 0, 0, 0, 0),
            pack(0, 0, 0, 0, 0, 0, 0, 0),
            pack(0, 0, 0, 0, 0, 0, 0, 0),
            pack(0, 0, 0, 0, 0, 0, 0, 0),
            pack(0, 0, 0, 0, 0, 0, 0, 0),
            pack(0, 0, 0, 0, 0, 0, 0, 0),
            pack(0, 0, 0, 0, 0, 0, 0, 0),
            pack(0, 0, 0, 0, 0, 0, 0, 0),
            pack(0, 0, 0, 4, 0, 5, 2, 0),
            pack(1, 1, 1, 1, 1, 1, 1, 1),
            pack(1, 1, 1, 1, 1, 1, 1, 1),
            pack(1, 1, 1, 1, 1, 1, 1, 1),
            pack(1, 1, 1, 1, 1, 1, 1, 1),
            pack(1, 1, 1, 1, 1, 1, 1, 1),
            pack(1, 1, 1, 1, 1, 1, 1, 1),
            pack(1, 1, 1, 1, 1, 1, 1, 1),
            pack(1, 1, 1, 1, 1, 1, 1, 1),
            pack(1, 1, 1, 1, 1, 1, 1, 1),
            pack(1, 1, 1, 1, 1, 1, 1, 1),
            pack(1, 1, 1, 1, 1, 1, 1, 1),
            pack(1, 1, 1, 1, 1, 1, 1, 1),
            pack(1, 1, 1, 1, 1, 1, 1, 1),
            pack(1, 1, 1, 1, 1, 1, 1, 1),
            pack(1, 1, 1, 1, 1, 1, 1, 1),
            pack(1, 1, 1, 1, 1, 1, 1, 1)
    };

    /**
     * One entry per class for each of the states, state-major. Example: class 4 in state 3 is
     * index 3 * 6 + 4 = 22, the seventh value of row 2, which is 4.
     */
    public static int[] STATE_TABLE_B = new int[] {
            pack(0, 1, 3, 0, 0, 0, 1, 1),
            pack(1, 1, 1, 1, 2, 2, 2, 2),
            pack(2, 2, 1, 1, 0, 0, 4, 1),
            pack(5, 1, 6, 1, 5, 5, 4, 1),
            pack(4, 1, 4, 4, 4, 1, 4, 1),
            pack(4, 2, 0, 0, 0, 0, 0, 0)
    };

    /**
     * Indexed by state through charLen(state).
     */
    public static int[] CHAR_LEN = new int[] {
            0,
            0,
            0,
            0,
            0,
            0,
    };
    // @formatter:on
    public ProtocolSpec() {
        // The 6 is the class stride used by lookupState, so STATE_TABLE_B must keep 6 entries per
        // state.
        super(new LookupTable(3, 7, 2, 15, STATE_TABLE_A),
                6,
                new LookupTable(3, 7, 2, 15, STATE_TABLE_B),
                CHAR_LEN,
                CharsetNames.HZ_GB_2312);
    }

    /**
     * Each call packs eight table entries into one int.
     */
    private static int pack(int a, int b, int c, int d, int e, int f, int g, int h) {
        return LookupTable.pack(a, b, c, d, e, f, g, h);
    }
}
