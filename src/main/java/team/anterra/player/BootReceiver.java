/*
 * Runs on each broadcast this receiver gets: it resets the boot-handled setting and schedules the
 * EPG check, and on BOOT_COMPLETED with auto-start enabled opens the splash screen.
 */
package team.anterra.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ui.AppSettings;

import team.anterra.player.epg.works.EpgCheckerWork;
import team.anterra.player.ui.activities.ActivitySplash;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null) {
            // These two steps run for any action, before the action is checked.
            AppSettings.setBootHandled(context,false);
            EpgCheckerWork.schedule();
        }
        if (context != null && intent != null && intent.getAction() != null) {
        	String action = intent.getAction();
        	// Kontynuuj tylko, jeśli to zdarzenie uruchomienia
        	if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
        		// Sprawdź preferencje aplikacji
        		boolean autoStart = AppSettings.isAutoStartEnabled(context);
        		// Jeśli uruchomienie jest włączone, uruchom aktywność
        		if (autoStart) {
        			Intent startIntent = new Intent(context, ActivitySplash.class);
        			// The receiver's context is not an activity, so the new activity needs its own
        			// task.
        			startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			context.startActivity(startIntent);
        		}
        	}
        }
    }
}
