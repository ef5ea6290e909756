/*
 * Keeps the played sources in a lazily created shared instance. add moves a replayed channel to
 * the front and cuts the tail down to the configured count, then saves the whole list.
 */
package app.ui;

import android.content.Context;

import java.util.ArrayList;

import team.anterra.player.ApplicationBase;

/**
 * The channels played last, newest first and each once, as many as the profile keeps. Every change
 * is saved as the profile's last channels.
 */
public class PlaybackHistory {
    public static PlaybackHistory instance;
    public ArrayList<SourceInfo> items;

    /**
     * The first call starts from the recent channels that are saved.
     */
    public static PlaybackHistory getInstance() {
        if (instance == null) {
            instance = new PlaybackHistory(ChannelsLiveData.getInstance().getRecentChannels());
        }
        return instance;
    }

    public PlaybackHistory(ArrayList<SourceInfo> items) {
        // The given list is copied, so later changes never alter the caller's list; null starts an
        // empty history.
        this.items = items != null ? new ArrayList<>(items) : new ArrayList<SourceInfo>();
    }

    public void add(SourceInfo source) {
        Context context = ApplicationBase.getAppContext();
        // Ids are compared as strings, so the same channel from a new load is still found.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getId().toString().equals(source.getId().toString())) {
                items.remove(i);
            }
        }
        // The source is added only after every earlier entry with the same id is removed, so it
        // appears once, at the front.
        items.add(0, source);
        int max = AppSettings.getCountLastChannels(context);
        // The limit is read on every add. With a limit of 3 and items A,B,C, adding D gives
        // D,A,B,C, and the loop drops C. A limit of 0 or less empties the list.
        while (items.size() > max) {
            items.remove(items.size() - 1);
        }
        AppSettings.saveLastChannels(context, items);
    }
}
