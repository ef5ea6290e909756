/*
 * Builds and edits the side menu of a Leanback browse screen, all held in one ArrayObjectAdapter.
 * Each add...Rows method appends one screen's rows. Observers registered with observeForever
 * rebuild or extend those rows when data arrives, but only while ActivityMain.menuState matches
 * their screen. Expandable rows show their state through ContentHeaderItem icons: ic_more when
 * closed, ic_less when open, and ic_menu_empty on child rows. The find... scans and collapse...
 * methods therefore locate child rows by icon, not by stored ranges. Opening a row copies the
 * adapter into a list, splices children after the parent, and swaps the list back in with
 * setItems.
 */
package app.ui;

import androidx.lifecycle.Observer;
import android.content.Context;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.DividerRow;
import androidx.leanback.widget.PageRow;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;

import team.anterra.player.ActivityMain;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Every builder and observer reads the context and mRowsAdapter fields. Only addMainRows checks
 * them for null; the rest dereference them directly, so both must be set before any builder or
 * observer runs.
 */
public class MenuRowBuilder {

    /**
     * Used for string resources and every AppSettings or visibility lookup. buildChannelRows is
     * the only method with a separate path for a null context.
     */
    public Context context = null;
    /**
     * Holds the names of app blocks that appsObserver has already inserted, so a block delivered
     * again is not added twice. addAppsRows replaces it with a new empty list, and appsObserver
     * calls contains on it, so addAppsRows must run before the first delivery.
     */
    public ArrayList<String> addedPackages = null;
    /**
     * Set once appsObserver has appended the divider, params and ad rows; addAppsRows clears it.
     */
    private boolean appsTailAdded = false;

    /**
     * Field initializers run before this body, including the mRowsAdapter = null declared further
     * down, so the adapter assigned here is the one that stays.
     */
    public MenuRowBuilder(Context context, ArrayObjectAdapter mRowsAdapter) {
        this.mRowsAdapter = mRowsAdapter;
        this.context = context;

    }

    /**
     * The single row list behind the menu. Methods either append to it or replace all of its
     * contents through setItems(list, null); with no diff callback, the whole list is swapped at
     * once.
     */
    public ArrayObjectAdapter mRowsAdapter = null;

    /**
     * Walks backward from currentRow to the nearest row that has a non-zero arrow icon and a
     * footer other than ic_menu_empty. Index 0 is never tested and is also the result when nothing
     * matches. Example: rows 3 and 2 are children with an empty footer and row 1 has an arrow, so
     * a call with 3 returns 1.
     */
    public int findPreviousHeaderRow (int currentRow) {
        int p = currentRow;
        while (p != 0) {
            if (mRowsAdapter.get(p) instanceof PageRow && ((PageRow) mRowsAdapter.get(p)).getHeaderItem() instanceof ContentHeaderItem) {
                ContentHeaderItem hit = (ContentHeaderItem) ((PageRow) mRowsAdapter.get(p)).getHeaderItem();
                if (hit.getArrowIcon() != 0 && hit.getFooterIcon() != R.drawable.ic_menu_empty) {
                    return p;
                }
            }
            p = p - 1;
        }
        return 0;
    }

    /**
     * Returns true when row p+1 exists, is a PageRow, and has a footer of ic_more, ic_less or
     * ic_menu_empty. addGroupRowsAfter and addDeviceAppRows read true as "the row below is already
     * an open child", so the tap closes the row instead of opening it. The header is cast to
     * ContentHeaderItem without a check.
     */
    public boolean isNextRowArrowOrEmpty(int p) {
        if (mRowsAdapter.size() > (p + 1)) {
            if (mRowsAdapter.get(p + 1) instanceof PageRow) {
                return ((ContentHeaderItem) ((PageRow) mRowsAdapter.get(p + 1))
                        .getHeaderItem()).getFooterIcon() == R.drawable.ic_more
                        || ((ContentHeaderItem) ((PageRow) mRowsAdapter.get(p + 1))
                        .getHeaderItem()).getFooterIcon() == R.drawable.ic_less
                        || ((ContentHeaderItem) ((PageRow) mRowsAdapter.get(p + 1))
                        .getHeaderItem()).getFooterIcon() == R.drawable.ic_menu_empty;
            }
        }
        // Reached when p is the last row or the next row is a DividerRow.
        return false;
    }

    /**
     * Returns the first index at or after currentRow whose footer is not one of the three
     * expand-state icons. When no row matches it returns size(), so callers can use the result as
     * an exclusive end.
     */
    public final int findNextRegularRow (int currentRow) {

        int p = currentRow;
        while (p < mRowsAdapter.size()) {
            if (mRowsAdapter.get(p) instanceof PageRow &&
                    ((PageRow) mRowsAdapter.get(p)).getHeaderItem() instanceof ContentHeaderItem) {
                ContentHeaderItem hit = (ContentHeaderItem) ((PageRow) mRowsAdapter.get(p)).getHeaderItem();
                if (hit.getFooterIcon() != R.drawable.ic_less && hit.getFooterIcon() != R.drawable.ic_more &&
                    hit.getFooterIcon() != R.drawable.ic_menu_empty
                         ) {

                    return p;
                }
            }
            p = p + 1;
        }
        return mRowsAdapter.size();
    }


    /**
     * Rebuilds the adapter without the child rows that follow parentId. The range ends at the next
     * regular row, or at size() when removeAll is set. Non-PageRow entries such as dividers are
     * always kept. A PageRow whose header is not a ContentHeaderItem takes no branch and is left
     * out of the new list.
     */
    public void collapseRows(int parentId, boolean removeAll) {
        ArrayList<Object> newObjects = new ArrayList<>();
        int nextRegularRow = 0;
        if (removeAll) {
            nextRegularRow = mRowsAdapter.size();
        } else {
            // Searching from parentId + 1 keeps the parent row itself from being taken as the end
            // of the range. Example: parent at 2, children at 3 and 4, regular row at 5 gives an
            // end of 5.
            nextRegularRow = findNextRegularRow(parentId + 1);
        }

        for (int i = 0; i < mRowsAdapter.size(); i++) {
            if (mRowsAdapter.get(i) instanceof PageRow) {
                if (((PageRow) mRowsAdapter.get(i)).getHeaderItem() instanceof ContentHeaderItem) {
                    ContentHeaderItem hit = (ContentHeaderItem) ((PageRow) mRowsAdapter.get(i)).getHeaderItem();
                    // Open arrows are reset only from parentId up to two rows before the end. With
                    // parentId 2 and an end of 5, only rows 2 and 3 can flip from ic_less to
                    // ic_more.
                    if (hit.getArrowIcon() == R.drawable.ic_less && i < (nextRegularRow - 1) && i >= parentId) {
                        hit.setArrowIcon(R.drawable.ic_more);
                    }
                    // The empty branch drops the row. With parentId 2 and an end of 5, rows 3 and
                    // 4 go because their footer is ic_menu_empty. Row 5 is in range but stays,
                    // since its footer has none of the three icons.
                    if ((hit.getFooterIcon() == R.drawable.ic_more || hit.getFooterIcon() == R.drawable.ic_less ||
                            hit.getFooterIcon() == R.drawable.ic_menu_empty) && i >= parentId && i <= nextRegularRow
                            ) {
                    } else {
                        newObjects.add(mRowsAdapter.get(i));
                    }
                }
            } else {
                newObjects.add(mRowsAdapter.get(i));
            }

        }
        mRowsAdapter.setItems(newObjects, null);
    }

    /**
     * Collapses by badge across the whole adapter, starting at 0 with removeAll set. Every row
     * whose badge is ic_menu_empty is removed, and every ic_less footer except the one on the last
     * row turns back to ic_more.
     */
    public void collapseAll() {
        collapseRowsByBadge(0, true);
    }



    /**
     * Walks backward from currentRow to the nearest row whose badge is not ic_menu_empty, falling
     * back to 0. Index 0 itself is never examined.
     */
    public int findPreviousBadgedRow(int currentRow) {
        int p = currentRow;
        while (p != 0) {
            if (mRowsAdapter.get(p) instanceof PageRow && ((PageRow) mRowsAdapter.get(p)).getHeaderItem() instanceof ContentHeaderItem) {
                ContentHeaderItem hit = (ContentHeaderItem) ((PageRow) mRowsAdapter.get(p)).getHeaderItem();
                if (hit.getBadgeIcon() != R.drawable.ic_menu_empty) {
                    return p;
                }
            }
            p = p - 1;
        }
        return 0;
    }

    /**
     * Works like collapseRows, but the range ends at the next row that findNextNonParamsRow
     * accepts. Candidate rows in that range are not all dropped. A row is kept when its name
     * equals the params string ignoring case, when its name is empty, or when its tag is a Pair
     * whose first value is 5.
     */
    public void collapseRowsKeepParams(int parentId, boolean removeAll) {
        ArrayList<Object> newObjects = new ArrayList<>();

        int nextRegularRow = 0;
        if (removeAll) {
            nextRegularRow = mRowsAdapter.size();
        } else {
            nextRegularRow = findNextNonParamsRow(parentId + 1);
        }

        for (int i = 0; i < mRowsAdapter.size(); i++) {

            if (mRowsAdapter.get(i) instanceof PageRow) {
                if (((PageRow) mRowsAdapter.get(i)).getHeaderItem() instanceof ContentHeaderItem) {
                    ContentHeaderItem hit = (ContentHeaderItem) ((PageRow) mRowsAdapter.get(i)).getHeaderItem();
                    if (hit.getArrowIcon() == R.drawable.ic_less && i < (nextRegularRow - 1) && i >= parentId) {
                        hit.setArrowIcon(R.drawable.ic_more);
                    }
                    // A row is a candidate when it has no arrow or has an empty footer, and it
                    // lies from parentId to the range end inclusive. Any other row falls to the
                    // else branch and is kept.
                    if ((hit.getArrowIcon() == 0 || hit.getFooterIcon() == R.drawable.ic_menu_empty) &&
                            i >= parentId && i <= nextRegularRow
                            ) {
                        // getName() must be non-null here. The id-60 rows are built with an empty
                        // name, so this isEmpty check keeps them.
                        if (hit.getName().equalsIgnoreCase(context.getString(R.string.params)) || hit.getName().isEmpty()) {
                            newObjects.add(mRowsAdapter.get(i));
                        } else if (hit.getTag() instanceof Pair && ((Pair) hit.getTag()).first instanceof Integer
                                && (Integer) ((Pair) hit.getTag()).first == 5) {
                            // group rows stay visible
                            newObjects.add(mRowsAdapter.get(i));
                        }
                    } else {
                        newObjects.add(mRowsAdapter.get(i));
                    }
                }
            } else {
                newObjects.add(mRowsAdapter.get(i));
            }

        }
        mRowsAdapter.setItems(newObjects, null);
    }

    /**
     * Returns the first index at or after currentRow that has an arrow icon, a non-empty footer,
     * and a name other than the params string. Returns size() when none does, so params rows never
     * end a collapse range.
     */
    public final int findNextNonParamsRow(int currentRow) {

        int p = currentRow;
        while (p < mRowsAdapter.size()) {
            if (mRowsAdapter.get(p) instanceof PageRow && ((PageRow) mRowsAdapter.get(p)).getHeaderItem() instanceof ContentHeaderItem) {
                ContentHeaderItem hit = (ContentHeaderItem) ((PageRow) mRowsAdapter.get(p)).getHeaderItem();
                if (hit.getArrowIcon() != 0 && hit.getFooterIcon() != R.drawable.ic_menu_empty &&
                        !hit.getName().equalsIgnoreCase(context.getString(R.string.params))) {
                    return p;
                }
            }
            p = p + 1;
        }
        return mRowsAdapter.size();
    }

    /**
     * Returns the first index at or after currentRow whose badge is not ic_menu_empty, or size()
     * when every later row is a badge-less child.
     */
    public final int findNextChannelRow(int currentRow) {
        int p = currentRow;
        while (p < mRowsAdapter.size()) {
            if (mRowsAdapter.get(p) instanceof PageRow && ((PageRow) mRowsAdapter.get(p)).getHeaderItem() instanceof ContentHeaderItem) {
                ContentHeaderItem hit = (ContentHeaderItem) ((PageRow) mRowsAdapter.get(p)).getHeaderItem();
                if (hit.getBadgeIcon() != R.drawable.ic_menu_empty) {
                    return p;
                }
            }
            p = p + 1;
        }
        return mRowsAdapter.size();
    }


    /**
     * Collapse that identifies children by badge and toggles the parent through its footer rather
     * than its arrow. The name-list rows built by addGroupChannelRows and buildChannelRows carry
     * ic_menu_empty in all three icon slots, and this removes them.
     */
    public void collapseRowsByBadge(int parentId, boolean removeAll) {

        ArrayList<Object> newObjects = new ArrayList<>();
        int nextRegularRow = 0;
        if (removeAll) {
            nextRegularRow = mRowsAdapter.size();
        } else {
            nextRegularRow = findNextChannelRow(parentId + 1);
        }

        for (int i = 0; i < mRowsAdapter.size(); i++) {
            if (mRowsAdapter.get(i) instanceof PageRow) {
                if (((PageRow) mRowsAdapter.get(i)).getHeaderItem() instanceof ContentHeaderItem) {
                    ContentHeaderItem hit = (ContentHeaderItem) ((PageRow) mRowsAdapter.get(i)).getHeaderItem();
                    // The reset stops one row before the range end. Example: parent 4 with its end
                    // at 8 lets rows 4 to 6 go from ic_less to ic_more.
                    if (hit.getFooterIcon() == R.drawable.ic_less && i < (nextRegularRow - 1) && i >= parentId) {
                        hit.setFooterIcon(R.drawable.ic_more);
                    }
                    if (hit.getBadgeIcon() == R.drawable.ic_menu_empty && i >= parentId && i <= nextRegularRow
                            ) {
                    } else {
                        newObjects.add(mRowsAdapter.get(i));
                    }
                }
            } else {
                newObjects.add(mRowsAdapter.get(i));
            }

        }
        mRowsAdapter.setItems(newObjects, null);
    }

    public void addMainRows() {
        // The only builder that guards against missing state. It logs which of the two is null and
        // adds nothing.
        if (mRowsAdapter == null || context == null) {
            Log.e("UtilsMenuList", "mRowsAdapter is null:" + (mRowsAdapter == null) +
                    " context is null:" + (context == null));
            return;
        }
        // Rows are appended to whatever the adapter already holds; nothing here clears it first.
        // When main params are enabled, the main row uses the five-argument constructor and a
        // params row with id 71 follows it.
        if (FeatureFlags.isMainParamsEnabled()) {
            // The main row is shown on master devices or when MainRowsFragment reports main rows
            // visible. The same test gates the main row in every builder and observer below.
            if (DeviceInfo.isMaster() || MainRowsFragment.isMainRowsVisible(context)) {
                ContentHeaderItem mainPage = new ContentHeaderItem(0L, context.getString(R.string.main),
                        R.drawable.ic_menu_main, true, 1);
                mRowsAdapter.add(new PageRow(mainPage));
            }
            ContentHeaderItem mainParams = new ContentHeaderItem(71L, context.getString(R.string.params),
                    R.drawable.ic_params_main, 1);
            mRowsAdapter.add(new PageRow(mainParams));
        } else {
            if (DeviceInfo.isMaster() || MainRowsFragment.isMainRowsVisible(context)) {
                ContentHeaderItem mainPage = new ContentHeaderItem(0L, context.getString(R.string.main),
                        R.drawable.ic_menu_main, 1);
                mRowsAdapter.add(new PageRow(mainPage));
            }
        }
        // An id-60 row with an empty name and icon 0 closes the menu whenever ads are enabled.
        // Every builder and rebuild in this class ends the same way.
        if (FeatureFlags.isAdsEnabled()) {
            ContentHeaderItem ciItem = new ContentHeaderItem(60L, "", 0);
            mRowsAdapter.add(new PageRow(ciItem));
        }
    }

    /**
     * Appends the collections menu: the optional main row, all collections (id 80), collections by
     * channel (id 81), then divider and params, then the id-60 row.
     */
    public void addCollectionsRows() {
        if (DeviceInfo.isMaster() || MainRowsFragment.isMainRowsVisible(context)) {
            ContentHeaderItem mainItem = new ContentHeaderItem(0L, context.getString(R.string.main),
                    R.drawable.ic_menu_main, true, 1);
            mRowsAdapter.add(new PageRow(mainItem));
        }

        ContentHeaderItem ccItem = new ContentHeaderItem(80L, context.getString(R.string.all_collections),
                R.drawable.ic_menu_collections, 1);
        mRowsAdapter.add(new PageRow(ccItem));

        ContentHeaderItem gcItem = new ContentHeaderItem(81L, context.getString(R.string.collections) +
                " - " + context.getString(R.string.by_channel), R.drawable.ic_menu_collections_bychannel, 1);
        mRowsAdapter.add(new PageRow(gcItem));
        if (FeatureFlags.isCollectionsParamsEnabled()) {
            // The params row needs its feature flag and either a master device or
            // AppSettings.isParamsAllowed with the value 250L. The same gate appears in every
            // builder here.
            if (DeviceInfo.isMaster() || AppSettings.isParamsAllowed(context, 250L)) {
                mRowsAdapter.add(new DividerRow());
                ContentHeaderItem paramsItem = new ContentHeaderItem(70L, context.getString(R.string.params),
                        R.drawable.ic_params_collections, 1);
                mRowsAdapter.add(new PageRow(paramsItem));
            }
        }
        if (FeatureFlags.isAdsEnabled()) {
            ContentHeaderItem ciItem = new ContentHeaderItem(60L, "", 0);
            mRowsAdapter.add(new PageRow(ciItem));
        }
    }

    /**
     * Appends the main and all-movies rows, starts observing movie data, and adds the tail only
     * when the adapter holds exactly those two rows.
     */
    public void addMoviesRows() {
        if (DeviceInfo.isMaster() || MainRowsFragment.isMainRowsVisible(context)) {
            ContentHeaderItem mainItem = new ContentHeaderItem(0L, context.getString(R.string.main),
                    R.drawable.ic_menu_main, true, 1);
            mRowsAdapter.add(new PageRow(mainItem));
        }
        ContentHeaderItem ciItem = new ContentHeaderItem(40L, context.getString(R.string.all_movies),
                R.drawable.ic_menu_movie, 1);
        mRowsAdapter.add(new PageRow(ciItem));

        // If MovieLiveData already has a value, observeForever delivers it at once. movieObserver
        // then replaces the adapter with the full list, tail included, while menuState is 240.
        MovieLiveData.getInstance(context).observeForever(movieObserver);

        // This size check keeps the tail from being appended a second time after such a rebuild.
        // It also skips the tail when the main row is hidden, because the size is then 1. In that
        // case the tail appears only once movieObserver rebuilds.
        if (mRowsAdapter.size() == 2) {
            if (FeatureFlags.isMoviesParamsEnabled()) {
                if (DeviceInfo.isMaster() || AppSettings.isParamsAllowed(context, 250L)) {
                    mRowsAdapter.add(new DividerRow());
                    ContentHeaderItem paramsItem = new ContentHeaderItem(70L, context.getString(R.string.params),
                            R.drawable.ic_params_movies, 1);
                    mRowsAdapter.add(new PageRow(paramsItem));
                }
            }
            if (FeatureFlags.isAdsEnabled()) {
                ContentHeaderItem iaItem = new ContentHeaderItem(60L, "", 0);
                mRowsAdapter.add(new PageRow(iaItem));
            }
        }
    }

    /**
     * Rebuilds the movies menu from scratch on each accepted delivery. The order is main, all
     * movies (id 40), one id-41 row per movie, divider and params, then the id-60 row.
     */
    public Observer<HashMap<Long, MovieSource>> movieObserver = moviesMap -> {
        // The observer stays registered after the screen changes. Deliveries while menuState is not
        // 240 are dropped.
        if (ActivityMain.menuState != 240) {
            return;
        }
        if (moviesMap == null) {
            return;
        }
        // The order of the sorted list becomes the order of the movie rows.
        ArrayList<MovieSource> movies = MovieLiveData.toSortedList(context, moviesMap);

        ArrayList<Object> newObjects = new ArrayList<>();

        if (DeviceInfo.isMaster() || MainRowsFragment.isMainRowsVisible(context)) {
            ContentHeaderItem mainItem = new ContentHeaderItem(0L, context.getString(R.string.main),
                    R.drawable.ic_menu_main, true, 1);
            newObjects.add(new PageRow(mainItem));
        }
        ContentHeaderItem allItem = new ContentHeaderItem(40L, context.getString(R.string.all_movies),
                R.drawable.ic_menu_movie, 1);
        newObjects.add(new PageRow(allItem));

        if (movies != null) {
            for (int i = 0; i < movies.size(); i++) {
                MovieSource movieSource = movies.get(i);
                // menuState is checked again for each movie, so a state change during the loop
                // stops further rows from being added.
                if (ActivityMain.menuState == 240) {
                    // The tag holds the movie id. A source whose info type equals "FO" (cloud
                    // movies) gets the cloud icon and any other gets the manual icon; info and its
                    // type must be non-null.
                    ContentHeaderItem siItem = new ContentHeaderItem(41L, Long.valueOf(movieSource.id),
                            CapsText.toCapsIfEnabled(context, movieSource.name),
                            movieSource.info.type.equals("FO") ?
                                    R.drawable.ic_menu_movie_cloud : R.drawable.ic_menu_movie_manual, 1);
                    newObjects.add(new PageRow(siItem));
                }
            }
        }
        if (FeatureFlags.isMoviesParamsEnabled()) {
            if (DeviceInfo.isMaster() || AppSettings.isParamsAllowed(context, 250L)) {
                newObjects.add(new DividerRow());
                ContentHeaderItem paramsItem = new ContentHeaderItem(70L, context.getString(R.string.params),
                        R.drawable.ic_params_movies, 1);
                newObjects.add(new PageRow(paramsItem));
            }
        }
        if (FeatureFlags.isAdsEnabled()) {
            ContentHeaderItem ciItem = new ContentHeaderItem(60L, "", 0);
            newObjects.add(new PageRow(ciItem));
        }
        // One setItems call swaps the whole list, so any rows expanded before the delivery are
        // discarded.
        mRowsAdapter.setItems(newObjects, null);
    };


    /**
     * Appends the optional main row, the settings row (id 50) and the id-60 row. Nothing is
     * observed, so the rows never change afterwards.
     */
    public void addSettingsRows() {
        if (DeviceInfo.isMaster() || MainRowsFragment.isMainRowsVisible(context)) {
            ContentHeaderItem mainItem = new ContentHeaderItem(0L, context.getString(R.string.main), R.drawable.ic_menu_main, true, 1);
            mRowsAdapter.add(new PageRow(mainItem));
        }

        ContentHeaderItem mainItem = new ContentHeaderItem(50L, context.getString(R.string.setting_title_all),
                R.drawable.ic_menu_settings_inverse, 1);
        mRowsAdapter.add(new PageRow(mainItem));
        if (FeatureFlags.isAdsEnabled()) {
            ContentHeaderItem ciItem = new ContentHeaderItem(60L, "", 0);
            mRowsAdapter.add(new PageRow(ciItem));
        }
    }

    /**
     * Same pattern as addMoviesRows, for pages, with pageObserver and menu state 230. The size-2
     * check again stops the tail from being added twice when observeForever delivers a value
     * immediately.
     */
    public void addPagesRows() {
        if (DeviceInfo.isMaster() || MainRowsFragment.isMainRowsVisible(context)) {
            ContentHeaderItem mainItem = new ContentHeaderItem(0L, context.getString(R.string.main),
                    R.drawable.ic_menu_main, true, 1);
            mRowsAdapter.add(new PageRow(mainItem));
        }
        ContentHeaderItem ciItem = new ContentHeaderItem(30L, context.getString(R.string.all_pages),
                R.drawable.ic_menu_page, 1);
        mRowsAdapter.add(new PageRow(ciItem));


        PageRepository.getInstance(context).observeForever(pageObserver);


        if (mRowsAdapter.size() == 2) {
            if (FeatureFlags.isPagesParamsEnabled()) {
                if (DeviceInfo.isMaster() || AppSettings.isParamsAllowed(context, 250L)) {
                    mRowsAdapter.add(new DividerRow());
                    ContentHeaderItem paramsItem = new ContentHeaderItem(70L, context.getString(R.string.params),
                            R.drawable.ic_params_pages, 1);
                    mRowsAdapter.add(new PageRow(paramsItem));
                }
            }
            if (FeatureFlags.isAdsEnabled()) {
                ContentHeaderItem iaItem = new ContentHeaderItem(60L, "", 0);
                mRowsAdapter.add(new PageRow(iaItem));
            }
        }
    }

    /**
     * Rebuilds the whole pages menu on each delivery, mirroring addPagesRows. Deliveries while
     * menuState is not 230, or with a null map, are dropped.
     */
    public Observer<HashMap<Long, PageSource>> pageObserver = pagesMap -> {
        if (ActivityMain.menuState != 230) {
            return;
        }
        if (pagesMap == null) {
            return;
        }
        // The sorted order decides the order of the id-31 page rows below.
        ArrayList<PageSource> pages = PageRepository.sortedValues(context, pagesMap);
        ArrayList<Object> newObjects = new ArrayList<>();
        if (DeviceInfo.isMaster() || MainRowsFragment.isMainRowsVisible(context)) {
            ContentHeaderItem mainItem = new ContentHeaderItem(0L, context.getString(R.string.main),
                    R.drawable.ic_menu_main, true, 1);
            newObjects.add(new PageRow(mainItem));
        }
        ContentHeaderItem allItem = new ContentHeaderItem(30L, context.getString(R.string.all_pages),
                R.drawable.ic_menu_page, 1);
        newObjects.add(new PageRow(allItem));

        if (pages != null) {
            for (int i = 0; i < pages.size(); i++) {
                PageSource pageSource = pages.get(i);
                if (ActivityMain.menuState == 230) {
                    // The tag holds the page id. An info type equal to "DO" selects the cloud icon
                    // and any other type the manual icon, so info and its type must be non-null.
                    ContentHeaderItem siItem = new ContentHeaderItem(31L, Long.valueOf(pageSource.id),
                            CapsText.toCapsIfEnabled(context, pageSource.name),
                            pageSource.info.type.equals("DO") ?
                                    R.drawable.ic_menu_deals_cloud : R.drawable.ic_menu_deals_manual, 1);
                    newObjects.add(new PageRow(siItem));
                }
            }

        }
        if (FeatureFlags.isPagesParamsEnabled()) {
            if (DeviceInfo.isMaster() || AppSettings.isParamsAllowed(context, 250L)) {
                newObjects.add(new DividerRow());
                ContentHeaderItem paramsItem = new ContentHeaderItem(70L, context.getString(R.string.params),
                        R.drawable.ic_params_pages, 1);
                newObjects.add(new PageRow(paramsItem));
            }
        }
        if (FeatureFlags.isAdsEnabled()) {
            ContentHeaderItem ciItem = new ContentHeaderItem(60L, "", 0);
            newObjects.add(new PageRow(ciItem));
        }
        mRowsAdapter.setItems(newObjects, null);
    };


    /**
     * Returns true when row p+1 is a plain child: its badge is ic_menu_empty, or it has no arrow
     * and an empty footer. addGroupChannelRows uses this to decide that the row under the parent
     * is already open.
     */
    public boolean isNextRowPlain(int p) {
        if (mRowsAdapter.size() > (p + 1)) {
            if (mRowsAdapter.get(p + 1) instanceof PageRow) {
                // The header is cast without a check, so every PageRow reaching this point must
                // carry a ContentHeaderItem.
                ContentHeaderItem headerItem = (ContentHeaderItem) ((PageRow) mRowsAdapter.get(p + 1)).getHeaderItem();
                return headerItem.getBadgeIcon() == R.drawable.ic_menu_empty ||
                        (headerItem.getArrowIcon() == 0 && headerItem.getFooterIcon() == R.drawable.ic_menu_empty);
            }

        }
        return false;
    }

    /**
     * Opens or closes the name list under a row. If the next row is already a plain child, the
     * list collapses by badge and the method returns. Otherwise it fetches names for the mode and
     * group and builds one id-10 child per name, tagged Pair(mode, group), with all three icons
     * ic_menu_empty. The children are inserted right after parentPosition, and the parent's footer
     * turns from ic_more to ic_less.
     */
    public void addGroupChannelRows(int mode, int parentPosition, String group) {
        if (isNextRowPlain(parentPosition)) {
            collapseRowsByBadge(parentPosition, false);
            return;
        }
        ArrayList<Object> newObjects = new ArrayList<>();
        ChannelsLiveData listManager = ChannelsLiveData.getInstance();

        // getNames must return a non-null list. An empty list leaves the adapter and the parent's
        // icon unchanged.
        ArrayList<String> names = listManager.getNames(mode, group);

        for (int i = 0; i < names.size(); i++) {
            ContentHeaderItem siItem = new ContentHeaderItem(10L, Pair.create(mode, group),
                    CapsText.toCapsIfEnabled(context, names.get(i)),
                    names.get(i),
                    R.drawable.ic_menu_empty, R.drawable.ic_menu_empty,
                    R.drawable.ic_menu_empty, 1);
            newObjects.add(new PageRow(siItem));
        }

        int nextRegularRow = parentPosition + 1;

        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < mRowsAdapter.size(); i++) {
            list.add(mRowsAdapter.get(i));
        }
        // Inserting at parentPosition + 1 needs parentPosition below size(). Example: with the
        // parent at 4 and three names, the children take 5 to 7 and the old row 5 moves to 8.
        list.addAll(nextRegularRow, newObjects);

        if (!newObjects.isEmpty()) {
            // Assumes a PageRow with a ContentHeaderItem at parentPosition. The parent keeps its
            // index because the insertion happens after it.
            ContentHeaderItem subHit = (ContentHeaderItem) ((PageRow) list.get(parentPosition)).getHeaderItem();
            if (subHit.getFooterIcon() == R.drawable.ic_more) {
                subHit.setFooterIcon(R.drawable.ic_less);
            }
            mRowsAdapter.setItems(list, null);
        }
    }

    /**
     * buildChannelRows(true) first collapses the current adapter, then returns a fully expanded
     * channel list, which replaces everything here.
     */
    public void refreshAllRows() {
        mRowsAdapter.setItems(buildChannelRows(true), null);
    }


    /**
     * Returns true when the next row is a PageRow whose header id is 10, the id given to every
     * channel-menu row built in this class.
     */
    public boolean isNextRowChannel(int p) {
        if (mRowsAdapter.size() > (p + 1)) {
            if (mRowsAdapter.get(p + 1) instanceof PageRow) {
                return ((ContentHeaderItem) ((PageRow) mRowsAdapter.get(p + 1)).getHeaderItem()).getId() == 10;
            }

        }
        return false;
    }

    /**
     * Unlike setFooterIconAt, this checks the index, so the -1 returned by the find helpers is a
     * no-op. Any exception is printed and swallowed.
     */
    public static void setArrowIconAt(ArrayList<Object> newObjects, int p, int icon) {
        try {
            if (newObjects.size() > p && p != -1) {
                if (newObjects.get(p) instanceof PageRow) {
                    PageRow row = (PageRow) newObjects.get(p);
                    if (row.getHeaderItem() instanceof ContentHeaderItem) {
                        ContentHeaderItem item = (ContentHeaderItem) row.getHeaderItem();
                        item.setArrowIcon(icon);
                    }
                }
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Returns the index of the first row whose tag is a Pair with 0 as its first value, or -1 when
     * none has one. buildChannelRows creates that row for the last-channels entry.
     */
    static public int findLastChannelsRow(ArrayList<Object> newObjects) {
        for (int i = 0; i < newObjects.size(); i++) {
            if (newObjects.get(i) instanceof PageRow && ((PageRow)newObjects.get(i)).getHeaderItem() instanceof ContentHeaderItem) {
                ContentHeaderItem currentHit = (ContentHeaderItem) (((PageRow) newObjects.get(i))).getHeaderItem();
                // Casting first to int assumes the Pair's first value is an Integer.
                if (currentHit.getTag() instanceof Pair && (int) ((Pair) currentHit.getTag()).first == 0) {
                    return i;
                }
            }
        }
        return -1;
    }



    /**
     * On each accepted delivery, inserts rows for newly seen app blocks. When device apps are not
     * shown, it also appends the tail once per addAppsRows call, guarded by appsTailAdded. When
     * device apps are shown, channelGroupObserver appends the tail instead.
     */
    public Observer<HashMap<Long, AppBlock>> appsObserver = appsMap -> {
        // Deliveries while menuState is not 220 are dropped without touching the adapter.
        if (ActivityMain.menuState != 220) {
            return;
        }
        if (FeatureFlags.isAppBlocksEnabled()) {
            // buildBlocks turns the delivered map into the ordered blocks that become the app
            // rows.
            ArrayList<AppBlock> appsList = AppUpdater.buildBlocks(context, appsMap);
            ArrayList<Object> newObjects = new ArrayList<>();
            for (int i = 0; i < appsList.size(); i++) {
                AppBlock appBlock = appsList.get(i);

                // hasRowNamed compares ignoring case, so a raw block name still matches its row
                // after CapsText has upper-cased the row name.
                if (hasRowNamed(appBlock.name) || ActivityMain.menuState != 220) {
                    continue;
                }
                String tag =  CapsText.toCapsIfEnabled(context, appBlock.name);

                int ubsizeId = appBlock.isOperator ? R.drawable.ic_menu_apps_operator :
                        R.drawable.ic_menu_apps_user;

                ContentHeaderItem siItem = new ContentHeaderItem(21, tag, ubsizeId, 1);
                PageRow pageRow = new PageRow(siItem);
                // addedPackages is what stops a block from being inserted again on a later
                // delivery. Recording the name here also covers repeats within one delivery.
                if (!newObjects.contains(pageRow) && !addedPackages.contains(appBlock.name)) {
                    addedPackages.add(appBlock.name);
                    newObjects.add(pageRow);
                }
            }
            // App rows go after the main row, when it is shown, and the all-apps row.
            int insertAt = (DeviceInfo.isMaster() || MainRowsFragment.isMainRowsVisible(context)) ? 2 : 1;
            // Inserting at an index, rather than appending, pushes any divider, params and id-60
            // rows added earlier further down, so they stay at the end.
            mRowsAdapter.addAll(insertAt, newObjects);
        }

        // The flag makes later deliveries skip this block, so the divider, params and id-60 rows
        // appear once.
        if ((!FeatureFlags.isDeviceAppsEnabled() || !AppSettings.isDeviceAppsShown(context)) && !appsTailAdded) {
            appsTailAdded = true;
            if (FeatureFlags.isAppsParamsEnabled()) {
                if (DeviceInfo.isMaster() || AppSettings.isParamsAllowed(context, 250L)) {
                    mRowsAdapter.add(new DividerRow());
                    ContentHeaderItem paramsItem = new ContentHeaderItem(70L, context.getString(R.string.params),
                            R.drawable.ic_params_apps, 1);
                    mRowsAdapter.add(new PageRow(paramsItem));
                }
            }
            if (FeatureFlags.isAdsEnabled()) {
                ContentHeaderItem ciItem = new ContentHeaderItem(60L, "", 0);
                mRowsAdapter.add(new PageRow(ciItem));
            }
        }
    };


    /**
     * Handles installed-app data for the apps menu. When device apps are shown and the group is
     * non-null, it appends the device-apps row (id 22, tag Pair(22, "")), which starts with
     * ic_more. The divider, params and id-60 rows follow. Each delivery while menuState is 220
     * appends to the end of the adapter.
     */
    public Observer<LongSparseArray<Pair<String, ArrayList<AppInfoItem>>>> channelGroupObserver = group -> {
        if (ActivityMain.menuState != 220) {
            return;
        }
        if (FeatureFlags.isDeviceAppsEnabled() && AppSettings.isDeviceAppsShown(context)) {
            if (group != null) {
                ContentHeaderItem aaItem = new ContentHeaderItem(22L, Pair.create(22, ""),
                        CapsText.toCapsIfEnabled(context, context.getString(R.string.applications_device)),
                        R.drawable.ic_menu_apps_device, R.drawable.ic_more, 1);
                mRowsAdapter.add(new PageRow(aaItem));
            }
        }
        if (FeatureFlags.isAppsParamsEnabled()) {
            if (DeviceInfo.isMaster() || AppSettings.isParamsAllowed(context, 250L)) {
                mRowsAdapter.add(new DividerRow());
                ContentHeaderItem paramsItem = new ContentHeaderItem(70L, context.getString(R.string.params),
                        R.drawable.ic_params_apps, 1);
                mRowsAdapter.add(new PageRow(paramsItem));
            }
        }
        if (FeatureFlags.isAdsEnabled()) {
            ContentHeaderItem ciItem = new ContentHeaderItem(60L, "", 0);
            mRowsAdapter.add(new PageRow(ciItem));
        }
    };

    /**
     * Opens or closes the sub-rows under a group row. If the next row is already an open child,
     * collapseRows runs from position and the method returns. Otherwise it builds an optional
     * merged row (tag 9) plus one header per non-empty name list. Tag 6 pairs with name mode 2,
     * tag 8 with mode 4, and tag 7 with mode 3. The rows are inserted after position.
     */
    public void addGroupRowsAfter(int position, String groupId) {
        if (isNextRowArrowOrEmpty(position)) {
            collapseRows(position,false);
            return;
        }

        ChannelsLiveData listManager = ChannelsLiveData.getInstance();

        ArrayList<Object> newObjects = new ArrayList<>();

        // The merged row is offered only under the top-level row, where groupId is empty. groupId
        // must be non-null.
        if (groupId.isEmpty() && !listManager.getVirtualChannels().isEmpty() && AppSettings.isSplitPlaylist(context)) {
            ContentHeaderItem mi = new ContentHeaderItem(10L, Pair.create(9 ,groupId),
                    CapsText.getStringCaps(context, R.string.merged), "",
                    R.drawable.ic_menu_channels_merged, R.drawable.ic_menu_empty, 0, 1);

            newObjects.add(new PageRow(mi));
        }

        // When groups are disabled, only the merged row can be added. If that row is not added
        // either, the adapter is left untouched.
        if (AppSettings.isGroupsEnabled(context)) {

            if (!listManager.getNames(2, groupId).isEmpty()) {
                ContentHeaderItem mi = new ContentHeaderItem(10L, Pair.create(6, groupId),
                        CapsText.getStringCaps(context, R.string.by_group), "",
                        R.drawable.ic_menu_channels_group, R.drawable.ic_more, 0, 1);
                newObjects.add(new PageRow(mi));
            }


            if (!listManager.getNames(4, groupId).isEmpty()) {
                ContentHeaderItem si = new ContentHeaderItem(10L, Pair.create(8, groupId),
                        CapsText.getStringCaps(context, R.string.by_grp), "",
                        R.drawable.ic_menu_channels_group, R.drawable.ic_more, 0, 1);
                newObjects.add(new PageRow(si));
            }


            if (!listManager.getNames(3, groupId).isEmpty()) {
                ContentHeaderItem ci = new ContentHeaderItem(10L, Pair.create(7, groupId),
                        CapsText.getStringCaps(context, R.string.by_class), "",
                        R.drawable.ic_menu_channels_group, R.drawable.ic_more, 0, 1);
                newObjects.add(new PageRow(ci));
            }
        }

        int nextRegularRow = position + 1;

        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < mRowsAdapter.size(); i++) {
            list.add(mRowsAdapter.get(i));
        }
        list.addAll(nextRegularRow, newObjects);

        // The parent's arrow turns from ic_more to ic_less only when at least one sub-row was
        // added, so an empty result leaves the row looking closed.
        if (!newObjects.isEmpty()) {
            if (list.get(position) instanceof PageRow) {
                ContentHeaderItem subHit = (ContentHeaderItem) ((PageRow) list.get(position)).getHeaderItem();
                if (subHit.getArrowIcon() == R.drawable.ic_more) {
                    subHit.setArrowIcon(R.drawable.ic_less);
                }
            }
            mRowsAdapter.setItems(list, null);
        }
    }

    /**
     * Appends the main and all-apps (id 20) rows, resets the per-screen app state, and registers
     * the observers that add the rest. The reset comes before registration because observeForever
     * can deliver a value at once, and appsObserver reads both fields.
     */
    public void addAppsRows() {
        if (DeviceInfo.isMaster() || MainRowsFragment.isMainRowsVisible(context)) {
            ContentHeaderItem mainItem = new ContentHeaderItem(0L, context.getString(R.string.main),
                    R.drawable.ic_menu_main, true, 1);
            mRowsAdapter.add(new PageRow(mainItem));
        }

        ContentHeaderItem ciItem = new ContentHeaderItem(20L, context.getString(R.string.all_apps),
                R.drawable.ic_menu_apps, 1);
        mRowsAdapter.add(new PageRow(ciItem));

        addedPackages = new ArrayList<>();
        appsTailAdded = false;
        if (FeatureFlags.isAppBlocksEnabled()) {
            // Registration depends only on the app-blocks flag, while appsObserver decides
            // separately whether to append the tail.
            AppUpdater.getInstance(context).observeForever(appsObserver);
        }

        if (FeatureFlags.isDeviceAppsEnabled() && AppSettings.isDeviceAppsShown(context)) {
            InstalledAppsLiveData.getInstalledApps(context).observeForever(channelGroupObserver);
        }

        // This condition is true exactly when neither observer was registered. In that case no
        // delivery will add the tail, so it is appended here.
        if (!FeatureFlags.isAppBlocksEnabled() && (!FeatureFlags.isDeviceAppsEnabled() ||
                !AppSettings.isDeviceAppsShown(context))) {
            if (FeatureFlags.isAppsParamsEnabled()) {
                if (DeviceInfo.isMaster() || AppSettings.isParamsAllowed(context, 250L)) {
                    mRowsAdapter.add(new DividerRow());
                    ContentHeaderItem paramsItem = new ContentHeaderItem(70L, context.getString(R.string.params),
                            R.drawable.ic_params_apps, 1);
                    mRowsAdapter.add(new PageRow(paramsItem));
                }
            }
            if (FeatureFlags.isAdsEnabled()) {
                ContentHeaderItem adItem = new ContentHeaderItem(60L, "", 0);
                mRowsAdapter.add(new PageRow(adItem));
            }
        }
    }


    /**
     * Case-insensitive name search over rows 0 to size() - 2; the last row is not examined.
     * Example: with five rows, indexes 0 to 3 are checked. Row entries with a null header are
     * skipped.
     */
    public final boolean hasRowNamed(String name) {
        for (int i = 0; i < mRowsAdapter.size() - 1; i++) {
            if (mRowsAdapter.get(i) != null &&  mRowsAdapter.get(i) instanceof PageRow) {
                PageRow row = (PageRow) mRowsAdapter.get(i);
                if (row.getHeaderItem() != null) {
                    if (row.getHeaderItem().getName().equalsIgnoreCase(name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Opens or closes the device-app rows under position. Closing resets the parent's arrow from
     * ic_less to ic_more, then collapses from position + 1, which keeps the parent itself out of
     * the range collapseRows may drop. Opening reads the current installed-apps value once, with
     * no observing, and inserts one id-22 row per entry, named from the entry's first value.
     */
    public void addDeviceAppRows(int position) {

        if (isNextRowArrowOrEmpty(position)) {
            if (mRowsAdapter.get(position) instanceof PageRow &&
                    ((PageRow)mRowsAdapter.get(position)).getHeaderItem() instanceof ContentHeaderItem) {
                ContentHeaderItem hit = (ContentHeaderItem) ((PageRow) mRowsAdapter.get(position)).getHeaderItem();
                if (hit.getArrowIcon() == R.drawable.ic_less) {
                    hit.setArrowIcon(R.drawable.ic_more);
                }
            }
            collapseRows(position + 1,false);
            return;
        }

        ArrayList<Object> newObjects = new ArrayList<>();

        LongSparseArray<Pair<String, ArrayList<AppInfoItem>>> apps =
                InstalledAppsLiveData.getInstalledApps(context).getValue();
        if (ActivityMain.menuState == 220 && apps != null) {
            for (int i = 0; i < apps.size(); i++) {
                long key = apps.keyAt(i);
                // get the object by the key.
                Pair<String, ArrayList<AppInfoItem>> appsList = apps.get(key);


                if (ActivityMain.menuState == 220) {
                    ContentHeaderItem sai = new ContentHeaderItem(22L, null,
                            CapsText.toCapsIfEnabled(context, appsList.first),
                            R.drawable.ic_menu_apps_device,
                            R.drawable.ic_menu_empty, 0, 1);
                    newObjects.add(new PageRow(sai));
                }

            }
        }


        int nextRegularRow = position + 1;

        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < mRowsAdapter.size(); i++) {
            list.add(mRowsAdapter.get(i));
        }
        list.addAll(nextRegularRow, newObjects);

        if (!newObjects.isEmpty()) {
            // list and the adapter hold the same object at position, because the new rows are
            // inserted after it.
            if (list.get(position) instanceof PageRow &&
                    mRowsAdapter.get(position) instanceof PageRow &&
                    ((PageRow)mRowsAdapter.get(position)).getHeaderItem() instanceof ContentHeaderItem) {
                ContentHeaderItem hit = (ContentHeaderItem) ((PageRow) list.get(position)).getHeaderItem();
                if (hit.getArrowIcon() == R.drawable.ic_more) {
                    hit.setArrowIcon(R.drawable.ic_less);
                }
            }
            mRowsAdapter.setItems(list, null);
        }
    }

    /**
     * Returns a new channel-menu list without installing it. Before building, it calls
     * collapseAll, which rewrites the adapter. Order: main, last channels (tag 0), all channels
     * (tag 1), merged (tag 9), the by-group, by-grp and by-class sections with their name rows,
     * one block per channel-item group (tag 5 with the group id), then divider, params and the
     * id-60 row.
     */
    public ArrayList<Object> buildChannelRows(boolean fullClear) {
        // Without a context, only a main row with a literal name can be returned.
        if (context == null) {
            ArrayList<Object> newObjects = new ArrayList<>();
            if (DeviceInfo.isMaster() || MainRowsFragment.isMainRowsVisible(context)) {
                ContentHeaderItem mainItem = new ContentHeaderItem(0L, "Main",
                        R.drawable.ic_menu_main, true, 1);
                newObjects.add(new PageRow(mainItem));
            }
            return newObjects;
        }
        collapseAll();


        ArrayList<Object> newObjects = new ArrayList<>();

        if (DeviceInfo.isMaster() || MainRowsFragment.isMainRowsVisible(context)) {
            ContentHeaderItem mainItem = new ContentHeaderItem(0L, context.getString(R.string.main),
                    R.drawable.ic_menu_main, true, 1);
            newObjects.add(new PageRow(mainItem));
        }


        // The last-channels row needs saved ids, the setting enabled, and a non-empty sources
        // list.
        if (!AppSettings.getLastChannelIds(context).isEmpty() && AppSettings.isLastChannelsEnabled(context)) {
            ArrayList<SourceInfo> idList = SourcesLiveData.getSources().getValue();

            if (idList != null && !idList.isEmpty()) {
                ContentHeaderItem li = new ContentHeaderItem(10L, Pair.create(0, ""),
                        CapsText.getStringCaps(context, R.string.channels_last),
                        R.drawable.ic_menu_channels_last, 1);
                newObjects.add(new PageRow(li));
            }
        }

        ArrayList<String> g2List = new ArrayList<>();
        ArrayList<String> g3List = new ArrayList<>();
        ArrayList<String> g4List = new ArrayList<>();

        // Starts as fullClear. With a selected channel and fullClear false, the all row counts as
        // expanded only in a group-specific mode with no group selected. Example: mode 2 with an
        // empty selected group gives true; mode 2 with a group selected gives false.
        boolean isAllRowExpanded = fullClear;
        ChannelsLiveData listManager = ChannelsLiveData.getInstance();

        // mode is read before refreshChannelsMode, so the checks below use the value from before
        // the refresh.
        int mode = AppSettings.getChannelsMode(context);
        AppSettings.refreshChannelsMode(context);

        String selectedGroup = AppSettings.getSelectedGroup(context);

        // Modes 6, 7 and 8 match the header tags, and modes 2, 3 and 4 the name-list tags, used
        // further down.
        boolean isGroupSpecific = mode == 6 || mode == 2 ||
                mode == 7 || mode == 3 ||
                mode == 8 || mode == 4;

        int resIcon = 0;
        if (!listManager.getValue().isEmpty() && AppSettings.isGroupsEnabled(context)) {
            if (listManager.getSelectedChannel() != null && !fullClear) {
                isAllRowExpanded = isGroupSpecific && TextUtils.isEmpty(selectedGroup);
            }

            g2List = listManager.getNames(2, "");
            g3List = listManager.getNames(3, "");
            g4List = listManager.getNames(4, "");
            // Footer 0 means nothing to expand: all three lists are empty and the merged row would
            // not be shown. Otherwise the footer is ic_less or ic_more by isAllRowExpanded.
            // Example: empty lists, virtual channels present, expanded, split playlist on gives
            // ic_less.
            resIcon = ((g2List.isEmpty() && g3List.isEmpty() && g4List.isEmpty()) &&
                      (listManager.getVirtualChannels().isEmpty() || !isAllRowExpanded ||
                       !AppSettings.isSplitPlaylist(context))) ? 0 :
                      (isAllRowExpanded) ? R.drawable.ic_less : R.drawable.ic_more;
        } else if (!listManager.getValue().isEmpty() && !listManager.getVirtualChannels().isEmpty()
                  && AppSettings.isSplitPlaylist(context)) {
            // Reached with groups disabled but virtual channels and a split playlist present. The
            // all row can then only expand to the merged row.
            if (listManager.getSelectedChannel() != null && !fullClear) {
                isAllRowExpanded = isGroupSpecific && TextUtils.isEmpty(selectedGroup);
            }
            resIcon = (isAllRowExpanded) ? R.drawable.ic_less : R.drawable.ic_more;
        }

        ContentHeaderItem ci = new ContentHeaderItem(10L, Pair.create(1, ""),
                CapsText.getStringCaps(context, R.string.channels_all), R.drawable.ic_menu_channels, resIcon, 1);
        newObjects.add(new PageRow(ci));

        if (!listManager.getVirtualChannels().isEmpty() && isAllRowExpanded &&
            AppSettings.isSplitPlaylist(context)) {
            ContentHeaderItem mi = new ContentHeaderItem(10L, Pair.create(9, ""),
                    CapsText.getStringCaps(context, R.string.merged), "",
                    R.drawable.ic_menu_channels_merged, R.drawable.ic_menu_empty, 0, 1);

            newObjects.add(new PageRow(mi));
        }

        if (AppSettings.isGroupsEnabled(context)) {
            // With subgroups disabled, this section appears even when the all row is closed.
            if (!g2List.isEmpty() && (isAllRowExpanded || !AppSettings.isSubgroupsEnabled(context))) {
                boolean isSubGroup = mode == 2 || mode == 6;
                // Given that subgroups are enabled, the inner test reduces to a non-null selected
                // channel. The icon is ic_more only with fullClear false, a mode other than 2 and
                // 6, subgroups on and a channel selected.
                resIcon = (!fullClear && !isSubGroup && AppSettings.isSubgroupsEnabled(context) &&
                        (!AppSettings.isSubgroupsEnabled(context) ||
                        listManager.getSelectedChannel() != null)) ? R.drawable.ic_more : R.drawable.ic_less;


                ContentHeaderItem gi = new ContentHeaderItem(10L, Pair.create(6, ""),
                        CapsText.getStringCaps(context, R.string.by_group),
                        R.drawable.ic_menu_channels_group, resIcon, 0, 1);
                newObjects.add(new PageRow(gi));

                // This condition is the exact negation of the one that chose ic_more above, so the
                // names are listed exactly when the header shows ic_less.
                if (fullClear || isSubGroup || !AppSettings.isSubgroupsEnabled(context) ||
                        (AppSettings.isSubgroupsEnabled(context) && listManager.getSelectedChannel() == null)) {
                    for (int i = 0; i < g2List.size(); i++) {
                        ContentHeaderItem el = new ContentHeaderItem(10L, Pair.create(2, ""),
                                CapsText.toCapsIfEnabled(context, g2List.get(i)),
                                g2List.get(i),
                                R.drawable.ic_menu_empty, R.drawable.ic_menu_empty,
                                R.drawable.ic_menu_empty, 1);
                        newObjects.add(new PageRow(el));
                    }
                }
            }
            // Names for mode 4 are listed only in mode 4 or 8, and the header's ic_less marks
            // exactly that case. The by-class block below follows the same rule for modes 3 and 7.
            if (!g4List.isEmpty() && isAllRowExpanded) {
                boolean isKlassSubGroup = mode == 4 || mode == 8;

                resIcon = isKlassSubGroup ? R.drawable.ic_less : R.drawable.ic_more;
                ContentHeaderItem si = new ContentHeaderItem(10L, Pair.create(8, ""),
                        CapsText.getStringCaps(context, R.string.by_grp),
                        R.drawable.ic_menu_channels_group, resIcon, 0, 1);
                newObjects.add(new PageRow(si));

                if (isKlassSubGroup) {
                    for (int i = 0; i < g4List.size(); i++) {
                        ContentHeaderItem el = new ContentHeaderItem(10L, Pair.create(4, ""),
                                CapsText.toCapsIfEnabled(context, g4List.get(i)),
                                g4List.get(i),
                                R.drawable.ic_menu_empty, R.drawable.ic_menu_empty,
                                R.drawable.ic_menu_empty, 1);
                        newObjects.add(new PageRow(el));
                    }
                }
            }

            if (!g3List.isEmpty() && isAllRowExpanded) {
                boolean isKlassSubGroup = mode == 3 || mode == 7;
                resIcon = isKlassSubGroup ? R.drawable.ic_less : R.drawable.ic_more;
                ContentHeaderItem ki = new ContentHeaderItem(10L, Pair.create(7, ""),
                        CapsText.getStringCaps(context, R.string.by_class),
                        R.drawable.ic_menu_channels_group, resIcon, 0, 1);
                newObjects.add(new PageRow(ki));

                if (isKlassSubGroup) {
                    for (int i = 0; i < g3List.size(); i++) {
                        ContentHeaderItem el = new ContentHeaderItem(10L, Pair.create(3, ""),
                                CapsText.toCapsIfEnabled(context, g3List.get(i)),
                                g3List.get(i),
                                R.drawable.ic_menu_empty, R.drawable.ic_menu_empty,
                                R.drawable.ic_menu_empty, 1);
                        newObjects.add(new PageRow(el));
                    }
                }
            }
        }

        // getValue() must be non-null here. Each group row is tagged Pair(5, group id), which
        // findChannelRowIndex and collapseRowsKeepParams look for.
        if (AppSettings.isChannelItemsEnabled(context)) {
            for (ChannelItem item : GroupsLiveData.getGroups(context).getValue()) {
                // A group counts as open when the mode is group-specific and its id string equals
                // the selected group, ignoring case.
                boolean isTopGroupExpanded = isGroupSpecific && !selectedGroup.isEmpty() &&
                        item.getId().toString().equalsIgnoreCase(selectedGroup);

                // The lists are recomputed for this group's id, replacing the top-level lists used
                // above.
                g2List = listManager.getNames(2, item.getId().toString());
                g3List = listManager.getNames(3, item.getId().toString());
                g4List = listManager.getNames(4, item.getId().toString());

                resIcon = 0;
                if (AppSettings.isGroupsEnabled(context)) {
                    // When groups are disabled or the group has no names, resIcon stays 0, and the
                    // row falls back to the item's own sub icon.
                    resIcon = g2List.isEmpty() && g3List.isEmpty() && g4List.isEmpty() ? 0
                            : (isTopGroupExpanded) ? R.drawable.ic_less : R.drawable.ic_more;
                }
                ContentHeaderItem bi = new ContentHeaderItem(10L, Pair.create(5, String.valueOf(item.getId())),
                        CapsText.toCapsIfEnabled(context, item.getName()), "",
                        item.getIconRes(),
                        resIcon != 0 ? resIcon : item.getSubIconRes(), 1);

                newObjects.add(new PageRow(bi));

                if (AppSettings.isGroupsEnabled(context)) {
                    if (!g2List.isEmpty() && isTopGroupExpanded) {
                        boolean isSubGroup = mode == 2 || mode == 6;
                        // For this sub-header, the group row is open and g2List is non-empty, so
                        // resIcon still holds ic_less. Mode 2 or 6 therefore passes ic_less
                        // through; any other mode shows ic_more.
                        resIcon = isSubGroup ? resIcon : R.drawable.ic_more;
                        ContentHeaderItem gi = new ContentHeaderItem(10L, Pair.create(6, item.getId().toString()),
                                CapsText.getStringCaps(context, R.string.by_group), "",
                                R.drawable.ic_menu_channels_group, resIcon, 0, 1);

                        newObjects.add(new PageRow(gi));

                        if (isSubGroup) {
                            for (int i = 0; i < g2List.size(); i++) {

                                ContentHeaderItem gc = new ContentHeaderItem(10L, Pair.create(2, item.getId().toString()),
                                        CapsText.toCapsIfEnabled(context, g2List.get(i)),
                                        g2List.get(i),
                                        R.drawable.ic_menu_empty, R.drawable.ic_menu_empty,
                                        R.drawable.ic_menu_empty, 1);
                                newObjects.add(new PageRow(gc));
                            }
                        }
                    }
                    if (!g4List.isEmpty() && isTopGroupExpanded) {
                        boolean isKlassSubGroup = mode == 4 || mode == 8;
                        // In mode 4 or 8 this keeps whatever resIcon currently holds; in any other
                        // mode it becomes ic_more. The names below are listed only in modes 4 and
                        // 8.
                        resIcon = isKlassSubGroup ? resIcon : R.drawable.ic_more;
                        ContentHeaderItem si = new ContentHeaderItem(10L, Pair.create(8, item.getId().toString()),
                                CapsText.getStringCaps(context, R.string.by_grp), "",
                                R.drawable.ic_menu_channels_group, resIcon, 0, 1);
                        newObjects.add(new PageRow(si));

                        if (isKlassSubGroup) {
                            for (int i = 0; i < g4List.size(); i++) {
                                ContentHeaderItem el = new ContentHeaderItem(10L, Pair.create(4, item.getId().toString()),
                                        CapsText.toCapsIfEnabled(context, g4List.get(i)),
                                        g4List.get(i),
                                        R.drawable.ic_menu_empty, R.drawable.ic_menu_empty,
                                        R.drawable.ic_menu_empty, 1);
                                newObjects.add(new PageRow(el));

                            }
                        }
                    }

                    if (!g3List.isEmpty() && isTopGroupExpanded) {
                        boolean isKlassSubGroup = mode == 3 || mode == 7;
                        resIcon = isKlassSubGroup ? resIcon : R.drawable.ic_more;
                        ContentHeaderItem ki = new ContentHeaderItem(10L, Pair.create(7, item.getId().toString()),
                                CapsText.getStringCaps(context, R.string.by_class), "",
                                R.drawable.ic_menu_channels_group, resIcon, 0, 1);
                        newObjects.add(new PageRow(ki));

                        if (isKlassSubGroup) {
                            for (int i = 0; i < g3List.size(); i++) {
                                ContentHeaderItem wl = new ContentHeaderItem(10L, Pair.create(3, item.getId().toString()),
                                        CapsText.toCapsIfEnabled(context, g3List.get(i)),
                                        g3List.get(i),
                                        R.drawable.ic_menu_empty, R.drawable.ic_menu_empty,
                                        R.drawable.ic_menu_empty, 1);
                                newObjects.add(new PageRow(wl));
                            }
                        }


                    }
                }


            }

        }

        // The same params gate as the other builders, placed after every channel and group row.
        if (FeatureFlags.isChannelsParamsEnabled()) {
            if (DeviceInfo.isMaster() || AppSettings.isParamsAllowed(context, 250L)) {
                newObjects.add(new DividerRow());
                ContentHeaderItem paramsItem = new ContentHeaderItem(70L, context.getString(R.string.params),
                        R.drawable.ic_params_channels, 1);
                newObjects.add(new PageRow(paramsItem));
            }
        }
        if (FeatureFlags.isAdsEnabled()) {
            ContentHeaderItem iaItem = new ContentHeaderItem(60L, "", 0);
            newObjects.add(new PageRow(iaItem));
        }

        return newObjects;
    }

    /**
     * Scans from the end down to index 1 and returns the last DividerRow, or -1. Example: main,
     * all, divider, params, id-60 gives 2.
     */
    static public int findLastDividerRow(ArrayList<Object> newObjects) {
        for (int i = newObjects.size() - 1; i > 0; i--) {
            if (newObjects.get(i) instanceof DividerRow) {
                return i;
            }
        }
        return -1;
    }

    /**
     * There is no bounds check, so p must be a valid index; unlike setArrowIconAt, a -1 from the
     * find helpers is not accepted.
     */
    public static void setFooterIconAt(ArrayList<Object> objects, int p, int icon) {
        if (objects.get(p) instanceof PageRow) {
            if (((PageRow) objects.get(p)).getHeaderItem()  instanceof ContentHeaderItem) {
                ((ContentHeaderItem) ((PageRow) objects.get(p)).getHeaderItem()).setFooterIcon(icon);
            }
        }
    }

    /**
     * Returns the first group row (tag first value 5). With an empty or null addGroup, any group
     * row matches. Otherwise the tag's second value must equal addGroup, ignoring case. Returns -1
     * when none matches. Every Pair tag must have an Integer first value for the casts to succeed.
     */
    public static int findChannelRowIndex(ArrayList<Object> newObjects, String addGroup) {
        boolean noSubgroups = TextUtils.isEmpty(addGroup);
        for (int i = 0; i < newObjects.size(); i++) {
            if (newObjects.get(i) instanceof PageRow) {
                if (((PageRow)newObjects.get(i)).getHeaderItem() instanceof ContentHeaderItem) {
                    if (((ContentHeaderItem) ((PageRow) newObjects.get(i)).getHeaderItem()).getTag() instanceof Pair) {
                        Pair tag = (Pair) ((ContentHeaderItem) ((PageRow) newObjects.get(i)).getHeaderItem()).getTag();
                        if ((int)tag.first == 5 && noSubgroups) {
                            return i;
                        }
                        if ((int)tag.first == 5 &&
                                ((String)tag.second).equalsIgnoreCase(addGroup)) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    // The names FragmentMainTv calls these builders and helpers by: menu states -1 and 0 build the
    // main rows, 200 and 210 the channel rows, 220 apps, 230 pages and 299 collections; tags 6, 7
    // and 8 open a name list, tags 5 and 1 a group, tag 22 the device apps.

    public void addDefaultRows() {
        addMainRows();
    }

    /**
     * Replaces the adapter with a fully expanded channel menu through refreshAllRows.
     */
    public void addCommonRows() {
        refreshAllRows();
    }

    public ArrayList<Object> buildMenuItems(boolean fullClear) {
        return buildChannelRows(fullClear);
    }

    /**
     * Forwards to addAppsRows, which resets addedPackages and appsTailAdded before registering the
     * app observers.
     */
    public void addArchiveRows() {
        addAppsRows();
    }

    public void addGroupRows() {
        addPagesRows();
    }

    /**
     * Forwards to addCollectionsRows; nothing is observed afterwards.
     */
    public void addAccountRows() {
        addCollectionsRows();
    }

    /**
     * The three-argument overload toggles a name list, tracking state through the parent's footer
     * and the children's badges.
     */
    public void openGroup(int mode, int parentPosition, String group) {
        addGroupChannelRows(mode, parentPosition, group);
    }

    /**
     * The two-argument overload toggles the sub-headers under a group, tracking state through the
     * parent's arrow.
     */
    public void openGroup(int position, String groupId) {
        addGroupRowsAfter(position, groupId);
    }

    /**
     * Opens the device-app rows under position, or closes them if they are already shown.
     */
    public void toggleRow(int position) {
        addDeviceAppRows(position);
    }

    /**
     * Returns true when the row after p is a plain child row.
     */
    public boolean canMoveUp(int p) {
        return isNextRowPlain(p);
    }

    public boolean hasRowsBefore(int p) {
        return isNextRowArrowOrEmpty(p);
    }

    /**
     * Returns true when the row after p has header id 10.
     */
    public boolean hasRowsAfter(int p) {
        return isNextRowChannel(p);
    }

    public int findLastRow(int currentRow) {
        return findPreviousBadgedRow(currentRow);
    }

    public int findPreviousRow(int currentRow) {
        return findPreviousHeaderRow(currentRow);
    }

    /**
     * A collapse that keeps params rows, empty-named rows and tag-5 group rows inside the range.
     */
    public void slideToRow(int parentId, boolean removeAll) {
        collapseRowsKeepParams(parentId, removeAll);
    }

    public void focusRow(int parentId, boolean removeAll) {
        collapseRowsByBadge(parentId, removeAll);
    }

    /**
     * Collapses every badge-less child row in the adapter.
     */
    public void reset() {
        collapseAll();
    }

    /**
     * Returns the index of the first row tagged with first value 0, or -1.
     */
    public static int indexOfPage(ArrayList<Object> newObjects) {
        return findLastChannelsRow(newObjects);
    }

    public static int indexOfEnd(ArrayList<Object> newObjects) {
        return findLastDividerRow(newObjects);
    }

    public static int indexOfChannel(ArrayList<Object> newObjects, String addGroup) {
        return findChannelRowIndex(newObjects, addGroup);
    }

    /**
     * Sets the arrow icon; an out-of-range index, including -1, changes nothing.
     */
    public static void setRowIcon(ArrayList<Object> newObjects, int p, int icon) {
        setArrowIconAt(newObjects, p, icon);
    }

    /**
     * Despite its name, this sets the footer icon at p, which must be a valid index.
     */
    public static void setRowLabel(ArrayList<Object> objects, int p, int icon) {
        setFooterIconAt(objects, p, icon);
    }

}
