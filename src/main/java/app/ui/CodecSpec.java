package app.ui;

/**
 * Describes a character encoding as a finite-state machine: byte classes,
 * state transitions, character lengths and the charset name.
 */
public abstract class CodecSpec {
    public LookupTable classTable;
    public int classCount;
    public LookupTable stateTable;
    public int[] charLen;
    public String name;

    public CodecSpec(LookupTable classTable, int classCount,
            LookupTable stateTable, int[] charLen, String name) {
        this.classTable = classTable;
        this.classCount = classCount;
        this.stateTable = stateTable;
        this.charLen = charLen;
        this.name = name;
    }

    public int classOf(byte b) {
        // The mask maps signed bytes -128..-1 to 128..255, so the class table needs 256 entries.
        return classTable.lookup(b & 0xFF);
    }

    public int lookupState(int state, int cls) {
        // State-major layout: state * classCount + cls.
        return stateTable.lookup(state * classCount + cls);
    }

    public int charLen(int state) {
        return charLen[state];
    }

    public String getName() {
        return name;
    }
}
