/*
 * Builds the leanback guided-step settings screens that list and edit app sources stored in the
 * "sources" table of SourceDatabase. The outer fragment lists source rows of type "AO" and "AU"
 * plus one internal-source row, and opens one of four nested fragments when a row is clicked: an
 * operator editor, a user-source editor, an internal-source toggle, or a drag-style sort list. The
 * nested fragments write changes to the database, notify AppUpdater, and set the shared static
 * sourcesChanged flag. The outer fragment reads that flag in onResume to decide whether to rebuild
 * its list. Operator rows are listed under negated ids so that they cannot collide with
 * user-source ids, and the click handler uses the sign of the id to tell the two kinds apart.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.DiffCallback;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.works.SourceSaverWork;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Top-level list of sources. Its static helpers buildActions, getSourceIcon, getInternalIcon and
 * formatSourceName are also called from the nested fragments below. The instance methods only
 * attach the list to the step and route clicks.
 */
public class SourcesAppFragment extends SettingsGuidanceFragment {

    /**
     * Passed as the id array to the stylist's setChevronFor and setActionVisibility calls in the
     * nested fragments. Its value 1 is the same as SOURCE_APP_ENABLE and
     * INTERNAL_SOURCE_APP_ACTION_ENABLE.
     */
    private static final int SOURCES_ACTION_ID = 1;

    /**
     * Every group header row in each fragment gets this same id. Each click handler returns early
     * on it before the id is cast to int. The early return matters: the cast keeps only the low 32
     * bits, so (int) GROUP_KEY is 1, which would otherwise reach the cases that use id 1.
     */
    private static final long GROUP_KEY = -9223372036854775807L;

    /**
     * Ids of the three fixed rows in the top-level list. onGuidedActionClicked matches them after
     * the int cast, before its default branch treats any other id as a source row.
     */
    private static final int SOURCE_APP_ADD = 2147483646;
    private static final int SOURCE_APP_USER_SORT = 2147483645;
    private static final int SOURCE_APP_INTERNAL = 2147483644;

    /**
     * Row ids inside SourceEditFragment. OperatorSourceFragment also uses SOURCE_APP_ENABLE.
     * SOURCE_APP_SOURCE_URL and SOURCE_APP_COPY_FILE are also passed to setActionVisibility.
     */
    private static final int SOURCE_APP_ENABLE = 1;
    private static final int SOURCE_APP_NAME = 2;
    private static final int SOURCE_APP_URL = 3;
    private static final int SOURCE_APP_REFRESH_DESCRIPTION = 4;
    private static final int SOURCE_APP_AUTH_LOGIN = 5;
    private static final int SOURCE_APP_AUTH_PASSWORD = 6;
    private static final int SOURCE_APP_SOURCE_URL = 7;
    private static final int SOURCE_APP_COPY_FILE = 8;

    /**
     * Only row id handled by InternalSourceFragment's click switch.
     */
    private static final int INTERNAL_SOURCE_APP_ACTION_ENABLE = 1;

    /**
     * OperatorSourceFragment row ids. The refresh row is built disabled and has no click case.
     */
    private static final int OPERATOR_ACTION_REFRESH = 2;
    private static final int OPERATOR_ACTION_LOGIN = 3;
    private static final int OPERATOR_ACTION_PASSWORD = 4;

    /**
     * Footer button ids of SourceEditFragment. onGuidedActionFocused treats APPLY, DELETE and
     * PASTE, but not RELOAD, as footer focus.
     */
    private static final int FOOTER_ACTION_RELOAD = 9;
    private static final int FOOTER_ACTION_APPLY = 10;
    private static final int FOOTER_ACTION_DELETE = 11;
    private static final int FOOTER_ACTION_PASTE = 12;

    /**
     * Set to true by any nested fragment after it writes to the sources table or to the
     * internal-source setting. It is read and cleared by the outer onResume and cleared by the
     * outer onPause, so only changes made while the list was paused trigger a rebuild.
     */
    public static boolean sourcesChanged;

    /**
     * Builds the list in a fixed order: blank and back rows, then the optional add and sort rows,
     * the operator group, the user group and the internal group. It is static so that onResume can
     * rebuild the same list. Each group is gated by its own FeatureFlags checks. Operator and user
     * groups get a header only when their query returns at least one row.
     */
    public static List<GuidedAction> buildActions(Context context) {
        List<GuidedAction> actions = new ArrayList<>();

        actions.add(ApplicationBase.buildBlankAction(context));
        actions.add(ApplicationBase.buildBackAction(context));

        SQLiteDatabase db = SourceDatabase.getInstance(context).getReadableDatabase();

        // The add row uses the same two flags as the user group below, so it appears exactly when
        // user sources are listed.
        if (FeatureFlags.isOperatorsEnabled() && FeatureFlags.isUsersEnabled()) {
            actions.add(new GuidedAction.Builder(context)
                    .id(SOURCE_APP_ADD)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_add))
                    .title((context.getResources().getString(R.string.setting_sources_app_add_title)))
                    .description((context.getResources().getString(R.string.setting_sources_app_add_title_description)))
                    .editable(false).hasNext(true).build());
        }

        // The sort row is shown only when SourceDatabase.hasDuplicateSources2 returns true for
        // types "AO" and "AU" under the current flags.
        if (SourceDatabase.hasDuplicateSources2(db, FeatureFlags.isOperatorsSupported(), FeatureFlags.isOperatorsEnabled(), FeatureFlags.isDefaultEnabled(), FeatureFlags.isSortable(), "AO", "AU")) {
            actions.add(new GuidedAction.Builder(context)
                    .id(SOURCE_APP_USER_SORT)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_sort))
                    .title((context.getResources().getString(R.string.setting_sources_app_user_sort_title)))
                    .description((context.getResources().getString(R.string.setting_sources_app_user_sort_title_description)))
                    .editable(false).hasNext(true).build());
        }

        // Operator apps
        if (FeatureFlags.isOperatorsSupported() && FeatureFlags.isOperatorsListVisible()) {
            // Only rows with isuse=1 are listed, ordered by priority. That is the column the sort
            // screen writes.
            Cursor cursor = db.rawQuery("SELECT * FROM sources WHERE isuse=1 AND type=? ORDER BY priority", new String[]{"AO"});
            // The header row is added only when at least one operator row exists. The loop below
            // restarts at the first row.
            if (cursor.moveToFirst()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(GROUP_KEY)
                        .title(context.getResources().getString(R.string.setting_sources_app_operators_group).toUpperCase())
                        .editable(false).build());

                // One flag decides whether every operator row is both focusable and has a
                // next-step chevron. Individual rows cannot differ.
                final boolean enabled = FeatureFlags.isOperatorItemEnabled();

                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    // The id is negated, so id_source 5 becomes row id -5. onGuidedActionClicked
                    // relies on the negative sign to open OperatorSourceFragment, and onResume
                    // negates the same way when binding logos.
                    actions.add(new GuidedAction.Builder(context)
                            .id(-1 * cursor.getLong(cursor.getColumnIndex("id_source")))
                            .icon(getSourceIcon(context, true, cursor.getInt(cursor.getColumnIndex("enable")) == 1))
                            .title(formatSourceName(context, cursor.getString(cursor.getColumnIndex("name"))))
                            .description(FeatureFlags.isOperatorUrlShown() ? cursor.getString(cursor.getColumnIndex("url")) : null)
                            .enabled(enabled)
                            .hasNext(enabled).build());
                }
            }
            // The cursor is closed whether or not it had rows, because this sits outside the
            // moveToFirst check.
            cursor.close();
        }

        // User apps
        if (FeatureFlags.isOperatorsEnabled() && FeatureFlags.isUsersEnabled()) {
            // Same query as the operator group but for type "AU". These ids stay positive, so they
            // reach the id >= 0 branch of the click handler.
            Cursor cursor = db.rawQuery("SELECT * FROM sources WHERE isuse=1 AND type=? ORDER BY priority", new String[]{"AU"});
            if (cursor.moveToFirst()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(GROUP_KEY)
                        .title(context.getResources().getString(R.string.setting_sources_app_users_group).toUpperCase())
                        .editable(false).build());
            }
            // Repeats the emptiness check so that a header and its rows only appear together. An
            // empty result adds nothing at all.
            if (cursor.moveToFirst()) {
                final boolean enabled = FeatureFlags.isUsersItemsEnabled();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    actions.add(new GuidedAction.Builder(context)
                            .id(cursor.getLong(cursor.getColumnIndex("id_source")))
                            .icon(getSourceIcon(context, false, cursor.getInt(cursor.getColumnIndex("enable")) == 1))
                            .title(formatSourceName(context, cursor.getString(cursor.getColumnIndex("name"))))
                            .description(FeatureFlags.isUserUrlShown() ? cursor.getString(cursor.getColumnIndex("url")) : null)
                            .enabled(enabled)
                            .hasNext(enabled).build());
                }
            }
            cursor.close();
        }

        // Internal app
        if (FeatureFlags.isInternalVisible() && FeatureFlags.isInternalSupported()) {
            // The internal group does not depend on the database. When both flags hold, it always
            // contributes one header and one row, with the icon tinted by the stored AppSettings
            // value.
            actions.add(new GuidedAction.Builder(context)
                    .id(GROUP_KEY)
                    .title(context.getResources().getString(R.string.setting_sources_app_internal_title).toUpperCase())
                    .editable(false).build());

            final boolean enabled = FeatureFlags.isInternalEnabled();

            actions.add(new GuidedAction.Builder(context)
                    .id(SOURCE_APP_INTERNAL)
                    .icon(getInternalIcon(context, AppSettings.isInternalSourceEnabled(context)))
                    .title(R.string.setting_sources_app_internal_title)
                    .description(context.getResources().getString(R.string.setting_sources_app_internal_title_description))
                    .hasNext(enabled)
                    .enabled(enabled).build());
        }

        return actions;
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // getActivity() is used as the context, so the list is built only once the fragment is
        // attached.
        actions.addAll(buildActions(getActivity()));
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getResources().getString(R.string.setting_sources_app_title),
                getResources().getString(R.string.setting_sources_app_title_description),
                getResources().getString(R.string.setting_sources_title),
                AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_sources_apps));
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Must come before the int cast below. See GROUP_KEY for why a header click would
        // otherwise be read as id 1.
        if (action.getId() == GROUP_KEY) return;
        // The narrowing cast is safe for the ids built here: the three fixed constants and source
        // ids, which are positive for "AU" rows and negated for "AO" rows.
        int id = (int) action.getId();
        switch (id) {
            case SOURCE_APP_ADD: {
                ActionIconStepFragment.add(getFragmentManager(), new SourceEditFragment().newInstance(0, "", null));
            }
            break;
            case SOURCE_APP_USER_SORT: {
                ActionIconStepFragment.add(getFragmentManager(), new UserSourcesSortFragment());
            }
            break;
            case SOURCE_APP_INTERNAL: {
                ActionIconStepFragment.add(getFragmentManager(), InternalSourceFragment.newInstance(action.getTitle().toString()));
            }
            break;
            default: {
                // A title or description can be null, for example when isUserUrlShown or
                // isOperatorUrlShown is false. In that case an empty string is passed on instead.
                String name = (action.getTitle() != null) ? action.getTitle().toString() : "";
                String url = (action.getDescription() != null) ? action.getDescription().toString() : "";
                // A non-negative id is a user source. The id and title are passed with
                // getUrl(sourceId), whose result SourceEditFragment.newInstance stores as its
                // logo_url argument.
                if (id >= 0) {
                    long sourceId = id;
                    ActionIconStepFragment.add(getFragmentManager(), new SourceEditFragment().newInstance(sourceId, name, getUrl(sourceId)));
                } else { // Operator source, listed with a negated id
                    // The row id is negative here. -id restores the real id_source, for example
                    // row -5 opens source 5. getUrl still receives the negative row id, and its
                    // result becomes OperatorSourceFragment's logo_url.
                    ActionIconStepFragment.add(getFragmentManager(), new OperatorSourceFragment().newInstance(-id, name, url, getUrl((long) id)));
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is cleared when this screen is left. Only writes made by a nested fragment
        // opened after this point will be seen by the next onResume.
        sourcesChanged = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt only when a nested fragment reported a change. Otherwise the
        // existing rows and their state are kept.
        if (sourcesChanged) {
            setActions(buildActions(getActivity()));
        }
        sourcesChanged = false;

        // The UNION negates id_source for "AO" rows so that each result id matches the row id
        // built in buildActions. For example, operator source 5 binds to row -5 and user source 5
        // binds to row 5. Rows are not filtered by isuse here.
        Cursor c = SourceDatabase.getInstance(getActivity()).getReadableDatabase().rawQuery("SELECT id_source, logo, enable FROM sources WHERE type=? UNION SELECT -id_source, logo, enable FROM sources WHERE type=?", new String[]{"AU", "AO"});
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            final long id = c.getLong(0);
            final String logoUrl = c.getString(1);
            final boolean enabled = c.getInt(2) == 1;
            // bindIcon is called only for rows that have a logo. Rows without a logo keep the
            // tinted drawable set in buildActions.
            if (!TextUtils.isEmpty(logoUrl)) {
                bindIcon(id, logoUrl, enabled);
            }
        }
        c.close();
    }

    @Override
    public void onStart() {
        super.onStart();
        setDescription(R.string.setting_sources_app_content_description);
    }

    /**
     * Chooses the cloud drawable for operator rows and the manual drawable otherwise.
     * DrawableUtils.tintByState then tints it according to the enabled flag. For example, a
     * disabled user source gets the manual icon in its disabled tint.
     */
    public static Drawable getSourceIcon(Context context, boolean isOperator, boolean enabled) {
        return DrawableUtils.tintByState(context, AppCompatResources.getDrawable(context, isOperator ? R.drawable.ic_guideaction_source_apps_cloud : R.drawable.ic_guideaction_source_apps_manual), enabled);
    }

    public static Drawable getInternalIcon(Context context, boolean enabled) {
        return DrawableUtils.tintByState(context, AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_apps_internal), enabled);
    }

    /**
     * Returns the name unchanged. All list builders route titles through it, so a display rule can
     * be added in one place.
     */
    public static String formatSourceName(Context context, String name) {
        return name;
    }

    /**
     * One-row step that toggles the internal source. It reads and writes only AppSettings, not the
     * database, and sets sourcesChanged so that the parent list refreshes its internal-row icon.
     */
    public static class InternalSourceFragment extends SettingsGuidanceFragment {
        public int[] visibleIds = new int[]{SOURCES_ACTION_ID};

        /**
         * The name goes into the "source_name" argument, which this fragment's shown methods do
         * not read back.
         */
        public static InternalSourceFragment newInstance(String appName) {
            InternalSourceFragment internalSourceFragment = new InternalSourceFragment();
            Bundle bundle = new Bundle();
            bundle.putString("source_name", appName);
            internalSourceFragment.setArguments(bundle);
            return internalSourceFragment;
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            ActionStylist stylist = (ActionStylist) getGuidedActionsStylist();
            // Layout code 4 is passed to ActionStylist before the actions are added. The layout is
            // set before rows exist.
            stylist.setActionsLayout(4);
            actions.addAll(buildActions());
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(getResources().getString(R.string.setting_sources_app_internal_title),
                    getResources().getString(R.string.setting_sources_app_internal_title_description),
                    getResources().getString(R.string.setting_sources_app_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_source_apps_internal));
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            final Context context = getActivity();
            switch ((int) action.getId()) {
                case INTERNAL_SOURCE_APP_ACTION_ENABLE: {
                    ChoiceStepFragment enabledFragment = ChoiceStepFragment.create(
                            getResources().getString(R.string.setting_sources_app_internal_title),
                            action.getTitle().toString(),
                            getResources().getString(R.string.setting_sources_app_internal_title_description),
                            getResources().getString(R.string.setting_sources_app_internal_content_description),
                            R.drawable.ic_guideaction_source_enable, null, AppSettings.isInternalSourceEnabled(context), null);
                    // Choice index 0 means enabled and any other index means disabled. The stored
                    // setting also selects the initial choice passed to create above.
                    enabledFragment.setActionListener(new ChoiceStepFragment.ActionListener() {
                        @Override
                        public void onAction(int idx, Bundle bundle) {
                            AppSettings.setInternalSourceEnabled(context, idx == 0);
                            sourcesChanged = true;
                        }
                    });
                    ActionIconStepFragment.add(getFragmentManager(), enabledFragment);
                }
                break;
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // The on/off label is refreshed from AppSettings on each resume. Index 0 of
            // getOnOffLabels is used when the internal source is enabled and index 1 otherwise.
            // This reflects the choice made in the step that just closed.
            findActionById(INTERNAL_SOURCE_APP_ACTION_ENABLE).setDescription(Constants.getOnOffLabels()[AppSettings.isInternalSourceEnabled(getActivity()) ? 0 : 1]);
            ((ActionStylist) getGuidedActionsStylist()).setChevronFor(0, visibleIds);
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescription(R.string.setting_sources_app_internal_content_description);
        }

        /**
         * Blank, back and the single enable row. Its enabled and hasNext state both follow
         * FeatureFlags.isInternalEnabled().
         */
        public final List<GuidedAction> buildActions() {
            final Context context = getActivity();

            List<GuidedAction> result = new ArrayList<>();

            result.add(ApplicationBase.buildBlankAction(context));
            result.add(ApplicationBase.buildBackAction(context));

            final boolean enableEnabled = FeatureFlags.isInternalEnabled();

            // enable
            result.add(new GuidedAction.Builder(context).id(INTERNAL_SOURCE_APP_ACTION_ENABLE)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_enable))
                    .title(R.string.setting_sources_app_enable_title)
                    .enabled(enableEnabled)
                    .hasNext(enableEnabled)
                    .build());

            return result;
        }
    }

    /**
     * Editor for one "AO" source. buildActions loads its fields from the database and the url
     * argument. Only the enable flag, login and password can be changed, and each change is
     * written immediately rather than on an apply button.
     */
    public static class OperatorSourceFragment extends SettingsGuidanceFragment {
        public Long sourceId;
        public boolean enabled;
        public String password;
        public String login;
        public Integer refreshHours;

        public int[] visibleIds = new int[]{SOURCES_ACTION_ID};

        /**
         * id must already be the positive id_source. The outer click handler negates the row id
         * before calling this. The url argument is parsed for embedded credentials in
         * buildActions.
         */
        public static OperatorSourceFragment newInstance(long id, String name, String url, String logoUrl) {
            OperatorSourceFragment sourceEditFragment = new OperatorSourceFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("id_source", id);
            bundle.putString("name", name);
            bundle.putString("url", url);
            bundle.putString("logo_url", logoUrl);
            sourceEditFragment.setArguments(bundle);
            return sourceEditFragment;
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            ActionStylist stylist = (ActionStylist) getGuidedActionsStylist();
            // Layout code 1, then SOURCES_ACTION_ID is passed with visibility code 0. Both are set
            // on the stylist before the rows are added.
            stylist.setActionsLayout(1);

            stylist.setActionVisibility(0, new int[]{SOURCES_ACTION_ID});

            actions.addAll(buildActions());
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(getArguments().getString("name"),
                    getString(R.string.setting_sources_app_operator_edit_title_description),
                    getString(R.string.setting_sources_app_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_source_apps_cloud));
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            final Context context = getActivity();
            // Guards the header row, whose id would read as SOURCE_APP_ENABLE after the int cast.
            if (action.getId() == GROUP_KEY) return;
            switch ((int) action.getId()) {
                case SOURCE_APP_ENABLE: {
                    // Captures the value shown when the dialog opens. The listener compares the
                    // picked value against it, so picking the current value writes nothing.
                    final Boolean oldEnabled = new Boolean(enabled);
                    ChoiceStepFragment enabledFragment = ChoiceStepFragment.create(getGuidanceStylist().getTitleView().getText().toString(),
                            getResources().getString(R.string.setting_sources_app_enable_title),
                            getResources().getString(R.string.setting_sources_app_enable_title_description),
                            getResources().getString(R.string.setting_sources_app_enable_content_description),
                            R.drawable.ic_guideaction_source_enable, null, enabled, null);
                    enabledFragment.setActionListener(new ChoiceStepFragment.ActionListener() {
                        @Override
                        public void onAction(int idx, Bundle bundle) {
                            int newEnabled = idx == 0 ? 1 : 0;
                            // The database, the flag and AppUpdater are touched only on a real
                            // change. For example, oldEnabled=true with idx 0 gives newEnabled 1,
                            // which equals 1, so nothing happens.
                            if ((oldEnabled ? 1 : 0) != newEnabled) {
                                final SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getWritableDatabase();

                                final ContentValues values = new ContentValues();
                                values.put("enable", newEnabled);
                                // Restricted to type 'AO' so that a user source with the same
                                // numeric id is not touched.
                                db.update("sources", values, "id_source=? AND type='AO'", new String[]{sourceId.toString()});

                                sourcesChanged = true;

                                // The running updater is informed of the new state in addition to
                                // the stored column.
                                AppUpdater.getInstance(context).setSourceEnabled(sourceId, newEnabled != 0);
                            }
                        }
                    });
                    ActionIconStepFragment.add(getFragmentManager(), enabledFragment);
                }
                break;
                case OPERATOR_ACTION_LOGIN: {
                    DialogHelper.showInputDialog(context,
                            context.getString(R.string.login),
                            context.getString(R.string.login_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            getLogin(),
                            new DialogHelper.InputCallback() {
                                @Override
                                public void onInput(String text) {
                                    // Updates the field and the row description first, then
                                    // persists. validate always returns true, so any text,
                                    // including an empty string, is stored.
                                    setLogin(text);
                                    final ContentValues values = new ContentValues();
                                    values.put("login", text);

                                    SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
                                    // The id is concatenated into the where clause. sourceId is
                                    // the Long loaded from the arguments in buildActions.
                                    db.update("sources", values, "id_source=" + sourceId + " AND type='AO'", null);
                                }

                                @Override
                                public boolean validate(String value) {
                                    return true;
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
                break;
                case OPERATOR_ACTION_PASSWORD: {
                    DialogHelper.showInputDialog(context,
                            context.getString(R.string.password),
                            context.getString(R.string.password_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            getPassword(),
                            new DialogHelper.InputCallback() {
                                @Override
                                public void onInput(String text) {
                                    // Same flow as login: the password is shown as plain text in
                                    // the row description and written to the "password" column.
                                    setPassword(text);
                                    final ContentValues values = new ContentValues();
                                    values.put("password", text);

                                    SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
                                    db.update("sources", values, "id_source=" + sourceId + " AND type='AO'", null);
                                }

                                @Override
                                public boolean validate(String s) {
                                    return true;
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
                break;
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Rebuilds every row on each resume by re-reading the database. This picks up the
            // enable change made in the choice step.
            setActions(buildActions());
            ((ActionStylist) getGuidedActionsStylist()).setChevronFor(0, visibleIds);
            String url = getArguments().getString("logo_url");
            if (!TextUtils.isEmpty(url)) {
                ImageLoaderManager.getInstance().load(url, getGuidanceStylist().getIconView());
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescription(R.string.setting_sources_app_operator_edit_content_description);
        }

        /**
         * Resets all fields to defaults and then overwrites them from the database row, if one is
         * found. This makes every rebuild reflect stored state, not earlier edits in memory.
         */
        public final List<GuidedAction> buildActions() {
            final Context context = getActivity();

            List<GuidedAction> result = new ArrayList<>();

            result.add(ApplicationBase.buildBlankAction(context));
            result.add(ApplicationBase.buildBackAction(context));

            // Read from the arguments on every build. The fields are public, and other code may
            // have changed them since.
            sourceId = getArguments().getLong("id_source");

            // Defaults used when no "AO" row matches the id. The rows then show enabled, 0 hours
            // and not_define credentials.
            enabled = true;
            refreshHours = 0;
            login = "";
            password = "";

            // Credentials embedded in the url take precedence over the stored ones
            Pair authPair = HttpHelper.parseUserInfo(getArguments().getString("url"));

            Cursor cursor = SourceDatabase.getInstance(getActivity()).getReadableDatabase().rawQuery("SELECT enable, refreshDescription, login, password FROM sources WHERE type='AO' AND id_source=?", new String[]{sourceId.toString()});
            if (cursor.moveToFirst()) {
                enabled = cursor.getInt(0) == 1;
                // refreshDescription is stored in seconds and shown in whole hours with integer
                // division. For example, 5400 becomes 1 and 3599 becomes 0.
                refreshHours = cursor.getInt(1) / 3600;
                // When HttpHelper.parseUserInfo finds credentials in the url argument, they
                // replace the stored login and password. The login and password rows below are
                // then disabled.
                login = authPair == null ? cursor.getString(2) : (String) authPair.first;
                password = authPair == null ? cursor.getString(3) : (String) authPair.second;
            }
            cursor.close();

            final boolean enableVisible = FeatureFlags.isOperatorEnableVisible();
            final boolean enableEnabled = FeatureFlags.isOperatorEnableEnabled();

            // The enable row is optional. The refresh row after it is always added and always
            // disabled, showing refreshHours.
            if (enableVisible) {
                // enable
                result.add(new GuidedAction.Builder(context).id(SOURCE_APP_ENABLE)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_enable))
                        .title(getResources().getString(R.string.setting_sources_app_enable_title))
                        .description(getString(enabled ? R.string.on : R.string.off))
                        .enabled(enableEnabled)
                        .build());
            }

            // refresh description
            result.add(new GuidedAction.Builder(context).id(OPERATOR_ACTION_REFRESH)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_refresh))
                    .title(getResources().getString(R.string.setting_sources_app_refresh_title))
                    .description(refreshHours.toString())
                    .enabled(false)
                    .build());

            // The auth group has a header, a disabled auth-type row, editable login and password
            // rows, and a disabled key row. The type and key rows have no id set, so no click case
            // handles them.
            if (FeatureFlags.isOperatorAuthVisible()) {

                // auth
                result.add(new GuidedAction.Builder(context).id(GROUP_KEY)
                        .title(getString(R.string.setting_auth_group).toUpperCase() + ":")
                        .build());

                String authType = context.getString(R.string.auth_type_base);

                // The auth type always shows the auth_type_base string. The login and password
                // rows that follow are enabled only when the source is enabled and the url carried
                // no credentials.
                result.add(new GuidedAction.Builder(context)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_type))
                        .title(context.getString(R.string.setting_sources_authtype_title))
                        .description(authType)
                        .enabled(false)
                        .build());

                // auth login
                result.add(new GuidedAction.Builder(context).id(OPERATOR_ACTION_LOGIN)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_login))
                        .title(getResources().getString(R.string.setting_sources_authlogin_title))
                        .description(getLoginDescription())
                        .enabled(enabled && authPair == null)
                        .build());

                // auth password
                result.add(new GuidedAction.Builder(context).id(OPERATOR_ACTION_PASSWORD)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_pass))
                        .title(getResources().getString(R.string.setting_sources_authpassword_title))
                        .description(getPasswordDescription())
                        .enabled(enabled && authPair == null)
                        .build());

                // auth keys
                result.add(new GuidedAction.Builder(context)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_key))
                        .title(context.getString(R.string.setting_sources_authkey_title))
                        .description(getActivity().getResources().getString(R.string.not_define))
                        .enabled(false)
                        .build());
            }

            return result;
        }

        public String getLogin() {
            return login;
        }

        /**
         * Requires the login row to exist. findActionById returning null, which happens when
         * isOperatorAuthVisible is false, would fail here.
         */
        public void setLogin(String v) {
            this.login = v;
            findActionById(OPERATOR_ACTION_LOGIN).setDescription(getLoginDescription());
            notifyActionChanged(findActionPositionById(OPERATOR_ACTION_LOGIN));
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String v) {
            this.password = v;
            findActionById(OPERATOR_ACTION_PASSWORD).setDescription(getPasswordDescription());
            notifyActionChanged(findActionPositionById(OPERATOR_ACTION_PASSWORD));
        }

        /**
         * An empty or null login shows the not_define string instead of a blank description.
         */
        public String getLoginDescription() {
            return !TextUtils.isEmpty(this.login) ? this.login : getActivity().getResources().getString(R.string.not_define);
        }

        public String getPasswordDescription() {
            return !TextUtils.isEmpty(this.password) ? this.password : getActivity().getResources().getString(R.string.not_define);
        }
    }

    /**
     * Editor for one "AU" source, or for a new source when the id argument is 0. Edits are kept in
     * fields and row descriptions and are written together by the Apply button. The URL dialog is
     * the only row edit that also offers an immediate save through saveSource.
     */
    public static class SourceEditFragment extends SettingsGuidanceFragment {
        public boolean buttonFocused;
        public String login;
        public String password;
        public Long sourceId;
        public Integer refreshHours;
        public boolean enabled;
        public String url;

        public int[] visibleIds = new int[]{SOURCES_ACTION_ID};

        /**
         * id 0 marks a new source, as isNewSource and onCreateGuidance read it.
         */
        public static SourceEditFragment newInstance(long id, String name, String logoUrl) {
            SourceEditFragment sourceEditFragment = new SourceEditFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("id_source", id);
            bundle.putString("source_name", name);
            bundle.putString("logo_url", logoUrl);
            sourceEditFragment.setArguments(bundle);
            return sourceEditFragment;
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            ActionStylist stylist = (ActionStylist) getGuidedActionsStylist();
            stylist.setActionsLayout(1);

            // Visibility codes 8 and 5 are applied to the given id sets before rows are added.
            stylist.setActionVisibility(8, new int[]{SOURCES_ACTION_ID});

            stylist.setActionVisibility(5, new int[]{SOURCE_APP_SOURCE_URL, SOURCE_APP_COPY_FILE});

            actions.addAll(buildActions());

            // Reset on each action creation. onGuidedActionFocused keeps it up to date afterwards.
            buttonFocused = false;
        }

        /**
         * Apply is always present. Delete replaces Paste for existing sources. Paste is offered
         * only for a new source when the clipboard holds text at creation time.
         */
        @Override
        public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            actions.add(new GuidedAction.Builder(getActivity()).id(FOOTER_ACTION_APPLY).title(getString(R.string.apply)).build());
            if (!isNewSource()) {
                actions.add(new GuidedAction.Builder(getActivity()).id(FOOTER_ACTION_DELETE).title(getString(R.string.del)).build());
            } else {
                if (AndroidUtils.hasClipboardText(getActivity())) {
                    actions.add(new GuidedAction.Builder(getActivity()).id(FOOTER_ACTION_PASTE).title(getString(R.string.paste)).build());
                }
            }

            // Reload needs an existing source, saving allowed, and a url that is a local path. url
            // has already been set by buildActions in onCreateActions.
            if (!isNewSource() && FeatureFlags.isSourceSaveAllowed() && AndroidUtils.isLocalPath(url)) {
                actions.add(new GuidedAction.Builder(getActivity()).id(FOOTER_ACTION_RELOAD).title(getString(R.string.reload)).build());
            }
        }

        @Override
        public GuidedActionsStylist onCreateButtonActionsStylist() {
            return new ButtonActionsStylist();
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            // The title and description choose the add or edit strings from the same id==0 test
            // that isNewSource uses.
            boolean newApp = getArguments().getLong("id_source") == 0;
            return new GuidanceStylist.Guidance(newApp ? getString(R.string.setting_sources_app_user_add_title) : getArguments().getString("source_name"),
                    newApp ? getString(R.string.setting_sources_app_user_add_title_description) : getString(R.string.setting_sources_app_user_edit_title_description),
                    getString(R.string.setting_sources_app_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_source_apps_manual));
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            final Context context = getActivity();
            // The writable database and title are fetched before the header check, on every click.
            final SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
            final String sourceTitle = getGuidanceStylist().getTitleView().getText().toString();
            // Header rows return here. Otherwise their id would be handled as SOURCE_APP_ENABLE
            // after the int cast.
            if (action.getId() == GROUP_KEY) return;
            switch ((int) action.getId()) {
                case SOURCE_APP_ENABLE: {
                    ChoiceStepFragment enabledFragment = ChoiceStepFragment.create(sourceTitle,
                            getResources().getString(R.string.setting_sources_app_enable_title),
                            getResources().getString(R.string.setting_sources_app_enable_title_description),
                            getResources().getString(R.string.setting_sources_app_enable_content_description),
                            R.drawable.ic_guideaction_source_enable, null, enabled, null);
                    enabledFragment.setActionListener(new ChoiceStepFragment.ActionListener() {
                        @Override
                        public void onAction(int idx, Bundle bundle) {
                            // Only the field and row states change here. The enable column is
                            // written later by Apply. Every editable row follows the new value,
                            // including the name row, which buildActions also gates on isRemote.
                            enabled = (idx == 0);
                            findActionById(SOURCE_APP_NAME).setEnabled(enabled);
                            findActionById(SOURCE_APP_URL).setEnabled(enabled);
                            findActionById(SOURCE_APP_REFRESH_DESCRIPTION).setEnabled(enabled);
                            // The auth rows exist only when FeatureFlags.isSourceAuthVisible() was
                            // true in buildActions, so they are null-checked. The other rows are
                            // always built.
                            if (findActionById(SOURCE_APP_AUTH_LOGIN) != null) findActionById(SOURCE_APP_AUTH_LOGIN).setEnabled(enabled);
                            findActionById(SOURCE_APP_SOURCE_URL).setEnabled(enabled);
                            findActionById(SOURCE_APP_COPY_FILE).setEnabled(enabled);
                            if (findActionById(SOURCE_APP_AUTH_PASSWORD) != null) findActionById(SOURCE_APP_AUTH_PASSWORD).setEnabled(enabled);
                        }
                    });
                    ActionIconStepFragment.add(getFragmentManager(), enabledFragment);
                }
                break;
                case SOURCE_APP_NAME: {
                    // The name lives only in the row description. Apply reads it back through
                    // getRowDescription, so saving the dialog just updates the row.
                    DialogHelper.showInputDialog(context,
                            context.getString(R.string.setting_sources_app_name_title),
                            context.getString(R.string.setting_sources_app_name_title_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            getRowDescription(SOURCE_APP_NAME),
                            new DialogHelper.InputCallback() {
                                @Override
                                public void onInput(String text) {
                                    setRowDescription(SOURCE_APP_NAME, text);
                                }

                                @Override
                                public boolean validate(String text) {
                                    return true;
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
                break;
                case SOURCE_APP_URL: {
                    DialogHelper.showTypedInputDialog(context,
                            context.getString(R.string.setting_sources_app_url_title),
                            context.getString(R.string.setting_sources_app_url_title_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            getUrl(),
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                            new DialogHelper.InputCallback() {
                                @Override
                                public void onInput(String url) {
                                    // A local path clears ConnectivityChecks' cache before the url
                                    // is stored. Apply also clears it in its finally block.
                                    if (AndroidUtils.isLocalPath(url)) {
                                        ConnectivityChecks.clearCache();
                                    }

                                    setUrl(url);
                                    // Re-derives the locked or unlocked state of the credential
                                    // rows from the new url. See refreshAuth.
                                    refreshAuth(true);
                                    // Offers to save the source right after a url is entered.
                                    // saveSource shows a confirm dialog only when saving is
                                    // allowed.
                                    saveSource(SourceEditFragment.this.url);
                                }

                                @Override
                                public boolean validate(String url) {
                                    if (!AndroidUtils.isValidUrl(url)) {
                                        ToastUtils.postWarningRes(context, R.string.toast_notvalid_urlorfile);
                                        return false;
                                    }
                                    return true;
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
                break;
                case FOOTER_ACTION_RELOAD: {
                    // Saves from the current url field through the same confirm dialog as the url
                    // edit.
                    saveSource(url);
                }
                break;
                case FOOTER_ACTION_DELETE:
                    // Both deletes run in one transaction. The source row and its download_checker
                    // entry are removed together or not at all. The finally block logs and ends
                    // the transaction even if a delete throws.
                    db.beginTransactionNonExclusive();
                    try {
                        db.delete("sources", "id_source=? AND type=?", new String[]{sourceId.toString(), "AU"});
                        // String.valueOf turns a null url into the text "null", so the bind
                        // argument is never null.
                        db.delete("download_checker", "url=?", new String[]{String.valueOf(url)});
                        db.setTransactionSuccessful();
                    } finally {
                        Log.w("ANTERRA:FSourcesApp", "Delete EPG: " + sourceId);
                        db.endTransaction();
                    }

                    sourcesChanged = true;

                    // Runs after the transaction, then the editor closes. The parent list sees
                    // sourcesChanged and rebuilds on resume.
                    AppUpdater.getInstance(context).removeSource(sourceId);

                    getFragmentManager().popBackStack();
                    break;
                case FOOTER_ACTION_PASTE:
                    // Checks the clipboard again because its contents may have changed since the
                    // Paste button was built.
                    if (AndroidUtils.hasClipboardText(context)) {
                        this.setUrl(AndroidUtils.getClipboardText(context));
                    }
                    break;
                case SOURCE_APP_SOURCE_URL: {
                    ToastUtils.showToast(context, R.string.toast_load_from_file);
                    StoragePickerFragment storagePickerFragment = StoragePickerFragment.newInstance(
                            getGuidanceStylist().getTitleView().getText().toString(),
                            getString(R.string.setting_sources_app_sourceselectfile_title),
                            getString(R.string.setting_sources_app_sourceselectfile_title_description),
                            getString(R.string.setting_sources_app_sourceselectfile_content_description),
                            "json", this.getUrl());
                    storagePickerFragment.setFileSelectionListener(new StoragePickerFragment.FileSelectionListener() {
                        @Override
                        public void onFileSelected(File path, FileBrowser.FileItem file) {
                            // The full path is built by joining the directory and file name with
                            // "/". It is accepted only if AndroidUtils.isValidPathInput passes,
                            // and otherwise a warning toast is shown.
                            String fullPath = path.toString() + "/" + file.getName();
                            if (!AndroidUtils.isValidPathInput(fullPath)) {
                                ToastUtils.postWarningRes(context, R.string.toast_notvalid_urlorfile);
                            } else {
                                // Pops the picker before setting the url, so the url row being
                                // updated belongs to this editor. The url is not saved until
                                // Apply.
                                getFragmentManager().popBackStack();
                                setUrl(fullPath);
                            }
                        }

                        @Override
                        public void onFileLongClick(File path, FileBrowser.FileItem directory) {

                        }
                    });
                    ActionIconStepFragment.add(getFragmentManager(), storagePickerFragment);
                }
                break;
                case SOURCE_APP_COPY_FILE: {
                    StoragePickerFragment storagePickerFragment = StoragePickerFragment.newInstance(
                            getGuidanceStylist().getTitleView().getText().toString(),
                            getString(R.string.setting_sources_app_sourcecopyfile_title),
                            getString(R.string.setting_sources_app_sourcecopyfile_title_description),
                            getString(R.string.setting_sources_app_sourcecopyfile_content_description),
                            "json", "");
                    storagePickerFragment.setFileSelectionListener(new StoragePickerFragment.FileSelectionListener() {
                        @Override
                        public void onFileSelected(File path, FileBrowser.FileItem file) {
                            String fullPath = path.toString() + "/" + file.getName();
                            if (!AndroidUtils.isValidPathInput(fullPath)) {
                                ToastUtils.postWarningRes(context, R.string.toast_notvalid_urlorfile);
                            } else {
                                getFragmentManager().popBackStack();
                                // The chosen file is copied into StorageUtils.getSavedAppFile
                                // storage, and the url then points at the copy.
                                File source = new File(path, file.getName());
                                File destination = null;
                                {
                                    String name = file.getName();
                                    String ext = StringUtils.getFileExtension(name);
                                    // Inserts a "-copy{s}" marker before the extension. For
                                    // example, "list.json" with extension "json" becomes
                                    // "list-copy{s}.json", and {s} is replaced with a counter
                                    // below.
                                    name = name.replace("." + ext, "-copy{s}." + ext);

                                    // Find the first free "-copyN" name
                                    boolean flag = true;
                                    // Tries counters 1, 2, 3 and so on until a name does not
                                    // exist. If "list-copy1.json" exists, the copy goes to
                                    // "list-copy2.json". The loop ends only after a copy is made.
                                    for (Integer i = 1; flag; i++) {
                                        destination = StorageUtils.getSavedAppFile(name.replace("{s}", i.toString()));
                                        if (!destination.exists()) {
                                            flag = false;
                                            AndroidUtils.copyFile(source, destination);
                                        }
                                    }
                                }
                                // destination is set on every loop pass, so after the loop it
                                // points to the copied file.
                                if (destination != null) {
                                    setUrl(destination.getAbsolutePath());
                                }
                            }
                        }

                        @Override
                        public void onFileLongClick(File path, FileBrowser.FileItem directory) {

                        }
                    });
                    ActionIconStepFragment.add(getFragmentManager(), storagePickerFragment);
                }
                break;
                case SOURCE_APP_REFRESH_DESCRIPTION: {
                    DialogHelper.showTypedInputDialog(context,
                            context.getString(R.string.setting_sources_app_refresh_title),
                            context.getString(R.string.setting_sources_app_refresh_title_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            String.valueOf(refreshHours),
                            InputType.TYPE_CLASS_NUMBER,
                            new DialogHelper.InputCallback() {
                                @Override
                                public void onInput(String text) {
                                    // Text that does not parse, such as an empty string, falls
                                    // back to 0 hours.
                                    try {
                                        refreshHours = Integer.parseInt(text);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        refreshHours = 0;
                                    }
                                    // The row shows the parsed number, not the raw text. For
                                    // example, input "007" displays as 7.
                                    setRowDescription(SOURCE_APP_REFRESH_DESCRIPTION, String.valueOf(refreshHours));
                                }

                                @Override
                                public boolean validate(String s) {
                                    return true;
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
                break;
                case SOURCE_APP_AUTH_LOGIN: {
                    DialogHelper.showInputDialog(context,
                            context.getResources().getString(R.string.login),
                            context.getResources().getString(R.string.login_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            getLogin(),
                            new DialogHelper.InputCallback() {
                                @Override
                                public void onInput(String text) {
                                    // Only the field and row change. The login column is written
                                    // by Apply, and only if the login row exists.
                                    setLogin(text);
                                }

                                @Override
                                public boolean validate(String text) {
                                    return true;
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
                break;
                case SOURCE_APP_AUTH_PASSWORD: {
                    DialogHelper.showInputDialog(context,
                            context.getString(R.string.password),
                            context.getString(R.string.password_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            getPassword(),
                            new DialogHelper.InputCallback() {
                                @Override
                                public void onInput(String text) {
                                    setPassword(text);
                                }

                                @Override
                                public boolean validate(String s) {
                                    return true;
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
                break;
                case FOOTER_ACTION_APPLY: {
                    // Checks run in order: a duplicate url for a new source, an empty name, then
                    // an invalid url. Each failure shows a warning, moves selection to the
                    // offending row, and returns without writing.
                    if (isNewSource() && SourceDatabase.hasSourceWithUrl(requireContext(), getUrl())) {
                        ToastUtils.postWarningRes(getActivity(), R.string.source_url_exist);
                        setSelectedActionPosition(findActionPositionById(SOURCE_APP_URL));
                        return;
                    }

                    if (TextUtils.isEmpty(getRowDescription(SOURCE_APP_NAME))) {
                        ToastUtils.postWarningRes(getActivity(), R.string.empty_app_name);
                        setSelectedActionPosition(findActionPositionById(SOURCE_APP_NAME));
                        return;
                    }

                    if (!AndroidUtils.isValidUrl(getUrl())) {
                        ToastUtils.postWarningRes(getActivity(), R.string.empty_app_url);
                        setSelectedActionPosition(findActionPositionById(SOURCE_APP_URL));
                        return;
                    }

                    db.beginTransactionNonExclusive();
                    try {
                        final ContentValues values = new ContentValues();
                        values.put("name", getRowDescription(SOURCE_APP_NAME));
                        values.put("url", getUrl());
                        values.put("enable", enabled ? 1 : 0);
                        // Hours are stored as seconds, for example 6 becomes 21600. buildActions
                        // divides by 3600 to read them back.
                        values.put("refreshDescription", refreshHours * 60 * 60);
                        // Credentials are written only when their rows were built. With auth
                        // hidden, an update leaves the stored login and password unchanged.
                        if (findActionById(SOURCE_APP_AUTH_LOGIN) != null) {
                            values.put("login", getLogin());
                        }
                        if (findActionById(SOURCE_APP_AUTH_PASSWORD) != null) {
                            values.put("password", getPassword());
                        }
                        if (isNewSource()) {
                            // A fresh id is taken here at save time. The id assigned in
                            // buildActions for a new source is only used until this point.
                            sourceId = SourceDatabase.nextSourceId(context);
                            values.put("last_modifed", 0); // new source
                            values.put("type", "AU"); // new source
                            values.put("id_source", sourceId);
                            values.put("visible", 1);
                            // A new source's priority is its id plus 1000, for example id 7 gives
                            // 1007. In the priority-ordered lists it therefore follows sources
                            // whose priority the sort screen set to small indexes.
                            values.put("priority", sourceId + 1000L);
                            db.insert("sources", null, values);
                        } else {
                            db.update("sources", values, "id_source=? AND type=?", new String[]{sourceId.toString(), "AU"});
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        Log.w("ANTERRA:FSourcesApp", "New/update source APP " + sourceId);
                        db.endTransaction();
                        // Runs even if the insert or update failed, so the connectivity cache is
                        // always cleared for local paths.
                        if (AndroidUtils.isLocalPath(getUrl())) {
                            ConnectivityChecks.clearCache();
                        }
                    }

                    // The updater is notified after the transaction ends, with the new or existing
                    // id.
                    AppUpdater.getInstance(context).updateSource(sourceId);

                    sourcesChanged = true;
                    getFragmentManager().popBackStack();
                }
                break;
            }
        }

        @Override
        public void onGuidedActionFocused(GuidedAction action) {
            super.onGuidedActionFocused(action);
            long actionId = action.getId();
            // Recomputed on every focus change. Focusing any list row or the Reload button sets it
            // to false.
            buttonFocused = actionId == FOOTER_ACTION_APPLY || actionId == FOOTER_ACTION_DELETE || actionId == FOOTER_ACTION_PASTE;
        }

        @Override
        public void onResume() {
            super.onResume();

            // Коррект отображения вкл-выкл
            final GuidedAction action = findActionById(SOURCE_APP_ENABLE);
            // Only present when the enable row was built. The description comes from
            // getOnOffLabels, at index 0 for enabled and 1 otherwise.
            if (action != null) {
                action.setDescription(Constants.getOnOffLabels()[enabled ? 0 : 1]);
                notifyActionChanged(findActionPositionById(SOURCE_APP_ENABLE));
            }

            ((ActionStylist) getGuidedActionsStylist()).setChevronFor(0, visibleIds);

            String url = getArguments().getString("logo_url");
            if (!TextUtils.isEmpty(url)) {
                ImageLoaderManager.getInstance().load(url, getGuidanceStylist().getIconView());
            }
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onStart() {
            super.onStart();

            // Runs after onCreateActions has built the rows, so refreshAuth finds the auth rows
            // when they are enabled by the flag.
            refreshAuth(false);

            boolean newApp = getArguments().getLong("id_source") == 0;
            // Uses the same id==0 test as isNewSource to choose the add or edit text.
            setDescriptionText(getString(newApp ? R.string.setting_sources_app_user_add_content_description : R.string.setting_sources_app_user_edit_content_description));
        }

        public final List<GuidedAction> buildActions() {
            final Context context = getActivity();

            List<GuidedAction> result = new ArrayList<>();

            result.add(ApplicationBase.buildBlankAction(context));
            result.add(ApplicationBase.buildBackAction(context));

            final SQLiteDatabase db = SourceDatabase.getInstance(context).getReadableDatabase();

            // All fields are reset first. A new source or a missing database row keeps these
            // defaults: enabled, 0 hours and empty name, url, login and password.
            enabled = true;
            sourceId = getArguments().getLong("id_source");

            refreshHours = 0;
            String name = "";
            url = "";
            login = "";
            password = "";

            boolean isRemote = false;

            if (isNewSource()) {
                // A new source reserves an id only in memory. Nothing is inserted until Apply,
                // which takes another id.
                sourceId = SourceDatabase.nextSourceId(context);

                // The default name is the manual-source string plus " #" and the next "AU" number
                // from SourceDatabase.getNextIdByType.
                name = getString(R.string.source_app_manual) + " #" + SourceDatabase.getNextIdByType(context, "AU");
            } else {
                Cursor cursor = db.rawQuery("SELECT * from sources WHERE type=? AND id_source=?", new String[]{"AU", sourceId.toString()});
                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex("name"));
                    url = cursor.getString(cursor.getColumnIndex("url"));
                    login = cursor.getString(cursor.getColumnIndex("login"));
                    password = cursor.getString(cursor.getColumnIndex("password"));
                    enabled = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
                    // Stored seconds are converted to whole hours, for example 7200 becomes 2.
                    refreshHours = cursor.getInt(cursor.getColumnIndex("refreshDescription")) / 3600;
                    // A positive last_modifed marks the source as remote. New sources are saved
                    // with 0, and the name row below is editable only when this is true and the
                    // source is enabled.
                    isRemote = cursor.getLong(cursor.getColumnIndex("last_modifed")) > 0L;
                }
                cursor.close();
            }

            // The enable row is always shown and usable for a new source. Existing sources follow
            // the feature flags.
            final boolean enableVisible = isNewSource() ? true : FeatureFlags.isEnableActionVisible();
            final boolean enableEnabled = isNewSource() ? true : FeatureFlags.isEnableActionEnabled();

            if (enableVisible) {
                result.add(new GuidedAction.Builder(context).id(SOURCE_APP_ENABLE)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_enable))
                        .title(getResources().getString(R.string.setting_sources_app_enable_title))
                        .description(getString(enabled ? R.string.on : R.string.off))
                        .enabled(enableEnabled)
                        .hasNext(enableEnabled)
                        .build());
            }

            result.add(new GuidedAction.Builder(context).id(SOURCE_APP_REFRESH_DESCRIPTION)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_refresh))
                    .title(getResources().getString(R.string.setting_sources_app_refresh_title))
                    .description(refreshHours.toString())
                    .enabled(enabled)
                    .build());

            result.add(new GuidedAction.Builder(context).id(GROUP_KEY)
                    .title(getString(R.string.setting_datasource_group).toUpperCase() + ":")
                    .build());

            // For a new source isRemote is false, so the name row starts disabled and keeps the
            // generated name unless the enable choice re-enables it.
            result.add(new GuidedAction.Builder(context).id(SOURCE_APP_NAME)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_name))
                    .title(getResources().getString(R.string.setting_sources_app_name_title))
                    .description(name)
                    .enabled(isRemote && enabled)
                    .build());

            result.add(new GuidedAction.Builder(context).id(SOURCE_APP_URL)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_url))
                    .title(getResources().getString(R.string.setting_sources_app_url_title))
                    .description(getUrlDescription())
                    .enabled(enabled)
                    .build());

            result.add(new GuidedAction.Builder(context).id(SOURCE_APP_SOURCE_URL)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_file))
                    .title(getResources().getString(R.string.setting_sources_app_sourceselectfile_title))
                    .description(getResources().getString(R.string.setting_sources_app_sourceselectfile_title_description))
                    .enabled(enabled)
                    .build());

            result.add(new GuidedAction.Builder(context).id(SOURCE_APP_COPY_FILE)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_file_clone))
                    .title(getResources().getString(R.string.setting_sources_app_sourcecopyfile_title))
                    .description(getResources().getString(R.string.setting_sources_app_sourcecopyfile_title_description))
                    .enabled(enabled)
                    .build());

            // The auth group is optional. Many methods null-check the login and password rows
            // because they exist only when this flag was true.
            if (FeatureFlags.isSourceAuthVisible()) {
                result.add(new GuidedAction.Builder(context).id(GROUP_KEY)
                        .title(getString(R.string.setting_auth_group).toUpperCase() + ":")
                        .build());

                String authType = context.getString(R.string.auth_type_base);

                result.add(new GuidedAction.Builder(context)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_type))
                        .title(context.getString(R.string.setting_sources_authtype_title))
                        .description(authType)
                        .enabled(false)
                        .build());

                result.add(new GuidedAction.Builder(context).id(SOURCE_APP_AUTH_LOGIN)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_login))
                        .title(getResources().getString(R.string.setting_sources_authlogin_title))
                        .description(getLoginDescription())
                        .enabled(enabled)
                        .build());

                result.add(new GuidedAction.Builder(context).id(SOURCE_APP_AUTH_PASSWORD)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_pass))
                        .title(getResources().getString(R.string.setting_sources_authpassword_title))
                        .description(getPasswordDescription())
                        .enabled(enabled)
                        .build());

                result.add(new GuidedAction.Builder(context)
                        .title(context.getString(R.string.setting_sources_authkey_title))
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_key))
                        .description(getActivity().getResources().getString(R.string.not_define))
                        .enabled(false)
                        .build());
            }

            return result;
        }

        /**
         * The credential rows change only when both rows exist and both login and password are
         * non-empty. Then, if the url carries user info, that info overwrites both and locks the
         * rows. Otherwise the rows are unlocked. The boolean argument does not affect the result.
         */
        public final void refreshAuth(boolean defaryDialog) {
            final GuidedAction actionLogin = findActionById(SOURCE_APP_AUTH_LOGIN);
            final GuidedAction actionPassword = findActionById(SOURCE_APP_AUTH_PASSWORD);
            if ((actionLogin != null) && (actionPassword != null)) {
                // With an empty login or password the rows keep their current enabled state, even
                // if the url contains credentials.
                boolean isActive = !TextUtils.isEmpty(getLogin()) && !TextUtils.isEmpty(getPassword());

                if (isActive) {
                    // Credentials embedded in the url lock the login and password rows
                    Pair authPair = HttpHelper.parseUserInfo(getUrl());
                    if (authPair != null) {
                        setLogin((String) authPair.first);
                        setPassword((String) authPair.second);
                        actionLogin.setEnabled(false);
                        actionPassword.setEnabled(false);
                    } else {
                        actionLogin.setEnabled(true);
                        actionPassword.setEnabled(true);
                    }
                }
            }
        }

        /**
         * Requires the row to exist. notifyActionChanged is called so that the list redraws the
         * new description.
         */
        public void setRowDescription(long id, String description) {
            final GuidedAction action = findActionById(id);
            action.setDescription(description);
            notifyActionChanged(findActionPositionById(id));
        }

        /**
         * Stores the url and refreshes its row. It is used by the url dialog, paste and both file
         * pickers.
         */
        public void setUrl(String u) {
            url = u;
            findActionById(SOURCE_APP_URL).setDescription(getUrlDescription());
            notifyActionChanged(findActionPositionById(SOURCE_APP_URL));
        }

        public void setLogin(String v) {
            this.login = v;
            findActionById(SOURCE_APP_AUTH_LOGIN).setDescription(getLoginDescription());
            notifyActionChanged(findActionPositionById(SOURCE_APP_AUTH_LOGIN));
        }

        public void setPassword(String v) {
            this.password = v;
            findActionById(SOURCE_APP_AUTH_PASSWORD).setDescription(getPasswordDescription());
            notifyActionChanged(findActionPositionById(SOURCE_APP_AUTH_PASSWORD));
        }

        /**
         * Returns null when isUserUrlShown is false. That hides the url even though the field
         * still holds it for Apply.
         */
        public String getUrlDescription() {
            return !FeatureFlags.isUserUrlShown() ? null : (!TextUtils.isEmpty(url) ? url : getActivity().getResources().getString(R.string.not_define));
        }

        /**
         * Always decided from the original argument, not from sourceId. sourceId is non-zero for
         * new sources once buildActions has run.
         */
        public final boolean isNewSource() {
            long id = getArguments().getLong("id_source");
            return id == 0;
        }

        public String getLoginDescription() {
            return !TextUtils.isEmpty(this.login) ? this.login : getActivity().getResources().getString(R.string.not_define);
        }

        public String getPasswordDescription() {
            return !TextUtils.isEmpty(this.password) ? this.password : getActivity().getResources().getString(R.string.not_define);
        }

        /**
         * A null description is returned as an empty string. The Apply name check therefore treats
         * it as empty.
         */
        public String getRowDescription(long id) {
            final CharSequence result = findActionById(id).getDescription();
            return (result != null) ? result.toString() : "";
        }

        public String getLogin() {
            return login;
        }

        public String getPassword() {
            return password;
        }

        public String getUrl() {
            return url;
        }

        /**
         * Does nothing unless the fragment is attached, has an activity, and saving is allowed by
         * the feature flags.
         */
        public void saveSource(String url) {
            Context activity = getActivity();
            if (isAdded() && (activity != null) && FeatureFlags.isSourceSaveAllowed()) {
                // The name is read from the row when the dialog opens. The work is queued with the
                // url and name as they are at this moment.
                final String sourceName = findActionById(SOURCE_APP_NAME).getDescription().toString();
                DialogHelper.showConfirmDialog(activity,
                        activity.getResources().getString(R.string.savesource_title),
                        activity.getResources().getString(R.string.savesource_title_description),
                        activity.getResources().getString(R.string.save),
                        activity.getResources().getString(R.string.cancel),
                        new DialogHelper.ActionCallback() {
                            @Override
                            public void onConfirm() {
                                // Queued only on confirm. Cancel and dismiss leave everything
                                // unchanged.
                                SourceSaverWork.enqueue(url, sourceName, Constants.saveTarget);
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
    }

    /**
     * Reorders "AO" and "AU" sources together. A click picks a row up, moving focus carries it by
     * swapping neighbours, and a second click drops it. The new order is written to the priority
     * column when the fragment is destroyed.
     */
    public static class UserSourcesSortFragment extends SettingsGuidanceFragment {
        public boolean orderChanged;
        /**
         * Holds the row objects built from "AO" rows. onDestroy uses membership to pick the type
         * for each priority update, because all ids here are the raw, positive id_source.
         */
        private final List<GuidedAction> operatorRows = new ArrayList<>();
        /**
         * -1 means no row is picked up. Any other value means focus moves drag the picked row.
         */
        public long selectedActionId = -1;
        /**
         * The position focused before the current focus event. It is the source of each swap and
         * the position restored by the handler.
         */
        public int focusedPosition = 0;
        public Handler handler;

        /**
         * The actions adapter exists once the view is created.
         */
        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Both methods return false, so every row counts as new and changed on each
            // setActions, and the whole list is rebound.
            setActionsDiffCallback(new DiffCallback<GuidedAction>() {
                @Override
                public boolean areContentsTheSame(@NonNull GuidedAction guidedAction, @NonNull GuidedAction t1) {
                    return false;
                }

                @Override
                public boolean areItemsTheSame(@NonNull GuidedAction guidedAction, @NonNull GuidedAction t1) {
                    return false;
                }
            });
            // Each message restores selection to focusedPosition. By the time it runs,
            // onGuidedActionFocused has set that to the picked row's new place.
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    setSelectedActionPosition(focusedPosition);
                    return true;
                }
            });
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onDestroyView() {
            // Drops a pending selection update so it cannot run against a destroyed view.
            handler.removeMessages(1);
            super.onDestroyView();
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(getResources().getString(R.string.setting_sources_app_user_sort_title),
                    getResources().getString(R.string.setting_sources_app_user_sort_title_description),
                    getResources().getString(R.string.setting_sources_app_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_source_sort));
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            actions.addAll(buildActions());
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Nothing is written unless a row was dropped at least once. Only picking a row up
            // does not count.
            if (orderChanged) {
                SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getReadableDatabase();
                // Priority is the row's index in the whole list. The blank and back rows take
                // indexes 0 and 1, so the first source gets 2. Rows are matched by id and type.
                for (Integer i = 0; i < getActions().size(); i++) {
                    // The type is "AO" for rows in operatorRows and "AU" otherwise, so an "AO" and
                    // an "AU" source with equal ids get their own priorities.
                    db.execSQL("UPDATE sources SET priority=? WHERE id_source=? AND type=?", new String[]{String.valueOf(i), String.valueOf(getActions().get(i).getId()),
                            operatorRows.contains(getActions().get(i)) ? "AO" : "AU"});
                }

                // Called after all priorities are written, so the updater reloads them in the new
                // order.
                AppUpdater.getInstance(getContext()).reloadSources();
            }
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // First click picks an action up, second click drops it
            if (selectedActionId == -1) {
                // The picked row comes from the current selected position, not from the clicked
                // action.
                selectedActionId = getActions().get(getSelectedActionPosition()).getId();
                action.setChecked(true);
            } else {
                selectedActionId = -1;
                action.setChecked(false);
                orderChanged = true;
            }

            // Redraws the clicked row so its checked state appears or clears.
            notifyActionChanged(findActionPositionById(action.getId()));

            // Set on both pick and drop, so the parent list rebuilds whenever a row was touched.
            sourcesChanged = true;
        }

        @Override
        public void onGuidedActionFocused(GuidedAction action) {
            int position = getSelectedActionPosition();

            // A zero is replaced by 1 before the comparison. On the first focus event, position 0
            // is never used as a swap source.
            if (focusedPosition == 0) focusedPosition = 1;

            if (selectedActionId != -1 && focusedPosition != position) {
                List<GuidedAction> newActionList = getActions();

                // Swapping the old and new focus positions moves the picked row along with focus.
                // For example, a row picked at position 3 with focus moving to 4 swaps 3 and 4, so
                // the row is now at 4.
                Collections.swap(newActionList, focusedPosition, position);

                if (getGuidedActionsStylist() != null && getGuidedActionsStylist().getActionsGridView() != null) {
                    // The diff callback is removed before setActions, so the swapped list replaces
                    // the old one instead of being diffed.
                    setActionsDiffCallback(null);
                }
                setActions(newActionList);

                postSelectionUpdate();
            }

            // Updated after postSelectionUpdate has queued its message. The delayed handler
            // therefore reads the new position, for example 4 in the example above.
            focusedPosition = position;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Rebuilds from the database on every resume. A move that was not dropped and saved is
            // not kept.
            setActions(buildActions());
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescription(R.string.setting_sources_app_user_sort_content_description);
        }

        public void postSelectionUpdate() {
            handler.removeMessages(1);
            // Debounces selection restores. Any pending message is removed first, so only the last
            // swap within 200 ms restores selection.
            handler.sendEmptyMessageDelayed(1, 200);
        }

        public List<GuidedAction> buildActions() {
            final ActionStylist stylist = (ActionStylist) getGuidedActionsStylist();
            // Layout code 9 is set on each build. The method assumes the stylist is an
            // ActionStylist.
            stylist.setActionsLayout(9);

            final Context context = getActivity();

            List<GuidedAction> result = new ArrayList<>();
            // Cleared together with the new list, so it only refers to rows of the current build.
            operatorRows.clear();

            result.add(ApplicationBase.buildBlankAction(context));
            result.add(ApplicationBase.buildBackAction(context));

            Cursor cursor = SourceDatabase.querySourcesByTypes2(SourceDatabase.getInstance(context).getReadableDatabase(),
                    FeatureFlags.isDefaultEnabled(),
                    FeatureFlags.isSortable(),
                    "AO",
                    "AU");

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                boolean enabled = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
                long id = cursor.getLong(cursor.getColumnIndex("id_source"));
                String logo = cursor.getString(cursor.getColumnIndex("logo"));
                boolean showUrl = cursor.getString(cursor.getColumnIndex("type")).equals("AO") ? FeatureFlags.isOperatorUrlShown() : FeatureFlags.isUserUrlShown();
                // Every row shares the default check set, which gives the picked row its checked
                // mark. All icons use the non-operator drawable, tinted by the row's enable
                // column.
                result.add(new GuidedAction.Builder(context)
                        .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                        .id(id)
                        .icon(getSourceIcon(context, false, cursor.getInt(cursor.getColumnIndex("enable")) == 1))
                        .title(formatSourceName(context, cursor.getString(cursor.getColumnIndex("name"))))
                        .description(showUrl ? cursor.getString(cursor.getColumnIndex("url")) : null)
                        .editable(false)
                        .build());
                // The row just added is the last element of the result, and it is recorded when
                // its type is "AO".
                if (cursor.getString(cursor.getColumnIndex("type")).equals("AO")) {
                    operatorRows.add(result.get(result.size() - 1));
                }
                if (!TextUtils.isEmpty(logo)) {
                    // Logos are bound by the raw id_source, which here is also the row id for both
                    // types.
                    bindIcon(id, logo, enabled);
                }
            }
            cursor.close();

            return result;
        }
    }
}
