/*
 * Builds the leanback settings screens that list, reorder and edit movie sources kept in the
 * sources table, where rows of type "FO" are operator sources and rows of type "F" are user
 * sources. The top fragment builds its rows from database queries and, on click, opens one of
 * three nested fragments: an operator editor, a user-source editor or a sort screen. Operator rows
 * carry negated source ids, so a single numeric id space tells them apart from user rows, and the
 * click handler negates them back. The nested fragments write their changes to the database and
 * set the shared static needsRefresh flag, which the top fragment reads in onResume to rebuild its
 * list.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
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
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Top screen that lists the operator and user movie sources. Clicking a row opens the matching
 * nested editor, or the add or sort screen.
 */
public class MoviesSourcesFragment extends SettingsGuidanceFragment {

    /**
     * Shared by every fragment in this class. The editors set it after they write to the database,
     * and the top fragment consumes and clears it in onResume. onPause also clears it, so only
     * writes made while the top fragment is covered cause a rebuild.
     */
    public static boolean needsRefresh;

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getResources().getString(R.string.setting_sources_movies_title);
        String description = getResources().getString(R.string.setting_sources_movies_title_description);
        // Arguments are title, description, breadcrumb and icon, in the order leanback's Guidance
        // constructor expects.
        return new GuidanceStylist.Guidance(
                title, description,
                getResources().getString(R.string.setting_sources_title),
                AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_sources_movie));
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        Context activity = getActivity();
        // Delegates to the static builder so that onResume can rebuild exactly the same rows when
        // needsRefresh is set.
        actions.addAll(buildActions(activity));
    }

    /**
     * Returns the rows in this order: blank, back, then the optional add and sort actions, then
     * the operator group and the user group. Each group has a header row and appears only when its
     * query returns at least one row with isuse=1. The method is static, so it needs nothing but a
     * Context.
     */
    public static List<GuidedAction> buildActions(Context activity) {
        List<GuidedAction> list = new ArrayList<>();
        list.add(ApplicationBase.buildBlankAction(activity));
        list.add(ApplicationBase.buildBackAction(activity));
        // One readable database handle serves the duplicate check and both group queries below.
        SQLiteDatabase db = SourceDatabase.getInstance(activity).getReadableDatabase();
        // The add action appears only when user sources are both enabled and editable, the same
        // condition that guards the user group further down.
        if (FeatureFlags.isSourcesEnabled() && FeatureFlags.isSourcesEditable()) {
            // The id 2147483646 survives the int cast in onGuidedActionClicked unchanged, and
            // there it selects the new-source editor.
            list.add(new GuidedAction.Builder(activity)
                    .id(2147483646L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_add))
                    .title(activity.getResources().getString(R.string.setting_sources_movies_add_title))
                    .description(activity.getResources().getString(R.string.setting_sources_movies_add_title_description))
                    .editable(false)
                    .hasNext(true)
                    .build()
            );
        }
        // The sort action is offered only when this check, given the current flags and both source
        // types, returns true. Its id 2147483645 is routed to SortSourcesFragment in the click
        // handler.
        if (SourceDatabase.hasDuplicateSources2(db, FeatureFlags.isOperatorsEnabled(), FeatureFlags.isSourcesEnabled(), FeatureFlags.showHiddenSources(), FeatureFlags.showDisabledSources(), "FO", "F")) {
            list.add(
                    new GuidedAction.Builder(activity)
                            .id(2147483645L)
                            .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_sort))
                            .title(activity.getResources().getString(R.string.setting_sources_movies_user_sort_title))
                            .description(activity.getResources().getString(R.string.setting_sources_movies_user_sort_title_description))
                            .editable(false)
                            .hasNext(true)
                            .build());
        }
        // The operator group needs operators to be both enabled and visible.
        if (FeatureFlags.isOperatorsEnabled() && FeatureFlags.isOperatorsVisible()) {
            // Only rows in use are listed, ordered by the priority column that SortSourcesFragment
            // writes.
            Cursor operators = db.rawQuery("SELECT * FROM sources WHERE isuse=1 AND type=? ORDER BY priority", new String[]{"FO"});
            if (operators.moveToFirst()) {
                // The header row uses id -9223372036854775807, which is Long.MIN_VALUE + 1. The
                // user group header and the editors' auth headers reuse the same value as a group
                // marker.
                list.add(
                        new GuidedAction.Builder(activity)
                                .id(-9223372036854775807L)
                                .title(activity.getResources().getString(R.string.setting_sources_movies_operators_group).toUpperCase())
                                .editable(false)
                                .build());
                // One flag controls both whether operator rows can be clicked and whether they
                // show the next chevron, so every operator row is read-only or every one is
                // clickable.
                boolean isEditable = FeatureFlags.isDragEnabled();
                operators.moveToFirst();
                while (!operators.isAfterLast()) {
                    // operator sources are listed under negated ids
                    GuidedAction.Builder op_builder = new GuidedAction.Builder(activity)
                            .id(-operators.getLong(operators.getColumnIndex("id_source")))
                            .icon(buildIcon(activity, true, operators.getInt(operators.getColumnIndex("enable")) == 1));
                    // formatName returns the stored name unchanged, so the title is the name
                    // column as it is.
                    String name = operators.getString(operators.getColumnIndex("name"));
                    formatName(activity, name);
                    // The url shows as the description only when the operator url flag is on.
                    // Otherwise the description is null and the row shows the name alone.
                    op_builder.title(name)
                            .description(FeatureFlags.showUrlForOperators() ? operators.getString(operators.getColumnIndex("url")) : null)
                            .enabled(isEditable)
                            .hasNext(isEditable);
                    list.add(op_builder.build());

                    operators.moveToNext();
                }
            }
            // The cursor is closed whether or not it had rows, but only inside the operator
            // branch, where it was opened.
            operators.close();
        }

        // Same gating as the add action above: user sources must be enabled and editable.
        if (FeatureFlags.isSourcesEnabled() && FeatureFlags.isSourcesEditable()) {
            Cursor user_movies = db.rawQuery("SELECT * FROM sources WHERE isuse=1 AND type=? ORDER BY priority", new String[]{"F"});
            // Adds the header only when at least one user source is in use, so an empty group
            // shows no header.
            if (user_movies.moveToFirst()) {
                list.add(
                        new GuidedAction.Builder(activity)
                                .id(-9223372036854775807L)
                                .title(activity.getResources().getString(R.string.setting_sources_movies_users_group).toUpperCase())
                                .editable(false)
                                .build());
            }
            if (user_movies.moveToFirst()) {
                // A single flag decides for every user row whether it is clickable and shows a
                // chevron.
                boolean canEdit = FeatureFlags.isUserActionEnabled();
                user_movies.moveToFirst();
                while (!user_movies.isAfterLast()) {
                    // User rows keep their positive id_source, which the click handler treats as a
                    // user source because the value is at least zero.
                    list.add(new GuidedAction.Builder(activity)
                            .id(user_movies.getLong(user_movies.getColumnIndex("id_source")))
                            .icon(buildIcon(activity, false, user_movies.getInt(user_movies.getColumnIndex("enable")) == 1))
                            .title(formatName(activity, user_movies.getString(user_movies.getColumnIndex("name"))))
                            .description(FeatureFlags.showUrlForUsers() ? user_movies.getString(user_movies.getColumnIndex("url")) : null)
                            .enabled(canEdit)
                            .hasNext(canEdit)
                            .build());

                    user_movies.moveToNext();
                }
            }
            user_movies.close();
        }

        // The caller owns the returned list: onCreateActions appends it and onResume hands it to
        // setActions.
        return list;
    }

    /**
     * isOperator picks the cloud icon for operators and the manual icon for user sources.
     * isEnabled is passed through to DrawableUtils.tintByState.
     */
    public static Drawable buildIcon(Context context, boolean isOperator, boolean isEnabled) {
        return DrawableUtils.tintByState(context, AppCompatResources.getDrawable(context, isOperator ? R.drawable.ic_guideaction_source_movie_cloud : R.drawable.ic_guideaction_source_movie_manual), isEnabled);
    }

    /**
     * Returns name unchanged. Callers that use the result get the stored name as the title.
     */
    public static String formatName(Context context, String name) {
        return name;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the content description text for this screen once it becomes visible.
        setDescription(R.string.setting_sources_movies_content_description);
    }

    /**
     * Rebuilds the list if an editor changed the database, then binds logos for every movie
     * source. Rebuilding first makes the icons attach to the current rows.
     */
    @Override
    public void onResume() {
        super.onResume();
        Context activity = getActivity();
        // For example, after SourceEditFragment applies a new source and sets needsRefresh,
        // returning here rebuilds the rows so that the new source appears.
        if (needsRefresh) {
            setActions(buildActions(activity));
        }
        // Cleared unconditionally, so a stale true can never trigger a second rebuild.
        needsRefresh = false;

        SQLiteDatabase database = SourceDatabase.getInstance(activity).getReadableDatabase();
        String query;

        // operator sources come back with negated ids, matching the action ids
        query = "SELECT id_source, logo, enable FROM sources WHERE type=? UNION SELECT -id_source, logo, enable FROM sources WHERE type=?";
        // The first placeholder is bound to "F" for user rows and the second to "FO" for negated
        // operator rows, matching the ids given in buildActions.
        Cursor cursor = database.rawQuery(query, new String[]{"F", "FO"});

        cursor.moveToFirst();
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop does
        // not run.
        while (!cursor.isAfterLast()) {
            long sourceId = cursor.getLong(cursor.getColumnIndex("id_source"));
            String logoUrl = cursor.getString(cursor.getColumnIndex("logo"));
            boolean isEnable = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
            // Rows without a logo keep the icon from buildIcon. Only rows with a non-empty logo
            // url go to bindIcon, together with their enabled state.
            if (!TextUtils.isEmpty(logoUrl)) {
                bindIcon(sourceId, logoUrl, isEnable);
            }
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Clears the flag when another fragment covers this one, so only writes made while it is
     * covered trigger the rebuild in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        needsRefresh = false;
    }

    /**
     * Sends a click to the sort screen, the add screen, a user-source editor or an operator
     * editor, chosen by the action id.
     */
    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        String source_name, source_url;

        // A null title or description is turned into an empty string so the editors receive
        // non-null name and url arguments.
        if (action.getTitle() != null) {
            source_name = action.getTitle().toString();
        } else {
            source_name = "";
        }
        if (action.getDescription() != null) {
            source_url = action.getDescription().toString();
        } else {
            source_url = "";
        }

        // Ids are cut down to int for the switch. The add and sort ids, 2147483646 and 2147483645,
        // fit in an int unchanged.
        int id = (int) action.getId();
        switch (id) {
            // Opens the reorder screen, which writes priorities when it is destroyed.
            case 2147483645:
                ActionIconStepFragment.add(getFragmentManager(), new SortSourcesFragment());
                break;
            // Source id 0 marks a new source, and SourceEditFragment.isNewSource checks for it.
            case 2147483646:
                ActionIconStepFragment.add(getFragmentManager(), SourceEditFragment.newInstance(0, "", null));
                break;
            default:
                // A non-negative id is a user source id_source. The logo url argument comes from
                // getUrl with that id.
                if (id >= 0) {
                    ActionIconStepFragment.add(getFragmentManager(), SourceEditFragment.newInstance(id, source_name, getUrl(Long.valueOf(id))));
                } else {
                    // A negative id is a negated operator id_source. For example, action id -12
                    // opens the editor for operator 12, while getUrl still receives -12, the form
                    // used in the logo query.
                    ActionIconStepFragment.add(getFragmentManager(), OperatorEditFragment.newInstance(-id, source_name, source_url, getUrl(Long.valueOf(id))));
                }
                break;
        }
    }

    /**
     * Editor for one operator source. It shows the enable toggle, the refresh interval and
     * optional credentials, and writes each change straight to its "FO" row in the database.
     */
    public static class OperatorEditFragment extends SettingsGuidanceFragment {

        /**
         * These fields are reloaded from the arguments and the database each time buildActions
         * runs, which onResume triggers.
         */
        public Long sourceId;
        public boolean enable;
        public Integer refreshHours;
        public String login;
        public String password;
        /**
         * Passed to the stylist's setChevronFor in onResume.
         */
        public int[] viewTypes = new int[]{1};

        /**
         * Static accessor that the anonymous dialog and choice listeners use to read the current
         * source id.
         */
        public static Long getSourceId(OperatorEditFragment fragment) {
            return fragment.sourceId;
        }

        /**
         * The id passed in is already positive. name becomes the guidance title, url is parsed for
         * embedded credentials, and logo_url is loaded into the guidance icon.
         */
        public static OperatorEditFragment newInstance(long sourceId, String name, String url, String logoUrl) {
            OperatorEditFragment fragment = new OperatorEditFragment();
            Bundle args = new Bundle();
            args.putLong("id_source", sourceId);
            args.putString("name", name);
            args.putString("url", url);
            args.putString("logo_url", logoUrl);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            // The stylist must be an ActionStylist. It is configured before the rows are added.
            ActionStylist stylist = (ActionStylist) getGuidedActionsStylist();
            stylist.setActionLayout(1);
            stylist.setVisibleTypes(0, new int[]{1});
            actions.addAll(buildActions());
        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            // The title is the operator name passed in by the top fragment.
            return new GuidanceStylist.Guidance(getArguments().getString("name"),
                    getString(R.string.setting_sources_movies_operator_edit_title_description), getString(R.string.setting_sources_movies_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_source_movie_cloud));
        }

        /**
         * Rebuilds the rows from the database on each resume. This is how the enable row shows a
         * value that the choice step wrote after this fragment was covered.
         */
        @Override
        public void onResume() {
            super.onResume();
            setActions(buildActions());
            ((ActionStylist) getGuidedActionsStylist()).setChevronFor(0, viewTypes);
            // The logo is loaded only when a non-empty logo url was passed in. Otherwise the icon
            // from onCreateGuidance stays.
            String url = getArguments().getString("logo_url");
            if (!TextUtils.isEmpty(url)) {
                ImageLoaderManager.getInstance().load(url, getGuidanceStylist().getIconView());
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescription(R.string.setting_sources_movies_operator_edit_content_description);
        }

        /**
         * Row 1 opens the enable choice step. Rows 3 and 4 open text dialogs for login and
         * password. Each one saves to the database as soon as it is confirmed.
         */
        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            final Context context = getActivity();
            switch ((int) action.getId()) {
                // Reached only when the enable row exists and is enabled, which depends on the
                // operator enable flags.
                case 1:
                    // The enable value is captured at click time so the listener can skip the
                    // database write when the choice did not change it.
                    Boolean old = new Boolean(enable);
                    ChoiceStepFragment fragment = ChoiceStepFragment.newInstance(getGuidanceStylist().getTitleView().getText().toString(),
                            getResources().getString(R.string.setting_sources_movies_enable_title),
                            getResources().getString(R.string.setting_sources_movies_enable_title_description),
                            getResources().getString(R.string.setting_sources_movies_enable_content_description),
                            Integer.valueOf(R.drawable.ic_guideaction_source_enable),
                            null, enable, null);
                    fragment.setListener(new ChoiceStepFragment.ActionListener() {
                        @Override
                        public void onAction(int selectedValue, Bundle b) {
                            // Choice index 0 means on and any other index means off. For example,
                            // selectedValue 0 gives 1 and selectedValue 1 gives 0.
                            int value = selectedValue == 0 ? 1 : 0;
                            // When enable was true and the user picks index 0 again, both sides
                            // are 1 and nothing is written.
                            if ((old.booleanValue() ? 1 : 0) != value) {
                                SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
                                ContentValues values = new ContentValues();
                                values.put("enable", value);
                                // The update is keyed by id_source together with type "FO", so a
                                // user source sharing the same id is left alone.
                                db.update("sources", values, "id_source=? AND type=?", new String[]{getSourceId(OperatorEditFragment.this).toString(), "FO"});
                                // Marks the top fragment for a rebuild, because the enable state
                                // changes that row's icon tint.
                                needsRefresh = true;
                                // Keeps the movie data's checked state for this source in step
                                // with the new enable value.
                                MovieLiveData.getInstance(context).setChecked(getSourceId(OperatorEditFragment.this), value != 0);
                            }
                        }
                    });
                    ActionIconStepFragment.add(getFragmentManager(), fragment);
                    break;
                // The login dialog. Its validator accepts any text.
                case 3:
                    DialogHelper.show(context,
                            context.getResources().getString(R.string.login),
                            context.getResources().getString(R.string.login_description), "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            getLogin(), new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String value) {
                                    return true;
                                }

                                @Override
                                public void onConfirm(String value) {
                                    // Updates the row's description first, then writes the login
                                    // to the operator row, so the screen and the database agree
                                    // without a rebuild.
                                    setLogin(value);
                                    ContentValues values = new ContentValues();
                                    values.put("login", value);
                                    SourceDatabase.getInstance(getActivity()).getWritableDatabase().update("sources", values, "id_source=? AND type=?", new String[]{getSourceId(OperatorEditFragment.this).toString(), "FO"});
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                // The password dialog. It mirrors the login case and writes the password column.
                case 4:
                    DialogHelper.show(context,
                            context.getString(R.string.password),
                            context.getString(R.string.password_description), "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            getPassword(), new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String value) {
                                    return true;
                                }

                                @Override
                                public void onConfirm(String value) {
                                    setPassword(value);
                                    ContentValues values = new ContentValues();
                                    values.put("password", value);
                                    SourceDatabase.getInstance(getActivity()).getWritableDatabase().update("sources", values, "id_source=? AND type=?", new String[]{getSourceId(OperatorEditFragment.this).toString(), "FO"});
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                default:
                    break;
            }
        }

        /**
         * Resets the fields to their defaults, then overwrites them from this operator's "FO" row
         * when one exists. It returns blank, back, an optional enable row, the refresh row and an
         * optional auth group.
         */
        public final List<GuidedAction> buildActions() {
            Context activity = getActivity();
            List<GuidedAction> actions = new ArrayList<>();
            actions.add(ApplicationBase.buildBlankAction(activity));
            actions.add(ApplicationBase.buildBackAction(activity));
            // The id comes from the arguments, so rebuilding on resume always addresses the same
            // row.
            this.sourceId = getArguments().getLong("id_source");
            // The defaults stay in place if no matching row is found: enabled, 0 hours, empty
            // login and password.
            this.enable = true;
            this.refreshHours = 0;
            this.login = "";
            this.password = "";
            // credentials embedded in the url take precedence over the stored ones
            Pair<String, String> authData = HttpHelper.parseUserInfo(getArguments().getString("url"));

            SQLiteDatabase database = SourceDatabase.getInstance(getActivity()).getReadableDatabase();
            // Selects the row by type and id, so it reads only the operator record.
            Cursor cursor = database.rawQuery("SELECT * FROM sources WHERE type=? AND id_source=?", new String[]{"FO", this.sourceId.toString()});
            if (cursor.moveToFirst()) {
                this.enable = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
                // The refresh interval is stored in seconds and shown in whole hours, using
                // integer division. For example, 7200 gives 2 and 5400 gives 1.
                this.refreshHours = cursor.getInt(cursor.getColumnIndex("refreshDescription")) / 3600;
                // When the url argument yields credentials, they replace the stored login and
                // password.
                this.login = authData == null ? cursor.getString(cursor.getColumnIndex("login")) : (String) authData.first;
                this.password = authData == null ? cursor.getString(cursor.getColumnIndex("password")) : (String) authData.second;
            }

            cursor.close();

            Resources r = getResources();
            // One flag decides whether the enable row appears, and another decides whether it can
            // be clicked.
            boolean enableVisible = FeatureFlags.isOperatorEnableShown();
            boolean isEnabledEditable = FeatureFlags.isOperatorEnableEditable();
            if (enableVisible) {
                GuidedAction.Builder enableBuilder = new GuidedAction.Builder(activity)
                        .id(1)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_enable))
                        .title(r.getString(R.string.setting_sources_movies_enable_title))
                        .description(getString(this.enable ? R.string.on : R.string.off))
                        .enabled(isEnabledEditable);
                enableBuilder.hasNext(isEnabledEditable);
                actions.add(enableBuilder.build());
            }
            // The refresh interval is shown for reference only. The row is built disabled and its
            // id 2 has no case in the click handler.
            actions.add(new GuidedAction.Builder(activity)
                    .id(2)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_refresh))
                    .title(r.getString(R.string.setting_sources_movies_refresh_title))
                    .description(this.refreshHours.toString())
                    .enabled(false).build());
            // The auth rows appear only when the operator auth flag is on.
            if (FeatureFlags.isOperatorAuthEnabled()) {
                // Group header with the shared marker id, titled in upper case and followed by a
                // colon.
                actions.add(new GuidedAction.Builder(activity).id(-9223372036854775807L).title(getString(R.string.setting_auth_group).toUpperCase() + ":").build());
                // The auth type row has no id and is disabled, so it only shows the base auth
                // type.
                actions.add(new GuidedAction.Builder(activity)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_type))
                        .title(activity.getString(R.string.setting_sources_authtype_title))
                        .description(activity.getString(R.string.auth_type_base))
                        .enabled(false).build());
                // Login and password can be edited only while the operator is enabled and the url
                // carries no credentials of its own.
                actions.add(new GuidedAction.Builder(activity)
                        .id(3)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_login))
                        .title(r.getString(R.string.setting_sources_authlogin_title))
                        .description(describeLogin())
                        .enabled(this.enable && authData == null).build());
                actions.add(new GuidedAction.Builder(activity)
                        .id(4)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_pass))
                        .title(r.getString(R.string.setting_sources_authpassword_title))
                        .description(describePassword())
                        .enabled(this.enable && authData == null).build());
                // The key row is informational. It is disabled and its description is always the
                // "not defined" string.
                actions.add(new GuidedAction.Builder(activity)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_key))
                        .title(activity.getString(R.string.setting_sources_authkey_title))
                        .description(getActivity().getResources().getString(R.string.not_define))
                        .enabled(false).build());
            }
            return actions;
        }

        /**
         * An empty or null login is shown as the "not defined" string instead of a blank
         * description.
         */
        public String describeLogin() {
            return !TextUtils.isEmpty(this.login) ? this.login : getActivity().getResources().getString(R.string.not_define);
        }

        public String describePassword() {
            return !TextUtils.isEmpty(this.password) ? this.password : getActivity().getResources().getString(R.string.not_define);
        }

        /**
         * Requires row 3 to exist. The login dialog is reachable only from that row, so it does
         * when this is called there.
         */
        public void setLogin(String login) {
            this.login = login;
            findActionById(3).setDescription(describeLogin());
            notifyActionChanged(findActionPositionById(3));
        }

        public void setPassword(String password) {
            this.password = password;
            findActionById(4).setDescription(describePassword());
            notifyActionChanged(findActionPositionById(4));
        }

        public String getLogin() {
            return this.login;
        }

        public String getPassword() {
            return this.password;
        }
    }

    /**
     * Screen for reordering operator and user sources together. The first click on a row picks it
     * up, focus movement then carries it, and a second click drops it. The new order is saved as
     * priorities when the fragment is destroyed.
     */
    public static class SortSourcesFragment extends SettingsGuidanceFragment {
        /**
         * Set once a picked-up row is dropped. onDestroy writes priorities only when it is true.
         */
        public boolean dirty;
        /**
         * Holds the row objects built for "FO" sources. Ids here are raw id_source values, so
         * membership in this list is what tells an operator row from a user row with the same id.
         */
        private final List<GuidedAction> operatorRows = new ArrayList<>();
        /**
         * Runs the delayed reselect posted by scheduleSelect on the thread that created the
         * fragment.
         */
        public Handler handler;
        /**
         * Index of the last focused row. onGuidedActionFocused uses it as the swap source.
         */
        public int lastPosition = 0;
        /**
         * Id of the row being moved, or -1 while nothing is picked up.
         */
        public long movingId = -1;

        public SortSourcesFragment() {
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
            // Each message restores the selection to lastPosition, which by then holds the index
            // the moved row was swapped into.
            this.handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    setSelectedActionPosition(lastPosition);
                    return true;
                }
            });
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            // Rows come from the same builder onResume uses, so the initial list and the resumed
            // list match.
            actions.addAll(buildSortActions());
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle s) {
            return new GuidanceStylist.Guidance(getResources().getString(R.string.setting_sources_movies_user_sort_title),
                    getResources().getString(R.string.setting_sources_movies_user_sort_title_description),
                    getResources().getString(R.string.setting_sources_movies_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_source_sort));
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloads from the database, so on each resume the list reflects the stored priorities
            // and the operatorRows list is refilled.
            setActions(buildSortActions());
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescription(R.string.setting_sources_movies_user_sort_content_description);
        }

        /**
         * Persists the order only when a row was actually dropped. Merely picking a row up and
         * leaving saves nothing.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            if (this.dirty) {
                // persist the new order as priorities
                SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getReadableDatabase();
                // Priority is the row's index in the whole action list. The blank and back actions
                // fill indexes 0 and 1, so the first source gets priority 2. Each row is matched
                // by its raw id_source and type.
                for (Integer i = Integer.valueOf(0); i.intValue() < getActions().size(); i = Integer.valueOf(i.intValue() + 1)) {
                    GuidedAction action = (GuidedAction) getActions().get(i.intValue());
                    db.execSQL("UPDATE sources SET priority=? WHERE id_source=? AND type=?", new String[]{String.valueOf(i), String.valueOf(action.getId()), operatorRows.contains(action) ? "FO" : "F"});
                }
                // Tells the movie data to reload after the priorities have been written.
                MovieLiveData.getInstance(getContext()).refresh();
            }
        }

        /**
         * Moves a picked-up row one step at a time. Each focus change swaps the row at the
         * previous focus index with the row at the newly focused index.
         */
        @Override
        public void onGuidedActionFocused(GuidedAction action) {
            final int pos = getSelectedActionPosition();
            // Index 0 is the blank row. The first focus event treats it as 1, so a swap never
            // moves the blank row.
            if (this.lastPosition == 0) {
                this.lastPosition = 1;
            }

            // while an item is picked up, it follows the focus
            boolean isMovingEnabled = this.movingId != -1;
            // Example: a row is picked up at index 3 and focus moves to 4. Indexes 3 and 4 are
            // swapped, the row now sits at 4, and lastPosition becomes 4 for the next step.
            if (isMovingEnabled && this.lastPosition != pos) {
                List<GuidedAction> actions = getActions();
                Collections.swap(actions, this.lastPosition, pos);
                // Removing the diff callback makes setActions rebind the list as a whole rather
                // than diff it. The callback is removed only once the grid view exists.
                if (!(getGuidedActionsStylist() == null || getGuidedActionsStylist().getActionsGridView() == null)) {
                    setActionsDiffCallback(null);
                }
                setActions(actions);
                // setActions can move the selection, so a delayed reselect puts focus back on the
                // moved row.
                scheduleSelect();
            }
            // Updated whether or not a swap happened, so later swaps always start from the last
            // focused row.
            this.lastPosition = pos;
        }

        /**
         * Toggles between picking a row up and dropping it. The row's checked state shows which
         * one is currently carried.
         */
        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            if (this.movingId == -1) {
                // The moving id is read from the selected position, not from the action passed in.
                this.movingId = getActions().get(getSelectedActionPosition()).getId();
                action.setChecked(true);
            } else {
                this.movingId = -1;
                action.setChecked(false);
                // Only a drop marks the order dirty. A pick-up with no drop does not cause a save.
                this.dirty = true;
            }
            notifyActionChanged(findActionPositionById(action.getId()));
            // Every click marks the top list for a rebuild, since the order shown there may
            // change.
            needsRefresh = true;
        }

        /**
         * Debounces the reselect: each call cancels any pending message and posts a fresh one
         * after 200 ms, so rapid focus moves lead to a single reselect.
         */
        public void scheduleSelect() {
            this.handler.removeMessages(1);
            this.handler.sendEmptyMessageDelayed(1, 200);
        }

        public List<GuidedAction> buildSortActions() {
            ((ActionStylist) getGuidedActionsStylist()).setActionLayout(9);
            // The operator flag is cleared before any rows are added, so a rebuild never keeps
            // stale row objects in operatorRows.
            Context activity = getActivity();
            List<GuidedAction> list = new ArrayList<>();
            operatorRows.clear();
            list.add(ApplicationBase.buildBlankAction(activity));
            list.add(ApplicationBase.buildBackAction(activity));
            boolean allSourcesVisible = FeatureFlags.showHiddenSources();
            boolean allSourcesAvailable = FeatureFlags.showDisabledSources();
            SQLiteDatabase db = SourceDatabase.getInstance(activity).getReadableDatabase();
            // A single cursor returns both types, filtered by the hidden and disabled visibility
            // flags. The query itself lives in SourceDatabase.
            Cursor c = SourceDatabase.querySourcesByTypes2(db, allSourcesVisible, allSourcesAvailable, "FO", "F");
            c.moveToFirst();
            while (!c.isAfterLast()) {
                boolean isEnabled = c.getInt(c.getColumnIndex("enable")) == 1;
                long sourceId = c.getLong(c.getColumnIndex("id_source"));
                String logoUrl = c.getString(c.getColumnIndex("logo"));
                // The url description follows the per-type flag. Operator rows use the operator
                // flag and user rows use the user flag.
                boolean showUrl = c.getString(c.getColumnIndex("type")).equals("FO") ? FeatureFlags.showUrlForOperators() : FeatureFlags.showUrlForUsers();
                // Every row joins check set 1 and keeps its raw, non-negated id_source. The icon
                // is always the manual one, tinted by the enabled state.
                GuidedAction.Builder op_builder = new GuidedAction.Builder(activity)
                        .checkSetId(1)
                        .id(sourceId)
                        .icon(buildIcon(activity, false, isEnabled));
                String name = c.getString(c.getColumnIndex("name"));
                formatName(activity, name);
                op_builder.title(name)
                        .description(showUrl ? c.getString(c.getColumnIndex("url")) : null);
                list.add(op_builder.build());
                // The row just added is recorded by reference so that onDestroy can write "FO" as
                // its type.
                if (c.getString(c.getColumnIndex("type")).equals("FO")) {
                    operatorRows.add(list.get(list.size() - 1));
                }
                // Logos are bound while the rows are built, unlike the top fragment, which binds
                // them in onResume.
                bindIcon(sourceId, logoUrl, isEnabled);
                c.moveToNext();
            }
            c.close();
            return list;
        }
    }

    /**
     * Editor for a user source, which is either new (id 0) or existing. Edits are kept in fields
     * and row descriptions, and the Apply button writes them to the database in one transaction.
     */
    public static class SourceEditFragment extends SettingsGuidanceFragment {
        /**
         * Filled by buildActions. Apply and Delete read these fields, and the dialogs update them.
         */
        public Long sourceId;
        public boolean enabled;
        public Integer refreshHours;
        public String url;
        public String login;
        public String password;
        /**
         * True while focus rests on the Apply, Delete or Paste button.
         */
        public boolean buttonFocused;
        public int[] viewTypes = new int[]{1};

        /**
         * Static bridge that lets the url dialog's listener refresh the auth rows after the url
         * changes.
         */
        public static void updateAuthFieldsOf(SourceEditFragment fragment) {
            fragment.updateAuthFields();
        }

        /**
         * Passing 0 as the source id opens the editor in add mode, which isNewSource detects from
         * the arguments.
         */
        public static SourceEditFragment newInstance(long sourceId, String name, String logoUrl) {
            SourceEditFragment fragment = new SourceEditFragment();
            Bundle args = new Bundle();
            args.putLong("id_source", sourceId);
            args.putString("source_name", name);
            args.putString("logo_url", logoUrl);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            // The stylist is set up before the rows are added, and buttonFocused starts out false
            // for each new set of rows.
            ActionStylist stylist = (ActionStylist) getGuidedActionsStylist();
            stylist.setActionLayout(1);
            stylist.setVisibleTypes(8, new int[]{1});
            stylist.setVisibleTypes(5, new int[]{7, 8});
            actions.addAll(buildActions());
            buttonFocused = false;
        }

        /**
         * Apply (id 10) is always present. Delete (11) replaces Paste (12) for existing sources,
         * and Paste appears for new sources only if the clipboard can be pasted when the buttons
         * are built.
         */
        @Override
        public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(10L)
                    .title(this.getString(R.string.apply))
                    .build());
            if (!isNewSource()) {
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(11L)
                        .title(this.getString(R.string.del))
                        .build());
            } else if (AndroidUtils.canPaste(getActivity())) {
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(12L)
                        .title(this.getString(R.string.paste))
                        .build());
            }
        }

        @Override
        public GuidedActionsStylist onCreateButtonActionsStylist() {
            // The buttons get their own stylist, separate from the list rows.
            return new ButtonActionsStylist();

        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            // Id 0 selects the add title and description. Any other id shows the name passed in by
            // the top fragment.
            boolean isNew = getArguments().getLong("id_source") == 0;
            return new GuidanceStylist.Guidance(isNew ? getString(R.string.setting_sources_movies_user_add_title) : getArguments().getString("source_name"),
                    getString(isNew ? R.string.setting_sources_movies_user_add_title_description : R.string.setting_sources_movies_user_edit_title_description),
                    getString(R.string.setting_sources_movies_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_source_movie_manual));
        }

        /**
         * Brings the enable row's label up to date after the choice step pops, because that step's
         * listener changes only the field.
         */
        @Override
        public void onResume() {
            super.onResume();
            GuidedAction enable = findActionById(1);
            if (enable != null) {
                // Label index 0 is used when enabled and index 1 when disabled.
                enable.setDescription(Constants.getEnableLabels()[!this.enabled ? 1 : 0]);
                notifyActionChanged(findActionPositionById(1));
            }
            ((ActionStylist) getGuidedActionsStylist()).setChevronFor(0, this.viewTypes);
            // The source logo replaces the default icon only when a logo url was passed.
            String url = getArguments().getString("logo_url");
            if (!TextUtils.isEmpty(url)) {
                ImageLoaderManager.getInstance().load(url, getGuidanceStylist().getIconView());
            }

        }

        @Override
        public void onStart() {
            super.onStart();
            // Re-checks whether the url carries credentials that should lock the login and
            // password rows.
            updateAuthFields();
            setDescriptionText(
                    getString(getArguments().getLong("id_source") == 0 ? R.string.setting_sources_movies_user_add_content_description
                            : R.string.setting_sources_movies_user_edit_content_description));
        }

        /**
         * Row clicks open dialogs or pickers that change the fields. Buttons 10, 11 and 12 apply,
         * delete or paste. Only Apply and Delete write to the database.
         */
        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            final Context context = getActivity();
            // A writable handle is opened on every click, but only the Apply and Delete cases use
            // it.
            SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
            // The current guidance title is passed to the choice step so it shows the same
            // heading.
            final String title = getGuidanceStylist().getTitleView().getText().toString();

            switch ((int) action.getId()) {
                // The enable choice. Index 0 means enabled.
                case 1:
                    ChoiceStepFragment fragment = ChoiceStepFragment.newInstance(title,
                            getResources().getString(R.string.setting_sources_movies_enable_title),
                            getResources().getString(R.string.setting_sources_movies_enable_title_description),
                            getResources().getString(R.string.setting_sources_movies_enable_content_description),
                            Integer.valueOf(R.drawable.ic_guideaction_source_enable),
                            null, enabled, null);
                    fragment.setListener(new ChoiceStepFragment.ActionListener() {
                        @Override
                        public void onAction(int selectedValue, Bundle b) {
                            // Only the field and the rows' enabled states change here. The enable
                            // row's label is refreshed in onResume, and nothing is stored until
                            // Apply.
                            enabled = selectedValue == 0;
                            // Enables or disables every editable row: name, url, refresh, login,
                            // password and both file rows. setRowEnabled skips rows that do not
                            // exist, such as the auth rows when auth is off.
                            setRowEnabled(2, enabled);
                            setRowEnabled(3, enabled);
                            setRowEnabled(4, enabled);
                            setRowEnabled(5, enabled);
                            setRowEnabled(7, enabled);
                            setRowEnabled(8, enabled);
                            setRowEnabled(6, enabled);
                        }
                    });
                    ActionIconStepFragment.add(getFragmentManager(), fragment);
                    break;
                // Name dialog, prefilled from the name row's description. The name lives only in
                // that row until Apply reads it back.
                case 2:
                    DialogHelper.show(context, context.getString(R.string.setting_sources_movies_name_title),
                            context.getString(R.string.setting_sources_movies_name_title_description), "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            getDescriptionText(2), new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String value) {
                                    return true;
                                }

                                @Override
                                public void onConfirm(String value) {
                                    setActionDescription(2, value);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                    break;
                // Url dialog with a keyboard set up for URIs and no suggestions.
                case 3:
                    DialogHelper.showWithInputType(context, context.getString(R.string.setting_sources_movies_url_title),
                            context.getString(R.string.setting_sources_movies_url_title_description), "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            getUrl(),
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                            new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String value) {
                                    // Rejects text that isValidSource refuses, and posts a warning
                                    // toast whenever it does.
                                    boolean result;
                                    if (AndroidUtils.isValidSource(value)) {
                                        result = true;
                                    } else {
                                        result = false;
                                        ToastUtils.postWarningRes(context, R.string.toast_notvalid_urlorfile);
                                    }
                                    return result;
                                }

                                @Override
                                public void onConfirm(String value) {
                                    // A connectivity check runs only for values that isUrl
                                    // accepts, not for file paths.
                                    if (AndroidUtils.isUrl(value)) {
                                        ConnectivityChecks.checkConnectivity();
                                    }
                                    setUrl(value);
                                    // Runs after setUrl so the auth rows are checked against the
                                    // new url.
                                    updateAuthFieldsOf(SourceEditFragment.this);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                // Refresh interval dialog with a numeric keyboard, prefilled with the current
                // hours.
                case 4:
                    DialogHelper.showWithInputType(context, context.getString(R.string.setting_sources_movies_refresh_title),
                            context.getString(R.string.setting_sources_movies_refresh_title_description), "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            String.valueOf(this.refreshHours), InputType.TYPE_CLASS_NUMBER, new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String value) {
                                    return true;
                                }

                                @Override
                                public void onConfirm(String value) {
                                    // Text that does not parse falls back to 0. For example, an
                                    // empty entry throws NumberFormatException and gives 0, while
                                    // "12" gives 12 hours, which Apply stores as 43200 seconds.
                                    try {
                                        refreshHours = Integer.parseInt(value);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        refreshHours = 0;
                                    }
                                    setActionDescription(4, String.valueOf(refreshHours));
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                // Login dialog. The value is kept in memory and written only when Apply runs.
                case 5:
                    DialogHelper.show(context,
                            context.getString(R.string.login),
                            context.getString(R.string.login_description), "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            getLogin(), new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String value) {
                                    return true;
                                }

                                @Override
                                public void onConfirm(String value) {
                                    setLogin(value);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                // Password dialog. Like login, it is saved only by Apply.
                case 6:
                    DialogHelper.show(context,
                            context.getString(R.string.password),
                            context.getString(R.string.password_description), "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            getPassword(), new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String value) {
                                    return true;
                                }

                                @Override
                                public void onConfirm(String value) {
                                    setPassword(value);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                // Copies a chosen json file into the app's storage under a new name and points the
                // url at the copy.
                case 8:
                    final StoragePickerFragment storagePickerFragment = StoragePickerFragment.newInstance(getGuidanceStylist().getTitleView().getText().toString(),
                            getString(R.string.setting_sources_movies_sourcecopyfile_title),
                            getString(R.string.setting_sources_movies_sourcecopyfile_title_description),
                            getString(R.string.setting_sources_movies_sourcecopyfile_content_description),
                            "json", "");
                    storagePickerFragment.setFileSelectionListener(new StoragePickerFragment.FileSelectionListener() {
                        @Override
                        public void onFileSelected(File parentDir, FileBrowser.FileItem selectedFile) {
                            // The path is built only to validate the selection. The copy itself
                            // uses the parent directory and file name separately.
                            String path = parentDir + "/" + selectedFile.getName();

                            if (AndroidUtils.isValidPathInput(path)) {

                                // The picker is closed before the copy, so this editor is back on
                                // top when setUrl updates its row.
                                getFragmentManager().popBackStack();

                                String fileName = selectedFile.getName();

                                File file = null;
                                File selectedFilePath = new File(parentDir, fileName);
                                String ext = StringUtils.getFileExtension(fileName);

                                // Inserts a numbered suffix slot before the extension. For
                                // example, "list.json" becomes "list-copy{s}.json".
                                fileName = fileName.replace(".".concat(ext), "-copy{s}.".concat(ext));
                                File newFilePath;

                                // find the first free "-copyN" name and copy the file there
                                boolean done = true;
                                Integer i = 1;

                                // Tries numbers from 1 upward until a name is free. For example,
                                // if "list-copy1.json" exists but "list-copy2.json" does not, the
                                // file is copied to the second name.
                                while (done) {
                                    String n = fileName.replace("{s}", i.toString());
                                    newFilePath = StorageUtils.getSavedAppFile(n);
                                    if (!newFilePath.exists()) {
                                        done = false;
                                        file = newFilePath;
                                        AndroidUtils.copyFile(selectedFilePath, newFilePath);
                                    } else {
                                        i++;
                                    }
                                }

                                // file is set whenever the loop ends, because the loop exits only
                                // after picking a free name.
                                if (file != null) {
                                    setUrl(file.getAbsolutePath());
                                }
                            } else {
                                ToastUtils.postWarningRes(context, R.string.toast_notvalid_urlorfile);
                            }
                        }

                        @Override
                        public void onFileLongClick(File folder, FileBrowser.FileItem selectedFolder) {

                        }
                    });
                    ActionIconStepFragment.add(getFragmentManager(), storagePickerFragment);

                    break;
                // Uses a chosen json file in place, with no copy. The url becomes its full path.
                case 7:
                    ToastUtils.postInfoRes(context, R.string.toast_load_from_file);

                    // Unlike the copy picker, this one receives the current url as its last
                    // argument.
                    final StoragePickerFragment fileSelectionFragment = StoragePickerFragment.newInstance(getGuidanceStylist().getTitleView().getText().toString(),
                            getString(R.string.setting_sources_movies_sourceselectfile_title),
                            getString(R.string.setting_sources_movies_sourceselectfile_title_description),
                            getString(R.string.setting_sources_movies_sourceselectfile_content_description),
                            "json", getUrl());
                    fileSelectionFragment.setFileSelectionListener(new StoragePickerFragment.FileSelectionListener() {
                        @Override
                        public void onFileSelected(File parentDir, FileBrowser.FileItem selectedFile) {
                            String path = parentDir + "/" + selectedFile.getName();

                            if (AndroidUtils.isValidPathInput(path)) {
                                getFragmentManager().popBackStack();
                                // The picker closes before the url changes, the same order as in
                                // the copy case.
                                setUrl(path);
                            } else {
                                ToastUtils.postWarningRes(context, R.string.toast_notvalid_urlorfile);
                            }
                        }

                        @Override
                        public void onFileLongClick(File folder, FileBrowser.FileItem selectedFolder) {

                        }
                    });
                    ActionIconStepFragment.add(getFragmentManager(), fileSelectionFragment);

                    break;
                // Checks the inputs in order, moving focus to the first row that fails: a
                // duplicate url (new sources only), then an empty name, then a url that
                // isValidSource rejects.
                case 10:
                    if (isNewSource() && SourceDatabase.hasSourceWithUrl(requireContext(), this.getUrl())) {
                        ToastUtils.postWarningRes(getActivity(), R.string.source_url_exist);
                        setSelectedActionPosition(findActionPositionById(3));
                        return;
                    }
                    if (TextUtils.isEmpty(getDescriptionText(2))) {
                        ToastUtils.postWarningRes(getActivity(), R.string.empty_movies_name);
                        setSelectedActionPosition(findActionPositionById(2));
                        return;
                    }

                    if (!AndroidUtils.isValidSource(this.getUrl())) {
                        ToastUtils.postWarningRes(getActivity(), R.string.empty_movies_url);
                        setSelectedActionPosition(findActionPositionById(3));
                        return;
                    }

                    // The insert or update runs in a transaction. endTransaction in the finally
                    // block commits only if setTransactionSuccessful was reached.
                    db.beginTransactionNonExclusive();
                    try {
                        ContentValues v = new ContentValues();
                        v.put("name", getDescriptionText(2));
                        v.put("url", getUrl());
                        v.put("enable", this.enabled ? 1 : 0);
                        // Hours are stored as seconds. For example, 3 hours is saved as 10800.
                        v.put("refreshDescription", this.refreshHours * 3600);
                        // Login and password are saved only when their rows exist, that is when
                        // auth is enabled, so existing stored credentials are not overwritten
                        // otherwise.
                        if (findActionById(5) != null) {
                            v.put("login", getLogin());
                        }
                        if (findActionById(6) != null) {
                            v.put("password", getPassword());
                        }
                        // A new source gets a fresh id at save time, even though buildActions
                        // already reserved one for display.
                        if (isNewSource()) {
                            this.sourceId = SourceDatabase.nextSourceId(context);
                            v.put("last_modifed", 0);
                            v.put("type", "F");
                            v.put("id_source", this.sourceId);
                            v.put("visible", 1);
                            // Example: new source id 7 gets priority 1007, which orders it after
                            // rows whose priorities the sort screen set from small list indexes.
                            v.put("priority", sourceId + 1000);
                            db.insert("sources", null, v);
                        } else {
                            // The update is keyed by id_source and type "F", so an operator row
                            // with the same id is untouched.
                            db.update("sources", v, "id_source=? AND type=?", new String[]{this.sourceId.toString(), "F"});
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        Log.w("SAMPLEAPP:FSourcesMovies", "New/update source Movies " + this.sourceId);
                        // The log line and endTransaction run even when the insert or update
                        // throws.
                        db.endTransaction();
                        // The connectivity check runs after the transaction ends, and only for a
                        // url that isUrl accepts.
                        if (AndroidUtils.isUrl(getUrl())) {
                            ConnectivityChecks.checkConnectivity();
                        }
                    }
                    // Runs after the commit, so the movie data sees the saved row.
                    MovieLiveData.getInstance(context).check(this.sourceId);
                    needsRefresh = true;
                    // Returns to the previous screen when one is on the back stack. Otherwise the
                    // whole activity finishes.
                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                        getFragmentManager().popBackStack();
                    } else {
                        getActivity().finish();
                    }
                    break;
                // Deletes the source row and its download_checker entries together in one
                // transaction.
                case 11:
                    db.beginTransactionNonExclusive();
                    try {
                        db.delete("sources", "id_source=? AND type=?", new String[]{this.sourceId.toString(), "F"});
                        // The key is the url currently held in this editor, which is the stored
                        // url unless it was changed before Delete.
                        db.delete("download_checker", "url=?", new String[]{String.valueOf(this.url)});
                        db.setTransactionSuccessful();
                    } finally {
                        Log.w("SAMPLEAPP:FSourcesMovies", "Delete Movies: " + this.sourceId);
                        db.endTransaction();
                    }
                    needsRefresh = true;
                    // Runs after the transaction has ended, so the movie data drops the source
                    // only after the delete attempt.
                    MovieLiveData.getInstance(context).remove(this.sourceId);
                    getFragmentManager().popBackStack();
                    break;
                case 12:
                    // The clipboard is checked again, since its contents may have changed since
                    // the Paste button was built.
                    if (AndroidUtils.canPaste(context)) {
                        setUrl(AndroidUtils.getClipboardText(context));
                    }
                    break;
                default:
                    break;

            }
        }

        @Override
        public void onGuidedActionFocused(GuidedAction action) {
            super.onGuidedActionFocused(action);
            long id = action.getId();
            // Only ids 10, 11 and 12, the three buttons, count as button focus.
            buttonFocused = id == 10 || id == 11 || id == 12;
        }

        @Override
        public void onPause() {
            super.onPause();

        }

        public String getLogin() {
            return this.login;
        }

        public String getUrl() {
            return this.url;
        }

        public String getPassword() {
            return this.password;
        }

        /**
         * Requires row 6 to exist. The callers are the password dialog from that row and
         * updateAuthFields, which checks first.
         */
        public void setPassword(String password) {
            this.password = password;
            findActionById(6).setDescription(describePassword());
            notifyActionChanged(findActionPositionById(6));

        }

        /**
         * Reads the arguments rather than sourceId, which buildActions and Apply overwrite with a
         * freshly allocated id for new sources.
         */
        public final boolean isNewSource() {
            return getArguments().getLong("id_source") == 0;

        }

        /**
         * When the url carries credentials, they are copied into the auth rows and those rows are
         * locked. When it does not, the rows are unlocked.
         */
        public final void updateAuthFields() {
            GuidedAction loginAction = findActionById(5);
            GuidedAction passwordAction = findActionById(6);
            // Does nothing unless both auth rows exist and both login and password are non-empty.
            // For example, with an empty stored password the rows stay as they are even if the url
            // contains credentials.
            if (loginAction != null && passwordAction != null && !TextUtils.isEmpty(getLogin()) && !TextUtils.isEmpty(getPassword())) {
                // credentials embedded in the url lock the login and password fields
                Pair authData = HttpHelper.parseUserInfo(getUrl());
                // Locks both rows, so the url remains the single place where these credentials can
                // be edited.
                if (authData != null) {
                    setLogin((String) authData.first);
                    setPassword((String) authData.second);
                    loginAction.setEnabled(false);
                    passwordAction.setEnabled(false);
                } else {
                    loginAction.setEnabled(true);
                    passwordAction.setEnabled(true);
                }
            }
        }

        /**
         * Resets all fields, loads them from the "F" row for an existing source or makes up
         * defaults for a new one, and returns blank, back and the edit rows in the order 1, 2, 3,
         * 7, 8, 4, followed by the optional auth group.
         */
        public final List<GuidedAction> buildActions() {
            Context activity = getActivity();
            List<GuidedAction> actions = new ArrayList<>();
            actions.add(ApplicationBase.buildBlankAction(activity));
            actions.add(ApplicationBase.buildBackAction(activity));
            SQLiteDatabase db = SourceDatabase.getInstance(activity).getReadableDatabase();
            // Defaults for a new source, and also for an existing id that has no matching row.
            this.enabled = true;
            this.sourceId = getArguments().getLong("id_source");
            this.refreshHours = 0;
            this.url = "";
            this.login = "";
            this.password = "";
            String name = "";
            boolean timeModified = false;
            // A new source gets a provisional id and a name such as the manual source label
            // followed by " #" and the next number for type "F".
            if (isNewSource()) {
                this.sourceId = SourceDatabase.nextSourceId(activity);
                name = getString(R.string.source_movies_manual) + " #" + SourceDatabase.getNextIdByType(activity, "F");
            } else {
                // Reads only the user row with this id.
                Cursor c = db.rawQuery("SELECT * from sources WHERE type=? AND id_source=?", new String[]{"F", this.sourceId.toString()});
                if (c.moveToFirst()) {
                    name = c.getString(c.getColumnIndex("name"));
                    this.url = c.getString(c.getColumnIndex("url"));
                    this.login = c.getString(c.getColumnIndex("login"));
                    this.password = c.getString(c.getColumnIndex("password"));
                    this.enabled = c.getInt(c.getColumnIndex("enable")) == 1;
                    // Stored seconds become whole hours. For example, 9000 gives 2.
                    this.refreshHours = c.getInt(c.getColumnIndex("refreshDescription")) / 3600;

                    // The name row can be edited only for sources whose last_modifed is above
                    // zero, so it starts disabled for new sources.
                    timeModified = c.getLong(c.getColumnIndex("last_modifed")) > 0;
                }
                c.close();
            }

            // The enable row is shown for new sources and otherwise only when canChangeEnable
            // allows it.
            boolean canToggleEnabled = isNewSource() || FeatureFlags.canChangeEnable();

            // The enable row can be clicked for new sources and otherwise only when
            // canToggleEnable allows it.
            boolean isSourcesEditable = isNewSource() || FeatureFlags.canToggleEnable();

            if (canToggleEnabled) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(1)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_enable))
                        .title(getResources().getString(R.string.setting_sources_movies_enable_title))
                        .description(getString(this.enabled ? R.string.on : R.string.off))
                        .enabled(isSourcesEditable)
                        .build());
            }
            // Row 2 keeps the name in its description, which getDescriptionText(2) reads back on
            // Apply.
            actions.add(new GuidedAction.Builder(activity)
                    .id(2)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_name))
                    .title(getResources().getString(R.string.setting_sources_movies_name_title))
                    .description(name)
                    .enabled(timeModified && this.enabled)
                    .build());
            // The description comes from describeUrl, so it is null when urls are hidden for user
            // sources.
            actions.add(new GuidedAction.Builder(activity)
                    .id(3)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_url))
                    .title(getResources().getString(R.string.setting_sources_movies_url_title))
                    .description(describeUrl())
                    .enabled(this.enabled)
                    .build());
            // Rows 7 and 8 pick a file to use in place or to copy. Both follow the enabled state.
            actions.add(new GuidedAction.Builder(activity)
                    .id(7)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_file))
                    .title(getResources().getString(R.string.setting_sources_movies_sourceselectfile_title))
                    .description(getResources().getString(R.string.setting_sources_movies_sourceselectfile_title_description))
                    .enabled(this.enabled)
                    .build());
            actions.add(new GuidedAction.Builder(activity)
                    .id(8)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_file_clone))
                    .title(getResources().getString(R.string.setting_sources_movies_sourcecopyfile_title))
                    .description(getResources().getString(R.string.setting_sources_movies_sourcecopyfile_title_description))
                    .enabled(this.enabled)
                    .build());
            // The refresh row shows whole hours, and row 4's dialog changes them.
            actions.add(new GuidedAction.Builder(activity)
                    .id(4)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_refresh))
                    .title(getResources().getString(R.string.setting_sources_movies_refresh_title))
                    .description(this.refreshHours.toString())
                    .enabled(this.enabled)
                    .build());
            // The auth group appears only when auth is enabled. Apply saves login and password
            // only when these rows exist.
            if (FeatureFlags.isAuthEnabled()) {
                actions.add(new GuidedAction.Builder(activity).id(-9223372036854775807L).title(getString(R.string.setting_auth_group).toUpperCase() + ":").build());
                actions.add(new GuidedAction.Builder(activity)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_type))
                        .title(activity.getString(R.string.setting_sources_authtype_title))
                        .description(activity.getString(R.string.auth_type_base))
                        .enabled(false).build());
                // Login and password rows can be edited while the source is enabled.
                // updateAuthFields can lock them when the url carries credentials.
                actions.add(new GuidedAction.Builder(activity)
                        .id(5)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_login))
                        .title(getResources().getString(R.string.setting_sources_authlogin_title))
                        .description(describeLogin())
                        .enabled(this.enabled)
                        .build());
                actions.add(new GuidedAction.Builder(activity)
                        .id(6)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_pass))
                        .title(getResources().getString(R.string.setting_sources_authpassword_title))
                        .description(describePassword())
                        .enabled(this.enabled)
                        .build());
                // The key row has no id and is disabled, so it only shows the "not defined" text.
                actions.add(new GuidedAction.Builder(activity)
                        .title(activity.getString(R.string.setting_sources_authkey_title))
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_key))
                        .description(getActivity().getResources().getString(R.string.not_define))
                        .enabled(false).build());
            }
            return actions;
        }

        /**
         * Returns null when user urls are hidden, so the url row shows no description. Otherwise
         * it returns the url, or the "not defined" text when the url is empty.
         */
        public String describeUrl() {
            if (!FeatureFlags.showUrlForUsers()) {
                return null;
            }
            String str = !TextUtils.isEmpty(this.url) ? this.url : getActivity().getResources().getString(R.string.not_define);
            return str;
        }

        public String describeLogin() {
            return !TextUtils.isEmpty(this.login) ? this.login : getActivity().getResources().getString(R.string.not_define);
        }

        public String describePassword() {
            return !TextUtils.isEmpty(this.password) ? this.password : getActivity().getResources().getString(R.string.not_define);
        }

        /**
         * Requires row 3, which buildActions always adds. The description goes through
         * describeUrl, so the hidden-url rule still applies.
         */
        public void setUrl(String url) {
            this.url = url;
            findActionById(3).setDescription(describeUrl());
            notifyActionChanged(findActionPositionById(3));
        }

        /**
         * Requires row 5, which exists only when auth is enabled. The callers are the login dialog
         * from that row and updateAuthFields, which checks first.
         */
        public void setLogin(String login) {
            this.login = login;
            findActionById(5).setDescription(describeLogin());
            notifyActionChanged(findActionPositionById(5));
        }

        /**
         * Assumes the row exists. It is used for rows 2 and 4, which buildActions always adds.
         */
        public void setActionDescription(long id, String description) {
            findActionById(id).setDescription(description);
            notifyActionChanged(findActionPositionById(id));
        }

        /**
         * Does nothing for a missing row, so the enable listener can pass auth row ids even when
         * auth is off.
         */
        private void setRowEnabled(long id, boolean isEnabled) {
            GuidedAction action = findActionById(id);
            if (action != null) {
                action.setEnabled(isEnabled);
                notifyActionChanged(findActionPositionById(id));
            }
        }

        /**
         * A missing description reads as an empty string, which Apply's empty-name check then
         * rejects.
         */
        public String getDescriptionText(long id) {
            CharSequence cs = findActionById(id).getDescription();
            return cs != null ? cs.toString() : "";
        }
    }
}
