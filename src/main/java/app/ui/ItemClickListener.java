/*
 * Routes Leanback item clicks by the runtime type of the clicked item, taking the first instanceof
 * branch that matches and ignoring anything else. Setting actions are dispatched on their numeric
 * id when available and turned into a warning toast otherwise. Label items open settings screens
 * or start or cancel WorkManager jobs, and app, channel, deal and film items open their targets.
 * Every branch uses the held activity as its context, and autoPlay is only passed on to film items
 * and channel posters.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.text.TextUtils;

import androidx.work.WorkManager;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.epg.works.EpgDeleteTrashWork;
import team.anterra.player.ui.activities.ActivityGuidestepModes;
import team.anterra.player.ui.activities.ActivityPoster;
import team.anterra.player.ui.activities.ActivitySettings;
import team.anterra.player.ui.activities.ActivitySettingsAccount;
import team.anterra.player.ui.activities.ActivitySettingsContact;
import team.anterra.player.ui.activities.ActivitySettingsDebug;
import team.anterra.player.ui.activities.ActivitySettingsInfo;
import team.anterra.player.ui.activities.ActivitySettingsSources;
import team.halvatv.android.stb.atvcenter.daily.R;

public class ItemClickListener implements OnItemViewClickedListener {

    public Activity activity;
    /**
     * Stays false with the one-argument constructor and is forwarded unchanged to
     * FilmListItem.execute and the channel poster.
     */
    public boolean autoPlay = false;

    public ItemClickListener(Activity activity) {
        this.activity = activity;
    }

    public ItemClickListener(Activity activity, boolean autoPlay) {
        this.activity = activity;
        this.autoPlay = autoPlay;
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof SettingAction) {

            SettingAction cellAction = (SettingAction) item;
            // The action id is narrowed to int so it can drive the switch; ids outside the listed
            // cases reach the empty default and do nothing.
            int id = (int) cellAction.getAction().getId();

            if (cellAction.isAvailable()) {
                switch (id) {
                    // These ids go straight to the settings screen, which receives the same id;
                    // for example 104 opens ActivitySettings with 104.
                    case 100, 101, 102, 103, 104, 107, 109, 110 -> {
                        ActivitySettings.open(activity, id);
                    }
                    case 133 -> {
                        ActivitySettingsContact.open(activity);
                    }
                    // The casts here and for 300 require the held activity to be an ActivityMain;
                    // any other activity throws ClassCastException.
                    case 210, 220, 230, 240, 250, 260, 299 -> {
                        ((ActivityMain) activity).openSection(id);
                    }
                    case 270 -> {
                        PackageUtils.openUrl(activity, AppSettings.getWebBrowserHomepage(activity), activity.getString(R.string.setting_base_webbrowser_title), ApplicationBase.getAppName(), true);
                    }
                    // Shows the network-interface dump in a dialog whose only button has an empty
                    // handler, so pressing it just dismisses the dialog.
                    case 2 -> {
                        new AlertDialog.Builder(activity)
                                .setTitle("Network Interfaces")
                                .setMessage(DeviceInfo.getNetworkDump(activity.getApplicationContext()))
                                .setNegativeButton(android.R.string.no, (dialogInterface, i) -> {
                                })
                                .show();
                    }
                    case 3 -> {
                        ActivityGuidestepModes.open(activity, 3, null, 1001);
                    }
                    case 4 -> {
                        ActivitySettingsInfo.open(activity);
                    }
                    case 5 -> {
                        ActivitySettingsSources.open(activity, 0);
                    }
                    // Both ids share one account screen, which is told which of the two was
                    // chosen.
                    case 6, 7 -> {
                        ActivitySettingsAccount.open(activity, id);
                    }
                    case 105 -> {
                        ActivitySettingsDebug.open(activity);
                    }
                    case 300 -> {
                        ((ActivityMain) activity).openSystemSettings();
                    }
                    // Resets application state and raises the settings-changed flag before leaving
                    // for the system screen; 302 does the same for security settings.
                    case 301 -> {
                        ApplicationBase.resetState();
                        ApplicationBase.setSettingsChanged(true);
                        PackageUtils.openSystemSettings(activity);
                    }
                    case 302 -> {
                        ApplicationBase.resetState();
                        ApplicationBase.setSettingsChanged(true);
                        PackageUtils.openSecuritySettings(activity);
                    }
                    case 303 -> {
                        try {
                            // On Leanback devices the home-settings screen is launched as a new
                            // task; elsewhere network settings open instead. Failures in either
                            // path are printed and swallowed, so the click never throws from here.
                            if (AndroidUtils.isLeanbackDevice()) {
                                ApplicationBase.resetState();
                                ApplicationBase.setSettingsChanged(true);
                                try {
                                    Intent intent = new Intent();
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(android.provider.Settings.ACTION_HOME_SETTINGS);
                                    this.activity.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                PackageUtils.openNetworkSettings(activity);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    case 304 -> {
                        ActivityMain.restart(activity);
                    }
                    default -> {
                    }
                }

            } else {
                // Unavailable actions only show a warning: ids 300 to 303 get toast_action_disable
                // and every other id the build-module message, so a disabled 300 shows the action
                // text and a disabled 100 the module text.
                int message = R.string.toast_build_module_disable;
                switch (id) {
                    case 300, 301, 302, 303 -> message = R.string.toast_action_disable;
                    default -> {
                    }
                }

                ToastUtils.postWarningRes(this.activity, message);
            }
        } else if (item instanceof LabelItem) {

            int id = (int) ((LabelItem) item).getId();
            // Label ids 103 and 108 open the settings screen with their own id, while 406 and 407
            // map onto those same two screens.
            switch (id) {
                case 103, 108 -> {
                    ActivitySettings.open(activity, id);
                }
                case 400 -> {
                    ((ChannelsLiveData) null).refresh();
                }
                case 401 -> {
                    // The recent list is cleared only when it has entries; after that, work is
                    // cancelled by tag and then all WorkManager work is cancelled, whether or not
                    // clearing happened.
                    if (!RecentItemsLiveData.getInstance().getValue().isEmpty()) {
                        RecentItemsLiveData.getInstance().clear();
                    }
                    WorkManager.getInstance().cancelAllWorkByTag("work_deleteonexit");
                    WorkManager.getInstance().cancelAllWorkByTag("work_loadsource");
                    WorkManager.getInstance().cancelAllWorkByTag("LoaderWork");
                    WorkManager.getInstance().cancelAllWorkByTag("EpgCheckerWork");
                    WorkManager.getInstance().cancelAllWorkByTag("EpgWork");
                    WorkManager.getInstance().cancelAllWork();
                }
                case 402 -> {
                    // Goes through the default WorkManager instance, the same one whose work label
                    // 401 cancels.
                    WorkManager.getInstance().enqueue(EpgDeleteTrashWork.create());
                }
                case 403, 404, 405 -> {
                    // The sources screen receives the label id itself, 403, 404 or 405.
                    ActivitySettingsSources.open(activity, id);
                }
                case 406 -> {
                    ActivitySettings.open(activity, 103);
                }
                case 407 -> {
                    ActivitySettings.open(activity, 108);
                }
                default -> {
                }
            }
        } else if (item instanceof AppInfoItem) {
            AppInfoItem appInfoItem = (AppInfoItem) item;
            // Playback stops and the master-pass profile setting is switched on before the package
            // named by the item is launched.
            ActivityMain.stopPlayback(this.activity);
            AppSettings.setProfileMasterPassEnabled(this.activity, true);
            PackageUtils.launchApp(this.activity, appInfoItem.getPackageName());
        } else if (item instanceof ChannelInfo2) {
            ConnectivityChecks.isOnline();
            ChannelInfo2 content = (ChannelInfo2) item;
            // Items without a stream URL are ignored. A blank name falls back to the web browser
            // title string and a blank subtitle to the app name; for example an item named Sport
            // with no subtitle opens with title Sport and the app name as subtitle.
            if (!TextUtils.isEmpty(content.getStreamUrl())) {
                String title = !TextUtils.isEmpty(content.getName()) ? content.getName() : activity.getString(R.string.setting_base_webbrowser_title);
                String subtitle = !TextUtils.isEmpty(content.getSubtitle()) ? content.getSubtitle() : ApplicationBase.getAppName();
                PackageUtils.openUrl(this.activity, content.getStreamUrl(), title, subtitle, false);
            }
        } else if (item instanceof ChannelWrapper) {
            ConnectivityChecks.isOnline();
            ChannelWrapper content = (ChannelWrapper) item;
            content.open(activity);
        } else if (item instanceof DealItem) {
            ((DealItem) item).open(activity);
        } else if (item instanceof FilmListItem) {
            ((FilmListItem) item).execute(activity, autoPlay);
        } else if (item instanceof ChannelShortItem) {
            ChannelShortItem album = (ChannelShortItem) item;
            // A titled item opens a channel grid poster for that title. Otherwise it needs a
            // channel whose programme list, looked up by channel id and the navigation setting, is
            // non-empty, and opens that channel's poster. If neither holds, the click does
            // nothing. Both paths raise the settings-changed flag first.
            if (!TextUtils.isEmpty(album.getTitle())) {
                ApplicationBase.setSettingsChanged(true);
                ActivityPoster.open(activity, ActivityPoster.PosterType.GRID_CHANNEL, album.getTitle());
            } else if (album.getChannel() != null && !ProgrammeTimeline.getProgrammes(album.getChannel().getChannelId(), AppSettings.getNavigationOk(activity)).isEmpty()) {
                ApplicationBase.setSettingsChanged(true);
                ActivityPoster.open(activity, album.getChannel(), autoPlay);
            }
        } else if (item instanceof ChannelEntry) {
            ChannelEntry entry = (ChannelEntry) item;
            // Only entries with a non-empty label react, opening the same channel grid poster as a
            // titled ChannelShortItem.
            if (!TextUtils.isEmpty(entry.getLabel())) {
                ApplicationBase.setSettingsChanged(true);
                ActivityPoster.open(activity, ActivityPoster.PosterType.GRID_CHANNEL, entry.getLabel());
            }
        }
    }
}
