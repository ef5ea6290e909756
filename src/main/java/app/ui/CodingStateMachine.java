/*
 * Steps a CodecSpec state table one byte at a time and records the byte length of the character in
 * progress; getCurrentCharLen and currentCharLen both return it.
 */
package app.ui;

/**
 * Runs a {@link CodecSpec} byte by byte. State 0 is the start (a character just ended), 1 an
 * error and 2 a certain match.
 */
public class CodingStateMachine {
    public final CodecSpec spec;
    public int currentState;
    public int currentCharLen;

    public CodingStateMachine(CodecSpec spec) {
        this.spec = spec;
        this.currentState = 0;
    }

    public int nextState(byte b) {
        int cls = spec.classOf(b);
        // The length of a character is known from its first byte.
        if (currentState == 0) {
            currentCharLen = spec.charLen(cls);
        }
        currentState = spec.lookupState(currentState, cls);
        return currentState;
    }

    public int getCurrentCharLen() {
        return currentCharLen;
    }

    public int currentCharLen() {
        return currentCharLen;
    }

    /**
     * currentCharLen is kept here; the next nextState call replaces it because the state is back
     * at 0.
     */
    public void reset() {
        currentState = 0;
    }
}
