/*
 * Shows the program-guide (EPG) sources kept in two SQLite databases as Leanback guided-action
 * rows, grouped into build, operator, user and DVB sections, and opens an editor or a reorder
 * screen when a row is clicked. A row's id tells where it came from: epgsources rows in the build,
 * operator and EP groups get negated ids, sources-table rows keep their positive ids, and a few
 * fixed large ids mark the add and sort rows. The nested editor fragments write their changes to
 * the epgsources and sources tables under the same numeric id or url, and set the static
 * needsRefresh flag so the list rebuilds on its next resume. The sort screen swaps rows while one
 * is picked up and, when it is destroyed, writes each row's list position back as its priority.
 */
package app.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.leanback.widget.DiffCallback;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.epg.works.EpgCheckerWork;
import team.anterra.player.works.SourceSaverWork;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Top-level settings screen for EPG sources. Rows are rebuilt from the databases only when a child
 * screen has raised needsRefresh, so edits made elsewhere stay invisible here until that flag is
 * set.
 */
public class EpgSourcesFragment extends SettingsGuidanceFragment {

    /**
     * True when EpgSource.countSources reports at least one source for the given context; zero or
     * a negative count gives false.
     */
    public static boolean hasSources(Context context) {
        return EpgSource.countSources(context) > 0;
    }

    /**
     * Static, so one value is shared by this fragment and every nested editor and sort screen.
     * Editors set it after writing, and this fragment reads it in onResume. It is cleared in
     * onPause and again in onResume.
     */
    public static boolean needsRefresh = false;
    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // The first set of rows comes from the same buildActions that onResume uses for rebuilds,
        // so both paths show identical rows.
        actions.addAll(buildActions(getActivity()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing on pause means only the flag sets that happen after this screen leaves the
        // foreground, while a child editor is on top, cause a rebuild on the next resume.
        needsRefresh = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rebuild runs only when a child raised the flag; otherwise the existing rows and
        // their focus are kept.
        if (needsRefresh) {
            setActions(buildActions(getActivity()));
        }
        needsRefresh = false;
        // Runs on every resume, even when the rows were not rebuilt, so logos registered through
        // bindIcon during the last build are loaded again.
        loadAllIcons();
    }

    @Override
    public void onStart() {
        super.onStart();
        setDescription(R.string.setting_sources_epg_content_description);
    }

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
                getResources().getString(R.string.setting_sources_epg_title),
                getResources().getString(R.string.setting_sources_epg_title_description),
                getResources().getString(R.string.setting_sources_title),
                AppCompatResources.getDrawable(getActivity(),  R.drawable.ic_guideaction_sources_epg)
        );
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The id is cast to int so it can be used as a switch key. 2147483646 and 2147483645
        // (Integer.MAX_VALUE minus one and minus two) are the ids that buildActions gives the add
        // row and the sort row.
        switch ((int)action.getId())
        {
            case 2147483646:
                // Id 0 tells SourceEditFragment to start a new source, since its buildActions sets
                // isNewSource when the id is 0. The name and url start empty, and the
                // manual-source drawable is used as the guidance icon.
                ActionIconStepFragment.add(getFragmentManager(), SourceEditFragment.newInstance(0, "", "", null, R.drawable.ic_guideaction_source_epg_manual));
                return;
            case 2147483645:
                ActionIconStepFragment.add(getFragmentManager(), new SortEpgSourcesFragment());
                return;
        }

        // A row whose id is 2147483647 (Integer.MAX_VALUE) opens the DVB editor. The id is passed
        // through without negation, and label2 (the row description) becomes the url, or null when
        // the description is empty.
        if (action.getId() == 2147483647L) {
            ActionIconStepFragment.add(getFragmentManager(), DvbSourceEditFragment.newInstance(action.getId(),
                    !TextUtils.isEmpty(action.getLabel2()) ? action.getLabel2().toString() : null,
                    action.getLabel1().toString()));
        } else if (action.getId() > 0) {
            // Positive ids are sources-table rows from the user group. getLogoUrl is looked up
            // with the same id that bindIcon received during the build. The row's inputType field
            // is reused to carry the drawable resource from getSourceTypeIcon, which the editor
            // shows as its logo_res.
            ActionIconStepFragment.add(getFragmentManager(), SourceEditFragment.newInstance(action.getId(),
                    !TextUtils.isEmpty(action.getLabel2()) ? action.getLabel2().toString() : null, action.getLabel1().toString(), getLogoUrl(Long.valueOf((int)action.getId())), action.getInputType()));

        } else {
            // Negative ids are epgsources rows whose id_epgsource was negated in buildActions, so
            // negating again gives the database id back. For example, id_epgsource 7 becomes row
            // id -7, and the editor receives 7. The logo lookup still uses the negative row id
            // because that is the key bindIcon was given.
            ActionIconStepFragment.add(getFragmentManager(), OperatorEpgSourceEditFragment.newInstance(-action.getId(),
                    !TextUtils.isEmpty(action.getLabel2()) ? action.getLabel2().toString() : null,
                    action.getLabel1().toString(), getLogoUrl(Long.valueOf((int)action.getId())), action.getInputType()));
        }
    }


    /**
     * Builds the rows in a fixed order: two leading rows from ApplicationBase, the add row, the
     * sort row, then the build, operator, user and DVB groups. Feature flags decide which groups
     * exist. Every group reads its table ordered by priority, and a header row with id
     * -9223372036854775807 precedes a group only when its query returned rows.
     */
    public List<GuidedAction> buildActions(Context context) {
        List<GuidedAction> actions = new ArrayList<>();

        /* Add default Items on first position. */
        actions.add(ApplicationBase.buildBlankAction(context));
        actions.add(ApplicationBase.buildCustomAction(context));

        // User-created sources live in the sources table of SourceDatabase, while build, operator,
        // EP and DVB entries live in the epgsources table of EpgDatabase. Both handles are opened
        // up front because the user group reads from both.
        SQLiteDatabase db = SourceDatabase.getInstance(context).getReadableDatabase();
        SQLiteDatabase dbEpg = EpgDatabase.getInstance(context).getReadableDatabase();


        // The same two flags also gate the user group further down, so the add row never appears
        // without the group that would list what it creates.
        if (FeatureFlags.isUserSourcesEnabled() && FeatureFlags.isEpgEnabled()) {
            actions.add(new GuidedAction.Builder(context)
                    .id(2147483646L)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_add))
                    .title(context.getResources().getString(R.string.setting_sources_epg_add_title))
                    .description(context.getResources().getString(R.string.setting_sources_epg_add_title_description))
                    .editable(false)

                    .hasNext(true)
                    .build());
        }

        // hasMultipleEpgSources counts enabled epgsources rows of every type, so the sort row
        // appears once two or more exist, even if they fall in groups that are hidden.
        if (hasMultipleEpgSources(dbEpg)) {
            actions.add(new GuidedAction.Builder(context)
                    .id(2147483645L)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_sort))
                    .title(context.getResources().getString(R.string.setting_sources_epg_sort_title))
                    .description(context.getResources().getString(R.string.setting_sources_epg_sort_title_description))
                    .editable(false)
                    .hasNext(true)
                    .build());
        }

        // The build group lists in-use rows of type EB or EBP. Both the visibility flag and the
        // enable flag must be on.
        if (FeatureFlags.isBuildGroupVisible() && FeatureFlags.isBuildEnabled()) {
            Cursor cursor = dbEpg.rawQuery("SELECT * FROM epgsources WHERE isuse=1 AND (type='EBP' OR type='EB') ORDER BY priority", null);
            int position = 1;
            // The header is added only when the first move succeeds, so an empty result adds
            // nothing at all to the list.
            if (cursor.moveToFirst()) {

                actions.add(new GuidedAction.Builder(context)
                        .id(-9223372036854775807L)
                        .title(context.getResources().getString(R.string.setting_sources_epg_build_group).toUpperCase() + ":")
                        .editable(false)

                        .build());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // A source with enable set to 0 is still listed; enabled only changes the tint
                    // of its icon through getSourceIcon.
                    boolean enabled = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
                    // Negating the id keeps epgsources ids apart from positive sources ids and
                    // sends clicks to the operator editor branch of onGuidedActionClicked.
                    long id = -cursor.getLong(cursor.getColumnIndex("id_epgsource"));
                    String logoUrl = cursor.getString(cursor.getColumnIndex("logo"));
                    String t = cursor.getString(cursor.getColumnIndex("type"));
                    String visualId = cursor.getString(cursor.getColumnIndex("id_visual"));
                    // One flag decides whether every row of the group can be focused and opened,
                    // independent of each source's own enable column.
                    boolean allow = FeatureFlags.isItemEnabled();
                    actions.add(new GuidedAction.Builder(context)
                            .id(id)
                            .title(formatTitle(visualId, cursor.getString(cursor.getColumnIndex("name"))))
                            .description(FeatureFlags.showBuildUrl() ? cursor.getString(cursor.getColumnIndex("url")) : null)
                            .inputType(getSourceTypeIcon(t))
                            .icon(getSourceIcon(context,
                                    cursor.getString(cursor.getColumnIndex("typeapi")),
                                    t,
                                    enabled))
                            .enabled(allow)
                            .hasNext(allow)
                            .build());
                    position++;
                    // The logo url is registered under the negative row id, the same key
                    // getLogoUrl uses when the row is clicked.
                    bindIcon(Long.valueOf(id), logoUrl, enabled);
                    cursor.moveToNext();
                }
            }
            // The cursor is closed whether or not any row was read.
            cursor.close();
        }

        // The operator group has the same shape as the build group: in-use rows of type EO or EOP,
        // with ids negated and the url shown only when showOperatorUrl is on.
        if (FeatureFlags.isOperatorGroupVisible() && FeatureFlags.isPrivateEnabled()) {
            Cursor cursor = dbEpg.rawQuery("SELECT * FROM epgsources WHERE isuse=1 AND (type='EOP' OR type='EO') ORDER BY priority", null);
            if (cursor.moveToFirst()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(-9223372036854775807L)
                        .title(context.getResources().getString(R.string.setting_sources_epg_operators_group).toUpperCase() + ":")
                        .editable(false)
                        .build());
                cursor.moveToFirst();
                int position = 1;
                while (!cursor.isAfterLast()) {

                    boolean enabled = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
                    long id = -cursor.getLong(cursor.getColumnIndex("id_epgsource"));
                    String logoUrl = cursor.getString(cursor.getColumnIndex("logo"));
                    String t = cursor.getString(cursor.getColumnIndex("type"));
                    String visualId = cursor.getString(cursor.getColumnIndex("id_visual"));
                    boolean allow = FeatureFlags.isItemEnabled();
                    actions.add(new GuidedAction.Builder(context)
                            .id(id)
                            .title(formatTitle(visualId, cursor.getString(cursor.getColumnIndex("name"))))
                            .description(FeatureFlags.showOperatorUrl() ? cursor.getString(cursor.getColumnIndex("url")) : null)
                            .inputType(getSourceTypeIcon(t))
                            .icon(getSourceIcon(context,
                                    cursor.getString(cursor.getColumnIndex("typeapi")),
                                    t,
                                    enabled))
                            .enabled(allow)
                            .hasNext(allow)
                            .build());
                    position++;
                    bindIcon(Long.valueOf(id), logoUrl, enabled);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        // The user group merges two queries: sources-table rows of type E, which keep positive
        // ids, and epgsources rows of type EP, which get negated ids. It then sorts the merged
        // list by the epgsources priority found for each row's url.
        if (FeatureFlags.isUserSourcesEnabled() && FeatureFlags.isEpgEnabled()) {
            List<GuidedAction> list = new ArrayList<>();
            // Holds the urls of rows from either table whose enable column is not 1; the
            // comparator uses it to push those rows to the end.
            HashSet<String> disabledUrls = new HashSet<>();
            // Sources ids are stored as read and EP ids are negated, so a sources row and an EP
            // row with the same stored id end up under different keys.
            HashMap<Long, String> urlsById = new HashMap<>();
            // One flag controls whether user-group rows can be focused and opened.
            final boolean allowForm = FeatureFlags.isUserGroupEnabled();
            Cursor cursor = db.rawQuery("SELECT * FROM sources WHERE isuse=1 AND type='E' ORDER BY priority", null);
            if (cursor.moveToFirst()) {
                // The header depends only on the sources query. EP rows read below are added to
                // the same list even when that query returned nothing.
                actions.add(new GuidedAction.Builder(context)
                        .id(-9223372036854775807L)
                        .title(context.getResources().getString(R.string.setting_sources_epg_users_group).toUpperCase() + ":")
                        .editable(false)
                        .build());
            }
            // On an empty cursor isAfterLast reports true, so the loop body does not run.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (cursor.getInt(cursor.getColumnIndex("enable")) != 1) {
                    disabledUrls.add(cursor.getString(cursor.getColumnIndex("url")));
                }
                boolean enabled = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
                long id = cursor.getLong(cursor.getColumnIndex("id_source"));
                urlsById.put(id, cursor.getString(cursor.getColumnIndex("url")));
                String logoUrl = cursor.getString(cursor.getColumnIndex("logo"));
                String t = cursor.getString(cursor.getColumnIndex("type"));
                String visualId = cursor.getString(cursor.getColumnIndex("id_visual"));
                list.add(new GuidedAction.Builder(context)
                        .id(id)
                        .inputType(getSourceTypeIcon(t))
                        .icon(getSourceIcon(context,
                                cursor.getString(cursor.getColumnIndex("typeapi")),
                                t,
                                enabled))
                        .title(formatTitle(visualId,cursor.getString(cursor.getColumnIndex("name"))))
                        .description(FeatureFlags.showUserUrl() ? cursor.getString(cursor.getColumnIndex("url")) : null)
                        .enabled(allowForm)
                        .hasNext(allowForm)
                        .build());
                // Sources-table rows register their logo under their positive id, the key the
                // positive-id click branch uses.
                bindIcon(id, logoUrl, enabled);
                cursor.moveToNext();
            }
            cursor.close();

            // EP rows always carry their url as the description, unlike the sources rows above,
            // which follow showUserUrl.
            cursor = dbEpg.rawQuery("SELECT * FROM epgsources WHERE isuse=1 AND type='EP' ORDER BY priority", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (cursor.getInt(cursor.getColumnIndex("enable")) != 1) {
                    disabledUrls.add(cursor.getString(cursor.getColumnIndex("url")));
                }
                boolean enabled = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
                long id = -cursor.getLong(cursor.getColumnIndex("id_epgsource"));
                urlsById.put(id, cursor.getString(cursor.getColumnIndex("url")));
                String logoUrl = cursor.getString(cursor.getColumnIndex("logo"));
                String t = cursor.getString(cursor.getColumnIndex("type"));
                String visualId = cursor.getString(cursor.getColumnIndex("id_visual"));
                list.add(new GuidedAction.Builder(context)
                        .id(id)
                        .inputType(getSourceTypeIcon(t))
                        .icon(getSourceIcon(context,
                                cursor.getString(cursor.getColumnIndex("typeapi")),
                                t,
                                enabled))
                        .title(formatTitle(visualId,cursor.getString(cursor.getColumnIndex("name"))))
                        .description(cursor.getString(cursor.getColumnIndex("url")))
                        .enabled(allowForm)
                        .hasNext(allowForm)
                        .build());
                bindIcon(Long.valueOf(id), logoUrl, enabled);
                cursor.moveToNext();
            }
            cursor.close();

            // Maps every epgsources url to its priority, whatever its isuse or enable values.
            // Because rows arrive in ascending priority, a url stored in two rows keeps the later
            // value: priorities 3 and 8 leave 8 in the map.
            HashMap<String, Integer> priorities = new HashMap<>();
            cursor = dbEpg.rawQuery("SELECT url, priority FROM epgsources ORDER BY priority", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                priorities.put(cursor.getString(0), cursor.getInt(1));
                cursor.moveToNext();
            }
            cursor.close();
            // Disabled or unknown sources go to the end of the list
            Collections.sort(list, (a1, a2) -> {
                // Priorities are looked up by each row's url, kept by row id since the description
                // may be hidden.
                // Collections.sort is stable, so rows with equal priority keep their query order:
                // sources rows first, then EP rows, each by priority.
                Integer p1;
                Integer p2;
                // A null element compares as equal to anything, so it stays where it is.
                if (a1 != null && a2 != null) {
                    String u1 = urlsById.get(a1.getId());
                    String u2 = urlsById.get(a2.getId());
                    p1 = priorities.get(u1);
                    p2 = priorities.get(u2);

                    // A row whose url has no epgsources priority, or whose url is disabled, sorts
                    // as Integer.MAX_VALUE. For example, a disabled row at priority 0 falls behind
                    // an enabled row at priority 5, and a url missing from the map ties with every
                    // other such row.
                    if (p1 == null || disabledUrls.contains(u1)) {
                        p1 = Integer.MAX_VALUE;
                    }

                    if (p2 == null || disabledUrls.contains(u2)) {
                        p2 = Integer.MAX_VALUE;
                    }

                    // Integer.compareTo is used instead of subtraction, which keeps the MAX_VALUE
                    // sentinel from overflowing.
                    return p1.compareTo(p2);
                }
                return 0;
            });
            // The sorted rows follow the user header, which was added before the two queries ran.
            actions.addAll(list);
            disabledUrls.clear();
            priorities.clear();
        }

        // The DVB group lists every EDVB row, with no isuse filter. Its ids are not negated and no
        // logo is bound. The title is passed without a visual id, so formatTitle returns the name
        // unchanged. The description is empty, so an editor opened from here gets a null url.
        if (FeatureFlags.isDvbGroupVisible() && FeatureFlags.isDvbEnabled()) {
            Cursor cursor = dbEpg.rawQuery("SELECT * FROM epgsources WHERE type='EDVB' ORDER BY priority", null);
            // The list is created only once the first row exists, so the null check below decides
            // whether the header and rows are appended at all.
            List<GuidedAction> list = null;
            if (cursor.moveToFirst()) {
                list = new ArrayList<>();
                list.add(new GuidedAction.Builder(context)
                        .id(-9223372036854775807L)
                        .title(context.getResources().getString(R.string.setting_sources_dvbepg_group).toUpperCase() + ":")
                        .editable(false)
                        .build());
                boolean allow = FeatureFlags.isDvbGroupEnabled();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    boolean enabled = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
                    String t = cursor.getString(cursor.getColumnIndex("type"));
                    list.add(new GuidedAction.Builder(context)
                            .id(cursor.getLong(cursor.getColumnIndex("id_epgsource")))
                            .inputType(getSourceTypeIcon(t))
                            .icon(getSourceIcon(context,
                                    cursor.getString(cursor.getColumnIndex("typeapi")),
                                    t,
                                    enabled))
                            .title(formatTitle(null,cursor.getString(cursor.getColumnIndex("name"))))
                            .description("")
                            .enabled(allow)
                            .hasNext(allow)
                            .build());
                    cursor.moveToNext();
                }
            }
            cursor.close();
            if (list != null) {
                actions.addAll(list);
            }
        }



        return actions;
    }

    /**
     * apitype must not be null, because a switch on a String dereferences it. The value xmltv
     * picks the icon for the row's type, for example type EO gives the cloud icon. Any other api
     * type gets the DVB drawable. The result is then tinted by DrawableUtils.applyTint according
     * to enabled.
     */
    public static Drawable getSourceIcon(Context context, String apitype, String type, boolean enabled) {
        Drawable drawable;
        switch (apitype) {
            case "xmltv":
                drawable = AppCompatResources.getDrawable(context, getSourceTypeIcon(type));
                break;
            default:
                drawable = AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_epg_dvb);
                break;
        }
        return DrawableUtils.applyTint(context, drawable, enabled);
    }

    /**
     * Maps a type code to a row drawable: EB and EBP give the build icon, EO and EOP give the
     * cloud icon, and EP, E and any unknown code give the manual icon. type must not be null, for
     * the same switch-on-String reason.
     */
    public static int getSourceTypeIcon(String type) {
        switch (type) {
            case "EB":
            case "EBP":
                return R.drawable.ic_guideaction_source_epg_build;
            case "EO":
            case "EOP":
                return R.drawable.ic_guideaction_source_epg_cloud;
            case "EP":
                return R.drawable.ic_guideaction_source_epg_manual;
            case "E":
            default:
                return R.drawable.ic_guideaction_source_epg_manual;
        }
    }

    /**
     * Reads the prefix setting on every call. With the setting on, visual id 3 and title News give
     * "[3] News", and visual id 2147483647 gives "[DVB] News". With the setting off, or with a
     * null or empty visual id, the title comes back unchanged.
     */
    public static String formatTitle(String visualId, String title) {
        if (!AppSettings.isShowSourcePrefix(ApplicationBase.getAppContext())) {
            return title;
        }
        if (TextUtils.isEmpty(visualId)) {
            return title;
        }
        if (visualId.equals(String.valueOf(2147483647L))) {
            visualId = "DVB";
        }
        return "[" + visualId + "] " + title;
    }

    /**
     * Uses only the cursor's row count; the move to the last row does not change it. One or zero
     * enabled rows give false. The cursor from queryEnabledEpgSources is closed here.
     */
    public static boolean hasMultipleEpgSources(SQLiteDatabase db) {
        boolean result = false;
        Cursor cursor = queryEnabledEpgSources(db);
        cursor.moveToLast();
        if (cursor.getCount() > 1) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Returns true right away when user sources and EPG are both enabled, without opening the
     * database. Otherwise it binds seven type codes into one OR query over enabled rows; a feature
     * that is off puts an empty string in its slot instead of its type code. The answer is true
     * when the query returns at least one row.
     */
    public static boolean hasEnabledEpgSources(Context context) {
        if (FeatureFlags.isUserSourcesEnabled() && FeatureFlags.isEpgEnabled()) {
            return true;
        }
        String enableBuild = FeatureFlags.isBuildEnabled() ? "EB" : "";
        String enableOperator = FeatureFlags.isPrivateEnabled() ? "EO" : "";
        String enableManual = FeatureFlags.isEpgEnabled() ? "E" : "";
        String enableBuildAllow = FeatureFlags.isBuildEnabled() ? "EBP" : "";
        String enableOperatorAllow = FeatureFlags.isPrivateEnabled() ? "EOP" : "";
        String enableManualAllow = FeatureFlags.isEpgEnabled() ? "EP" : "";
        String enableDvb = FeatureFlags.isDvbEnabled() ? "EDVB" : "";

        String sql = "SELECT * FROM epgsources WHERE enable=1 AND (type=? OR type=? OR type=? OR type=? OR type=? OR type=? OR type=?)";

        SQLiteDatabase db = EpgDatabase.getInstance(context).getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{enableBuild, enableOperator, enableManual, enableDvb, enableBuildAllow, enableOperatorAllow, enableManualAllow});

        boolean result = true;
        if (cursor.getCount() <= 0) {
            result = false;
        }

        cursor.close();
        return result;
    }

    /**
     * All enabled epgsources rows of every type, ordered by priority. The caller owns the cursor
     * and must close it.
     */
    public static Cursor queryEnabledEpgSources(SQLiteDatabase db) {
        return db.rawQuery("SELECT * FROM epgsources WHERE enable=1 ORDER BY priority", null);
    }

    /**
     * Reorder screen. A click picks up the selected row and marks it checked. Moving focus then
     * swaps it with the row it moves onto, one step at a time. A second click drops it. Once any
     * drop has happened, onDestroy writes each row's list index as its priority.
     */
    public static class SortEpgSourcesFragment extends SettingsGuidanceFragment {

        /**
         * Milliseconds to wait after the last swap before focus is moved back onto the moved row.
         */
        private static final int DELAY = 200;

        public boolean orderChanged;
        /**
         * -1 means no row is picked up; otherwise it holds the picked row's id.
         */
        public long movingId = -1;
        /**
         * The previously focused position. onGuidedActionFocused compares it with the new position
         * to decide whether to swap.
         */
        public int lastFocusedPosition = 0;
        public Handler handler;
        /**
         * Filled in buildSortActions and keyed by id_epgsource, so onDestroy can copy each new
         * priority to the sources rows that share the url.
         */
        private final HashMap<Long, String> sourceUrls = new HashMap<>();

        public SortEpgSourcesFragment() {
            new DiffCallback<GuidedAction>() {
                @Override
                public boolean areContentsTheSame(@NonNull GuidedAction oldItem, @NonNull GuidedAction newItem) {
                    return false;
                }

                @Override
                public boolean areItemsTheSame(@NonNull GuidedAction oldItem, @NonNull GuidedAction newItem) {
                    return false;
                }
            };
            new Handler();
            // Each delayed message re-selects lastFocusedPosition, because setActions after a swap
            // can leave focus somewhere else. Returning true marks the message as handled.
            handler = new Handler(msg -> {
                setSelectedActionPosition(lastFocusedPosition);
                return true;
            });
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            actions.addAll(buildSortActions());
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(
                    getString(R.string.setting_sources_epg_sort_title),
                    getString(R.string.setting_sources_epg_sort_title_description),
                    getString(R.string.setting_sources_epg_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_source_sort)
            );
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Nothing is written unless a drop occurred. The priority written is the list index,
            // so the two leading rows take indexes 0 and 1 and the first source gets 2. For
            // example, a source at index 4 gets priority 4 in epgsources, and so does any sources
            // row with the same url.
            if (orderChanged) {
                SQLiteDatabase dbEpg = EpgDatabase.getInstance(getActivity()).getWritableDatabase();
                SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
                for (int priority = 0; priority < getActions().size(); priority++) {
                    final String priorityString = String.valueOf(priority);
                    dbEpg.execSQL("UPDATE epgsources SET priority=? WHERE id_epgsource=?", new String[]{priorityString, String.valueOf(getActions().get(priority).getId())});
                    // Only source rows have a url in the map, so the leading rows never update the
                    // sources table.
                    String url = sourceUrls.get(getActions().get(priority).getId());
                    if (url != null) {
                        db.execSQL("UPDATE sources SET priority=? WHERE url=?", new String[]{priorityString, url});
                    }
                }
            }
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // The first click picks up the row at the selected position and checks it. Because
            // checkSetId is 1, at most one row shows as checked at a time. The second click drops
            // the row and records that the order changed.
            if (movingId == -1) {
                movingId = getActions().get(getSelectedActionPosition()).getId();
                action.setChecked(true);
            } else {
                movingId = -1;
                action.setChecked(false);
                orderChanged = true;
            }
            notifyActionChanged(findActionPositionById(action.getId()));

            // Set on every click, so the parent list rebuilds and shows the new order after it
            // resumes.
            needsRefresh = true;
        }

        @Override
        public void onResume() {
            super.onResume();
            loadAllIcons();
        }

        @Override
        public void onGuidedActionFocused(GuidedAction action) {
            // The local holds the new focus position and the field still holds the old one until
            // the last line of this method.
            final int lastFocusedPosition = getSelectedActionPosition();

            // An old position of 0 is treated as 1, so the first leading row is never swapped; a
            // first focus event moves from 1 at the lowest.
            if (this.lastFocusedPosition == 0) {
                this.lastFocusedPosition++;
            }

            // Only while a row is picked up and focus really moved. Swapping old and new positions
            // carries the picked row along with focus: if it sits at 3 and focus moves to 4, it
            // ends up at 4.
            if (movingId != -1 && this.lastFocusedPosition != lastFocusedPosition) {
                List<GuidedAction> actions = getActions();
                Collections.swap(actions, this.lastFocusedPosition, lastFocusedPosition);

                // With no diff callback set, setActions replaces the whole list instead of diffing
                // it. This keeps the swapped rows from being matched and animated as separate
                // items.
                if (this.getGuidedActionsStylist() != null && this.getGuidedActionsStylist().getActionsGridView() != null) {
                    this.setActionsDiffCallback(null);
                }

                setActions(actions);
                // Queues the re-selection so focus lands back on the moved row once the list has
                // been replaced.
                postFocusUpdate();
            }
            this.lastFocusedPosition = lastFocusedPosition;
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescription(R.string.setting_sources_epg_sort_content_description);
        }
        /**
         * Lists every enabled epgsources row, whatever its type, in priority order. Ids are the
         * raw id_epgsource values, matching the UPDATE in onDestroy. The two leading rows come
         * first, as on the main screen.
         */
        public List<GuidedAction> buildSortActions() {
            ((ActionStylist)this.getGuidedActionsStylist()).setLayoutMode(9);
            FragmentActivity activity = getActivity();
            List<GuidedAction> list = new ArrayList<>();
            list.add(ApplicationBase.buildBlankAction(activity));
            list.add(ApplicationBase.buildCustomAction(activity));

            SQLiteDatabase db = EpgDatabase.getInstance(activity).getReadableDatabase();

            Cursor cursor = EpgSourcesFragment.queryEnabledEpgSources(db);

            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long id = cursor.getLong(cursor.getColumnIndex("id_epgsource"));
                    sourceUrls.put(id, cursor.getString(cursor.getColumnIndex("url")));
                    // The visual id is read as an int and turned into a string, so formatTitle
                    // always receives a non-empty value and adds a numeric prefix whenever the
                    // prefix setting is on.
                    int visualId = cursor.getInt(cursor.getColumnIndex("id_visual"));
                    final boolean operators = cursor.getString(cursor.getColumnIndex("type")).equals("EO") ||
                            cursor.getString(cursor.getColumnIndex("type")).equals("EOP");
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    boolean enabled = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
                    String logoUrl = cursor.getString(cursor.getColumnIndex("logo"));
                    String t = cursor.getString(cursor.getColumnIndex("type"));
                    // Operator rows follow the operator url flag; every other type, including
                    // build rows, follows the user url flag.
                    boolean showUrl = operators ? FeatureFlags.showOperatorUrl() : FeatureFlags.showUserUrl();

                    list.add(new GuidedAction.Builder(activity)
                            .id(id)
                            .title(EpgSourcesFragment.formatTitle(String.valueOf(visualId),name))
                            .description(showUrl ? cursor.getString(cursor.getColumnIndex("url")) : null)
                            .inputType(EpgSourcesFragment.getSourceTypeIcon(t))
                            .icon(EpgSourcesFragment.getSourceIcon(activity, cursor.getString(cursor.getColumnIndex("typeapi")), t, enabled))
                            .checkSetId(1)
                            .build());


                    // Unlike the main list, a logo is bound only when a url exists.
                    if (!TextUtils.isEmpty(logoUrl)) {
                        bindIcon(Long.valueOf(id), logoUrl, enabled);
                    }

                    cursor.moveToNext();
                }
            }
            cursor.close();
            return list;
        }

        /**
         * Removes any pending message first, so a burst of swaps triggers a single re-selection
         * DELAY ms after the last one.
         */
        public void postFocusUpdate() {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, DELAY);
        }
    }

    /**
     * Editor for one epgsources row reached from a negative id, already negated back to
     * id_epgsource. Enable, logo, refresh, login and password changes are written at once to
     * epgsources and to the sources row with the same id. The rows are rebuilt from the database
     * on every resume.
     */
    public static class OperatorEpgSourceEditFragment extends SettingsGuidanceFragment {

        public String login;
        public String password;
        public int[] subActionIds = {1, 2};
        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            actions.addAll(buildActions());
        }

        /**
         * Packs the arguments that buildActions and onCreateGuidance read back. logoRes carries
         * the drawable that the list row stored in its inputType field.
         */
        public static OperatorEpgSourceEditFragment newInstance(long sourceId, String source_url, String name, String logoUrl, int logoRes) {
            OperatorEpgSourceEditFragment fragment = new OperatorEpgSourceEditFragment();
            Bundle args = new Bundle();
            args.putLong("id_source", sourceId);
            args.putString("url", source_url);
            args.putString("source_name", name);
            args.putString("logo_url", logoUrl);
            args.putInt("logo_res",logoRes);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            final Context context = getActivity();
            // The id is cast to int and concatenated into the WHERE clauses below.
            final int id_source = (int) getArguments().getLong("id_source");
            final String source_url = getArguments().getString("url");
            final String name = getGuidanceStylist().getTitleView().getText().toString();
            SQLiteDatabase dbEpg = EpgDatabase.getInstance(getActivity()).getReadableDatabase();
            SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
            // Reads the current enable and logo values to preselect the choice screens. Both
            // default to true when no row matches.
            Cursor checkEnable = dbEpg.rawQuery("SELECT enable, isuse_logo FROM epgsources WHERE id_epgsource=" + id_source, null);

            boolean enabled = true;
            boolean allowLogo = true;
            if (checkEnable.moveToFirst()) {
                enabled = (checkEnable.getInt(0) == 1);
                allowLogo = (checkEnable.getInt(1) == 1);
            }
            checkEnable.close();

            switch ((int) action.getId()) {

                // Result code 0 means on. The write runs on a background thread behind a progress
                // dialog. Back on the UI thread it schedules EpgCheckerWork, resets the checker,
                // closes the dialog, updates the row text and calls onResume to rebuild the rows
                // from the database.
                case 1:
                    ChoiceStepFragment actionsFragment = ChoiceStepFragment.newInstance(name, getResources().getString(R.string.setting_sources_epg_enable_title),
                            getResources().getString(R.string.setting_sources_epg_enable_title_description),
                            getResources().getString(R.string.setting_sources_epg_enable_content_description), R.drawable.ic_guideaction_source_enable, null, enabled, null);
                    actionsFragment.setResultListener((resultcode, args) -> {
                        final ProgressDialog mProgressProgress = DialogHelper.showProgressDialog(getActivity(), getString(R.string.please_wait),
                                getString(R.string.execution), true, false);
                        new Thread(() -> {
                            ContentValues values = new ContentValues();
                            values.put("enable", resultcode == 0 ? 1 : 0);
                            // The same numeric id is used in both tables; a table with no row of
                            // that id is simply left unchanged by its update.
                            dbEpg.update("epgsources", values, "id_epgsource=" + id_source, null);
                            db.update("sources", values, "id_source=" + id_source, null);


                            // Marks the source so its guide is parsed again after the enable state
                            // changed; source_url comes from the arguments and may be null.
                            EpgDatabase.markSourceForParsing(context, id_source, source_url);

                            // The background work can finish after the fragment has detached, so
                            // the UI step is skipped when no activity is left.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {

                                    EpgCheckerWork.schedule(getActivity());
                                    EpgDatabase.resetEpgChecker(context);

                                    // The dialog is closed only while the fragment is still added,
                                    // and any exception from cancel is logged instead of thrown.
                                    if (isAdded() && mProgressProgress != null && mProgressProgress.isShowing()) {
                                        try {
                                            mProgressProgress.cancel();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (isAdded() && action != null) {
                                        action.setDescription(getString(resultcode == 0 ? R.string.on : R.string.off));
                                        notifyActionChanged(findActionPositionById(1));
                                    }
                                    needsRefresh = true;
                                    // Calling onResume directly rebuilds the rows through
                                    // setActions(buildActions()), so rows that depend on enable
                                    // become enabled or disabled straight away.
                                    onResume();
                                });
                            }
                        }).start();
                        // Also set right away on the UI thread, so the parent list rebuilds even
                        // if this editor is closed before the thread finishes.
                        needsRefresh = true;
                    });

                    ActionIconStepFragment.add(getFragmentManager(), actionsFragment);
                    break;
                case 2:
                    actionsFragment = ChoiceStepFragment.newInstance(name, getResources().getString(R.string.setting_sources_epg_uselogo_title),
                            getResources().getString(R.string.setting_sources_epg_uselogo_title_description),
                            getResources().getString(R.string.setting_sources_epg_uselogo_content_description), R.drawable.ic_guideaction_source_logo, null, allowLogo, null);
                    // The logo flag is written synchronously on the UI thread, and
                    // ChannelsLiveData is told to refresh so channel logos follow the new setting.
                    actionsFragment.setResultListener((resultcode, args) -> {
                        ContentValues values = new ContentValues();
                        values.put("isuse_logo", resultcode == 0 ? 1 : 0);
                        dbEpg.update("epgsources", values, "id_epgsource=" + id_source, null);
                        db.update("sources", values, "id_source=" + id_source, null);
                        ChannelsLiveData.getInstance().refresh();
                        needsRefresh = true;
                    });
                    ActionIconStepFragment.add(getFragmentManager(), actionsFragment);
                    break;
                // The refresh interval is entered in hours and stored in seconds: 6 becomes 21600.
                // Input that does not parse, such as an empty string, is caught and logged, and
                // the row and database stay unchanged.
                case 3:
                    DialogHelper.showInputDialog(
                            context,
                            context.getString(R.string.setting_sources_epg_refresh_title),
                            context.getString(R.string.setting_sources_epg_refresh_title_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            findActionById(3).getDescription().toString(),

                            InputType.TYPE_CLASS_NUMBER,
                            new DialogHelper.InputCallback() {

                                @Override
                                public boolean isValid(String value) {
                                    return true;
                                }

                                @Override
                                public void onInput(String value) {
                                    try {
                                        int refresh = Integer.parseInt(value);
                                        ContentValues values = new ContentValues();
                                        values.put("refreshDescription", refresh * 3600);
                                        dbEpg.update("epgsources", values, "id_epgsource=" + id_source, null);
                                        db.update("sources", values, "id_source=" + id_source, null);
                                        findActionById(3).setDescription(String.valueOf(refresh));
                                        notifyActionChanged(findActionPositionById(3));
                                        // scheduleNow is called instead of schedule, so the new
                                        // interval takes effect without waiting for the next
                                        // planned check.
                                        EpgCheckerWork.scheduleNow();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                case 4:
                    DialogHelper.showInputDialog(
                            context,
                            context.getString(R.string.setting_sources_authlogin_title),
                            context.getString(R.string.setting_sources_authlogin_title_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            getLogin(),
                            new DialogHelper.InputCallback() {

                                @Override
                                public boolean isValid(String value) {
                                    // The login must pass the same isValidPathInput check as urls;
                                    // input that fails gets a warning and is not saved.
                                    if (!AndroidUtils.isValidPathInput(value)) {
                                        ToastUtils.postWarningRes(context, R.string.toast_notvalid_urlorfile);
                                        return false;
                                    }
                                    return true;
                                }

                                @Override
                                public void onInput(String value) {
                                    // Updates the field and row 4's text before the write, so the
                                    // database receives exactly what the row shows.
                                    setLogin(value);
                                    ContentValues values = new ContentValues();
                                    values.put("login", getLogin());
                                    dbEpg.update("epgsources", values, "id_epgsource=" + id_source, null);
                                    db.update("sources", values, "id_source=" + id_source, null);
                                    // Credentials changed, so the checker is scheduled and reset,
                                    // which lets the next check use the new login.
                                    EpgCheckerWork.schedule(context);
                                    EpgDatabase.resetEpgChecker(context);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                case 5:
                    DialogHelper.showInputDialog(
                            context,
                            context.getString(R.string.setting_sources_authpassword_title),
                            context.getString(R.string.setting_sources_authpassword_title_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            getPassword(),
                            new DialogHelper.InputCallback() {

                                @Override
                                public boolean isValid(String value) {
                                    return true;
                                }

                                @Override
                                public void onInput(String value) {
                                    // The password is accepted without validation and written the
                                    // same way as the login.
                                    setPassword(value);
                                    ContentValues values = new ContentValues();
                                    values.put("password", getPassword());
                                    dbEpg.update("epgsources", values, "id_epgsource=" + id_source, null);
                                    db.update("sources", values, "id_source=" + id_source, null);
                                    EpgCheckerWork.schedule(context);
                                    EpgDatabase.resetEpgChecker(context);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Rebuilt on every resume, so values written by child choice screens appear when this
            // screen returns to the front.
            setActions(buildActions());
            refreshActions(subActionIds);
            String logoUrl = getArguments().getString("logo_url");
            // A logo url from the arguments replaces the guidance icon chosen in onCreateGuidance
            // once the image loader finishes.
            if (!TextUtils.isEmpty(logoUrl)) {
                ImageLoaderManager.getInstance().load(logoUrl, getGuidanceStylist().getIconView());
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescription(R.string.setting_sources_epg_edit_content_description);
        }

        /**
         * Row 4 must exist, which buildActions ensures only for a non-zero id when the auth group
         * is allowed.
         */
        public void setLogin(String value) {
            this.login = value;
            findActionById(4).setDescription(getLoginText());
            notifyActionChanged(findActionPositionById(4));
        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            // The generic EPG drawable is used unless the arguments carry a logo_res that resolves
            // to a drawable. A failed lookup is logged and the generic icon kept.
            Drawable icon = AppCompatResources.getDrawable(getActivity(),
                    R.drawable.ic_guideaction_sources_epg);

            if (getArguments() != null && getArguments().containsKey("logo_res")) {
                try {
                    Drawable drawable = AppCompatResources.getDrawable(getActivity(), getArguments().getInt("logo_res"));
                    if (drawable != null) {
                        icon = drawable;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return new GuidanceStylist.Guidance(
                    getArguments().getString("source_name"),
                    getResources().getString(R.string.setting_sources_epg_edit_title_description),
                    getResources().getString(R.string.setting_sources_epg_title),
                    icon
            );
        }

        public String getLogin() {
            return login;
        }
        public String getLoginText() {
            // An empty login shows the not_define text instead of a blank row.
            return !TextUtils.isEmpty(login) ?  login : getActivity().getResources().getString(R.string.not_define);
        }
        public String getPassword() {
            return password;
        }
        /**
         * Row 5 must exist; it is built together with row 4.
         */
        public void setPassword(String value) {
            this.password = value;
            findActionById(5).setDescription(getPasswordText());
            notifyActionChanged(findActionPositionById(5));
        }

        public String getPasswordText() {
            return !TextUtils.isEmpty(password) ?  password : getActivity().getResources().getString(R.string.not_define);
        }

        /**
         * Reads the row's current values and the url's embedded credentials, then picks three
         * feature flags that decide whether the enable row exists, whether it can be opened, and
         * whether the auth group exists. Credentials found in the url replace the stored login and
         * password, and those rows are then locked.
         */
        public final List<GuidedAction> buildActions() {

            ((ActionStylist)this.getGuidedActionsStylist()).setLayoutMode(1);
            ((ActionStylist)this.getGuidedActionsStylist()).setDependentIds(0, new int[]{1});
            final Context context = getActivity();
            List<GuidedAction> actions = new ArrayList<>();

            actions.add(ApplicationBase.buildBlankAction(context));
            actions.add(ApplicationBase.buildCustomAction(context));

            long id_source = getArguments().getLong("id_source");
            SQLiteDatabase dbEpg = EpgDatabase.getInstance(getActivity()).getReadableDatabase();
            boolean enable = true;
            boolean useLogo = true;
            int refresh = 0;
            // The fields are reset on every build, so a source without credentials never shows
            // values left over from a previous build.
            login = "";
            password = "";


            String type = "";
            boolean operatorEnter = false;
            boolean keyEnter = false;
            boolean guestEnter = false;

            Cursor cursor = dbEpg.rawQuery("SELECT enable, isuse_logo, refreshDescription, login, password, type FROM epgsources WHERE id_epgsource=" + id_source, null);
            Pair<String, String> authorization = HttpHelper.parseCredentials(getArguments().getString("url"));
            if (cursor.moveToFirst()) {
                enable = (cursor.getInt(0) == 1);
                useLogo = (cursor.getInt(1) == 1);
                // The refresh column is stored in seconds and shown in whole hours: 21600 shows 6,
                // and 5400 shows 1 because integer division drops the remainder.
                refresh = cursor.getInt(2) / 3600;
                login = authorization == null ? cursor.getString(3) : authorization.first;
                password = authorization == null ? cursor.getString(4) : authorization.second;
                type = cursor.getString(cursor.getColumnIndex("type"));
            }
            cursor.close();
            // newInstance never stores is_operator, and Bundle.getBoolean returns false for a
            // missing key, so fragments created through newInstance take the second branch.
            if (getArguments().getBoolean("is_operator")) {
                operatorEnter = FeatureFlags.isOperatorEnableVisible();
                keyEnter = FeatureFlags.isOperatorEditable();
                guestEnter = FeatureFlags.isOperatorAuthEnabled();
            } else {
                operatorEnter = FeatureFlags.isEnableEditable();
                keyEnter = FeatureFlags.isOperatorEnabled();
                guestEnter = FeatureFlags.isAuthEnabled();
            }
            // Build-type sources override whichever flags were chosen above. type stays empty when
            // no row was found, so the override is skipped then.
            if (type.equals("EB")||type.equals("EBP")){
                operatorEnter = FeatureFlags.isBuildEditable();
                keyEnter = FeatureFlags.isBuildEnabledFlag();
                guestEnter = FeatureFlags.isBuildAuth();
            }

            // The enable row exists only when operatorEnter allows it, and it can be opened only
            // when keyEnter is true.
            if (operatorEnter) {
                actions.add(new GuidedAction.Builder(context)
                        .id(1)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_enable))
                        .title(getResources().getString(R.string.setting_sources_epg_enable_title))
                        .description(enable ? getString(R.string.on) : getString(R.string.off))
                        .enabled(keyEnter)
                        .hasNext(keyEnter)
                        .build());
            }

            // The logo and refresh rows follow the source's stored enable value, so a disabled
            // source cannot change them.
            actions.add(new GuidedAction.Builder(context)
                    .id(2)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_logo))
                    .title(getResources().getString(R.string.setting_sources_epg_uselogo_title))
                    .description(useLogo ? getString(R.string.on) : getString(R.string.off))
                    .enabled(enable)
                    .hasNext(true)
                    .build());

            actions.add(new GuidedAction.Builder(context)
                    .id(3)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_refresh))
                    .title(getResources().getString(R.string.setting_sources_epg_refresh_title))
                    .description(String.valueOf(refresh))
                    .enabled(enable)
                    .build());


            // The auth group needs a non-zero id and the guest flag. The rows without an id, auth
            // type and key, are disabled and only show text.
            if (id_source != 0&&guestEnter) {

                actions.add(new GuidedAction.Builder(context)
                        .id(-9223372036854775807L)
                        .title(getString(R.string.setting_auth_group).toUpperCase() + ":")
                        .build());

                actions.add(new GuidedAction.Builder(context)
                        .title(context.getString(R.string.setting_sources_authtype_title))
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_type))
                        .description(context.getString(R.string.auth_type_base))
                        .enabled(false)
                        .build());
                // Login and password can be edited only while the source is enabled and its url
                // carries no credentials of its own.
                actions.add(new GuidedAction.Builder(context)
                        .id(4)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_login))
                        .title(getResources().getString(R.string.setting_sources_authlogin_title))
                        .description(getLoginText())
                        .enabled(enable && authorization == null)
                        .build());
                actions.add(new GuidedAction.Builder(context)
                        .id(5)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_pass))
                        .title(getResources().getString(R.string.setting_sources_authpassword_title))
                        .description(getPasswordText())
                        .enabled(enable && authorization == null)
                        .build());
                actions.add(new GuidedAction.Builder(context)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_key))
                        .title(context.getString(R.string.setting_sources_authkey_title))
                        .description(getActivity().getResources().getString(R.string.not_define))
                        .enabled(false)
                        .build());
            }


            return actions;
        }
    }

    /**
     * Editor for DVB epgsources rows: enable, logo and refresh, with no auth group. Changes are
     * written immediately to both tables under the same id, and the rows are rebuilt on every
     * resume.
     */
    public static class DvbSourceEditFragment extends SettingsGuidanceFragment {

        public int[] subActionIds = {1, 2};

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            actions.addAll(buildActions());
        }

        public static DvbSourceEditFragment newInstance(long sourceId, String source_url, String name) {
            DvbSourceEditFragment fragment = new DvbSourceEditFragment();
            Bundle args = new Bundle();
            args.putLong("id_source", sourceId);
            args.putString("url", source_url);
            args.putString("source_name", name);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {

            final Context context = getActivity();
            final int id_source = (int) getArguments().getLong("id_source");
            final String name = getGuidanceStylist().getTitleView().getText().toString();
            SQLiteDatabase dbEpg = EpgDatabase.getInstance(getActivity()).getReadableDatabase();
            SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
            // The columns are read by name here, while the operator editor reads the same values
            // by index.
            Cursor checkEnable = dbEpg.rawQuery("SELECT enable, isuse_logo, url FROM epgsources WHERE id_epgsource=" + id_source, null);

            boolean enabled = true;
            boolean allowLogo = true;
            if (checkEnable.moveToFirst()) {
                enabled = (checkEnable.getInt(checkEnable.getColumnIndex("enable")) == 1);
                allowLogo = (checkEnable.getInt(checkEnable.getColumnIndex("isuse_logo")) == 1);
            }
            checkEnable.close();

            switch ((int) action.getId()) {
                case 1:
                    ChoiceStepFragment actionsFragment = ChoiceStepFragment.newInstance(name, getResources().getString(R.string.setting_sources_epg_enable_title),
                            getResources().getString(R.string.setting_sources_epg_enable_title_description),
                            getResources().getString(R.string.setting_sources_epg_enable_content_description),R.drawable.ic_guideaction_source_enable, null, enabled, null);
                    actionsFragment.setResultListener((resultcode, args) -> {
                        final ProgressDialog mProgressProgress = DialogHelper.showProgressDialog(getActivity(), getString(R.string.please_wait),
                                getString(R.string.execution), true, false);
                        new Thread(() -> {
                            ContentValues values = new ContentValues();
                            values.put("enable", resultcode == 0 ? 1 : 0);
                            // Resetting last_modifed together with the enable change is written
                            // into both tables.
                            values.put("last_modifed", 0);
                            dbEpg.update("epgsources", values, "id_epgsource=" + id_source, null);
                            db.update("sources", values, "id_source=" + id_source, null);

                            // The url argument, null when the list row had an empty description,
                            // is passed as it is.
                            EpgDatabase.markSourceForParsing(context, id_source, getArguments().getString("url"));
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {

                                    EpgCheckerWork.schedule(context);
                                    EpgDatabase.resetEpgChecker(context);

                                    if (isAdded() && mProgressProgress != null && mProgressProgress.isShowing()) {
                                        try {
                                            mProgressProgress.cancel();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (isAdded() && action != null) {
                                        action.setDescription(getString(resultcode == 0 ? R.string.on : R.string.off));
                                        notifyActionChanged(findActionPositionById(1));
                                    }
                                    needsRefresh = true;
                                    onResume();
                                });
                            }
                        }).start();
                    });

                    ActionIconStepFragment.add(getFragmentManager(), actionsFragment);
                    break;
                case 2:

                    actionsFragment = ChoiceStepFragment.newInstance(name, getResources().getString(R.string.setting_sources_epg_uselogo_title),
                            getResources().getString(R.string.setting_sources_epg_uselogo_title_description),
                            getResources().getString(R.string.setting_sources_epg_uselogo_content_description), R.drawable.ic_guideaction_source_logo, null, allowLogo, null);
                    actionsFragment.setResultListener((resultcode, args) -> {
                        ContentValues values = new ContentValues();
                        values.put("isuse_logo", resultcode == 0 ? 1 : 0);
                        dbEpg.update("epgsources", values, "id_epgsource=" + id_source, null);
                        db.update("sources", values, "id_source=" + id_source, null);
                        // This editor calls reload after a logo change, while the operator editor
                        // calls refresh.
                        ChannelsLiveData.getInstance().reload();
                    });
                    ActionIconStepFragment.add(getFragmentManager(), actionsFragment);
                    break;
                case 3:
                    DialogHelper.showInputDialog(
                            context,
                            context.getString(R.string.setting_sources_epg_refresh_title),
                            context.getString(R.string.setting_sources_epg_refresh_title_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            findActionById(3).getDescription().toString(),
                            InputType.TYPE_CLASS_NUMBER,
                            new DialogHelper.InputCallback() {
                                @Override
                                public boolean isValid(String value) {
                                    return true;
                                }

                                @Override
                                public void onInput(String value) {
                                    try {
                                        int refresh = Integer.parseInt(value);
                                        ContentValues values = new ContentValues();
                                        // Hours are stored as seconds, as in the operator editor:
                                        // 12 becomes 43200.
                                        values.put("refreshDescription", refresh * 3600);
                                        dbEpg.update("epgsources", values, "id_epgsource=" + id_source, null);
                                        db.update("sources", values, "id_source=" + id_source, null);
                                        findActionById(3).setDescription(String.valueOf(refresh));
                                        notifyActionChanged(findActionPositionById(3));
                                        EpgCheckerWork.scheduleNow();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            setActions(buildActions());
            refreshActions(subActionIds);
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescription(R.string.setting_sources_epg_edit_content_description);
        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(
                    getArguments().getString("source_name"),
                    getResources().getString(R.string.setting_sources_epg_edit_title_description),
                    getResources().getString(R.string.setting_sources_epg_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_sources_epg_dvb)
            );
        }

        /**
         * Builds the enable row only when DVB is enabled and lets it be opened only when the DVB
         * group is enabled. The logo and refresh rows always exist and follow the stored enable
         * value.
         */
        public final List<GuidedAction> buildActions() {

            ((ActionStylist)this.getGuidedActionsStylist()).setLayoutMode(1);
            ((ActionStylist)this.getGuidedActionsStylist()).setDependentIds(0, new int[]{1});
            FragmentActivity activity = getActivity();
            List<GuidedAction> list = new ArrayList<>();
            list.add(ApplicationBase.buildBlankAction(activity));
            list.add(ApplicationBase.buildCustomAction(activity));

            long id_source = getArguments().getLong("id_source");
            SQLiteDatabase db = EpgDatabase.getInstance(getActivity()).getReadableDatabase();

            boolean enable = true;
            boolean useLogo = true;
            int refresh = 0;

            Cursor cursor = db.rawQuery("SELECT enable, isuse_logo, refreshDescription, login, password FROM epgsources WHERE id_epgsource=" + id_source, null);
            HttpHelper.parseCredentials(getArguments().getString("url"));
            if (cursor.moveToFirst()) {
                enable = (cursor.getInt(cursor.getColumnIndex("enable")) == 1);
                useLogo = (cursor.getInt(cursor.getColumnIndex("isuse_logo")) == 1);
                // Whole hours from the stored seconds: 7200 shows 2.
                refresh = cursor.getInt(cursor.getColumnIndex("refreshDescription")) / 3600;
            }
            cursor.close();

            final boolean allow = FeatureFlags.isDvbGroupEnabled();
            if (FeatureFlags.isDvbEnabled())
                list.add(new GuidedAction.Builder(activity)
                        .id(1)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_enable))
                        .title(getResources().getString(R.string.setting_sources_epg_enable_title))
                        .description(enable ? getString(R.string.on) : getString(R.string.off))
                        .enabled(allow)
                        .hasNext(allow)
                        .build());
            list.add(new GuidedAction.Builder(activity)
                    .id(2)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_logo))
                    .title(getResources().getString(R.string.setting_sources_epg_uselogo_title))
                    .description(useLogo ? getString(R.string.on) : getString(R.string.off))
                    .enabled(enable)
                    .hasNext(true)

                    .build());
            list.add(new GuidedAction.Builder(activity)
                    .id(3)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_refresh))
                    .title(getResources().getString(R.string.setting_sources_epg_refresh_title))
                    .description(String.valueOf(refresh))
                    .enabled(enable)
                    .build());

            return list;
        }
    }

    /**
     * Form for a user source of type E in the sources table. Id 0 in the arguments means a new
     * source. The fields hold the edited values until Apply (button 8) writes them to both
     * databases on a background thread. Row ids: 1 name, 2 url, 3 enable, 4 logo, 5 api type, 6
     * login, 7 password, 10 refresh, 12 pick a file, 13 copy a file. Button ids: 8 apply, 9
     * delete, 14 paste, 15 reload.
     */
    public static class SourceEditFragment extends SettingsGuidanceFragment {

        public boolean buttonFocused;
        public boolean useLogo;
        public String typeApi;
        public Integer refresh;
        public boolean isNewSource;
        public boolean enable;
        public String password;
        public String source_url;
        public Long sourceId;
        public String login;
        /**
         * The enable and logo row ids, passed to refreshActions on every resume.
         */
        public int[] subActionIds = {3, 4};

        /**
         * Static entry point so the url dialog callback and onStart can trigger the credential
         * autofill on a given fragment.
         */
        public static void autofill(SourceEditFragment fragment, boolean updateData) {
            fragment.autofillCredentials(updateData);
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            // buildActions sets isNewSource here. Leanback calls onCreateActions before
            // onCreateButtonActions, so the button list below already sees the right value.
            actions.addAll(buildActions());
            buttonFocused = false;
            FragmentActivity activity = getActivity();
            // Runtime permissions exist only from API 23, above LOLLIPOP_MR1. The request is made
            // only when write access is not yet granted, and its result is not handled in this
            // class.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
               ActivityCompat.requestPermissions(activity, new String[] {
                       Manifest.permission.WRITE_EXTERNAL_STORAGE},
                       0);
            }
        }

        public static SourceEditFragment newInstance(long sourceId, String source_url, String name, String logoUrl, int logoRes) {
            SourceEditFragment fragment = new SourceEditFragment();
            Bundle args = new Bundle();
            args.putLong("id_source", sourceId);
            args.putString("url", source_url);
            args.putString("source_name", name);
            args.putString("logo_url", logoUrl);
            args.putInt("logo_res",logoRes);
            fragment.setArguments(args);
            return fragment;
        }


        @Override
        public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            // Apply is always present. Delete appears for existing sources. Paste appears for new
            // sources, and only when the clipboard holds text.
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(8)
                    .title(getString(R.string.apply))
                    .build());

            if (!isNewSource) {
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(9)
                        .title(getString(R.string.del))
                        .build());
            } else {
                if (AndroidUtils.hasClipboardText(getActivity())) {
                    actions.add(new GuidedAction.Builder(getActivity())
                            .id(14)
                            .title(getString(R.string.paste))
                            .build());
                }
            }

            // Reload needs an existing source, the save permission flag and a url that
            // AndroidUtils.isUrl accepts.
            if (!isNewSource&&FeatureFlags.canSave()&&AndroidUtils.isUrl(source_url)) {
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(15)
                        .title(getString(R.string.reload))
                        .build());

            }
        }

        @Override
        public GuidedActionsStylist onCreateButtonActionsStylist() {
            return new ButtonActionsStylist();
        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            // Id 0 gives the add title and description; any other id shows the stored name.
            boolean addSource = getArguments().getLong("id_source") == 0;
            return new GuidanceStylist.Guidance(
                    addSource ? getString(R.string.setting_sources_epg_add_title) : getArguments().getString("source_name"),
                    getString(addSource ? R.string.setting_sources_epg_add_title_description : R.string.setting_sources_epg_edit_title_description),
                    getResources().getString(R.string.setting_sources_epg_title),
                    AppCompatResources.getDrawable(getActivity(), getArguments().getInt("logo_res"))
            );
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            final Context context = getActivity();
            // The name and url are read when the click happens, so Apply saves what the rows show
            // right now, including edits not yet written anywhere.
            String name = findActionById(1).getDescription().toString();
            String url = getUrl();
            String epgTitle = getGuidanceStylist().getTitleView().getText().toString();
            SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
            SQLiteDatabase dbEpg = EpgDatabase.getInstance(getActivity()).getWritableDatabase();
            switch ((int) action.getId()) {
                case 15:
                   saveSource(url);
                    break;
                // A pasted value is checked and shown in the url row. Unlike the url dialog, it
                // does not trigger autofill or the save prompt.
                case 14:
                    if (AndroidUtils.hasClipboardText(context)) {
                        String clipboardUrl = AndroidUtils.getClipboardText(context);
                        if (AndroidUtils.isValidPathInput(clipboardUrl)) {
                            setUrl(clipboardUrl);
                        } else {
                            ToastUtils.postWarningRes(context, R.string.toast_notvalid_urlorfile);
                        }
                    }
                    break;
                case 1:
                    DialogHelper.showInputDialog(
                            context,
                            context.getString(R.string.setting_sources_epg_name_title),
                            context.getString(R.string.setting_sources_epg_name_title_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            findActionById(1).getDescription().toString(),
                            new DialogHelper.InputCallback() {

                                @Override
                                public boolean isValid(String value) {
                                    // Names containing quotes are rejected with a warning. An
                                    // accepted name only changes row 1 until Apply writes it.
                                    if (!AndroidUtils.hasNoQuotes(value)) {
                                        ToastUtils.postWarningRes(context, R.string.invalid_source_name);
                                        return false;
                                    }
                                    return true;
                                }

                                @Override
                                public void onInput(String value) {
                                    findActionById(1).setDescription(value);
                                    notifyActionChanged(findActionPositionById(1));
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                case 3:
                    ChoiceStepFragment actionsFragment = ChoiceStepFragment.newInstance(epgTitle, getResources().getString(R.string.setting_sources_epg_enable_title),
                            getResources().getString(R.string.setting_sources_epg_enable_title_description),
                            getResources().getString(R.string.setting_sources_epg_enable_content_description),R.drawable.ic_guideaction_source_enable, null, enable, null);
                    actionsFragment.setResultListener((resultcode, args) -> {
                        // Result code 0 means on. Rows 4, 1, 2 and 10 are always built. Rows 12
                        // and 13 exist only for new sources, and rows 6 and 7 only when auth is
                        // enabled, so those four are null-checked. The enable row's text is
                        // updated by onResume when this screen returns.
                        enable = (resultcode == 0);
                        findActionById(4).setEnabled(enable);
                        findActionById(1).setEnabled(enable);
                        findActionById(2).setEnabled(enable);
                        findActionById(10).setEnabled(enable);
                        GuidedAction gSelectFile = findActionById(12);
                        if (gSelectFile != null) gSelectFile.setEnabled(enable);
                        GuidedAction gCopyFile = findActionById(13);
                        if (gCopyFile != null) gCopyFile.setEnabled(enable);
                        GuidedAction gLogin = findActionById(6);
                        if (gLogin != null) gLogin.setEnabled(enable);
                        GuidedAction gPassword = findActionById(7);
                        if (gPassword != null) gPassword.setEnabled(enable);
                    });
                     ActionIconStepFragment.add(getFragmentManager(), actionsFragment);

                    break;
                case 4:
                    actionsFragment = ChoiceStepFragment.newInstance(epgTitle, getResources().getString(R.string.setting_sources_epg_uselogo_title),
                            getResources().getString(R.string.setting_sources_epg_uselogo_title_description),
                            getResources().getString(R.string.setting_sources_epg_uselogo_content_description),R.drawable.ic_guideaction_source_logo, null, useLogo, null);
                    // Only the field changes here; onResume redraws row 4 from it after the choice
                    // screen closes.
                    actionsFragment.setResultListener((resultcode, args) -> useLogo = (resultcode == 0));
                    ActionIconStepFragment.add(getFragmentManager(), actionsFragment);
                    break;

                case 2:
                    DialogHelper.showInputDialog(
                            context,
                            context.getString(R.string.setting_sources_epg_url_title),
                            context.getString(R.string.setting_sources_epg_url_title_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            getUrl(),
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                            new DialogHelper.InputCallback() {

                                @Override
                                public boolean isValid(String value) {
                                    if (!AndroidUtils.isValidPathInput(value)) {
                                        ToastUtils.postWarningRes(context, R.string.toast_notvalid_urlorfile);
                                        return false;
                                    }
                                    return true;
                                }

                                @Override
                                public void onInput(String value) {
                                    // A url triggers an immediate connectivity check, while a file
                                    // path skips it. Then the row is updated, credentials are
                                    // refilled from the url, and saveSource may offer to save a
                                    // copy of it.
                                    if (AndroidUtils.isUrl(value)) {
                                        ConnectivityChecks.checkNow();
                                    }
                                    setUrl(value);
                                    autofill(SourceEditFragment.this,true);
                                    saveSource(value);

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                case 6:

                    DialogHelper.showInputDialog(
                            context,
                            context.getString(R.string.login),
                            context.getString(R.string.login_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            getLogin(),
                            new DialogHelper.InputCallback() {

                                @Override
                                public boolean isValid(String value) {
                                    return true;
                                }

                                @Override
                                public void onInput(String value) {
                                    // Login and password stay in the fields until Apply; they are
                                    // saved only if their rows exist.
                                    setLogin(value);

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                case 7:

                    DialogHelper.showInputDialog(
                            context,
                            context.getString(R.string.password),
                            context.getString(R.string.password_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            getPassword(),
                            new DialogHelper.InputCallback() {

                                @Override
                                public boolean isValid(String value) {
                                    return true;
                                }

                                @Override
                                public void onInput(String value) {
                                    setPassword(value);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;

                case 10:
                    DialogHelper.showInputDialog(
                            context,
                            context.getString(R.string.setting_sources_epg_refresh_title),
                            context.getString(R.string.setting_sources_epg_refresh_title_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            String.valueOf(refresh),
                            InputType.TYPE_CLASS_NUMBER,
                            new DialogHelper.InputCallback() {

                                @Override
                                public boolean isValid(String value) {
                                    return true;
                                }

                                @Override
                                public void onInput(String value) {
                                    try {
                                        // Any parse failure, such as an empty entry, sets the
                                        // interval to 0 hours. The value is kept in hours and
                                        // converted to seconds on Apply.
                                        refresh = Integer.parseInt(value);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        refresh = 0;
                                    }
                                    findActionById(10).setDescription(String.valueOf(refresh));
                                    notifyActionChanged(findActionPositionById(10));
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;

                case 12: {
                    ToastUtils.postInfoRes(context, R.string.toast_load_from_file);
                    FileSelectFragment selectFragment = FileSelectFragment.newInstance(getGuidanceStylist().getTitleView().getText().toString(),
                            getString(R.string.setting_sources_epg_sourceselectfile_title),
                            getString(R.string.setting_sources_epg_sourceselectfile_title_description),
                            getString(R.string.setting_sources_epg_sourceselectfile_content_description),
                            "zip|gz|xml|xmltv|tar|xz", url);
                    selectFragment.setFileListener(new FileSelectFragment.FileListener() {
                        @Override
                        public void onFileSelected(File folder, FileListAdapter.FileItem item) {
                            // The path is folder plus name. It must pass the path check before the
                            // picker closes and the url row is updated.
                            String path = folder.toString() + "/" + item.getName();
                            if (!AndroidUtils.isValidPathInput(path)) {
                                ToastUtils.postWarningRes(context, R.string.toast_notvalid_urlorfile);
                                return;
                            }
                            getFragmentManager().popBackStack();
                            setUrl(path);
                        }

                        @Override
                        public void onFileFocused(File folder, FileListAdapter.FileItem item) {
                        }
                    });
                    ActionIconStepFragment.add(getFragmentManager(), selectFragment);
                    break;
                }

                case 13: {
                    FileSelectFragment copyFragment = FileSelectFragment.newInstance(getGuidanceStylist().getTitleView().getText().toString(),
                            getString(R.string.setting_sources_epg_sourcecopyfile_title),
                            getString(R.string.setting_sources_epg_sourcecopyfile_title_description),
                            getString(R.string.setting_sources_epg_sourcecopyfile_content_description),
                            "zip|gz|xml|xmltv|tar|xz", url);
                    copyFragment.setFileListener(new FileSelectFragment.FileListener() {
                        @Override
                        public void onFileSelected(File folder, FileListAdapter.FileItem item) {
                            if (!AndroidUtils.isValidPathInput(folder.toString() + "/" + item.getName())) {
                                ToastUtils.postWarningRes(context, R.string.toast_notvalid_urlorfile);
                                return;
                            }
                            getFragmentManager().popBackStack();
                            String fileName = item.getName();
                            File target = null;
                            File source = new File(folder, fileName);
                            String extension = FileUtils.getFileExtension(fileName);
                            // Builds a name template from the file name. For example, guide.xml
                            // with extension xml gives guide-copy{s}.xml.
                            String pattern = fileName.replace(".".concat(extension), "-copy{s}.".concat(extension));
                            // Find the first free "-copyN" name and copy the file there
                            int copyIndex = 1;
                            boolean searching = true;
                            while (searching) {
                                // Tries guide-copy1.xml, guide-copy2.xml and so on, each resolved
                                // by StorageUtils.getFile, until one does not exist. The file is
                                // copied there and the loop stops.
                                target = StorageUtils.getFile(pattern.replace("{s}", String.valueOf(copyIndex)));
                                if (!target.exists()) {
                                    searching = false;
                                    AndroidUtils.copyFile(source, target);
                                }
                                copyIndex++;
                            }
                            if (target != null) {
                                // The copy's absolute path becomes the source url, so the source
                                // then reads the copy, not the original.
                                setUrl(target.getAbsolutePath());
                            }
                        }

                        @Override
                        public void onFileFocused(File folder, FileListAdapter.FileItem item) {
                        }
                    });
                    ActionIconStepFragment.add(getFragmentManager(), copyFragment);
                    break;
                }

                case 9: {
                    ProgressDialog mProgressProgress = DialogHelper.showProgressDialog(getActivity(), getString(R.string.please_wait),
                            getString(R.string.execution), true, false);

                    new Thread(() -> {
                        // Deletion runs off the UI thread: the EPG entries for the url go first,
                        // then all disabled sources, then the cached file named after the id, for
                        // example epg_12.gz for id 12.
                        EpgDatabase.deleteSourceByUrl(context, source_url);
                        EpgDatabase.deleteDisabledSources(context);
                        StorageUtils.deleteFile("epg_" + sourceId + ".gz");

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                if (isAdded() && mProgressProgress != null && mProgressProgress.isShowing()) {
                                    try {
                                        mProgressProgress.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                needsRefresh = true;

                                // After deleting, the screen goes back one step when there is a
                                // back stack; otherwise the activity finishes.
                                if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
                                    getFragmentManager().popBackStack();
                                } else if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            });
                        }
                    }).start();
                    break;
                }
                case 8: {
                    // The checks run in order: name, url, then a duplicate url for new sources
                    // only. Each failure shows a warning and moves the selection to the row that
                    // needs fixing.
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.postWarningRes(getActivity(), R.string.empty_epg_name);
                        setSelectedActionPosition(findActionPositionById(1));
                        return;
                    }

                    if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("")) {
                        ToastUtils.postWarningRes(getActivity(), R.string.empty_epg_url);
                        setSelectedActionPosition(findActionPositionById(2));
                        return;
                    }

                    if (isNewSource) {
                        if (EpgDatabase.hasSourceUrl(getActivity(), url)) {
                            ToastUtils.postWarningRes(getActivity(), R.string.empty_epg_exist);
                            setSelectedActionPosition(findActionPositionById(2));
                            return;
                        }
                    }

                    ProgressDialog mProgressProgress = DialogHelper.showProgressDialog(getActivity(), getString(R.string.please_wait),
                            getString(R.string.execution), true, false);

                    new Thread(() -> {
                        // Only the sources database is inside this transaction; the epgsources
                        // writes go through the separate dbEpg handle.
                        db.beginTransactionNonExclusive();
                        try {
                            ContentValues values = new ContentValues();
                            // A new visual number is one past the current maximum, for example 5
                            // when the highest is 4. buildName turns it into the name given to the
                            // EpgSource defaults.
                            int position = EpgSource.getMaxVisualId(context) + 1;
                            String visualId = EpgSource.buildName(context, position, "E");
                            values.put("name", name);
                            values.put("url", url);

                            // Login and password are saved only when their rows exist, which
                            // depends on the auth flag.
                            if (findActionById(6) != null) {
                                values.put("login", getLogin());
                            }
                            if (findActionById(7) != null) {
                                values.put("password", getPassword());
                            }
                            // Row 5's description holds typeApi, read from the row or defaulted to
                            // xmltv, so it is saved as the api type.
                            values.put("typeapi", findActionById(5).getLabel2().toString());
                            values.put("enable", enable ? 1 : 0);
                            values.put("isuse_logo", useLogo);
                            values.put("refreshDescription", refresh * 3600);
                            values.put("last_modifed", 0);


                            if (isNewSource) {
                                // A fresh id is taken at save time and replaces the one reserved
                                // in buildActions. The priority is the id plus 1000, for example
                                // 1007 for id 7.
                                sourceId = SourceDatabase.nextSourceId(context);
                                values.put("type", "E");
                                values.put("id_source", sourceId);
                                values.put("id_visual", position);
                                values.put("visible", 1);
                                values.put("priority", sourceId + 1000);

                                db.insert("sources", null, values);
                                EpgSource es = new EpgSource("E", findActionById(5).getLabel2().toString());
                                es.url = url;
                                es.name = visualId;

                                values.remove("id_source");
                                // The form's values win over the defaults of the new source.
                                ContentValues formValues = new ContentValues(values);
                                // After the form values are put back, id_visual and id_epgsource
                                // are set, so the epgsources row shares its id with the sources
                                // row. The editors depend on this when they update both tables by
                                // one id.
                                values.putAll(es.toContentValues(context));
                                values.putAll(formValues);
                                values.put("id_visual", position);
                                values.put("id_epgsource", sourceId);

                                dbEpg.insert("epgsources", null, values);

                            } else {
                                // Existing sources are matched by id and type E in both tables, so
                                // a row of another type with the same id is left alone.
                                db.update("sources", values, "id_source=? AND type=?", new String[]{sourceId.toString(), "E"});
                                dbEpg.update("epgsources", values, "id_epgsource=? AND type=?", new String[]{sourceId.toString(), "E"});
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            // Runs on success and on failure. endTransaction without
                            // setTransactionSuccessful rolls back the sources writes.
                            Log.w("LUMIRA:FSourcesEpg", (isNewSource ? "New EPG " : "Update EPG " + sourceId));
                            db.endTransaction();
                        }
                        // Set from the worker thread and again on the UI thread, so the list is
                        // flagged for rebuild whether or not an activity is still there.
                        needsRefresh = true;

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {


                                // A saved source is handed to EpgCheckerWork and the checker is
                                // reset, so the new or changed url is picked up.
                                EpgCheckerWork.schedule(context);
                                EpgDatabase.resetEpgChecker(context);

                                if (isAdded() && mProgressProgress != null && mProgressProgress.isShowing()) {
                                    try {
                                        mProgressProgress.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                needsRefresh = true;

                                if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
                                    getFragmentManager().popBackStack();
                                } else if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            });
                        }
                    }).start();
                    break;
                }
            }
        }

        @Override
        public void onGuidedActionFocused(GuidedAction action) {
            super.onGuidedActionFocused(action);
            // True while Apply, Delete or Paste has focus.
            buttonFocused = (action.getId() == 8 || action.getId() == 9 || action.getId() == 14);
        }

        @Override
        public void onResume() {
            super.onResume();
            GuidedAction enableAction = findActionById(3);
            if (enableAction != null) {
                // getOnOffLabels is indexed 0 for on and 1 for off. This redraws rows 3 and 4 from
                // the fields after the choice screens change them.
                enableAction.setDescription(Constants.getOnOffLabels()[!enable ? 1 : 0]);
                notifyActionChanged(findActionPositionById(3));
            }

            GuidedAction logoAction = findActionById(4);
            if (logoAction != null) {
                logoAction.setDescription(Constants.getOnOffLabels()[!useLogo ? 1 : 0]);
                notifyActionChanged(findActionPositionById(4));
            }
            refreshActions(subActionIds);

            String logoUrl = getArguments().getString("logo_url");
            // A logo url from the arguments replaces the guidance icon once the image loader has
            // it.
            if (!TextUtils.isEmpty(logoUrl)) {
                ImageLoaderManager.getInstance().load(logoUrl, getGuidanceStylist().getIconView());
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // Autofill runs on start with updateData false. showDescription picks the add or edit
            // text by whether the id argument is 0.
            SourceEditFragment.autofill(SourceEditFragment.this,false);
            showDescription(getResources().getString(
                    getArguments().getLong("id_source") == 0 ? R.string.setting_sources_epg_add_content_description
                            : R.string.setting_sources_epg_edit_content_description));
        }


        /**
         * Row 7 must exist; it is built only when auth is enabled.
         */
        public void setPassword(String value) {
            this.password = value;
            findActionById(7).setDescription(getPasswordText());
            notifyActionChanged(findActionPositionById(7));
        }
        public String getPasswordText() {
            return !TextUtils.isEmpty(password) ?  password : getActivity().getResources().getString(R.string.not_define);
        }

        public String getPassword() {
            return password;
        }
        public String getLoginText() {
            return !TextUtils.isEmpty(login) ?  login : getActivity().getResources().getString(R.string.not_define);
        }

        public String getLogin() {
            return login;
        }
        /**
         * Row 6 must exist; it is built only when auth is enabled.
         */
        public void setLogin(String value) {
            this.login = value;
            findActionById(6).setDescription(getLoginText());
            notifyActionChanged(findActionPositionById(6));
        }
        public String getUrlText() {
            // With user urls hidden, the row gets no description at all; getUrl still returns the
            // real value.
            return !FeatureFlags.showUserUrl()?null:(!TextUtils.isEmpty(source_url)?source_url:getActivity().getResources().getString(R.string.not_define));
        }
        public String getUrl() {
            return source_url;
        }

        /**
         * Keeps the field and row 2's text together. Every url change goes through here, including
         * paste and file selection.
         */
        public void setUrl(String value) {
            this.source_url = value;
            findActionById(2).setDescription(getUrlText());
            notifyActionChanged(findActionPositionById(2));
        }

        // Takes credentials embedded in the url and locks the login/password fields while they are used
        public final void autofillCredentials(boolean updateData) {
            GuidedAction loginAction = findActionById(6);
            GuidedAction passwordAction = findActionById(7);
            // Acts only when both credential rows exist and both login and password are already
            // non-empty. Credentials parsed from the url then replace them and lock both rows; a
            // url without credentials unlocks them. With an empty login, nothing changes even if
            // the url has credentials.
            if (loginAction != null && passwordAction != null && !TextUtils.isEmpty(getLogin()) && !TextUtils.isEmpty(getPassword())) {
                Pair<String, String> authorization = HttpHelper.parseCredentials(getUrl());
                if (authorization != null) {
                    setLogin(authorization.first);
                    setPassword(authorization.second);
                    loginAction.setEnabled(false);
                    passwordAction.setEnabled(false);
                } else {
                    loginAction.setEnabled(true);
                    passwordAction.setEnabled(true);
                }
            }
        }

        /**
         * Resets every field from the arguments and, for an existing source, from its sources row,
         * then builds the rows. Row states follow the enable value just read, and the file-picking
         * rows exist only for new sources.
         */
        public final List<GuidedAction> buildActions() {

            ((ActionStylist)this.getGuidedActionsStylist()).setLayoutMode(1);
            ((ActionStylist)this.getGuidedActionsStylist()).setDependentIds(8, new int[]{3, 4});
            ((ActionStylist)this.getGuidedActionsStylist()).setDependentIds(5, new int[]{12, 13});
            final Context context = getActivity();
            List<GuidedAction> actions = new ArrayList<>();

            actions.add(ApplicationBase.buildBlankAction(context));
            actions.add(ApplicationBase.buildCustomAction(context));

            SQLiteDatabase db = SourceDatabase.getInstance(context).getReadableDatabase();
            sourceId = getArguments().getLong("id_source");
            // For a new source, an id is reserved and a default name is built from the count of
            // type E sources plus one: with 3 existing, buildName gets 4.
            isNewSource = sourceId == 0;
            String name = "";
            source_url = "";
            login = "";
            password = "";
            enable = true;
            useLogo = true;
            typeApi = "xmltv";
            refresh = 0;
            int lastModified = 0;

            if (isNewSource) {
                sourceId = SourceDatabase.nextSourceId(context);
                name = EpgSource.buildName(context, EpgSource.countByType(context, "E") + 1, "E");
            } else {
                Cursor cursor = db.rawQuery("SELECT * FROM sources WHERE type=? AND id_source=?", new String[]{"E", sourceId.toString()});
                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex("name"));
                    source_url = cursor.getString(cursor.getColumnIndex("url"));
                    login = cursor.getString(cursor.getColumnIndex("login"));
                    password = cursor.getString(cursor.getColumnIndex("password"));
                    typeApi = cursor.getString(cursor.getColumnIndex("typeapi"));
                    enable = (cursor.getInt(cursor.getColumnIndex("enable")) == 1);
                    useLogo = (cursor.getInt(cursor.getColumnIndex("isuse_logo")) == 1);
                    // If the refresh column cannot be read, 6 hours is used instead.
                    try {
                        refresh = cursor.getInt(cursor.getColumnIndex("refreshDescription")) / 3600;
                    } catch (Exception e) {
                        refresh = 6;
                    }
                    // The name row can be edited only when last_modifed is above 0 and the source
                    // is enabled, so a new source, with lastModified 0, keeps its generated name.
                    lastModified = cursor.getLong(cursor.getColumnIndex("last_modifed")) > 0 ? 1 : 0;
                }
                cursor.close();
            }
            // New sources always get an enable row that can be opened; existing ones follow the
            // feature flags.
            final boolean isEnable = (isNewSource ? true : FeatureFlags.isEnableEditable());
            final boolean keyEnter = isNewSource ? true : FeatureFlags.isOperatorEnabled();

            if (isEnable)
                actions.add(new GuidedAction.Builder(context)
                        .id(3)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_enable))
                        .title(getResources().getString(R.string.setting_sources_epg_enable_title))
                        .description(enable ? getString(R.string.on) : getString(R.string.off))
                        .enabled(keyEnter)
                        .build());

            actions.add(new GuidedAction.Builder(context)
                    .id(4)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_logo))
                    .title(getResources().getString(R.string.setting_sources_epg_uselogo_title))
                    .description(useLogo ? getString(R.string.on) : getString(R.string.off))
                    .enabled(enable)
                    .build());

            actions.add(new GuidedAction.Builder(context)
                    .id(10)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_refresh))
                    .title(getResources().getString(R.string.setting_sources_epg_refresh_title))
                    .description(refresh.toString())
                    .enabled(enable)
                    .build());

            actions.add(new GuidedAction.Builder(context)
                    .id(-9223372036854775807L)
                    .title(getString(R.string.setting_datasource_group).toUpperCase() + ":")

                    .build());

            // Shows the api type but cannot be opened; its description is what Apply saves as
            // typeapi.
            actions.add(new GuidedAction.Builder(context)
                    .id(5)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_type_epg))

                    .title(getResources().getString(R.string.setting_sources_epg_typeapi_title))
                    .description(typeApi)

                    .enabled(false)
                    .build());

            actions.add(new GuidedAction.Builder(context)
                    .id(1)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_name))

                    .title(getResources().getString(R.string.setting_sources_epg_name_title))
                    .description(name)
                    .enabled(lastModified != 0 && enable)
                    .build());

            // The url row sets no enabled state of its own and stays enabled until the enable
            // choice changes it.
            actions.add(new GuidedAction.Builder(context)
                    .id(2)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_url))
                    .title(getResources().getString(R.string.setting_sources_epg_url_title))
                    .description(getUrlText())
                    .build());


            if (isNewSource)
                actions.add(new GuidedAction.Builder(context)
                        .id(12)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_file))

                        .title(getResources().getString(R.string.setting_sources_epg_sourceselectfile_title))
                        .description(getResources().getString(R.string.setting_sources_epg_sourceselectfile_title_description))
                        .enabled(enable)
                        .build());

            if (isNewSource)
                actions.add(new GuidedAction.Builder(context)
                        .id(13)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_file_clone))

                        .title(getResources().getString(R.string.setting_sources_epg_sourcecopyfile_title))
                        .description(getResources().getString(R.string.setting_sources_epg_sourcecopyfile_title_description))
                        .enabled(enable)
                        .build());


            // The auth group builds rows 6 and 7, which setLogin, setPassword and Apply depend on.
            // The type and key rows are disabled and only show text.
            if (FeatureFlags.isAuthEnabled()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(-9223372036854775807L)
                        .title(getString(R.string.setting_auth_group).toUpperCase() + ":")
                        .build());

                actions.add(new GuidedAction.Builder(context)

                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_type))
                        .title(context.getString(R.string.setting_sources_authtype_title))
                        .description(context.getString(R.string.auth_type_base))
                        .enabled(false)
                        .build());
                actions.add(new GuidedAction.Builder(context)
                        .id(6)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_login))
                        .title(getResources().getString(R.string.setting_sources_authlogin_title))
                        .description(getLoginText())
                        .enabled(enable)
                        .build());
                actions.add(new GuidedAction.Builder(context)
                        .id(7)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_pass))
                        .title(getResources().getString(R.string.setting_sources_authpassword_title))
                        .enabled(enable)
                        .description(getPasswordText())
                        .build());
                actions.add(new GuidedAction.Builder(context)
                        .title(context.getString(R.string.setting_sources_authkey_title))
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_key))
                        .description(getActivity().getResources().getString(R.string.not_define))
                        .enabled(false)
                        .build());
            }


            return actions;
        }

        /**
         * Does nothing unless the fragment is attached, has a context, and saving is allowed.
         * Confirming the dialog queues SourceSaverWork with the url, the current name from row 1,
         * and the fixed save mode.
         */
        public void saveSource(String sourceUrl) {

            Context context = getActivity();
            if (!isAdded() || context == null||!FeatureFlags.canSave()) {
                return;
            }
            // The name is read before the dialog opens, so edits made while it is open are not
            // used.
            final String filename = findActionById(1).getDescription().toString();
            DialogHelper.showConfirmDialog(
                    context,
                    context.getResources().getString(R.string.savesource_title),
                    context.getResources().getString(R.string.savesource_title_description),
                    context.getResources().getString(R.string.save),
                    context.getResources().getString(R.string.cancel),
                    new DialogHelper.ActionCallback() {
                        @Override
                        public void onConfirm() {
                            SourceSaverWork.enqueue(
                                    sourceUrl,
                                    filename,
                                    Constants.sourceSaveMode
                            );
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onDismiss() {
                        }
                    }
            );

        }
    }
}
