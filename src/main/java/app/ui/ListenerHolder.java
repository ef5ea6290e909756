/*
 * Holds an optional voice-search rule and decoder limits, each null until set.
 */
package app.ui;

public class ListenerHolder {

    public VoiceSearchRule voiceSearchRule = null;
    public DecoderLimits decoderLimits = null;

    public void setVoiceSearchRule(VoiceSearchRule voiceSearchRule) {
        this.voiceSearchRule = voiceSearchRule;
    }

    public void setDecoderLimits(DecoderLimits decoderLimits) {
        this.decoderLimits = decoderLimits;
    }

}
