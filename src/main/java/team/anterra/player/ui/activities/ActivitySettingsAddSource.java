/*
 * Hosts a TV-style guided editor for one playlist source, opened by an intent whose data path
 * supplies the playlist URL, and finishes at once with result 3333 when there is no such path. The
 * nested editor fragment loads its starting values either from defaults or from the matching row
 * of the sources table, keeps every edit in its own fields, and renders those fields as guided
 * actions. Child dialogs and choice steps write back into the fields. Apply writes the row on a
 * background thread and reopens the main screen. The activity's key handling reads the fragment's
 * focus state to decide between moving focus and closing.
 */
package team.anterra.player.ui.activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ui.ActionIconStepFragment;
import app.ui.ActionStylist;
import app.ui.ChoiceStepFragment;
import app.ui.ButtonActionsStylist;
import app.ui.CapsText;
import app.ui.ChannelsLiveData;
import app.ui.Constants;
import app.ui.ConnectivityChecks;
import app.ui.DialogHelper;
import app.ui.EpgDatabase;
import app.ui.FeatureFlags;
import app.ui.FileBrowser;
import app.ui.GroupsLiveData;
import app.ui.HttpHelper;
import app.ui.ImageLoaderManager;
import app.ui.AndroidUtils;
import app.ui.PlaylistSource;
import app.ui.PosterActivity;
import app.ui.SettingsGuidanceFragment;
import app.ui.SourceDatabase;
import app.ui.StorageUtils;
import app.ui.StoragePickerFragment;
import app.ui.StringUtils;
import app.ui.ThemeHelper;
import app.ui.ToastUtils;
import app.ui.TvgIdMode;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.works.SourceSaverWork;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Activity that holds a single SourceEditorFragment as its root guided step and turns back, B,
 * Escape and left-arrow presses into closing the screen when the editor itself is on top.
 */
public class ActivitySettingsAddSource extends PosterActivity {
    /**
     * Set only in onCreate, and only when the intent carries a data path; dispatchKeyEvent skips
     * all custom handling while it is null.
     */
    public SourceEditorFragment sourceFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate so that the views created during it
        // pick up the settings style; the dimmed background is set afterwards because the window
        // exists only then.
        setTheme(ThemeHelper.resolveTheme(this, R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent));
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(AppCompatResources.getDrawable(this, R.drawable.background_base_dimmed));

        // Each link of the chain is checked so that an intent with no data, or data with no path,
        // takes the finish branch instead of throwing.
        if (getIntent() != null && getIntent().getData() != null && getIntent().getData().getPath() != null) {
            String funnelUrl = getIntent().getData().getPath();
            // A leading "/root/" segment is cut down to "/", so a path "/root/lists/tv.m3u"
            // becomes "/lists/tv.m3u"; the pattern contains no regex metacharacters, so
            // replaceFirst matches it literally.
            if (funnelUrl.startsWith("/root/")) {
                funnelUrl = funnelUrl.replaceFirst("/root/", "/");
            }
            // Source id 0 makes the fragment treat this as a new source; the title is empty and
            // the logo is null because neither exists yet, and the path becomes the preset URL.
            sourceFragment = SourceEditorFragment.newInstance(0, "", funnelUrl, null);
            GuidedStepSupportFragment.addAsRoot(this, sourceFragment, R.id.content);
        } else {
            // With no usable path the activity closes immediately, reporting the same
            // settings-changed flag and result code 3333 that the back key uses.
            ActivityMain.markSettingsChanged();
            setResult(3333);
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (sourceFragment != null) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_B:
                    case KeyEvent.KEYCODE_ESCAPE:
                        // Back closes the activity only when the editor is the current guided
                        // step; when a choice, picker or other step is stacked on top, the break
                        // hands the key to the default dispatch, so only that step is popped.
                        Object topFragment = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(getSupportFragmentManager());
                        if (topFragment instanceof SourceEditorFragment) {
                            ActivityMain.markSettingsChanged();
                            setResult(3333);
                            finish();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // With a button such as apply focused, left moves focus back to the action
                        // list instead of closing; with a list action focused, left closes the
                        // screen just as back does.
                        if (sourceFragment.hasFocusedButtonAction()) {
                            if (sourceFragment.getView() != null && sourceFragment.getView().findViewById(androidx.leanback.app.R.id.action_fragment) != null) {
                                sourceFragment.getView().findViewById(androidx.leanback.app.R.id.action_fragment).requestFocus();
                            }
                        } else {
                            ActivityMain.markSettingsChanged();
                            setResult(3333);
                            finish();
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Right is consumed only when neither a list action nor a button has
                        // focus, and then it puts focus on the action list; in every other case it
                        // falls through to normal focus movement, for example from the list to the
                        // buttons.
                        if (!sourceFragment.hasFocusedAction()) {
                            if (!sourceFragment.hasFocusedButtonAction()) {
                                if (sourceFragment.getView() != null && sourceFragment.getView().findViewById(androidx.leanback.app.R.id.action_fragment) != null) {
                                    sourceFragment.getView().findViewById(androidx.leanback.app.R.id.action_fragment).requestFocus();
                                }
                                return true;
                            }
                        }
                        break;

                }
            }
            return super.dispatchKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Guided step that edits one playlist source; buildActions fills the fields and creates the
     * rows, click handlers and child steps change the fields, and case 9 of onGuidedActionClicked
     * saves them to the sources table.
     */
    public static class SourceEditorFragment extends SettingsGuidanceFragment {
        /**
         * Ids of the toggle and choice rows that onResume passes to the stylist's chevron setting.
         */
        public int[] toggleActionIds = new int[]{3, 4, 5};
        /**
         * Starts from the "id_source" argument, where 0 means a new source; buildActions replaces
         * it with the next free id for new sources, and the save thread requests a fresh one again
         * before inserting.
         */
        public Long sourceId;
        public boolean isNew;
        // true while the apply or paste button is focused
        public boolean buttonActionFocused;
        /**
         * Working copies of the editable values; buildActions resets all of them before the rows
         * are built, so they hold nothing meaningful before onCreateActions has run.
         */
        public String url;
        public String login;
        public String password;
        /**
         * Kept in hours here; the table column stores seconds, so save multiplies by 3600 and load
         * divides by 3600.
         */
        public Integer refreshHours;
        /**
         * When false, most rows are built disabled, and the enable toggle pushes the new state to
         * the other rows.
         */
        public boolean enabled;
        public boolean useLogo;
        /**
         * Holds a PlaylistSource.SourceType name, "m3u" by default; it is written unchanged to the
         * "typeapi" column.
         */
        public String typeApi;
        /**
         * The catchup fields are loaded from an existing row and written back on save, but no
         * action in this editor changes them.
         */
        public String catchupType;
        public Long catchupTime;
        public String catchupTemplate;
        /**
         * userAgent is the user-entered value saved to "useragent_items"; sourceUserAgent is read
         * from "useragent_items_fromsource" and only shown in the user agent dialog, never saved.
         */
        public String userAgent;
        public String sourceUserAgent;
        public TvgIdMode tvgIdMode;

        /**
         * Packs the source id, title, preset URL and logo URL into the arguments; the "source_url"
         * key is always written, even when the value is null, which onViewCreated relies on.
         */
        public static SourceEditorFragment newInstance(long sourceId, String fragmentTitle, String defUrl, String logoUrl) {
            SourceEditorFragment guidedStepFragment = new SourceEditorFragment();

            Bundle args = new Bundle();
            args.putLong("id_source", sourceId);
            args.putString("source_name", fragmentTitle);
            args.putString("source_url", defUrl);
            args.putString("logo_url", logoUrl);
            guidedStepFragment.setArguments(args);

            return guidedStepFragment;
        }

        public boolean isBackEnabled() {
            return true;
        }

        @Override
        public
        @NonNull
        GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            // An id of 0 picks the add title and description; any other id shows the stored source
            // name passed in the arguments.
            boolean newSource = getArguments().getLong("id_source") == 0;
            return new GuidanceStylist.Guidance(
                    newSource ? getString(R.string.setting_sources_playlist_add_title) : getArguments().getString("source_name"),
                    getString(newSource ? R.string.setting_sources_playlist_add_title_description : R.string.setting_sources_playlist_edit_title_description),
                    getString(R.string.setting_sources_playlist_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_source_channels_manual));
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, final Bundle savedInstanceState) {
            // buildActions also initialises every editing field from the arguments and the
            // database, so it has to run before any click or focus handler reads them.
            actions.addAll(buildActions());

            // No button has focus right after the actions are built, so the flag starts false.
            buttonActionFocused = false;
            FragmentActivity fragmentActivity = getActivity();
            // Runtime permission requests exist only from API 23 on, which is why the check is
            // skipped on 22 and below; the request is asked for whenever the permission is
            // missing, so local playlist files can be browsed and copied.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (ContextCompat.checkSelfPermission(fragmentActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(fragmentActivity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                }
            }
        }

        @Override
        public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            // Id 9 is the apply button handled in onGuidedActionClicked and counted as a button in
            // onGuidedActionFocused.
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(9L)
                    .title(getString(R.string.apply))
                    .build());
            AndroidUtils.hasClipboardText(getActivity());
        }

        @Override
        public GuidedActionsStylist onCreateButtonActionsStylist() {
            return new ButtonActionsStylist();
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            final Context context = getActivity();
            // The name lives only in the description of row 1, so that text is what gets validated
            // and saved.
            String playlistName = findActionById(1L).getDescription().toString();
            final String defUrl = getUrl();
            final String fragmentTitle = getGuidanceStylist().getTitleView().getText().toString();
            int actionId = (int) action.getId();
            final SourceDatabase sourceDb = SourceDatabase.getInstance(getActivity());
            final SQLiteDatabase db = sourceDb.getWritableDatabase();
            switch (actionId) {
                case 9:
                    // Checks run in the order name, URL, then URL uniqueness; each failure shows a
                    // toast and moves the selection to the offending row, and returns before
                    // anything is written.
                    if (TextUtils.isEmpty(playlistName)) {
                        ToastUtils.showToastRes(getActivity(), R.string.empty_playlist_name);
                        setSelectedActionPosition(findActionPositionById(1L));
                        return;
                    }

                    if (TextUtils.isEmpty(defUrl)) {
                        ToastUtils.showToastRes(getActivity(), R.string.empty_playlist_url);
                        setSelectedActionPosition(findActionPositionById(2L));
                        return;
                    }

                    // Only a new source is checked against existing URLs, so an edited source can
                    // keep its own URL.
                    if (isNew && EpgDatabase.isUrlTaken(getActivity(), defUrl)) {
                        ToastUtils.showToastRes(getActivity(), R.string.empty_playlist_exist);
                        setSelectedActionPosition(findActionPositionById(2L));
                        return;
                    }

                    // The progress dialog stays up until the worker thread cancels it on the UI
                    // thread.
                    final ProgressDialog progressDialog = DialogHelper.showProgressDialog(getActivity(), getString(R.string.please_wait), getString(R.string.execution), true, false);

                    // The database work runs off the UI thread; the values are captured from the
                    // fields at the moment the thread runs.
                    new Thread(() -> {
                        // All writes for this save go into one transaction so that the count, the
                        // new id and the insert land together or not at all.
                        db.beginTransactionNonExclusive();
                        try {
                            final ContentValues values = new ContentValues();
                            values.put("name", playlistName);
                            values.put("url", defUrl);
                            // Rows 7 and 8 exist only when the authorisation section was built, so
                            // login and password columns are left untouched when it is hidden.
                            if (findActionById(7L) != null) {
                                values.put("login", getLogin());
                            }
                            if (findActionById(8L) != null) {
                                values.put("password", getPassword());
                            }
                            values.put("typeapi", typeApi);
                            values.put("enable", enabled ? 1 : 0);
                            // The column stores seconds: 6 hours becomes 21600 and 0 stays 0.
                            values.put("refreshDescription", refreshHours * 3600);
                            values.put("isuse_logo", useLogo);
                            values.put("catchup_type", catchupType);
                            values.put("catchup_time", catchupTime);
                            values.put("catchup_template", catchupTemplate);
                            values.put("mode_tvgid", tvgIdMode.getKey());
                            values.put("useragent_items", userAgent);
                            if (isNew) {
                                sourceId = SourceDatabase.getNextSourceId(context);
                                // The new row's visual number is one more than the count of rows
                                // of types P, PO and PB; with two such rows it is 3, giving a name
                                // ending in " #3".
                                Cursor cursor = db.rawQuery("SELECT count(*) FROM sources WHERE type='P' OR type='PO' OR type='PB'", null);
                                Integer idVisual = 1;
                                if (cursor.moveToFirst()) {
                                    idVisual = cursor.getInt(0) + 1;
                                }
                                cursor.close();
                                values.put("name", getString(R.string.source_channels_manual).concat(" #").concat(idVisual.toString()));
                                values.put("id_visual", idVisual);
                                values.put("type", "P");
                                values.put("id_source", sourceId);
                                values.put("visible", 1);
                                // Priority follows the id offset by 1000, so source id 5 gets
                                // priority 1005.
                                values.put("priority", sourceId + 1000L);

                                db.insert("sources", null, values);
                            } else {
                                // Updates only the row with this id and type P; an exception from
                                // the update is printed and swallowed, so the transaction is still
                                // marked successful.
                                try {
                                    db.update("sources", values, "id_source=? AND type=?", new String[]{sourceId.toString(), "P"});
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // Reached only when no exception escaped; without it endTransaction
                            // below rolls everything back.
                            db.setTransactionSuccessful();
                        } finally {

                            AndroidUtils.logMessage("ANT:ActivityModal", "New/update PL");
                            // endTransaction commits or rolls back depending on the flag above,
                            // and the channel refresh sits in the finally block so it runs even
                            // when the save throws.
                            db.endTransaction();
                            ChannelsLiveData.getInstance().refreshChannels();
                        }
                        // Groups and the channels of this source are reloaded only after a normal
                        // exit from the try block, using the id that was saved.
                        GroupsLiveData.getInstance(getActivity()).refresh();
                        ChannelsLiveData.getInstance().loadChannelsForSource(sourceId);
                        if (getActivity() != null) {
                            // getActivity is checked first because the fragment may have been
                            // detached while the thread was running, and UI work must be posted to
                            // the main thread.
                            getActivity().runOnUiThread(() -> {
                                // The dialog is cancelled only while the fragment is still added
                                // and the dialog still showing; an exception from cancel is
                                // printed and ignored so that the main screen still opens.
                                if (isAdded() && progressDialog != null && progressDialog.isShowing()) {
                                    try {
                                        progressDialog.cancel();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                if (getActivity() != null) {
                                    ActivitySplash.openMain(getActivity());
                                }
                            });
                        }
                    }).start();

                    break;
                case 1:
                    // Edits the name; the current description of row 1 is the starting text, and a
                    // successful input writes straight back to that row.
                    DialogHelper.showInputDialog(context, context.getString(R.string.setting_sources_playlist_name_title), context.getString(R.string.setting_sources_playlist_name_title_description),
                            "", context.getResources().getString(R.string.save),context.getResources().getString(R.string.cancel), findActionById(1L).getDescription().toString(),
                            new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String text) {
                                    // Text containing quotes is rejected with a toast, and
                                    // returning false keeps the dialog from accepting it.
                                    if (!AndroidUtils.hasNoQuotes(text)) {
                                        ToastUtils.showToastRes(context, R.string.invalid_source_name);
                                        return false;
                                    }

                                    return true;
                                }

                                @Override
                                public void onInput(String name) {
                                    findActionById(1L).setDescription(name);
                                    notifyActionChanged(findActionPositionById(1L));
                                }

                                @Override
                                public void onCancel() {
                                    // No action to handle
                                }
                            });
                    break;
                case 2:
                    // Edits the URL with a URI keyboard and no suggestions; the starting text is
                    // the current url field, not the row description, which can be null when the
                    // URL display is disabled.
                    DialogHelper.showInputDialog(context,
                            context.getResources().getString(R.string.setting_sources_playlist_sourceurl_title),
                            context.getResources().getString(R.string.setting_sources_playlist_sourceurl_title_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            getUrl(),
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                            new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String text) {
                                    if (!AndroidUtils.isValidPathInput(text)) {
                                        ToastUtils.showToastRes(context, R.string.toast_notvalid_urlorfile);
                                        return false;
                                    }

                                    return true;
                                }

                                @Override
                                public void onInput(String url) {
                                    // For a local path ConnectivityChecks.check runs before the
                                    // URL is stored.
                                    if (AndroidUtils.isLocalPath(url)) {
                                        ConnectivityChecks.check();
                                    }
                                    // setUrl must come first, because updateButtons parses
                                    // credentials out of the new URL and confirmSave offers to
                                    // save that same URL.
                                    setUrl(url);
                                    refreshButtons(SourceEditorFragment.this, true);
                                    confirmSave(url);
                                }

                                @Override
                                public void onCancel() {
                                    // No action to handle
                                }
                            });
                    break;

                case 3:
                    // Opens a two-way toggle step seeded with the current enabled state.
                    ChoiceStepFragment enableActionFragment = ChoiceStepFragment.newToggleInstance(
                            fragmentTitle,
                            getResources().getString(R.string.setting_sources_playlist_enable_title),
                            getResources().getString(R.string.setting_sources_playlist_enable_title_description),
                            getResources().getString(R.string.setting_sources_playlist_enable_content_description),
                            R.drawable.ic_guideaction_source_enable,
                            null,
                            enabled,
                            null);
                    enableActionFragment.setActionListener(new ChoiceStepFragment.ActionListener() {
                        @Override
                        public void onAction(int id, Bundle bundle) {
                            // Choice 0 means on; the new state is then passed by setActionChecked
                            // to each dependent row id, including ones not built in every layout.
                            enabled = id == 0;
                            setActionChecked(4L, enabled);
                            setActionChecked(1L, enabled);
                            setActionChecked(2L, enabled);
                            setActionChecked(5L, enabled);
                            setActionChecked(12L, enabled);
                            setActionChecked(11L, enabled);
                            setActionChecked(13L, enabled);
                            setActionChecked(7L, enabled);
                            setActionChecked(8L, enabled);
                            setActionChecked(15L, enabled);
                        }
                    });
                    // The step is pushed onto the fragment manager; its row description is updated
                    // in onResume when this step comes back on top.
                    ActionIconStepFragment.add(getFragmentManager(), enableActionFragment);
                    break;
                case 4:
                    ChoiceStepFragment useLogoActionFragment = ChoiceStepFragment.newToggleInstance(
                            fragmentTitle,
                            getResources().getString(R.string.setting_sources_playlist_uselogo_title),
                            getResources().getString(R.string.setting_sources_playlist_uselogo_title_description),
                            getResources().getString(R.string.setting_sources_playlist_uselogo_content_description),
                            R.drawable.ic_guideaction_source_logo,
                            null,
                            useLogo,
                            null);
                    // Choice 0 turns logos on; row 4's description is updated in onResume, not
                    // here.
                    useLogoActionFragment.setActionListener((id, bundle) -> useLogo = (id == 0));
                    ActionIconStepFragment.add(getFragmentManager(), useLogoActionFragment);
                    break;
                case 5:
                    // Offers every TvgIdMode with its icon, preselecting the current mode by its
                    // ordinal.
                    ChoiceStepFragment tvgidModeActionFragment = ChoiceStepFragment.newIconChoiceInstance(
                            fragmentTitle,
                            getResources().getString(R.string.setting_sources_epg_modetvgid_title),
                            getResources().getString(R.string.setting_sources_epg_modetvgid_title_description),
                            getResources().getString(R.string.setting_sources_epg_modetvgid_content_description),
                            R.drawable.ic_guideaction_source_tvgid,
                            null,
                            tvgIdMode.getArrNames(context),
                            null,
                            TvgIdMode.getIconsRes(),
                            tvgIdMode.ordinal(),
                            null);
                    tvgidModeActionFragment.setActionListener((id, bundle) -> {
                        // The picked index is mapped back to a mode, and row 5's icon and
                        // description are updated at once because onResume does not refresh this
                        // row.
                        tvgIdMode = TvgIdMode.getInstanceByIndex(id);
                        GuidedAction action1 = findActionById(5L);
                        action1.setIcon(tvgIdMode.getIconDrawable(context));
                        action1.setDescription(tvgIdMode.getName(context));
                        notifyActionChanged(findActionPositionById(5L));
                    });
                    ActionIconStepFragment.add(getFragmentManager(), tvgidModeActionFragment);
                    break;
                case 6:
                    // Builds the same list of type names as buildActions, m3u and tolkun minus any
                    // the feature flags hide, so indexes here match the names shown.
                    ArrayList<String> collector = new ArrayList<>();
                    collector.add(PlaylistSource.SourceType.m3u.name());
                    collector.add(PlaylistSource.SourceType.tolkun.name());
                    String[] arrToHideElements = FeatureFlags.getHiddenApiTypes();
                    for (String elemToHide : arrToHideElements) {
                        collector.remove(elemToHide);
                    }
                    String[] arrStr = collector.toArray(new String[collector.size()]);
                    // A type that is hidden or unknown falls back to index 0; with tolkun hidden
                    // and typeApi "tolkun", the list is ["m3u"] and m3u is preselected.
                    int currentResId = collector.indexOf(typeApi);
                    currentResId = currentResId != -1 ? currentResId : 0;
                    ChoiceStepFragment tolkunActionFragment = ChoiceStepFragment.newSingleChoiceInstance(
                            fragmentTitle,
                            getResources().getString(R.string.setting_sources_playlist_uselogo_title),
                            getResources().getString(R.string.setting_sources_playlist_uselogo_title_description),
                            getResources().getString(R.string.setting_sources_playlist_uselogo_content_description),
                            R.drawable.ic_guideaction_source_type_channels,
                            null,
                            arrStr,
                            currentResId,
                            null);
                    tolkunActionFragment.setActionListener((id, bundle) -> {
                        // The chosen index is mapped through the same list, and row 6 shows the
                        // new name on the next onResume.
                        typeApi = collector.get(id);
                    });
                    ActionIconStepFragment.add(getFragmentManager(), tolkunActionFragment);
                    break;
                case 7:
                    // Login input is accepted as entered, including empty text; setLogin updates
                    // the field and row 7.
                    DialogHelper.showInputDialog(context, context.getString(R.string.login), context.getString(R.string.login_description),
                            "", context.getResources().getString(R.string.save), context.getResources().getString(R.string.cancel), getLogin(),
                            new DialogHelper.InputCallback() {
                                @Override
                                public void onInput(String value) {
                                    setLogin(value);
                                }

                                @Override
                                public void onCancel() {
                                    // No action to handle
                                }

                                @Override
                                public boolean validate(String text) {
                                    return true;
                                }
                            });
                    break;
                case 8:
                    // Password input is accepted as entered and shown in row 8 as plain text
                    // through getPasswordDisplay.
                    DialogHelper.showInputDialog(context, context.getString(R.string.password), context.getString(R.string.password_description),
                            "", context.getResources().getString(R.string.save), context.getResources().getString(R.string.cancel), getPassword(),
                            new DialogHelper.InputCallback() {
                                @Override
                                public void onInput(String value) {
                                    setPassword(value);
                                }

                                @Override
                                public void onCancel() {
                                    // No action to handle
                                }

                                @Override
                                public boolean validate(String text) {
                                    return true;
                                }
                            });
                    break;
                case 11:
                    // Opens a file picker limited to m3u and m3u8 files, starting from the current
                    // URL.
                    ToastUtils.showInfoToast(context, R.string.toast_load_from_file);
                    StoragePickerFragment storagePickerFragment = StoragePickerFragment.newInstance(
                            getGuidanceStylist().getTitleView().getText().toString(),
                            getString(R.string.setting_sources_playlist_sourceselectfile_title),
                            getString(R.string.setting_sources_playlist_sourceselectfile_title_description),
                            getString(R.string.setting_sources_playlist_sourceselectfile_content_description),
                            "m3u|m3u8",
                            defUrl);
                    storagePickerFragment.setFileSelectionListener(new StoragePickerFragment.FileSelectionListener() {
                        @Override
                        public void onFileSelected(File currentDirectory, FileBrowser.FileItem clickedFile) {
                            // The path is built by joining the browsed directory and the file name
                            // with a slash, then checked with the same rule as typed URLs.
                            String fullPath = currentDirectory.toString() + "/" + clickedFile.getName();
                            if (!AndroidUtils.isValidPathInput(fullPath)) {
                                ToastUtils.showToastRes(context, R.string.toast_notvalid_urlorfile);
                                return;
                            }
                            // The picker step is popped before the URL is set so that this editor
                            // is back on top with the new row description.
                            getFragmentManager().popBackStack();
                            setUrl(fullPath);
                        }

                        @Override
                        public void onFileLongClick(File currentDirectory, FileBrowser.FileItem clickedFile) {
                        }
                    });
                    ActionIconStepFragment.add(getFragmentManager(), storagePickerFragment);
                    break;

                case 12:
                    // Same picker, but the chosen file is copied into the saved playlist location
                    // and the copy becomes the URL.
                    StoragePickerFragment storagePickerFragment1 = StoragePickerFragment.newInstance(
                            getGuidanceStylist().getTitleView().getText().toString(),
                            getString(R.string.setting_sources_playlist_sourcecopyfile_title),
                            getString(R.string.setting_sources_playlist_sourcecopyfile_title_description),
                            getString(R.string.setting_sources_playlist_sourcecopyfile_content_description),
                            "m3u|m3u8",
                            defUrl);
                    storagePickerFragment1.setFileSelectionListener(new StoragePickerFragment.FileSelectionListener() {
                        @Override
                        public void onFileSelected(File currentDirectory, FileBrowser.FileItem clickedFile) {
                            String fullPath = currentDirectory.toString() + "/" + clickedFile.getName();
                            if (!AndroidUtils.isValidPathInput(fullPath)) {
                                ToastUtils.showToastRes(context, R.string.toast_notvalid_urlorfile);
                                return;
                            }
                            getFragmentManager().popBackStack();

                            String fileName = clickedFile.getName();
                            File sourceFile = new File(currentDirectory, fileName);
                            String ext = StringUtils.getFileExtension(fileName);
                            // The extension is reused around a placeholder: "tv.m3u" with
                            // extension "m3u" gives the template "tv-copy{s}.m3u".
                            String template = fileName.replace(".".concat(ext), "-copy{s}.".concat(ext));

                            // find the first free "-copyN" name and copy the file there
                            Integer i = 1;
                            File fileToSave = null;
                            boolean saved = false;
                            // Tries "tv-copy1.m3u", "tv-copy2.m3u" and so on, and copies to the
                            // first name that does not yet exist; the loop ends only when such a
                            // name is found.
                            while (!saved) {
                                fileToSave = StorageUtils.getSavedPlaylistFile(template.replace("{s}", i.toString()));
                                if (!fileToSave.exists()) {
                                    saved = true;
                                    AndroidUtils.copyFile(sourceFile, fileToSave);
                                }
                                i++;
                            }
                            // After the loop fileToSave is the target of the copy, and its
                            // absolute path becomes the URL.
                            if (fileToSave != null) {
                                setUrl(fileToSave.getAbsolutePath());
                            }
                        }

                        @Override
                        public void onFileLongClick(File currentDirectory, FileBrowser.FileItem clickedFile) {
                        }
                    });
                    ActionIconStepFragment.add(getFragmentManager(), storagePickerFragment1);
                    break;

                case 13:
                    // Edits the refresh interval in hours with a numeric keyboard, starting from
                    // the current value.
                    DialogHelper.showInputDialog(
                            context,
                            context.getResources().getString(R.string.setting_sources_playlist_refresh_title),
                            context.getResources().getString(R.string.setting_sources_playlist_refresh_title_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            String.valueOf(refreshHours),
                            InputType.TYPE_CLASS_NUMBER,
                            new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String text) {
                                    return true;
                                }

                                @Override
                                public void onInput(String value) {
                                    try {
                                        // Input that does not parse as an int, such as empty text,
                                        // sets the interval to 0.
                                        refreshHours = Integer.parseInt(value);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        refreshHours = 0;
                                    }
                                    findActionById(13L).setDescription(String.valueOf(refreshHours));
                                    notifyActionChanged(findActionPositionById(13L));
                                }

                                @Override
                                public void onCancel() {
                                    // No action to handle
                                }
                            });
                    break;
                case 14:
                    // Pastes only when the clipboard has text and that text passes the same path
                    // check as typed URLs; otherwise a toast is shown.
                    if (AndroidUtils.hasClipboardText(context)) {
                        String clipboardText = AndroidUtils.getClipboardText(context);
                        if (AndroidUtils.isValidPathInput(clipboardText)) {
                            setUrl(clipboardText);
                        } else {
                            ToastUtils.showToastRes(context, R.string.toast_notvalid_urlorfile);
                        }
                    }
                    break;
                case 15:
                    // Opens the extended dialog with the saved user agent as the value and the
                    // source-provided agent as extra context.
                    DialogHelper.showInputDialogExtended(
                            context,
                            context.getString(R.string.setting_sources_playlist_useragent_title),
                            context.getString(R.string.setting_sources_playlist_useragent_title_description),
                            getUserAgentDisplay(),
                            context.getString(R.string.save),
                            context.getString(R.string.cancel),
                            userAgent,
                            sourceUserAgent,
                            InputType.TYPE_CLASS_TEXT,
                            new DialogHelper.InputCallback() {
                                @Override
                                public boolean validate(String text) {
                                    return true;
                                }

                                @Override
                                public void onInput(String value) {
                                    // The description falls back to the default label when the
                                    // entered agent is empty.
                                    userAgent = value;
                                    findActionById(15L).setDescription(getUserAgentDisplay());
                                    notifyActionChanged(findActionPositionById(15L));
                                }

                                @Override
                                public void onCancel() {
                                    // No action to handle
                                }
                            });
                    break;

            }
        }

        @Override
        public void onGuidedActionFocused(GuidedAction action) {
            // Any focused id other than 9 (apply) or 14 (paste) counts as a list action, so the
            // flag clears whenever focus returns to the list.
            super.onGuidedActionFocused(action);
            long id = action.getId();
            buttonActionFocused = id == 9 || id == 14;
            if (descriptionStylist != null) {
                // The description button's label follows the flag, showing the move-left hint on
                // buttons and cancel on list rows.
                descriptionStylist.getButtonView().setText(CapsText.format(getContext(), buttonActionFocused ? R.string.toleft : R.string.cancel));
            }
        }

        /**
         * Every URL change goes through here so that row 2 shows the new value at once.
         */
        public void setUrl(String url) {
            this.url = url;
            findActionById(2L).setDescription(getUrlDisplay());
            notifyActionChanged(findActionPositionById(2L));
        }

        /**
         * The login and password rows show the not-defined label for null or empty values instead
         * of blank text.
         */
        public String getLoginDisplay() {
            return !TextUtils.isEmpty(login) ? login : getActivity().getResources().getString(R.string.not_define);
        }

        public String getPasswordDisplay() {
            return !TextUtils.isEmpty(password) ? password : getActivity().getResources().getString(R.string.not_define);
        }

        public String getUrl() {
            return url;
        }

        public String getLogin() {
            return login;
        }

        public String getPassword() {
            return password;
        }

        public void setLogin(String login) {
            this.login = login;
            findActionById(7L).setDescription(getLoginDisplay());
            notifyActionChanged(findActionPositionById(7L));
        }

        public void setPassword(String password) {
            this.password = password;
            findActionById(8L).setDescription(getPasswordDisplay());
            notifyActionChanged(findActionPositionById(8L));
        }


        /**
         * When the URL field feature is off this returns null, so row 2 shows no description while
         * the url field still holds the value.
         */
        public String getUrlDisplay() {
            if (!FeatureFlags.isUrlFieldEnabled()) {
                return null;
            }

            return !TextUtils.isEmpty(url) ? url : getActivity().getResources().getString(R.string.not_define);
        }

        /**
         * Resets every editing field, loads an existing source when the id is not 0, and returns
         * the rows in display order; visibility and enabled state depend on whether the source is
         * new, on its enabled flag and on feature flags.
         */
        public final List<GuidedAction> buildActions() {
            boolean importAllowed = true;
            ActionStylist guidedActionsStylist = (ActionStylist) getGuidedActionsStylist();
            // Mode values here and the id groups they apply to are read by ActionStylist to lay
            // out the rows.
            guidedActionsStylist.setMode(1);
            guidedActionsStylist.setModeForActions(8, new int[]{3, 4, 5, 6});
            guidedActionsStylist.setModeForActions(5, new int[]{11, 12});
            FragmentActivity activity = getActivity();
            List<GuidedAction> actions = new ArrayList<>();
            actions.add(ApplicationBase.buildBlankAction(activity));
            actions.add(ApplicationBase.buildDefaultAction(activity));
            final SourceDatabase sourcesDb = SourceDatabase.getInstance(activity);
            final SQLiteDatabase db = sourcesDb.getReadableDatabase();
            // The argument id decides isNew and is stored in sourceId in the same step.
            isNew = (sourceId = getArguments().getLong("id_source")) == 0;
            // The preset URL comes from the arguments; when editing it is replaced by the stored
            // URL if the row exists.
            url = getArguments().containsKey("source_url") ? getArguments().getString("source_url") : "";
            boolean isFuncAvailable = false;
            login = "";
            password = "";
            refreshHours = 0;
            enabled = true;
            useLogo = true;
            tvgIdMode = TvgIdMode.getDefault();
            typeApi = "m3u";
            catchupType = "";
            catchupTime = 0l;
            catchupTemplate = "";
            userAgent = "";
            sourceUserAgent = "";
            String playlistName = "";
            if (isNew) {
                // For a new source the default name uses the count of P, PO and PB rows plus one,
                // the same rule the save path applies.
                Cursor countCursor = db.rawQuery("SELECT count(*) FROM sources WHERE type='P' OR type='PO' OR type='PB'", null);
                Integer idVisual = 1;
                if (countCursor.moveToFirst()) {
                    idVisual = countCursor.getInt(0) + 1;
                }
                countCursor.close();
                sourceId = SourceDatabase.getNextSourceId(activity);
                playlistName = getString(R.string.source_channels_manual).concat(" #").concat(idVisual.toString());
            } else {
                // An existing source is looked up by id and type P; if no row matches, the
                // defaults set above remain.
                Cursor cursor = db.rawQuery("SELECT * from sources WHERE type=? AND id_source=?", new String[]{"P", sourceId.toString()});
                if (cursor.moveToFirst()) {
                    playlistName = cursor.getString(cursor.getColumnIndex("name"));
                    url = cursor.getString(cursor.getColumnIndex("url"));
                    login = cursor.getString(cursor.getColumnIndex("login"));
                    password = cursor.getString(cursor.getColumnIndex("password"));
                    typeApi = cursor.getString(cursor.getColumnIndex("typeapi"));
                    enabled = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
                    useLogo = cursor.getInt(cursor.getColumnIndex("isuse_logo")) == 1;
                    try {
                        // Seconds are divided down to whole hours, so 7200 gives 2 and 5400 gives
                        // 1; a missing column throws and falls back to 1 hour.
                        refreshHours = cursor.getInt(cursor.getColumnIndexOrThrow("refreshDescription")) / 3600;
                    } catch (Exception e) {
                        refreshHours = 1;
                    }
                    catchupType = cursor.getString(cursor.getColumnIndex("catchup_type"));
                    catchupTime = cursor.getLong(cursor.getColumnIndex("catchup_time"));
                    catchupTemplate = cursor.getString(cursor.getColumnIndex("catchup_template"));

                    userAgent = StringUtils.orEmpty(cursor.getString(cursor.getColumnIndex("useragent_items")));
                    sourceUserAgent = StringUtils.orEmpty(cursor.getString(cursor.getColumnIndex("useragent_items_fromsource")));

                    tvgIdMode = TvgIdMode.getInstance(cursor.getString(cursor.getColumnIndex("mode_tvgid")));

                    // The name row is editable only when this value is positive, so new sources
                    // and rows never modified leave it disabled.
                    isFuncAvailable = cursor.getLong(cursor.getColumnIndex("last_modifed")) > 0;
                }
                cursor.close();
            }

            // The enable toggle is always shown for a new source, and for an existing one only
            // when its feature flag allows it.
            boolean enableSourceActionVisible = !isNew && !FeatureFlags.isEnableToggleVisible() ? false : true;
            // An existing source's enable toggle is editable only when the editable flag is set.
            boolean anyEditable = isNew || FeatureFlags.isEnableEditable();

            if (enableSourceActionVisible) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(3L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_enable))
                        .title(getResources().getString(R.string.setting_sources_playlist_enable_title))
                        .description(enabled ? getString(R.string.on) : getString(R.string.off))
                        .enabled(anyEditable)
                        .build());
            }

            actions.add(new GuidedAction.Builder(activity)
                    .id(4L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_logo))
                    .title(getResources().getString(R.string.setting_sources_playlist_uselogo_title))
                    .description(useLogo ? getString(R.string.on) : getString(R.string.off))
                    .enabled(enabled)
                    .build());

            // The TVG id mode row is built only for existing sources.
            if (!isNew) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(5L)
                        .icon(tvgIdMode.getIconDrawable(activity))
                        .title(getResources().getString(R.string.setting_sources_epg_modetvgid_title))
                        .description(tvgIdMode.getName(activity))
                        .enabled(enabled)
                        .build());
            }

            if (FeatureFlags.isUserAgentEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(15L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_useragent))
                        .title(getResources().getString(R.string.setting_sources_playlist_useragent_title))
                        .description(getUserAgentDisplay())
                        .enabled(enabled)
                        .build());
            }

            actions.add(new GuidedAction.Builder(activity)
                    .id(13L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_notearly))
                    .title(getResources().getString(R.string.setting_sources_playlist_refresh_title))
                    .description(refreshHours.toString())
                    .enabled(enabled)
                    .build());

            // Non-selectable section header for the data source group.
            actions.add(new GuidedAction.Builder(activity)
                    .id(-9223372036854775807L)
                    .title(getString(R.string.setting_datasource_group).toUpperCase() + ":")
                    .build());
            ArrayList<String> arrSourceTypeList = new ArrayList<>();
            arrSourceTypeList.add(PlaylistSource.SourceType.m3u.name());

            arrSourceTypeList.add(PlaylistSource.SourceType.tolkun.name());
            String[] arrToHideElements = FeatureFlags.getHiddenApiTypes();
            for (String elemToHide : arrToHideElements) {
                arrSourceTypeList.remove(elemToHide);
            }

            // The type row can be changed only when more than one type remains after hiding.
            actions.add(new GuidedAction.Builder(activity)
                    .id(6L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_type_channels))
                    .title(getResources().getString(R.string.setting_sources_playlist_typeapi_title))
                    .description(typeApi)
                    .enabled(arrSourceTypeList.size() > 1)
                    .build());

            actions.add(new GuidedAction.Builder(activity)
                    .id(1L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_name))
                    .title(getResources().getString(R.string.setting_sources_playlist_name_title))
                    .description(playlistName)
                    .enabled(!isFuncAvailable || !enabled ? false : importAllowed)
                    .build());

            // The URL row has no enabled condition, so it can be edited even when the source is
            // disabled.
            actions.add(new GuidedAction.Builder(activity)
                    .id(2L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_url))
                    .title(getResources().getString(R.string.setting_sources_playlist_sourceurl_title))
                    .description(getUrlDisplay())
                    .build());

            // The authorisation section, including the login and password rows, exists only when
            // the interface flag is set; the save path checks for rows 7 and 8 for this reason.
            if (FeatureFlags.isInterfaceEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(-9223372036854775807L)
                        .title(getString(R.string.setting_auth_group).toUpperCase() + ":")
                        .build());

                // This row and the key row below have no id and are always disabled, acting only
                // as information.
                actions.add(new GuidedAction.Builder(activity)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_type))
                        .title(activity.getString(R.string.setting_sources_authtype_title))
                        .description(activity.getString(R.string.auth_type_base))
                        .enabled(false)
                        .build());

                actions.add(new GuidedAction.Builder(activity)
                        .id(7L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_login))
                        .title(getResources().getString(R.string.setting_sources_authlogin_title))
                        .description(getLoginDisplay())
                        .enabled(enabled)
                        .build());

                actions.add(new GuidedAction.Builder(activity)
                        .id(8L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_pass))
                        .title(getResources().getString(R.string.setting_sources_authpassword_title))
                        .description(getPasswordDisplay())
                        .enabled(enabled)
                        .build());

                actions.add(new GuidedAction.Builder(activity)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_source_auth_key))
                        .title(activity.getString(R.string.setting_sources_authkey_title))
                        .description(getActivity().getResources().getString(R.string.not_define))
                        .enabled(false)
                        .build());
            }


            return actions;
        }

        public String getUserAgentDisplay() {
            // An empty user agent is shown as the default label.
            String res = !TextUtils.isEmpty(userAgent) ? userAgent : getActivity().getResources().getString(R.string.def);
            return res;
        }

        @Override
        public void onResume() {
            super.onResume();
            findActionById(3L).setDescription(Constants.getOnOffLabels()[enabled ? 0 : 1]);
            notifyActionChanged(findActionPositionById(3L));
            findActionById(4L).setDescription(Constants.getOnOffLabels()[useLogo ? 0 : 1]);
            notifyActionChanged(findActionPositionById(4L));
            findActionById(6L).setDescription(typeApi);
            notifyActionChanged(findActionPositionById(6L));

            ((ActionStylist) getGuidedActionsStylist()).setChevronFor(0, toggleActionIds);

            // The stored logo, when one was passed in, replaces the guidance icon.
            String logoUrl = getArguments().getString("logo_url");
            if (!TextUtils.isEmpty(logoUrl)) {
                ImageLoaderManager.getInstance().load(logoUrl, getGuidanceStylist().getIconView());
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            refreshButtons(this, false);

            final int resDesc = getArguments().getLong("id_source") == 0 ? R.string.setting_sources_playlist_add_content_description : R.string.setting_sources_playlist_edit_content_description;
            setDescriptionText(getString(resDesc));
        }

        /**
         * Static entry used from callbacks that hold the fragment reference.
         */
        public static void refreshButtons(SourceEditorFragment fragment, boolean forceRefresh) {
            fragment.updateButtons(forceRefresh);
        }

        public final void updateButtons(boolean forceRefresh) {
            GuidedAction actionLogin = findActionById(7L);
            GuidedAction actionPassword = findActionById(8L);

            // Runs only when both credential rows exist and both values are already filled in;
            // credentials parsed from the URL then replace them and lock the rows, and without
            // them both rows become editable.
            if (actionLogin != null && actionPassword != null && !TextUtils.isEmpty(getLogin()) && !TextUtils.isEmpty(getPassword())) {
                // credentials embedded in the url take over the login fields
                Pair<String, String> authInfo = HttpHelper.parseUserInfo(getUrl());
                if (authInfo != null) {
                    setLogin(authInfo.first);
                    setPassword(authInfo.second);
                    actionLogin.setEnabled(false);
                    actionPassword.setEnabled(false);
                } else {
                    actionLogin.setEnabled(true);
                    actionPassword.setEnabled(true);
                }
            }

        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (getArguments().containsKey("source_url")) {
                setSelectedActionPosition(findActionPositionById(2L));
            }
        }

        /**
         * Offers to save the new URL together with the current name, but only while the fragment
         * is attached and the confirmation feature is on.
         */
        public void confirmSave(final String sourceUrl) {
            final Context context = getActivity();
            if (!isAdded() || context == null || !FeatureFlags.isSaveConfirmEnabled()) {
                return;
            }

            final String title = findActionById(1L).getDescription().toString();
            DialogHelper.showInputDialog(context,
                    context.getResources().getString(R.string.savesource_title),
                    context.getResources().getString(R.string.savesource_title_description),
                    context.getResources().getString(R.string.save),
                    context.getResources().getString(R.string.cancel),
                    new DialogHelper.ActionCallback() {
                        @Override
                        public void onAccept() {
                            // Saving is handed to SourceSaverWork with the URL and title captured
                            // when the dialog opened.
                            SourceSaverWork.enqueue(sourceUrl, title, Constants.SAVE_MODE);
                        }

                        @Override
                        public void onCancel() {
                            // No action to handle
                        }

                        @Override
                        public void onDismiss() {
                            // No action to handle
                        }
                    });
        }
    }
}
