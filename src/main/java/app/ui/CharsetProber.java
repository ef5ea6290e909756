/*
 * Abstract prober contract; DetectorState tells callers whether a prober is still reading bytes,
 * has settled on its charset, or has ruled it out.
 */
package app.ui;

/**
 * Base of the charset probers: bytes are fed through handleData, and each prober reports its
 * state, its charset name and how confident it is.
 */
public abstract class CharsetProber {

    public enum DetectorState {
        DETECTING,
        FOUND_IT,
        NOT_ME
    }

    public abstract String getCharsetName();

    public abstract DetectorState handleData(byte[] buf, int offset, int length);

    public abstract DetectorState getState();

    public abstract float getConfidence();

    public abstract void reset();
}
