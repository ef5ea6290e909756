/*
 * Keeps one process-wide connection status (enable, disable or unknow) as LiveData, created lazily
 * by getInstance and put back to unknow whenever it loses its last active observer. setStatus
 * publishes a new SettingsState only when the status changes, while every disable call also bumps
 * the shared disableCount. dispatch picks setValue or postValue by thread, and refresh either
 * starts the link check work or, with no active network, records disable directly.
 */
package app.ui;

import androidx.lifecycle.MutableLiveData;
import android.content.Context;

import team.anterra.player.works.ConnectionLinkCheckerWork;
import team.halvatv.android.stb.atvcenter.daily.R;

public class ConnectionStateLiveData extends MutableLiveData<SettingsState> {

    public static ConnectionStateLiveData instance;
    public static int disableCount = 0;

    @Override
    public void onInactive() {
        super.onInactive();
        reset();
    }

    public static boolean isEnabled() {
        // True only for a stored value whose status is enable; a null value, a null status,
        // disable and unknow all give false.
        return getInstance().getValue() != null && getInstance().getValue().status != null
                && getInstance().getValue().status == SettingsState.ConnectionStatus.enable;
    }

    public static ConnectionStateLiveData getInstance() {
        if (instance == null) {
            instance = new ConnectionStateLiveData();
            instance.reset();
        }
        return instance;
    }

    public static String getStatusText(final Context context) {
        final SettingsState state = getInstance().getValue();
        switch (state.status) {
            case enable:
                return context.getString(R.string.on);
            case disable:
                return context.getString(R.string.off);
            case unknow:
            default:
                return context.getString(R.string.nodata);
        }
    }

    public static void resetDisableCount() {
        disableCount = 0;
    }

    public void setStatus(SettingsState.ConnectionStatus status) {
        final SettingsState settings = getValue();
        if (settings != null) {
            // A repeated status is not dispatched again, so observers are not woken for no change.
            if (settings.status == null || !settings.status.equals(status)) {
                settings.setStatus(status);
                dispatch(settings);
            }
        } else {
            // With no value yet, the new state gets the status as both its status and its
            // previous.
            final SettingsState settingsNew = new SettingsState(status, status);
            dispatch(settingsNew);
        }

        // Counted on every disable call, even a repeated one that dispatched nothing: three
        // disable calls in a row leave disableCount at 3. At Integer.MAX_VALUE it wraps to 0
        // instead of overflowing.
        if (status.equals(SettingsState.ConnectionStatus.disable)) {
            disableCount = disableCount >= Integer.MAX_VALUE ? 0 : ++disableCount;
        }
    }

    public static int getDisableCount() {
        return disableCount;
    }

    public final void dispatch(final SettingsState settings) {
        // Always writes to the shared instance; setValue must run on the main thread, so other
        // threads go through postValue, which delivers later.
        if (AndroidUtils.isMainThread()) {
            instance.setValue(settings);
        } else {
            instance.postValue(settings);
        }
    }

    /** A change is delivered once: screens that start later get the status without it. */
    @Override
    public void setValue(SettingsState settings) {
        super.setValue(settings);
        // Runs after super.setValue has called the active observers, so only they see previous
        // before it is made equal to status.
        settings.previous = settings.status;
    }

    public void reset() {
        final SettingsState.ConnectionStatus status = SettingsState.ConnectionStatus.unknow;
        instance.dispatch(new SettingsState(status, status));
        disableCount = 0;
    }

    public static void refresh(Context context) {
        if (DeviceInfo.isNetworkActive(context)) {
            ConnectionLinkCheckerWork.check();
        } else {
            getInstance().setStatus(SettingsState.ConnectionStatus.disable);
        }
    }

    // The members below are the ones above under the names that their callers use.

    public static ConnectionStateLiveData getLiveData() {
        return getInstance();
    }

    public static void updateConnectionState(Context context) {
        refresh(context);
    }
}
