/*
 * Holds the app-wide update state as one LiveData whose value is a single UpdateState object.
 * getInstance creates the holder lazily and sets it to idle; the static setters then change fields
 * of that same object in place and post it, so observers receive each change on the main thread.
 */
package app.ui;

import androidx.lifecycle.MutableLiveData;

import java.io.File;

import team.anterra.player.update.model.Update;

public class UpdateStateHolder extends MutableLiveData<UpdateState> {

  public static UpdateStateHolder instance;

  public UpdateStateHolder() {
    // Off the main thread the idle value is only posted, so getValue stays null until the main
    // looper delivers it, and every static setter below skips its change while null.
    refresh();
  }

  public void refresh() {
    UpdateState updateState = UpdateState.idle();

    // setValue may only be called on the main thread
    if(AndroidUtils.isMainThread())
      setValue(updateState);
    else
      postValue(updateState);
  }

  public static boolean isInstalling() {
    UpdateState state = getInstance().getValue();
    return state != null && state.isInstalling();
  }

  public static boolean isChecking() {
    UpdateState state = getInstance().getValue();
    return state != null && state.isChecked();
  }

  public static boolean isDownloaded() {
    UpdateState state = getInstance().getValue();
    return state != null && state.isDownloaded();
  }

  /**
   * Updates state and progress but keeps the message; the string overload does the reverse.
   */
  public static void setState(UpdateState.State state, int level) {
    UpdateStateHolder holder = UpdateStateHolder.getInstance();
    UpdateState value = holder.getValue();
    if(value != null) {
      value.state = state;
      value.progress = level;
      // postValue delivers on the main thread, and several posts before delivery show only the
      // last, which here is the same object anyway.
      holder.postValue(value);
    }
  }

    public static void setUpdate(Update update) {
        UpdateStateHolder holder = UpdateStateHolder.getInstance();
        UpdateState value = holder.getValue();
        if(value != null) {
            value.update = update;
            holder.postValue(value);
        }
    }

  public static void setFile(File file) {
    UpdateStateHolder holder = UpdateStateHolder.getInstance();
    UpdateState value = holder.getValue();
    if(value != null) {
      value.file = file;
      holder.postValue(value);
    }
  }

  /**
   * Marks a check as running, before the check work reports its first status.
   */
  public void check() {
    // Goes through setState(state), so the message is reset to an empty string.
    setState(UpdateState.State.checked);
  }

  /**
   * The downloaded APK: the state stays downloaded, now with its file, and the file is handed to
   * the installer by the observer of ActivityMain.
   */
  public static void setDownloadedFile(File file) {
    UpdateStateHolder holder = UpdateStateHolder.getInstance();
    UpdateState value = holder.getValue();
    if(value != null) {
      value.state = UpdateState.State.downloaded;
      value.file = file;
      // installed is reset to false with each new file.
      value.installed = false;
      holder.postValue(value);
    }
  }

  public static void setState(UpdateState.State state) {
    setState(state, "");
  }

  public static void setState(UpdateState.State state, String string) {
    UpdateStateHolder holder = UpdateStateHolder.getInstance();
    UpdateState value = holder.getValue();
    if(value != null) {
      value.state = state;
      value.message = string;

      holder.postValue(value);
    }
  }

  public static boolean hasUpdate() {
    UpdateState state = getInstance().getValue();
    return state != null && state.hasUpdate();
  }

  /**
   * Created on first use; the constructor sets the value to idle.
   */
  public static UpdateStateHolder getInstance() {
    if(instance == null)
      instance = new UpdateStateHolder();

    return instance;
  }
}
