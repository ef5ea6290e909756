package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import java.util.Collections;
import java.util.Comparator;

import team.anterra.player.ApplicationBase;
import team.anterra.player.ui.activities.ActivitySettings;
import team.anterra.player.works.AdapterRestoreCheckerWork;
import team.anterra.player.works.ConnectionLinkCheckerWork;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Класс проверки при старте и проверки соединения в приложении.
 */
@SuppressWarnings("WeakerAccess")
public class ConnectivityChecks {

    /**
     * Метод для вызова общих проверок при запуске.
     *
     * @param activity активити для получения контекста.
     */
    public static void checkOnStart(Activity activity) {
        // The free-space check runs first, so its dialog is shown before the two background works
        // are scheduled.
        checkFreeSpace(activity);
        AdapterRestoreCheckerWork.schedule();
        ConnectionLinkCheckerWork.schedule();
        String deviceId = AppSettings.getDeviceToken(activity);
        // The connection state is set here only when no device token is stored. With a token
        // present, this method leaves the state unchanged.
        if (TextUtils.isEmpty(deviceId)) {
            ConnectionStateLiveData.getInstance().setStatus(
                    DeviceInfo.isNetworkActive(activity) ?
                            SettingsState.ConnectionStatus.enable :
                            SettingsState.ConnectionStatus.disable);
        }
    }

    /**
     * Метод для проверки объема свободного места в памяти.
     *
     * @param activity активити для контекста и отображения сообщения.
     */
    public static void checkFreeSpace(final Activity activity) {
        Pair<Long, Long> freeSpace = DeviceInfo.getStorageSpace(activity);
        // 209715200 bytes is 200 * 1024 * 1024. A non-positive or null result counts as unknown,
        // and no dialog is shown.
        if (freeSpace != null && freeSpace.first > 0
                && freeSpace.first < 209715200) {  //200MB
            DialogHelper.showDialog(activity,
                    activity.getString(R.string.warning),
                    activity.getString(R.string.checker_space_warning_low),
                    activity.getString(R.string.continue_),
                    activity.getString(R.string.setting_data_delete_title),
                    false,
                    new DialogHelper.ActionCallback() {
                        @Override
                        public void onCancel() {
                            // The second button, labelled with the data-delete title, opens
                            // settings with code 108. The other callbacks do nothing.
                            ActivitySettings.start(activity, 108);
                        }

                        @Override
                        public void onDismiss() {

                        }

                        @Override
                        public void onConfirm() {

                        }
                    });
        } else if (freeSpace != null && freeSpace.first > 0
                && freeSpace.first < 524288000) {   //500MB
            DialogHelper.showDialog(activity,
                    activity.getString(R.string.warning),
                    activity.getString(R.string.checker_space_warning),
                    activity.getString(R.string.continue_),
                    activity.getString(R.string.setting_data_delete_title),
                    new DialogHelper.ActionCallback() {
                        @Override
                        public void onCancel() {
                            ActivitySettings.start(activity, 108);
                        }

                        @Override
                        public void onDismiss() {

                        }

                        @Override
                        public void onConfirm() {

                        }
                    });
        }
    }

    /**
     * Метод для проверки наличия соединения с интернетом. Также выводит сообщение
     * об ошибке интернета. Использует активное соединение в настройках.
     *
     * @return {@link Boolean#TRUE} если интернет доступен, иначе возвращает {@link Boolean#FALSE}.
     */
    public static boolean isConnected() {
        return isConnected(true);
    }

    /**
     * Метод для проверки наличия соединения с интернетом. Также выводит сообщение
     * об ошибке интернета, если передано условие. Использует активное соединение
     * в настройках.
     *
     * @param showMessage флаг, нужно ли отображать сообщение об ошибке.
     * @return {@link Boolean#TRUE} если интернет доступен, иначе возвращает {@link Boolean#FALSE}.
     */
    public static boolean isConnected(final boolean showMessage) {
        boolean isConnect;

        // With no network adapter, the result is false and no toast is shown, even when
        // showMessage is true.
        if (!DeviceInfo.isNetworkActive(ApplicationBase.getAppContext())) {
            isConnect = false;
        } else {
            if (AppSettings.isConnectionCheckEnabled(ApplicationBase.getAppContext())) {
                isConnect = ConnectionStateLiveData.isEnabled();

                // An IP list counts as empty when the list is disabled or has no entries. The
                // token counts as missing when it is not required or is not stored.
                boolean isEmptyIp = !FeatureFlags.isConnectionUrlsEnabled()
                        || FeatureFlags.getConnectionUrls().length == 0;
                boolean isNoToken = !FeatureFlags.isCachedUrlEnabled()
                        || TextUtils.isEmpty(AppSettings.getDeviceToken(
                                ApplicationBase.getAppContext()));

                // With neither an IP list nor a token in use, the stored connection state is
                // ignored and adapter availability decides the result.
                if (isEmptyIp && isNoToken) {
                    isConnect = DeviceInfo.isNetworkActive(ApplicationBase.getAppContext());
                }

                if (!isConnect && showMessage) {
                    // The toast is posted to the main looper, so isConnected may be called from
                    // any thread.
                    new Handler(Looper.getMainLooper()).post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(ApplicationBase.getAppContext(),
                                            R.string.toast_noconnection_operation);
                                }
                            });
                }
            } else {
                // When the connection check is disabled, only adapter availability counts, and no
                // message is ever shown.
                isConnect = DeviceInfo.isNetworkActive(ApplicationBase.getAppContext());
            }
        }

        return isConnect;
    }

    /**
     * Метод для показа диалога об отсутствии активного сетевого адаптера.
     *
     * @param mContext контекст.
     * @return показанный диалог или null, если сеть доступна.
     */
    public static AlertDialog showNoAdapterDialog(final Context mContext) {
        // A null context returns null, the same as when the network is available.
        if (mContext != null && !DeviceInfo.isNetworkActive(mContext)) {
            return DialogHelper.showDialog(
                    mContext,
                    mContext.getString(R.string.warning),
                    mContext.getString(R.string.toast_noactivenetworkadapter),
                    mContext.getString(R.string.setting_system_settings),
                    mContext.getString(R.string.close),
                    R.drawable.ic_state_adapter_disable,
                    true,
                    new DialogHelper.ActionCallback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onDismiss() {
                        }

                        @Override
                        public void onConfirm() {
                            ApplicationBase.getInstance();
                            // The external-launch flag is set before leaving for the system
                            // network settings screen.
                            ApplicationBase.setExternalLaunch(true);
                            PackageUtils.openNetworkSettings(mContext);
                        }
                    }
            );
        } else {
            return null;
        }
    }

    /**
     * Метод для обработки внутренних часто используемых событий. Обрабатывает только не
     * просмотренные события.
     *
     * @param mContext контекст приложения.
     * @param events   обрабатываемые события.
     */
    public static void processEvents(final Context mContext, EventsData events) {
        if (events != null && events.items != null && mContext != null) {

            // This sorts events.items in place by descending priority, so the caller's list order
            // changes. Higher-priority events are processed first.
            Collections.sort(events.items, new Comparator<EventItem>() {
                @Override
                public int compare(EventItem left, EventItem right) {
                    return (right.priority - left.priority);
                }
            });

            for (EventItem event : events.items) {
                // Only events that are active and not yet viewed are processed. Others are skipped
                // in sorted order.
                if (event.isActive(mContext) && !event.isViewed(mContext)) {
                    event.process(mContext);
                }
            }
        }
    }

    // The members below are the ones above under the names that their callers use.

    public static boolean isOnline() {
        return isConnected();
    }

    public static boolean isOnline(boolean showMessage) {
        return isConnected(showMessage);
    }

    public static boolean check() {
        return isConnected();
    }

    public static boolean checkConnectivity() {
        return isConnected();
    }

    public static boolean checkNow() {
        return isConnected();
    }

    public static boolean recheck() {
        return isConnected();
    }

    public static boolean isBrowserAvailable() {
        return isConnected();
    }

    public static boolean canRunCheck(boolean showMessage) {
        return isConnected(showMessage);
    }

    public static void report(Context mContext, EventsData events) {
        processEvents(mContext, events);
    }

    /**
     * Forgets the last connection state and checks the link afresh at once.
     */
    public static void clearCache() {
        ConnectionStateLiveData.getInstance().reset();
        ConnectionLinkCheckerWork.check();
    }

    public static void resetState() {
        ConnectionStateLiveData.resetDisableCount();
    }
}
