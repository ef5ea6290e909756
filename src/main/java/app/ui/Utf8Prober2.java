/*
 * Scores how likely a byte stream is UTF-8 by feeding each byte to a coding state machine and
 * counting multi-byte characters. handleData can be called repeatedly, with the count and state
 * kept until reset. getConfidence turns the count into the score that can promote DETECTING to
 * FOUND_IT.
 */
package app.ui;

public class Utf8Prober2 extends CharsetProber {

  public static final CodecSpec CODEC_SPEC = new Utf8CodecSpec();
  public DetectorState state;
  public int matchCount = 0;
  public CodingStateMachine codingStateMachine;

  public Utf8Prober2() {
    codingStateMachine = new CodingStateMachine(CODEC_SPEC);
    reset();
  }


  @Override
  public void reset() {
    codingStateMachine.reset();
    matchCount = 0;
    state = DetectorState.DETECTING;
  }


  @Override
  public DetectorState handleData(byte[] buf, int offset, int len) {
    int end = offset + len;

    for (int i = offset; i < end; i++) {
      // coding states: 0 = start, 1 = error, 2 = recognised
      int codingState = codingStateMachine.nextState(buf[i]);
      if (codingState == 1) {
        state = DetectorState.NOT_ME;
        break;
      }
      if (codingState == 2) {
        state = DetectorState.FOUND_IT;
        break;
      }
      if (codingState == 0) {
        if (codingStateMachine.getCurrentCharLen() >= 2) {
          matchCount++;
        }
      }
    }

    if (state == DetectorState.DETECTING) {
      if (getConfidence() > 0.95f) {
        state = DetectorState.FOUND_IT;
      }
    }

    return state;
  }


  @Override
  public String getCharsetName() {
    return CharsetNames.UTF_8;
  }


  @Override
  public float getConfidence() {
    float unlikely = .99f;
    // Each match halves the 0.99 doubt: 0 matches give 0.01, 4 give about 0.938 and 5 give about
    // 0.969, which passes the 0.95 threshold; from 6 onward the score is capped at 0.99.
    if (matchCount < 6) {
      for (int i = 0; i < matchCount; i++) {
        unlikely *= .5f;
      }
      return 1f - unlikely;
    }
    else
      return .99f;
  }

  @Override
  public DetectorState getState() {
    return state;
  }
}
