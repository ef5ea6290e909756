/*
 * Builds a CodecSpec from fixed tables. Two packed rule tables are each wrapped in a LookupTable
 * with identical shape arguments. They are passed to the superclass together with the value 7, a
 * seven-entry type table and SpecDefaults.DEFAULT. Each table row is one LookupTable.pack call
 * over eight small signed values.
 */
package app.ui;

public class ConvolutionConfig extends CodecSpec
{
    /**
     * Thirty-two rows of eight values. The rows form runs of repeated content, with a few rows
     * that differ inside each run. The array is public and static, so all instances and any
     * outside code share the same array object.
     */
    public static int[] ruleTable = {
            LookupTable.pack(+1,+1,+1, +1,+1,+1, +1,+1),
            LookupTable.pack(+1,+1,+1, +1,+1,+1, 0, 0),
            LookupTable.pack(+1,+1,+1, +1,+1,+1, +1,+1),
            LookupTable.pack(+1,+1,+1,  0,+1,+1, +1,+1),
            LookupTable.pack(+1,+1,+1, +1,+1,+1, +1,+1),
            LookupTable.pack(+1,+1,+1, +1,+1,+1, +1,+1),
            LookupTable.pack(+3,+3,+3, +3,+3,+3, +3,+3),
            LookupTable.pack(+3,+3,+1, +1,+1,+1, +1,+1),
            LookupTable.pack(+2,+2,+2, +2,+2,+2, +2,+2),
            LookupTable.pack(+2,+2,+2, +2,+2,+2, +2,+2),
            LookupTable.pack(+2,+2,+2, +2,+2,+2, +2,+2),
            LookupTable.pack(+2,+2,+2, +2,+2,+2, +2,+2),
            LookupTable.pack(+2,+2,+2, +2,+2,+2, +2,+2),
            LookupTable.pack(+2,+2,+2, +2,+2,+2, +2,+2),
            LookupTable.pack(+2,+2,+2, +2,+2,+2, +2,+2),
            LookupTable.pack(+2,+2,+2, +2,+2,+2, +2,+4),
            LookupTable.pack(+5,+6,+6, +6,+6,+6, +6,+6),
            LookupTable.pack(+6,+6,+6, +6,+6,+6, +6,+6),
            LookupTable.pack(+6,+6,+6, +6,+6,+6, +6,+6),
            LookupTable.pack(+6,+6,+6, +6,+6,+6, +6,+6),
            LookupTable.pack(+6,+6,+6, +6,+6,+6, +6,+6),
            LookupTable.pack(+6,+6,+6, +6,+6,+6, +6,+6),
            LookupTable.pack(+6,+6,+6, +6,+6,+6, +6,+6),
            LookupTable.pack(+6,+6,+6, +6,+6,+6, +6,+6),
            LookupTable.pack(+6,+6,+6, +6,+6,+6, +6,+6),
            LookupTable.pack(+6,+6,+6, +6,+6,+6, +6,+6),
            LookupTable.pack(+6,+6,+6, +6,+6,+6, +6,+6),
            LookupTable.pack(+6,+6,+6, +6,+6,+6, +6,+6),
            LookupTable.pack(+6,+6,+6, +6,+6,+6, +6,+6),
            LookupTable.pack(+6,+6,+6, +6,+6,+6, +6,+6),
            LookupTable.pack(+6,+6,+6, +6,+6,+6, +6,+6),
            LookupTable.pack(+6,+6,+6, +6,+6,+6, +6, 0),
    };

    /**
     * Six rows of eight values, handed to the second LookupTable. It is built with the same four
     * leading arguments as the first, even though it has far fewer rows.
     */
    public static int[] altRuleTable = {
            LookupTable.pack(+1, 0, 0,  0, 0, 0, +3,+1),
            LookupTable.pack(+1,+1,+1, +1,+1,+1, +2,+2),
            LookupTable.pack(+2,+2,+2, +2,+2,+1, +1, 0),
            LookupTable.pack(+4,+1, 0,  0,+1,+1, +1,+1),
            LookupTable.pack(+1,+1,+5, +1,+1,+1, +2,+1),
            LookupTable.pack(+1,+1, 0,  0, 0, 0,  0, 0),
    };

    /**
     * Seven entries, a single 0 first and a single 2 last, passed to the superclass as given.
     */
    public static int[] typeTable = {0, 1, 1, 1, 1, 1, 2};

    public ConvolutionConfig()
    {
        // Each constructor call creates two new LookupTable objects, but both wrap the same shared
        // static arrays.
        super(new LookupTable(3,7,2, 15, ruleTable), 7,
                new LookupTable(3,7,2, 15, altRuleTable), typeTable, SpecDefaults.DEFAULT);
    }
}
