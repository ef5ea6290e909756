/*
 * Builds a TV settings flow for playlist sources kept in the sources table of SourceDatabase,
 * which holds three type codes: "PB", "PO" and "P". The top list gives user sources ("P") their
 * positive id_source as row id and the other two types the negated id, so a click sends positive
 * ids to SourceEditFragment and negative ones to SourceDetailFragment. The edit screen keeps
 * changes in fields and writes them on Apply in a background transaction, while the detail screen
 * writes each change at once. The sort screen swaps rows in memory and writes priorities when it
 * is destroyed after a completed move. Child screens raise the static sourcesChanged flag, and the
 * list's onResume then rebuilds its rows and reloads the channels section.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.DiffCallback;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.works.SourceSaverWork;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Settings screen listing the playlist sources, with nested screens to add, edit, inspect and sort them.
 */
public class SourceListFragment extends SettingsGuidanceFragment {

    /**
     * Shared by every screen in this file. Child screens set it after they write to the database,
     * and the list's onResume reads it to decide whether to rebuild. onPause and onResume both
     * reset it, so a change counts only from the moment a child raises it until the list next
     * resumes.
     */
    public static boolean sourcesChanged;

    /**
     * Builds the list rows in a fixed order: two base rows from ApplicationBase, the optional add
     * and sort rows, then one group per source type, each a header followed by one row per source
     * in priority order. A group appears only when its feature flags allow it and its query
     * returns at least one row. Row ids carry the routing used by onGuidedActionClicked. Each call
     * opens fresh cursors, so onResume can call it again to rebuild.
     */
    public static List<GuidedAction> buildActions(final Context activity) {
        List<GuidedAction> actions = new ArrayList<>();
        actions.add(ApplicationBase.buildBlankAction(activity));
        actions.add(ApplicationBase.buildSecondaryAction(activity));

        final SQLiteDatabase db = SourceDatabase.getInstance(activity).getReadableDatabase();

        if (FeatureFlags.isUserSourcesEnabled() && FeatureFlags.isUserSourcesVisible()) {
            // Shown only when user sources are both enabled and visible. Its id stays 2147483646
            // after the (int) cast in onGuidedActionClicked, which opens SourceEditFragment with
            // id 0, meaning add mode.
            actions.add(new GuidedAction.Builder(activity)
                    .id(2147483646L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_add))
                    .title(activity.getResources().getString(R.string.setting_sources_playlist_add_title))
                    .description(activity.getResources().getString(R.string.setting_sources_playlist_add_title_description))
                    .editable(false)
                    .hasNext(true)
                    .build()
            );
        }

        // The sort row appears only when SourceDatabase.hasDuplicateSources3 returns true. The
        // three type codes follow the same build, cloud, user order as the enabled and sortable
        // flags passed before them.
        if (SourceDatabase.hasDuplicateSources3(
                db,
                FeatureFlags.isBuildSourcesEnabled(),
                FeatureFlags.isCloudSourcesEnabled(),
                FeatureFlags.isUserSourcesEnabled(),
                FeatureFlags.isBuildSortable(),
                FeatureFlags.isCloudSortable(),
                FeatureFlags.isUserSortable(),
                "PB",
                "PO",
                "P"
        )) {
            actions.add(new GuidedAction.Builder(activity)
                    .id(2147483645L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_sort))
                    .title(activity.getResources().getString(R.string.setting_sources_playlist_sort_title))
                    .description(activity.getResources().getString(R.string.setting_sources_playlist_sort_title_description))
                    .editable(false)
                    .hasNext(true)
                    .build()
            );
        }

        if (FeatureFlags.isBuildSourcesEnabled() && FeatureFlags.isBuildSourcesVisible()) {
            // The row builder below reads some columns by position, so the order of this select
            // list matters. Index 0 is id_source, 1 is name and 2 is url, read with getLong(0),
            // getString(1) and getString(2). Adding or reordering columns shifts those indexes.
            String query = "SELECT id_source, name, url, type, typeapi, enable, id_visual FROM sources WHERE type=? ORDER BY priority";
            Cursor c = db.rawQuery(query, new String[]{"PB"});
            if (c.moveToFirst()) {
                // Every group header in this file uses the same fixed id, so code cannot tell
                // groups apart by id. The title is the group label upper-cased with a trailing
                // colon, for example "BUILD:" for a label of "Build".
                actions.add(
                        new GuidedAction.Builder(activity)
                                .id(-9223372036854775807L)
                                .title(activity.getResources().getString(R.string.setting_sources_playlists_build_group).toUpperCase() + ":")
                                .editable(false)
                                .build()
                );

                // FeatureFlags.isBuildEnabledDefault is read once for the whole group. It sets
                // both the enabled state and the next arrow of every build row.
                boolean hasNext = FeatureFlags.isBuildEnabledDefault();
                // Rewinds the cursor before the isAfterLast loop. Each pass builds one row and
                // advances with moveToNext at the end.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    boolean sourceEnabled = c.getInt(c.getColumnIndex("enable")) == 1;
                    int sourceVisual = c.getInt(c.getColumnIndex("id_visual"));
                    // The id is the negated id_source, for example -5 for source 5, which the
                    // click handler turns back into 5 for SourceDetailFragment. inputType carries
                    // the drawable resource of the type icon, not a keyboard type. The click
                    // handler passes it on as logo_res, and the detail screen uses it as its
                    // guidance icon.
                    actions.add(
                            new GuidedAction.Builder(activity)
                                    .id(-c.getLong(0))
                                    .title(
                                            buildTitle(
                                                    String.valueOf(sourceVisual),
                                                    resolveName(
                                                            activity, sourceEnabled, c.getString(c.getColumnIndex("name"))
                                                    )
                                            )
                                    )
                                    .title(resolveName(activity, sourceEnabled, c.getString(1)))
                                    .description(FeatureFlags.isShowUrlForBuild() ? c.getString(2) : null)
                                    .inputType(getSourceIconRes(c.getString(c.getColumnIndex("type"))))
                                    .icon(buildSourceIcon(activity, c.getString(c.getColumnIndex("type")), sourceEnabled))
                                    .enabled(hasNext)
                                    .hasNext(hasNext)
                                    .build()
                    );
                    c.moveToNext();
                }

                c.close();
            }
        }

        // Built like the build group with three differences. The enabled and next state comes from
        // FeatureFlags.isReturnEnabled. The name goes into buildTitle without resolveName. The URL
        // description depends on the cloud flag.
        if (FeatureFlags.isCloudSourcesEnabled() && FeatureFlags.isCloudSourcesVisible()) {
            String query = "SELECT id_source, name, url, type, typeapi, enable, id_visual FROM sources WHERE type=? ORDER BY priority";
            Cursor c = db.rawQuery(query, new String[]{"PO"});
            if (c.moveToFirst()) {
                actions.add(
                        new GuidedAction.Builder(activity)
                                .id(-9223372036854775807L)
                                .title(activity.getResources().getString(R.string.setting_sources_playlists_operators_group).toUpperCase() + ":")
                                .editable(false)
                                .build()
                );
                boolean hasNext = FeatureFlags.isReturnEnabled();
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    boolean sourceEnabled = c.getInt(c.getColumnIndex("enable")) == 1;
                    int sourceVisual = c.getInt(c.getColumnIndex("id_visual"));
                    actions.add(
                            new GuidedAction.Builder(activity)
                                    .id(-c.getLong(0))
                                    .title(
                                            buildTitle(
                                                    String.valueOf(sourceVisual),
                                                    c.getString(c.getColumnIndex("name"))
                                            )
                                    )
                                    .description(FeatureFlags.isShowUrlForCloud() ? c.getString(2) : null)
                                    .inputType(getSourceIconRes(c.getString(c.getColumnIndex("type"))))
                                    .icon(buildSourceIcon(activity, c.getString(c.getColumnIndex("type")), sourceEnabled))
                                    .enabled(hasNext)
                                    .hasNext(hasNext)
                                    .build()
                    );
                    c.moveToNext();
                }

                c.close();
            }
        }

        if (FeatureFlags.isUserSourcesEnabled() && FeatureFlags.isUserSourcesVisible()) {
            // User rows read every column and look each one up by name, so this query does not
            // depend on column order like the two above.
            String query = "SELECT * FROM sources WHERE type=? ORDER BY priority";
            Cursor c = db.rawQuery(query, new String[]{"P"});
            // The header has its own check. The second moveToFirst below both gates the loop and
            // rewinds the cursor, so an empty result adds neither a header nor any rows.
            if (c.moveToFirst()) {
                actions.add(
                        new GuidedAction.Builder(activity)
                                .id(-9223372036854775807L)
                                .title(activity.getResources().getString(R.string.setting_sources_playlists_users_group).toUpperCase() + ":")
                                .editable(false)
                                .build()
                );
            }
            if (c.moveToFirst()) {
                boolean hasNext = FeatureFlags.isUserEnabledDefault();
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    boolean sourceEnabled = c.getInt(c.getColumnIndex("enable")) == 1;
                    int sourceVisual = c.getInt(c.getColumnIndex("id_visual"));
                    // User rows keep the positive id_source as their id, which routes a click to
                    // SourceEditFragment. Whether the URL appears depends on
                    // FeatureFlags.isShowUrlForUser.
                    actions.add(
                            new GuidedAction.Builder(activity)
                                    .id(c.getLong(c.getColumnIndex("id_source")))
                                    .title(buildTitle(String.valueOf(sourceVisual),
                                            c.getString(c.getColumnIndex("name"))))
                                    .description(FeatureFlags.isShowUrlForUser() ? c.getString(c.getColumnIndex("url")) : null)
                                    .inputType(getSourceIconRes(c.getString(c.getColumnIndex("type"))))
                                    .icon(buildSourceIcon(activity, c.getString(c.getColumnIndex("type")), sourceEnabled))
                                    .enabled(hasNext)
                                    .hasNext(hasNext)
                                    .build()
                    );
                    c.moveToNext();
                }

                c.close();
            }
        }

        return actions;
    }

    /**
     * Maps a type code to its icon resource, ignoring case: "PB" gives the build icon, "PO" the
     * cloud icon, and "P" or any other value the manual icon. A null type throws
     * NullPointerException from equalsIgnoreCase. List rows also store the result in inputType, so
     * the detail screen can show the same icon.
     */
    public static int getSourceIconRes(String sourceType) {
        int res = R.drawable.ic_guideaction_source_channels_manual;
        if (sourceType.equalsIgnoreCase("PB")) {
            res = R.drawable.ic_guideaction_source_channels_build;
        } else if (sourceType.equalsIgnoreCase("PO")) {
            res = R.drawable.ic_guideaction_source_channels_cloud;
        } else if (sourceType.equalsIgnoreCase("P")) {
            res = R.drawable.ic_guideaction_source_channels_manual;
        }
        return res;
    }

    /**
     * Override to populate a list of {@link GuidedAction} items at
     * the beginning of fragment screen entrance.
     *
     * @param actions A list to be populated.
     */
    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // Uses the same static builder that onResume calls to rebuild after a child screen reports
        // a change.
        actions.addAll(buildActions(getActivity()));
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
                getResources().getString(R.string.setting_sources_playlist_title),
                getResources().getString(R.string.setting_sources_playlist_title_description),
                getResources().getString(R.string.setting_sources_title),
                AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_sources_channels)
        );
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The id is narrowed to int for the switch. The add and sort ids fit in an int, and source
        // ids are used the same way. A zero id does nothing.
        int id = (int) action.getId();
        if (id != 0) {
            switch (id) {
                case 2147483646:
                    add(getFragmentManager(), SourceEditFragment.newInstance(0, "", null));
                    break;

                case 2147483645:
                    add(getFragmentManager(), new SourceSortFragment());
                    break;

                default:
                    // Positive ids are user sources and open the edit screen with the row title.
                    // Negative ids are build or cloud sources: they are negated back to their
                    // id_source and open the detail screen, which also gets the icon resource from
                    // the row's inputType. When buildTitle added a "[n] " prefix, the title passed
                    // on includes it.
                    if (action.getId() > 0) {
                        add(getFragmentManager(), SourceEditFragment.newInstance(
                                action.getId(),
                                action.getTitle().toString(),
                                getUrl(Long.valueOf(id))
                        ));
                    } else {
                        add(getFragmentManager(), SourceDetailFragment.newInstance(
                                -action.getId(),
                                action.getTitle().toString(),
                                getUrl(Long.valueOf(id)),
                                action.getInputType()
                        ));
                    }
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        sourcesChanged = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs only when a child screen reported a change. The channels section is cleared before
        // it is loaded, so items from removed or disabled sources do not linger, and the rows are
        // rebuilt from the database.
        if (sourcesChanged) {
            ItemListLiveData.getInstance().clear(MenuSection.channels);
            ItemListLiveData.getInstance().load(MenuSection.channels);

            setActions(buildActions(getActivity()));
        }

        sourcesChanged = false;

        SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getReadableDatabase();
        // The UNION negates id_source for "PO" and "PB" rows, giving the same ids that
        // buildActions assigned, so bindIcon reaches the right row. For example, a cloud source 7
        // binds to row -7 and a user source 7 binds to row 7. Rows with an empty logo keep the
        // type icon from buildSourceIcon.
        Cursor c = db.rawQuery("SELECT id_source, logo, enable FROM sources WHERE type='P'" +
                " UNION SELECT -id_source, logo, enable FROM sources WHERE type='PO' OR type='PB'", null);
        // isAfterLast is true for an empty cursor, so with no sources the loop body never runs.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            long source_id = c.getLong(0);
            String logo_url = c.getString(1);
            boolean sourceEnabled = c.getInt(c.getColumnIndex("enable")) == 1;

            if (!TextUtils.isEmpty(logo_url)) {
                bindIcon(source_id, logo_url, sourceEnabled);
            }
            c.moveToNext();
        }
        c.close();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The content description is set on every start, including when the screen returns from a
        // child screen.
        setDescription(R.string.setting_sources_playlist_content_description);
    }

    /**
     * Loads the icon chosen by getSourceIconRes and passes enabled to DrawableUtils.tintByState,
     * so the tint can follow the source's state. The list, the sort screen and the row builders
     * all use this method.
     */
    public static Drawable buildSourceIcon(Context context, String sourceType, boolean enabled) {
        return DrawableUtils.tintByState(context,
                AppCompatResources.getDrawable(context, getSourceIconRes(sourceType)), enabled);
    }

    // Prefixes the title with "[id] " when source numbers are to be shown.
    public static String buildTitle(String visualId, String name) {
        // The prefix needs both the global AppSettings option and a non-empty id. With the option
        // on, ("3", "News") gives "[3] News"; with it off, "News" is returned as is. Callers pass
        // String.valueOf of an int, which is never empty, so the setting decides. With the prefix
        // on, a null name throws from concat.
        if (AppSettings.isShowSourceNumber(ApplicationBase.getAppContext()) && !TextUtils.isEmpty(visualId)) {
            return "[".concat(visualId).concat("] ").concat(name);
        }
        return name;
    }

    /**
     * Returns the name exactly as given. The context and enabled arguments do not change the
     * result.
     */
    public static String resolveName(Context context, boolean enabled, String name) {
        return name;
    }

    /**
     * Edit screen for one user ("P") source; with id_source 0 it adds a new one instead.
     * buildActions loads the row into the public fields. Row clicks and picker listeners change
     * those fields and the row descriptions, and only Apply writes them back, in one transaction
     * on a worker thread. The LAYOUT_STATE_ and ACTION_ constants share one id space across
     * content rows and button rows, so a single switch in onGuidedActionClicked handles both.
     */
    public static class SourceEditFragment extends SettingsGuidanceFragment {

        static final int LAYOUT_STATE_ENABLE = 3;
        static final int LAYOUT_STATE_USELOGO = 4;
        static final int LAYOUT_STATE_TVGIDMODE = 5;

        static final int LAYOUT_STATE_TYPE = 6;

        static final int LAYOUT_STATE_NAME = 1;
        static final int LAYOUT_STATE_URL = 2;
        static final int LAYOUT_STATE_AUTH_LOGIN = 7;
        static final int LAYOUT_STATE_AUTH_PASSWORD = 8;

        static final int ACTION_APPLY = 9;
        static final int ACTION_DELETE = 10;
        static final int ACTION_PASTE = 14;
        static final int ACTION_SELECTDEVICE = 11;
        static final int ACTION_COPYFILE = 12;
        static final int ACTION_REFRESH = 13;
        static final int LAYOUT_STATE_USERAGENT = 15;

        static final int ACTION_RELOAD = 16;

        /**
         * Working copy of the source row. buildActions fills it from defaults or the database, the
         * handlers change it, and Apply writes it. For a new source, Apply takes a fresh id from
         * SourceDatabase.nextSourceId before inserting.
         */
        public Long sourceId;
        public String url;
        public String login;
        public String password;
        /**
         * Interval in hours. The refreshDescription column stores it in seconds, so 2 hours is
         * saved as 7200.
         */
        public Integer refreshHours;
        public boolean enabled;
        public boolean useLogo;
        public TvgIdMode tvgIdMode;
        public boolean isNew;
        public String typeApi;
        public String catchupType;
        public Long catchupTime;
        public String catchupTemplate;
        public String userAgent;
        public String fromSourceUserAgent;

        /**
         * Ids passed to ActionStylist.setChevronFor in onResume. These rows open
         * ChoiceStepFragment pickers.
         */
        public int[] actionIds = new int[]{
                LAYOUT_STATE_ENABLE,
                LAYOUT_STATE_USELOGO,
                LAYOUT_STATE_TVGIDMODE
        };

        /**
         * Set by onGuidedActionFocused. It is true while Apply, Delete or Paste has focus; Reload
         * does not count.
         */
        public boolean buttonFocused;

        /**
         * Static entry point so the URL dialog callback can reach updateButtons. The clearFocus
         * argument is passed through unchanged.
         */
        public static void refreshButtons(SourceEditFragment f, boolean clearFocus) {
            f.updateButtons(clearFocus);
        }

        /**
         * Description text for the login row: the login itself, or the not_define string when it
         * is null or empty.
         */
        public String getLoginText() {
            return (!TextUtils.isEmpty(login) ?
                    login : getActivity().getResources().getString(R.string.not_define));
        }

        public String getLogin() {
            return login;
        }

        /**
         * Changes the field and the row description together. It assumes the login row exists,
         * which buildActions adds only when FeatureFlags.isInterfaceEnabled is true. updateButtons
         * checks for the row before calling this.
         */
        public void setLogin(String login) {
            this.login = login;
            findActionById(LAYOUT_STATE_AUTH_LOGIN).setDescription(getLoginText());
            notifyActionChanged(findActionPositionById(LAYOUT_STATE_AUTH_LOGIN));
        }

        /**
         * Same rule for the password row: the password itself is the description, and not_define
         * stands in for null or empty.
         */
        public String getPasswordText() {
            return (!TextUtils.isEmpty(password) ?
                    password : getActivity().getResources().getString(R.string.not_define));
        }

        public String getPassword() {
            return password;
        }

        /**
         * Like setLogin, this needs the password row to exist; otherwise findActionById returns
         * null and the call fails.
         */
        public void setPassword(String password) {
            this.password = password;
            findActionById(LAYOUT_STATE_AUTH_PASSWORD).setDescription(getPasswordText());
            notifyActionChanged(findActionPositionById(LAYOUT_STATE_AUTH_PASSWORD));
        }

        /**
         * Returns null when URLs of user sources are hidden, which leaves the URL row without a
         * description. Otherwise it returns the URL, or not_define when the URL is empty.
         */
        public String getUrlText() {
            if (!FeatureFlags.isShowUrlForUser()) {
                return null;
            } else {
                return (!TextUtils.isEmpty(url) ?
                        url : getActivity().getResources().getString(R.string.not_define));
            }
        }

        public String getUrl() {
            return url;
        }

        /**
         * Keeps the field that Apply saves in step with the visible description. A typed, picked,
         * copied or pasted URL all arrive through here.
         */
        public void setUrl(String url) {
            this.url = url;
            findActionById(LAYOUT_STATE_URL).setDescription(getUrlText());
            notifyActionChanged(findActionPositionById(LAYOUT_STATE_URL));
        }

        /**
         * Rows changed through picker screens only update fields, and their descriptions are
         * brought back in line here on resume. Label index 0 is on and 1 is off. The enable row
         * is refreshed only when it exists, which buildActions guarantees only for new sources or
         * when FeatureFlags.showUserEnableRow() is true.
         */
        @Override
        public void onResume() {
            super.onResume();

            GuidedAction enableAction = findActionById(LAYOUT_STATE_ENABLE);
            if (enableAction != null) {
                enableAction.setDescription(Constants.getOnOffLabels()[enabled ? 0 : 1]);
                notifyActionChanged(findActionPositionById(LAYOUT_STATE_ENABLE));
            }

            findActionById(LAYOUT_STATE_USELOGO).setDescription(Constants.getOnOffLabels()[useLogo ? 0 : 1]);
            notifyActionChanged(findActionPositionById(LAYOUT_STATE_USELOGO));

            // Shows the raw typeApi name. The type picker's listener only changes the field, so
            // this refresh is what makes the new choice visible.
            findActionById(LAYOUT_STATE_TYPE).setDescription(typeApi);
            notifyActionChanged(findActionPositionById(LAYOUT_STATE_TYPE));

            ((ActionStylist) getGuidedActionsStylist()).setChevronFor(0, actionIds);

            // A logo URL passed to newInstance replaces the guidance icon through
            // ImageLoaderManager. A null or empty URL keeps the drawable from onCreateGuidance.
            String url = getArguments().getString("logo_url");
            if (!TextUtils.isEmpty(url)) {
                ImageLoaderManager.getInstance().load(url, getGuidanceStylist().getIconView());
            }
        }

        @Override
        public void onStart() {
            super.onStart();

            // updateButtons runs on every start, so credentials embedded in the URL are applied
            // whenever the screen becomes visible. The description then picks add or edit text,
            // using id_source 0 to mean add.
            updateButtons(false);
            showDescription(getString(
                    getArguments().getLong("id_source") == 0 ?
                            R.string.setting_sources_playlist_add_content_description :
                            R.string.setting_sources_playlist_edit_content_description
            ));
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Only the four-argument newInstance stores source_url, so a screen opened with a
            // prefilled URL starts with the URL row selected.
            if (getArguments().containsKey("source_url")) {
                setSelectedActionPosition(findActionPositionById(LAYOUT_STATE_URL));

            }
        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            // Taken from the arguments, so the guidance does not depend on the isNew field, which
            // buildActions sets.
            boolean isNew = getArguments().getLong("id_source") == 0;
            return new GuidanceStylist.Guidance(
                    isNew ? getString(R.string.setting_sources_playlist_add_title) :
                            getArguments().getString("source_name"),
                    getString(isNew ?
                            R.string.setting_sources_playlist_add_title_description :
                            R.string.setting_sources_playlist_edit_title_description
                    ),
                    getString(R.string.setting_sources_playlist_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_source_channels_manual)
            );
        }

        @Override
        public GuidedActionsStylist onCreateButtonActionsStylist() {
            return new ButtonActionsStylist();
        }

        @Override
        public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(ACTION_APPLY)
                    .title(getString(R.string.apply))
                    .build()
            );

            if (!isNew) {
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(ACTION_DELETE)
                        .title(getString(R.string.del))
                        .build()
                );
            } else {
                if (AndroidUtils.hasClipboardText(getActivity())) {
                    actions.add(new GuidedAction.Builder(getActivity())
                            .id(ACTION_PASTE)
                            .title(getString(R.string.paste))
                            .build()
                    );
                }
            }
            if (!isNew && FeatureFlags.isEditAllowed() && AndroidUtils.isHttpUrl(getUrl())) {
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(ACTION_RELOAD)
                        .title(getString(R.string.reload))
                        .build()
                );
            }

        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // Captures values that several cases need before the switch: the name as shown on the
            // name row, the URL field, the guidance title passed first to the pickers, and a
            // writable database handle used by Delete and Apply.
            final Context activity = getActivity();
            final String source_name = findActionById(LAYOUT_STATE_NAME).getDescription().toString();
            final String source_url = getUrl();
            final String title = getGuidanceStylist().getTitleView().getText().toString();
            final SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getWritableDatabase();

            switch ((int) action.getId()) {
                case LAYOUT_STATE_NAME: {
                    // The dialog starts from the name row's description. On confirm only that
                    // description changes; Apply later reads the name back from the row, not from
                    // a field.
                    DialogHelper.showInput(
                            activity,
                            activity.getString(R.string.setting_sources_playlist_name_title),
                            activity.getString(R.string.setting_sources_playlist_name_title_description),
                            "",
                            activity.getResources().getString(R.string.save),
                            activity.getResources().getString(R.string.cancel),
                            findActionById(LAYOUT_STATE_NAME).getDescription().toString(),
                            new DialogHelper.InputCallback() {

                                @Override
                                public boolean validate(String input) {
                                    // Input that AndroidUtils.hasNoQuotes rejects shows a warning,
                                    // and returning false keeps the dialog from confirming.
                                    if (!AndroidUtils.hasNoQuotes(input)) {
                                        ToastUtils.postWarningRes(activity, R.string.invalid_source_name);
                                        return false;
                                    }
                                    return true;
                                }

                                @Override
                                public void onConfirm(String input) {

                                    findActionById(LAYOUT_STATE_NAME).setDescription(input);
                                    notifyActionChanged(findActionPositionById(LAYOUT_STATE_NAME));
                                }

                                @Override
                                public void onCancel() {

                                }
                            }
                    );
                }
                break;
                case LAYOUT_STATE_URL: {

                    DialogHelper.showInput(
                            activity,
                            activity.getResources().getString(R.string.setting_sources_playlist_sourceurl_title),
                            activity.getResources().getString(R.string.setting_sources_playlist_sourceurl_title_description),
                            "",
                            activity.getResources().getString(R.string.save),
                            activity.getResources().getString(R.string.cancel),
                            getUrl(),
                            524305,
                            new DialogHelper.InputCallback() {

                                @Override
                                public boolean validate(String input) {
                                    // Only input that AndroidUtils.isValidPathInput accepts can be
                                    // confirmed. Picked files and pasted text go through the same
                                    // check.
                                    if (!AndroidUtils.isValidPathInput(input)) {
                                        ToastUtils.postWarningRes(activity, R.string.toast_notvalid_urlorfile);
                                        return false;
                                    }
                                    return true;
                                }

                                @Override
                                public void onConfirm(String input) {

                                    // For an http URL the ConnectivityChecks cache is cleared
                                    // first. The field and description are then updated,
                                    // updateButtons derives credentials from the new URL, and
                                    // confirmSave may offer to save a copy through
                                    // SourceSaverWork. Nothing reaches the sources table until
                                    // Apply.
                                    if (AndroidUtils.isHttpUrl(input)) {
                                        ConnectivityChecks.clearCache();
                                    }
                                    setUrl(input);
                                    refreshButtons(SourceEditFragment.this, true);
                                    confirmSave(input);
                                }

                                @Override
                                public void onCancel() {

                                }
                            }
                    );
                }
                break;
                case LAYOUT_STATE_AUTH_LOGIN: {

                    DialogHelper.showInput(
                            activity,
                            activity.getString(R.string.login),
                            activity.getString(R.string.login_description),
                            "",
                            activity.getResources().getString(R.string.save),
                            activity.getResources().getString(R.string.cancel),
                            getLogin(),
                            new DialogHelper.InputCallback() {

                                @Override
                                public boolean validate(String input) {
                                    // Any login is accepted, including an empty one, which then
                                    // shows as not_define.
                                    return true;
                                }

                                @Override
                                public void onConfirm(String input) {
                                    // Only the field and the row change here. Apply writes the
                                    // login because the row exists.
                                    setLogin(input);
                                }

                                @Override
                                public void onCancel() {

                                }
                            }
                    );
                }
                break;
                case LAYOUT_STATE_AUTH_PASSWORD: {
                    DialogHelper.showInput(
                            activity,
                            activity.getString(R.string.password),
                            activity.getString(R.string.password_description),
                            "",
                            activity.getResources().getString(R.string.save),
                            activity.getResources().getString(R.string.cancel),
                            getPassword(),
                            new DialogHelper.InputCallback() {

                                @Override
                                public boolean validate(String input) {
                                    return true;
                                }

                                @Override
                                public void onConfirm(String input) {
                                    // Like the login, the password stays in memory until Apply
                                    // writes it.
                                    setPassword(input);
                                }

                                @Override
                                public void onCancel() {

                                }
                            }
                    );
                }
                break;
                // The choices are m3u and tolkun minus any names in FeatureFlags.getHiddenTypes;
                // names that are not in the list are simply not removed. When typeApi is hidden or
                // unknown, the picker starts at index 0. For example, with m3u hidden, the list is
                // just tolkun and the picker starts there. The listener only sets typeApi, and
                // onResume shows it.
                case LAYOUT_STATE_TYPE: {
                    ArrayList<String> types = new ArrayList<>();
                    types.add(PlaylistSource.SourceType.m3u.name());
                    types.add(PlaylistSource.SourceType.tolkun.name());

                    String[] hideTypes = FeatureFlags.getHiddenTypes();
                    for (String item : hideTypes) {
                        types.remove(item);
                    }

                    int selectedIndex = types.indexOf(typeApi) != -1 ? types.indexOf(typeApi) : 0;
                    ChoiceStepFragment f0 = ChoiceStepFragment.newInstance(
                            title,
                            getResources().getString(R.string.setting_sources_playlist_uselogo_title),
                            getResources().getString(R.string.setting_sources_playlist_uselogo_title_description),
                            getResources().getString(R.string.setting_sources_playlist_uselogo_content_description),
                            R.drawable.ic_guideaction_source_type_channels,
                            null,
                            types.toArray(new String[types.size()]),
                            selectedIndex,
                            null
                    );
                    f0.setListener((position, b) -> {
                        typeApi = types.get(position);
                    });
                    add(getFragmentManager(), f0);
                }
                break;
                // Index 0 of the on/off picker means enabled. The listener updates the field and
                // switches the dependent rows to match. The type row and the enable row itself are
                // left alone; onResume refreshes the enable row's description.
                case LAYOUT_STATE_ENABLE: {
                    ChoiceStepFragment f0 = ChoiceStepFragment.newInstance(
                            title,
                            getResources().getString(R.string.setting_sources_playlist_enable_title),
                            getResources().getString(R.string.setting_sources_playlist_enable_title_description),
                            getResources().getString(R.string.setting_sources_playlist_enable_content_description),
                            R.drawable.ic_guideaction_source_enable,
                            null,
                            enabled,
                            null
                    );
                    f0.setListener(new ChoiceStepFragment.ActionListener() {
                        @Override
                        public void onAction(int index, Bundle extras) {
                            enabled = index == 0;

                            setEnabledById(LAYOUT_STATE_USELOGO, enabled);
                            setEnabledById(LAYOUT_STATE_NAME, enabled);
                            setEnabledById(LAYOUT_STATE_URL, enabled);
                            setEnabledById(LAYOUT_STATE_TVGIDMODE, enabled);
                            setEnabledById(ACTION_COPYFILE, enabled);
                            setEnabledById(ACTION_SELECTDEVICE, enabled);
                            setEnabledById(ACTION_REFRESH, enabled);
                            setEnabledById(LAYOUT_STATE_AUTH_LOGIN, enabled);
                            setEnabledById(LAYOUT_STATE_AUTH_PASSWORD, enabled);
                            setEnabledById(LAYOUT_STATE_USERAGENT, enabled);
                        }
                    });
                    add(getFragmentManager(), f0);

                }
                break;
                // Index 0 turns the logo on. Only the field changes here; onResume updates the
                // description when the picker closes.
                case LAYOUT_STATE_USELOGO: {
                    ChoiceStepFragment f0 = ChoiceStepFragment.newInstance(
                            title,
                            getResources().getString(R.string.setting_sources_playlist_uselogo_title),
                            getResources().getString(R.string.setting_sources_playlist_uselogo_title_description),
                            getResources().getString(R.string.setting_sources_playlist_uselogo_content_description),
                            R.drawable.ic_guideaction_source_logo,
                            null,
                            useLogo,
                            null
                    );
                    f0.setListener(new ChoiceStepFragment.ActionListener() {
                        @Override
                        public void onAction(int index, Bundle extras) {
                            useLogo = index == 0;
                        }
                    });
                    add(getFragmentManager(), f0);
                }
                break;
                // The picker lists every TvgIdMode name with its icon and starts at the current
                // ordinal. The listener maps the chosen index back with getInstanceByIndex and
                // updates the row's icon and description at once, because onResume does not
                // refresh this row.
                case LAYOUT_STATE_TVGIDMODE: {
                    ChoiceStepFragment f0 = ChoiceStepFragment.newInstance(
                            title,
                            getResources().getString(R.string.setting_sources_epg_modetvgid_title),
                            getResources().getString(R.string.setting_sources_epg_modetvgid_title_description),
                            getResources().getString(R.string.setting_sources_epg_modetvgid_content_description),
                            R.drawable.ic_guideaction_source_tvgid,
                            null,
                            tvgIdMode.getArrNames(activity),
                            null,
                            TvgIdMode.getIconsRes(),
                            tvgIdMode.ordinal(),
                            null
                    );
                    f0.setListener(new ChoiceStepFragment.ActionListener() {
                        @Override
                        public void onAction(int index, Bundle extras) {
                            tvgIdMode = TvgIdMode.getInstanceByIndex(index);
                            GuidedAction a = findActionById(LAYOUT_STATE_TVGIDMODE);
                            a.setIcon(tvgIdMode.getIconDrawable(activity));
                            a.setDescription(tvgIdMode.getName(activity));
                            notifyActionChanged(findActionPositionById(LAYOUT_STATE_TVGIDMODE));
                        }
                    });
                    add(getFragmentManager(), f0);
                }
                break;
                // Runs on a new thread behind a progress dialog. The first transaction removes the
                // user source row, every row whose id_list points to it, and the download_checker
                // entry for its URL. The log line and endTransaction run even if a delete throws.
                case ACTION_DELETE: {
                    final ProgressDialog progressDialog = DialogHelper.showProgress(
                            getActivity(),
                            getString(R.string.please_wait),
                            getString(R.string.execution),
                            true,
                            false);

                    new Thread(() -> {
                        db.beginTransactionNonExclusive();
                        try {
                            db.delete("sources", "id_source=? AND type=?", new String[]{sourceId.toString(), "P"});
                            db.delete("sources", "id_list=?", new String[]{sourceId.toString()});
                            db.delete("download_checker", "url=?", new String[]{String.valueOf(url)});

                            db.setTransactionSuccessful();
                        } finally {
                            AndroidUtils.log("ANTERRA:FSourcesPL", "Delete PL:" + source_url);
                            db.endTransaction();
                        }

                        // Cleans up EPG data in EpgDatabase. When a linked EPG source id is found,
                        // its cached file is deleted; for example, id 7 gives "epg_7.gz". A second
                        // transaction then removes the epgsources rows of this list.
                        // getSourceIdByListId must return a non-null string here.
                        final SQLiteDatabase db2 = EpgDatabase.getInstance(getActivity()).getWritableDatabase();
                        String epg_id = EpgDatabase.getSourceIdByListId(getActivity(), sourceId.toString());
                        if (!epg_id.isEmpty()) {
                            StorageUtils.deleteCacheFile("epg_" + epg_id + ".gz");
                        }
                        db2.beginTransactionNonExclusive();
                        try {
                            db2.delete("epgsources", "id_list=?", new String[]{sourceId.toString()});

                            db2.setTransactionSuccessful();

                        } finally {
                            db2.endTransaction();
                        }
                        // Still on the worker thread: cached EPG sources are cleared, this
                        // source's channels are removed from ChannelsLiveData, and groups are
                        // refreshed.
                        EpgDatabase.clearEpgSources(activity);
                        ChannelsLiveData.getInstance().removeSource(sourceId);
                        GroupsLiveData.getInstance(getActivity()).refresh();
                        // UI work is posted only while the fragment still has an activity. The
                        // dialog is cancelled only if the fragment is added and the dialog is
                        // showing. sourcesChanged tells the list to rebuild. The screen then
                        // closes by popping the back stack or, when the stack is empty, by
                        // finishing the activity.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                if (isAdded() && progressDialog != null && progressDialog.isShowing()) {
                                    try {
                                        progressDialog.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                sourcesChanged = true;

                                if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
                                    getFragmentManager().popBackStack();
                                } else if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            });
                        }
                    }
                    ).start();

                }
                break;
                // Validation runs on the UI thread in this order: an empty name focuses the name
                // row; an empty URL focuses the URL row; a new source whose URL
                // EpgDatabase.hasSourceWithUrl already knows also focuses the URL row. Each
                // failure returns before any dialog or thread starts.
                case ACTION_APPLY: {
                    if (TextUtils.isEmpty(source_name)) {
                        ToastUtils.postWarningRes(getActivity(), R.string.empty_playlist_name);
                        setSelectedActionPosition(findActionPositionById(LAYOUT_STATE_NAME));
                        return;
                    } else if (TextUtils.isEmpty(source_url)) {
                        ToastUtils.postWarningRes(getActivity(), R.string.empty_playlist_url);
                        setSelectedActionPosition(findActionPositionById(LAYOUT_STATE_URL));
                        return;
                    } else if (isNew && EpgDatabase.hasSourceWithUrl(getActivity(), source_url)) {
                        ToastUtils.postWarningRes(getActivity(), R.string.empty_playlist_exist);
                        setSelectedActionPosition(findActionPositionById(LAYOUT_STATE_URL));
                        return;
                    }

                    final ProgressDialog progressDialog = DialogHelper.showProgress(
                            getActivity(),
                            getString(R.string.please_wait),
                            getString(R.string.execution),
                            true,
                            false);

                    new Thread(() -> {
                                db.beginTransactionNonExclusive();
                                try {

                                    // Sets the columns shared by insert and update. login and
                                    // password are written only when their rows exist, so with the
                                    // auth group hidden an update leaves stored credentials
                                    // untouched. refreshHours is unboxed for the multiplication,
                                    // so 3 hours becomes 10800.
                                    ContentValues values = new ContentValues();
                                    values.put("name", source_name);
                                    values.put("url", source_url);
                                    if (findActionById(LAYOUT_STATE_AUTH_LOGIN) != null) {
                                        values.put("login", getLogin());
                                    }
                                    if (findActionById(LAYOUT_STATE_AUTH_PASSWORD) != null) {
                                        values.put("password", getPassword());
                                    }
                                    values.put("typeapi", typeApi);
                                    values.put("enable", enabled ? 1 : 0);
                                    values.put("refreshDescription", refreshHours * 3600);
                                    values.put("isuse_logo", useLogo);
                                    values.put("catchup_type", catchupType);
                                    values.put("catchup_time", catchupTime);
                                    values.put("catchup_template", catchupTemplate);
                                    values.put("mode_tvgid", tvgIdMode.getKey());
                                    values.put("useragent_items", userAgent);
                                    // A new row gets a fresh id from SourceDatabase.nextSourceId
                                    // and a visual number one past the count of all P, PO and PB
                                    // rows. For example, with 4 sources id_visual is 5 and the
                                    // name becomes the manual label plus " #5", replacing the name
                                    // put above. priority is 1000 plus the id, so id 12 gives
                                    // 1012. Type "P" and visible 1 place it in the user group.
                                    if (isNew) {
                                        sourceId = SourceDatabase.nextSourceId(activity);

                                        int sourceCount = 1;
                                        Cursor c = db.rawQuery("SELECT count(*) FROM sources WHERE type='P'" +
                                                " OR type='PO' OR type='PB'", null);
                                        if (c.moveToFirst()) {
                                            sourceCount = c.getInt(0) + 1;
                                        }
                                        c.close();
                                        String source_name_ = getString(R.string.source_channels_manual).concat(" #").concat(Integer.toString(sourceCount));

                                        values.put("name", source_name_);
                                        values.put("id_visual", sourceCount);
                                        values.put("type", "P");
                                        values.put("id_source", sourceId);
                                        values.put("visible", 1);
                                        values.put("priority", 1000 + sourceId);

                                        db.insert("sources", null, values);

                                    } else {
                                        // Updates only the user row with this id. An exception
                                        // from update is caught and printed, and the transaction
                                        // is still marked successful afterwards.
                                        try {
                                            db.update("sources", values, "id_source=? AND type=?",
                                                    new String[]{sourceId.toString(), "P"});
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    db.setTransactionSuccessful();

                                } finally {
                                    AndroidUtils.log("ANTERRA:FSourcesPL", "New/update PL:" + source_url);
                                    // The log line, endTransaction and a ChannelsLiveData refresh
                                    // run whether or not the transaction committed.
                                    db.endTransaction();
                                    ChannelsLiveData.getInstance().refresh();
                                }
                                // After the transaction, groups are refreshed and the channels of
                                // sourceId are reloaded. For a new source this is the id assigned
                                // during the insert.
                                GroupsLiveData.getInstance(getActivity()).refresh();
                                ChannelsLiveData.getInstance().reloadSource(sourceId);
                                if (getActivity() != null) {
                                    // Closes the screen the same way as Delete: it cancels the
                                    // dialog if shown, raises sourcesChanged, then pops the back
                                    // stack or finishes the activity.
                                    getActivity().runOnUiThread(() -> {
                                        if (isAdded() && progressDialog != null && progressDialog.isShowing()) {
                                            try {
                                                progressDialog.cancel();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        sourcesChanged = true;

                                        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
                                            getFragmentManager().popBackStack();
                                        } else if (getActivity() != null) {
                                            getActivity().finish();
                                        }

                                    });
                                }
                            }
                    ).start();

                }
                break;
                // The dialog starts from the current hours. On confirm, input that
                // Integer.parseInt rejects, such as an empty string or "2h", sets the interval to
                // 0. "12" sets 12, which Apply saves as 43200 seconds. The row description shows
                // the resulting number.
                case ACTION_REFRESH: {
                    DialogHelper.showInput(
                            activity,
                            activity.getResources().getString(R.string.setting_sources_playlist_refresh_title),
                            activity.getResources().getString(R.string.setting_sources_playlist_refresh_title_description),
                            "",
                            activity.getResources().getString(R.string.save),
                            activity.getResources().getString(R.string.cancel),
                            String.valueOf(refreshHours),
                            2,
                            new DialogHelper.InputCallback() {

                                @Override
                                public boolean validate(String input) {
                                    return true;
                                }

                                @Override
                                public void onConfirm(String input) {
                                    try {
                                        refreshHours = Integer.parseInt(input);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        refreshHours = 0;
                                    }

                                    findActionById(ACTION_REFRESH).setDescription(
                                            String.valueOf(refreshHours)
                                    );
                                    notifyActionChanged(findActionPositionById(ACTION_REFRESH));
                                }

                                @Override
                                public void onCancel() {
                                }
                            }
                    );
                }
                break;
                // Opens the storage picker, filtered by "m3u|m3u8" and starting from the current
                // URL. A picked file's path is dir plus "/" plus the name. If isValidPathInput
                // rejects it, a warning shows and the picker stays open. Otherwise the picker is
                // popped and the path becomes the URL through setUrl.
                case ACTION_SELECTDEVICE: {
                    ToastUtils.postInfoRes(activity, R.string.toast_load_from_file);
                    StoragePickerFragment fragment = StoragePickerFragment.newInstance(
                            getGuidanceStylist().getTitleView().getText().toString(),
                            getString(R.string.setting_sources_playlist_sourceselectfile_title),
                            getString(R.string.setting_sources_playlist_sourceselectfile_title_description),
                            getString(R.string.setting_sources_playlist_sourceselectfile_content_description),
                            "m3u|m3u8",
                            source_url
                    );
                    fragment.setFileSelectionListener(new StoragePickerFragment.FileSelectionListener() {
                        @Override
                        public void onFileSelected(File dir, FileBrowser.FileItem item) {
                            String fileURL = dir.toString() + "/" + item.getName();
                            if (!AndroidUtils.isValidPathInput(fileURL)) {
                                ToastUtils.postWarningRes(activity, R.string.toast_notvalid_urlorfile);
                                return;
                            }
                            getFragmentManager().popBackStack();
                            setUrl(fileURL);
                        }

                        @Override
                        public void onFileLongClick(File dir, FileBrowser.FileItem item) {
                        }
                    });
                    add(getFragmentManager(), fragment);
                }
                break;
                // Uses the same picker and validation as selecting a file, but the chosen file is
                // copied into the saved playlist location. The copy's absolute path becomes the
                // URL, and the original file is left in place.
                case ACTION_COPYFILE: {
                    StoragePickerFragment fragment = StoragePickerFragment.newInstance(
                            getGuidanceStylist().getTitleView().getText().toString(),
                            getString(R.string.setting_sources_playlist_sourcecopyfile_title),
                            getString(R.string.setting_sources_playlist_sourcecopyfile_title_description),
                            getString(R.string.setting_sources_playlist_sourcecopyfile_content_description),
                            "m3u|m3u8",
                            source_url
                    );
                    fragment.setFileSelectionListener(new StoragePickerFragment.FileSelectionListener() {
                        @Override
                        public void onFileSelected(File dir, FileBrowser.FileItem item) {
                            String fileURL = dir.toString() + "/" + item.getName();
                            if (!AndroidUtils.isValidPathInput(fileURL)) {
                                ToastUtils.postWarningRes(activity, R.string.toast_notvalid_urlorfile);
                                return;
                            }
                            getFragmentManager().popBackStack();

                            String name = item.getName();
                            File source = new File(dir, name);
                            File out = null;

                            // Copy name pattern: "list.m3u" becomes "list-copy{s}.m3u". "{s}" is
                            // then filled with 1, 2 and so on until StorageUtils.getSavedPlaylistFile gives a
                            // file that does not exist. The first free name gets the copy and
                            // becomes the URL. Every occurrence of the extension with its dot in
                            // the name is replaced.
                            String filenameE = StringUtils.getFileExtension(name);
                            name = name.replace(".".concat(filenameE),
                                    "-copy{s}.".concat(filenameE));

                            boolean exist = true;
                            Integer i = 1;
                            while (exist) {
                                out = StorageUtils.getSavedPlaylistFile(name.replace("{s}", i.toString()));
                                if (!out.exists()) {
                                    exist = false;
                                    AndroidUtils.copyFile(source, out);
                                }
                                i++;
                            }
                            // The loop assigns out on every pass, so after it ends out holds the
                            // first name that did not exist.
                            if (out != null) {
                                setUrl(out.getAbsolutePath());
                            }
                        }

                        @Override
                        public void onFileLongClick(File dir, FileBrowser.FileItem item) {
                        }
                    });

                    add(getFragmentManager(), fragment);
                }
                break;
                // Reads the clipboard at click time. Text that isValidPathInput accepts replaces
                // the URL through setUrl; anything else shows the invalid warning. Unlike a typed
                // URL, a paste neither clears the connectivity cache nor calls updateButtons.
                case ACTION_PASTE: {
                    if (AndroidUtils.hasClipboardText(activity)) {
                        String url = AndroidUtils.getClipboardText(activity);
                        if (AndroidUtils.isValidPathInput(url)) {
                            setUrl(url);
                        } else {
                            ToastUtils.postWarningRes(activity, R.string.toast_notvalid_urlorfile);
                        }
                    }
                }
                break;
                // The dialog gets both the custom user agent and the one stored from the source.
                // Confirm keeps the input in userAgent and updates the row, showing the def string
                // for empty input. Apply saves the value.
                case LAYOUT_STATE_USERAGENT: {
                    DialogHelper.showInput(
                            activity,
                            activity.getString(R.string.setting_sources_playlist_useragent_title),
                            activity.getString(R.string.setting_sources_playlist_useragent_title_description),
                            getUserAgentText(),
                            activity.getString(R.string.save),
                            activity.getString(R.string.cancel),
                            userAgent,
                            fromSourceUserAgent,
                            1,
                            new DialogHelper.InputCallback() {

                                @Override
                                public boolean validate(String input) {
                                    return true;
                                }

                                @Override
                                public void onConfirm(String input) {
                                    userAgent = input;
                                    findActionById(LAYOUT_STATE_USERAGENT).setDescription(getUserAgentText());
                                    notifyActionChanged(findActionPositionById(LAYOUT_STATE_USERAGENT));
                                }

                                @Override
                                public void onCancel() {

                                }
                            }
                    );
                }
                break;
                case ACTION_RELOAD: {
                    // Offers to save the current URL through confirmSave, the same path a
                    // confirmed URL edit takes.
                    confirmSave(getUrl());
                }
                break;
                default:
                    break;
            }
        }

        @Override
        public void onGuidedActionFocused(GuidedAction action) {
            super.onGuidedActionFocused(action);
            boolean isButtonFocused = action.getId() == ACTION_APPLY ||
                    action.getId() == ACTION_DELETE ||
                    action.getId() == ACTION_PASTE;
            buttonFocused = isButtonFocused;
        }

        /**
         * Asks before saving. On confirm it enqueues SourceSaverWork with the URL, the name shown
         * on the name row at call time, and Constants.DEFAULT_DIR. Nothing happens when the
         * fragment is detached, there is no activity, or FeatureFlags.isEditAllowed is false.
         * Cancel and dismiss do nothing.
         */
        public void confirmSave(final String sourceUrl) {
            final Context activity = getActivity();
            if (isAdded() && activity != null && FeatureFlags.isEditAllowed()) {
                final String source_name = findActionById(LAYOUT_STATE_NAME).getDescription().toString();
                DialogHelper.showConfirm(activity,
                        activity.getResources().getString(R.string.savesource_title),
                        activity.getResources().getString(R.string.savesource_title_description),
                        activity.getResources().getString(R.string.save),
                        activity.getResources().getString(R.string.cancel),
                        new DialogHelper.ActionCallback() {
                            @Override
                            public void onConfirm() {
                                SourceSaverWork.enqueue(sourceUrl, source_name, Constants.DEFAULT_DIR);
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
            }
        }

        /**
         * Row text for the user agent: the custom value, or the def string when it is null or
         * empty.
         */
        public String getUserAgentText() {
            return (!TextUtils.isEmpty(userAgent) ?
                    userAgent : getActivity().getResources().getString(R.string.def));
        }

        /**
         * Acts only when both credential rows exist and login and password are both non-empty. It
         * then asks HttpHelper.parseUserInfo for credentials embedded in the URL. If it finds a
         * pair, that pair overwrites the fields and both rows are locked; if not, both rows are
         * unlocked.
         */
        public final void updateButtons(boolean clearFocus) {
            GuidedAction a = findActionById(LAYOUT_STATE_AUTH_LOGIN);
            GuidedAction b = findActionById(LAYOUT_STATE_AUTH_PASSWORD);
            if (a != null && b != null && !TextUtils.isEmpty(getLogin()) && !TextUtils.isEmpty(getPassword())) {
                Pair<String, String> pair = HttpHelper.parseUserInfo(getUrl());

                if (pair != null) {
                    setLogin(pair.first);
                    setPassword(pair.second);
                    a.setEnabled(false);
                    b.setEnabled(false);
                } else {
                    a.setEnabled(true);
                    b.setEnabled(true);
                }

            }
        }

        /**
         * Id 0 opens add mode; any other id must be the id_source of a "P" row. Without
         * source_url, a new source starts with an empty URL.
         */
        public static SourceEditFragment newInstance(long sourceId, String sourceName, String logoUrl) {
            SourceEditFragment ret = new SourceEditFragment();
            Bundle args = new Bundle();
            args.putLong("id_source", sourceId);
            args.putString("source_name", sourceName);
            args.putString("logo_url", logoUrl);
            ret.setArguments(args);
            return ret;
        }

        /**
         * Also stores source_url. buildActions uses it as the starting URL, and onViewCreated uses
         * it to preselect the URL row. For an existing source, the URL from the database replaces
         * it.
         */
        public static SourceEditFragment newInstance(long sourceId, String sourceName, String sourceUrl, String logoUrl) {
            SourceEditFragment ret = new SourceEditFragment();
            Bundle args = new Bundle();
            args.putLong("id_source", sourceId);
            args.putString("source_name", sourceName);
            args.putString("source_url", sourceUrl);
            args.putString("logo_url", logoUrl);
            ret.setArguments(args);
            return ret;
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            // buildActions also fills every field, so it must run before anything reads them.
            actions.addAll(buildActions());
            buttonFocused = false;

            final FragmentActivity activity = getActivity();

            // On API levels above 22, WRITE_EXTERNAL_STORAGE is requested with request code 0 when
            // checkSelfPermission does not return 0, which is PackageManager.PERMISSION_GRANTED.
            // The result is not awaited before the screen continues.
            if (Build.VERSION.SDK_INT > 22) {
                if (ContextCompat.checkSelfPermission(activity,
                        "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                    ActivityCompat.requestPermissions(activity,
                            new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
                            0);
                }
            }
        }

        /**
         * Sets the stylist layout, resets every field to its default, loads the row for an
         * existing source, and then builds the rows in screen order. The order is: enable
         * (conditional), logo, tvg-id mode (existing only), user agent (flag), refresh,
         * data-source header, type, name, URL, file rows (new only), and the auth group (flag).
         * Because it resets the fields, calling it again discards unsaved edits.
         */
        public final List<GuidedAction> buildActions() {
            ActionStylist actionStylist = (ActionStylist) getGuidedActionsStylist();
            actionStylist.setLayoutMode(1);
            actionStylist.setLayoutIds(8,
                    new int[] {
                            LAYOUT_STATE_ENABLE,
                            LAYOUT_STATE_USELOGO,
                            LAYOUT_STATE_TVGIDMODE,
                            LAYOUT_STATE_TYPE}
            );

            actionStylist.setLayoutIds(5,
                    new int[] {
                            ACTION_SELECTDEVICE,
                            ACTION_COPYFILE}
            );

            final Context activity = getActivity();
            List<GuidedAction> actions = new ArrayList<>();
            actions.add(ApplicationBase.buildBlankAction(activity));
            actions.add(ApplicationBase.buildSecondaryAction(activity));

            final SQLiteDatabase db = SourceDatabase.getInstance(activity).getReadableDatabase();

            // isNew is true only for id 0. For a new source, sourceId is replaced below by a
            // reserved id, so later code must use isNew, not sourceId, to tell add from edit.
            isNew = (sourceId = getArguments().getLong("id_source")) == 0;
            String name = "";
            if (getArguments().containsKey("source_url")) {
                url = getArguments().getString("source_url");
            } else {
                url = "";
            }
            login = "";
            password = "";
            refreshHours = 0;
            enabled = true;
            useLogo = true;
            tvgIdMode = TvgIdMode.getDefault();
            typeApi = PlaylistSource.SourceType.m3u.name();
            catchupType = "";
            catchupTime = 0l;
            catchupTemplate = "";
            userAgent = "";
            fromSourceUserAgent = "";
            boolean notearly = false;

            if (isNew) {
                // The default name uses one more than the count of sources of all three types, for
                // example the manual label plus " #3" when two exist. Apply recomputes the same
                // count.
                int source_count = 1;
                Cursor c = db.rawQuery("SELECT count(*) FROM sources WHERE type='P'" +
                        " OR type='PO' OR type='PB'", null);
                if (c.moveToFirst()) {
                    source_count = c.getInt(0) + 1;
                }
                c.close();

                sourceId = SourceDatabase.nextSourceId(activity);
                name = getString(R.string.source_channels_manual).concat(" #").concat(source_count + "");
            } else {
                // Loads only a "P" row with this id. If none matches, the defaults set above
                // remain.
                Cursor c = db.rawQuery("SELECT * from sources WHERE type=? AND id_source=?",
                        new String[]{"P", sourceId.toString()});
                if (c.moveToFirst()) {
                    name = c.getString(c.getColumnIndex("name"));
                    url = c.getString(c.getColumnIndex("url"));
                    login = c.getString(c.getColumnIndex("login"));
                    password = c.getString(c.getColumnIndex("password"));
                    typeApi = c.getString(c.getColumnIndex("typeapi"));
                    enabled = c.getInt(c.getColumnIndex("enable")) == 1;
                    useLogo = c.getInt(c.getColumnIndex("isuse_logo")) == 1;
                    try {
                        // refreshDescription holds seconds and is cut to whole hours by integer
                        // division, so 5400 becomes 1. If the column is absent,
                        // getColumnIndexOrThrow throws and the interval falls back to 1 hour.
                        refreshHours = c.getInt(c.getColumnIndexOrThrow("refreshDescription")) / 3600;
                    } catch (Exception e) {
                        refreshHours = 1;
                    }

                    catchupType = c.getString(c.getColumnIndex("catchup_type"));
                    catchupTime = c.getLong(c.getColumnIndex("catchup_time"));
                    catchupTemplate = c.getString(c.getColumnIndex("catchup_template"));
                    userAgent = StringUtils.orEmpty(c.getString(c.getColumnIndex("useragent_items")));
                    fromSourceUserAgent = StringUtils.orEmpty(c.getString(c.getColumnIndex("useragent_items_fromsource")));
                    tvgIdMode = TvgIdMode.getInstance(c.getString(c.getColumnIndex("mode_tvgid")));
                    // notearly is true only when last_modifed is positive. The name row is enabled
                    // only then and only while the source is enabled, so a new source's name row
                    // starts disabled.
                    notearly = c.getLong(c.getColumnIndex("last_modifed")) > 0l;

                }
                c.close();
            }

            // A new source always gets a visible, enabled enable row. For an existing source,
            // visibility and enabled state come from two separate flags.
            boolean enableRowVisible = isNew || FeatureFlags.showUserEnableRow();
            boolean enableRowEnabled = isNew || FeatureFlags.isUserEnableRowEnabled();

            if (enableRowVisible) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(LAYOUT_STATE_ENABLE)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_enable))
                        .title(getResources().getString(R.string.setting_sources_playlist_enable_title))
                        .description(enabled ? getString(R.string.on) : getString(R.string.off))
                        .enabled(enableRowEnabled)
                        .build()
                );
            }

            // Setting rows are enabled only while the source is enabled; the enable picker's
            // listener switches them later.
            actions.add(new GuidedAction.Builder(activity)
                    .id(LAYOUT_STATE_USELOGO)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_logo))
                    .title(getResources().getString(R.string.setting_sources_playlist_uselogo_title))
                    .description(useLogo ? getString(R.string.on) : getString(R.string.off))
                    .enabled(enabled)
                    .build()
            );

            if (!isNew) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(LAYOUT_STATE_TVGIDMODE)
                        .icon(tvgIdMode.getIconDrawable(activity))
                        .title(getResources().getString(R.string.setting_sources_epg_modetvgid_title))
                        .description(tvgIdMode.getName(activity))
                        .enabled(enabled)
                        .build()
                );
            }

            if (FeatureFlags.isUserAgentEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(LAYOUT_STATE_USERAGENT)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_useragent))
                        .title(getResources().getString(R.string.setting_sources_playlist_useragent_title))
                        .description(getUserAgentText())
                        .enabled(enabled)
                        .build()
                );
            }

            actions.add(new GuidedAction.Builder(activity)
                    .id(ACTION_REFRESH)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_notearly))
                    .title(getResources().getString(R.string.setting_sources_playlist_refresh_title))
                    .description(refreshHours.toString())
                    .enabled(enabled)
                    .build()
            );

            final String userPrefix = getString(R.string.setting_datasource_group).toUpperCase() + ":";
            actions.add(new GuidedAction.Builder(activity)
                    .id(-9223372036854775807L)
                    .title(userPrefix)
                    .build()
            );

            ArrayList<String> types = new ArrayList<>();
            types.add(PlaylistSource.SourceType.m3u.name());
            types.add(PlaylistSource.SourceType.tolkun.name());

            String[] hideTypes = FeatureFlags.getHiddenTypes();
            for (String item : hideTypes) {
                types.remove(item);
            }

            // Enabled only when more than one type remains after hiding. With tolkun hidden, only
            // m3u is left and the row cannot be changed. The description is typeApi even when that
            // type is hidden.
            actions.add(new GuidedAction.Builder(activity)
                    .id(LAYOUT_STATE_TYPE)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_type_channels))
                    .title(getResources().getString(R.string.setting_sources_playlist_typeapi_title))
                    .description(typeApi)
                    .enabled(types.size() > 1)
                    .build()
            );

            actions.add(new GuidedAction.Builder(activity)
                    .id(LAYOUT_STATE_NAME)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_name))
                    .title(getResources().getString(R.string.setting_sources_playlist_name_title))
                    .description(name)
                    .enabled(notearly && enabled)
                    .build()
            );

            // No enabled flag is set here, so the URL row does not follow the source's state at
            // load time. The enable picker's listener still switches it afterwards.
            actions.add(new GuidedAction.Builder(activity)
                    .id(LAYOUT_STATE_URL)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_url))
                    .title(getResources().getString(R.string.setting_sources_playlist_sourceurl_title))
                    .description(getUrlText())
                    .build()
            );

            // File selection and copy rows exist only in add mode. setEnabledById in the enable
            // listener names them either way.
            if (isNew) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(ACTION_SELECTDEVICE)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_file))
                        .title(getResources().getString(R.string.setting_sources_playlist_sourceselectfile_title))
                        .description(getResources().getString(R.string.setting_sources_playlist_sourceselectfile_title_description))
                        .enabled(enabled)
                        .build()
                );
                actions.add(new GuidedAction.Builder(activity)
                        .id(ACTION_COPYFILE)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_file_clone))
                        .title(getResources().getString(R.string.setting_sources_playlist_sourcecopyfile_title))
                        .description(getResources().getString(R.string.setting_sources_playlist_sourcecopyfile_title_description))
                        .enabled(enabled)
                        .build()
                );
            }

            // Shown only when FeatureFlags.isInterfaceEnabled is true. The auth type and key rows
            // are fixed text, disabled and built without ids. Login and password follow the
            // source's enabled state, and Apply writes them only because these rows exist.
            if (FeatureFlags.isInterfaceEnabled()) {
                String privatePrefix = getActivity().getString(R.string.setting_auth_group).toUpperCase() + ":";
                actions.add(new GuidedAction.Builder(activity)
                        .id(-9223372036854775807L)
                        .title(privatePrefix)
                        .build()
                );

                actions.add(new GuidedAction.Builder(activity)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_type))
                        .title(activity.getString(R.string.setting_sources_authtype_title))
                        .description(activity.getString(R.string.auth_type_base))
                        .enabled(false)
                        .build()
                );

                actions.add(new GuidedAction.Builder(activity)
                        .id(LAYOUT_STATE_AUTH_LOGIN)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_login))
                        .title(getResources().getString(R.string.setting_sources_authlogin_title))
                        .description(getLoginText())
                        .enabled(enabled)
                        .build()
                );

                actions.add(new GuidedAction.Builder(activity)
                        .id(LAYOUT_STATE_AUTH_PASSWORD)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_pass))
                        .title(getResources().getString(R.string.setting_sources_authpassword_title))
                        .description(getPasswordText())
                        .enabled(enabled)
                        .build()
                );

                actions.add(new GuidedAction.Builder(activity)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_key))
                        .title(activity.getString(R.string.setting_sources_authkey_title))
                        .description(getActivity().getResources().getString(R.string.not_define))
                        .enabled(false)
                        .build()
                );

            }

            return actions;
        }

    }

    /**
     * Settings screen for a build or cloud source, opened with its positive id_source. Each change
     * goes to the sources table as soon as a picker or dialog confirms; there is no apply button.
     * User agent, refresh and credential changes set detailChanged, which onDestroy consumes.
     * Enable, logo and tvg-id changes set the outer sourcesChanged so the list rebuilds.
     */
    public static class SourceDetailFragment extends SettingsGuidanceFragment {
        static final int LAYOUT_STATE_ENABLE = 1;
        static final int LAYOUT_STATE_USELOGO = 2;
        static final int LAYOUT_STATE_TVGIDMODE = 3;
        static final int LAYOUT_STATE_REFRESH = 4;
        static final int LAYOUT_STATE_AUTH_LOGIN = 5;
        static final int LAYOUT_STATE_AUTH_PASSWORD = 6;
        static final int LAYOUT_STATE_USERAGENT = 7;

        public String login;
        public String password;
        public long sourceId = 0;
        public String userAgent = "";
        public String userAgentFromSource = "";

        /**
         * Static. It is reset in onCreateGuidance and consumed in onDestroy, so the source's
         * channels are reloaded once when the screen goes away.
         */
        public static boolean detailChanged;

        /**
         * Ids passed to setChevronFor after each rebuild in onResume.
         */
        public int[] actionIds = new int[]{
                LAYOUT_STATE_ENABLE,
                LAYOUT_STATE_USELOGO,
                LAYOUT_STATE_TVGIDMODE
        };

        /**
         * The list row's inputType arrives here as logo_res and is used as a drawable resource for
         * the guidance icon. A non-empty logoUrl is loaded over it in onResume.
         */
        public static SourceDetailFragment newInstance(long sourceId, String sourceName, String logoUrl, int inputType) {
            SourceDetailFragment fragment = new SourceDetailFragment();
            Bundle args = new Bundle();
            args.putLong("id_source", sourceId);
            args.putString("name_source", sourceName);
            args.putString("logo_url", logoUrl);
            args.putInt("logo_res", inputType);
            fragment.setArguments(args);
            return fragment;
        }

        public String getUserAgentText() {
            return (!TextUtils.isEmpty(userAgent) ?
                    userAgent : getActivity().getResources().getString(R.string.def));
        }

        public String getLoginText() {
            return (!TextUtils.isEmpty(login) ?
                    login : getActivity().getResources().getString(R.string.not_define));
        }

        public String getLogin() {
            return login;
        }

        public void setLogin(String login) {
            this.login = login;
            findActionById(LAYOUT_STATE_AUTH_LOGIN).setDescription(getLoginText());
            notifyActionChanged(findActionPositionById(LAYOUT_STATE_AUTH_LOGIN));
        }

        public String getPasswordText() {
            return (!TextUtils.isEmpty(password) ?
                    password : getActivity().getResources().getString(R.string.not_define));
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
            findActionById(LAYOUT_STATE_AUTH_PASSWORD).setDescription(getPasswordText());
            notifyActionChanged(findActionPositionById(LAYOUT_STATE_AUTH_PASSWORD));
        }

        @Override
        public void onResume() {
            super.onResume();

            // Rebuilds every row from the database on each resume, so values written by picker
            // listeners appear when the picker closes. The enable listener also calls onResume
            // directly for this reason.
            setActions(buildActions());
            ((ActionStylist) getGuidedActionsStylist()).setChevronFor(0, actionIds);

            String url = getArguments().getString("logo_url");
            if (!TextUtils.isEmpty(url)) {
                ImageLoaderManager.getInstance().load(url, getGuidanceStylist().getIconView());
            }
        }

        @Override
        public void onStart() {
            super.onStart();

            setDescription(R.string.setting_sources_playlist_edit_content_description);
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            detailChanged = false;

            Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_middleware_operator);
            // The stored resource may fail to resolve. In that case the exception is printed and
            // the default operator icon is kept.
            if (getArguments() != null && getArguments().containsKey("logo_res")) {
                try {
                    icon = AppCompatResources.getDrawable(getActivity(), getArguments().getInt("logo_res"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return new GuidanceStylist.Guidance(
                    getArguments().getString("name_source"),
                    getResources().getString(R.string.setting_sources_playlist_edit_title_description),
                    getResources().getString(R.string.setting_sources_playlist_title),
                    icon
            );
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // Reloads once per screen and clears the flag first, so a later instance does not
            // reload again for the same change.
            if (detailChanged) {
                detailChanged = false;

                ChannelsLiveData.getInstance().reloadSource(sourceId);
            }
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

            actions.addAll(buildActions());
        }

        /**
         * Reads the source row by id and builds the rows. It keeps only login, password, the two
         * user agents and sourceId in fields. If the row is missing, the defaults remain: enabled,
         * logo on, default tvg-id mode, 0 hours and an empty type.
         */
        public final List<GuidedAction> buildActions() {
            ActionStylist actionStylist = (ActionStylist) getGuidedActionsStylist();
            actionStylist.setLayoutMode(1);
            actionStylist.setLayoutIds(0,
                    new int[] {
                            LAYOUT_STATE_ENABLE
                    }
            );

            final Context activity = getActivity();
            List<GuidedAction> actions = new ArrayList<>();
            actions.add(ApplicationBase.buildBlankAction(activity));
            actions.add(ApplicationBase.buildSecondaryAction(activity));

            sourceId = getArguments().getLong("id_source", 0);

            boolean enabled = true;
            boolean useLogo = true;
            Integer refreshHours_ = 0;
            TvgIdMode tvgIdMode = TvgIdMode.getDefault();
            userAgent = "";
            userAgentFromSource = "";
            login = "";
            password = "";
            String sourceType = "";

            // HttpHelper.parseUserInfo is applied to the name argument. When it returns a pair,
            // login and password come from it instead of the database, and both credential rows
            // are disabled.
            Pair<String, String> pair = HttpHelper.parseUserInfo(getArguments().getString("name_source"));
            SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getReadableDatabase();
            Cursor c = db.rawQuery("SELECT * FROM sources WHERE id_source=" + sourceId, null);
            if (c.moveToFirst()) {
                enabled = c.getInt(c.getColumnIndex("enable")) == 1;
                useLogo = c.getInt(c.getColumnIndex("isuse_logo")) == 1;
                // Converts seconds to hours by integer division: 7200 shows as 2 and 5000 as 1.
                refreshHours_ = c.getInt(c.getColumnIndex("refreshDescription")) / 3600;

                login = pair != null ? pair.first : c.getString(c.getColumnIndex("login"));
                password = pair != null ? pair.second : c.getString(c.getColumnIndex("password"));
                tvgIdMode = TvgIdMode.getInstance(c.getString(c.getColumnIndex("mode_tvgid")));
                userAgent = StringUtils.orEmpty(c.getString(c.getColumnIndex("useragent_items")));
                userAgentFromSource = StringUtils.orEmpty(c.getString(c.getColumnIndex("useragent_items_fromsource")));
                sourceType = c.getString(c.getColumnIndex("type"));
            }
            c.close();

            // The enable row and auth group use the general flags, which are replaced by the
            // build-specific ones for "PB" sources. An unknown id leaves the type empty, so the
            // general flags apply.
            boolean enableRow = FeatureFlags.showEnableRow();
            boolean enableRowEnabled = FeatureFlags.isEnableRowEnabled();
            boolean authGroup = FeatureFlags.showAuthGroup();

            if (sourceType.equals("PB")) {
                enableRow = FeatureFlags.showEnableRowBuild();
                enableRowEnabled = FeatureFlags.isEnableRowEnabledBuild();
                authGroup = FeatureFlags.showAuthGroupBuild();
            }

            if (enableRow) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(LAYOUT_STATE_ENABLE)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_enable))
                        .title(getResources().getString(R.string.setting_sources_playlist_enable_title))
                        .description(enabled ? getString(R.string.on) : getString(R.string.off))
                        .enabled(enableRowEnabled)
                        .hasNext(enableRowEnabled)
                        .build()
                );
            }

            // use logo
            actions.add(new GuidedAction.Builder(activity)
                    .id(LAYOUT_STATE_USELOGO)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_logo))
                    .title(getResources().getString(R.string.setting_sources_playlist_uselogo_title))
                    .description(useLogo ? getString(R.string.on) : getString(R.string.off))
                    .hasNext(true)
                    .enabled(enabled)
                    .build()
            );

            actions.add(new GuidedAction.Builder(activity)
                    .id(LAYOUT_STATE_TVGIDMODE)
                    .icon(tvgIdMode.getIconDrawable(activity))
                    .title(getResources().getString(R.string.setting_sources_epg_modetvgid_title))
                    .description(tvgIdMode.getName(activity))
                    .hasNext(true)
                    .enabled(enabled)
                    .build()
            );

            if (FeatureFlags.isUserAgentRowShown()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(LAYOUT_STATE_USERAGENT)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_useragent))
                        .title(getResources().getString(R.string.setting_sources_playlist_useragent_title))
                        .description(getUserAgentText())
                        .enabled(enabled)
                        .build()
                );
            }

            actions.add(new GuidedAction.Builder(activity)
                    .id(LAYOUT_STATE_REFRESH)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_notearly))
                    .title(getResources().getString(R.string.setting_sources_playlist_refresh_title))
                    .description(refreshHours_.toString())
                    .enabled(enabled)
                    .build()
            );

            // auth data
            if (authGroup) {
                String privatePrefix = getActivity().getString(R.string.setting_auth_group).toUpperCase() + ":";
                actions.add(new GuidedAction.Builder(activity)
                        .id(-9223372036854775807L)
                        .title(privatePrefix)
                        .build()
                );

                actions.add(new GuidedAction.Builder(activity)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_type))
                        .title(activity.getString(R.string.setting_sources_authtype_title))
                        .description(activity.getString(R.string.auth_type_base))
                        .enabled(false)
                        .build()
                );

                actions.add(new GuidedAction.Builder(activity)
                        .id(LAYOUT_STATE_AUTH_LOGIN)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_login))
                        .title(getResources().getString(R.string.setting_sources_authlogin_title))
                        .description(getLoginText())
                        .enabled(enabled && pair == null)
                        .build()
                );

                actions.add(new GuidedAction.Builder(activity)
                        .id(LAYOUT_STATE_AUTH_PASSWORD)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_pass))
                        .title(getResources().getString(R.string.setting_sources_authpassword_title))
                        .description(getPasswordText())
                        .enabled(enabled && pair == null)
                        .build()
                );

                actions.add(new GuidedAction.Builder(activity)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_key))
                        .title(activity.getString(R.string.setting_sources_authkey_title))
                        .description(getActivity().getResources().getString(R.string.not_define))
                        .enabled(false)
                        .build()
                );

            }

            return actions;
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // Re-reads enable, logo and tvg-id mode from the database on every click, so each
            // picker starts at the stored value. The id is narrowed to int for the update
            // statements below.
            final Context activity = getActivity();
            final int sourceId_ = (int) getArguments().getLong("id_source");
            final String title = getGuidanceStylist().getTitleView().getText().toString();
            boolean useLogo = true;
            TvgIdMode tvgIdMode = TvgIdMode.getDefault();
            boolean enabled = true;
            SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getReadableDatabase();
            Cursor c = db.rawQuery("SELECT * FROM sources WHERE id_source=" + sourceId_, null);
            if (c.moveToFirst()) {
                enabled = c.getInt(c.getColumnIndex("enable")) == 1;
                useLogo = c.getInt(c.getColumnIndex("isuse_logo")) == 1;
                tvgIdMode = TvgIdMode.getInstance(c.getString(c.getColumnIndex("mode_tvgid")));
            }
            c.close();

            switch ((int) action.getId()) {

                case LAYOUT_STATE_ENABLE: {
                    ChoiceStepFragment f0 = ChoiceStepFragment.newInstance(
                            title,
                            getResources().getString(R.string.setting_sources_playlist_enable_title),
                            getResources().getString(R.string.setting_sources_playlist_enable_title_description),
                            getResources().getString(R.string.setting_sources_playlist_enable_content_description),
                            R.drawable.ic_guideaction_source_enable,
                            null,
                            enabled,
                            null
                    );
                    // The listener compares the choice with the value read at click time and does
                    // nothing when it is unchanged. A change is written on a worker thread, then
                    // groups and the channel list's enabled state for the source are updated. Back
                    // on the UI thread the description is set, sourcesChanged is raised, and
                    // onResume rebuilds the rows whose enabled state follows the source.
                    boolean finalEnabled = enabled;
                    f0.setListener((index, extras) -> {
                        boolean newEnabled = index == 0;

                        if (finalEnabled != newEnabled) {
                            new Thread(() -> {
                                SQLiteDatabase db1 = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
                                ContentValues values1 = new ContentValues();
                                values1.put("enable", newEnabled ? 1 : 0);
                                db1.update("sources", values1, "id_source=" + sourceId_, null);

                                GroupsLiveData.getInstance(getActivity()).refresh();
                                ChannelsLiveData.getInstance().setSourceEnabled(sourceId_, newEnabled);
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {
                                        findActionById(LAYOUT_STATE_ENABLE).setDescription(Constants.getOnOffLabels()[newEnabled ? 0 : 1]);
                                        notifyActionChanged(findActionPositionById(LAYOUT_STATE_ENABLE));
                                        sourcesChanged = true;
                                        onResume();
                                    });
                                }
                            }).start();
                        }
                    });
                    add(getFragmentManager(), f0);
                }
                break;
                case LAYOUT_STATE_USELOGO: {
                    ChoiceStepFragment f0 = ChoiceStepFragment.newInstance(
                            title,
                            getResources().getString(R.string.setting_sources_playlist_uselogo_title),
                            getResources().getString(R.string.setting_sources_playlist_uselogo_title_description),
                            getResources().getString(R.string.setting_sources_playlist_uselogo_content_description),
                            R.drawable.ic_guideaction_source_logo,
                            null,
                            useLogo,
                            null
                    );
                    // Writes the choice at once in the listener, even when it is unchanged, then
                    // refreshes channels and raises sourcesChanged. The description updates on the
                    // rebuild in onResume.
                    f0.setListener((index, extras) -> {
                        SQLiteDatabase db1 = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
                        ContentValues values1 = new ContentValues();
                        values1.put("isuse_logo", index == 0 ? 1 : 0);
                        db1.update("sources", values1, "id_source=" + sourceId_, null);

                        ChannelsLiveData.getInstance().refresh();
                        sourcesChanged = true;
                    });
                    add(getFragmentManager(), f0);
                }
                break;
                case LAYOUT_STATE_TVGIDMODE: {
                    ChoiceStepFragment f0 = ChoiceStepFragment.newInstance(
                            title,
                            getResources().getString(R.string.setting_sources_epg_modetvgid_title),
                            getResources().getString(R.string.setting_sources_epg_modetvgid_title_description),
                            getResources().getString(R.string.setting_sources_epg_modetvgid_content_description),
                            R.drawable.ic_guideaction_source_tvgid,
                            null,
                            tvgIdMode.getArrNames(activity),
                            null,
                            TvgIdMode.getIconsRes(),
                            tvgIdMode.ordinal(),
                            null
                    );
                    // Stores the key of the chosen mode and updates only the row icon immediately.
                    // The description follows on the rebuild in onResume.
                    f0.setListener((index, extras) -> {
                        SQLiteDatabase db1 = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
                        ContentValues values1 = new ContentValues();
                        values1.put("mode_tvgid", TvgIdMode.getInstanceByIndex(index).getKey());
                        db1.update("sources", values1, "id_source=" + sourceId_, null);
                        ChannelsLiveData.getInstance().refresh();

                        findActionById(LAYOUT_STATE_TVGIDMODE).setIcon(AppCompatResources.getDrawable(activity, TvgIdMode.getIconRes(index)));
                        notifyActionChanged(findActionPositionById(LAYOUT_STATE_TVGIDMODE));
                        sourcesChanged = true;
                    });
                    add(getFragmentManager(), f0);
                }
                break;
                case LAYOUT_STATE_USERAGENT: {
                    DialogHelper.showInput(
                            activity,
                            activity.getString(R.string.setting_sources_playlist_useragent_title),
                            activity.getString(R.string.setting_sources_playlist_useragent_title_description),
                            getUserAgentText(),
                            activity.getString(R.string.save),
                            activity.getString(R.string.cancel),
                            userAgent,
                            userAgentFromSource,
                            1,
                            new DialogHelper.InputCallback() {

                                @Override
                                public boolean validate(String input) {
                                    return true;
                                }

                                @Override
                                public void onConfirm(String input) {
                                    // Saves only when the input differs from the current value
                                    // ignoring case. The write, the description update and
                                    // detailChanged happen together.
                                    if (!userAgent.equalsIgnoreCase(input)) {
                                        userAgent = input;

                                        SQLiteDatabase db1 = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
                                        ContentValues values1 = new ContentValues();
                                        values1.put("useragent_items", userAgent);
                                        db1.update("sources", values1, "id_source=" + sourceId_, null);

                                        findActionById(LAYOUT_STATE_USERAGENT).setDescription(getUserAgentText());
                                        notifyActionChanged(findActionPositionById(LAYOUT_STATE_USERAGENT));
                                        detailChanged = true;
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            }
                    );
                }
                break;
                case LAYOUT_STATE_REFRESH: {
                    // The dialog starts from the hours shown on the row. A parsable number is
                    // stored as seconds, for example 6 as 21600, and updates the row. Anything
                    // else is caught, and nothing is written or shown.
                    DialogHelper.showInput(
                            activity,
                            activity.getString(R.string.setting_sources_playlist_refresh_title),
                            activity.getString(R.string.setting_sources_playlist_refresh_title_description),
                            "",
                            activity.getResources().getString(R.string.save),
                            activity.getResources().getString(R.string.cancel),
                            findActionById(LAYOUT_STATE_REFRESH).getDescription().toString(),
                            2,
                            new DialogHelper.InputCallback() {
                                @Override
                                public void onConfirm(String input) {

                                    int sourceId_ = (int) getArguments().getLong("id_source");
                                    SQLiteDatabase db1 = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
                                    try {
                                        int hours = Integer.parseInt(input);
                                        ContentValues values1 = new ContentValues();
                                        values1.put("refreshDescription", hours * 3600);
                                        db1.update("sources", values1, "id_source=" + sourceId_, null);

                                        findActionById(LAYOUT_STATE_REFRESH).setDescription(String.valueOf(hours));
                                        notifyActionChanged(findActionPositionById(LAYOUT_STATE_REFRESH));
                                        detailChanged = true;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public boolean validate(String input) {
                                    return true;
                                }
                            }
                    );
                }
                break;
                case LAYOUT_STATE_AUTH_LOGIN: {

                    DialogHelper.showInput(
                            activity,
                            activity.getString(R.string.setting_sources_authlogin_title),
                            activity.getString(R.string.setting_sources_authlogin_title_description),
                            "",
                            activity.getResources().getString(R.string.save),
                            activity.getResources().getString(R.string.cancel),
                            getLogin(),
                            new DialogHelper.InputCallback() {

                                @Override
                                public boolean validate(String input) {
                                    return true;
                                }

                                @Override
                                public void onConfirm(String input) {
                                    // Compared ignoring case, so changing only the letter case is
                                    // not saved. The password case below uses TextUtils.equals,
                                    // which is exact and accepts null.
                                    if (!getLogin().equalsIgnoreCase(input)) {
                                        setLogin(input);
                                        ContentValues cv = new ContentValues();
                                        cv.put("login", input);
                                        SourceDatabase.getInstance(getActivity()).getWritableDatabase().update("sources", cv, "id_source=" + sourceId_, null);

                                        detailChanged = true;
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            }
                    );
                }
                break;
                case LAYOUT_STATE_AUTH_PASSWORD: {
                    DialogHelper.showInput(
                            activity,
                            activity.getString(R.string.setting_sources_authpassword_title),
                            activity.getString(R.string.setting_sources_authpassword_title_description),
                            "",
                            activity.getResources().getString(R.string.save),
                            activity.getResources().getString(R.string.cancel),
                            getPassword(),
                            new DialogHelper.InputCallback() {

                                @Override
                                public boolean validate(String input) {
                                    return true;
                                }

                                @Override
                                public void onConfirm(String input) {
                                    if (!TextUtils.equals(getPassword(), input)) {
                                        setPassword(input);
                                        ContentValues cv = new ContentValues();
                                        cv.put("password", input);
                                        SourceDatabase.getInstance(getActivity()).getWritableDatabase().update("sources", cv, "id_source=" + sourceId_, null);

                                        detailChanged = true;
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            }
                    );
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Reorder screen. A click picks a source, each focus move swaps it with the row that focus
     * moved to, and a second click drops it. The new order lives only in the action list until
     * onDestroy writes each row's index as its priority after a drop.
     */
    public static class SourceSortFragment extends SettingsGuidanceFragment {

        /**
         * The actions adapter exists once the view is created.
         */
        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // This callback never reports two actions as the same item or the same content, so
            // setActions treats every row as new rather than matching rows by id.
            setActionsDiffCallback(new DiffCallback<GuidedAction>() {
                @Override
                public boolean areItemsTheSame(@NonNull GuidedAction oldItem, @NonNull GuidedAction newItem) {
                    return false;
                }

                @Override
                public boolean areContentsTheSame(@NonNull GuidedAction oldItem, @NonNull GuidedAction newItem) {
                    return false;
                }
            });
        }

        /**
         * -1 means no source is picked. Otherwise it holds the action id recorded by the first
         * click.
         */
        public long selectedId = -1;
        /**
         * Set by a second click that drops a picked row. onDestroy saves priorities only when it
         * is true.
         */
        public boolean changed;

        public Handler handler;
        /**
         * Posted from the click handler, so the selected row is rebound after the click finishes
         * and its new checked state shows.
         */
        public Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                int position = getSelectedActionPosition();
                if (position > -1) {
                    notifyActionChanged(position);
                }
            }
        };

        @Override
        public void onResume() {
            super.onResume();
            setActions(buildActions());
        }

        @Override
        public void onStart() {
            super.onStart();

            setDescription(R.string.setting_sources_playlist_sort_content_description);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // Writes each action's list index as priority for the id_source equal to its action
            // id, including the two leading ApplicationBase rows at indexes 0 and 1. For example,
            // sources in the third and fourth places get priorities 2 and 3, which the ORDER BY
            // priority queries then follow.
            if (changed) {
                final SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getReadableDatabase();

                for (Integer i = 0; i < getActions().size(); i++) {
                    db.execSQL("UPDATE sources SET priority=? WHERE id_source=?",
                            new String[]{i.toString(), String.valueOf(getActions().get(i).getId())});
                }
                GroupsLiveData.getInstance(getActivity()).refresh();
            }
        }

        /**
         * Rows use the raw id_source as action id, unlike the list screen, which negates build and
         * cloud ids. onDestroy relies on this when it writes priorities back by id.
         */
        public List<GuidedAction> buildActions() {
            ActionStylist actionStylist = (ActionStylist) getGuidedActionsStylist();
            actionStylist.setLayoutMode(9);

            FragmentActivity activity = getActivity();
            final List<GuidedAction> actions = new ArrayList<>();
            actions.add(ApplicationBase.buildBlankAction(activity));
            actions.add(ApplicationBase.buildSecondaryAction(activity));

            final SQLiteDatabase db = SourceDatabase.getInstance(activity).getReadableDatabase();
            Cursor c = SourceDatabase.querySourcesByTypes3(
                    db,
                    FeatureFlags.isBuildSortable(),
                    FeatureFlags.isCloudSortable(),
                    FeatureFlags.isUserSortable(),
                    "PB",
                    "PO",
                    "P"
            );

            if (c.moveToFirst()) {
                c.moveToFirst();
                while (!c.isAfterLast()) {

                    boolean enabled = c.getInt(c.getColumnIndex("enable")) == 1;
                    long sourceId = c.getLong(c.getColumnIndex("id_source"));
                    int sourceVisual = c.getInt(c.getColumnIndex("id_visual"));
                    String logoUrl = c.getString(c.getColumnIndex("logo"));

                    String sourceType = c.getString(c.getColumnIndex("type"));

                    // "PO" uses the cloud flag and "PB" the build flag. Any other type uses the
                    // user flag.
                    boolean showUrl = sourceType.equals("PO") ? FeatureFlags.isShowUrlForCloud() :
                            FeatureFlags.isShowUrlForUser();

                    if (sourceType.equals("PB")) {
                        showUrl = FeatureFlags.isShowUrlForBuild();
                    }

                    // Every row gets checkSetId 1, so all rows belong to one check set, and the
                    // click handler marks the picked one as checked.
                    actions.add(new GuidedAction.Builder(activity)
                            .id(sourceId)
                            .title(buildTitle(String.valueOf(sourceVisual), c.getString(c.getColumnIndex("name"))))
                            .description(showUrl ? c.getString(c.getColumnIndex("url")) : null)
                            .icon(buildSourceIcon(activity, c.getString(c.getColumnIndex("type")), enabled))
                            .checkSetId(1)
                            .build()
                    );
                    // Rows with a logo URL get it bound by id; the others keep the tinted type
                    // icon.
                    if (!TextUtils.isEmpty(logoUrl)) {
                        bindIcon(sourceId, logoUrl, enabled);
                    }
                    c.moveToNext();
                }
            }
            c.close();

            return actions;
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            // The handler is created here, before any click can post refreshRunnable to it.
            handler = new Handler();

            actions.addAll(buildActions());
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(
                    getResources().getString(R.string.setting_sources_playlist_sort_title),
                    getResources().getString(R.string.setting_sources_playlist_sort_title_description),
                    getResources().getString(R.string.setting_sources_playlist_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_source_sort)
            );
        }

        @Override
        public void onGuidedActionFocused(final GuidedAction action) {

            // lastPosition holds the previous focus, and 0 is bumped to 1 so a swap never uses
            // index 0. Example: a source picked at 3 and D-pad down to 4 swaps 3 and 4. The rows
            // are reset, lastPosition becomes 4, and 200 ms later the selection returns to 4.
            // Without a pick, focus changes only record the position.
            int newSelectedPosition = getSelectedActionPosition();
            if (lastPosition == 0) {
                lastPosition = 1;
            }

            if (selectedId != -1 && lastPosition != newSelectedPosition) {

                List<GuidedAction> actions = getActions();

                Collections.swap(actions, lastPosition, newSelectedPosition);
                if (getGuidedActionsStylist() != null && getGuidedActionsStylist().getActionsGridView() != null) {
                    // Once the grid exists, the diff callback is dropped, so setActions replaces
                    // the rows directly.
                    setActionsDiffCallback(null);
                }

                setActions(actions);
                scheduleMove();
                GroupsLiveData.getInstance(getActivity()).refresh();
            }
            lastPosition = newSelectedPosition;
        }

        /**
         * Restores the selection after a delay: any pending message is removed and a new one is
         * sent for 200 ms later, so quick successive moves cause a single restore.
         */
        public void scheduleMove() {
            moveHandler.removeMessages(1);
            moveHandler.sendEmptyMessageDelayed(1, 200);
        }

        @Override
        public void onGuidedActionClicked(final GuidedAction action) {
            // The first click records the focused position and its id and checks the row. The
            // second click clears the pick, unchecks the row and sets changed so onDestroy saves
            // the order. Every click raises sourcesChanged.
            if (selectedId == -1) {
                lastPosition = getSelectedActionPosition();
                selectedId = getActions().get(lastPosition).getId();
                action.setChecked(true);
            } else {
                selectedId = -1;
                action.setChecked(false);
                changed = true;
            }

            handler.post(refreshRunnable);
            sourcesChanged = true;
        }

        /**
         * Index of the last focused row. It is the source index for the next swap and the target
         * for the delayed selection restore.
         */
        public int lastPosition = 0;

        /**
         * Created with the fragment object, so it uses the Looper of the thread that constructed
         * it. Its message moves the selection to lastPosition, which the focus handler has already
         * set to the moved row's new index. Exceptions from setSelectedActionPosition are printed
         * and ignored.
         */
        public Handler moveHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                try {
                    setSelectedActionPosition(lastPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }
        });

    }


}
