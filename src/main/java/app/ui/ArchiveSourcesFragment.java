/*
 * Two settings screens for archive (catchup) playback of playlist sources, both backed by the
 * sources table. The outer fragment lists enabled sources in groups by type, each group gated by
 * feature flags and headed by a non-clickable title row. It also offers an add entry when sources
 * without a catchup type exist. Clicking a source, or picking one through SourceGuidanceFragment,
 * opens the nested SourceArchiveFragment, which loads one source row into fields and rebuilds its
 * actions from them whenever a choice changes. On apply the editor writes sources, channels and
 * streams in one transaction and sets the static needsRefresh flag, which the list checks on its
 * next resume.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.Pair;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.epg.works.EpgCheckerWork;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Lists archive-capable sources; the list is rebuilt from the database rather than patched, so
 * edits made in the nested editor appear only after a resume with needsRefresh set.
 */
public class ArchiveSourcesFragment extends SettingsGuidanceFragment {

    /**
     * Set to true by the editor after apply or delete, read and cleared in onResume, and also
     * cleared in onPause, so only a set made while this screen is not resumed causes a rebuild.
     */
    public static boolean needsRefresh;

    /**
     * Builds a fresh list in a fixed order: blank and extra actions, the optional add entry, then
     * the build, cloud and manual groups. Each group appears only when its flags allow it and its
     * query returns rows. It is static so onResume can rebuild the list without touching existing
     * actions.
     */
    public static List<GuidedAction> buildActions(Context context) {
        List<GuidedAction> actions = new ArrayList<>();
        actions.add(ApplicationBase.buildBlankAction(context));
        actions.add(ApplicationBase.buildExtraAction(context));

        SourceDatabase dbHelper = SourceDatabase.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Only existence matters here, so just _id is selected. The three type codes are bound as
        // arguments, not concatenated.
        Cursor cursorQuery = db.rawQuery("SELECT _id FROM sources WHERE enable=1 AND (type=? or type=? or type=?) AND (catchup_type=='' OR catchup_type==null)", new String[]{FeatureFlags.cloudType(), FeatureFlags.manualType(), FeatureFlags.buildType()});
        // moveToFirst returns false on an empty cursor, so the add entry is hidden when no
        // unconfigured source exists or when the archive flag is off.
        boolean canAdd = cursorQuery.moveToFirst() && FeatureFlags.isArchiveEnabled();
        cursorQuery.close();

        if (canAdd) {
            // The click handler matches this id in its add case to open the source picker instead
            // of the per-source editor.
            actions.add(new GuidedAction.Builder(context)
                    .id(2147483646L)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_add))
                    .title(context.getResources().getString(R.string.setting_archive_add_title))
                    .description(context.getResources().getString(R.string.setting_archive_add_title_description))
                    .hasNext(true).build());
        }

        if (FeatureFlags.isBuildEnabled() && FeatureFlags.isBuildAllowed()) {
            // Rows come back ordered by priority, so the list follows that order within the group.
            cursorQuery = db.rawQuery("SELECT * FROM sources WHERE enable=1 AND type=? AND (catchup_type<>'' OR catchup_type<>null) ORDER BY priority", new String[]{FeatureFlags.buildType()});
            if (cursorQuery.moveToFirst()) {
                // All group headers share this id; the click handler returns early on it, and
                // editable(false) keeps the row from being edited.
                actions.add(new GuidedAction.Builder(context)
                        .id(-9223372036854775807L)
                        .title(context.getResources().getString(R.string.setting_archive_build).toUpperCase() + ":")
                        .editable(false).build());

                // One flag decides, for the whole group, whether rows are enabled and show a next
                // arrow.
                boolean enabledByDefault = FeatureFlags.isBuildOn();
                for (cursorQuery.moveToFirst(); !cursorQuery.isAfterLast(); cursorQuery.moveToNext()) {
                    long id = cursorQuery.getLong(cursorQuery.getColumnIndex("id_source"));
                    String logo = cursorQuery.getString(cursorQuery.getColumnIndex("logo"));
                    // The action id is id_source, which the click handler passes to the editor.
                    // inputType carries a drawable resource from catchupIconRes rather than a text
                    // input type; the click handler forwards it as icon_res, where it becomes the
                    // editor's guidance icon.
                    actions.add(new GuidedAction.Builder(context)
                            .id(id)
                            .title(cursorQuery.getString(cursorQuery.getColumnIndex("name")))
                            .description(FeatureFlags.isBuildDescriptionShown() ? CatchupMode.getArchiveDescription(context, cursorQuery.getString(cursorQuery.getColumnIndex("catchup_type")), cursorQuery.getLong(cursorQuery.getColumnIndex("catchup_time")), cursorQuery.getString(cursorQuery.getColumnIndex("catchup_template"))) : null)
                            .inputType(catchupIconRes(cursorQuery.getString(cursorQuery.getColumnIndex("type"))))
                            .icon(getArchiveIcon(context, cursorQuery.getString(cursorQuery.getColumnIndex("type")), cursorQuery.getInt(cursorQuery.getColumnIndex("source_catchup_enable")) == 1))
                            .hasNext(enabledByDefault)
                            .enabled(enabledByDefault).build());
                }
            }
            cursorQuery.close();
        }

        // Same shape as the build group, driven by the cloud flags and the cloud type code.
        if (FeatureFlags.isCloudEnabled() && FeatureFlags.isCloudAllowed()) {
            cursorQuery = db.rawQuery("SELECT * FROM sources WHERE enable=1 AND type=? AND (catchup_type<>'' OR catchup_type<>null) ORDER BY priority", new String[]{FeatureFlags.cloudType()});
            if (cursorQuery.moveToFirst()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(-9223372036854775807L)
                        .title(context.getResources().getString(R.string.setting_archive_cloud).toUpperCase() + ":")
                        .editable(false).build());
                boolean enabledByDefault = FeatureFlags.isCloudOn();
                for (cursorQuery.moveToFirst(); !cursorQuery.isAfterLast(); cursorQuery.moveToNext()) {
                    long id = cursorQuery.getLong(cursorQuery.getColumnIndex("id_source"));
                    String logo = cursorQuery.getString(cursorQuery.getColumnIndex("logo"));
                    actions.add(new GuidedAction.Builder(context)
                            .id(id)
                            .title(cursorQuery.getString(cursorQuery.getColumnIndex("name")))
                            .description(FeatureFlags.isCloudDescriptionShown() ? CatchupMode.getArchiveDescription(context, cursorQuery.getString(cursorQuery.getColumnIndex("catchup_type")), cursorQuery.getLong(cursorQuery.getColumnIndex("catchup_time")), cursorQuery.getString(cursorQuery.getColumnIndex("catchup_template"))) : null)
                            .inputType(catchupIconRes(cursorQuery.getString(cursorQuery.getColumnIndex("type"))))
                            .icon(getArchiveIcon(context, cursorQuery.getString(cursorQuery.getColumnIndex("type")), cursorQuery.getInt(cursorQuery.getColumnIndex("source_catchup_enable")) == 1))
                            .hasNext(enabledByDefault)
                            .enabled(enabledByDefault).build());
                }
            }
            cursorQuery.close();
        }

        // The manual group is gated by the general archive flag together with the manual-allowed
        // flag.
        if (FeatureFlags.isArchiveEnabled() && FeatureFlags.isManualAllowed()) {
            cursorQuery = db.rawQuery("SELECT * FROM sources WHERE enable=1 AND type=? AND (catchup_type<>'' OR catchup_type<>null) ORDER BY priority", new String[]{FeatureFlags.manualType()});
            if (cursorQuery.moveToFirst()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(-9223372036854775807L)
                        .title(context.getResources().getString(R.string.setting_archive_manual).toUpperCase() + ":")
                        .editable(false).build());
            }
            // Here the loop sits outside the header check. With an empty cursor isAfterLast is
            // already true, so no rows are added and only the header is skipped.
            boolean enabledByDefault = FeatureFlags.isManualOn();
            for (cursorQuery.moveToFirst(); !cursorQuery.isAfterLast(); cursorQuery.moveToNext()) {
                long id = cursorQuery.getLong(cursorQuery.getColumnIndex("id_source"));
                String logo = cursorQuery.getString(cursorQuery.getColumnIndex("logo"));
                actions.add(new GuidedAction.Builder(context)
                        .id(id)
                        .title(cursorQuery.getString(cursorQuery.getColumnIndex("name")))
                        .description(FeatureFlags.isManualDescriptionShown() ? CatchupMode.getArchiveDescription(context, cursorQuery.getString(cursorQuery.getColumnIndex("catchup_type")), cursorQuery.getLong(cursorQuery.getColumnIndex("catchup_time")), cursorQuery.getString(cursorQuery.getColumnIndex("catchup_template"))) : null)
                        .inputType(catchupIconRes(cursorQuery.getString(cursorQuery.getColumnIndex("type"))))
                        .icon(getArchiveIcon(context, cursorQuery.getString(cursorQuery.getColumnIndex("type")), cursorQuery.getInt(cursorQuery.getColumnIndex("source_catchup_enable")) == 1))
                        .hasNext(enabledByDefault)
                        .enabled(enabledByDefault).build());
            }
            cursorQuery.close();
        }
        return actions;
    }

    /**
     * Maps a type code to an icon: PB gives build and PO gives cloud; P and any other code give
     * manual. A null sourceType throws NullPointerException from equals.
     */
    public static int catchupIconRes(String sourceType) {
        return sourceType.equals("PB") ? R.drawable.ic_guideaction_source_catchup_build : sourceType.equals("PO") ? R.drawable.ic_guideaction_source_catchup_cloud : (sourceType.equals("P") ? R.drawable.ic_guideaction_source_catchup_manual : R.drawable.ic_guideaction_source_catchup_manual);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // Actions come from the static builder, so first display and later rebuilds produce the
        // same list.
        actions.addAll(buildActions(getActivity()));
        FragmentActivity activity = getActivity();
        // Runtime permissions exist only from API 23, so the check is skipped below that.
        // checkSelfPermission returns 0 for granted, and any other result triggers the request
        // with request code 0.
        if (Build.VERSION.SDK_INT > 22 && ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) { ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0); }
    }

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.setting_sources_archive_title),
                getString(R.string.setting_sources_archive_title_description),
                getString(R.string.setting_sources_title),
                AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_sources_catchup));
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        FragmentActivity activity = getActivity();
        // Headers must be filtered on the full long id first, because casting this id to int keeps
        // only its low 32 bits, giving 1, which would fall through to the default branch and open
        // the editor.
        if (action.getId() == -9223372036854775807L) {
            return;
        }
        // Source ids are narrowed to int for the switch; only the add id and 0 have their own
        // cases.
        switch ((int) action.getId()) {
            // Clicks on an action with id 0 do nothing.
            case 0:
                break;

            case 2147483646:
                // The same query decides whether the picker has anything to show and is handed to
                // the picker to fill its list; an empty result shows a warning toast instead.
                String sourcesQuery = getArchiveQuery();
                if (SourceGuidanceFragment.hasSources(activity, sourcesQuery)) {
                    SourceGuidanceFragment sourceGuidanceFragment = SourceGuidanceFragment.newInstance(getString(R.string.setting_sources_archive_title), getString(R.string.setting_archive_add_title), getString(R.string.setting_archive_add_title_description), getString(R.string.setting_archive_add_content_description), R.drawable.ic_guideaction_source_add, 0, sourcesQuery);
                    sourceGuidanceFragment.setSourceSelectListener(new SourceGuidanceFragment.SourceSelectListener() {
                        @Override
                        public void onSourceSelected(long id, String name, String logoUrl, int inputType) {
                            // The editor is opened with flag_new true, which hides its delete
                            // button, and the icon resource comes from the picker's inputType.
                            ActionIconStepFragment.add(getFragmentManager(), SourceArchiveFragment.newInstance(id, name, true, ArchiveSourcesFragment.this.getLogoUrl(id), inputType));
                        }
                    });
                    ActionIconStepFragment.add(getFragmentManager(), sourceGuidanceFragment);
                } else {
                    ToastUtils.postWarningRes(getActivity(), R.string.empty_archive_playlist);
                }
                break;

            default:
                // Existing source: flag_new is false so the delete button is shown, and the row's
                // inputType is passed on as the editor's icon resource.
                ActionIconStepFragment.add(getFragmentManager(), SourceArchiveFragment.newInstance(action.getId(), action.getTitle().toString(), false, getLogoUrl(action.getId()), action.getInputType()));
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing here means a flag set before this screen pauses does not carry over into the
        // next resume.
        needsRefresh = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            // setActions replaces the whole list, dropping focus position and any icons bound
            // earlier.
            setActions(buildActions(getActivity()));
        }
        needsRefresh = false;
        SourceDatabase dbHelper = SourceDatabase.getInstance(getActivity());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // This query ignores the enable column and runs on every resume, not only after a rebuild,
        // so logos are bound again after setActions replaces the actions. Rows with an empty or
        // null logo are skipped and keep the drawable chosen in buildActions.
        Cursor cursorQuery = db.rawQuery("SELECT * FROM sources WHERE type='P' OR type='PO' OR type='PB'", null);
        for (cursorQuery.moveToFirst(); !cursorQuery.isAfterLast(); cursorQuery.moveToNext()) {
            long id = cursorQuery.getLong(cursorQuery.getColumnIndex("id_source"));
            String logo = cursorQuery.getString(cursorQuery.getColumnIndex("logo"));
            boolean enableCatchup = cursorQuery.getInt(cursorQuery.getColumnIndex("source_catchup_enable")) == 1;
            if (!TextUtils.isEmpty(logo)) {
                bindIcon(id, logo, enableCatchup);
            }
        }
        cursorQuery.close();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the description is restored after returning from the editor.
        setDescription(R.string.setting_sources_archive_content_description);
    }

    // Sources without a configured archive; types whose feature is off are replaced by an empty string
    public final String getArchiveQuery() {
        // The query is assembled by text replacement rather than bound arguments and runs later
        // inside SourceGuidanceFragment. Unlike the add check in buildActions, it also counts
        // sources whose catchup_type is 'no' as unconfigured.
        return "SELECT * FROM sources WHERE enable=1 AND (type='{s1}' OR type='{s2}' OR type='{s3}') AND (catchup_type='no' OR catchup_type='' OR catchup_type=null) ORDER BY priority".replace("{s1}", FeatureFlags.isCloudRemote() ? FeatureFlags.cloudType() : "").replace("{s2}", FeatureFlags.isManualRemote() ? FeatureFlags.manualType() : "").replace("{s3}", FeatureFlags.isBuildRemote() ? FeatureFlags.buildType() : "");
    }

    public static Drawable getArchiveIcon(Context context, String sourceType, boolean enabled) {
        // The icon is passed through DrawableUtils.applyEnabled with the source's catchup flag, so
        // sources with catchup turned off get a differently styled icon in the list.
        return DrawableUtils.applyEnabled(context, AppCompatResources.getDrawable(context, catchupIconRes(sourceType)), enabled);
    }

    /**
     * Edits the catchup settings of one source. Arguments hold id_source, name, flag_new, logo_url
     * and icon_res. The public fields hold the edit in progress until apply writes it to the
     * database.
     */
    public static class SourceArchiveFragment extends SettingsGuidanceFragment {

        /**
         * Type code of the loaded row; empty when no row matched, which leaves the generic flag
         * policy in buildActions.
         */
        public String sourceType;

        /**
         * Catchup on or off. It also gates whether the type, time and template rows are enabled.
         */
        public boolean enabled;

        /**
         * True only for type PO; such sources use the flags meant for new sources.
         */
        public boolean isCloud;

        public String catchupType;

        public String catchupTemplate;

        /**
         * Archive length in hours. The database stores seconds in sources and streams and
         * milliseconds in channels.
         */
        public Long catchupHours;

        /**
         * True while the apply or delete button has focus; reset when actions are created.
         */
        public boolean buttonFocused;

        /**
         * Passed to refreshActions on every resume.
         */
        public int[] adFlags = {1};

        /**
         * Static wrapper used from the choice listeners to rebuild all rows from the current field
         * values.
         */
        public static List<GuidedAction> getActions(SourceArchiveFragment fragment) {
            return fragment.buildActions();
        }

        @Override
        public GuidedActionsStylist onCreateButtonActionsStylist() {
            return new ButtonActionsStylist();
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescription(R.string.setting_sources_archive_content_description);
        }

        @Override
        public void onResume() {
            super.onResume();
            // A non-empty logo URL replaces the guidance icon chosen in onCreateGuidance.
            String logo = getArguments().getString("logo_url");
            if (!TextUtils.isEmpty(logo)) {
                ImageLoaderManager.getInstance().load(logo, getGuidanceStylist().getIconView());
            }
            refreshActions(adFlags);
        }

        /**
         * sourceId is unboxed by putLong, so a null id throws NullPointerException; iconRes must
         * be a drawable resource, as onCreateGuidance loads it as one.
         */
        public static SourceArchiveFragment newInstance(Long sourceId, String playlistName, boolean isNew, String logoUrl, int iconRes) {
            SourceArchiveFragment fragment = new SourceArchiveFragment();
            Bundle arguments = new Bundle();
            arguments.putLong("id_source", sourceId);
            arguments.putString("name", playlistName);
            arguments.putBoolean("flag_new", isNew);
            arguments.putString("logo_url", logoUrl);
            arguments.putInt("icon_res", iconRes);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            // Apply has id 10 and delete has id 11, the two ids the click handler and focus
            // tracking use.
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(10L)
                    .title(getString(R.string.apply)).build());
            // A new source has nothing stored to clear, so delete is offered only for existing
            // ones.
            if (!getArguments().getBoolean("flag_new", false)) {
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(11L)
                        .title(getString(R.string.del)).build());
            }
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            // Defaults apply when no row matches the id; the NO mode name and zero hours then fail
            // the apply checks unless changed.
            catchupType = CatchupMode.NO.name();
            catchupHours = 0L;
            catchupTemplate = "";
            sourceType = "";
            SourceDatabase dbHelper = SourceDatabase.getInstance(getActivity());
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The id is a long read from the arguments, concatenated into the query.
            Cursor cursor = db.rawQuery("SELECT * FROM sources WHERE id_source=" + getArguments().getLong("id_source"), null);
            if (cursor.moveToFirst()) {
                isCloud = cursor.getString(cursor.getColumnIndex("type")).equals("PO");
                catchupType = cursor.getString(cursor.getColumnIndex("catchup_type"));
                // Stored in seconds, edited in hours
                catchupHours = cursor.getLong(cursor.getColumnIndex("catchup_time")) / 3600;
                catchupTemplate = cursor.getString(cursor.getColumnIndex("catchup_template"));
                enabled = cursor.getInt(cursor.getColumnIndex("source_catchup_enable")) == 1;
                sourceType = cursor.getString(cursor.getColumnIndex("type"));
            }
            cursor.close();
            actions.addAll(buildActions());
            // Focus starts in the settings rows, not on the buttons.
            buttonFocused = false;
        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_sources_catchup);
            // icon_res normally holds the value from catchupIconRes; if loading fails or returns
            // null, the generic catchup icon stays.
            if (getArguments() != null && getArguments().containsKey("icon_res")) { try { Drawable customIcon = AppCompatResources.getDrawable(getActivity(), getArguments().getInt("icon_res")); if (customIcon != null) { icon = customIcon; } } catch (Exception e) { e.printStackTrace(); } }
            return new GuidanceStylist.Guidance(getArguments().getString("name"), getString(R.string.setting_sources_archive_title_description), getString(R.string.setting_sources_archive_title), icon);
        }

        /**
         * Every row is derived from the fields, so the listeners can call this after any change
         * and get a consistent list; rows 1 to 4 keep fixed ids that the click and edit handlers
         * switch on.
         */
        public final List<GuidedAction> buildActions() {
            ((ActionStylist) getGuidedActionsStylist()).setLayout(8);
            ((ActionStylist) getGuidedActionsStylist()).setVisibleIds(1, new int[]{3, 4});
            FragmentActivity activity = getActivity();
            List<GuidedAction> actions = new ArrayList<>();
            actions.add(ApplicationBase.buildBlankAction(activity));
            actions.add(ApplicationBase.buildExtraAction(activity));

            boolean newItem = getArguments().getBoolean("flag_new");
            // Policy choice: a new source or any cloud source uses the new-source flags, other
            // existing sources use the existing-source flags. For example, an existing PO source
            // still uses the new-source flags.
            boolean showEnable = (newItem || isCloud) ? FeatureFlags.canShowEnableNew() : FeatureFlags.canShowEnableExisting();
            boolean enableByPolicy = (newItem || isCloud) ? FeatureFlags.canEnableNew() : FeatureFlags.canEnableExisting();
            // Build sources override both results, whatever the new and cloud values are.
            if (sourceType.equals("PB")) {
                showEnable = FeatureFlags.canShowEnableBuild();
                enableByPolicy = FeatureFlags.canEnableBuild();
            }

            // When hidden, the enabled value loaded from the row is still saved unchanged on
            // apply.
            if (showEnable) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(1L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_enable))
                        .title(getResources().getString(R.string.setting_archive_enable_title))
                        .description(getString(enabled ? R.string.on : R.string.off))
                        .enabled(enableByPolicy).build());
            }

            actions.add(new GuidedAction.Builder(activity)
                    .id(2L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_type_catchup))
                    .title(getResources().getString(R.string.setting_sources_archive_type_title))
                    .description(CatchupMode.getNormilizeName(catchupType))
                    .enabled(enabled).build());

            // The mode decides whether the template row exists and whether its text can be edited.
            CatchupMode mode = CatchupMode.getInstance(catchupType);
            actions.add(new GuidedAction.Builder(activity)
                    .id(3L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_catchup_period))
                    .title(getResources().getString(R.string.setting_sources_archive_time_title))
                    .description(catchupHours == null ? "0" : catchupHours.toString())
                    .enabled(enabled).build());

            // The row shows the mode's default template when one exists, otherwise the stored
            // template. It is editable only when catchup is on and the mode allows a custom
            // template.
            if (FeatureFlags.isTemplateAllowed(isCloud) && mode.hasShowedTemplate()) {
                String templatePattern = mode.getDefaultRuleTemplate();
                actions.add(new GuidedAction.Builder(activity)
                        .id(4L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_catchup_template))
                        .title(getResources().getString(R.string.setting_sources_archive_template_title))
                        .description(TextUtils.isEmpty(templatePattern) ? catchupTemplate : templatePattern)
                        .enabled(enabled && mode.isCustomTemplate()).build());
            }
            return actions;
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            Context context = getActivity();
            // The current mode's position in the available list preselects the type choice; if the
            // lookup throws, the first entry is preselected.
            Pair<String[], CatchupMode[]> types = CatchupMode.getAvailable();
            int typeIndex = 0;
            try {
                typeIndex = Arrays.asList(types.second).indexOf(CatchupMode.getInstance(catchupType));
            } catch (Exception e) {
                e.printStackTrace();
                typeIndex = 0;
            }
            switch ((int) action.getId()) {
                case 1:
                    ChoiceStepFragment actionsFragment = ChoiceStepFragment.newInstance(getGuidanceStylist().getTitleView().getText().toString(), getResources().getString(R.string.setting_archive_enable_title), getResources().getString(R.string.setting_archive_enable_title_description), getResources().getString(R.string.setting_archive_enable_content_description), R.drawable.ic_guideaction_source_enable, null, enabled, null);
                    actionsFragment.setActionListener(new ChoiceStepFragment.ActionListener() {
                        @Override
                        public void onAction(int code, Bundle arguments) {
                            // Choice code 0 means on and any other code means off. Rows are
                            // rebuilt because enabled also gates the type and time rows.
                            enabled = (code == 0);
                            setActions(getActions(SourceArchiveFragment.this));
                        }
                    });
                    ActionIconStepFragment.add(getFragmentManager(), actionsFragment);
                    break;

                case 2:
                    ChoiceStepFragment typeFragment = ChoiceStepFragment.newInstance(getGuidanceStylist().getTitleView().getText().toString(), getResources().getString(R.string.setting_sources_archive_type_title), getResources().getString(R.string.setting_sources_archive_type_title_description), getResources().getString(R.string.setting_sources_archive_type_content_description), R.drawable.ic_guideaction_source_type_catchup, null, (String[]) types.first, typeIndex, null);
                    typeFragment.setActionListener(new ChoiceStepFragment.ActionListener() {
                        @Override
                        public void onAction(int pos, Bundle arguments) {
                            // Choosing a mode also resets the template to that mode's default,
                            // discarding any custom text. The rebuild is needed because the
                            // template row depends on the mode.
                            CatchupMode mode = ((CatchupMode[]) types.second)[pos];
                            catchupType = mode.name();
                            catchupTemplate = mode.getDefaultRuleTemplate();
                            setActions(getActions(SourceArchiveFragment.this));
                        }
                    });
                    ActionIconStepFragment.add(getFragmentManager(), typeFragment);
                    break;

                case 3:
                    // The dialog starts from the row's current description. Only this row is
                    // refreshed afterwards, with no full rebuild.
                    DialogHelper.showInputDialog(context, context.getString(R.string.setting_sources_archive_time_title), context.getString(R.string.setting_sources_archive_time_title_description), "", context.getResources().getString(R.string.save), context.getResources().getString(R.string.cancel), findActionById(3L).getDescription().toString(), 2, new DialogHelper.InputCallback() {
                        @Override
                        public void onInputSubmitted(String input) {
                            try {
                                // Non-numeric input becomes 0, which apply then rejects with the
                                // empty-time warning.
                                catchupHours = Long.parseLong(input);
                            } catch (Exception e) {
                                e.printStackTrace();
                                catchupHours = 0L;
                            }

                            findActionById(3L).setDescription(catchupHours.toString());
                            notifyActionChanged(findActionPositionById(3L));
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public boolean isValid(String input) {
                            return true;
                        }
                    });
                    break;

                case 4:
                    DialogHelper.showInputDialog(context, context.getString(R.string.setting_sources_archive_template_title), context.getString(R.string.setting_sources_archive_template_title_description), "", context.getResources().getString(R.string.save), context.getResources().getString(R.string.cancel), findActionById(4L).getDescription().toString(), new DialogHelper.InputCallback() {
                        @Override
                        public void onInputSubmitted(String input) {
                            // Stored verbatim; isValid accepts any text, so an empty template is
                            // caught only by the apply check.
                            catchupTemplate = input;
                            findActionById(4L).setDescription(input);
                            notifyActionChanged(findActionPositionById(4L));
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public boolean isValid(String input) {
                            return true;
                        }
                    });
                    break;

                case 10:
                    // Checks run in order and only the first failure is shown. Limits are 1 to 336
                    // hours: 336 passes and 337 shows the max-time warning.
                    GuidedAction timeAction = findActionById(3L);
                    CatchupMode catchupMode = CatchupMode.getInstance(catchupType);
                    if (TextUtils.isEmpty(catchupType)) {
                        ToastUtils.postWarningRes(getActivity(), R.string.empty_archive_type);
                    } else if (timeAction != null && catchupHours == 0) {
                        ToastUtils.postWarningRes(getActivity(), R.string.empty_archive_time);
                    } else if (timeAction != null && catchupHours > 336) {
                        ToastUtils.postWarningRes(getActivity(), R.string.empty_archive_maxtime);
                    } else if (catchupMode.hasShowedTemplate() && TextUtils.isEmpty(catchupTemplate)) {
                        ToastUtils.postWarningRes(getActivity(), R.string.empty_archive_template);
                    } else {
                        SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
                        // The three updates either all commit or none do: endTransaction in
                        // finally rolls back if setTransactionSuccessful was not reached.
                        db.beginTransactionNonExclusive();
                        try {
                            ContentValues values1 = new ContentValues();
                            values1.put("source_catchup_enable", (enabled ? 1 : 0));
                            values1.put("catchup_type", catchupType);
                            // Hours become seconds here and milliseconds in channels, for example
                            // 24 hours gives 86400 and 86400000. catchup_edited marks the source
                            // as edited by hand.
                            values1.put("catchup_time", (catchupHours * 3600));
                            values1.put("catchup_template", catchupTemplate);
                            values1.put("catchup_edited", 1);
                            db.update("sources", values1, "id_source='" + (getArguments().getLong("id_source")) + "'", null);

                            ContentValues values2 = new ContentValues();
                            values2.put("have_archive", enabled);
                            values2.put("archive_past_duration", (catchupHours * 3600 * 1000));
                            db.update("channels", values2, "id_source='" + (getArguments().getLong("id_source")) + "'", null);

                            ContentValues values3 = new ContentValues();
                            values3.put("catchup_type", catchupType);
                            values3.put("catchup_seconds", (catchupHours * 3600));
                            // Streams have no source column, so they are matched through the ids
                            // of this source's channels.
                            db.update("streams", values3, "uid_channel IN (SELECT _id FROM channels WHERE id_source='" + (getArguments().getLong("id_source")) + "')", null);

                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                        // A longer archive than the current EPG window requires a new EPG load
                        if (!AppSettings.isCatchupDisabled(context) && catchupHours * 3600 > AppSettings.getRefreshMillis(context) / 1000) {
                            // Example: 48 hours is 172800 seconds against a one-day window of
                            // 86400000 ms, or 86400 seconds, so EPG sources are cleared and a new
                            // check is requested. The check starts at once only when the recent
                            // items list is empty.
                            EpgDatabase.clearEpgSources(context);
                            EpgCheckerWork.resetAndRequest();
                            if (RecentItemsLiveData.getInstance().getValue().isEmpty()) {
                                EpgCheckerWork.startCheck();
                            }
                        }
                        // Makes the list screen rebuild its actions on its next resume.
                        needsRefresh = true;
                        ChannelsLiveData.getInstance().refresh();

                        // When nothing can be popped, the editor is the activity's root, so the
                        // activity is finished instead.
                        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
                            getFragmentManager().popBackStack();
                        } else if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                    break;

                case 11:
                    // Delete skips validation and resets every catchup column for the source, its
                    // channels and their streams. last_modifed and catchup_edited also return to
                    // 0.
                    SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
                    db.beginTransactionNonExclusive();
                    try {
                        ContentValues values1 = new ContentValues();
                        values1.put("last_modifed", 0);
                        values1.put("catchup_type", "");
                        values1.put("catchup_time", 0);
                        values1.put("catchup_template", "");
                        values1.put("catchup_edited", 0);
                        db.update("sources", values1, "id_source=" + (getArguments().getLong("id_source")), null);

                        ContentValues values2 = new ContentValues();
                        values2.put("have_archive", 0);
                        values2.put("archive_past_duration", 0);
                        db.update("channels", values2, "id_source=" + (getArguments().getLong("id_source")), null);

                        ContentValues values3 = new ContentValues();
                        values3.put("catchup_type", "");
                        values3.put("catchup_seconds", 0);
                        db.update("streams", values3, "uid_channel IN (SELECT _id FROM channels WHERE id_source='" + (getArguments().getLong("id_source")) + "')", null);

                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    // EPG sources live in their own database, so this reset runs in a separate
                    // transaction after the source changes have committed. It zeroes last_modifed
                    // for every EPG source, not only this one.
                    EpgDatabase epgDb = EpgDatabase.getInstance(getActivity());
                    SQLiteDatabase epgDbWritable = epgDb.getWritableDatabase();
                    epgDbWritable.beginTransactionNonExclusive();
                    try {
                        epgDbWritable.execSQL("UPDATE epgsources SET last_modifed=0");
                        epgDbWritable.setTransactionSuccessful();
                    } finally {
                        epgDbWritable.endTransaction();
                    }
                    needsRefresh = true;
                    if (!AppSettings.isCatchupDisabled(context)) {
                        // When catchup is on, NetworkTimeTask supplies the value given to
                        // deleteOutdatedPrograms.
                        NetworkTimeTask.execute(id -> EpgDatabase.deleteOutdatedPrograms(context, id));
                    }
                    ChannelsLiveData.getInstance().refresh();
                    // Unlike apply, delete always pops the back stack and never finishes the
                    // activity.
                    getFragmentManager().popBackStack();
                    break;
            }
        }

        @Override
        public long onGuidedActionEditedAndProceed(GuidedAction action) {
            switch ((int) action.getId()) {
                case 3:
                    try {
                        catchupHours = Long.parseLong(action.getLabel1().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        catchupHours = 0L;
                    }
                    action.setLabel1(catchupHours.toString());
                    notifyActionChanged(findActionPositionById(action.getId()));
                    break;

                case 4:
                    catchupTemplate = action.getTitle().toString();
                    break;
            }
            return GuidedAction.ACTION_ID_CURRENT;
        }

        @Override
        public void onGuidedActionFocused(GuidedAction action) {
            super.onGuidedActionFocused(action);
            long actionId = action.getId();
            // Only the apply and delete ids count as buttons; any other focus clears the flag.
            buttonFocused = (actionId == 10L || actionId == 11L);
        }
    }
}
