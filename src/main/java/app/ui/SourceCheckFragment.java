/*
 * Builds a diagnostic screen that checks the app's configured content sources and shows the
 * findings as an HTML report in the guidance description. A click first stops any running check,
 * then takes one of three paths. Some actions build their item list at once on the UI thread and
 * pass it to runReport. Others start a CheckTask, which gathers items in the background from
 * databases, cached files and remote lists, then hands them to a ResultListener that calls
 * runReport. ReportTask walks the items, appends markup to the shared report builder and posts
 * snapshots to the handler, which redraws the description. checkAll chains all three kinds of
 * items into a single report.
 */
package app.ui;

import androidx.lifecycle.Observer;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

public class SourceCheckFragment extends SettingsGuidanceFragment {
	/**
	 * What code every report message carries; handleMessage never reads it and uses only the
	 * message object.
	 */
	private static final int HANDLER_MSG_TEXT = 1;
	/**
	 * Passed to the actions stylist as an id to ignore; no branch in onGuidedActionClicked names
	 * it.
	 */
	private static final long ACTIONID_BACK = -9223372036854775806L;
	/**
	 * Ids of the guided actions built in buildActions; onGuidedActionClicked casts each id to int
	 * before switching, so they must stay distinct within int range.
	 */
	private static final int ACTIONID_UPDATES = 1;
	private static final int ACTIONID_SOURCES_LIST = 3;
	private static final int ACTIONID_SOURCES_INTERNAL = 4;
	private static final int ACTIONID_SOURCES_SUBBRANDING = 5;
	private static final int ACTIONID_SOURCES_PLAYLIST = 6;
	private static final int ACTIONID_SOURCES_EPG = 7;
	private static final int ACTIONID_SOURCES_CATCHUP = 8;
	private static final int ACTIONID_SOURCES_MOVIES = 9;
	private static final int ACTIONID_SOURCES_APPS = 10;
	private static final int ACTIONID_SOURCES_DEALS = 11;
	private static final int ACTIONID_SOURCES_ACCOUNTS = 12;
	private static final int ACTIONID_SOURCES_EVENTS_ONE = 13;
	private static final int ACTIONID_SOURCES_LIMITS_ONE = 14;
	private static final int ACTIONID_CHECK_ALL = 20;
	/**
	 * Shared HTML buffer, replaced by checkAll and by each ReportTask constructor, then appended
	 * from ReportTask's background thread; the handler only ever receives string copies of it.
	 */
	private StringBuilder report;
	/**
	 * The most recently started tasks, kept so cancelTasks can stop them before a new click starts
	 * others.
	 */
	private CheckTask checkTask;
	private ReportTask reportTask;
	// Shows the accumulated HTML report in the guidance description.
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			// Messages can still arrive after the fragment is detached; drawing then is skipped,
			// because updateDescription works on the fragment's views.
			if (isAdded()) {
				Object obj = message.obj;
				if (obj != null) {
					// Html.fromHtml parses the font, b and br tags produced by the colour and bold
					// helpers below.
					updateDescription(Html.fromHtml(obj.toString()));
				}
			}
			return true;
		}
	});
	/**
	 * Receives the result of every single-group CheckTask started from onGuidedActionClicked and
	 * renders it at once; checkAll passes its own listener instead.
	 */
	private ResultListener resultListener = new ResultListener() {
		@Override
		public void onResult(ArrayList<CheckItem> items) {
			runReport(items);
		}
	};

	/**
	 * Both fields are null until the first task of that kind starts, and this runs on every
	 * connected click regardless.
	 */
	private void cancelTasks() {
		RawResourceUtils.cancelTask(reportTask);
		RawResourceUtils.cancelTask(checkTask);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tied to this fragment's lifecycle, so the observer is dropped when the fragment is
		// destroyed; each state change only re-runs refreshEnabledActions and never reads the
		// state.
		ConnectionStateLiveData.getInstance().observe(this, new Observer<SettingsState>() {
			@Override
			public void onChanged(@Nullable SettingsState connectionState) {
				refreshEnabledActions();
			}
		});
	}

	/**
	 * Enables every known id with dimming off, so dimAction is never reached from here. It does
	 * nothing unless the fragment is added and attached.
	 */
	private void refreshEnabledActions() {
		FragmentActivity activity = getActivity();
		if (isAdded() && activity != null) {
			setActionEnabled(ACTIONID_SOURCES_LIST, true, false);
			setActionEnabled(ACTIONID_SOURCES_INTERNAL, true, false);
			setActionEnabled(ACTIONID_SOURCES_SUBBRANDING, true, false);
			setActionEnabled(ACTIONID_SOURCES_PLAYLIST, true, false);
			setActionEnabled(ACTIONID_SOURCES_EPG, true, false);
			setActionEnabled(ACTIONID_SOURCES_CATCHUP, true, false);
			setActionEnabled(ACTIONID_SOURCES_MOVIES, true, false);
			setActionEnabled(ACTIONID_SOURCES_APPS, true, false);
			setActionEnabled(ACTIONID_SOURCES_DEALS, true, false);
			setActionEnabled(ACTIONID_SOURCES_ACCOUNTS, true, false);
			setActionEnabled(ACTIONID_SOURCES_EVENTS_ONE, true, false);
			setActionEnabled(ACTIONID_SOURCES_LIMITS_ONE, true, false);

			setActionEnabled(ACTIONID_UPDATES, true, false);
			setActionEnabled(ACTIONID_CHECK_ALL, true, false);
		}
	}

	/**
	 * Enables or disables through the base class, then dims only when asked; dimming does not undo
	 * the enabled state set first.
	 */
	public void setActionEnabled(long action, boolean enabled, boolean dimmed) {
		setActionEnabled(action, enabled);
		if (dimmed) dimAction(action);
	}

	/**
	 * Walks whatever actions are currently listed, including the back and header entries.
	 */
	public void setActionsEnabled(boolean enabled) {
		for (GuidedAction action : getActions()) {
			setActionEnabled(action.getId(), enabled);
		}
	}

	public boolean isActionsVisible() {
		return true;
	}

	@Override
	public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
		// The cast holds because onCreateActionsStylist returns an ActionStylist; the constant
		// passed here is the sources list id used as the selected index.
		ActionStylist actionStylist = (ActionStylist)getGuidedActionsStylist();
		actionStylist.setSelectedIndex(ACTIONID_SOURCES_LIST);
		actions.addAll(buildActions());
	}

	@Override
	public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
		// On branded devices the description is a fixed string plus a newline; on others the title
		// string is repeated as the description.
		return new GuidanceStylist.Guidance(getResources().getString(R.string.checkconnection_title),
				DeviceInfo.isBranded() ? "com.example.player.daily".concat("\n").concat("")
						: getResources().getString(R.string.checkconnection_title),
				getResources().getString(R.string.setting_reference_title),
				AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_info));
	}

	@Override
	public GuidedActionsStylist onCreateActionsStylist() {
		ActionStylist actionStylist = new ActionStylist();
		// Marks the back action id as ignored, so this stylist treats that action apart from the
		// check actions.
		actionStylist.setIgnoredIds(new Long[]{ACTIONID_BACK});
		return actionStylist;
	}

	@Override
	public void onGuidedActionClicked(GuidedAction action) {
		// Without a connection the click does nothing at all, not even cancelling tasks already
		// running.
		if (!ConnectivityChecks.isConnected()) {
			return;
		}
		// Stops the previous check and report first, so two reports never write into the report
		// buffer at the same time.
		cancelTasks();

		// Each id maps to one of three paths: a list built here and rendered (sources list,
		// internal, updates), a CheckTask with exactly one flag set, or checkAll.
		switch ((int)action.getId()) {
		case ACTIONID_CHECK_ALL:
			checkAll();
			break;
		case ACTIONID_SOURCES_LIST:
			if (ConnectivityChecks.isConnected())
				runReport(buildSourceItems());
			break;
		case ACTIONID_SOURCES_INTERNAL:
			runReport(buildContactItems());
			break;
		case ACTIONID_SOURCES_SUBBRANDING:
			if (ConnectivityChecks.isConnected()) {
				// CheckTask flags are positional: playlists, epg, archive, pages, apps, limits,
				// accounts, events, contacts, productsTest, movies. Only the ninth, contacts, is
				// true here, so the subbranding action runs the contacts branch.
				checkTask = new CheckTask(false, false, false, false, false, false, false, false, true, false, false, resultListener);
				checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			break;
		case ACTIONID_SOURCES_PLAYLIST:
			if (ConnectivityChecks.isConnected()) {
				// Only the first flag, playlists, is set.
				checkTask = new CheckTask(true, false, false, false, false, false, false, false, false, false, false, resultListener);
				checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			break;
		case ACTIONID_SOURCES_EPG:
			if (ConnectivityChecks.isConnected()) {
				// Only the second flag, epg, is set.
				checkTask = new CheckTask(false, true, false, false, false, false, false, false, false, false, false, resultListener);
				checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			break;
		case ACTIONID_SOURCES_CATCHUP:
			// Only the third flag, archive, is set.
			checkTask = new CheckTask(false, false, true, false, false, false, false, false, false, false, false, resultListener);
			checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case ACTIONID_SOURCES_MOVIES:
			if (ConnectivityChecks.isConnected()) {
				// Only the eleventh flag, movies, is set.
				checkTask = new CheckTask(false, false, false, false, false, false, false, false, false, false, true, resultListener);
				checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			break;
		case ACTIONID_SOURCES_APPS:
			if (ConnectivityChecks.isConnected()) {
				// Only the fifth flag, apps, is set.
				checkTask = new CheckTask(false, false, false, false, true, false, false, false, false, false, false, resultListener);
				checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			break;
		case ACTIONID_SOURCES_DEALS:
			if (ConnectivityChecks.isConnected()) {
				// Only the fourth flag, pages, is set; the deals action maps to this group.
				checkTask = new CheckTask(false, false, false, true, false, false, false, false, false, false, false, resultListener);
				checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			break;
		case ACTIONID_SOURCES_ACCOUNTS:
			if (ConnectivityChecks.isConnected()) {
				// Only the seventh flag, accounts, is set.
				checkTask = new CheckTask(false, false, false, false, false, false, true, false, false, false, false, resultListener);
				checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			break;
		case ACTIONID_SOURCES_EVENTS_ONE:
			if (ConnectivityChecks.isConnected()) {
				try {
					// Only the eighth flag, events, is set. Any exception from building or
					// starting the task is dropped, which leaves the description as it was.
					checkTask = new CheckTask(false, false, false, false, false, false, false, true, false, false, false, resultListener);
					checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} catch (Exception e) {

				}
			}
			break;
		case ACTIONID_UPDATES:
			if (ConnectivityChecks.isConnected()) {
				// The update items need no background lookup of their own; ReportTask does the
				// network fetch when it renders them.
				runReport(buildUpdateItems());
			}
			break;
		case ACTIONID_SOURCES_LIMITS_ONE:
			if (ConnectivityChecks.isConnected()) {
				// Only the sixth flag, limits, is set.
				checkTask = new CheckTask(false, false, false, false, false, true, false, false, false, false, false, resultListener);
				checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			break;
		// Any id not matched above, such as the header entry, falls through to the full check.
		default:
			checkAll();
			break;
		}
		((ActionStylist) getGuidedActionsStylist()).notifyActionChanged(action.getId(), this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Android runs onStart before onResume, so the actions disabled in onStart are enabled
		// again here.
		refreshEnabledActions();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Shows the placeholder text until the first report snapshot replaces it.
		setDescription(R.string.setting_reference_content_description);
		setActionsEnabled(false);
		// All caps is turned off so the report's mixed case and HTML markup display as built.
		getGuidanceStylist().getDescriptionView().setAllCaps(false);
	}

	/**
	 * Builds the action list in a fixed order: back, header, sources list, internal, then one
	 * entry for each enabled feature, and check all last. Optional entries are added only while
	 * their flag is true, so the enabled and description expressions mostly see that same flag.
	 * The EPG entry is added under playlistsEnabled but follows epgEnabled, and the events entry
	 * is enabled from accountsEnabled.
	 */
	private List<GuidedAction> buildActions() {
		Context context = getActivity();
		List<GuidedAction> actions = new ArrayList<>();
		// Used as an entry's description whenever its controlling flag reads false at build time.
		String notAllowed = context.getString(R.string.notallow_source);
		actions.add(ApplicationBase.backAction(context));
		actions.add(ApplicationBase.headerAction(context));
		actions.add(new GuidedAction.Builder(context).id(ACTIONID_SOURCES_LIST)
				.icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_list_sources))
				.title(R.string.checkconnection_check_sources).build());
		actions.add(new GuidedAction.Builder(context).id(ACTIONID_SOURCES_INTERNAL)
				.icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_check))
				.title(R.string.checkconnection_check_internalbranding).build());
		if (FeatureFlags.subbrandingEnabled()) {
			actions.add(new GuidedAction.Builder(context).id(ACTIONID_SOURCES_SUBBRANDING)
					.icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_check))
					.title(R.string.checkconnection_check_subbranding)
					.description(FeatureFlags.subbrandingEnabled() ? null : notAllowed)
					.enabled(FeatureFlags.subbrandingEnabled()).build());
		}
		if (FeatureFlags.playlistsEnabled()) {
			actions.add(new GuidedAction.Builder(context).id(ACTIONID_SOURCES_PLAYLIST)
					.icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_check))
					.enabled(FeatureFlags.playlistsEnabled()).title(R.string.checkconnection_check_playlists)
					.description(FeatureFlags.playlistsEnabled() ? null : notAllowed).build());
		}
		if (FeatureFlags.playlistsEnabled()) {
			actions.add(new GuidedAction.Builder(context).id(ACTIONID_SOURCES_EPG)
					.icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_check))
					.enabled(FeatureFlags.epgEnabled()).title(R.string.checkconnection_check_epg)
					.description(FeatureFlags.epgEnabled() ? null : notAllowed).build());
		}
		if (FeatureFlags.archiveEnabledFlag()) {
			actions.add(new GuidedAction.Builder(context).id(ACTIONID_SOURCES_CATCHUP)
					.icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_check))
					.title(R.string.checkconnection_check_catchup).build());
		}
		if (FeatureFlags.moviesEnabled()) {
			actions.add(new GuidedAction.Builder(context).id(ACTIONID_SOURCES_MOVIES)
					.icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_check))
					.title(R.string.checkconnection_check_movie).build());
		}
		if (FeatureFlags.appsEnabled()) {
			actions.add(new GuidedAction.Builder(context).id(ACTIONID_SOURCES_APPS)
					.icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_check))
					.enabled(FeatureFlags.appsEnabled()).title(R.string.checkconnection_check_app)
					.description(FeatureFlags.appsEnabled() ? null : notAllowed).build());
		}
		if (FeatureFlags.pagesEnabled()) {
			actions.add(new GuidedAction.Builder(context).id(ACTIONID_SOURCES_DEALS).enabled(FeatureFlags.pagesEnabled())
					.icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_check))
					.title(R.string.checkconnection_check_deals)
					.description(FeatureFlags.pagesEnabled() ? null : notAllowed).build());
		}
		if (FeatureFlags.accountsEnabled()) {
			actions.add(new GuidedAction.Builder(context).id(ACTIONID_SOURCES_ACCOUNTS).enabled(FeatureFlags.accountsEnabled())
					.icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_check))
					.title(R.string.checkconnection_check_accounts)
					.description(FeatureFlags.accountsEnabled() ? null : notAllowed).build());
		}
		if (FeatureFlags.eventsEnabled()) {
			actions.add(new GuidedAction.Builder(context).id(ACTIONID_SOURCES_EVENTS_ONE).enabled(FeatureFlags.accountsEnabled())
					.icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_check))
					.title(R.string.checkconnection_check_events)
					.description(FeatureFlags.eventsEnabled() ? null : notAllowed).build());
		}
		if (FeatureFlags.limitsEnabled()) {
			actions.add(new GuidedAction.Builder(context).id(ACTIONID_SOURCES_LIMITS_ONE)
					.icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_check))
					.enabled(FeatureFlags.limitsEnabled()).title(R.string.checkconnection_check_limits)
					.description(FeatureFlags.limitsEnabled() ? null : notAllowed).build());
		}
		if (FeatureFlags.updatesEnabled()) {
			actions.add(new GuidedAction.Builder(context).id(ACTIONID_UPDATES)
					.icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_check))
					.title(R.string.checkconnection_check_updates).build());
		}
		actions.add(new GuidedAction.Builder(context).id(ACTIONID_CHECK_ALL)
				.icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_sources_check_all))
				.title(R.string.checkconnection_check_all).build());
		return actions;
	}

	/**
	 * Wraps text in a font tag without escaping it, so any angle bracket or ampersand in the text
	 * is read as markup by Html.fromHtml.
	 */
	private String colorText(String text, String color) {
		return "<font color='" + color + "'>" + text + "</font>";
	}

	private String boldText(String text) {
		return "<b>" + text + "</b>";
	}

	private String grayText(String text) {
		return colorText(text, "gray");
	}

	private String redText(String text) {
		return colorText(text, "red");
	}

	private String yellowText(String text) {
		return colorText(text, "yellow");
	}

	private String greenText(String text) {
		return colorText(text, "green");
	}

	/**
	 * Branded devices see the real text, such as a file path; all others see the by_build string
	 * in its place.
	 */
	private String brandOrDefault(Context context, String text) {
		if (DeviceInfo.isBranded()) {
			return text;
		} else {
			return context.getString(R.string.by_build);
		}
	}

	/**
	 * Produces a textvalue item, which ReportTask shows as a bold title, a colon and the single
	 * value in green.
	 */
	private static CheckItem valueItem(String title, String value) {
		return new CheckItem(CheckItemType.textvalue, title, new String[]{value});
	}

	/**
	 * ReportTask only flushes for this type, so it adds an empty line to the report.
	 */
	private static CheckItem newLineItem() {
		return new CheckItem(CheckItemType.newline, "");
	}

	/**
	 * A yellow bullet line shown when a group has no sources; as a text item it is rendered in
	 * bold.
	 */
	private CheckItem notDefinedItem(Context context) {
		return new CheckItem(CheckItemType.text, yellowText(" • " + context.getString(R.string.notdefine_group_source)));
	}

	private CheckItem notAllowedItem(Context context) {
		return new CheckItem(CheckItemType.text, grayText(" • " + context.getString(R.string.notallow_source)));
	}

	private CheckItem onItem(Context context) {
		return new CheckItem(CheckItemType.text, greenText(" • " + context.getString(R.string.on)));
	}

	/**
	 * The ternary unboxes value, so a null Boolean throws a NullPointerException; true shows the
	 * on string and false shows off.
	 */
	private static CheckItem toggleItem(Context context, String title, Boolean value) {
		return new CheckItem(CheckItemType.textvalue, title, new String[]{(value ? context.getString(R.string.on) : context.getString(R.string.off))});
	}

	/**
	 * Returns an empty string for a null or missing file, and falls back to the absolute path when
	 * canonical resolution throws an IOException.
	 */
	private String canonicalPath(File file) {
		if (file != null && file.exists()) {
			try {
				return file.getCanonicalPath();
			} catch (IOException e) {
				return file.getAbsolutePath();
			}
		} else {
			return "";
		}
	}

	/**
	 * Renders a list of CheckItems into the report buffer in the background, probing each url item
	 * over the network or on disk as it goes.
	 */
	class ReportTask extends AsyncTask<Void, Void, Boolean> {
		private ArrayList<CheckItem> items;

		ReportTask(ArrayList<CheckItem> items) {
			this.items = items;
			// Runs on the calling thread, which is the UI thread in runReport, and replaces the
			// buffer. Text already written, such as checkAll's loading line, stays visible only
			// until the first append.
			report = new StringBuilder();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... contextValues) {
			// The application context is used here, so rendering does not depend on the fragment
			// staying attached.
			Context context = ApplicationBase.getAppContext();
			// Raw urls are printed only on branded devices; elsewhere entries are labelled by
			// title or by a running number.
			boolean showUrls = DeviceInfo.isBranded();

			for(CheckItem item : items) {
				// Checked before each item, so cancelTasks stops the report between items.
				if (isCancelled()) {
					break;
				}
				switch (item.type) {
					case title:
						// A title item shows as "### NAME ###" in bold; a subtitle as "# NAME".
						appendReport(boldText("### " + item.title.toUpperCase() + " ###"));
						flushReport();
						break;
					case subtitle:
						appendReport(boldText("# " + item.title.toUpperCase()));
						flushReport();
						break;
					case text:
						appendReport(boldText(item.title));
						flushReport();
						break;
					case textvalue:
						// Reads only values[0]; the valueItem and toggleItem builders always
						// supply exactly one value.
						appendReport(boldText(item.title), false);
						appendReport(": ", false);
						appendReport(greenText(item.values[0]), false);
						flushReport();
						break;
					case newline:
						flushReport();
						break;
					case delimetertext:
						// Appends the upper-cased title line, then the values joined by ", " on
						// the next line.
						appendReport(" • " + item.title.toUpperCase());
						appendReport(StringUtils.join(", ", item.values));
						flushReport();
						break;
					// Both url kinds share this rendering. For example, an item titled "Playlist
					// #2" with showTitle set and a non-empty value, on an unbranded device, prints
					// " • PLAYLIST #2: " followed by the probe result.
					case urlOne:
					case url:
						// Values are null only for items made with the title-only constructors;
						// those print a single "not defined" line instead.
						if (item.values != null) {
							// Numbers the entries only when the title is hidden and urls are not
							// shown, giving "Title 1", "Title 2"; empty entries do not advance it.
							int counter = 1;
							for (String url : item.values) {
								if (isCancelled()) {
									break;
								}

								boolean isUrlNotEmpty = !TextUtils.isEmpty(url);
								appendReport(" • ", false);

								if (item.showTitle) {
									appendReport(item.title.toUpperCase(), false);
									// On branded devices the url goes onto its own line, after a
									// flush, below the upper-cased title.
									if (isUrlNotEmpty && showUrls) {
										flushReport();
										appendReport(url, false);
									}
								} else if (isUrlNotEmpty) {
									if (showUrls) {
										appendReport(url, false);
									} else {
										appendReport(item.title + " " + String.valueOf(counter++), false);
									}
								}

								appendReport(": ", false);

								if (isUrlNotEmpty) {
									// oneUrl items are resolved before they are classified; the
									// fetch below resolves the url again in every case.
									if (item.oneUrl) {
										url = FeatureFlags.resolveUrl(url);
									}
									// Three outcomes: a stream url is fetched over HTTP, an
									// absolute path is checked on disk, and anything else is
									// marked unknown.
									if (RawResourceUtils.isStreamUrl(url)) {
										HttpResult info = HttpHelper.fetch(FeatureFlags.resolveUrl(url));
										// Cancelling during the fetch leaves the value loop; the
										// flush after the loop still runs.
										if (isCancelled()) {
											break;
										}
										if (info.isSuccess()) {
											appendReport(greenText(boldText("Ok")));
											if (info.headers != null) {
												// The saved length and last-modified pair for this
												// url, with any missing part treated as 0.
												Pair<Long, Long> local = DownloadChecker.loadSavedInfo(context, url);
												Long oldLength = 0L, oldLastModified = 0L;
												if (local != null) {
													oldLength = local.first != null ? local.first : 0L;
													oldLastModified = local.second != null ? local.second : 0L;
												}

												Long newLength = 0L;
												Long newLastModified = 0L;

												try {
													// A missing or non-numeric Content-Length header
													// throws inside parseLong, so the new length stays
													// 0.
													newLength = Long.parseLong(info.headers.get("Content-Length"));
												} catch (Exception e) {

												}
												try {
													// A fixed US locale lets the English day and month
													// names in the header parse whatever the device
													// locale; any failure leaves 0.
													SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
													Date date = format.parse(info.headers.get("Last-Modified"));
													newLastModified = date.getTime();
												} catch (Exception e) {

												}
												// A value is green when it equals the saved one and
												// red otherwise. For example, nothing saved (0) and
												// a header length of 1200 shows a red 1200.
												String newLengthStr = (oldLength.equals(newLength)) ? greenText(newLength.toString()) : redText(newLength.toString());
												String newLastModifiedStr = (oldLastModified.equals(newLastModified)) ? greenText(newLastModified.toString()) : redText(newLastModified.toString());
												// urlOne items show only the new values; plain url
												// items show old and new side by side.
												if (item.type == CheckItemType.urlOne) {
													appendReport("Content length: " + newLengthStr);
													appendReport("Last modified: " + newLastModifiedStr);
												} else {
													appendReport("Content length " + boldText("old: ") + greenText(oldLength.toString()) + boldText(" new: ") + newLengthStr);
													appendReport("Last modified " + boldText("old: ") + greenText(oldLastModified.toString()) + boldText(" new: ") + newLastModifiedStr);
												}
											}
											// For urlOne items both outcomes are yellow; for plain
											// url items a needed update is red. A non-null result
											// from getMatchingInfo is read as an update being needed.
											if (item.type == CheckItemType.urlOne) {
												if (DownloadChecker.getMatchingInfo(context, url) != null) {
													appendReport("<br>Status : " + yellowText("need update"));
												} else {
													appendReport("<br>Status : " + yellowText("no need update"));
												}
											} else if (DownloadChecker.getMatchingInfo(context, url) != null) {
												appendReport("Status : " + redText("need update"));
											} else {
												appendReport("Status : " + greenText("no need update"));
											}
										} else {
											// A failed fetch prints its error message in red and
											// skips the header and status lines.
											appendReport(redText(boldText(info.getErrorMessage())));
										}
									} else if (RawResourceUtils.isAbsolutePath(url)) {
										if (RawResourceUtils.fileExists(url)) {
											appendReport(greenText(boldText("Ok")));
										} else {
											appendReport(redText(boldText("Error")));
										}

									} else {
										appendReport(redText(boldText("unknow")));
									}
								} else {
									// An empty value prints the missing_source string in yellow in
									// place of a status.
									appendReport(yellowText(context.getString(R.string.missing_source)));
								}
							}
							// One flush after all values separates this item from the next.
							flushReport();
						} else {
							// Everything up to and including the colon is upper-cased before the
							// yellow span is appended.
							appendReport((" • " + item.title + ": ").toUpperCase() + yellowText(context.getString(R.string.not_define)), true);
						}
						break;

				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
		}
	}

	/**
	 * For an existing file, returns its length and last-modified value on separate lines;
	 * otherwise a red "file not exists" after a colon.
	 */
	private String fileInfo(File file) {
		String t = (file.exists() ? "" : ": " + redText("file not exists"));
		if (file.exists()) {
			t = "<br> Content length: " + greenText(String.valueOf(file.length())) + "<br>Last modified: " + greenText(String.valueOf(file.lastModified()));
		}
		return t;
	}

	private void appendReport(String text) {
		appendReport(text, true);
	}

	/**
	 * Pending messages are removed first, so at most the newest snapshot waits in the queue. Each
	 * message carries a full string copy, so the handler never reads the builder while this thread
	 * is writing to it.
	 */
	private void appendReport(String text, boolean addHtmlBreak) {
		handler.removeCallbacksAndMessages(null);
		report.append(text);
		if (addHtmlBreak) {
			report.append("<br>");
		}
		handler.sendMessage(handler.obtainMessage(HANDLER_MSG_TEXT, 0, 0, report.toString()));
	}

	/**
	 * Adds a break and posts a snapshot; it does not remove pending messages, so snapshots from
	 * both methods can be queued together.
	 */
	private void flushReport() {
		report.append("<br>");
		handler.sendMessage(handler.obtainMessage(HANDLER_MSG_TEXT, 0, 0, report.toString()));
	}

	/**
	 * Replaces the reportTask reference without cancelling the old task; only cancelTasks, called
	 * on each click, stops it.
	 */
	private void runReport(ArrayList<CheckItem> items) {
		reportTask = new ReportTask(items);
		reportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Gathers CheckItems in the background for each group whose flag is set, always in this order:
	 * contacts, playlists, epg, archive, movies, apps, pages, accounts, events, limits. It then
	 * passes the list to the listener on the UI thread.
	 */
	class CheckTask extends AsyncTask<Void, Void, ArrayList<CheckItem>> {
		private boolean playlists;
		private boolean epg;
		private boolean archive;
		private boolean apps;
		private boolean movies;
		private boolean limits;
		private boolean accounts;
		private boolean events;
		private boolean pages;
		private ResultListener listener;
		private boolean contacts;

		/**
		 * The parameter order differs from the field order, so callers must follow this signature;
		 * productsTest is accepted but not stored.
		 */
		CheckTask(boolean playlists, boolean epg, boolean archive, boolean pages, boolean appstest, boolean limits, boolean accounts, boolean eventstest,
				boolean contacts, boolean productsTest, boolean movies, ResultListener listener) {
			this.playlists = playlists;
			this.epg = epg;
			this.archive = archive;
			this.movies = movies;
			this.apps = appstest;
			this.pages = pages;
			this.limits = limits;
			this.accounts = accounts;
			this.events = eventstest;
			this.contacts = contacts;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Both short forms start numbering at 1.
		 */
		private ArrayList<CheckItem> urlItems(String url, String title) {
			return urlItems(1, url, title);
		}
		private ArrayList<CheckItem> urlOneItems(String url, String title) {
			return urlOneItems(1, url,title);
		}

		/**
		 * Fetches a newline-separated list and turns each non-empty line into a url item titled
		 * "title #n" with oneUrl set. For example, a body "a\n\nb" under title T gives "T #1" for
		 * a and "T #2" for b. Lines are not trimmed here.
		 */
		private ArrayList<CheckItem> urlItems(int startNum, String url, String title) {
			HttpResult info = HttpHelper.fetch(url);
			if (info.isSuccess()) {
				String[] urls = info.body.split("\n");
				if (urls != null) {
					ArrayList<CheckItem> urlsList = new ArrayList<>();
					for (String link : urls) {
						if (!TextUtils.isEmpty(link)) {
							urlsList.add(new CheckItem(title + " #" + startNum, link, true));
							startNum++;
						}
					}
					return urlsList;
				}
			}
			// A failed fetch yields an empty list, which callers turn into a "not defined" line.
			return new ArrayList<>();
		}

		/**
		 * Same parsing as urlItems, but produces urlOne items, which ReportTask shows with new
		 * values only and a yellow status either way.
		 */
		private ArrayList<CheckItem> urlOneItems(int startNum, String url, String title) {
			HttpResult info = HttpHelper.fetch(url);
			if (info.isSuccess()) {
				String[] urls = info.body.split("\n");
				if (urls != null) {
					ArrayList<CheckItem> urlsList = new ArrayList<>();
					for (String link : urls) {
						if (!TextUtils.isEmpty(link)) {
							urlsList.add(new CheckItem(title + " #" + startNum, link, 1));
							startNum++;
						}
					}
					return urlsList;
				}
			}
			return new ArrayList<>();
		}

		// Without a cached file the database info is looked up for the first valid url of the list.
		private String cacheInfo(Context context, File file, String url) {
			// This initial value is kept only on the missing-file path, where the database lines
			// are appended to it.
			String t = (file.exists() ? "" : ": " + redText("file not exists"));
			if (!file.exists()) {
				url = firstValidUrl(url);
			}
			// Looks up the saved pair by the given url when the file exists, or by the first valid
			// list entry when it does not; missing parts count as 0.
			Pair<Long, Long> localInfo = DownloadChecker.loadSavedInfo(context, url);
			Long localLength = 0l;
			Long localLastModified = 0l;
			if (localInfo != null) {
				localLength = localInfo.first != null ? localInfo.first : 0L;
				localLastModified = localInfo.second != null ? localInfo.second : 0L;
			}
			// An existing file reports its own length and timestamp; otherwise the saved database
			// values are reported in its place.
			if (file.exists()) {
				t = "<br> Content length: " + greenText(String.valueOf(file.length())) + "<br>Last modified: " + greenText(String.valueOf(file.lastModified()));
			} else {
				t = t + "<br> Database info " +
						"<br>Content length: " + greenText(String.valueOf(localLength)) +
						"<br>Last modified: " + greenText(String.valueOf(localLastModified));
			}
			return t;
		}

		/**
		 * Returns the first trimmed, non-empty line that is a stream url. If the fetch fails or no
		 * line qualifies, it returns the list url unchanged.
		 */
		private String firstValidUrl(String url) {
			HttpResult info = HttpHelper.fetch(url);
			if (info.isSuccess()) {
				String[] urls = info.body.split("\n");
				for (String link : urls) {
					if (!TextUtils.isEmpty(link) && RawResourceUtils.isStreamUrl(link.trim())) {
						return link.trim();
					}
				}
			}

			return url;
		}

		/**
		 * Each source row adds seven items: its enabled toggle, catchup toggle, catchup type,
		 * catchup time, host, template and a blank line. The same prefix is passed twice to the
		 * database query.
		 */
		private ArrayList<CheckItem> archiveItems(Context context, String prefix) {
			ArrayList<CheckItem> list = new ArrayList<>();
			ArrayList<Pair<Long, String>> sources = SourceDatabase.getIdAndUrlPairsByTypes2(context, prefix, prefix);
			if (sources.size() > 0) {
				for (Pair<Long, String> source : sources) {
					PlaylistSource playlistSource = PlaylistSource.findById(context, source.first);
					// findById's result is dereferenced at once; the upper-cased row url becomes
					// the toggle's title.
					list.add(toggleItem(context, source.second.toUpperCase(), playlistSource.enabled));
					list.add(toggleItem(context, context.getString(R.string.setting_archive_enable_title), playlistSource.catchupEnable));
					list.add(valueItem(context.getString(R.string.setting_sources_archive_type_title), String.valueOf(playlistSource.catchupType)));
					// Integer division by 3600 drops any remainder, so 5400 shows as 1.
					list.add(valueItem(context.getString(R.string.setting_sources_archive_time_title), String.valueOf(playlistSource.getCatchupTime()/3600)));
					list.add(valueItem(context.getString(R.string.setting_sources_archive_host), String.valueOf(playlistSource.catchupHost)));
					list.add(valueItem(context.getString(R.string.setting_sources_archive_template_title), String.valueOf(playlistSource.catchupTemplate)));
					list.add(newLineItem());
				}
			} else {
				list.add(notDefinedItem(context));
			}
			return list;
		}

		@Override
		protected ArrayList<CheckItem> doInBackground(Void... contextValues) {
			ArrayList<CheckItem> list = new ArrayList<>();
			Context context = getActivity();
			if (contacts) {
				if (context == null) {
					this.cancel(true);
					return list;
				}
				list.add(new CheckItem(context.getString(R.string.checkconnection_contacts)));
				// The cached contacts file's info is looked up against the multibranding list url.
				File cached = StorageUtils.getSourceFile("contacts.json");
				if (cached != null) {
					list.add(new CheckItem(CheckItemType.delimetertext, context.getString(R.string.checkconnection_contacts_cache), new String[]{brandOrDefault(context, canonicalPath(cached)) + cacheInfo(context, cached, FeatureFlags.serverListMultibrandingUrl())}));
				}
				if (FeatureFlags.subbrandingEnabled()) {
					// One urlOne item for each non-empty line of the multibranding list.
					ArrayList<CheckItem> subBranding = urlOneItems(FeatureFlags.serverListMultibrandingUrl(), context.getString(R.string.source_subbrending_cloud));
					if (!subBranding.isEmpty()) {
						list.addAll(subBranding);
					}
					list.add(new CheckItem(context.getString(R.string.checkconnection_contacts_cloud_branding_logos)));

					// Reads the contact data currently held by the live data; with none held, a
					// "not defined" line replaces the five logo entries.
					ContactSource source = ContactsLiveData.getInstance().getValue();
					if (source != null) {
						// Each logo becomes a url item with its title shown, so ReportTask probes
						// it as a stream url or a file path.
						list.add(new CheckItem(context.getString(R.string.checkconnection_cloud_brand_loading), source.loadingLogo));
						list.add(new CheckItem(context.getString(R.string.checkconnection_cloud_brandname_logo), source.brandScreenLogo));
						list.add(new CheckItem(context.getString(R.string.checkconnection_cloud_legalname_logo), source.legalLogo));
						list.add(new CheckItem(context.getString(R.string.checkconnection_cloud_brand_logo), source.brandLogo));
						list.add(new CheckItem(context.getString(R.string.checkconnection_cloud_brand_text_logo), source.brandLogoText));
					} else {
						list.add(notDefinedItem(context));
					}
				} else {
					list.add(new CheckItem(CheckItemType.subtitle, context.getString(R.string.checkconnection_check_subbranding)));
					list.add(notAllowedItem(context));
				}
			}
			if (playlists) {
				if (context == null) {
					this.cancel(true);
					return list;
				}
				list.add(new CheckItem(context.getString(R.string.setting_sources_playlist_title)));
				// Each playlist subgroup adds its subtitle, then either its entries or a "not
				// defined" line.
				if (FeatureFlags.buildPlaylistsEnabled()) {
					list.add(new CheckItem(CheckItemType.subtitle, context.getString(R.string.setting_sources_playlists_build_group)));

					ArrayList<Pair<String, String>> sources = SourceDatabase.getNameAndUrlPairsByType(context, "PB");
					if (sources.size() > 0) {
						for (Pair<String, String> source : sources) {
							list.add(new CheckItem(source.first, source.second));
						}
					} else {
						list.add(notDefinedItem(context));
					}
				}
				if (FeatureFlags.operatorPlaylistsEnabled()) {
					list.add(new CheckItem(CheckItemType.subtitle, context.getString(R.string.setting_sources_playlists_operators_group)));
					// Entries come from the remote operator list, one for each non-empty line.
					ArrayList<CheckItem> operatorsList = urlItems(FeatureFlags.operatorPlaylistsUrl(), context.getString(R.string.source_channels_cloud));
					if (operatorsList != null && operatorsList.size() > 0) {
						list.addAll(operatorsList);
					} else {
						list.add(notDefinedItem(context));
					}
				}
				if (FeatureFlags.usersPlaylistsEnabled()) {
					list.add(new CheckItem(CheckItemType.subtitle, context.getString(R.string.setting_sources_playlists_users_group)));

					ArrayList<Pair<String, String>> sources = SourceDatabase.getNameAndUrlPairsByType(context, "P");
					if (sources.size() > 0) {
						for (Pair<String, String> source : sources) {
							list.add(new CheckItem(source.first, source.second));
						}
					} else {
						list.add(notDefinedItem(context));
					}
				}
			}
			if (epg) {
				if (context == null) {
					this.cancel(true);
					return list;
				}
				list.add(new CheckItem(context.getString(R.string.setting_sources_epg_title)));
				if (FeatureFlags.buildEpgEnabled()) {
					list.add(new CheckItem(CheckItemType.subtitle, context.getString(R.string.setting_sources_epg_build_group)));
					// Rows from the EPG database and the source database are merged first, so
					// either one alone avoids the "not defined" line.
					ArrayList<CheckItem> buildList = new ArrayList<>();
					ArrayList<Pair<String, String>> sources = EpgDatabase.getSourcesByType(context, "EBP");
					if (sources.size() > 0) {
						for (Pair<String, String> source : sources) {
							buildList.add(new CheckItem(source.first, source.second));
						}
					}
					ArrayList<Pair<String, String>> playlistSources = SourceDatabase.getNameAndUrlPairsByType(context, "EB");
					if (playlistSources.size() > 0) {
						for (Pair<String, String> source : playlistSources) {
							buildList.add(new CheckItem(source.first, source.second));
						}
					}
					if (buildList.size() > 0) {
						list.addAll(buildList);
					} else {
						list.add(notDefinedItem(context));
					}
				}
				if (FeatureFlags.operatorEpgEnabled()) {
					list.add(new CheckItem(CheckItemType.subtitle, context.getString(R.string.setting_sources_epg_operators_group)));
					ArrayList<CheckItem> operatorList = new ArrayList<>();
					ArrayList<Pair<String, String>> sources = EpgDatabase.getSourcesByType(context, "EOP");
					if (sources.size() > 0) {
						for (Pair<String, String> source : sources) {
							operatorList.add(new CheckItem(source.first, source.second));
						}
					}
					ArrayList<Pair<String, String>> playlistSources = SourceDatabase.getNameAndUrlPairsByType(context, "EO");
					if (playlistSources.size() > 0) {
						for (Pair<String, String> source : playlistSources) {
							operatorList.add(new CheckItem(source.first, source.second));
						}
					}
					if (operatorList.size() > 0) {
						list.addAll(operatorList);
					} else {
						list.add(notDefinedItem(context));
					}
				}
				if (FeatureFlags.usersEpgEnabled()) {
					list.add(new CheckItem(CheckItemType.subtitle, context.getString(R.string.setting_sources_epg_users_group)));
					ArrayList<CheckItem> userList = new ArrayList<>();
					ArrayList<Pair<String, String>> sources = EpgDatabase.getSourcesByType(context, "EP");
					if (sources.size() > 0) {
						for (Pair<String, String> source : sources) {
							userList.add(new CheckItem(source.first, source.second));
						}
					}
					ArrayList<Pair<String, String>> playlistSources = SourceDatabase.getNameAndUrlPairsByType(context, "E");
					if (playlistSources.size() > 0) {
						for (Pair<String, String> source : playlistSources) {
							userList.add(new CheckItem(source.first, source.second));
						}
					}
					if (userList.size() > 0) {
						list.addAll(userList);
					} else {
						list.add(notDefinedItem(context));
					}
				}
				if (FeatureFlags.dvbEpgEnabled()) {
					list.add(new CheckItem(CheckItemType.subtitle, context.getString(R.string.setting_sources_dvbepg_group)));
					// The DVB group reports only whether EPG data is loaded, with no per-source
					// lines.
					if (EpgDatabase.isEpgLoaded(context)) {
						list.add(new CheckItem(CheckItemType.text, greenText(" • " + context.getString(R.string.in_db))));
					} else {
						list.add(new CheckItem(CheckItemType.text, yellowText(" • " + context.getString(R.string.not_in_db))));
					}
				}
			}
			if (archive) {
				if (context == null) {
					this.cancel(true);
					return list;
				}
				list.add(new CheckItem(context.getString(R.string.setting_sources_archive_title)));
				if (FeatureFlags.archiveBuildEnabled()) {
					list.add(new CheckItem(CheckItemType.subtitle, context.getString(R.string.setting_archive_build)));
					// Each archive subgroup lists catchup settings for the source rows matching
					// its prefix.
					list.addAll(archiveItems(context, "PB"));
				}
				if (FeatureFlags.archiveCloudEnabled()) {
					list.add(new CheckItem(CheckItemType.subtitle, context.getString(R.string.setting_archive_cloud)));
					list.addAll(archiveItems(context, "PO"));
				}
				if (FeatureFlags.archiveManualEnabled()) {
					list.add(new CheckItem(CheckItemType.subtitle, context.getString(R.string.setting_archive_manual)));
					list.addAll(archiveItems(context, "P"));
				}
			}
			if (movies) {
				if (context == null) {
					this.cancel(true);
					return list;
				}
				list.add(new CheckItem(context.getString(R.string.setting_sources_movies_title)));
				if (FeatureFlags.operatorMoviesEnabled()) {
					list.add(new CheckItem(CheckItemType.subtitle, context.getString(R.string.setting_sources_movies_operators_group)));
					// The remote movies list is expanded into one url item per non-empty line.
					ArrayList<CheckItem> operatorsList = urlItems(FeatureFlags.operatorMoviesUrl(), context.getString(R.string.source_movies_cloud));
					if (operatorsList != null && operatorsList.size() > 0) {
						list.addAll(operatorsList);
					} else {
						list.add(notDefinedItem(context));
					}
				}
				if (FeatureFlags.usersMoviesEnabled()) {
					list.add(new CheckItem(CheckItemType.subtitle, context.getString(R.string.setting_sources_movies_users_group)));
					ArrayList<Pair<String, String>> sources = SourceDatabase.getNameAndUrlPairsByType(context, "F");
					if (sources.size() > 0) {
						for (Pair<String, String> source : sources) {
							list.add(new CheckItem(source.first, source.second));
						}
					} else {
						list.add(notDefinedItem(context));
					}
				}
			}
			if (apps) {
				if (context == null) {
					this.cancel(true);
					return list;
				}
				list.add(new CheckItem(context.getString(R.string.setting_sources_app_title)));
				if (FeatureFlags.operatorAppsEnabled()) {
					list.add(new CheckItem(CheckItemType.subtitle, context.getString(R.string.setting_sources_app_operators_group)));
					ArrayList<CheckItem> operatorsList = urlItems(FeatureFlags.operatorAppsUrl(), context.getString(R.string.source_app_cloud));
					if (operatorsList != null && operatorsList.size() > 0) {
						list.addAll(operatorsList);
					} else {
						list.add(notDefinedItem(context));
					}
				}
				if (FeatureFlags.usersAppsEnabled()) {
					list.add(new CheckItem(CheckItemType.subtitle, context.getString(R.string.setting_sources_app_users_group)));
					ArrayList<Pair<String, String>> sources = SourceDatabase.getNameAndUrlPairsByType(context, "AU");
					if (sources.size() > 0) {
						for (Pair<String, String> source : sources) {
							list.add(new CheckItem(source.first, source.second));
						}
					} else {
						list.add(notDefinedItem(context));
					}
				}
				if (FeatureFlags.internalAppsEnabled()) {
					list.add(new CheckItem(CheckItemType.subtitle, context.getString(R.string.setting_sources_app_internal_title)));
					// Internal apps show a fixed green "on" line with no probe.
					list.add(onItem(context));
				}
			}
			if (pages) {
				if (context == null) {
					this.cancel(true);
					return list;
				}
				list.add(new CheckItem(context.getString(R.string.setting_sources_pages_title)));
				if (FeatureFlags.operatorPagesEnabled()) {
					list.add(new CheckItem(CheckItemType.subtitle, context.getString(R.string.setting_sources_pages_operators_group)));
					// The remote pages list is expanded into one url item per non-empty line.
					ArrayList<CheckItem> operatorsList = urlItems(FeatureFlags.operatorPagesUrl(), context.getString(R.string.source_pages_cloud));
					if (operatorsList != null && operatorsList.size() > 0) {
						list.addAll(operatorsList);
					} else {
						list.add(notDefinedItem(context));
					}
				}
				if (FeatureFlags.usersPagesEnabled()) {
					list.add(new CheckItem(CheckItemType.subtitle, context.getString(R.string.setting_sources_pages_users_group)));
					ArrayList<Pair<String, String>> sources = SourceDatabase.getNameAndUrlPairsByType(context, "D");
					if (sources.size() > 0) {
						for (Pair<String, String> source : sources) {
							list.add(new CheckItem(source.first, source.second));
						}
					} else {
						list.add(notDefinedItem(context));
					}
				}
			}
			if (accounts) {
				if (context == null) {
					this.cancel(true);
					return list;
				}
				list.add(new CheckItem(context.getString(R.string.checkconnection_check_accounts)));
				File buildFile = StorageUtils.getSourceFile("rawaccounts_source.json");
				if (buildFile != null) {
					// The build file is described from disk only; the cache file below also falls
					// back to the saved database info.
					list.add(new CheckItem(CheckItemType.delimetertext, context.getString(R.string.checkconnection_account_build), new String[]{(brandOrDefault(context, canonicalPath(buildFile)) + fileInfo(buildFile))}));
				}
				File cacheFile = StorageUtils.getSourceFile("accounts_source.json");
				if (cacheFile != null) {
					list.add(new CheckItem(CheckItemType.delimetertext, context.getString(R.string.checkconnection_account_cache), new String[]{(brandOrDefault(context, canonicalPath(cacheFile)) + cacheInfo(context, cacheFile, FeatureFlags.serverListAccountUrl()))}));
				}
				if (FeatureFlags.accountsEnabled()) {
					// The remote account list adds one urlOne item per non-empty line.
					list.addAll(urlOneItems(FeatureFlags.serverListAccountUrl(), context.getString(R.string.source_account_cloud)));
				}
			}
			if (events) {
				if (context == null) {
					this.cancel(true);
					return list;
				}
				list.add(new CheckItem(context.getString(R.string.checkconnection_check_events)));
				File buildFile = StorageUtils.getSourceFile("rawevents_source.json");
				if (buildFile != null) {
					// The build file is described from disk only; the cache file is checked
					// against the events list url.
					list.add(new CheckItem(CheckItemType.delimetertext, context.getString(R.string.checkconnection_event_build), new String[]{(brandOrDefault(context, canonicalPath(buildFile)) + fileInfo(buildFile))}));
				}
				File cacheFile = StorageUtils.getSourceFile("events_source.json");
				if (cacheFile != null) {
					list.add(new CheckItem(CheckItemType.delimetertext, context.getString(R.string.checkconnection_event_cache), new String[]{(brandOrDefault(context, canonicalPath(cacheFile)) + cacheInfo(context, cacheFile, FeatureFlags.eventsUrl()))}));
				}
				if (FeatureFlags.eventsEnabled()) {
					list.addAll(urlOneItems(FeatureFlags.eventsUrl(), context.getString(R.string.source_event_cloud)));
				}
			}
			if (limits) {
				if (context == null) {
					this.cancel(true);
					return list;
				}
				list.add(new CheckItem(context.getString(R.string.checkconnection_check_limits)));
				File buildFile = StorageUtils.getSourceFile("rawlimits_devices.json");
				if (buildFile != null) {
					// The build file is described from disk only; the cache file is checked
					// against the limits list url.
					list.add(new CheckItem(CheckItemType.delimetertext, context.getString(R.string.checkconnection_limits_build), new String[]{brandOrDefault(context, canonicalPath(buildFile)) + fileInfo(buildFile)}));
				}
				File cacheFile = StorageUtils.getSourceFile("limits_devices.json");
				if (cacheFile != null) {
					list.add(new CheckItem(CheckItemType.delimetertext, context.getString(R.string.checkconnection_limits_cache), new String[]{brandOrDefault(context, canonicalPath(cacheFile)) + cacheInfo(context, cacheFile, FeatureFlags.limitsUrl())}));
				}
				if (FeatureFlags.limitsEnabled()) {
					list.addAll(urlOneItems(FeatureFlags.limitsUrl(), context.getString(R.string.source_limits_cloud)));
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<CheckItem> aBoolean) {
			super.onPostExecute(aBoolean);
			// Runs on the UI thread, so the listener may start the ReportTask from here.
			listener.onResult(aBoolean);
		}
	}

	/**
	 * Combines three stages in one report: the source-list items built now, every group enabled in
	 * FeatureFlags collected by a CheckTask, and the update items appended in its callback.
	 */
	private void checkAll() {
		if (!isAdded()) {
			return;
		}
		report = new StringBuilder();
		Context context = ApplicationBase.getAppContext();
		// This loading line is shown at once and stays until the ReportTask constructor resets the
		// buffer.
		appendReport(context.getString(R.string.loading).toUpperCase());
		final ArrayList<CheckItem> sources = new ArrayList<>();
		sources.addAll(buildSourceItems());

		// Flags follow the CheckTask order, with productsTest fixed to false; the callback appends
		// results after the source items, so the report keeps that order.
		checkTask = new CheckTask(FeatureFlags.playlistsEnabled(), FeatureFlags.epgEnabled(), FeatureFlags.archiveEnabledFlag(), FeatureFlags.pagesEnabled(), FeatureFlags.appsEnabled(), FeatureFlags.limitsEnabled(), FeatureFlags.accountsEnabled(), FeatureFlags.eventsEnabled(), FeatureFlags.subbrandingEnabled(), false, FeatureFlags.moviesEnabled(), new ResultListener() {
			@Override
			public void onResult(ArrayList<CheckItem> items) {
				sources.addAll(items);
				sources.addAll(buildUpdateItems());
				runReport(sources);
			}
		});
		checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Each list url becomes a url item with its title shown and oneUrl off, so ReportTask fetches
	 * the url as given. It returns an empty list when the fragment is not added.
	 */
	ArrayList  buildSourceItems() {
		Context context = getActivity();
		ArrayList<CheckItem> list = new ArrayList<>();
		if (isAdded() && context != null) {
			list.add(new CheckItem(context.getString(R.string.checkconnection_check_sources)));
			if (FeatureFlags.subbrandingEnabled()) {
				list.add(new CheckItem(context.getString(R.string.checkconnection_check_source_subbrending), FeatureFlags.serverListMultibrandingUrl()));
			}
			if (FeatureFlags.operatorPlaylistsEnabled()) {
				list.add(new CheckItem(context.getString(R.string.checkconnection_check_source_playlist), FeatureFlags.operatorPlaylistsUrl()));
			}
			if (FeatureFlags.operatorEpgEnabled()) {
				list.add(new CheckItem(context.getString(R.string.checkconnection_check_source_epg), FeatureFlags.serverListEpgUrl()));
			}
			if (FeatureFlags.operatorMoviesEnabled()) {
				list.add(new CheckItem(context.getString(R.string.checkconnection_check_source_movie), FeatureFlags.operatorMoviesUrl()));
			}
			if (FeatureFlags.operatorAppsEnabled()) {
				list.add(new CheckItem(context.getString(R.string.checkconnection_check_source_app), FeatureFlags.operatorAppsUrl()));
			}
			if (FeatureFlags.operatorPagesEnabled()) {
				list.add(new CheckItem(context.getString(R.string.checkconnection_check_source_deals), FeatureFlags.operatorPagesUrl()));
			}
			if (FeatureFlags.accountsEnabled()) {
				list.add(new CheckItem(context.getString(R.string.checkconnection_check_source_account), FeatureFlags.serverListAccountUrl()));
			}
			if (FeatureFlags.eventsEnabled()) {
				list.add(new CheckItem(context.getString(R.string.checkconnection_check_source_event), FeatureFlags.eventsUrl()));
			}
			if (FeatureFlags.limitsEnabled()) {
				list.add(new CheckItem(context.getString(R.string.checkconnection_check_source_limits), FeatureFlags.limitsUrl()));
			}
		}
		return list;
	}

	ArrayList  buildUpdateItems() {
		Context context = getActivity();
		ArrayList<CheckItem> list = new ArrayList<>();
		// Builds items only when updates are on, the activity is present and a server url exists;
		// isAdded is not checked here.
		if (FeatureFlags.updatesEnabled() && context != null && FeatureFlags.serverUrl() != null) {
			list.add(new CheckItem(context.getString(R.string.checkconnection_check_updates)));
			list.add(new CheckItem(context.getString(R.string.checkconnection_server), FeatureFlags.serverUrl()));
		}
		return list;
	}

	/**
	 * Describes the build contacts file, then five logo entries from the stored contact data. An
	 * empty logo field becomes a text line naming a default file name, shown through
	 * brandOrDefault; a set field becomes a url item that ReportTask probes.
	 */
	ArrayList  buildContactItems() {
		Context context = getActivity();
		ArrayList<CheckItem> list = new ArrayList<>();
		if (isAdded() && context != null) {
			list.add(new CheckItem(context.getString(R.string.checkconnection_contacts)));
			File source = StorageUtils.getSourceFile("rawcontacts.json");
			if (source != null) {
				list.add(new CheckItem(CheckItemType.delimetertext, context.getString(R.string.checkconnection_contacts_build), new String[]{brandOrDefault(context, canonicalPath(source)) + fileInfo(source)}));
			}

			list.add(new CheckItem(context.getString(R.string.checkconnection_contacts_build_branding_logos)));

			ContactSource contactSource = ContactSource.load(context);
			if (contactSource != null) {
				if (TextUtils.isEmpty(contactSource.loadingLogo)) {
					list.add(new CheckItem(CheckItemType.delimetertext, context.getString(R.string.checkconnection_build_brand_loading), new String[]{brandOrDefault(context, "\\build_brand_loadingscreen_logo.png")}));
				} else {
					list.add(new CheckItem(context.getString(R.string.checkconnection_build_brand_loading), contactSource.loadingLogo));
				}

				if (TextUtils.isEmpty(contactSource.brandScreenLogo)) {
					list.add(new CheckItem(CheckItemType.delimetertext, context.getString(R.string.checkconnection_build_brandname_logo), new String[]{brandOrDefault(context, "\\build_brandname_contactscreen_logo.png")}));
				} else {
					list.add(new CheckItem(context.getString(R.string.checkconnection_build_brandname_logo), contactSource.brandScreenLogo));
				}

				if (TextUtils.isEmpty(contactSource.legalLogo)) {
					list.add(new CheckItem(CheckItemType.delimetertext, context.getString(R.string.checkconnection_build_legalname_logo), new String[]{brandOrDefault(context, "\\build_legalname_contactscreen_logo.png")}));
				} else {
					list.add(new CheckItem(context.getString(R.string.checkconnection_build_legalname_logo), contactSource.legalLogo));
				}

				if (TextUtils.isEmpty(contactSource.brandLogo)) {
					list.add(new CheckItem(CheckItemType.delimetertext, context.getString(R.string.checkconnection_build_brand_logo), new String[]{brandOrDefault(context, "\\build_brand_mainscreen_logo.png")}));
				} else {
					list.add(new CheckItem(context.getString(R.string.checkconnection_build_brand_logo), contactSource.brandLogo));
				}

				if (TextUtils.isEmpty(contactSource.brandLogoText)) {
					list.add(new CheckItem(CheckItemType.delimetertext, context.getString(R.string.checkconnection_build_brand_text_logo), new String[]{brandOrDefault(context, "\\build_brand_mainscreen_logotext.png")}));
				} else {
					list.add(new CheckItem(context.getString(R.string.checkconnection_build_brand_text_logo), contactSource.brandLogoText));
				}
			} else {
				list.add(notDefinedItem(context));
			}
		}
		return list;
	}

	/**
	 * ReportTask picks how to render each item by this type.
	 */
	@SuppressWarnings("WeakerAccess")
	enum CheckItemType {title, subtitle, text, textvalue, delimetertext, url, urlOne, newline}

	/**
	 * Called on the UI thread with a CheckTask's collected items.
	 */
	interface ResultListener {
		void onResult(ArrayList<CheckItem> items);
	}

	@SuppressWarnings("WeakerAccess")
	static class CheckItem {
		CheckItemType type;
		String title;
		String[] values;
		boolean showTitle;
		boolean oneUrl;

		CheckItem(CheckItemType type, String title, String[] values) {
			this.type = type;
			this.title = title;
			this.values = values;
			this.showTitle = false;
			this.oneUrl = false;
		}

		CheckItem(String group) {
			this(CheckItemType.title, group, null);
		}

		CheckItem(CheckItemType type, String title) {
			this(type, title, null);
		}

		CheckItem(String title, String value, boolean oneText) {
			this(CheckItemType.url, title, new String[]{value});
			showTitle = true;
			oneUrl = oneText;
		}

		/**
		 * oneUrl is set only for 1, so passing 2 gives a urlOne item whose value is not resolved
		 * before it is classified.
		 */
		CheckItem(String title, String value, int one) {
			this(CheckItemType.urlOne, title, new String[]{value});
			showTitle = true;
			oneUrl = (one==1);
		}

		CheckItem(String title, String value) {
			this(CheckItemType.url, title, new String[]{value});
			showTitle = true;
		}

		/**
		 * The title stays hidden, so ReportTask prints each url or a running number for it.
		 */
		CheckItem(String title, String[] values) {
			this(CheckItemType.url, title, values);
		}
	}
}
