/*
 * Builds the leanback settings screens for page sources kept in the sources table: a list screen,
 * plus nested step screens for editing a user source, editing an operator source and reordering
 * sources. User sources have type "D" and are listed under their own id. Operator sources have
 * type "DO" and are listed under their negated id, so one click handler can tell them apart. The
 * edit and sort screens write to the database and set the static sourcesChanged flag. The list
 * screen checks that flag in onResume, rebuilds its rows when it is set, and then clears it.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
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
import androidx.fragment.app.FragmentActivity;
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
 * List screen: fixed rows first, then optional add and sort rows, then an operator group and a
 * user group of source rows, each opening the matching edit screen.
 */
public class SourcesPagesFragment extends SettingsGuidanceFragment {

	/**
	 * Shared by every screen in this file and static, so a change made on a child screen is still
	 * visible when the list resumes. Set after a save, delete, enable change or reorder; cleared
	 * by the list screen in onResume and onPause.
	 */
	public static boolean sourcesChanged = false;

	@Override
	public void onCreateActions(@NonNull final List<GuidedAction> actions, Bundle savedInstanceState) {
		// Rows come from the static buildActions, so onResume can rebuild them with the same code
		// after a change.
		actions.addAll(buildActions(getActivity()));
	}

	@NonNull
	@Override
	public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
		return new GuidanceStylist.Guidance(getResources().getString(R.string.setting_sources_pages_title),
				getResources().getString(R.string.setting_sources_pages_title_description),
				getResources().getString(R.string.setting_sources_title),
				AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_sources_pages));
	}

	@Override
	public void onStart() {
		super.onStart();
		setDescription(R.string.setting_sources_app_content_description);
	}

	@Override
	public void onGuidedActionClicked(GuidedAction action) {
		// The add and sort rows use fixed ids that fit in an int, so the narrowing cast keeps them
		// intact for the switch below.
		final int cmd = (int) action.getId();
		String title, description;
		// A null title or description becomes an empty string before it is handed to an edit
		// screen.
		title = (action.getTitle() != null) ? action.getTitle().toString() : "";
		description = (action.getDescription() != null) ? action.getDescription().toString() : "";
		switch (cmd) {
			case 2147483646:
				// Id 0 tells SourceEditFragment to start a new source instead of loading an
				// existing row.
				ActionIconStepFragment.add(getFragmentManager(), SourceEditFragment.newInstance(0, "", null));
				break;

			case 2147483645:
				ActionIconStepFragment.add(getFragmentManager(), new SortActionsFragment());
				break;

			default:
				// User sources are listed with their own ids, operator sources with negated ids
				if (cmd >= 0) {
					// A non-negative id is the user source's own id_source; the third argument
					// fills the logo slot of SourceEditFragment.newInstance.
					ActionIconStepFragment.add(getFragmentManager(), SourceEditFragment.newInstance(cmd, title, getUrl((long) cmd)));
				} else {
					// Negating the id again gives the operator row's id_source. The row
					// description, which holds the URL only when operator URLs are shown, is
					// passed as the url argument.
					ActionIconStepFragment.add(getFragmentManager(), OperatorEditFragment.newInstance(-cmd, title, description, getUrl((long) cmd)));
				}
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (sourcesChanged) {
			// The list is rebuilt only when a child screen reported a change, not on every resume.
			setActions(buildActions(getActivity()));
		}

		sourcesChanged = false;

		// Both halves of the UNION produce keys that match the list rows: user ids as stored and
		// operator ids negated. A UNION takes its column names from the first SELECT, so the
		// negated column can still be read as id_source below.
		Cursor cr = SourceDatabase.getInstance(getActivity()).getReadableDatabase().rawQuery(
				"SELECT id_source, logo, enable FROM sources WHERE type=?"
				+ " UNION SELECT -id_source, logo, enable FROM sources WHERE type=?",
				new String[]{"D", "DO"});

		for (cr.moveToFirst(); !cr.isAfterLast(); cr.moveToNext()) {
			final long id = cr.getLong(cr.getColumnIndex("id_source"));
			final String logoUrl = cr.getString(cr.getColumnIndex("logo"));
			final boolean enable = cr.getInt(cr.getColumnIndex("enable")) == 1;
			// Sources without a logo keep the default drawable that buildActions chose for them.
			if (!TextUtils.isEmpty(logoUrl)) {
				bindIcon(id, logoUrl, enable);
			}
		}

		cr.close();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Child screens set the flag only after this screen has paused. Clearing it here keeps
		// stale values out, and onResume still sees what the child screen reported.
		sourcesChanged = false;
	}

	/**
	 * Row order is: blank and close rows, the add row, the sort row, the operator group, then the
	 * user group. Each group header reuses the same fixed id and appears only when its query
	 * returns at least one row.
	 */
	public static List<GuidedAction> buildActions(Context context) {
		List<GuidedAction> actions = new ArrayList<>();
		// The blank and close rows always take positions 0 and 1 of the list.
		actions.add(ApplicationBase.buildBlankAction(context));
		actions.add(ApplicationBase.buildCloseAction(context));

		SQLiteDatabase db = SourceDatabase.getInstance(context).getReadableDatabase();

		// The add row needs both user sources and user editing; the same pair of flags gates the
		// user group below.
		if (FeatureFlags.isUserSourcesEnabled() && FeatureFlags.isUserEditAllowed()) {
			actions.add(new GuidedAction.Builder(context).id(2147483646L).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_add))
					.title(context.getResources().getString(R.string.setting_sources_pages_add_title))
					.description(context.getResources().getString(R.string.setting_sources_pages_add_title_description)).editable(false).hasNext(true).build());
		}

		// The sort row appears only when SourceDatabase.hasDuplicateSources2 returns true for the
		// operator and user sort flags and the two type codes.
		if (SourceDatabase.hasDuplicateSources2(db, FeatureFlags.isOperatorSourcesEnabled(), FeatureFlags.isUserSourcesEnabled(), FeatureFlags.isOperatorSortEnabled(), FeatureFlags.isUserSortEnabled(), "DO", "D")) {
			actions.add(new GuidedAction.Builder(context).id(2147483645L).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_sort))
					.title(context.getResources().getString(R.string.setting_sources_pages_user_sort_title))
					.description(context.getResources().getString(R.string.setting_sources_pages_user_sort_title_description)).editable(false).hasNext(true).build());
		}

		if (FeatureFlags.isOperatorSourcesEnabled() && FeatureFlags.isOperatorListShown()) {
			Cursor cr = db.rawQuery(
					"SELECT * FROM sources WHERE isuse=1 AND type=? ORDER BY priority",
					new String[]{"DO"});

			// The operator header is added only when at least one operator source has isuse=1; the
			// loop then rewinds the cursor to its first row.
			if (cr.moveToFirst()) {
				actions.add(new GuidedAction.Builder(context).id(-9223372036854775807L)
						.title(context.getResources().getString(R.string.setting_sources_pages_operators_group).toUpperCase()).editable(false).build());

				// One flag enables or disables every operator row, and hasNext follows it, so
				// disabled rows do not offer a next step.
				boolean enabled = FeatureFlags.isOperatorsEnabled();

				for (cr.moveToFirst(); !cr.isAfterLast(); cr.moveToNext()) {
					// The negated id marks the row as an operator source for onGuidedActionClicked
					// and matches the negated id used by onResume's icon query.
					actions.add(new GuidedAction.Builder(context).id(-cr.getLong(cr.getColumnIndex("id_source")))
							.icon(sourceIcon(context, true, cr.getInt(cr.getColumnIndex("enable")) == 1))
							.title(formatName(context, cr.getString(cr.getColumnIndex("name")))).description(FeatureFlags.isUrlShownForOperators() ? cr.getString(cr.getColumnIndex("url")) : null)
							.enabled(enabled)
							.hasNext(enabled).build());
				}
			}
			// The cursor is closed even when no operator row matched.
			cr.close();
		}

		if (FeatureFlags.isUserSourcesEnabled() && FeatureFlags.isUserEditAllowed()) {
			Cursor cr = db.rawQuery("SELECT * FROM sources WHERE isuse=1 AND type=? ORDER BY priority",
					new String[]{"D"});

			// The user header is added only when at least one user source has isuse=1.
			if (cr.moveToFirst()) {
				actions.add(new GuidedAction.Builder(context).id(-9223372036854775807L)
						.title(context.getResources().getString(R.string.setting_sources_pages_users_group).toUpperCase()).editable(false).build());
			}

			if (cr.moveToFirst()) {
				boolean enabled = FeatureFlags.isUsersEnabled();

				for (cr.moveToFirst(); !cr.isAfterLast(); cr.moveToNext()) {
					// User rows keep the positive id_source, which the click handler passes
					// straight to SourceEditFragment.
					actions.add(new GuidedAction.Builder(context).id(cr.getLong(cr.getColumnIndex("id_source")))
							.icon(sourceIcon(context, false, cr.getInt(cr.getColumnIndex("enable")) == 1))
							.title(formatName(context, cr.getString(cr.getColumnIndex("name")))).description(FeatureFlags.isUrlShownForUsers() ? cr.getString(cr.getColumnIndex("url")) : null)
							.enabled(enabled)
							.hasNext(enabled).build());
				}
			}
			cr.close();
		}

		return actions;
	}

	/**
	 * Chooses the cloud drawable for operator sources and the manual drawable for user sources,
	 * then has DrawableUtils tint it by the enabled state.
	 */
	public static Drawable sourceIcon(Context context, boolean operator, boolean enabled) {
		Drawable icon = AppCompatResources.getDrawable(context, operator ? R.drawable.ic_guideaction_source_pages_cloud : R.drawable.ic_guideaction_source_pages_manual);
		return DrawableUtils.tintByState(context, icon, enabled);
	}

	/**
	 * Returns the name unchanged; list rows and sort rows pass their titles through here.
	 */
	public static String formatName(Context context, String name) {
		return name;
	}

	/**
	 * Edit screen for one user source. buildActions loads the row into the fields, the click
	 * handlers change the fields and refresh the matching row descriptions, and the apply button
	 * writes everything back in one transaction. Row ids: 1 enable, 2 name, 3 URL, 4 refresh, 5
	 * login, 6 password, 7 select file, 8 copy file; button ids: 9 reload, 10 apply, 11 delete, 12
	 * paste.
	 */
	public static class SourceEditFragment extends SettingsGuidanceFragment {
		public String url, login, password;
		public boolean enabled, buttonFocused;
		public Long sourceId;
		/**
		 * Refresh interval in whole hours; the table stores it in seconds.
		 */
		public Integer refreshHours;
		/**
		 * Passed to the stylist's setChevronFor in onResume.
		 */
		public int[] visibleIds = new int[]{1};

		/**
		 * An id of 0 means a new source; the name feeds the guidance title of an existing source,
		 * and logoUrl feeds the guidance icon.
		 */
		public static SourceEditFragment newInstance(long id, String name, String logoUrl) {
			SourceEditFragment fragment = new SourceEditFragment();
			Bundle args = new Bundle();
			args.putLong("id_source", id);
			args.putString("source_name", name);
			args.putString("logo_url", logoUrl);
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * Several values live only in row descriptions, for example the name in row 2, so they are
		 * read back from there. Returns empty text when the row has no description; the row must
		 * exist.
		 */
		public String getActionText(long actionId) {
			CharSequence txt = findActionById(actionId).getDescription();
			return txt != null ? txt.toString() : "";
		}

		@Override
		public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
			// Requires the actions stylist to be an ActionStylist; it is configured before the
			// rows are built.
			ActionStylist stylist = (ActionStylist) getGuidedActionsStylist();
			stylist.setStyleMode(1);
			stylist.setChildIds(8, new int[]{1});
			stylist.setChildIds(5, new int[]{7, 8});
			actions.addAll(buildActions());
			// Set again from focus changes in onGuidedActionFocused.
			buttonFocused = false;
		}

		@Override
		public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
			// Apply is always offered; the remaining buttons depend on whether the source already
			// exists.
			actions.add(new GuidedAction.Builder(getActivity()).id(10L).title(getString(R.string.apply)).build());
			// Existing sources get Delete. New ones get Paste instead, and only when the clipboard
			// holds text.
			if (!isNewSource()) {
				actions.add(new GuidedAction.Builder(getActivity()).id(11L).title(getString(R.string.del)).build());
			} else if (AndroidUtils.hasClipboardText(getActivity())) {
				actions.add(new GuidedAction.Builder(getActivity()).id(12L).title(getString(R.string.paste)).build());
			}

			// url here is the value that buildActions loaded during onCreateActions, which
			// leanback runs before creating the button actions.
			if (!isNewSource() && FeatureFlags.isEditEnabled() && AndroidUtils.isRemoteUrl(url)) {
				actions.add(new GuidedAction.Builder(getActivity()).id(9L).title(getString(R.string.reload)).build());
			}
		}

		@Override
		public GuidedActionsStylist onCreateButtonActionsStylist() {
			return new ButtonActionsStylist();
		}

		@NonNull
		@Override
		public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
			// The same test as isNewSource: an argument id of 0 selects the texts for adding a
			// source.
			boolean isNew = getArguments().getLong("id_source") == 0;
			return new GuidanceStylist.Guidance(isNew ? getString(R.string.setting_sources_pages_user_add_title) : getArguments().getString("source_name"),
					getString(isNew ? R.string.setting_sources_pages_user_add_title_description : R.string.setting_sources_pages_user_edit_title_description),
					getString(R.string.setting_sources_pages_title), AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_source_pages_manual));
		}

		@Override
		public void onStart() {
			super.onStart();
			// Runs after the rows exist, so updateAuthEnabled can find the login and password
			// rows.
			updateAuthEnabled();
			boolean isNew = getArguments().getLong("id_source") == 0;
			showDescription(getString(isNew ? R.string.setting_sources_pages_user_add_content_description : R.string.setting_sources_pages_user_edit_content_description));
		}

		@Override
		public void onResume() {
			super.onResume();
			GuidedAction action;
			// The break makes the loop body run at most once, so it acts as a null check on the
			// enable row, which buildActions may leave out. Label index 0 is used when enabled and
			// index 1 when disabled.
			for (action = findActionById(1L); action != null; ) {
				action.setDescription(Constants.getOnOffLabels()[enabled ? 0 : 1]);
				notifyActionChanged(findActionPositionById(1L));
				break;
			}
			((ActionStylist) getGuidedActionsStylist()).setChevronFor(0, visibleIds);
			String logoUrl = getArguments().getString("logo_url");
			// A logo URL passed in by the list screen replaces the default guidance icon.
			if (!TextUtils.isEmpty(logoUrl)) {
				ImageLoaderManager.getInstance().load(logoUrl, getGuidanceStylist().getIconView());
			}
		}

		@Override
		public void onPause() {
			super.onPause();
		}

		@Override
		public void onGuidedActionClicked(final GuidedAction action) {
			Context context = getActivity();
			// Writable handle used by the apply and delete cases.
			SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
			// The current guidance title becomes the title of the enable choice screen in case 1.
			String cTitle = getGuidanceStylist().getTitleView().getText().toString();
			switch ((int) action.getId()) {
				case 2:
					DialogHelper.showInput(context, context.getString(R.string.setting_sources_pages_name_title), context.getString(R.string.setting_sources_pages_name_title_description),
							"", context.getResources().getString(R.string.save), context.getResources().getString(R.string.cancel), getActionText(2L), new DialogHelper.InputCallback() {
								@Override
								public void onInput(String text) {
									// The new name is kept only in row 2's description until Apply
									// writes it.
									setActionDescription(2L, text);
								}

								@Override
								public boolean validate(String text) {
									return true;
								}

								@Override
								public void onCancel() {
								}
							});
					break;
				case 3:
					DialogHelper.showInput(context, context.getString(R.string.setting_sources_pages_url_title),
							context.getString(R.string.setting_sources_pages_url_title_description),
							"", context.getResources().getString(R.string.save), context.getResources().getString(R.string.cancel), getUrl(), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, new DialogHelper.InputCallback() {
								@Override
								public void onInput(String text) {
									// A remote URL triggers ConnectivityChecks.recheck. After the
									// URL is stored, updateAuthEnabled refreshes the auth rows
									// from any user info in it, and promptSave offers to save the
									// source content.
									if (AndroidUtils.isRemoteUrl(text)) {
										ConnectivityChecks.recheck();
									}
									setUrl(text);
									updateAuthEnabled();
									promptSave(text);
								}

								@Override
								public boolean validate(String text) {
									// Invalid text gets a warning toast and a false result.
									if (!AndroidUtils.isValidUrlInput(text)) {
										ToastUtils.postWarningRes(context, R.string.toast_notvalid_urlorfile);
										return false;
									}
									return true;
								}

								@Override
								public void onCancel() {
									// Do nothing
								}
							}
					);
					break;

				case 7:
					ToastUtils.postInfoRes(context, R.string.toast_load_from_file);
					// The file picker is titled with the current guidance title, limited to "json"
					// and started from the current url.
					StoragePickerFragment storagePickerFragment = StoragePickerFragment.newInstance(getGuidanceStylist().getTitleView().getText().toString(),
							getString(R.string.setting_sources_pages_sourceselectfile_title),
							getString(R.string.setting_sources_pages_sourceselectfile_title_description),
							getString(R.string.setting_sources_pages_sourceselectfile_content_description), "json", url);

					storagePickerFragment.setFileSelectionListener(new StoragePickerFragment.FileSelectionListener() {

						@Override
						public void onFileLongClick(File folder, FileBrowser.FileItem item) {
							// Do nothing
						}

						@Override
						public void onFileSelected(File folder, FileBrowser.FileItem item) {
							// The path is built from the folder and item name and validated before
							// anything changes; a bad path only shows a warning.
							String fileName = folder.toString() + "/" + item.getName();
							if (AndroidUtils.isValidPathInput(fileName)) {
								// The picker is popped before setUrl, so row 3 is refreshed on
								// this screen's list.
								getFragmentManager().popBackStack();
								setUrl(fileName);
							} else {
								ToastUtils.postWarningRes(context, R.string.toast_notvalid_urlorfile);
							}
						}
					});
					ActionIconStepFragment.add(getFragmentManager(), storagePickerFragment);
					break;

				case 8:
					storagePickerFragment = StoragePickerFragment.newInstance(getGuidanceStylist().getTitleView().getText().toString(),
							getString(R.string.setting_sources_pages_sourcecopyfile_title),
							getString(R.string.setting_sources_pages_sourcecopyfile_title_description),
							getString(R.string.setting_sources_pages_sourcecopyfile_content_description), "json", "");

					storagePickerFragment.setFileSelectionListener(new StoragePickerFragment.FileSelectionListener() {
						@Override
						public void onFileLongClick(File folder, FileBrowser.FileItem item) {
							// Do nothing
						}

						@Override
						public void onFileSelected(File folder, FileBrowser.FileItem item) {
							String fileName = folder.toString() + "/" + item.getName();
							if (AndroidUtils.isValidPathInput(fileName)) {
								getFragmentManager().popBackStack();
								File file = new File(folder, item.getName());

								File savedFile = null;
								String ext = StringUtils.getFileExtension(item.getName());
								// Every ".ext" is replaced with "-copy{s}.ext", for example
								// "list.json" becomes "list-copy{s}.json", and {s} is filled with
								// a counter below.
								String copyFileName = item.getName().replace("." + ext, "-copy{s}." + ext);
								// Tries list-copy1.json, list-copy2.json and so on. The first name
								// that does not exist yet receives the copy and ends the loop, so
								// an existing file is never overwritten.
								for (Integer i = 1, exist = 1; exist != 0; i++) {
									savedFile = StorageUtils.getSavedAppFile(copyFileName.replace("{s}", i.toString()));
									if (!savedFile.exists()) {
										exist = 0;
										AndroidUtils.copyFile(file, savedFile);
									}
								}

								if (savedFile != null) {
									// The new source then points at the copy, not at the picked
									// original.
									setUrl(savedFile.getAbsolutePath());
								}
							} else {
								ToastUtils.postWarningRes(context, R.string.toast_notvalid_urlorfile);
							}
						}
					});
					ActionIconStepFragment.add(getFragmentManager(), storagePickerFragment);
					break;

				case 9:
					// Offers to save the content at the current url, using the name from row 2.
					promptSave(url);
					break;

				case 10:

					// Checks run in this order: duplicate URL for new sources, empty name, invalid
					// URL. Each failure shows a warning, moves focus to the offending row and
					// returns without writing.
					if (isNewSource() && SourceDatabase.hasSourceWithUrl(requireContext(), getUrl())) {
						ToastUtils.postWarningRes(getActivity(), R.string.source_url_exist);
						setSelectedActionPosition(findActionPositionById(3L));
						return;
					}

					if (TextUtils.isEmpty(getActionText(2L))) {
						ToastUtils.postWarningRes(getActivity(), R.string.empty_pages_name);
						setSelectedActionPosition(findActionPositionById(2L));
						return;
					}

					if (!AndroidUtils.isValidUrlInput(getUrl())) {
						ToastUtils.postWarningRes(getActivity(), R.string.empty_pages_url);
						setSelectedActionPosition(findActionPositionById(3L));
						return;
					}

					// Everything is written in one transaction; endTransaction in the finally
					// block rolls back unless setTransactionSuccessful was reached.
					db.beginTransactionNonExclusive();

					try {
						ContentValues values = new ContentValues();
						values.put("name", getActionText(2L));
						values.put("url", getUrl());
						values.put("enable", enabled ? 1 : 0);
						// Hours are stored as seconds, for example 6 hours becomes 21600;
						// buildActions divides by 3600 to read them back.
						values.put("refreshDescription", refreshHours * 3600);
						// Login and password are written only when their rows exist, so stored
						// credentials are left untouched when the auth rows are hidden.
						if (findActionById(5L) != null) {
							values.put("login", getLogin());
						}
						if (findActionById(6L) != null) {
							values.put("password", getPassword());
						}
						if (isNewSource()) {
							// A new id is taken again at save time, replacing the one buildActions
							// fetched for display.
							sourceId = SourceDatabase.nextSourceId(context);
							values.put("last_modifed", 0);
							values.put("type", "D");
							values.put("id_source", sourceId);
							values.put("visible", 1);
							// New sources sort after existing ones by id; for example id 7 gets
							// priority 1007.
							values.put("priority", sourceId + 1000);
							db.insert("sources", null, values);
						} else {
							// Existing rows are matched by id and type "D", so an operator row
							// with the same id is never touched.
							db.update("sources", values, "id_source=? AND type=?", new String[]{sourceId.toString(), "D"});
						}
						db.setTransactionSuccessful();
					} finally {
						Log.w("PLAYER:FSourcesPages", "New/update source Page " + sourceId);
						db.endTransaction();
						// Runs whether or not the write succeeded, and rechecks connectivity only
						// for remote URLs.
						if(AndroidUtils.isRemoteUrl(getUrl())) {
							ConnectivityChecks.recheck();
						}
					}
					// The repository is asked to recheck this source, and the flag makes the list
					// screen rebuild when it resumes.
					PageRepository.getInstance(context).recheck(sourceId);
					sourcesChanged = true;

					// Pops back to the list when there is a back stack; otherwise this screen was
					// the whole activity and it finishes.
					if (getFragmentManager().getBackStackEntryCount() > 0) {
						getFragmentManager().popBackStack();
					} else {
						getActivity().finish();
					}
					break;

				case 11:
					db.beginTransactionNonExclusive();
					try {
						// The source row and its download_checker row, keyed by the current url,
						// are removed together or not at all.
						db.delete("sources", "id_source=? AND type=?", new String[]{sourceId.toString(), "D"});
						db.delete("download_checker", "url=?", new String[]{url});
						db.setTransactionSuccessful();
					} finally {
						Log.w("PLAYER:FSourcesPages", "Delete Page: " + sourceId);
						db.endTransaction();
					}
					sourcesChanged = true;
					// The repository drops the source only after the database transaction has
					// ended.
					PageRepository.getInstance(context).remove(sourceId);
					getFragmentManager().popBackStack();
					break;

				case 4:
					DialogHelper.showInput(context, context.getString(R.string.setting_sources_pages_refresh_title),
							context.getString(R.string.setting_sources_pages_refresh_title_description),
							"", context.getResources().getString(R.string.save), context.getResources().getString(R.string.cancel), String.valueOf(refreshHours), InputType.TYPE_CLASS_NUMBER, new DialogHelper.InputCallback() {
								@Override
								public void onInput(String text) {
									try {
										// Text that does not parse, such as an empty string, sets
										// the interval to 0 hours.
										refreshHours = Integer.parseInt(text);
									} catch (Exception e) {
										e.printStackTrace();
										refreshHours = 0;
									}
									setActionDescription(4L, String.valueOf(refreshHours));
								}

								@Override
								public boolean validate(String text) {
									return true;
								}

								@Override
								public void onCancel() {
									// Do nothing
								}
							}
					);
					break;

				case 1:
					String name = getResources().getString(R.string.setting_sources_pages_enable_title);
					ChoiceStepFragment dialog = ChoiceStepFragment.newInstance(cTitle, name, context.getResources().getString(R.string.setting_sources_pages_enable_title_description),
							context.getResources().getString(R.string.setting_sources_pages_enable_content_description), R.drawable.ic_guideaction_source_enable, null, enabled, null);

					dialog.setListener(new ChoiceStepFragment.ActionListener() {
						@Override
						public void onAction(int choice, Bundle arguments) {
							// Choice 0 means on. Every editable row follows the new state; rows 5
							// and 6 are checked for null because they exist only when auth is
							// enabled. Nothing is written until Apply.
							enabled = (choice == 0);
							findActionById(2L).setEnabled(enabled);
							findActionById(3L).setEnabled(enabled);
							findActionById(4L).setEnabled(enabled);
							if (findActionById(5L) != null) {
								findActionById(5L).setEnabled(enabled);
							}
							findActionById(7L).setEnabled(enabled);
							findActionById(8L).setEnabled(enabled);
							if (findActionById(6L) != null) {
								findActionById(6L).setEnabled(enabled);
							}
						}
					});

					ActionIconStepFragment.add(getFragmentManager(), dialog);
					break;

				case 5:
					DialogHelper.showInput(context, context.getString(R.string.login),
							context.getString(R.string.login_description),
							"", context.getResources().getString(R.string.save), context.getResources().getString(R.string.cancel), getLogin(), new DialogHelper.InputCallback() {
								@Override
								public void onInput(String text) {
									setLogin(text);
								}

								@Override
								public boolean validate(String text) {
									return true;
								}

								@Override
								public void onCancel() {
									// Do nothing
								}
							}
					);
					break;

				case 6:
					DialogHelper.showInput(context, context.getString(R.string.password),
							context.getString(R.string.password_description), "", context.getResources().getString(R.string.save), context.getResources().getString(R.string.cancel), getPassword(), new DialogHelper.InputCallback() {
								@Override
								public void onInput(String text) {
									setPassword(text);
								}

								@Override
								public boolean validate(String text) {
									return true;
								}

								@Override
								public void onCancel() {
									// Do nothing
								}
							}
					);
					break;

				case 12:
					if (AndroidUtils.hasClipboardText(context)) {
						setUrl(AndroidUtils.getClipboardText(context));
					}
					break;
			}
		}

		@Override
		public void onGuidedActionFocused(GuidedAction action) {
			super.onGuidedActionFocused(action);
			long id = action.getId();
			// True only while the apply, delete or paste button has focus.
			buttonFocused = (id == 10L || id == 11L || id == 12L);
		}

		/**
		 * The row must exist; its description is changed and the list is told to redraw that
		 * position.
		 */
		public void setActionDescription(long actionId, String description) {
			GuidedAction action = findActionById(actionId);
			action.setDescription(description);
			int p = findActionPositionById(actionId);
			notifyActionChanged(p);
		}

		/**
		 * Stores the URL and refreshes row 3 from getUrlDescription, so the display follows the
		 * URL flag.
		 */
		public void setUrl(String url) {
			this.url = url;
			GuidedAction action = findActionById(3L);
			action.setDescription(getUrlDescription());
			int p = findActionPositionById(3L);
			notifyActionChanged(p);
		}

		/**
		 * Returns null when user URLs are hidden. Otherwise returns the URL, or the "not defined"
		 * text when it is empty.
		 */
		public String getUrlDescription() {
			if (!FeatureFlags.isUrlShownForUsers()) {
				return null;
			}
			return !TextUtils.isEmpty(url) ? url : getActivity().getResources().getString(R.string.not_define);
		}

		public String getUrl() {
			return url;
		}

		public String getLogin() {
			return login;
		}

		/**
		 * Display text for row 5; an empty login shows the "not defined" text rather than a blank.
		 */
		public String getLoginDisplay() {
			return !TextUtils.isEmpty(login) ? login : getActivity().getResources().getString(R.string.not_define);
		}

		public void setLogin(String login) {
			this.login = login;
			GuidedAction action = findActionById(5L);
			action.setDescription(getLoginDisplay());
			int p = findActionPositionById(5L);
			notifyActionChanged(p);
		}

		public String getPassword() {
			return password;
		}

		public String getPasswordDisplay() {
			return !TextUtils.isEmpty(password) ? password : getActivity().getResources().getString(R.string.not_define);
		}

		/**
		 * Row 6 must exist; the password text is shown as is in the row description.
		 */
		public void setPassword(String password) {
			this.password = password;
			GuidedAction action = findActionById(6L);
			action.setDescription(getPasswordDisplay());
			int p = findActionPositionById(6L);
			notifyActionChanged(p);
		}

		/**
		 * Resets every field before loading, so a rebuild never keeps values from another source.
		 * Missing rows or a new source leave the defaults: enabled, 0 hours and empty URL, login
		 * and password.
		 */
		public final List<GuidedAction> buildActions() {
			final Context context = getActivity();
			List<GuidedAction> actions = new ArrayList<>();
			actions.add(ApplicationBase.buildBlankAction(context));
			actions.add(ApplicationBase.buildCloseAction(context));
			SQLiteDatabase db = SourceDatabase.getInstance(context).getReadableDatabase();

			String name = "";
			boolean hasLogoUrl = false;
			enabled = true;

			sourceId = getArguments().getLong("id_source");
			refreshHours = 0;
			url = "";
			login = "";
			password = "";

			if (isNewSource()) {
				// A new source gets a fresh id and a default name such as "<manual label> #3",
				// numbered from SourceDatabase.getNextIdByType for type "D".
				sourceId = SourceDatabase.nextSourceId(context);
				name = getString(R.string.source_pages_manual) + " #" + SourceDatabase.getNextIdByType(context, "D");
			} else {
				Cursor cursor = db.rawQuery("SELECT * from sources WHERE type=? AND id_source=?", new String[]{
						"D", sourceId.toString()});
				// If no row matches, the defaults set above stay in place.
				if (cursor.moveToFirst()) {
					name = cursor.getString(cursor.getColumnIndex("name"));
					url = cursor.getString(cursor.getColumnIndex("url"));
					login = cursor.getString(cursor.getColumnIndex("login"));
					password = cursor.getString(cursor.getColumnIndex("password"));
					enabled = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
					// Stored seconds are turned back into whole hours by integer division, for
					// example 5400 gives 1.
					refreshHours = cursor.getInt(cursor.getColumnIndex("refreshDescription")) / 3600;
					// The name row can be edited only when last_modifed is greater than 0.
					if (cursor.getLong(cursor.getColumnIndex("last_modifed")) > 0) {
						hasLogoUrl = true;
					} else {
						hasLogoUrl = false;
					}
				}
				cursor.close();
			}

			// Equivalent to isNewSource() || FeatureFlags.isUserEnableVisible(): new sources
			// always show the enable row.
			boolean enableVisible = !isNewSource() && !FeatureFlags.isUserEnableVisible() ? false : true;
			// New sources can always toggle enable; existing ones only when the flag allows it.
			boolean enableAllowed = isNewSource() || FeatureFlags.isEnableToggleAllowed();

			if (enableVisible) {
				actions.add(
						new GuidedAction.Builder(context).id(1L).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_enable))
								.title(getResources().getString(R.string.setting_sources_pages_enable_title))
								.description(getString(enabled ? R.string.on : R.string.off)).enabled(enableAllowed)
								.build());
			}

			actions.add(
					new GuidedAction.Builder(context).id(4L).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_refresh))
							.title(getResources().getString(R.string.setting_sources_pages_refresh_title))
							.description(refreshHours.toString()).enabled(enabled)
							.build());

			// Group headers share the fixed id also used by the list screen's headers.
			actions.add(new GuidedAction.Builder(context).id(-9223372036854775807L)
					.title(getString(R.string.setting_datasource_group).toUpperCase() + ":").build());

			// The name row starts disabled for a new source, because its last_modifed is never
			// above 0.
			actions.add(new GuidedAction.Builder(context).id(2L).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_name))
					.title(getResources().getString(R.string.setting_sources_pages_name_title)).description(name)
					.enabled(hasLogoUrl && enabled).build());

			actions.add(new GuidedAction.Builder(context).id(3L).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_url))
					.title(getResources().getString(R.string.setting_sources_pages_url_title)).description(getUrlDescription())
					.enabled(enabled).build());

			actions.add(new GuidedAction.Builder(context).id(7L).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_file))
					.title(getResources().getString(R.string.setting_sources_pages_sourceselectfile_title))
					.description(getResources().getString(R.string.setting_sources_pages_sourceselectfile_title_description)).enabled(enabled)
					.build());

			actions.add(new GuidedAction.Builder(context).id(8L).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_file_clone))
					.title(getResources().getString(R.string.setting_sources_pages_sourcecopyfile_title))
					.description(getResources().getString(R.string.setting_sources_pages_sourcecopyfile_title_description)).enabled(enabled)
					.build());

			// Rows 5 and 6 exist only under this flag; setLogin, setPassword and the apply path
			// check for them accordingly.
			if (FeatureFlags.isAuthEnabled()) {
				actions.add(new GuidedAction.Builder(context).id(-9223372036854775807L)
						.title(getString(R.string.setting_auth_group).toUpperCase() + ":").build());

				// The auth type and key rows have no id and are always disabled, so they only show
				// information.
				actions.add(new GuidedAction.Builder(context).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_type))
						.title(context.getString(R.string.setting_sources_authtype_title)).description(context.getString(R.string.auth_type_base))
						.enabled(false)
						.build());

				actions.add(new GuidedAction.Builder(context).id(5L).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_login))
						.title(getResources().getString(R.string.setting_sources_authlogin_title)).description(getLoginDisplay()).enabled(enabled).build());

				actions.add(new GuidedAction.Builder(context).id(6L).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_pass))
						.title(getResources().getString(R.string.setting_sources_authpassword_title)).description(getPasswordDisplay())
						.enabled(enabled).build());

				actions.add(new GuidedAction.Builder(context).title(context.getString(R.string.setting_sources_authkey_title))
						.icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_key))
						.description(getActivity().getResources().getString(R.string.not_define))
						.enabled(false).build());
			}

			return actions;
		}

		/**
		 * Does nothing unless both auth rows exist and both login and password are non-empty. Then
		 * user info parsed from the URL overwrites and locks the two rows; without user info the
		 * rows are unlocked.
		 */
		public final void updateAuthEnabled() {
			GuidedAction actionLogin = findActionById(5L);
			GuidedAction actionPassword = findActionById(6L);
			if (actionLogin == null || actionPassword == null || TextUtils.isEmpty(getLogin()) || TextUtils.isEmpty(getPassword())) {
				return;
			}

			Pair<String, String> auth = HttpHelper.parseUserInfo(getUrl());
			if (auth != null) {
				setLogin(auth.first);
				setPassword(auth.second);
				actionLogin.setEnabled(false);
				actionPassword.setEnabled(false);
			} else {
				actionLogin.setEnabled(true);
				actionPassword.setEnabled(true);
			}
		}

		/**
		 * Returns silently when the fragment is detached, has no activity or editing is disabled.
		 * Otherwise it asks for confirmation and queues SourceSaverWork with the URL, the name
		 * from row 2 and Constants.saverMode.
		 */
		public void promptSave(final String downloadUrl) {
			Context context = getActivity();
			if (!isAdded() || context == null || !FeatureFlags.isEditEnabled()) {
				return;
			}
			// Read before the dialog opens, so the queued work uses the name shown at that moment;
			// row 2 must have a description.
			final String name = findActionById(2L).getDescription().toString();
			DialogHelper.showAction(context, context.getResources().getString(R.string.savesource_title),
					context.getResources().getString(R.string.savesource_title_description),
					context.getResources().getString(R.string.save),
					context.getResources().getString(R.string.cancel),
					new DialogHelper.ActionCallback() {
						@Override
						public void onAction() {
							SourceSaverWork.enqueue(downloadUrl, name, Constants.saverMode);
						}

						@Override
						public void onDismiss() {
							// Do nothing
						}

						@Override
						public void onCancel() {
							// Do nothing
						}
					});
		}

		/**
		 * Reads the argument, not sourceId, so it stays true for a new source after buildActions
		 * has assigned it an id.
		 */
		public final boolean isNewSource() {
			return getArguments().getLong("id_source") == 0;
		}
	}

	/**
	 * Edit screen for one operator source. Unlike SourceEditFragment, each change is written to
	 * the "DO" row at once instead of waiting for an apply button. Row ids: 1 enable, 2 refresh
	 * (read-only), 3 login, 4 password.
	 */
	public static class OperatorEditFragment extends SettingsGuidanceFragment {
		public String login, password;
		public boolean enabled;
		public Long sourceId;
		public Integer refreshHours;
		public int[] visibleIds = new int[]{1};

		/**
		 * The id must be the positive id_source; the list screen undoes its negation before
		 * calling this. The url argument is parsed for credentials.
		 */
		public static OperatorEditFragment newInstance(long id, String name, String url, String logoUrl) {
			OperatorEditFragment fragment = new OperatorEditFragment();
			Bundle args = new Bundle();
			args.putLong("id_source", id);
			args.putString("name", name);
			args.putString("url", url);
			args.putString("logo_url", logoUrl);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
			ActionStylist stylist = (ActionStylist) getGuidedActionsStylist();
			stylist.setStyleMode(1);
			stylist.setChildIds(0, new int[]{1});
			actions.addAll(buildActions());
		}

		@NonNull
		@Override
		public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
			return new GuidanceStylist.Guidance(getArguments().getString("name"),
					getString(R.string.setting_sources_pages_operator_edit_title_description),
					getString(R.string.setting_sources_pages_title), AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_source_pages_cloud));
		}

		@Override
		public void onStart() {
			super.onStart();
			setDescription(R.string.setting_sources_pages_operator_edit_content_description);
		}

		@Override
		public void onResume() {
			super.onResume();
			// Rows are rebuilt on every resume, so the enable state and credentials follow the
			// database after a choice screen closes.
			setActions(buildActions());
			((ActionStylist) getGuidedActionsStylist()).setChevronFor(0, visibleIds);
			String logoUrl = getArguments().getString("logo_url");
			if (!TextUtils.isEmpty(logoUrl)) {
				ImageLoaderManager.getInstance().load(logoUrl, getGuidanceStylist().getIconView());
			}
		}

		@Override
		public void onGuidedActionClicked(GuidedAction action) {
			final Context context = getActivity();
			switch ((int) action.getId()) {
				case 1:
					String cTitle = getGuidanceStylist().getTitleView().getText().toString();
					String name = getResources().getString(R.string.setting_sources_pages_enable_title);
					// Captures the state from before the choice, for comparison inside the
					// callback.
					final Boolean oldValue = new Boolean(enabled);

					ChoiceStepFragment dialog = ChoiceStepFragment.newInstance(cTitle, name, getResources().getString(R.string.setting_sources_pages_enable_title_description),
							getResources().getString(R.string.setting_sources_pages_enable_content_description), R.drawable.ic_guideaction_source_enable, null, enabled, null);

					dialog.setListener(new ChoiceStepFragment.ActionListener() {
						@Override
						public void onAction(int choice, Bundle arguments) {
							boolean res = (choice == 0);
							// Writes only when the choice differs from the captured state;
							// choosing the current value changes nothing.
							if (oldValue != res) {
								SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
								ContentValues values = new ContentValues();
								values.put("enable", res ? 1 : 0);
								db.update("sources", values, "id_source=? AND type=?", new String[]{sourceId.toString(), "DO"});
								sourcesChanged = true;
								// The repository reloads the source with its new enabled state
								// after the row update.
								PageRepository.getInstance(context).reload(sourceId, res);
							}
						}
					});

					ActionIconStepFragment.add(getFragmentManager(), dialog);
					break;

				case 3:
					DialogHelper.showInput(context, context.getResources().getString(R.string.login),
							context.getResources().getString(R.string.login_description),
							"",
							context.getResources().getString(R.string.save),
							context.getResources().getString(R.string.cancel),
							getLogin(),
							new DialogHelper.InputCallback() {
								@Override
								public void onInput(String text) {
									setLogin(text);
									// Stored immediately, matched by id_source and type "DO".
									SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
									ContentValues values = new ContentValues();
									values.put("login", text);
									db.update("sources", values, "id_source=? AND type=?", new String[]{sourceId.toString(), "DO"});
								}

								@Override
								public boolean validate(String text) {
									return true;
								}

								@Override
								public void onCancel() {
									// Do nothing
								}
							}
					);
					break;
				case 4:
					DialogHelper.showInput(context, context.getString(R.string.password),
							context.getString(R.string.password_description),
							"",
							context.getResources().getString(R.string.save),
							context.getResources().getString(R.string.cancel),
							getPassword(),
							new DialogHelper.InputCallback() {
								@Override
								public void onInput(String text) {
									setPassword(text);
									// Stored at once, like the login, in the row matched by
									// id_source and type "DO".
									SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getWritableDatabase();
									ContentValues values = new ContentValues();
									values.put("password", text);
									db.update("sources", values, "id_source=? AND type=?", new String[]{sourceId.toString(), "DO"});
								}

								@Override
								public boolean validate(String text) {
									return true;
								}

								@Override
								public void onCancel() {
									// Do nothing
								}
							}
					);
					break;
			}
		}

		/**
		 * Row 3 must exist, which holds only when the auth rows are visible.
		 */
		public void setLogin(String login) {
			this.login = login;
			GuidedAction action = findActionById(3L);
			action.setDescription(getLoginDisplay());
			int p = findActionPositionById(3L);
			notifyActionChanged(p);
		}

		public String getLogin() {
			return login;
		}

		public String getLoginDisplay() {
			return !TextUtils.isEmpty(login) ? login : getActivity().getResources().getString(R.string.not_define);
		}

		/**
		 * Row 4 must exist, which holds only when the auth rows are visible.
		 */
		public void setPassword(String password) {
			this.password = password;
			GuidedAction action = findActionById(4L);
			action.setDescription(getPasswordDisplay());
			int p = findActionPositionById(4L);
			notifyActionChanged(p);
		}

		public String getPassword() {
			return password;
		}

		public String getPasswordDisplay() {
			return !TextUtils.isEmpty(password) ? password : getActivity().getResources().getString(R.string.not_define);
		}

		/**
		 * Resets the fields, then loads the "DO" row; if no row matches, the defaults stay
		 * (enabled, 0 hours, empty credentials).
		 */
		public final List<GuidedAction> buildActions() {
			Context context = getActivity();
			List<GuidedAction> actions = new ArrayList<>();
			actions.add(ApplicationBase.buildBlankAction(context));
			actions.add(ApplicationBase.buildCloseAction(context));

			sourceId = getArguments().getLong("id_source");
			enabled = true;
			refreshHours = 0;
			login = "";
			password = "";

			// User info embedded in the url argument takes priority over the stored login and
			// password.
			Pair<String, String> auth = HttpHelper.parseUserInfo(getArguments().getString("url"));

			Cursor cr = SourceDatabase.getInstance(getActivity()).getReadableDatabase().rawQuery("SELECT * FROM sources WHERE type=? AND id_source=?",
					new String[]{"DO", sourceId.toString()});
			if (cr.moveToFirst()) {
				enabled = cr.getInt(cr.getColumnIndex("enable")) == 1;
				refreshHours = cr.getInt(cr.getColumnIndex("refreshDescription")) / 3600;
				// With credentials in the URL, those are shown instead of the stored values, and
				// rows 3 and 4 are built disabled below.
				login = (auth == null) ? cr.getString(cr.getColumnIndex("login")) : auth.first;
				password = (auth == null) ? cr.getString(cr.getColumnIndex("password")) : auth.second;
			}
			cr.close();

			// Whether the enable row is shown and whether it can be used are decided by two
			// separate flags.
			boolean enableVisible = FeatureFlags.isOperatorEnableVisible();
			boolean enableAllowed = FeatureFlags.isOperatorEnableAllowed();

			if (enableVisible) {
				actions.add(
						new GuidedAction.Builder(context).id(1L).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_enable))
								.title(getResources().getString(R.string.setting_sources_pages_enable_title))
								.description(getString(enabled ? R.string.on : R.string.off)).enabled(enableAllowed)
								.hasNext(enableAllowed).build());
			}

			// The refresh interval is shown in hours but is never editable for operator sources.
			actions.add(
					new GuidedAction.Builder(context).id(2L).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_refresh))
							.title(getResources().getString(R.string.setting_sources_pages_refresh_title))
							.description(refreshHours.toString())
							.enabled(false).build());

			if (FeatureFlags.isOperatorAuthVisible()) {
				actions.add(new GuidedAction.Builder(context).id(-9223372036854775807L)
						.title(getString(R.string.setting_auth_group).toUpperCase() + ":").build());

				actions.add(new GuidedAction.Builder(context).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_type))
						.title(context.getString(R.string.setting_sources_authtype_title)).description(context.getString(R.string.auth_type_base))
						.enabled(false)
						.build());

				// Disabled when the source is off or the URL already carries credentials.
				actions.add(new GuidedAction.Builder(context).id(3L).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_login))
						.title(getResources().getString(R.string.setting_sources_authlogin_title)).description(getLoginDisplay())
						.enabled(enabled && (auth == null))
						.build());

				actions.add(new GuidedAction.Builder(context).id(4L).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_pass))
						.title(getResources().getString(R.string.setting_sources_authpassword_title)).description(getPasswordDisplay())
						.enabled(enabled && (auth == null))
						.build());

				actions.add(new GuidedAction.Builder(context).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_key))
						.title(context.getString(R.string.setting_sources_authkey_title))
						.description(getActivity().getResources().getString(R.string.not_define)).enabled(false)
						.build());
			}
			return actions;
		}
	}

	/**
	 * Reorder screen for sources. A click picks a row up, moving focus carries it along by
	 * swapping neighbours, and a second click drops it. The final order is written as priorities
	 * when the fragment is destroyed.
	 */
	public static class SortActionsFragment extends SettingsGuidanceFragment {
		/**
		 * -1 means no row is picked up; otherwise it holds the id of the picked row.
		 */
		public long pendingMoveId = -1;
		/**
		 * Position that focus last rested on; the picked row sits there while it is being moved.
		 */
		public int moveIndex = 0;
		public Handler handler;
		public boolean orderChanged;
		/**
		 * Rows built from "DO" rows, used by onDestroy to choose the type when writing priorities.
		 */
		private final List<GuidedAction> operatorRows = new ArrayList<>();

		{
			new DiffCallback<GuidedAction>() {
				@Override
				public boolean areItemsTheSame(@NonNull GuidedAction oldItem, @NonNull GuidedAction newItem) {
					return false;
				}

				@Override
				public boolean areContentsTheSame(@NonNull GuidedAction oldItem, @NonNull GuidedAction newItem) {
					return false;
				}
			};
			// Reselects moveIndex when the delayed message arrives, because setActions replaces
			// the list during a move.
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					setSelectedActionPosition(moveIndex);
					return true;
				}
			});
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
			actions.addAll(buildSortActions());
		}

		@NonNull
		@Override
		public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
			return new GuidanceStylist.Guidance(getResources().getString(R.string.setting_sources_pages_user_sort_title),
					getResources().getString(R.string.setting_sources_pages_user_sort_title_description),
					getResources().getString(R.string.setting_sources_pages_title), AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_source_sort));
		}

		@Override
		public void onStart() {
			super.onStart();
			setDescription(R.string.setting_sources_pages_user_sort_content_description);
		}

		@Override
		public void onResume() {
			super.onResume();
			setActions(buildSortActions());
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Nothing is written unless a row was dropped at least once.
			if (orderChanged) {
				SQLiteDatabase db = SourceDatabase.getInstance(getActivity()).getReadableDatabase();

				// Priorities are the list positions, which count the blank and close rows. With
				// those first, the top source gets priority 2, the next 3, and so on. Rows are
				// matched by id_source and type.
				for (Integer pos = 0; pos < getActions().size(); pos++) {
					GuidedAction action = getActions().get(pos);
					// Each row's position is written as its priority. Membership in operatorRows
					// picks type "DO"; every other row is treated as "D".
					db.execSQL("UPDATE sources SET priority=? WHERE id_source=? AND type=?", new String[]{String.valueOf(pos),
							String.valueOf(action.getId()), operatorRows.contains(action) ? "DO" : "D"});
				}

				// The repository is asked to save the new order once all rows have been updated.
				PageRepository.getInstance(getContext()).saveOrder();
			}
		}

		@Override
		public void onGuidedActionClicked(GuidedAction action) {
			// The first click picks up the selected row and checks it; the next click drops it,
			// unchecks it and marks the order as changed.
			int index = getSelectedActionPosition();
			if (pendingMoveId == -1) {
				pendingMoveId = getActions().get(index).getId();
				action.setChecked(true);
			} else {
				pendingMoveId = -1;
				action.setChecked(false);
				orderChanged = true;
			}
			notifyActionChanged(findActionPositionById(action.getId()));
			// Set on both pick and drop, so the list screen rebuilds even if nothing moved.
			sourcesChanged = true;
		}

		@Override
		public void onGuidedActionFocused(GuidedAction action) {
			int pos = getSelectedActionPosition();
			// Position 0 is the blank row, so a moveIndex of 0 is treated as 1 and a move never
			// starts from position 0.
			moveIndex = (moveIndex == 0) ? 1 : moveIndex;
			if (pendingMoveId != -1 && moveIndex != pos) {
				List<GuidedAction> actions = getActions();

				// Swapping the old and new focus positions carries the picked row along; for
				// example, picked at 3 with focus moving to 4, it lands at 4 and moveIndex becomes
				// 4.
				Collections.swap(actions, moveIndex, pos);
				if (getGuidedActionsStylist() != null && getGuidedActionsStylist().getActionsGridView() != null) {
					// With no diff callback, setActions replaces the whole list instead of diffing
					// it, so the swapped rows are redrawn in their new places.
					setActionsDiffCallback(null);
				}
				setActions(actions);
				scheduleSelection();
			}
			moveIndex = pos;
		}

		/**
		 * Drops any pending reselect and schedules a new one 200 ms later, so fast focus changes
		 * lead to a single reselect.
		 */
		public void scheduleSelection() {
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 200);
		}

		/**
		 * Switches the stylist to sort style and builds the blank and close rows, then one row per
		 * source returned by SourceDatabase.querySourcesByTypes2 for the two sort flags.
		 */
		public List<GuidedAction> buildSortActions() {
			((ActionStylist) getGuidedActionsStylist()).setStyleMode(9);
			FragmentActivity context = getActivity();
			List<GuidedAction> actions = new ArrayList<>();
			// Cleared before each rebuild, so the list holds only rows of the current build.
			operatorRows.clear();
			actions.add(ApplicationBase.buildBlankAction(context));
			actions.add(ApplicationBase.buildCloseAction(context));

			Cursor cr = SourceDatabase.querySourcesByTypes2(SourceDatabase.getInstance(context).getReadableDatabase(), FeatureFlags.isOperatorSortEnabled(), FeatureFlags.isUserSortEnabled(), "DO", "D");

			for (cr.moveToFirst(); !cr.isAfterLast(); cr.moveToNext()) {
				final boolean enabled = cr.getInt(cr.getColumnIndex("enable")) == 1;
				final long sourceId = cr.getLong(cr.getColumnIndex("id_source"));
				final String logoUrl = cr.getString(cr.getColumnIndex("logo"));
				boolean showUrl;
				if (cr.getString(cr.getColumnIndex("type")).equals("DO")) {
					showUrl = FeatureFlags.isUrlShownForOperators();
				} else {
					showUrl = FeatureFlags.isUrlShownForUsers();
				}

				// The id is the raw id_source for both types, not negated; operatorRows records
				// which rows are operators. The default check set lets a picked row show as
				// checked.
				GuidedAction row = new GuidedAction.Builder(context).checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID).id(sourceId)
						.icon(sourceIcon(context, false, enabled)).title(formatName(context, cr.getString(cr.getColumnIndex("name"))))
						.description(showUrl ? cr.getString(cr.getColumnIndex("url")) : null).build();
				actions.add(row);
				if (cr.getString(cr.getColumnIndex("type")).equals("DO")) {
					operatorRows.add(row);
				}
				// Logos are bound by the same id that the row uses.
				bindIcon(sourceId, logoUrl, enabled);
			}
			cr.close();
			return actions;
		}
	}
}
