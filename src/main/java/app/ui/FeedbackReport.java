package app.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import team.anterra.player.ApplicationBase;
import team.anterra.player.epg.works.EpgCheckerWork;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Builds plain-text diagnostic reports, mails them to the report recipient and returns each
 * report's timestamp id.
 */
public class FeedbackReport {
	public static String sendFeedback() {
		Context context = ApplicationBase.getAppContext();

		// The id is the send time in milliseconds, so two reports sent in the same millisecond
		// share an id.
		String uniqueId = currentTimestamp();
		String topic = joinTag("DeviceInfo", uniqueId);

		// Passing "DeviceInfo" as extra makes the first line "DeviceInfo * <id>: DeviceInfo".
		StringBuilder full = buildReportHeader("DeviceInfo", topic);
		full.append("\n").append("\n").append(StringUtils.joinPairs(DeviceInfo.getAudioInfoList(context), ": ", "\n"))
				.append("\n").append(DeviceInfo.getNetworkDump(context));

        MailSender.send("HalvaTV", new String[] {
                FeatureFlags.getReportRecipient()}, topic,
				full.toString(), null, null);

		AppSettings.setCrashReport(context, Long.parseLong(uniqueId), uniqueId);
        return uniqueId;
	}

	/**
	 * The tag line is written only when extra is non-empty; every other section is always appended
	 * in this fixed order.
	 */
	public static StringBuilder buildReportHeader(String extra, String tag) {
		final Context context = ApplicationBase.getAppContext();
		
		StringBuilder full = new StringBuilder();

		if (!TextUtils.isEmpty(extra)) {
			full.append(tag).append(": ").append(extra).append("\n");
		}
		
		String email = AppSettings.getPrefString(context, "email","");
		if (!TextUtils.isEmpty(email)) {
			full.append("Указанный E-mail: ").append(email).append("\n");
		}

		String telegram = AppSettings.getPrefString(context, "telegram", "");
		if (!TextUtils.isEmpty(telegram)) {
			full.append("Указанный Telegram: ").append(telegram).append("\n");
		}

		if (!TextUtils.isEmpty(AppSettings.getDebugEmail(context))) {
			full.append("Debug E-mail: ").append(AppSettings.getDebugEmail(context)).append("\n");
		}

		if (!TextUtils.isEmpty(AppSettings.getDebugTelegram(context))) {
			full.append("Debug Telegram: ").append(AppSettings.getDebugTelegram(context)).append("\n");
		}

		// Empty when no matching accounts exist or the account query throws.
		full.append(accountInfo());

		String player = AppSettings.getMediaPlayer(context).getFullNameMediaPlayer(context);
		if (!TextUtils.isEmpty(player)) {
			full.append("Player: ").append(player).append("\n");
		}
		
		for (Pair<String, String> pair : DeviceInfo.getDeviceInfoList(context)) {
			full.append("\n").append(pair.first).append(": ").append(pair.second);
		}
			
		full.append("\n");
		full.append("AndroidTV: ").append(DeviceInfo.isAndroidTv(context) ? "Да" : "Нет").append("\n");
		full.append("Android version: ").append(DeviceInfo.getAndroidVersionName()).append("\n");
		full.append("Launcher: ").append(DeviceInfo.isLauncherDefault(context) ? "Да" : "Нет").append("\n");
		full.append("Density: ").append(DeviceInfo.getDensityName(context)).append("\n");
		full.append("X-Factor: ").append(Float.toString(context.getResources().getDisplayMetrics().density)).append("\n");
		full.append("Screen size: ").append(DeviceInfo.getScreenSize()).append("\n");
		full.append("SoftSound Enabled: ").append(AppSettings.isSoftSoundEnabled(context) ? "Да" : "Нет").append("\n");
		full.append("AC3 support on device: ").append(DeviceInfo.hasAc3() ? "Да" : "Нет").append("\n");
		full.append("Debug message enabled: ").append(AppSettings.isDebugMessageEnabled(context) ? "Да" : "Нет").append("\n");
		full.append("Logging player enabled: ").append(AppSettings.isLoggingPlayerEnabled(context) ? "Да" : "Нет").append("\n");
		full.append("Installed in internal memory: ").append(DeviceInfo.isDebuggable(context) ? "Нет" : "Да").append("\n");

		full.append("\n").append("Limits: ").append("\n");
		full.append("VoiceSearch disable: " + FeatureFlags.isVoiceSearchDisabled()).append("\n");
		full.append("Players disable: " + FeatureFlags.isPlayersDisabled()).append("\n");

		full.append("\n").append("Full build info:").append("\n").append(DeviceInfo.getBuildInfoText());

		return full;
	}

	/**
	 * Milliseconds as a decimal string, used as the report id.
	 */
	public static String currentTimestamp() {
		return Long.toString(System.currentTimeMillis());
	}

	/**
	 * For example, joinTag("EngineLogs", "123") gives "EngineLogs * 123".
	 */
	public static String joinTag(String type, String uniqueId) {
		return type + " * " + uniqueId;
	}

	public static String sendEngineLogs(String extra, File archive) {
		final Context context = ApplicationBase.getAppContext();

		String uniqueId = currentTimestamp();
		String topic = joinTag("EngineLogs", uniqueId);

		StringBuilder full = buildReportHeader(extra, topic);

        MailSender.send("HalvaTV", new String[] {
                FeatureFlags.getReportRecipient()}, topic,
				full.toString(), archive, null);

		AppSettings.setCrashReport(context, Long.parseLong(uniqueId), uniqueId);
        return uniqueId;
	}

	/**
	 * Returns null, after a toast, when player logging is off, the log directory is missing or
	 * empty, or zipping fails.
	 */
	public static File zipLogcat(Context context) {
		if (!AppSettings.isLoggingPlayerEnabled(context)) {
			ToastUtils.showWarningRes(context, R.string.toast_logcat_zip_notenable);
			return null;
		}

		File engineLogsDir = StorageUtils.getMediaEngineLogsDir();

		if (!engineLogsDir.exists()) {
			ToastUtils.showWarningRes(context, R.string.toast_logcat_zip_empty);
			return null;
		}

		// listFiles returns null if the path is not a readable directory, hence both checks.
		File[] logs = engineLogsDir.listFiles();
		if (logs == null || logs.length == 0) {
			ToastUtils.showWarningRes(context, R.string.toast_logcat_zip_empty);
			return null;
		}

		File zip = StorageUtils.getEngineZipFile();
		// Removes the previous archive so old content is never mixed into the new one.
		if (zip.exists()) {
			zip.delete();
		}
		
		// The logcat file may be null here; it is passed to the zip step either way.
		File logcat = createLogcatFile(ApplicationBase.getAppContext(), false);
		
		try {
			// exec in createLogcatFile does not wait for logcat to finish, so this pause gives it
			// time to write the file before zipping.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (FileUtils.zipFolder(engineLogsDir.getAbsolutePath() + "/", zip.getAbsolutePath(), logcat))
			return zip;
		else
			return null;
	}

	/**
	 * Lists only the four account types below; each name gets a per-type ordinal, so two
	 * "com.google" accounts end in "_1" and "_2".
	 */
	public static StringBuilder accountInfo() {
		final Context context = ApplicationBase.getAppContext();
		StringBuilder account = new StringBuilder();
		// Any exception, such as a denied account permission, is swallowed and whatever text was
		// built so far is returned.
		try {
			AccountManager accountManager = AccountManager.get(context);
			Account[] list = accountManager.getAccounts();
			if (list != null && list.length > 0) {
				account.append("\n").append("Account :").append("\n");
				Map<String, Integer> types = new HashMap<>();
				for (Account item : list) {
					if (item.type.equalsIgnoreCase("com.google")
							|| item.type.equalsIgnoreCase("com.amazon.account")
							|| item.type.equalsIgnoreCase("com.xiaomi")
							|| item.type.equalsIgnoreCase("org.telegram.messenger")) {
						Integer count = types.get(item.type);
						count = count == null ? 1 : count + 1;
						types.put(item.type, count);
						account.append(item.name).append(" (")
								.append(item.type).append(")")
								.append("_").append(count.toString())
								.append("\n");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return account;
	}

	public static String sendDatabases(String extra, File archive) {
		final Context context = ApplicationBase.getAppContext();

		String uniqueId = currentTimestamp();
		String topic = joinTag("Databases", uniqueId);

		StringBuilder full = buildReportHeader(extra, topic);

		MailSender.send("HalvaTV", new String[] {
                FeatureFlags.getReportRecipient()}, topic,
				full.toString(), archive, null);

		AppSettings.setCrashReport(context, Long.parseLong(uniqueId), uniqueId);
        return uniqueId;
	}

	/**
	 * When auto is true, extra must be non-null, since equals is called on it.
	 */
	public static String sendLogcatReport(boolean auto, String extra, MailSender.MailCallback callback) {
		final Context context = ApplicationBase.getAppContext();

		String uniqueId = Long.toString(System.currentTimeMillis());
		String topic = (auto ? "Auto-Logcat" : "User report") + " * " + uniqueId;

		// An "ANR" auto report does not get the crash marker; any other automatic report does.
		if (auto && !extra.equals("ANR")) {
			topic += ": CRASHING ";
		}

		StringBuilder sb = buildReportHeader(extra, topic).append("\n").append("\n");
		String logcat = ApplicationBase.readLogcat(context);

		sb.append("Logcat: ").append("\n").append(logcat);

        MailSender.send("HalvaTV", new String[] {
                FeatureFlags.getReportRecipient()}, topic, sb.toString(),
                null, callback);

		AppSettings.setCrashReport(context, Long.parseLong(uniqueId), uniqueId);
        return uniqueId;
	}
	
	
	/**
	 * Returns the file as soon as the logcat process starts, not when it finishes.
	 */
	public static File createLogcatFile(final Context context, final boolean notify) {
		String dateTime = DateTimeUtils.format(System.currentTimeMillis(),
				"dd-MM-yyyy-HH-mm");

		// Spaces in the model become hyphens, so a model "TV Box 4" appears as "TV-Box-4" in the
		// name.
		File file = StorageUtils.getLogcatFile(
				"HalvaTV".concat("_")
						.concat("ATVCenter").concat("_")
						.concat("2.8.121_(DAILY)")
						.concat("_API").concat(String.valueOf(Build.VERSION.SDK_INT)).concat("_")
						.concat(Build.MODEL.replace(" ", "-")).concat("_")
						.concat(dateTime).concat(".logcat"));

		if (file != null) {
			// "-d" dumps the current log buffer and exits instead of streaming.
			String command = "logcat -d -f " + file.getAbsolutePath();
			try {
				Runtime.getRuntime().exec(command);
				if (notify)
					ToastUtils.showNotification(context,
							context.getString(R.string.logcat_build).concat(file.getAbsolutePath()));

				return file;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (notify)
			ToastUtils.showErrorRes(context, R.string.logcat_error);

		return null;
	}

	/**
	 * Returns the archive of both database files, or null when archiving fails.
	 */
	public static File exportDatabases(Context context) {
		File file = StorageUtils.getDbBackupFile();

		// A stale export is deleted so the archive only ever holds this run's files.
		if (file.exists()) {
			file.delete();
		}

		File sources = new File("/data/data/team.halvatv.android.stb.atvcenter.daily/databases/base.db");
		File epg = new File("/data/data/team.halvatv.android.stb.atvcenter.daily/databases/epg.db");

		EpgCheckerWork.resetAndRequest();

		// Закрываем все соединения
		SourceDatabase.closeDb(context);
		// Both databases are closed before copying so their files are complete on disk while
		// archived.
		EpgDatabase.closeDb(context);

		boolean archived = FileUtils.archiveFiles(file.getAbsolutePath(), sources, epg);

		// Открываем соединения
		SourceDatabase.reopenDb(context);
		// Connections are restored even when archiving failed, since this runs before the result
		// is checked.
		EpgDatabase.enableWal(context);

		return archived ? file : null;
	}

	// The members below are the ones above under the names that their callers use.

	public static String getReportId() {
		return sendFeedback();
	}

	public static String sendReport(boolean auto, String extra, MailSender.MailCallback callback) {
		return sendLogcatReport(auto, extra, callback);
	}

	public static String sendEngineLog(String extra, File archive) {
		return sendEngineLogs(extra, archive);
	}

	public static String sendDatabase(String extra, File archive) {
		return sendDatabases(extra, archive);
	}

	public static File createEngineLogZip(Context context) {
		return zipLogcat(context);
	}

	public static File exportLogcat(Context context, boolean notify) {
		return createLogcatFile(context, notify);
	}

	public static File exportDatabase(Context context) {
		return exportDatabases(context);
	}
}
