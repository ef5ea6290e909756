/*
 * Holds one snapshot of the app update process: a stage from State plus optional details such as
 * the found update, downloaded file, message, progress and install flag. Static factories build
 * the stages that carry only a message, and the query methods map stages to yes-or-no answers.
 * getLastCheckText reads the last check time from default shared preferences and builds a display
 * string from it.
 */
package app.ui;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;

import team.anterra.player.update.model.Update;
import team.halvatv.android.stb.atvcenter.daily.R;

public class UpdateState {

  public enum State {
    idle, checked, finded, downloaded, noupdate, error;
  }

  public State state;
  public Integer number;
  public File file;
  public String message;
  public Update update;
  /**
   * progress and installed are not set by the constructor and stay null until assigned.
   */
  public Integer progress;
  public Boolean installed;

  public UpdateState(State state, Integer number, File file, String message, Update update) {
    this.state = state;
    this.number = number;
    this.file = file;
    this.message = message;
    this.update = update;
  }

  public static UpdateState idle() {
    return idle(null);
  }

  public static UpdateState idle(String err) {
    return new UpdateState(State.idle, null, null, err, null);
  }

  public static UpdateState checked(String str) {
    return new UpdateState(State.checked, null, null, str, null);
  }

  public static UpdateState error(String err) {
    return new UpdateState(State.error, null, null, err, null);
  }

  public boolean isInProgress() {
    Log.w("ANT:UpdateState", "state: " + state.name());
    // checked, finded and downloaded count as in progress; idle, noupdate and error are resting
    // states.
    return state != State.idle && state != State.noupdate && state != State.error;
  }

  public boolean isChecked() {
    return state == State.checked;
  }

  public boolean isDownloaded() {
    return state == State.downloaded;
  }

  /**
   * An update is pending once one is found, and while it downloads.
   */
  public boolean hasUpdate() {
    return update != null && (state == State.finded || state == State.downloaded);
  }

  /**
   * Set once the downloaded file is handed to the package installer.
   */
  public boolean isInstalling() {
    // A null flag counts as not installing.
    return installed != null && installed;
  }

  public static String getLastCheckText(Context context) {
    Long updateCheck = PreferenceManager.getDefaultSharedPreferences(context).getLong("update_app_time", 0L);
    String checkText = context.getResources().getString(R.string.update_last_check_time);
    // A stored 0, which is also the default when the key is missing, shows the never label in
    // lower case.
    String checkTime = updateCheck == 0 ? context.getResources().getString(R.string.never).toLowerCase() : DateTimeUtils.formatDateTime(updateCheck);
    // Label and time are joined with no separator added.
    return checkText + checkTime;
  }

}
