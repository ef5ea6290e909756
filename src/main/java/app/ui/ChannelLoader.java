/*
 * Static entry point that only asks the shared ChannelsLiveData instance to loadAll.
 */
package app.ui;

/**
 * Loads the channels of every enabled playlist source into ChannelsLiveData.
 */
public class ChannelLoader {
    public static void load() {
        ChannelsLiveData.getInstance().loadAll();
    }
}
