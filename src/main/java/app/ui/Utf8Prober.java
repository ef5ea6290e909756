/*
 * Probes whether a byte stream is UTF-8 by feeding it, chunk by chunk, through a coding state
 * machine built from utf8StateModel. State 1 rules UTF-8 out and state 2 confirms it. State 0
 * marks a finished character, which is passed to the distribution and sequence analyses; the
 * higher of their two confidences becomes the prober's.
 */
package app.ui;

import java.util.Arrays;

public class Utf8Prober extends CharsetProber
{
  public CodingStateMachine codingStateMachine = new CodingStateMachine(utf8StateModel);
  public CharsetProber.DetectorState state;
  public CharDistributionAnalysis distributionAnalysis = new CharDistributionAnalysis();
  public SequenceAnalysis sequenceAnalysis = new SequenceAnalysis();
  public byte[] lastBytes = new byte[2];

  public Utf8Prober()
  {
    reset();
  }

  @Override
  public void reset()
  {
    codingStateMachine.reset();
    state = CharsetProber.DetectorState.DETECTING;
    distributionAnalysis.reset();
    sequenceAnalysis.reset();
    Arrays.fill(lastBytes, (byte)0);
  }

  @Override
  public CharsetProber.DetectorState getState()
  {
    return state;
  }

  @Override
  public CharsetProber.DetectorState handleData(byte[] buf, int offset, int len)
  {
    int maxPos = offset + len;

    for (int i = offset; i < maxPos; i++)
    {
      int codingState = codingStateMachine.nextState(buf[i]);
      if (codingState == 1)
      {
        state = CharsetProber.DetectorState.NOT_ME;
        break;
      }
      if (codingState == 2)
      {
        state = CharsetProber.DetectorState.FOUND_IT;
        break;
      }
      if (codingState == 0)
      {
        int charLen = codingStateMachine.getCurrentCharLen();
        // Analysis windows start one byte before i. For a chunk's first byte, that byte belongs to
        // the previous chunk, so lastBytes holds it followed by the current byte.
        if (i == offset)
        {
          lastBytes[1] = buf[offset];
          distributionAnalysis.feed(lastBytes, 0, charLen);
          sequenceAnalysis.feed(lastBytes, 0, charLen);
        }
        else
        {
          distributionAnalysis.feed(buf, i - 1, charLen);
          sequenceAnalysis.feed(buf, i - 1, charLen);
        }
      }
    }

    // Kept for the first-byte window of the next call.
    lastBytes[0] = buf[(maxPos - 1)];

    // While still detecting, it also settles on UTF-8 once enough data has been seen and
    // confidence tops 0.95.
    if ((state == CharsetProber.DetectorState.DETECTING) && (distributionAnalysis.gotEnoughData()) && (getConfidence() > 0.95F))
    {
      state = CharsetProber.DetectorState.FOUND_IT;
    }
    return state;
  }

  @Override
  public String getCharsetName()
  {
    return CharsetNames.UTF8;
  }

  @Override
  public float getConfidence()
  {
    return Math.max(distributionAnalysis.getConfidence(), sequenceAnalysis.getConfidence());
  }

  public static final CodecSpec utf8StateModel = new Utf8CodecSpec();
}
