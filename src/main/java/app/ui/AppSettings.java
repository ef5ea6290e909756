/*
 * Keeps the app's user and build settings in the default SharedPreferences behind static getters
 * and setters, each pair bound to one string key with a fallback often taken from FeatureFlags.
 * Reads go through the guarded get helpers at the end, and writes go through the put helpers,
 * which commit synchronously. The recent-channel lists and the last list type use keys prefixed
 * with the current profile, so setCurrentProfile decides which profile those members see. Some
 * setters also act: they flag a UI refresh, restart EPG or playlist work, or merge playlists.
 * checkFeature combines remote flags with partition settings to gate features by numeric id.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import team.anterra.player.ApplicationBase;
import team.anterra.player.channels.ChannelMergeWork;
import team.anterra.player.channels.PlaylistCheckerWork;
import team.anterra.player.epg.works.EpgCheckerWork;
import team.halvatv.android.stb.atvcenter.daily.R;

public class AppSettings {
	/**
	 * The EPG getters and setters below and outside callers share these key names through fields.
	 * The fields are public and not final, so assigning a new string to one moves where that
	 * setting is read and written from then on, and values stored under the old key stay behind.
	 */
	public static String emptyEpgSec = "empty_epg_sec";
	public static String depthEpgPast = "depth_epg_past";
	public static String depthEpgFuture = "depth_epg_future";
	/**
	 * Held only in memory, so it starts false in every new process. setNeedRefreshUi raises it
	 * with a toast and clearNeedRefreshUi lowers it. The setters that change fonts, capitals or
	 * menu transparency are the ones that call setNeedRefreshUi.
	 */
	public static boolean needRefreshUi = false;
	/**
	 * Also held only in memory and not written to preferences. The Context arguments of
	 * setRefreshPending and isRefreshPending are not read, so any context, including null, gives
	 * the same value.
	 */
	public static boolean refreshPending = false;
	public static String loadingEpg = "loading_epg";
	public static String depthEpgFuturePriority = "depth_epg_future_priority";
	public static String depthEpgPastPriority = "depth_epg_past_priority";

	/**
	 * Returns the raw stored text: "on" or "off" once setScreenLastActive has run, and "unknown"
	 * before that. This lets callers tell a state that was never recorded from an off state.
	 */
	public static String getScreenLastActiveValue(Context context) {
		return getString(context, "screenlastactive", "unknown");
	}

	public static boolean isScreenLastActive(Context context) {
		// Only the exact text "on" counts, so both "off" and the "unknown" fallback give false.
		return (getString(context, "screenlastactive", "unknown").equals("on"));
	}

	public static void setScreenLastActive(Context context, boolean screenlastactive) {
		// Kept as a string rather than a boolean so that the unwritten third state stays
		// distinguishable in getScreenLastActiveValue.
		putString(context, "screenlastactive", screenlastactive ? "on" : "off");
	}

	/**
	 * Uses the same three-state scheme as the screen value: "on", "off", or "unknown" when the
	 * HDMI state was not stored.
	 */
	public static String getHdmiLastActive(Context context) {
		return getString(context, "hdmilastactive", "unknown");
	}

	public static boolean isHdmiLastActive(Context context) {
		// "unknown" and "off" both read as false here.
		return (getString(context, "hdmilastactive", "unknown").equals("on"));
	}

	public static void setHdmiLastActive(Context context, boolean hdmilastactive) {
		putString(context, "hdmilastactive", hdmilastactive ? "on" : "off");
	}

	/**
	 * The time is committed before PlaylistCheckerWork.checkAll is requested, so each call to this
	 * setter, including through setServerTime, also starts a check of all playlists.
	 */
	public static void setAppStartTime(final Context context, final long time) {
		putLong(context, "time_app_start", time);

		PlaylistCheckerWork.checkAll();
	}

	public static boolean isSplash(final Context context) {
		// Reads false until setIsSplash or one of its aliases, setSplash or setBootHandled, stores
		// a value.
		return getBoolean(context, "issplash", false);
	}

	public static void setIsSplash(final Context context, final boolean isActiony) {
		putBoolean(context, "issplash", isActiony);
	}

	public static void setIsNeedCheck(final Context context, final boolean isneedcheck) {
		// Read back by isNeedCheck, whose fallback is true, so the check stays pending until false
		// is stored here.
		putBoolean(context, "isneedcheck", isneedcheck);
	}

	public static void setIsNeedCheckIp(final Context context, final boolean isneedcheck) {
		// Paired with isNeedCheckIp, which also falls back to true when nothing was stored.
		putBoolean(context, "isneedcheckip", isneedcheck);
	}

	public static boolean isNeedCheckTime(final Context context) {
		// The fallback is true, so on a fresh install a time check counts as pending until
		// setIsNeedCheckTime stores false.
		return getBoolean(context, "isneedchecktime", true);
	}

	public static void setIsNeedCheckTime(final Context context, final boolean isneedchecktime) {
		putBoolean(context, "isneedchecktime", isneedchecktime);
	}

	public static boolean isSentryNeedFeedback(final Context context) {
		return getBoolean(context, "sentry_need_feedback", false);
	}

	public static void setSentryNeedFeedback(final Context context, final boolean isneedchecktime) {
		putBoolean(context, "sentry_need_feedback", isneedchecktime);
	}

	public static boolean isInstallApk(final Context context) {
		return getBoolean(context, "isinstallapk", false);
	}

	public static void setInstallApk(final Context context, final boolean isinstallapk) {
		putBoolean(context, "isinstallapk", isinstallapk);
	}

	public static boolean isWideText(final Context context) {
		// FeatureFlags supplies a per-build default that applies only until setWideText stores a
		// value. After that the stored value wins.
		return getBoolean(context, "wide_text", FeatureFlags.wideTextDefault());
	}

	public static void setLocalEpg(final Context context, final boolean local_epg) {
		// A plain write with no UI refresh, unlike the wide-text and capital setters.
		putBoolean(context, "local_epg", local_epg);
	}

	public static void setEpgDetails(final Context context, final boolean epg_details) {
		putBoolean(context, "epg_details", epg_details);
	}

	public static void setNeedRefreshUi() {
		// The flag is raised before the toast is posted. The toast goes through the application
		// context, so this can be called from code that holds no activity. Each call posts the
		// toast again, even when the flag is already set.
		needRefreshUi = true;
		ToastUtils.postWarningRes(ApplicationBase.getAppContext(), R.string.toast_need_refresh_UI);
	}

	public static void clearNeedRefreshUi() {
		needRefreshUi = false;
	}

	public static boolean isNeedRefreshUi() {
		return needRefreshUi;
	}

	public static void setRefreshPending(final Context context, final boolean refresh) {
		// Only the static field changes and nothing is stored, so the value is lost when the
		// process ends.
		refreshPending = refresh;
	}

	public static boolean isRefreshPending(final Context context) {
		return refreshPending;
	}

	public static boolean isNeedCheck(final Context context) {
		// Fallback is true: the check stays pending until false has been stored through
		// setIsNeedCheck.
		return getBoolean(context, "isneedcheck", true);
	}

	public static boolean isNeedCheckIp(final Context context) {
		return getBoolean(context, "isneedcheckip", true);
	}

	public static void setWideText(final Context context, final boolean wide_text) {
		// The new value is committed before setNeedRefreshUi is called, so by the time the refresh
		// toast appears the setting already reads back changed.
		putBoolean(context, "wide_text", wide_text);

		setNeedRefreshUi();
	}

	public static boolean isDescWideText(final Context context) {
		return getBoolean(context, "desc_wide_text", FeatureFlags.descWideTextDefault());
	}

	public static boolean isDescUpperCase(final Context context) {
		return getBoolean(context, "desc_upper_case", FeatureFlags.descUpperCaseDefault());
	}

	public static boolean isUpperCase(final Context context) {
		return getBoolean(context, "upper_case", FeatureFlags.upperCaseDefault());
	}

	public static void setUpperCase(final Context context, final boolean upper_case) {
		// Uses the same write-then-flag order as setWideText. The title, subtitle and
		// description-title variants below follow it too.
		putBoolean(context, "upper_case", upper_case);

		setNeedRefreshUi();
	}

	public static void setWideTextTitle(final Context context, final boolean wide_text) {
		// Each wide-text variant writes its own key, so title, subtitle and description title can
		// differ. All of them ask for a UI refresh.
		putBoolean(context, "wide_text_title", wide_text);

		setNeedRefreshUi();
	}

	public static void setWideTextSubtitle(final Context context, final boolean wide_text) {
		putBoolean(context, "wide_text_subtitle", wide_text);

		setNeedRefreshUi();
	}

	public static void setWideTextDescriptionTitle(final Context context, final boolean wide_text) {
		putBoolean(context, "wide_text_descriptiontitle", wide_text);

		setNeedRefreshUi();
	}

	public static boolean isIgnoreEpgError(final Context context) {
		// The fallback comes from FeatureFlags and holds until setIgnoreEpgError writes the key.
		return getBoolean(context, "ignore_epgerror", FeatureFlags.ignoreEpgErrorDefault());
	}

	public static void setIgnoreEpgError(final Context context, final boolean ignore_epgerror) {
		putBoolean(context, "ignore_epgerror", ignore_epgerror);
	}

	public static boolean isUpperCaseTitle(final Context context) {
		// The fallback is hard-coded to true rather than taken from FeatureFlags, as it is for the
		// subtitle and description-title capitals.
		return getBoolean(context, "upper_case_title", true);
	}

	public static boolean isShowLabels(final Context context) {
		return getBoolean(context, "show_labels", FeatureFlags.showLabelsDefault());
	}

	public static void setShowLabels(final Context context, final boolean show_labels) {
		putBoolean(context, "show_labels", show_labels);
	}

	public static void setUpperCaseTitle(final Context context, final boolean upper_case_title) {
		putBoolean(context, "upper_case_title", upper_case_title);

		setNeedRefreshUi();
	}

	public static boolean isUpperCaseSubtitle(final Context context) {
		return getBoolean(context, "upper_case_subtitle", true);
	}

	public static void setUpperCaseSubtitle(final Context context, final boolean upper_case_subtitle) {
		putBoolean(context, "upper_case_subtitle", upper_case_subtitle);

		setNeedRefreshUi();
	}

	public static boolean isUpperCaseDescriptionTitle(final Context context) {
		return getBoolean(context, "upper_case_descriptiontitle", true);
	}

	public static void setUpperCaseDescriptionTitle(final Context context, final boolean upper_case_descriptiontitle) {
		putBoolean(context, "upper_case_descriptiontitle", upper_case_descriptiontitle);

		setNeedRefreshUi();
	}

	public static void setDescWideText(final Context context, final boolean desc_wide_text) {
		// Unlike the other font setters, the two description setters write without calling
		// setNeedRefreshUi.
		putBoolean(context, "desc_wide_text", desc_wide_text);
	}

	public static void setDescUpperCase(final Context context, final boolean desc_wide_text) {
		// Writes the "desc_upper_case" key that isDescUpperCase reads, with no refresh request.
		putBoolean(context, "desc_upper_case", desc_wide_text);
	}

	public static boolean isStartBoot(final Context context) {
		return getBoolean(context, "start_boot", FeatureFlags.startBootDefault());
	}

	public static void setStartBoot(final Context context, final boolean start_boot) {
		putBoolean(context, "start_boot", start_boot);
	}

	public static boolean isWideTextTitle(final Context context) {
		// The title, subtitle and description-title wide-text readers fall back to true, not to a
		// FeatureFlags value.
		return getBoolean(context, "wide_text_title", true);
	}

	public static boolean isWideTextSubtitle(final Context context) {
		return getBoolean(context, "wide_text_subtitle", true);
	}

	public static boolean isWideTextDescriptionTitle(final Context context) {
		return getBoolean(context, "wide_text_descriptiontitle", true);
	}

	public static boolean isLoadingEpg(final Context context) {
		// Reads through the loadingEpg key field, so reassigning that field changes where this
		// flag lives.
		return getBoolean(context, loadingEpg, false);
	}

	public static void setLoadingEpg(final Context context, final boolean loading_epg) {
		putBoolean(context, loadingEpg, loading_epg);
	}

	public static boolean isLocalEpgShowLang(final Context context) {
		// Both language filters for the local EPG fall back to true, so texts with and without a
		// language are shown until one filter is switched off.
		return getBoolean(context, "local_epg_show_lang", true);
	}

	public static void setLocalEpgShowLang(final Context context, final boolean local_epg_show_lang) {
		putBoolean(context, "local_epg_show_lang", local_epg_show_lang);
	}

	public static boolean isLocalEpgShowNoLang(final Context context) {
		return getBoolean(context, "local_epg_show_nolang", true);
	}

	public static void setLocalEpgShowNoLang(final Context context, final boolean local_epg_show_nolang) {
		putBoolean(context, "local_epg_show_nolang", local_epg_show_nolang);
	}

	public static String getTypeSubLastChannels(Context context) {
		// A per-profile key: with the default profile "root" it becomes
		// "root_typesub_last_channels". The fallback is an empty string.
		return getString(context, getCurrentProfile(context) + "_typesub_last_channels", "");
	}

	public static int getEpgsRefresh(Context context) {
		// getInt returns the FeatureFlags default both when the key is missing and when the key
		// holds another type.
		return getInt(context, "epgs_refresh", FeatureFlags.epgsRefreshDefault());
	}

	public static void setEpgsRefresh(final Context context, final int refresh) {
		// The interval is committed before EpgCheckerWork.restart is called, so a restart follows
		// each change, even when the same value is stored again.
		putInt(context, "epgs_refresh", refresh);

		EpgCheckerWork.restart();
	}

	public static long getDepthEpgPastMillis(final Context context) {
		// Stored in seconds and returned in milliseconds: 3600 stored gives 3600 * 1000L =
		// 3,600,000. The multiplication is done in long, so large second counts do not wrap at int
		// range.
		return getLong(context, depthEpgPast, FeatureFlags.depthEpgPastDefault()) * 1000L;
	}

	public static void setDepthEpgPast(final Context context, final long seconds) {
		// Takes seconds, not milliseconds, to match what the millis getter multiplies back.
		putLong(context, depthEpgPast, seconds);
	}

	public static long getDepthEpgFutureMillis(final Context context) {
		// Uses the same seconds-to-milliseconds scaling as the past depth: 86400 stored gives
		// 86,400,000.
		return getLong(context, depthEpgFuture, FeatureFlags.depthEpgFutureDefault()) * 1000L;
	}

	public static void setDepthEpgFuture(final Context context, final long seconds) {
		putLong(context, depthEpgFuture, seconds);
	}

	public static long getEmptyEpgMillis(final Context context) {
		// Uses the same scaling again: a stored 1800 returns 1,800,000 milliseconds.
		return getLong(context, emptyEpgSec, FeatureFlags.emptyEpgSecDefault()) * 1000L;
	}

	public static void setEmptyEpgSec(final Context context, final long seconds) {
		putLong(context, emptyEpgSec, seconds);
	}

	public static int getPlaylistsRefresh(Context context) {
		return getInt(context, "playlists_refresh", FeatureFlags.playlistsRefreshDefault());
	}

	public static void setPlaylistsRefresh(final Context context, final int refresh) {
		// Like setAppStartTime, this commits first and then asks PlaylistCheckerWork to check all
		// playlists.
		putInt(context, "playlists_refresh", refresh);

		PlaylistCheckerWork.checkAll();
	}

	public static boolean isVoicePreffer(Context context) {
		// Unlike the other FeatureFlags defaults here, this one takes the context, so the fallback
		// can differ per device.
		return getBoolean(context, "voice_preffer", FeatureFlags.voicePrefferDefault(context));
	}

	public static void setVoicePreffer(final Context context, final boolean voice_preffer) {
		putBoolean(context, "voice_preffer", voice_preffer);
	}

	public static boolean isDefPlayerReconnect(Context context) {
		return getBoolean(context, "def_player_reconnect", FeatureFlags.defPlayerReconnectDefault());
	}

	public static boolean isEnableAc3(Context context) {
		return getBoolean(context, "enable_ac3", FeatureFlags.enableAc3Default());
	}

	public static Integer getCountLastChannels(Context context) {
		// Per-profile, with a fallback of 10. The result is boxed into an Integer.
		return getInt(context, getCurrentProfile(context) + "_count_last_channels", 10);
	}

	public static String getTimeZoneId(final Context context) {
		// getTimeZoneDisplayName treats an empty id as the system zone.
		return getString(context, "time_timezone", FeatureFlags.timeZoneDefault());
	}

	public static void setTimeZoneId(final Context context, final String timezone) {
		// The time zone manager is reset before the new id is committed.
		ApplicationBase.getTimeZoneManager().reset();

		putString(context, "time_timezone", timezone);
	}

	public static String getTimeZoneDisplayName(final Context context) {
		// Resolves the stored id to a label. A non-empty id gives the zone's display name, a space
		// and the offset formatted by DateTimeUtils. An empty or null id gives the system_value
		// resource string.
		String timeZoneId = getTimeZoneId(context);

		if (!TextUtils.isEmpty(timeZoneId)) {
			// TimeZone.getTimeZone returns GMT for an id it does not know, so a stored unknown id
			// shows as GMT rather than failing.
			TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
			// The offset is taken at the current instant, so for a zone with daylight saving the
			// shown offset follows the season.
			return timeZone.getDisplayName().concat(" ")
					.concat(DateTimeUtils.formatOffset(timeZone.getOffset(Calendar.getInstance().getTimeInMillis())));
		}

		return context.getString(R.string.system_value);
	}

	public static void setCountLastChannels(Context context, int count) {
		// Written under the current profile's prefix, so each profile keeps its own count.
		putInt(context, getCurrentProfile(context) + "_count_last_channels", count);
	}

	public static boolean isReconnectEnabled(Context context) {
		// The key comes from ConfigKeys.RECONNECT rather than a literal; setReconnectEnabled
		// writes the same constant.
		return getBoolean(context, ConfigKeys.RECONNECT, FeatureFlags.reconnectKeyDefault());
	}

	public static void setLoadingScreenShowAppName(Context context, boolean LoadingScreenShowAppName) {
		putBoolean(context, "loadingscreen_show_app_name", LoadingScreenShowAppName);
	}

	public static boolean isLoadingScreenShowAppName(Context context) {
		return getBoolean(context, "loadingscreen_show_app_name", FeatureFlags.loadingscreenShowAppNameDefault());
	}

	public static void setLoadingScreenShowAppVer(Context context, boolean LoadingScreenShowAppVer) {
		putBoolean(context, "loadingscreen_show_app_ver", LoadingScreenShowAppVer);
	}

	public static boolean isLoadingScreenShowAppVer(Context context) {
		return getBoolean(context, "loadingscreen_show_app_ver", FeatureFlags.loadingscreenShowAppVerDefault());
	}

	public static PlayerType getDefPlayer(Context context) {
		// The stored key is mapped with PlayerType.byKey and then checked with
		// FeatureFlags.isPlayerValid. A stored player that this check rejects yields
		// FeatureFlags.defaultPlayer(), and the stored value is left in place.
		PlayerType player = PlayerType.byKey(getString(context, "def_player", FeatureFlags.defaultPlayerKey()));

		if (FeatureFlags.isPlayerValid(player)) {
			return player;
		} else {
			return FeatureFlags.defaultPlayer();
		}
	}

	public static void setDefPlayer(final Context context, final PlayerType player) {
		// Stores the player's key string, so player must not be null.
		putString(context, "def_player", player.getKey());
	}

	public static void setDefPlayerReconnect(final Context context, final boolean def_player_reconnect) {
		putBoolean(context, "def_player_reconnect", def_player_reconnect);
	}

	public static void setReconnectEnabled(final Context context, final boolean is_reconnect) {
		putBoolean(context, ConfigKeys.RECONNECT, is_reconnect);
	}

	public static void setEnableAc3(final Context context, final boolean enable_ac3) {
		putBoolean(context, "enable_ac3", enable_ac3);
	}

	public static void setPlaylistTypeLastChannels(final Context context, final int id, final String name, final String sub) {
		// The type id, name and sub-list go under three per-profile keys in three separate
		// commits, and the profile name is read again for each key.
		putInt(context, getCurrentProfile(context) + "_typeid_last_channels", id);
		putString(context, getCurrentProfile(context) + "_typename_last_channels", name);
		putString(context, getCurrentProfile(context) + "_typesub_last_channels", sub);
	}

	public static String getTypeNameLastChannels(Context context) {
		return getString(context, getCurrentProfile(context) + "_typename_last_channels", "");
	}

	public static Integer getTypeIdLastChannels(Context context) {
		// The fallback type id is 1, the same value refreshChannelsMode resets to.
		return getInt(context, getCurrentProfile(context) + "_typeid_last_channels", 1);
	}

	public static String getAngleExtendedClockOnPlayer(Context context) {
		// The stored text is matched against the position names in applyTextPosition, such as
		// "top" or "bottomleft". Any other text leaves the clock view's layout unchanged there.
		return getString(context, "angle_extended_clock_on_player", FeatureFlags.angleExtendedClockOnPlayerDefault());
	}

	public static void setAngleExtendedClock(final Context context, final String angle) {
		// A plain write: applyTextPosition must be called again for a view already on screen to
		// move.
		putString(context, "angle_extended_clock_on_player", angle);
	}

	public static boolean isShowExtendedClockOnPlayer(final Context context) {
		return getBoolean(context, "show_extended_clock_on_player", FeatureFlags.showExtendedClockOnPlayerDefault());
	}

	public static void setShowExtendedClockOnPlayer(final Context context, final boolean show) {
		putBoolean(context, "show_extended_clock_on_player", show);
	}

	public static Integer getHttpTimeout(Context context) {
		// A boxed Integer read with a FeatureFlags fallback. A value stored with another type also
		// gives the fallback.
		return getInt(context, "http_timeout", FeatureFlags.httpTimeoutDefault());
	}

	public static void setHttpTimeout(final Context context, final Integer http_timeout) {
		putInt(context, "http_timeout", http_timeout);
	}

	public static String getCheckConnectionUrl(final Context context) {
		return getString(context, "checkconnection_url", FeatureFlags.checkConnectionUrlDefault());
	}

	public static void setCheckConnectionUrl(final Context context, final String checkconnection_url) {
		putString(context, "checkconnection_url", checkconnection_url);
	}

	public static String getAgeLimitSystem(Context context) {
		return getString(context, "agelimit_system", FeatureFlags.ageLimitSystemDefault());
	}

	public static void setAgeLimitSystem(final Context context, final String agelimit_system) {
		putString(context, "agelimit_system", agelimit_system);
	}

	@NonNull
	public static ArrayList<String> getLastChannels(Context context) {
		// The list starts empty, so the @NonNull promise holds when the context is null or the
		// current profile has no saved list.
		ArrayList<String> list = new ArrayList<>();

		// The presence of the ids key gates the read. The URL and number lists use the same test,
		// so all three lists come from a save by saveLastChannels.
		if (context != null && hasProfileLastChannels(context, getCurrentProfile(context))) {
			String json = getString(context, getCurrentProfile(context) + "_last_channels", null);

			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic type ArrayList<String>, which
			// Gson needs because the element type is erased at run time.
			Type listType = new TypeToken<ArrayList<String>>() {
			}.getType();
			list = gson.fromJson(json, listType);
		}

		return list;
	}

	public static void saveLastChannels(Context context, ArrayList<SourceInfo> sources) {
		// The three parallel lists are built in one pass, so index i in the ids, URLs and numbers
		// refers to the same source.
		ArrayList<String> ids = new ArrayList<>();
		ArrayList<String> urls = new ArrayList<>();
		ArrayList<String> nums = new ArrayList<>();

		for (SourceInfo source : sources) {
			// Null entries are skipped in all three lists at once, so positions stay aligned. For
			// example, sources [A(id 7), null, B(id 9)] give ids ["7", "9"], with their URLs and
			// numbers at the same positions.
			if (source != null) {
				ids.add(String.valueOf(source.getId()));
				urls.add(source.getUrl());
				nums.add(source.getNum());
			}
		}

		Gson gson = new Gson();

		// Written first of the three keys. hasProfileLastChannels checks only this key, so an
		// empty input still creates it as "[]".
		putString(context, getCurrentProfile(context) + "_last_channels", (gson.toJson(ids)));
		putString(context, getCurrentProfile(context) + "_last_channels_url", (gson.toJson(urls)));
		putString(context, getCurrentProfile(context) + "_last_channels_num", (gson.toJson(nums)));
	}

	public static void setCurrentProfile(Context context, String currentProfile) {
		// The profile name prefixes every per-profile key, so after this call the recent lists,
		// the count and the last list type are read for the new profile.
		putString(context, "profile_current", currentProfile);
	}

	public static String getCurrentProfile(Context context) {
		// The fallback is "root", so keys written before any profile was chosen carry the "root_"
		// prefix.
		return getString(context, "profile_current", "root");
	}

	public static boolean hasProfileLastChannels(Context context, String profile) {
		// Tests only the ids key: for profile "kids" it checks "kids_last_channels".
		return hasKey(context, profile + "_last_channels");
	}

	@NonNull
	public static ArrayList<String> getLastChannelsUrl(Context context) {
		ArrayList<String> list = new ArrayList<>();

		if (context != null && hasProfileLastChannels(context, getCurrentProfile(context))) {
			// The URL list is read only after the ids key was found, so a URL key without an ids
			// key is not read.
			String json = getString(context, getCurrentProfile(context) + "_last_channels_url", null);

			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<String>>() {
			}.getType();
			list = gson.fromJson(json, listType);
		}

		return list;
	}

	@NonNull
	public static ArrayList<String> getLastChannelsNum(Context context) {
		ArrayList<String> list = new ArrayList<>();

		if (context != null && hasProfileLastChannels(context, getCurrentProfile(context))) {
			// Uses the same gate on the ids key as getLastChannels, and reads the numbers list
			// from the profile's "_last_channels_num" key.
			String json = getString(context, getCurrentProfile(context) + "_last_channels_num", null);

			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<String>>() {
			}.getType();
			list = gson.fromJson(json, listType);
		}

		return list;
	}

	public static Boolean isCheckConnectionGen(final Context context) {
		// Returns a boxed Boolean, so callers compare it as an object or unbox it.
		return getBoolean(context, "checkconnection_gen", FeatureFlags.checkConnectionGenDefault());
	}

	public static void setCheckConnectionGen(final Context context, final boolean checkconnection_gen) {
		putBoolean(context, "checkconnection_gen", checkconnection_gen);
	}

	public static boolean isShowAudiotrackIcon(final Context context) {
		// The icon toggles here only store the user's choice. isAudioTrackShown and the other
		// ...Shown methods combine them with what the source supports.
		return getBoolean(context, "show_audiotrack_icon", FeatureFlags.showAudiotrackIconDefault());
	}

	public static void setShowAudiotrackIcon(final Context context, final boolean show_audiotrack_icon) {
		putBoolean(context, "show_audiotrack_icon", show_audiotrack_icon);
	}

	public static boolean isShowSubtitleIcon(final Context context) {
		return getBoolean(context, "show_subtitle_icon", FeatureFlags.showSubtitleIconDefault());
	}

	public static void setShowSubtitleIcon(final Context context, final boolean show_subtitle_icon) {
		putBoolean(context, "show_subtitle_icon", show_subtitle_icon);
	}

	public static boolean isShowTeletextIcon(final Context context) {
		return getBoolean(context, "show_teletext_icon", FeatureFlags.showTeletextIconDefault());
	}

	public static void setShowTeletextIcon(final Context context, final boolean show_teletext_icon) {
		putBoolean(context, "show_teletext_icon", show_teletext_icon);
	}

	public static boolean isShowParentControlIcon(final Context context) {
		return getBoolean(context, "show_parentcontrol_icon", FeatureFlags.showParentControlIconDefault());
	}

	public static void setShowParentControlIcon(final Context context, final boolean show_parentcontrol_icon) {
		putBoolean(context, "show_parentcontrol_icon", show_parentcontrol_icon);
	}

	public static boolean isShowAdsIcon(final Context context) {
		return getBoolean(context, "show_ads_icon", FeatureFlags.showAdsIconDefault());
	}

	public static void setShowAdsIcon(final Context context, final boolean show_ads_icon) {
		putBoolean(context, "show_ads_icon", show_ads_icon);
	}

	public static boolean isShowActionIcon(final Context context) {
		return getBoolean(context, "show_action_icon", FeatureFlags.showActionIconDefault());
	}

	public static void setShowActionIcon(final Context context, final boolean show_action_icon) {
		putBoolean(context, "show_action_icon", show_action_icon);
	}

	public static boolean isShowCatchupIcon(final Context context) {
		return getBoolean(context, "show_catchup_icon", FeatureFlags.showCatchupIconDefault());
	}

	public static void setShowCatchupIcon(final Context context, final boolean show_catchup_icon) {
		putBoolean(context, "show_catchup_icon", show_catchup_icon);
	}

	public static String getWebBrowserHomepage(final Context context) {
		// The built-in browser's homepage and user agent each fall back to a FeatureFlags value.
		return getString(context, "webbrowser_homepage", FeatureFlags.webBrowserHomepageDefault());
	}

	public static void setWebBrowserHomepage(final Context context, final String webbrowser_homepage) {
		putString(context, "webbrowser_homepage", webbrowser_homepage);
	}

	public static String getWebBrowserUserAgent(final Context context) {
		return getString(context, "webbrowser_useragent", FeatureFlags.webBrowserUserAgentDefault());
	}

	public static String getPlayerUserAgentOrDefault(Context context) {
		// A null or empty stored agent, including an empty FeatureFlags default, is replaced by a
		// fixed name. The replacement is only returned, not stored.
		String playerUserAgent = getPlayerUserAgent(context);

		if (!TextUtils.isEmpty(playerUserAgent)) {
			return playerUserAgent;
		} else {
			return "ATVCenter";
		}
	}

	/**
	 * If user agent not set - use the "by build" label
	 */
	public static String getPlayerUserAgentOrBuild(Context context) {
		String agent = getPlayerUserAgent(context);

		if (TextUtils.isEmpty(agent)) {
			// The localized label is returned in place of the agent, and nothing is stored.
			agent = context.getString(R.string.by_build);
		}

		return agent;
	}

	public static void setPlayerUserAgent(Context context, String agent) {
		putString(context, "player_useragent", agent);
	}

	public static String getPlayerUserAgent(Context context) {
		// Feeds both getPlayerUserAgentOrDefault and getPlayerUserAgentOrBuild, which differ only
		// in what they return for an empty value.
		return getString(context, "player_useragent", FeatureFlags.playerUserAgentDefault());
	}

	public static String getWebBrowserUserAgentOrDefault(Context context) {
		// Applies the same empty-to-fixed-name rule as the player agent, here for the browser
		// agent.
		String webbrowserUserAgent = getWebBrowserUserAgent(context);

		if (!TextUtils.isEmpty(webbrowserUserAgent)) {
			return webbrowserUserAgent;
		} else {
			return "ATVCenter";
		}
	}

	public static void setWebBrowserUserAgent(final Context context, final String webbrowser_useragent) {
		putString(context, "webbrowser_useragent", webbrowser_useragent);
	}

	public static boolean isExternalBrowser(final Context context) {
		// The fallback is true only when the build both allows an external browser and defaults to
		// it. A stored value is returned as is, even when the build does not allow an external
		// browser.
		return getBoolean(context, "external_browser", FeatureFlags.externalBrowserAllowed() && FeatureFlags.externalBrowserDefault());
	}

	public static boolean isHideNavigationBar(final Context context) {
		// A plain read with a FeatureFlags fallback. setHideNavigationBar writes the same key
		// without further action.
		return getBoolean(context, "hide_navigation_bar", FeatureFlags.hideNavigationBarDefault());
	}

	public static void setHideNavigationBar(final Context context, final boolean hide_navigation_bar) {
		putBoolean(context, "hide_navigation_bar", hide_navigation_bar);
	}

	public static void setExternalBrowser(final Context context, final boolean external_browser) {
		putBoolean(context, "external_browser", external_browser);
	}

	public static boolean isExternalBrowserStopPlayer(final Context context) {
		return getBoolean(context, "external_browser_stopplayer", FeatureFlags.externalBrowserStopPlayerDefault());
	}

	public static void setExternalBrowserStopPlayer(final Context context, final boolean external_browser) {
		putBoolean(context, "external_browser_stopplayer", external_browser);
	}

	public static boolean isShowPartitionChannels(final Context context) {
		// Each partition toggle reads its own key with its own FeatureFlags fallback. checkFeature
		// also reads these toggles for the partition feature ids.
		return getBoolean(context, "show_partition_channels", FeatureFlags.showPartitionChannelsDefault());
	}

	public static void setShowPartitionChannels(final Context context, final boolean show) {
		putBoolean(context, "show_partition_channels", show);
	}

	public static boolean isShowPartitionMovies(final Context context) {
		return getBoolean(context, "show_partition_movies", FeatureFlags.showPartitionMoviesDefault());
	}

	public static void setShowPartitionMovies(final Context context, final boolean show) {
		putBoolean(context, "show_partition_movies", show);
	}

	public static boolean isShowPartitionCollections(final Context context) {
		return getBoolean(context, "show_partition_collections", FeatureFlags.showPartitionCollectionsDefault());
	}

	public static void setShowPartitionCollections(final Context context, final boolean show) {
		putBoolean(context, "show_partition_collections", show);
	}

	public static boolean isShowPartitionApps(final Context context) {
		return getBoolean(context, "show_partition_apps", FeatureFlags.showPartitionAppsDefault());
	}

	public static void setShowPartitionApps(final Context context, final boolean show) {
		putBoolean(context, "show_partition_apps", show);
	}

	public static boolean isShowPartitionPages(final Context context) {
		return getBoolean(context, "show_partition_pages", FeatureFlags.showPartitionPagesDefault());
	}

	public static void setShowPartitionPages(final Context context, final boolean show) {
		putBoolean(context, "show_partition_pages", show);
	}

	public static boolean isShowPartitionSettings(final Context context) {
		return getBoolean(context, "show_partition_settings", FeatureFlags.showPartitionSettingsDefault());
	}

	public static void setShowPartitionSettings(final Context context, final boolean show) {
		putBoolean(context, "show_partition_settings", show);
	}

	public static boolean isShowPartitionBrowser(final Context context) {
		return getBoolean(context, "show_partition_browser", FeatureFlags.showPartitionBrowserDefault());
	}

	public static void setShowPartitionBrowser(final Context context, final boolean show) {
		putBoolean(context, "show_partition_browser", show);
	}

	public static boolean isAnyPartitionShown(final Context context) {
		// Returns true as soon as one of the seven partitions is shown. The || chain stops at the
		// first true, so the later keys are not read then.
		return isShowPartitionChannels(context) || isShowPartitionMovies(context) || isShowPartitionCollections(context) || isShowPartitionApps(context) || isShowPartitionPages(context)
				|| isShowPartitionBrowser(context) || isShowPartitionSettings(context);
	}

	public static void setShowChannelNextEpg(final Context context, final boolean show_channelnextepg) {
		putBoolean(context, "show_channelnextepg", show_channelnextepg);
	}

	public static void setShowGroupByChannels(final Context context, final boolean show) {
		putBoolean(context, "show_groupbychannels", show);
	}

	public static void setShowGroupChannelsByGroup(final Context context, final boolean show) {
		putBoolean(context, "show_groupchannels_bygroup", show);
	}

	public static void setFocusFulllist(final Context context, final boolean ffl) {
		putBoolean(context, "focus_fulllist", ffl);
	}

	public static void setShowChannelNextEpgInfo(final Context context, final boolean show_channelnextepgInfo) {
		putBoolean(context, "show_channelnextepgInfo", show_channelnextepgInfo);
	}

	public static void setShowChannelAction(final Context context, final boolean show_channelaction) {
		putBoolean(context, "show_channelaction", show_channelaction);
	}

	/**
	 * Ignored when the source is null or its id is blank after trimming. The id is stored
	 * untrimmed.
	 */
	public static void setLastChannel(final Context context, final SourceInfo last_channel, final boolean skipUpdate) {
		if (last_channel != null && !TextUtils.isEmpty(String.valueOf(last_channel.getId()).trim())) {
			// The id is turned into text with String.valueOf, so a numeric id 12 is stored as
			// "12".
			putString(context, "last_channel", String.valueOf(last_channel.getId()));
		}
	}

	public static String getLastChannel(final Context context) {
		// Returns an empty string when no channel was stored.
		return getString(context, "last_channel", "");
	}

	public static void removeLastChannel(final Context context, final SourceInfo source) {
		// The stored id is not compared with source: any non-null source with a non-null context
		// clears the key.
		if (source != null && context != null) {
			removeKey(context, "last_channel");
		}
	}

	public static boolean hasLastChannel(final Context context) {
		// Returns true while the key exists, even if it holds an empty string.
		return hasKey(context, "last_channel");
	}

	public static boolean isFocusFulllist(final Context context) {
		// These channel-list readers mirror the setters above, each with its own FeatureFlags
		// fallback.
		return getBoolean(context, "focus_fulllist", FeatureFlags.focusFulllistDefault());
	}

	public static boolean isShowGroupChannelsByGroup(final Context context) {
		return getBoolean(context, "show_groupchannels_bygroup", FeatureFlags.showGroupChannelsByGroupDefault());
	}

	public static boolean isShowGroupLast(final Context context) {
		// The fallback is hard-coded to true.
		return getBoolean(context, "show_groupLast", true);
	}

	public static void setShowGroupLast(final Context context, final boolean show_groupLast) {
		putBoolean(context, "show_groupLast", show_groupLast);
	}

	public static boolean isShowGroupByChannels(final Context context) {
		return getBoolean(context, "show_groupbychannels", FeatureFlags.showGroupByChannelsDefault());
	}

	public static boolean isShowChannelNextEpgInfo(final Context context) {
		return getBoolean(context, "show_channelnextepgInfo", FeatureFlags.showChannelNextEpgInfoDefault());
	}

	public static boolean isShowChannelNextEpg(final Context context) {
		return getBoolean(context, "show_channelnextepg", FeatureFlags.showChannelNextEpgDefault());
	}

	public static boolean isShowChannelAction(final Context context) {
		return getBoolean(context, "show_channelaction", FeatureFlags.showChannelActionDefault());
	}

	// Source lists put the source's visual id before its name while this is on, as EPG source lists do.
	public static boolean isShowSourceNumber(final Context context) {
		// The answer follows the debug-messages setting, through isShowSourcePrefix.
		return isShowSourcePrefix(context);
	}

	public static boolean isEpgDetails(final Context context) {
		// Also read by isShowDetails and isDetailsEnabled.
		return getBoolean(context, "epg_details", FeatureFlags.epgDetailsDefault());
	}

	public static boolean isEpgList(final Context context) {
		return getBoolean(context, "epg_list", FeatureFlags.epgListDefault());
	}

	public static boolean isLocalEpg(final Context context) {
		return getBoolean(context, "local_epg", FeatureFlags.localEpgDefault());
	}

	public static void setEpgList(final Context context, final boolean epg_list) {
		putBoolean(context, "epg_list", epg_list);
	}

	public static void setNavigationMenu(final Context context, final PanelMode navigation_menu) {
		// Stores the mode's key, which getNavigationMenu maps back with PanelMode.getInstance.
		putString(context, "navigation_menu", navigation_menu.getKey());
	}

	public static PanelMode getNavigationMenu(final Context context) {
		// The fallback key comes from FeatureFlags.programsListKey, which applies while no menu
		// mode has been stored.
		return PanelMode.getInstance(getString(context, "navigation_menu", FeatureFlags.programsListKey()));
	}

	public static void setNavigationOk(final Context context, final SidebarMode navigation_ok) {
		putString(context, "navigation_ok", navigation_ok.getKey());
	}

	public static SidebarMode getNavigationOk(final Context context) {
		// Each direction and button keeps its own key and mode type, and each takes its fallback
		// key from FeatureFlags.
		return SidebarMode.getInstance(getString(context, "navigation_ok", FeatureFlags.navigationOkDefault()));
	}

	public static void setNavigationLeft(final Context context, final DpadLeftMode navigation_left) {
		putString(context, "navigation_left", navigation_left.getKey());
	}

	public static DpadLeftMode getNavigationLeft(final Context context) {
		// The left direction falls back to FeatureFlags.volumeDownKey.
		return DpadLeftMode.getInstance(getString(context, "navigation_left", FeatureFlags.volumeDownKey()));
	}

	public static void setNavigationRight(final Context context, final DpadMode navigation_right) {
		putString(context, "navigation_right", navigation_right.getKey());
	}

	public static DpadMode getNavigationRight(final Context context) {
		return DpadMode.getInstance(getString(context, "navigation_right", FeatureFlags.navigationRightDefault()));
	}

	public static void setNavigationUp(final Context context, final DpadUpMode navigation_up) {
		putString(context, "navigation_up", navigation_up.getKey());
	}

	public static DpadUpMode getNavigationUp(final Context context) {
		return DpadUpMode.getInstance(getString(context, "navigation_up", FeatureFlags.navigationUpDefault()));
	}

	public static void setNavigationDown(final Context context, final DpadUpDownMode navigation_down) {
		putString(context, "navigation_down", navigation_down.getKey());
	}

	public static DpadUpDownMode getNavigationDown(final Context context) {
		return DpadUpDownMode.getInstance(getString(context, "navigation_down", FeatureFlags.navigationDownDefault()));
	}

	public static void setNavigationBack(final Context context, final ButtonAction navigation_back) {
		putString(context, "navigation_back", navigation_back.getKey());
	}

	public static ButtonAction getNavigationBack(final Context context) {
		return ButtonAction.getInstance(getString(context, "navigation_back", FeatureFlags.navigationBackDefault()));
	}

	public static void setProfileMasterPass(final Context context, final String profile_master_pass) {
		// Stored in preferences as the given string.
		putString(context, "profile_master_pass", profile_master_pass);
	}

	public static String getProfileMasterPass(final Context context) {
		return getString(context, "profile_master_pass", FeatureFlags.profileMasterPassDefault());
	}

	public static void setProfileMasterPassEnabled(final Context context, final boolean enable) {
		putBoolean(context, "profile_master_pass_enable", enable);
	}

	public static boolean isProfileMasterPassEnabled(Context context) {
		// Whether the master password is asked for is kept separately from the password itself.
		// The root password below follows the same split.
		return getBoolean(context, "profile_master_pass_enable", FeatureFlags.profileMasterPassEnableDefault());
	}

	public static String getProfileRootPass(final Context context) {
		return getString(context, "profile_root_pass", FeatureFlags.profileRootPassDefault());
	}

	public static void setProfileRootPass(final Context context, final String pass) {
		putString(context, "profile_root_pass", pass);
	}

	public static void setProfileRootPassEnable(final Context context, final boolean enable) {
		putBoolean(context, "profile_root_pass_enable", enable);
	}

	public static boolean isProfileRootPassEnabled(final Context context) {
		return getBoolean(context, "profile_root_pass_enable", FeatureFlags.profileRootPassEnableDefault());
	}

	public static PlayerType getSourcePlayer(Context context, SourceInfo source) {
		// Looks up "player_<id>" with the default player's key as fallback, so a source without
		// its own choice follows getDefPlayer. Unlike in getDefPlayer, a stored per-source key is
		// not checked with FeatureFlags.isPlayerValid.
		return PlayerType.byKey(getString(context, playerKey(source), getDefPlayer(context).getKey()));
	}

	public static boolean isPlayerSetByKey(Context context, SourceInfo source) {
		// Returns true only when a per-source player was stored for this source's id.
		return hasKey(context, playerKey(source));
	}

	public static void setSourcePlayer(final Context context, SourceInfo source, PlayerType player) {
		putString(context, playerKey(source), player.getKey());
	}

	public static String playerKey(SourceInfo info) {
		// Starts empty and stays empty for a null source.
		String playerKey = "";

		if (info != null) {
			// Built from the numeric id: id 42 gives "player_42".
			playerKey = "player_" + info.getId();
		}

		return playerKey;
	}

	public static void setUserAgent(final Context context, SourceInfo source, String agent) {
		// Keyed by the source key through userAgentKey, not by the id as the player choice is, so
		// the source must not be null.
		putString(context, userAgentKey(source), agent);
	}

	public static boolean removePlayer(final Context context, SourceInfo source) {
		// Returns the commit result from removeKey, or false if the context cannot be used.
		return removeKey(context, playerKey(source));
	}

	public static boolean removeUserAgent(final Context context, SourceInfo source) {
		return removeKey(context, userAgentKey(source));
	}

	public static boolean hasUserAgent(Context context, SourceInfo source) {
		return hasKey(context, userAgentKey(source));
	}

	public static String getPlayerAspectValue(Context context, SourceInfo source) {
		return getString(context, userAgentKey(source), "");
	}

	public static String getLang(Context context) {
		return getString(context, "lang", FeatureFlags.langDefault());
	}

	public static void setLang(final Context context, final String lang) {
		putString(context, "lang", lang);
	}

	public static String getLangName(Context context) {
		// The two resource arrays are parallel: the index of the current language in the values
		// array picks the name at the same index.
		try {
			String[] langValues = context.getResources().getStringArray(R.array.set_language_values);
			String[] langNames = context.getResources().getStringArray(R.array.set_language);
			// AndroidUtils.indexOfValue gets 0 as its last argument. Any exception, such as an
			// array missing from resources or an index past the end of the names, falls to the
			// catch and gives the not_define label.
			return langNames[AndroidUtils.indexOfValue(langValues, getLang(context), 0)];
		} catch (Exception e) {
			e.printStackTrace();
			return context.getString(R.string.not_define);
		}
	}

	public static String getLocalEpgLang(Context context) {
		// Returns the raw stored value, LANG_AUTO included. getEffectiveLocalEpgLang is what
		// resolves it.
		return getString(context, "local_epg_lang", Constants.LANG_AUTO);
	}

	/**
	 * LANG_AUTO resolves to the app language. An empty app language, or an empty stored value,
	 * falls back to DeviceInfo.getLanguage.
	 */
	public static String getEffectiveLocalEpgLang(Context context) {
		final String localEpgLang = getString(context, "local_epg_lang", Constants.LANG_AUTO);
		// Example: with LANG_AUTO stored and app language "de", the result is "de". With "fr"
		// stored, the result is "fr" whatever the app language.
		if (localEpgLang.equals(Constants.LANG_AUTO)) {
			final String language = getLang(context);
			if (language.isEmpty()) {
				return DeviceInfo.getLanguage(context);
			} else {
				return getLang(context);
			}
		} else if (localEpgLang.isEmpty()) {
			return DeviceInfo.getLanguage(context);
		} else {
			return localEpgLang;
		}
	}

	public static void setLocalEpgLang(final Context context, final String localEpgLang) {
		// Storing LANG_AUTO makes the EPG follow the app language again.
		putString(context, "local_epg_lang", localEpgLang);
	}

	public static boolean isShowPlayer(final Context context) {
		return getBoolean(context, "show_player", FeatureFlags.showPlayerDefault());
	}

	public static void setShowPlayer(final Context context, final boolean show_player) {
		putBoolean(context, "show_player", show_player);
	}

	public static boolean isShowApp(final Context context) {
		return getBoolean(context, "show_app", FeatureFlags.showAppDefault());
	}

	public static void setShowApp(final Context context, final boolean show_app) {
		putBoolean(context, "show_app", show_app);
	}

	public static float getBlackScreen(final Context context) {
		// Stored as a float. The FeatureFlags default is cast to float, and a value stored with
		// another type gives that default.
		return getFloat(context, "blackscreen", (float) FeatureFlags.blackscreenDefault());
	}

	public static void setBlackScreen(final Context context, final float blackScreenOpacity) {
		putFloat(context, "blackscreen", blackScreenOpacity);
	}

	public static boolean isShowExtendedTime(final Context context) {
		return getBoolean(context, "show_extended_time", FeatureFlags.showExtendedTimeDefault());
	}

	public static void setShowExtendedTime(final Context context, final boolean show_extended_time) {
		putBoolean(context, "show_extended_time", show_extended_time);
	}

	public static boolean isSplitPlaylist(final Context context) {
		return getBoolean(context, "split_playlist", FeatureFlags.splitPlaylistDefault());
	}

	public static boolean isPlayLastChannel(final Context context) {
		return getBoolean(context, "play_last_channel", FeatureFlags.playLastChannelDefault());
	}

	public static void setSplitPlaylist(final Context context, final boolean split_playlist) {
		// The flag is committed first, then a toast is shown. Playlists are merged only when
		// splitting is turned on, and the groups are refreshed in both cases.
		putBoolean(context, "split_playlist", split_playlist);

		ToastUtils.showToast(context, R.string.toast_mergeplaylist);

		if (split_playlist) {
			// Runs only when the new value is true, so turning splitting off skips the merge.
			ChannelMergeWork.mergeAll();
		}

		// Called in both directions, after the write and the toast.
		GroupsLiveData.getInstance(context).refresh();
	}

	public static void setPlayLastChannel(final Context context, final boolean play_last_channel) {
		putBoolean(context, "play_last_channel", play_last_channel);
	}

	public static void setAppLastTime(final Context context, final long last_time) {
		// A plain long write. getAppLastTime returns 0 until the first call.
		putLong(context, "app_last_time", last_time);
	}

	public static Long getAppLastTime(final Context context) {
		// Returns a boxed Long, 0 when never set.
		return getLong(context, "app_last_time", 0L);
	}

	public static String getMenuTransparentName(final Context context) {
		// Goes through getMenuTransparent, so a null context or an unknown key still gets a name:
		// that of off.
		return AppSettings.getMenuTransparent(context).getName(context);
	}

	public static TransparentMenuMode getMenuTransparent(final Context context) {
		// A null context skips the lookup and returns off.
		if (context != null) {
			try {
				// Any exception from TransparentMenuMode.getInstance, such as one for an unknown
				// stored key, is printed, and the method falls back to off.
				return TransparentMenuMode.getInstance(getString(context, "menu_transparent", FeatureFlags.menuTransparentDefault()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return TransparentMenuMode.off;
	}

	public static void setMenuTransparent(Context context, TransparentMenuMode mode) {
		// Writes and then flags a UI refresh, like the font setters.
		putString(context, "menu_transparent", mode.getKey());

		setNeedRefreshUi();
	}

	public static AspectMode getDefaultAspectMode(final Context context) {
		// The stored text is the aspect key from getAspecKey, and the fallback is
		// FeatureFlags.fullValue.
		return AspectMode.getInstance(getString(context, "default_aspectmode", FeatureFlags.fullValue()));
	}

	public static void setDefaultAspectMode(final Context context, final AspectMode default_aspectmode) {
		putString(context, "default_aspectmode", default_aspectmode.getAspecKey());
	}

	public static String getNtpServer(final Context context) {
		// The fallback server comes from FeatureFlags.
		return getString(context, "ntp_server", FeatureFlags.ntpServerDefault());
	}

	public static void setNtpServer(final Context context, String ntpserver) {
		putString(context, "ntp_server", ntpserver);
	}

	public static String getAccountDebugEmail(final Context context) {
		// Returns an empty string when never set, as the telega value does below.
		return getString(context, "account_debug_email", "");
	}

	public static void setAccountDebugEmail(final Context context, String accountdebugemail) {
		putString(context, "account_debug_email", accountdebugemail);
	}

	public static String getAccountDebugTelega(final Context context) {
		return getString(context, "account_debug_telega", "");
	}

	public static void setAccountDebugTelega(final Context context, String accountdebugtelega) {
		putString(context, "account_debug_telega", accountdebugtelega);
	}

	public static boolean isDebugMessages(final Context context) {
		// The fallback comes from DeviceInfo, not from FeatureFlags, so it can depend on the
		// device.
		return getBoolean(context, "debug_messages", DeviceInfo.debugMessagesDefault());
	}

	public static void setDebugMessages(final Context context, final boolean debug_messages) {
		putBoolean(context, "debug_messages", debug_messages);
	}

	public static boolean isLogging(final Context context) {
		// The fallback is false.
		return getBoolean(context, "is_logging", false);
	}

	public static void setLogging(final Context context, final boolean is_logging) {
		putBoolean(context, "is_logging", is_logging);
	}

	public static boolean isCatchupShown(final Context context, final SourceInfo media) {
		// A null media returns false before the setting is read. Otherwise both the source's
		// support and the user's icon toggle must be true. The other ...Shown methods below follow
		// the same rule.
		return media != null && media.supportsCatchup() && isShowCatchupIcon(context);
	}

	public static boolean isSubtitleShown(final Context context, final SourceInfo media) {
		return media != null && media.supportsSubtitle() && isShowSubtitleIcon(context);
	}

	public static boolean isTeletextShown(final Context context, final SourceInfo media) {
		return media != null && media.supportsTeletext() && isShowTeletextIcon(context);
	}

	public static boolean isParentControlShown(final Context context, final SourceInfo media) {
		return media != null && media.supportsParentControl() && isShowParentControlIcon(context);
	}

	public static boolean isAudioTrackShown(final Context context, final SourceInfo media) {
		return media != null && media.supportsAudioTrack() && isShowAudiotrackIcon(context);
	}

	public static boolean isActionShown(final Context context, final SourceInfo media) {
		return media != null && media.supportsAction() && isShowActionIcon(context);
	}

	public static boolean isAdsShown(final Context context, final SourceInfo media) {
		return media != null && media.supportsAds() && isShowAdsIcon(context);
	}

	public static String userAgentKey(SourceInfo info) {
		// Keyed by getSourceKey, not by the numeric id, so info must not be null.
		return "useragent_" + info.getSourceKey();
	}

	public static String aspectKey(SourceInfo info) {
		// Uses the same source-key scheme: a source key "abc" gives "aspect_abc".
		return "aspect_" + info.getSourceKey();
	}

	public static String audioTrackKey(SourceInfo info, String type) {
		// Starts empty and stays empty when either argument is null.
		String key = "";

		if (info != null && type != null) {
			// Built from the type and the numeric id: type "audio" with id 12 gives
			// "audiotrack_audio_12".
			key = "audiotrack_".concat(type).concat("_").concat(String.valueOf(info.getId()));
		}

		return key;
	}

	public static int getAspectIndex(Context context, SourceInfo media) {
		// Returns -1 when nothing was saved, a value no list index takes. hasAspect tests for
		// absence directly.
		return getInt(context, aspectKey(media), -1);
	}

	public static int getAudioTrack(Context context, SourceInfo media, String type) {
		// Also returns -1 when no track index was saved for this source and type.
		return getInt(context, audioTrackKey(media, type), -1);
	}

	public static void setAspect(Context context, SourceInfo media, int index) {
		// aspectKey needs a non-null source.
		putInt(context, aspectKey(media), index);
	}

	public static void setAudioTrack(Context context, SourceInfo media, String type, int index) {
		putInt(context, audioTrackKey(media, type), index);
	}

	public static boolean hasAudioTrack(Context context, SourceInfo media, String type) {
		return hasKey(context, audioTrackKey(media, type));
	}

	public static boolean removeAspect(final Context context, final SourceInfo source) {
		return removeKey(context, aspectKey(source));
	}

	public static boolean hasAspect(Context context, SourceInfo source) {
		return hasKey(context, aspectKey(source));
	}

	public static void applyTextPosition(Context context, TextView textTimeView) {
		// The cast requires the view to carry RelativeLayout.LayoutParams; any other params type
		// throws ClassCastException.
		RelativeLayout.LayoutParams textViewParams = (RelativeLayout.LayoutParams) textTimeView.getLayoutParams();

		// Each case sets all four parent alignments, with 0 removing a rule, so moving from one
		// position to another leaves no earlier alignment behind. An unknown position leaves the
		// params as they were.
		switch (getAngleExtendedClockOnPlayer(context)) {
			// Top and bottom make a full-width strip with the text centred and no side margins.
			case "top":// top
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

				textViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				textViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				textTimeView.setGravity(Gravity.CENTER);
				textViewParams.leftMargin = 0;
				textViewParams.rightMargin = 0;
				break;
			case "bottom":// bottom
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

				textViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				textViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				textTimeView.setGravity(Gravity.CENTER);
				textViewParams.leftMargin = 0;
				textViewParams.rightMargin = 0;
				break;
			// Right and left make a full-height column. The side margin comes from the
			// custom_title_time_margin_rigth dimension, and the other margin is cleared.
			case "right":// right
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

				textViewParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				textViewParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				textTimeView.setGravity(Gravity.CENTER);
				textViewParams.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.custom_title_time_margin_rigth);
				textViewParams.leftMargin = 0;
				break;
			case "left":// left
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

				textViewParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				textViewParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				textTimeView.setGravity(Gravity.CENTER);
				textViewParams.rightMargin = 0;
				textViewParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.custom_title_time_margin_rigth);
				break;
			// All four alignments with both sizes set to MATCH_PARENT make the view fill the
			// parent, and centred gravity puts the text in the middle.
			case "center":// center
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				textViewParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				textViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				textTimeView.setGravity(Gravity.CENTER);
				textViewParams.rightMargin = 0;
				textViewParams.leftMargin = 0;
				break;
			// The corner cases keep the view wrapped to its text. Top-right adds
			// card_base_internal_padding to the right margin, while bottom-right uses the margin
			// alone.
			case "topright":// top-right
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				textViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				textViewParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				textTimeView.setGravity(Gravity.TOP | Gravity.END);
				textViewParams.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.custom_title_time_margin_rigth) + context.getResources().getDimensionPixelOffset(R.dimen.card_base_internal_padding);
				textViewParams.leftMargin = 0;
				break;
			// Top-left and bottom-left use only the left margin, without the extra padding.
			case "topleft":// top-left
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				textViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				textViewParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				textTimeView.setGravity(Gravity.TOP | Gravity.START);
				textViewParams.rightMargin = 0;
				textViewParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.custom_title_time_margin_rigth);
				break;
			case "bottomright":// bottom-right
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				textViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				textViewParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				textTimeView.setGravity(Gravity.BOTTOM | Gravity.END);
				textViewParams.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.custom_title_time_margin_rigth);
				textViewParams.leftMargin = 0;
				break;
			case "bottomleft":// bottom-left
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				textViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				textViewParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				textTimeView.setGravity(Gravity.BOTTOM | Gravity.START);
				textViewParams.rightMargin = 0;
				textViewParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.custom_title_time_margin_rigth);
				break;
			default:
				break;
		}

		// The params are set back on the view in every case, including the default case that
		// changed nothing.
		textTimeView.setLayoutParams(textViewParams);
	}

	public static boolean isSettingAllowed(Context context, long id) {
		// The long id is narrowed to int for checkFeature.
		int setting = (int) id;
		// A setting must be allowed and also switched on, and the stored switch falls back to the
		// allowed value. Example: id 220 allowed with no stored key gives true, and a stored false
		// gives false. When the id is not allowed, the key is not read, because && stops first.
		return isFeatureAllowed(context, setting) && getBoolean(context, "show_setting_isaction_" + id, isFeatureAllowed(context, setting));
	}

	public static void setSettingAction(final Context context, final long id, final boolean
			is_action) {
		// One key per id: id 5 writes "show_setting_isaction_5", the key isSettingAllowed reads.
		putBoolean(context, "show_setting_isaction_" + id, is_action);
	}

	public static boolean isFeatureAllowed(Context context, int setting) {
		// Passes needFull as false, so each id depends on its remote flag and, where checked, on
		// settings or device state.
		return checkFeature(context, false, setting);
	}

	public static boolean checkFeature(Context context, boolean needFull, int setting) {
		// Starts false, which is also what ids without a case return.
		boolean isFeatureActive = false;

		switch (setting) {
			// In this pattern needFull forces true; otherwise the remote flag of the same number
			// decides.
			case 4:
				if (needFull || RemoteFlags.isFlag004()) {
					isFeatureActive = true;
				}
				break;
			case 5:
				if (needFull || RemoteFlags.isFlag005()) {
					isFeatureActive = true;
				}
				break;
			case 6:
				if (needFull || RemoteFlags.isFlag006()) {
					isFeatureActive = true;
				}
				break;
			case 7:
				if (needFull || RemoteFlags.isFlag007()) {
					isFeatureActive = true;
				}
				break;
			case 100:
				if (needFull || RemoteFlags.isFlag100()) {
					isFeatureActive = true;
				}
				break;
			case 101:
				if (needFull || RemoteFlags.isFlag101()) {
					isFeatureActive = true;
				}
				break;
			case 102:
				if (needFull || RemoteFlags.isFlag102()) {
					isFeatureActive = true;
				}
				break;
			case 103:
				if (needFull || RemoteFlags.isFlag103()) {
					isFeatureActive = true;
				}
				break;
			case 104:
				if (needFull || RemoteFlags.isFlag104()) {
					isFeatureActive = true;
				}
				break;
			case 105:
				if (needFull || RemoteFlags.isFlag105()) {
					isFeatureActive = true;
				}
				break;
			case 107:
				if (needFull || RemoteFlags.isFlag107()) {
					isFeatureActive = true;
				}
				break;
			case 109:
				if (needFull || RemoteFlags.isFlag109()) {
					isFeatureActive = true;
				}
				break;
			case 133:
				if (needFull || RemoteFlags.isFlag133()) {
					isFeatureActive = true;
				}
				break;
			// Follows the channels partition toggle only, with no remote flag and no needFull.
			case 210:
				isFeatureActive = isShowPartitionChannels(context);
				break;
			// For the partition ids, the remote flag and the partition toggle must both be true,
			// and needFull is not consulted. For example, with flag 240 true and movies hidden, id
			// 240 gives false even with needFull.
			case 220:
				if (RemoteFlags.isFlag220() && isShowPartitionApps(context)) {
					isFeatureActive = true;
				}
				break;
			case 230:
				if (RemoteFlags.isFlag230() && isShowPartitionPages(context)) {
					isFeatureActive = true;
				}
				break;
			case 240:
				if (RemoteFlags.isFlag240() && isShowPartitionMovies(context)) {
					isFeatureActive = true;
				}
				break;
			case 250:
				if (RemoteFlags.isFlag250() && isShowPartitionSettings(context)) {
					isFeatureActive = true;
				}
				break;
			case 270:
				if (RemoteFlags.isFlag270() && isShowPartitionBrowser(context)) {
					isFeatureActive = true;
				}
				break;
			case 299:
				if (RemoteFlags.isFlag299() && isShowPartitionCollections(context)) {
					isFeatureActive = true;
				}
				break;
			// Needs the remote flag and a device that DeviceInfo.isEmulator does not report as an
			// emulator. needFull plays no part.
			case 300:
				if (RemoteFlags.isFlag300() && !DeviceInfo.isEmulator(context)) {
					isFeatureActive = true;
				}
				break;
			// These three take the remote flag as is and ignore needFull.
			case 301:
				isFeatureActive = RemoteFlags.isFlag301();
				break;
			case 302:
				isFeatureActive = RemoteFlags.isFlag302();
				break;
			case 303:
				isFeatureActive = RemoteFlags.isFlag303();
				break;
			case 304:
				if (needFull || RemoteFlags.isFlag304()) {
					isFeatureActive = true;
				}
				break;
			case 507:
				if (needFull || RemoteFlags.isFlag507()) {
					isFeatureActive = true;
				}
				break;
			case 551:
				if (needFull || RemoteFlags.isFlag551()) {
					isFeatureActive = true;
				}
				break;
			case 552:
				if (needFull || RemoteFlags.isFlag552()) {
					isFeatureActive = true;
				}
				break;
			case 553:
				if (needFull || RemoteFlags.isFlag553()) {
					isFeatureActive = true;
				}
				break;
			case 556:
				if (needFull || RemoteFlags.isFlag556()) {
					isFeatureActive = true;
				}
				break;
			case 557:
				if (needFull || RemoteFlags.isFlag557()) {
					isFeatureActive = true;
				}
				break;
			// The gate flag is required even with needFull. Without needFull, the common flag and
			// the sub flag must also be true.
			case 403:
				if (RemoteFlags.isFlag403Gate() && (needFull || (RemoteFlags.isCommonFlag() && RemoteFlags.isFlag403Sub()))) {
					isFeatureActive = true;
				}
				break;
			case 404:
				if (RemoteFlags.isFlag404Gate() && (needFull || (RemoteFlags.isCommonFlag() && RemoteFlags.isFlag404Sub()))) {
					isFeatureActive = true;
				}
				break;
			// Either flag of the pair is enough here, but needFull or the common flag must also
			// hold.
			case 405:
				if ((needFull || RemoteFlags.isCommonFlag()) && (RemoteFlags.isFlag405Gate() || RemoteFlags.isFlag405Sub())) {
					isFeatureActive = true;
				}
				break;
			// needFull alone is enough; otherwise the common flag and isFlag103 must both be true.
			case 406:
				if (needFull || (RemoteFlags.isCommonFlag() && RemoteFlags.isFlag103())) {
					isFeatureActive = true;
				}
				break;
			case 407:
				if (needFull || (RemoteFlags.isCommonFlag() && RemoteFlags.isFlag407Sub())) {
					isFeatureActive = true;
				}
				break;
			// Any id without a case is reported as not allowed.
			default:
				isFeatureActive = false;
		}

		return isFeatureActive;
	}

	public static void setShowBanners(Context context, boolean showBanners) {
		putBoolean(context, "show_banners", showBanners);
	}

	public static boolean isShowBanners(Context context) {
		// The build switch FeatureFlags.bannersEnabled overrides the stored choice: with the
		// switch off, a stored true still yields false.
		return getBoolean(context, "show_banners", FeatureFlags.showBannersDefault()) && FeatureFlags.bannersEnabled();
	}

	public static long limitDepthPast(final Context context, final long depth) {
		// Caps a requested depth at the configured past depth: a requested 7,200,000 ms with
		// 3,600,000 configured gives 3,600,000.
		return Math.min(getDepthEpgPastMillis(context), depth);
	}

	public static long raiseDepthPast(final Context context, final long depth) {
		// The opposite bound: with 3,600,000 configured, a requested 1,800,000 becomes 3,600,000.
		return Math.max(getDepthEpgPastMillis(context), depth);
	}

	public static void setDepthEpgFuturePriority(final Context context, final String depthEpgFuture) {
		// Stored as text with a FeatureFlags fallback; the past priority below works the same way.
		putString(context, depthEpgFuturePriority, depthEpgFuture);
	}

	public static String getDepthEpgFuturePriority(final Context context) {
		return getString(context, depthEpgFuturePriority, FeatureFlags.depthEpgFuturePriorityDefault());
	}

	public static void setDepthEpgPastPriority(final Context context, final String depthEpgPast) {
		putString(context, depthEpgPastPriority, depthEpgPast);
	}

	public static String getDepthEpgPastPriority(final Context context) {
		return getString(context, depthEpgPastPriority, FeatureFlags.depthEpgPastPriorityDefault());
	}

	public static void setCrashReport(final Context context, long time, String sentryId) {
		// The time and the id are written in two commits, so a reader between them can see the new
		// time with the old id.
		AppSettings.putLong(context, "crashreport", time);
		AppSettings.putString(context, "crashreport_id", sentryId);
	}

	public static long getCrashReport(final Context context) {
		return AppSettings.getLong(context, "crashreport", 0L);
	}

	public static String getCrashReportText(final Context context) {
		// A time of 0, the fallback, means no report was stored and shows the never resource
		// string. Otherwise the text is the local date-time, followed by " / #" and the stored id.
		long time = AppSettings.getLong(context, "crashreport", 0L);
		String sentryId = AppSettings.getString(context, "crashreport_id", "");
		if (time == 0L) {
			return context.getResources().getString(R.string.never);
		} else {
			return DateTimeUtils.formatLocalDateTime(time) + " / #" + sentryId;
		}
	}

	public static void setSentryCrashTime(final Context context, long time) {
		// Stored apart from the time written by setCrashReport. getCrashReportTimeText reads this
		// one.
		AppSettings.putLong(context, "crashreport_time_sentry", time);
	}

	public static String getCrashReportTimeText(final Context context) {
		long time = AppSettings.getLong(context, "crashreport_time_sentry", 0L);
		if (time == 0L) {
			return context.getResources().getString(R.string.never);
		} else {
			return DateTimeUtils.formatLocalDateTime(time);
		}
	}

	public static Long getCrashReportTimeSentry(final Context context) {
		return getLong(context, "crashreport_time_sentry", 0L);
	}

	public static void setSentryLastId(final Context context, String id) {
		putString(context, "sentry_last_id", id);
	}

	public static String getSentryLastId(final Context context) {
		// The fallback is the text "0", not an empty string.
		return getString(context, "sentry_last_id", "0");
	}

	/**
	 * Held in memory only, like needRefreshUi: LoaderWork loads the sources once per process.
	 */
	public static boolean loaded = false;

	public static boolean isLoaded(final Context context) {
		// The context is not read; the answer comes from the static field.
		return loaded;
	}

	public static void setLoaded(final Context context, final boolean isLoaded) {
		loaded = isLoaded;
	}

	/**
	 * Time zone offset in whole minutes, as TimeOffsetLiveData keeps it; 0 when never set.
	 */
	public static long getTimeOffset(final Context context) {
		return getLong(context, "time_offset", 0L);
	}

	public static void setTimeOffset(final Context context, final long minutes) {
		putLong(context, "time_offset", minutes);
	}

	/**
	 * Buffer size handed to the player engine; 0 leaves the engine's own default.
	 */
	public static int getBufferSize(final Context context) {
		return getInt(context, "buffer_size", 0);
	}

	public static boolean isCatchupDisabled(final Context context) {
		return getBoolean(context, "catchup_disabled", false);
	}

	/**
	 * The content id (one of a movie card's translations) last chosen on a card's details, which
	 * they open on; empty when never set.
	 */
	public static String getLastId(final Context context) {
		return getString(context, "last_id", "");
	}

	public static void setLastId(final Context context, final String id) {
		putString(context, "last_id", id);
	}

	/**
	 * The player title when no channel is current.
	 */
	public static String getDefaultTitle(final Context context) {
		return context.getString(R.string.app_name);
	}

	/*
	 * The members below are the names that the callers use for the settings above: each one reads
	 * or writes the same key as the member that it calls.
	 */

	public static boolean isRestartRequested() {
		return isNeedRefreshUi();
	}

	public static void clearRestartRequest() {
		clearNeedRefreshUi();
	}

	public static boolean isNeedRefreshSplash(final Context context) {
		return isRefreshPending(context);
	}

	public static void setNeedRefreshSplash(final Context context, final boolean refresh) {
		setRefreshPending(context, refresh);
	}

	public static void setSplash(final Context context, final boolean isSplash) {
		setIsSplash(context, isSplash);
	}

	public static void setBootHandled(final Context context, final boolean isSplash) {
		// Writes the same "issplash" key as setSplash and setIsSplash, so the three setters
		// overwrite one another.
		setIsSplash(context, isSplash);
	}

	public static boolean isAutoStartEnabled(final Context context) {
		return isStartBoot(context);
	}

	public static void setUnknownSourcesAllowed(final Context context, final boolean installApk) {
		setInstallApk(context, installApk);
	}

	public static boolean isLoaderEnabled(final Context context) {
		return isNeedCheck(context);
	}

	public static boolean isSessionReportPending(final Context context) {
		return isNeedCheckIp(context);
	}

	public static void setSessionReportPending(final Context context, final boolean pending) {
		setIsNeedCheckIp(context, pending);
	}

	public static boolean isTimeSyncPending(final Context context) {
		return isNeedCheckTime(context);
	}

	public static void setTimeSyncPending(final Context context, final boolean pending) {
		setIsNeedCheckTime(context, pending);
	}

	public static void setServerTime(final Context context, final long time) {
		setAppStartTime(context, time);
	}

	public static boolean isEpgUpdatePending(final Context context) {
		return isLoadingEpg(context);
	}

	// HDMI and screen state: "on" while connected, "off" after a disconnect.

	public static String getHdmiPowerMode(final Context context) {
		return getHdmiLastActive(context);
	}

	public static boolean isHdmiConnected(final Context context) {
		return isHdmiLastActive(context);
	}

	public static boolean isHdmiEnabled(final Context context) {
		return isHdmiLastActive(context);
	}

	public static void setHdmiDisconnected(final Context context, final boolean disconnected) {
		// Inverts its argument: passing true stores "off", and passing false stores "on".
		setHdmiLastActive(context, !disconnected);
	}

	public static String getScreenPowerMode(final Context context) {
		return getScreenLastActiveValue(context);
	}

	public static boolean isScreenOn(final Context context) {
		return isScreenLastActive(context);
	}

	public static boolean isDisplayEnabled(final Context context) {
		return isScreenLastActive(context);
	}

	public static void setScreenOff(final Context context, final boolean off) {
		// Applies the same inversion to the screen: setScreenOff(context, true) stores "off".
		setScreenLastActive(context, !off);
	}

	// Fonts and capitals

	public static boolean isCapsEnabled(final Context context) {
		return isUpperCase(context);
	}

	public static boolean useRegularAllCaps(final Context context) {
		return isUpperCase(context);
	}

	public static boolean isCapsTitles(final Context context) {
		return isUpperCaseTitle(context);
	}

	public static boolean useLabelAllCaps(final Context context) {
		return isUpperCaseTitle(context);
	}

	public static boolean isCapsEnabledForApp(final Context context) {
		return isUpperCaseSubtitle(context);
	}

	public static boolean useLightAllCaps(final Context context) {
		return isUpperCaseSubtitle(context);
	}

	// The description font (FontApplier.applyDescriptionFont) follows the interface settings'
	// description rows.
	public static boolean useDeviceAllCaps(final Context context) {
		return isDescUpperCase(context);
	}

	public static boolean isCapsDescriptions(final Context context) {
		return isDescUpperCase(context);
	}

	public static boolean useWideFonts(final Context context) {
		return isWideText(context);
	}

	public static boolean useWideRegularFont(final Context context) {
		return isWideText(context);
	}

	public static boolean useWideLabelFont(final Context context) {
		return isWideTextTitle(context);
	}

	public static boolean useWideLightFont(final Context context) {
		return isWideTextSubtitle(context);
	}

	public static boolean useWideDeviceFont(final Context context) {
		return isDescWideText(context);
	}

	public static String getTransparencyName(final Context context) {
		return getMenuTransparentName(context);
	}

	public static TransparentMenuMode getBrandMode(final Context context) {
		return getMenuTransparent(context);
	}

	// Debug messages and logs

	public static boolean isDebugEnabled(final Context context) {
		return isDebugMessages(context);
	}

	public static boolean isDebugMode(final Context context) {
		return isDebugMessages(context);
	}

	public static boolean isDebugMessageEnabled(final Context context) {
		return isDebugMessages(context);
	}

	public static boolean isDebugMessagesEnabled(final Context context) {
		return isDebugMessages(context);
	}

	public static void setDebugMessagesEnabled(final Context context, final boolean debug_messages) {
		setDebugMessages(context, debug_messages);
	}

	public static boolean isToastEnabled(final Context context) {
		return isDebugMessages(context);
	}

	public static boolean isWarningsEnabled(final Context context) {
		return isDebugMessages(context);
	}

	public static boolean isWithoutConfirm(final Context context) {
		return isDebugMessages(context);
	}

	public static boolean isShowSourcePrefix(final Context context) {
		return isDebugMessages(context);
	}

	public static boolean isPlayerLogsEnabled(final Context context) {
		return isLogging(context);
	}

	public static boolean isLoggingPlayerEnabled(final Context context) {
		return isLogging(context);
	}

	public static boolean isPlayerLoggingEnabled(final Context context) {
		return isLogging(context);
	}

	public static void setPlayerLogsEnabled(final Context context, final boolean is_logging) {
		setLogging(context, is_logging);
	}

	public static String getEmail(final Context context) {
		return getAccountDebugEmail(context);
	}

	public static String getDebugEmail(final Context context) {
		return getAccountDebugEmail(context);
	}

	public static void setSelectedAccount(final Context context, final String email) {
		setAccountDebugEmail(context, email);
	}

	public static String getTelegramId(final Context context) {
		return getAccountDebugTelega(context);
	}

	public static String getDebugTelegram(final Context context) {
		return getAccountDebugTelega(context);
	}

	public static void setTelegramId(final Context context, final String telegram) {
		setAccountDebugTelega(context, telegram);
	}

	public static long getCrashReportTimestamp(final Context context) {
		return getCrashReport(context);
	}

	public static String getCrashId(final Context context) {
		return getSentryLastId(context);
	}

	public static String getCrashInfo(final Context context) {
		return getCrashReportTimeText(context);
	}

	public static long getLastReportTime(final Context context) {
		return getCrashReportTimeSentry(context);
	}

	// Plain keys chosen by the caller

	public static String getPrefString(final Context context, final String key, final String def) {
		return getString(context, key, def);
	}

	public static String getStringSetting(final Context context, final String key, final String def) {
		return getString(context, key, def);
	}

	public static void setStringSetting(final Context context, final String key, final String value) {
		putString(context, key, value);
	}

	public static boolean remove(final Context context, final String key) {
		return removeKey(context, key);
	}

	// Players and aspect

	public static PlayerType getDefaultPlayer(final Context context) {
		return getDefPlayer(context);
	}

	public static PlayerType getCurrentPlayer(final Context context) {
		return getDefPlayer(context);
	}

	public static PlayerType getMediaPlayer(final Context context) {
		return getDefPlayer(context);
	}

	public static PlayerType getDefaultEngine(final Context context) {
		return getDefPlayer(context);
	}

	public static PlayerType getPlayerEngine(final Context context) {
		return getDefPlayer(context);
	}

	public static PlayerType getPlayerByKey(final Context context, final SourceInfo source) {
		return getSourcePlayer(context, source);
	}

	public static PlayerType getPlayerEngine(final Context context, final SourceInfo source) {
		return getSourcePlayer(context, source);
	}

	public static void setPlayerEngine(final Context context, final SourceInfo source, final PlayerType player) {
		setSourcePlayer(context, source, player);
	}

	public static boolean clearPlayerEngine(final Context context, final SourceInfo source) {
		return removePlayer(context, source);
	}

	public static boolean isPlayerOverridden(final Context context, final SourceInfo source) {
		return isPlayerSetByKey(context, source);
	}

	public static boolean isLooping(final Context context) {
		return isDefPlayerReconnect(context);
	}

	public static boolean isVideoOnlineRetry(final Context context) {
		return isReconnectEnabled(context);
	}

	public static float getDelayValue(final Context context) {
		return getBlackScreen(context);
	}

	public static boolean isPowerInteractive(final Context context) {
		return isEnableAc3(context);
	}

	public static boolean isSoftSoundEnabled(final Context context) {
		return isEnableAc3(context);
	}

	public static AspectMode getDefaultAspect(final Context context) {
		return getDefaultAspectMode(context);
	}

	public static String getDefaultPlayerAspect(final Context context) {
		// Returns the key string of the default aspect mode rather than the mode itself.
		return getDefaultAspectMode(context).getAspecKey();
	}

	public static boolean isPlayerAspectSetByKey(final Context context, final SourceInfo source) {
		return hasUserAgent(context, source);
	}

	public static boolean isSourceSelected(final Context context, final SourceInfo source) {
		return hasUserAgent(context, source);
	}

	public static boolean hasSavedAspect(final Context context, final SourceInfo source) {
		return hasAspect(context, source);
	}

	public static int getSavedAspect(final Context context, final SourceInfo source) {
		return getAspectIndex(context, source);
	}

	public static boolean hasSavedAudioTrack(final Context context, final SourceInfo source, final String type) {
		return hasAudioTrack(context, source, type);
	}

	public static boolean isSourceKeySelected(final Context context, final SourceInfo source, final String type) {
		return hasAudioTrack(context, source, type);
	}

	public static int getSavedAudioTrack(final Context context, final SourceInfo source, final String type) {
		return getAudioTrack(context, source, type);
	}

	public static void saveAudioTrack(final Context context, final SourceInfo source, final String type, final int index) {
		setAudioTrack(context, source, type, index);
	}

	// Icons shown for a channel

	public static boolean hasCatchup(final Context context, final SourceInfo media) {
		return isCatchupShown(context, media);
	}

	public static boolean isCatchupAvailable(final Context context, final SourceInfo media) {
		return isCatchupShown(context, media);
	}

	public static boolean hasSubtitle(final Context context, final SourceInfo media) {
		return isSubtitleShown(context, media);
	}

	public static boolean hasTeletext(final Context context, final SourceInfo media) {
		return isTeletextShown(context, media);
	}

	public static boolean hasParentControl(final Context context, final SourceInfo media) {
		return isParentControlShown(context, media);
	}

	public static boolean hasAudioTracks(final Context context, final SourceInfo media) {
		return isAudioTrackShown(context, media);
	}

	public static boolean hasAudio(final Context context, final SourceInfo media) {
		return isAudioTrackShown(context, media);
	}

	public static boolean hasAction(final Context context, final SourceInfo media) {
		return isActionShown(context, media);
	}

	public static boolean hasAds(final Context context, final SourceInfo media) {
		return isAdsShown(context, media);
	}

	public static boolean isPlayerNameVisible(final Context context) {
		return isShowPlayer(context);
	}

	public static boolean showPlayerName(final Context context) {
		return isShowPlayer(context);
	}

	// Clock

	public static boolean isShowTime(final Context context) {
		return isShowExtendedClockOnPlayer(context);
	}

	public static boolean isTimeBarEnabled(final Context context) {
		return isShowExtendedClockOnPlayer(context);
	}

	public static String getPanelMode(final Context context) {
		return getAngleExtendedClockOnPlayer(context);
	}

	public static void setTimeView(final Context context, final TextView textTimeView) {
		applyTextPosition(context, textTimeView);
	}

	public static boolean isShowDate(final Context context) {
		return isShowExtendedTime(context);
	}

	public static String getTimeZoneName(final Context context) {
		return getTimeZoneDisplayName(context);
	}

	// Languages and the EPG

	public static String getLanguageName(final Context context) {
		return getLangName(context);
	}

	public static String getAgeLimitLocale(final Context context) {
		return getAgeLimitSystem(context);
	}

	public static String getEpgLanguage(final Context context) {
		return getLocalEpgLang(context);
	}

	public static void setEpgLanguage(final Context context, final String localEpgLang) {
		setLocalEpgLang(context, localEpgLang);
	}

	public static boolean isEpgLangShown(final Context context) {
		return isLocalEpgShowLang(context);
	}

	public static void setEpgLangShown(final Context context, final boolean show) {
		setLocalEpgShowLang(context, show);
	}

	public static boolean isEpgNoLangShown(final Context context) {
		return isLocalEpgShowNoLang(context);
	}

	public static void setEpgNoLangShown(final Context context, final boolean show) {
		setLocalEpgShowNoLang(context, show);
	}

	public static boolean isFallbackEnabled(final Context context) {
		return isLocalEpgShowLang(context);
	}

	public static boolean isHideMissing(final Context context) {
		return isLocalEpgShowLang(context);
	}

	public static boolean isLanguageTagEnabled(final Context context) {
		return isLocalEpgShowLang(context);
	}

	public static boolean isStrictLocale(final Context context) {
		return isLocalEpgShowNoLang(context);
	}

	public static boolean isShowFallback(final Context context) {
		return isLocalEpgShowNoLang(context);
	}

	/**
	 * The language that EPG texts are picked in: the programme guide builders take it with the
	 * channel.
	 */
	public static String getLocale(final Context context) {
		return getEffectiveLocalEpgLang(context);
	}

	public static String getLanguage(final Context context) {
		return getEffectiveLocalEpgLang(context);
	}

	public static String getDisplayMode(final Context context) {
		return getEffectiveLocalEpgLang(context);
	}

	public static String getEpgDepth(final Context context) {
		return getEffectiveLocalEpgLang(context);
	}

	public static String getEpgDays(final Context context) {
		return getEffectiveLocalEpgLang(context);
	}

	public static String getEpgHours(final Context context) {
		return getEffectiveLocalEpgLang(context);
	}

	public static String getEpgPriority(final Context context) {
		return getEffectiveLocalEpgLang(context);
	}

	public static String getEpgSettings(final Context context) {
		return getEffectiveLocalEpgLang(context);
	}

	public static String getEpgLoadMode(final Context context) {
		return getEffectiveLocalEpgLang(context);
	}

	public static String getPastDepth(final Context context) {
		return getEffectiveLocalEpgLang(context);
	}

	public static String getTimeFormat(final Context context) {
		return getEffectiveLocalEpgLang(context);
	}

	public static String getPreviewTime(final Context context) {
		return getEffectiveLocalEpgLang(context);
	}

	public static String getSelectedTime(final Context context) {
		return getEffectiveLocalEpgLang(context);
	}

	public static boolean isEpgEnabled(final Context context) {
		return isLocalEpg(context);
	}

	public static boolean isShowDetails(final Context context) {
		return isEpgDetails(context);
	}

	public static boolean isDetailsEnabled(final Context context) {
		return isEpgDetails(context);
	}

	public static boolean isSplitMode(final Context context) {
		return isEpgDetails(context);
	}

	public static boolean isExtendedEpg(final Context context) {
		return isShowChannelNextEpg(context);
	}

	public static boolean isMultiEpgEnabled(final Context context) {
		return isShowChannelNextEpgInfo(context);
	}

	public static long getDepthEpgPast(final Context context) {
		return getDepthEpgPastMillis(context);
	}

	public static long getRefreshMillis(final Context context) {
		return getDepthEpgPastMillis(context);
	}

	public static long getDefaultLength(final Context context) {
		return getDepthEpgPastMillis(context);
	}

	public static long getWindowLength(final Context context) {
		return getDepthEpgFutureMillis(context);
	}

	public static long getLimitBigger(final Context context, final long depth) {
		return raiseDepthPast(context, depth);
	}

	public static long getLimitSmaller(final Context context, final long depth) {
		return limitDepthPast(context, depth);
	}

	public static String getEpgDepthMode(final Context context) {
		return getDepthEpgPastPriority(context);
	}

	public static String getStartMode(final Context context) {
		return getDepthEpgPastPriority(context);
	}

	public static String getEndMode(final Context context) {
		return getDepthEpgFuturePriority(context);
	}

	public static long getSlotMillis(final Context context) {
		return getEmptyEpgMillis(context);
	}

	public static long getSlotLength(final Context context) {
		return getEmptyEpgMillis(context);
	}

	public static int getEpgRefreshSeconds(final Context context) {
		return getEpgsRefresh(context);
	}

	public static void setEpgRefreshSeconds(final Context context, final int refresh) {
		setEpgsRefresh(context, refresh);
	}

	public static int getPlaylistRefreshSeconds(final Context context) {
		return getPlaylistsRefresh(context);
	}

	public static int getCheckIntervalSeconds(final Context context) {
		return getPlaylistsRefresh(context);
	}

	public static void setPlaylistRefreshSeconds(final Context context, final int refresh) {
		setPlaylistsRefresh(context, refresh);
	}

	// Connection check

	public static Boolean isCheckConnection(final Context context) {
		return isCheckConnectionGen(context);
	}

	public static Boolean isLinkCheckEnabled(final Context context) {
		return isCheckConnectionGen(context);
	}

	public static Boolean isConnectionCheckEnabled(final Context context) {
		return isCheckConnectionGen(context);
	}

	public static String getCachedUrl(final Context context) {
		return getCheckConnectionUrl(context);
	}

	public static String getLinkAddress(final Context context) {
		return getCheckConnectionUrl(context);
	}

	public static String getRemoteUrl(final Context context) {
		return getCheckConnectionUrl(context);
	}

	public static String getDeviceToken(final Context context) {
		return getString(context, "device_token", "");
	}

	public static String getBuildSourceLink(final Context context) {
		return getCheckConnectionUrl(context);
	}

	public static int getTimeoutSeconds(final Context context) {
		return getHttpTimeout(context);
	}

	// Web browser

	public static String getUserAgent(final Context context) {
		return getWebBrowserUserAgentOrDefault(context);
	}

	public static boolean isNavigationHidden(final Context context) {
		return isHideNavigationBar(context);
	}

	public static boolean useSystemBrowser(final Context context) {
		return isExternalBrowser(context);
	}

	public static boolean isSpeechAllowed(final Context context) {
		return isVoicePreffer(context);
	}

	// Main screen partitions and rows

	public static boolean isChannelsShown(final Context context) {
		return isShowPartitionChannels(context);
	}

	public static boolean isShowChannels(final Context context) {
		return isShowPartitionChannels(context);
	}

	public static boolean isMoviesShown(final Context context) {
		return isShowPartitionMovies(context);
	}

	public static boolean isCollectionsShown(final Context context) {
		return isShowPartitionCollections(context);
	}

	public static boolean isAppsShown(final Context context) {
		return isShowPartitionApps(context);
	}

	public static boolean isPagesShown(final Context context) {
		return isShowPartitionPages(context);
	}

	public static boolean isSettingsShown(final Context context) {
		return isShowPartitionSettings(context);
	}

	public static boolean isWebbrowserShown(final Context context) {
		return isShowPartitionBrowser(context);
	}

	public static boolean isPartitionsShown(final Context context) {
		return isAnyPartitionShown(context);
	}

	public static boolean isLabelsShown(final Context context) {
		return isShowLabels(context);
	}

	public static boolean isBannersEnabled(final Context context) {
		return isShowBanners(context);
	}

	public static boolean isInstalledAppsVisible(final Context context) {
		return isShowApp(context);
	}

	public static boolean isDeviceAppsShown(final Context context) {
		return isShowApp(context);
	}

	public static boolean isInternalSourceEnabled(final Context context) {
		return isShowApp(context);
	}

	public static void setInternalSourceEnabled(final Context context, final boolean show_app) {
		setShowApp(context, show_app);
	}

	public static boolean isGroupsEnabled(final Context context) {
		return isShowGroupByChannels(context);
	}

	public static boolean isSubgroupsEnabled(final Context context) {
		return isShowGroupChannelsByGroup(context);
	}

	public static boolean isFilterEnabled(final Context context) {
		return isShowGroupChannelsByGroup(context);
	}

	public static boolean isChannelItemsEnabled(final Context context) {
		return isFocusFulllist(context);
	}

	public static boolean isLastChannelsEnabled(final Context context) {
		return isShowGroupLast(context);
	}

	public static boolean isChannelsRowEnabled(final Context context) {
		return isShowGroupLast(context);
	}

	/*
	 * Feature ids: the int form asks whether the feature is allowed at all, the long form whether
	 * it is also switched on (see isSettingAllowed).
	 */

	public static boolean isAllowed(final Context context, final int setting) {
		return isFeatureAllowed(context, setting);
	}

	public static boolean isSettingEnabled(final Context context, final int setting) {
		return isFeatureAllowed(context, setting);
	}

	public static boolean isBasicVisible(final Context context, final int setting) {
		return isFeatureAllowed(context, setting);
	}

	public static boolean isToggleAllowed(final Context context, final int setting) {
		return isFeatureAllowed(context, setting);
	}

	public static boolean isItemVisible(final Context context, final int setting) {
		return isFeatureAllowed(context, setting);
	}

	public static boolean isItemShown(final Context context, final int setting) {
		return isFeatureAllowed(context, setting);
	}

	public static boolean isActionEnabled(final Context context, final int setting) {
		return isFeatureAllowed(context, setting);
	}

	public static boolean isSettingVisible(final Context context, final long id) {
		return isSettingAllowed(context, id);
	}

	public static boolean isMainVisible(final Context context, final long id) {
		return isSettingAllowed(context, id);
	}

	public static boolean setRefreshMillis(final Context context, final long id) {
		return isSettingAllowed(context, id);
	}

	public static boolean isItemEnabled(final Context context, final long id) {
		return isSettingAllowed(context, id);
	}

	public static boolean isActionActive(final Context context, final long id) {
		return isSettingAllowed(context, id);
	}

	public static boolean isParamsAllowed(final Context context, final long id) {
		return isSettingAllowed(context, id);
	}

	public static boolean isStateAllowed(final Context context, final long id) {
		return isSettingAllowed(context, id);
	}

	public static boolean isHidden(final Context context, final long id) {
		// The negation of isSettingAllowed, so a feature that is not allowed counts as hidden
		// whatever is stored.
		return !isSettingAllowed(context, id);
	}

	public static void setHidden(final Context context, final long id, final boolean hidden) {
		// Stores the inverse: setHidden(context, 5, true) writes false under
		// "show_setting_isaction_5".
		setSettingAction(context, id, !hidden);
	}

	// Last channel and the recent list

	public static boolean isAutolaunchChannel(final Context context) {
		return isPlayLastChannel(context);
	}

	public static void setAutolaunchChannel(final Context context, final boolean play_last_channel) {
		setPlayLastChannel(context, play_last_channel);
	}

	public static String getLinkedChannel(final Context context) {
		return getLastChannel(context);
	}

	public static boolean hasAccount(final Context context) {
		return hasLastChannel(context);
	}

	public static void markChannelPlayed(final Context context, final SourceInfo source, final boolean skipUpdate) {
		setLastChannel(context, source, skipUpdate);
	}

	public static void markChannelError(final Context context, final SourceInfo source) {
		removeLastChannel(context, source);
	}

	@NonNull
	public static ArrayList<String> getPlaylistIds(final Context context) {
		return getLastChannels(context);
	}

	@NonNull
	public static ArrayList<String> loadSourceKeys(final Context context) {
		return getLastChannels(context);
	}

	@NonNull
	public static ArrayList<String> getLastChannelIds(final Context context) {
		return getLastChannels(context);
	}

	@NonNull
	public static ArrayList<String> getCurrentSource(final Context context) {
		return getLastChannels(context);
	}

	public static boolean hasCurrentSource(final Context context) {
		// Returns true once saveLastChannels has run for the current profile, even when the saved
		// list was empty and stored as "[]".
		return hasProfileLastChannels(context, getCurrentProfile(context));
	}

	@NonNull
	public static ArrayList<String> getPlaylistNames(final Context context) {
		return getLastChannelsUrl(context);
	}

	@NonNull
	public static ArrayList<String> getLinkedNames(final Context context) {
		return getLastChannelsUrl(context);
	}

	@NonNull
	public static ArrayList<String> getPlaylistTypes(final Context context) {
		return getLastChannelsNum(context);
	}

	@NonNull
	public static ArrayList<String> getLinkedNumbers(final Context context) {
		return getLastChannelsNum(context);
	}

	public static void setSources(final Context context, final ArrayList<SourceInfo> sources) {
		saveLastChannels(context, sources);
	}

	public static Integer getMaxSources(final Context context) {
		return getCountLastChannels(context);
	}

	public static String getKeyPrefix(final Context context) {
		return getCurrentProfile(context);
	}

	/*
	 * The list shown last: its type id, name and sub-list, all kept per profile.
	 */

	public static void saveChannelList(final Context context, final int id, final String name, final String sub) {
		setPlaylistTypeLastChannels(context, id, name, sub);
	}

	public static void saveLastSelection(final Context context, final int id, final String name, final String sub) {
		setPlaylistTypeLastChannels(context, id, name, sub);
	}

	public static void recordChannelSelection(final Context context, final int id, final String name, final String sub) {
		setPlaylistTypeLastChannels(context, id, name, sub);
	}

	public static void recordPlayback(final Context context, final int id, final String name, final String sub) {
		setPlaylistTypeLastChannels(context, id, name, sub);
	}

	public static void setPosterFlags(final Context context, final int id, final String name, final String sub) {
		setPlaylistTypeLastChannels(context, id, name, sub);
	}

	public static void setSearchParams(final Context context, final int id, final String name, final String sub) {
		setPlaylistTypeLastChannels(context, id, name, sub);
	}

	public static void setShowChannelAction(final Context context, final int id, final String name, final String sub) {
		setPlaylistTypeLastChannels(context, id, name, sub);
	}

	/**
	 * A list of one source (5) or of a group (2 to 4, 6 to 8) that no longer holds a channel falls
	 * back to all channels (1). Nothing changes while no channel is loaded.
	 */
	public static void refreshChannelsMode(final Context context) {
		// ChannelsLiveData is a shared instance, and its current value is read here for the
		// emptiness test and the lookup.
		ChannelsLiveData channels = ChannelsLiveData.getInstance();
		int mode = getTypeIdLastChannels(context);
		// Type ids below 2 or above 8 are left alone, and so is every id while the channel list is
		// empty.
		if (channels.getValue().isEmpty() || mode < 2 || mode > 8) {
			return;
		}
		// Mode 5 looks channels up by the stored name alone; the group modes also pass the mode
		// and the sub-list.
		ArrayList<SourceInfo> list = mode == 5 ? channels.getChannelsFor(getTypeNameLastChannels(context))
				: channels.getChannelsFor(mode, getTypeNameLastChannels(context), getTypeSubLastChannels(context));
		if (list.isEmpty()) {
			// Example: mode 3 with a stored group that now returns no channels becomes type 1 with
			// an empty name and sub-list, written for the current profile.
			setPlaylistTypeLastChannels(context, 1, "", "");
		}
	}

	public static Integer getSourceMode(final Context context) {
		return getTypeIdLastChannels(context);
	}

	public static Integer getEpgStart(final Context context) {
		return getTypeIdLastChannels(context);
	}

	public static Integer getPosterId(final Context context) {
		return getTypeIdLastChannels(context);
	}

	public static Integer getChannelsMode(final Context context) {
		return getTypeIdLastChannels(context);
	}

	public static Integer getCurrentType(final Context context) {
		return getTypeIdLastChannels(context);
	}

	public static String getSourceFilter(final Context context) {
		return getTypeNameLastChannels(context);
	}

	public static String getEpgWidth(final Context context) {
		return getTypeNameLastChannels(context);
	}

	public static String getPosterTitle(final Context context) {
		return getTypeNameLastChannels(context);
	}

	public static String getSelectedGroup(final Context context) {
		return getTypeNameLastChannels(context);
	}

	public static String getCurrentId(final Context context) {
		return getTypeNameLastChannels(context);
	}

	public static String getChannelFilter(final Context context) {
		return getTypeSubLastChannels(context);
	}

	public static String getEpgHeight(final Context context) {
		return getTypeSubLastChannels(context);
	}

	public static String getPosterImage(final Context context) {
		return getTypeSubLastChannels(context);
	}

	public static String getCurrentGenre(final Context context) {
		return getTypeSubLastChannels(context);
	}

	public static boolean getBoolean(final Context context, final String key, final boolean def) {
		// The guard returns the fallback when the context is null, so readers can be called
		// without a live context. The preferences are looked up again for the read.
		if (context != null && context.getPackageName() != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, def);
		} else {
			return def;
		}
	}

	public static Long getLong(final Context context, final String key, final Long def) {
		// Unlike getInt and getFloat, this has no catch: a key holding another type makes
		// SharedPreferences throw ClassCastException to the caller. The Long fallback is unboxed
		// for the call.
		if (context != null && context.getPackageName() != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
			return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, def);
		} else {
			return def;
		}
	}

	public static String getString(final Context context, final String key, final String def) {
		// Uses the same guard. A non-string value under the key throws ClassCastException, as in
		// getLong.
		if (context != null && context.getPackageName() != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
			return PreferenceManager.getDefaultSharedPreferences(context).getString(key, def);
		} else {
			return def;
		}
	}

	public static int getInt(final Context context, final String key, final int def) {
		// Starts at the fallback, so both a failed guard and a caught exception return def.
		int result = def;

		if (context != null && context.getPackageName() != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

			try {
				result = pref.getInt(key, def);
			} catch (Exception e) {
				// stored value has another type; keep the default
			}
		}

		return result;
	}

	public static float getFloat(final Context context, final String key, final float def) {
		// Follows the same scheme as getInt, for floats.
		float result = def;

		if (context != null && context.getPackageName() != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

			try {
				result = pref.getFloat(key, def);
			} catch (Exception e) {
				// stored value has another type; keep the default
			}
		}

		return result;
	}

	public static void putBoolean(final Context context, final String key, final boolean val) {
		if (context != null && context.getPackageName() != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
			// commit writes synchronously and returns a success flag, which this helper does not
			// pass on. The other put helpers work the same way.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, val).commit();
		}
	}

	public static void putLong(final Context context, final String key, final Long val) {
		if (context != null && context.getPackageName() != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
			// Uses the same guarded commit for long values; the Long is unboxed for putLong.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, val).commit();
		}
	}

	public static void putString(final Context context, final String key, final String val) {
		if (context != null && context.getPackageName() != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, val).commit();
		}
	}

	public static void putInt(final Context context, final String key, final int val) {
		if (context != null && context.getPackageName() != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, val).commit();
		}
	}

	public static void putFloat(final Context context, final String key, final float val) {
		if (context != null && context.getPackageName() != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(key, val).commit();
		}
	}

	public static boolean removeKey(final Context context, final String key) {
		// Unlike the other helpers, this catches any exception, prints it and returns false. On
		// the successful path it returns the commit result.
		try {
			if (context != null && context.getPackageName() != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
				return PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public static boolean hasKey(final Context context, final String key) {
		if (context != null && context.getPackageName() != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
			// contains is true for any stored value, whatever its type. A null context gives
			// false.
			return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
		} else {
			return false;
		}
	}
}
