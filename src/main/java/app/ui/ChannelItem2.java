/*
 * Wraps a SourceInfo as a CHANNEL content item whose program starts null; poster availability
 * equals having EPG, which is false when there is no channel.
 */
package app.ui;

import team.anterra.player.ApplicationBase;

public class ChannelItem2 extends ContentItem2 {
    public SourceInfo channel;
    public EpgProgram program;

    public ChannelItem2(SourceInfo channel) {
        super(ContentType.CHANNEL);
        this.channel = channel;
        this.program = null;
    }

    public boolean isFeatureEnabled() {
        // Checked against the application context each time it is called, so the result can change
        // at runtime.
        return FeatureFlags.isEnabled(ApplicationBase.getAppContext());
    }

    public SourceInfo getChannel() {
        return channel;
    }

    public EpgProgram getProgram() {
        return program;
    }

    public boolean isPosterAvailable() {
        return hasEpg();
    }

    public boolean hasEpg() {
        return channel != null && channel.hasEpg();
    }
}
