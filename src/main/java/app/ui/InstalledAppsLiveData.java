/*
 * Publishes the launchable apps as up to three titled groups (TV, non-TV and games), each a pair
 * of section title and item list in a LongSparseArray. getInstance creates one shared instance on
 * first use and starts a load at once. load runs updateRunnable on a new thread, which builds the
 * groups, posts them, and then tells ItemListLiveData that the app section changed. While the data
 * has active observers, a package receiver registered in onActive reloads the list on each package
 * add, install or remove, and onInactive unregisters it.
 */
package app.ui;

import androidx.lifecycle.LiveData;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.util.LongSparseArray;
import android.util.Pair;

import java.util.ArrayList;

import team.halvatv.android.stb.atvcenter.daily.R;

public class InstalledAppsLiveData extends LiveData<LongSparseArray<Pair<String, ArrayList<AppInfoItem>>>> {
    public static InstalledAppsLiveData instance;
    public Context appContext;
    public BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                load();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Set when onActive registers the receiver, so unregister only calls unregisterReceiver for a
     * receiver that is actually registered.
     */
    public boolean registered;

    public InstalledAppsLiveData(Context context) {
        appContext = context.getApplicationContext();

        registered = false;
    }

    public static InstalledAppsLiveData getInstance(Context context) {
        // The first call also starts a load, so the first observer gets data without waiting for a
        // package change.
        if (instance == null) {
            instance = new InstalledAppsLiveData(context.getApplicationContext());
            instance.load();
        }

        return instance;
    }

    public static InstalledAppsLiveData getInstalledApps(Context context) {
        return getInstance(context);
    }

    @Override
    public void onActive() {
        // register a receiver for package changes
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        appContext.registerReceiver(packageReceiver, filter);
        registered = true;
    }

    @Override
    public void onInactive() {
        unregister();
        registered = false;
    }

    public final void unregister() {
        if (packageReceiver != null && registered)
            try {
                appContext.unregisterReceiver(packageReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // postValue rather than setValue, because this runs on the worker thread started by
            // load.
            postValue(buildApps());

            ItemListLiveData.getInstance().notifyChanged(MenuSection.app);
        }
    };

    public final LongSparseArray<Pair<String, ArrayList<AppInfoItem>>> buildApps() {
        LongSparseArray<Pair<String, ArrayList<AppInfoItem>>> result = new LongSparseArray<>();

        ArrayList<PackageInfo> packages = PackageUtils.getLaunchableApps(appContext);

        ArrayList<PackageInfo> nontv = new ArrayList<>();
        ArrayList<PackageInfo> games = new ArrayList<>();
        ArrayList<PackageInfo> tv = new ArrayList<>();

        // Each package lands in exactly one group; the game check comes first, so a game that is
        // also leanback launchable is listed under games, not TV.
        for (PackageInfo pkg : packages) {
            if (PackageUtils.isGame(appContext, pkg.packageName)) {
                games.add(pkg);
            } else if(PackageUtils.isLeanbackLaunchable(appContext, pkg.packageName)){
                tv.add(pkg);
            }else{
                nontv.add(pkg);
            }
        }
        // LongSparseArray keeps keys sorted, so -3, -2 and -1 order the sections TV, non-TV,
        // games; an empty group gets no entry, so no empty section appears.
        if (tv.size() > 0)
            result.put(-3L, Pair.create(appContext.getResources().getString(R.string.applications_tv),
                    toAppInfoItems(tv)));

        if (nontv.size() > 0)
            result.put(-2L, Pair.create(appContext.getResources().getString(R.string.applications_nontv),
                    toAppInfoItems(nontv)));

        if (games.size() > 0)
            result.put(-1L, Pair.create(appContext.getResources().getString(R.string.applications_games),
                    toAppInfoItems(games)));

        return result;
    }

    public final ArrayList<AppInfoItem> toAppInfoItems(ArrayList<PackageInfo> packages) {
        ArrayList<AppInfoItem> appItems = new ArrayList<>();

        for (PackageInfo pkg : packages)
            appItems.add(new AppInfoItem(pkg));

        return appItems;
    }

    public static void setUp(Context context){
    }

    public void load() {
        // Every call starts its own thread, so two quick package events can run two builds, and
        // the value posted last is the one that stays.
        new Thread(updateRunnable).start();
    }
}
