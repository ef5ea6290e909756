/*
 * Decides whether a byte stream reads as UTF-8 by running each byte through a coding state machine
 * and feeding each completed character to a distribution analyzer. handleData may be called
 * repeatedly on consecutive chunks, and state, the machine position and lastBytes carry over
 * between calls until reset. An error from the machine marks the stream NOT_ME. A match, or enough
 * data at high confidence, marks it FOUND_IT.
 */
package app.ui;

import java.util.Arrays;

public class Utf8Prober3 extends CharsetProber {
    public static final CodecSpec stateModel =  new Utf8CodecSpec();
    public CodingStateMachine codingStateMachine;
    public CharDistributionAnalysis distributionAnalyzer;
    /**
     * Slot 0 keeps the previous chunk's last byte so that a character starting there can still be
     * fed when the next chunk begins.
     */
    public byte[] lastBytes = new byte[2];
    public DetectorState state;
    public Utf8Prober3() {
        codingStateMachine = new CodingStateMachine( stateModel );
        distributionAnalyzer = new CharDistributionAnalysis();
        reset();
    }
    @Override
    public void reset() {
        codingStateMachine.reset();
        state = DetectorState.DETECTING;
        distributionAnalyzer.reset();
        Arrays.fill(lastBytes, (byte)0);
    }

    @Override
    public DetectorState getState() {
        return state;
    }

    @Override
    public String getCharsetName() {
        return CharsetNames.CHARSET_UTF8;
    }

    @Override
    public float getConfidence() {
        return distributionAnalyzer.getConfidence();
    }

    @Override
    public DetectorState handleData(byte[] buf, int offset, int length) {
        final int maxPos = offset + length;

        for( int i = offset; i < maxPos; i++ ) {
            // 1: error, 2: match, 0: start of a new character
            int codingState = codingStateMachine.nextState( buf[i] );
            if( codingState == 1 ) {
                state = DetectorState.NOT_ME;
                break;
            }
            if( codingState == 2 ) {
                state = DetectorState.FOUND_IT;
                break;
            }
            if( codingState == 0 ) {
                int len = codingStateMachine.getCurrentCharLen();
                // At a chunk's first byte the preceding byte lives only in lastBytes[0], so the
                // pair is built there; with len 2, feed sees the previous chunk's last byte
                // followed by buf[offset].
                if( i == offset ) {
                    lastBytes[1] = buf[offset];
                    distributionAnalyzer.feed( lastBytes, 0, len );
                } else
                    distributionAnalyzer.feed( buf, i - 1, len );
            }
        }
        // Recorded even after an early break, so the next call pairs with the true last byte of
        // this chunk.
        lastBytes[0] = buf[maxPos - 1];

        // enough data with high confidence counts as a match
        if( state == DetectorState.DETECTING && distributionAnalyzer.gotEnoughData() && getConfidence() > 0.95f )
            state = DetectorState.FOUND_IT;

        return state;
    }
}
