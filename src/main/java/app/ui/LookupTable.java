/*
 * Reads and builds packed nibble tables: pack and packAll produce int arrays in the (3, 7, 2, 15)
 * layout, which lookup then reads.
 */
package app.ui;

/**
 * Table of small values packed into ints: the value at i sits in int i >> indexShift, shifted by
 * (i & shiftMask) << bitShift and masked with unitMask. With (3, 7, 2, 15) each int holds eight
 * 4-bit values.
 */
public class LookupTable {
    public final int indexShift;
    public final int shiftMask;
    public final int bitShift;
    public final int unitMask;
    public final int[] data;

    public LookupTable(int indexShift, int shiftMask, int bitShift, int unitMask, int[] data) {
        this.indexShift = indexShift;
        this.shiftMask = shiftMask;
        this.bitShift = bitShift;
        this.unitMask = unitMask;
        this.data = data;
    }

    public int lookup(int i) {
        // Example with (3, 7, 2, 15): i = 10 reads data[1], shifted right by (10 & 7) << 2 = 8
        // bits, so bits 8 to 11 give the value.
        return (data[i >> indexShift] >> ((i & shiftMask) << bitShift)) & unitMask;
    }

    /**
     * Packs eight 4-bit values, a in the lowest bits.
     */
    public static int pack(int a, int b, int c, int d, int e, int f, int g, int h) {
        // The & 15 keeps a larger value from spilling into its neighbours; h's top bit lands on
        // the sign bit, and lookup's mask removes the sign extension again.
        return (a & 15) | (b & 15) << 4 | (c & 15) << 8 | (d & 15) << 12
                | (e & 15) << 16 | (f & 15) << 20 | (g & 15) << 24 | (h & 15) << 28;
    }

    /**
     * Packs a run of 4-bit values eight to an int, for tables built in code.
     */
    public static int[] packAll(int[] values) {
        // The size rounds up: 9 values need 2 ints, and unused nibbles of the last int stay 0.
        int[] packed = new int[(values.length + 7) / 8];
        for (int i = 0; i < values.length; i++) {
            packed[i >> 3] |= (values[i] & 15) << ((i & 7) << 2);
        }
        return packed;
    }
}
