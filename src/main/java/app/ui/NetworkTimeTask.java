/*
 * Gets the current time on an AsyncTask thread-pool thread and hands it to a callback in
 * onPostExecute. When RemoteFlags names an NTP server, a ServerClock stored in ApplicationBase is
 * reused until it expires. A missing or expired clock is replaced through an SNTP request. After a
 * failed request, or when no server is set, the system clock is used.
 */
package app.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import team.anterra.player.ApplicationBase;

public class NetworkTimeTask extends AsyncTask<Void, Void, Long> {
	public TimeCallback callback;

	public NetworkTimeTask(TimeCallback callback) {
		this.callback = callback;
	}

	/**
	 * Exceptions from creating or starting the task are printed and dropped, and the callback is
	 * then never called.
	 */
	public static void execute(TimeCallback callback) {
		try {
			NetworkTimeTask task = new NetworkTimeTask(callback);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final long fetchNtpTime() {
		try {
			Log.i("ANT:NetworkTime", "request ...");
			SntpClient client = new SntpClient();
			if (client.requestTime(getNtpServer(), 5000)) {
				ServerClock serverClock = new ServerClock(client.getNtpTime());
				Log.i("ANT:NetworkTime", "set: " + serverClock.getTime());
				ApplicationBase.getInstance().setServerClock(serverClock);
				return serverClock.getTime();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		long times = System.currentTimeMillis();
		Log.i("ANT:NetworkTime", "Error ntp, set system time: " + times);
		return System.currentTimeMillis();
	}

	public final boolean hasNtpServer() {
		return !TextUtils.isEmpty(getNtpServer());
	}

	@Override
	public Long doInBackground(Void... voids) {
		if (hasNtpServer()) {
			ServerClock serverClock = ApplicationBase.getInstance().getServerClock();
			if (serverClock == null) {
				Log.e("wtf", "rrr111");
				return fetchNtpTime();
			} else if (serverClock.isExpired()) {
				Log.e("wtf", "rrrr22");
				return fetchNtpTime();
			} else {
				return serverClock.getTime();
			}
		} else {
			return System.currentTimeMillis();
		}
	}

	@Override
	public void onPostExecute(Long times) {
		// With a null callback the time is still fetched and any new clock is stored, but the
		// result is dropped.
		if (callback != null) {
			callback.onTime(times);
		}
	}

	public final String getNtpServer() {
		return RemoteFlags.getNtpServer();
	}

	public static void request(TimeCallback callback) {
		execute(callback);
	}

	public interface TimeCallback {
		void onTime(Long times);
	}

}
