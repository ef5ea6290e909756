/*
 * Declares an update-check AsyncTask that yields an Update, with a static helper that builds the
 * text for the last-check time.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import team.anterra.player.update.model.Update;
import team.halvatv.android.stb.atvcenter.daily.R;

public class UpdateCheckTask extends AsyncTask<Void, Void, Update> {

    /**
     * Reads update_app_time from the default shared preferences. When it is 0, which is also the
     * default when unset, the lowercased "never" string is appended; otherwise the time formatted
     * by DateTimeUtils.formatTime is appended.
     */
    public static String getUpdateStatus(Context context) {
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Long checkTime = myPrefs.getLong("update_app_time", 0);
        String textTime = context.getResources().getString(R.string.update_last_check_time);
        textTime += checkTime == 0 ? context.getResources().getString(R.string.never).toLowerCase()
                : DateTimeUtils.formatTime(checkTime);
        return textTime;
    }

    @Override
    protected Update doInBackground(Void... params) {
        throw new AbstractMethodError();
    }
}
