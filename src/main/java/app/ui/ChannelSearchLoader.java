/*
 * Background loader that scans ChannelsLiveData's sorted channels for a query set through
 * setQuery; the query must be set before the load starts, since loadInBackground reads it.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Finds the channels whose name contains the query, ignoring case, or whose number is the query.
 * Delivers null when nothing matches.
 */
public class ChannelSearchLoader extends AsyncTaskLoader<ArrayList<SourceInfo>> {
    public String query;

    public ChannelSearchLoader(Context context) {
        super(context);
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public ArrayList<SourceInfo> loadInBackground() {
        if (TextUtils.isEmpty(query)) return null;
        // Trimmed and lower-cased once; the number is compared with this same value, so " 12 "
        // matches number 12.
        String needle = query.trim().toLowerCase(Locale.getDefault());
        ArrayList<SourceInfo> found = new ArrayList<>();
        for (SourceInfo channel : ChannelsLiveData.getInstance().getSorted()) {
            if (channel.getName().toLowerCase(Locale.getDefault()).contains(needle) || channel.getNumber().equals(needle)) {
                found.add(channel);
            }
        }
        // Results keep the sorted order.
        return found.isEmpty() ? null : found;
    }
}
