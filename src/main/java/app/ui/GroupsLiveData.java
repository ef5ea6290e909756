/*
 * Holds the menu's channel groups as LiveData, shared through a lazily created singleton. refresh
 * runs loadGroups on a new thread; loadGroups queries the sources table for enabled sources of
 * types P, PO and PB in priority order. postValue then delivers the list to observers on the main
 * thread. Until the first post, getValue returns an empty list instead of null.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * The channel groups of the menu: one item per enabled playlist source, in priority order.
 */
public class GroupsLiveData extends MutableLiveData<ArrayList<ChannelItem>> {
    public static GroupsLiveData instance = null;
    public final Context context;

    public GroupsLiveData(Context context) {
        // Keeping only the application context lets the singleton outlive any activity that
        // created it.
        this.context = context.getApplicationContext();
    }

    /**
     * Never null: empty until the first refresh has posted the groups.
     */
    @Override
    public ArrayList<ChannelItem> getValue() {
        ArrayList<ChannelItem> groups = super.getValue();
        return groups != null ? groups : new ArrayList<>();
    }

    public static synchronized GroupsLiveData getInstance(Context context) {
        // The method is synchronized, so concurrent first calls create a single instance; later
        // calls ignore their context argument.
        if (instance == null) instance = new GroupsLiveData(context);
        return instance;
    }

    public static GroupsLiveData getGroups(Context context) {
        return getInstance(context);
    }

    /**
     * Reads the groups again on a background thread and posts them.
     */
    public void refresh() {
        // Each call starts its own thread, and postValue is the LiveData setter that may be called
        // off the main thread.
        new Thread(() -> postValue(loadGroups())).start();
    }

    public ArrayList<ChannelItem> loadGroups() {
        ArrayList<ChannelItem> groups = new ArrayList<>();
        Cursor cursor = SourceDatabase.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT id_source, name, type FROM sources WHERE enable=1 AND (type=? OR type=? OR type=?) ORDER BY priority",
                new String[]{"P", "PO", "PB"});
        // On an empty result isAfterLast is already true after moveToFirst, so the loop body never
        // runs.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            ChannelItem item = new ChannelItem(cursor.getLong(0), cursor.getString(1), cursor.getString(2), R.drawable.ic_menu_channels, 0);
            // Priority is renumbered from 0 by position in the query order; the third row gets
            // priority 2.
            item.setPriority(groups.size());
            groups.add(item);
        }
        cursor.close();
        return groups;
    }
}
