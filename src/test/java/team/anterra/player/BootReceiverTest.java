/*
 * Checks under Robolectric that the boot-completed broadcast opens ActivitySplash and schedules
 * the EPG check work while the start-at-boot setting is on, and opens nothing once it is off.
 * SourcesFixture prepares the application for the test and tears it down after it.
 */
package team.anterra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkManager;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.AppSettings;
import app.ui.SourcesFixture;
import team.anterra.player.epg.works.EpgCheckerWork;
import team.anterra.player.ui.activities.ActivitySplash;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @After
    public void tearDown() throws Exception {
        SourcesFixture.tearDown();
    }

    @Test
    public void bootStartsTheSplashOnlyWithAutoStart() throws Exception {
        Application app = (Application) SourcesFixture.setUp();
        AppSettings.setStartBoot(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, so the receiver runs only once the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivitySplash.class.getName(), started.getComponent().getClassName());
        // The boot also schedules the EPG check.
        assertFalse(WorkManager.getInstance(app).getWorkInfosByTag(EpgCheckerWork.TAG).get().isEmpty());

        AppSettings.setStartBoot(app, false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity already popped the splash above, so null here means the second
        // broadcast started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
