/*
 * Passes each byte through a coding state machine built from DEFAULT_SPEC and feeds each completed
 * character to sjisMapper and histogram, whose higher confidence is the prober's confidence. State
 * lasts across handleData calls until reset, which the constructor runs.
 */
package app.ui;

import java.util.Arrays;

/**
 * {@link CharsetProber} driven by a coding state machine, a byte mapper and a histogram.
 */
public class CharsetDetector extends CharsetProber {
    public CharsetProber.DetectorState state;
    public CodingStateMachine stateMachine;
    public ShiftJisByteMapper sjisMapper;
    public Histogram histogram;
    public byte[] lastBytes = new byte[2];

    public static final CodecSpec DEFAULT_SPEC = new DefaultSpec();

    public CharsetDetector() {
        super();
        stateMachine = new CodingStateMachine(DEFAULT_SPEC);
        sjisMapper = new ShiftJisByteMapper();
        histogram = new Histogram();
        reset();
    }

    @Override
    public void reset() {
        stateMachine.reset();
        state = DetectorState.DETECTING;
        sjisMapper.reset();
        histogram.reset();
        Arrays.fill(lastBytes, (byte) 0);
    }

    @Override
    public CharsetProber.DetectorState getState() {
        return state;
    }

    @Override
    public String getCharsetName() {
        return CharsetNames.DETECTOR_CHARSET;
    }

    @Override
    public float getConfidence() {
        return Math.max(sjisMapper.getConfidence(),
                histogram.getConfidence());
    }

    @Override
    public CharsetProber.DetectorState handleData(byte[] buf, int offset,
            int length) {
        int max = offset + length;
        for (int i = offset; i < max; ++i) {
            int codingState = stateMachine.nextState(buf[i]);
            // State 1 sets NOT_ME and state 2 sets FOUND_IT, both ending the scan; state 0 feeds
            // the charLen bytes just completed.
            if (codingState == 1) {
                state = DetectorState.NOT_ME;
                break;
            } else if (codingState == 2) {
                state = DetectorState.FOUND_IT;
                break;
            } else if (codingState == 0) {
                int charLen = stateMachine.currentCharLen();
                // At the chunk's first byte the character may have begun in the previous chunk, so
                // it is rebuilt in lastBytes from slot 0, the last byte stored by the previous
                // call, and this byte in slot 1.
                if (i == offset) {
                    lastBytes[1] = buf[offset];
                    sjisMapper.feed(lastBytes, 2 - charLen, charLen);
                    histogram.feed(lastBytes, 0, charLen);
                } else {
                    // For a two-byte character ending at i = 5, sjisMapper gets bytes 4 and 5.
                    sjisMapper.feed(buf, i + 1 - charLen, charLen);
                    histogram.feed(buf, i - 1, charLen);
                }
            }
        }

        lastBytes[0] = buf[max - 1];

        if (state == DetectorState.DETECTING) {
            // Even without an accepting state, enough sjisMapper data and a confidence above 0.95
            // end detection as FOUND_IT.
            if (sjisMapper.enoughData() && getConfidence() > 0.95f) {
                state = DetectorState.FOUND_IT;
            }
        }

        return state;
    }
}
