/*
 * Walks the settings activities as the remote does, then checks that choices reach the code that
 * reads them. step finds the current guided step. click matches a row by its title, choose picks
 * an option by id in the step that a row opens, and input fills the latest AlertDialog's text
 * field and presses OK. Each helper idles the main looper so that posted fragment work lands
 * first. The tests cover every screen opening with rows, the boot receiver, fonts, time
 * formatting, playlist loading, the master profile, data clearing, and the debug and keycode
 * screens. tearDown resets the static profile and time zone, but not the sources fixture, which
 * only the connection test tears down itself.
 */
package team.anterra.player.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import java.text.SimpleDateFormat;
import java.util.Set;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.ui.AppSettings;
import app.ui.Channel;
import app.ui.ChannelsLiveData;
import app.ui.ContactFragment;
import app.ui.DateTimeUtils;
import app.ui.FontApplier;
import app.ui.IpLookupTask;
import app.ui.ProfileSettingsFragment;
import app.ui.SettingsGuidanceFragment;
import app.ui.SourceInfo;
import app.ui.SourcesFixture;
import team.anterra.player.ApplicationBase;
import team.anterra.player.BootReceiver;
import team.anterra.player.channels.ChannelWork;
import team.halvatv.android.stb.atvcenter.daily.R;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        context = SourcesFixture.setUp();
        // The info screen looks up the external address; no test reaches those hosts.
        IpLookupTask.ipApiUrl = IpLookupTask.ipifyUrl = IpLookupTask.anterraUrl = "http://localhost:1/";
    }

    @After
    public void tearDown() {
        // Statics outlive the test: the profile and the time zone held for formatting.
        ProfileSettingsFragment.currentProfile = "root";
        ProfileSettingsFragment.profileModified = false;
        ApplicationBase.getTimeZoneManager().reset();
    }

    /**
     * Runs the tasks already due on the main looper without moving the clock, unlike the
     * one-second idling the other test classes use.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The current step changes whenever a click pushes a new one, so helpers read it again after
     * each click.
     */
    static GuidedStepSupportFragment step(FragmentActivity activity) {
        return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
    }

    /**
     * A null extra opens the activity with no extras; int modes arrive boxed as Serializable
     * values.
     */
    FragmentActivity open(Class<? extends FragmentActivity> type, String extra, java.io.Serializable value) {
        Intent intent = new Intent(context, type);
        if (extra != null) intent.putExtra(extra, value);
        FragmentActivity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Clicks the row with this title, as the remote's OK does. */
    GuidedStepSupportFragment click(FragmentActivity activity, String title) {
        GuidedStepSupportFragment step = step(activity);
        for (GuidedAction action : step.getActions()) {
            // contentEquals compares the String with the CharSequence title, and the first
            // matching row wins.
            if (title.contentEquals(action.getTitle())) {
                step.onGuidedActionClicked(action);
                idle();
                // Returns the step current after idling, which is the newly opened step when the
                // click opened one.
                return step(activity);
            }
        }
        // The failure names the missing title.
        throw new AssertionError("no row " + title);
    }

    /** Opens the row with this title and picks the option with this id in the step it opens. */
    void choose(FragmentActivity activity, int title, long option) {
        GuidedStepSupportFragment step = click(activity, context.getString(title));
        // The option id is looked up in the step that the row opened, not in the screen's own
        // step.
        step.onGuidedActionClicked(step.findActionById(option));
        idle();
    }

    void input(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Descends through first children only, so the text field must sit at the first position
        // at every level of the dialog's custom view.
        View field = dialog.findViewById(android.R.id.custom);
        while (!(field instanceof EditText)) field = ((ViewGroup) field).getChildAt(0);
        ((EditText) field).setText(text);
        // The positive button submits the text, and the test's idle lets its handling run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A screen that opens with rows of its own, besides the blank and title rows. */
    void assertOpens(FragmentActivity activity) {
        int rows = 0;
        // Blank and title rows use ids of -100 or below, so only the screen's own rows are
        // counted.
        for (GuidedAction action : step(activity).getActions()) if (action.getId() > -100) rows++;
        // On failure, the message names the activity and the step that opened empty.
        assertTrue(activity.getClass().getSimpleName() + " " + step(activity), rows > 0);
    }

    @Test
    public void settingsScreensOpenAndStartOnBootReachesTheBootReceiver() {
        for (int mode : new int[]{100, 101, 102, 103, 104, 107, 108, 109, 110}) {
            assertOpens(open(ActivitySettings.class, "mode", mode));
        }
        assertOpens(open(ActivitySettingsClear.class, null, null));
        assertOpens(open(ActivitySettingsAccount.class, "mode", 6));
        assertOpens(open(ActivitySettingsAccount.class, "mode", 7));
        assertOpens(open(ActivitySettingsDebug.class, null, null));
        assertOpens(open(ActivitySettingsInfo.class, null, null));
        // The contact screen's rows come from the contacts source, loaded elsewhere.
        assertEquals(ContactFragment.class, step(open(ActivitySettingsContact.class, null, null)).getClass());
        // A channel with id 1, wrapped as a SourceInfo, is passed as the "object" extra that each
        // of these modes opens on.
        SourceInfo channel = new SourceInfo(new Channel(1L, "1"));
        for (int mode : new int[]{2, 3, 4, 6}) {
            Intent intent = new Intent(context, ActivityGuidestepModes.class).putExtra("mode", mode).putExtra("object", channel);
            assertOpens(Robolectric.buildActivity(ActivityGuidestepModes.class, intent).setup().get());
        }
        assertOpens(Robolectric.buildActivity(ActivityOptions.class, new Intent(context, ActivityOptions.class)
                .putExtra("type", 1).putExtra("packagename", context.getPackageName())).setup().get());
        // The licence text is the first child of the first child in the activity's content view.
        View licence = ((ViewGroup) open(ActivityLicence.class, null, null).findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(context.getString(R.string.licence_text), ((TextView) ((ViewGroup) licence).getChildAt(0)).getText().toString());

        // Base settings: start on boot, switched off, keeps the boot receiver from starting the app.
        FragmentActivity base = open(ActivitySettings.class, "mode", 100);
        // On this row, option 1 switches start on boot off, as the assertion after it shows.
        choose(base, R.string.setting_base_startonboot_title, 1);
        assertFalse(AppSettings.isStartBoot(context));
        // Screens opened earlier may have started activities, so the queue is cleared and a null
        // afterwards can only reflect the receiver.
        shadowOf(ApplicationBase.instance).clearNextStartedActivities();
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(ApplicationBase.instance).getNextStartedActivity());
        // Option 0 switches it back on, and the same broadcast now starts ActivitySplash.
        choose(base, R.string.setting_base_startonboot_title, 0);
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(ActivitySplash.class.getName(), shadowOf(ApplicationBase.instance).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void interfaceDescriptionRowsReachTheDescriptionFont() {
        FragmentActivity ui = open(ActivitySettings.class, "mode", 101);
        // Option 0 on the uppercase row and option 1 on the style row give all caps and the
        // condensed light face, both read back through FontApplier.
        choose(ui, R.string.setting_interface_fonts_descriptionuppercase_title, 0);
        choose(ui, R.string.setting_interface_fonts_descriptionstylewide_title, 1);
        TextView description = new TextView(ui);
        FontApplier.applyDescriptionFont(description);
        assertTrue(description.isAllCaps());
        assertEquals(FontApplier.loadTypeface(ui, "fonts/RobotoCondensed-Light.ttf"), description.getTypeface());
    }

    @Test
    public void fiveClicksOnTheVersionUnlockTheBuildInfo() {
        // The zone is set before the screen opens, so the build info must show this zone's display
        // name.
        AppSettings.setTimeZoneId(context, "Pacific/Honolulu");
        FragmentActivity info = open(ActivitySettingsInfo.class, null, null);
        GuidedStepSupportFragment step = step(info);
        // Four clicks on the row with id 5 still leave the row with id 24 hidden; the fifth click
        // reveals it, which the title lookup below relies on.
        for (int i = 0; i < 4; i++) step.onGuidedActionClicked(step.findActionById(5));
        assertNull(step.findActionById(24));
        step.onGuidedActionClicked(step.findActionById(5));
        SettingsGuidanceFragment build = (SettingsGuidanceFragment) click(info, context.getString(R.string.setting_info_buildinfo_title));
        // Default parameters: the settings as they stand.
        build.onGuidedActionClicked(build.findActionById(5));
        idle();
        // The description text is read after idling, because the report is filled in by posted
        // work.
        assertTrue(build.descriptionStylist.getDescriptionText().getText().toString()
                .contains(AppSettings.getTimeZoneDisplayName(context)));
    }

    @Test
    public void timeZoneChosenInRegionSettingsAppliesToShownTimes() {
        FragmentActivity region = open(ActivitySettings.class, "mode", 104);
        click(region, context.getString(R.string.setting_region_timezone_title));
        // The zone list's rows are found by their shown names, and "Hawaii" stores the id
        // "Pacific/Honolulu".
        click(region, "Hawaii");
        assertEquals("Pacific/Honolulu", AppSettings.getTimeZoneId(context));
        // Time 0 is midnight UTC, and Honolulu runs 10 hours behind, so the shown time is 14:00.
        assertEquals("14:00", DateTimeUtils.formatTime(0L));
        // The system default again: the zone held for formatting is dropped with the choice.
        choose(region, R.string.setting_region_timezone_title, 10000);
        assertEquals("", AppSettings.getTimeZoneId(context));
        assertEquals(new SimpleDateFormat("HH:mm").format(0L), DateTimeUtils.formatTime(0L));
    }

    @Test
    public void connectionCheckRowOfRegionDecidesWhetherAPlaylistUrlLoads() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(SourcesFixture.read("playlist.m3u"));
            }
        });
        server.start();
        // The class's tearDown does not tear down the sources fixture, so this test does it here,
        // along with the server shutdown, even when an assertion fails.
        try {
            // With the check on, the link check's host is out of reach here: nothing loads.
            AppSettings.setCheckConnectionGen(context, true);
            long id = SourcesFixture.addSource("P", server.url("/list.m3u").toString());
            ChannelsLiveData.getInstance().reloadSource(id);
            // Waits until the source's work has run at all, whatever the outcome, and only then
            // checks that it stored nothing.
            SourcesFixture.waitFor(() -> SourcesFixture.ran(ChannelWork.tagPrefix + id));
            assertEquals(0, SourcesFixture.storedChannels(id));

            FragmentActivity region = open(ActivitySettings.class, "mode", 104);
            // Option 1 switches the check off, after which the same source loads its three
            // channels.
            choose(region, R.string.checkconnection_gen_title, 1);
            assertFalse(AppSettings.isCheckConnectionGen(context));
            SourcesFixture.load(id, 3);
        } finally {
            server.shutdown();
            SourcesFixture.tearDown();
        }
    }

    @Test
    public void masterProfileAsksForItsPasswordOnlyWhileItIsOn() {
        AppSettings.setProfileMasterPass(context, "1234");
        AppSettings.setProfileMasterPassEnabled(context, true);
        FragmentActivity account = open(ActivitySettingsAccount.class, "mode", 7);
        String master = context.getString(R.string.setting_profile_master_title);
        click(account, master);
        // A wrong password leaves the root profile active and keeps the dialog open for another
        // try.
        input("4321");
        assertEquals("root", ProfileSettingsFragment.currentProfile);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        input("1234");
        assertEquals("master", ProfileSettingsFragment.currentProfile);
        // The row with id 10000 shows as checked once the master profile is active.
        assertTrue(step(account).findActionById(10000).isChecked());

        // Reset by hand, since tearDown only runs once the whole test is over.
        ProfileSettingsFragment.currentProfile = "root";
        AppSettings.setProfileMasterPassEnabled(context, false);
        account = open(ActivitySettingsAccount.class, "mode", 7);
        // Clears the dialogs seen so far, so a null on the last line means this click showed none.
        ShadowDialog.reset();
        click(account, master);
        assertEquals("master", ProfileSettingsFragment.currentProfile);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void clearDataRemovesOnlyTheKeysOfTheChosenAction() {
        SourceInfo channel = new SourceInfo(new Channel(1L, "1"));
        AppSettings.setAudioTrack(context, channel, "audio", 2);
        AppSettings.setAspect(context, channel, 1);
        AppSettings.setUserAgent(context, channel, "agent");
        AppSettings.setHttpTimeout(context, 30);
        // Last channels are stored under a key prefixed with the current profile, as a JSON array
        // of ids.
        AppSettings.putString(context, AppSettings.getCurrentProfile(context) + "_last_channels", "[\"7\"]");
        FragmentActivity clear = open(ActivitySettingsClear.class, null, null);

        // "Clear all" removes the audio track and aspect keys but keeps the user agent and the
        // last channels, which have their own rows.
        click(clear, context.getString(R.string.setting_clear_all_title));
        Set<String> keys = PreferenceManager.getDefaultSharedPreferences(context).getAll().keySet();
        assertFalse(keys.contains(AppSettings.audioTrackKey(channel, "audio")));
        assertFalse(keys.contains(AppSettings.aspectKey(channel)));
        assertTrue(AppSettings.hasUserAgent(context, channel));
        assertEquals("7", AppSettings.getLastChannels(context).get(0));

        click(clear, context.getString(R.string.setting_clear_latest_channels_title));
        assertTrue(AppSettings.getLastChannels(context).isEmpty());
        click(clear, context.getString(R.string.setting_clear_useragent_title));
        assertFalse(AppSettings.hasUserAgent(context, channel));
        // The HTTP timeout survives all three clear actions.
        assertEquals(30, (int) AppSettings.getHttpTimeout(context));
    }

    @Test
    public void debugScreenComesBackAfterASubStepAndKeycodesLogKeys() {
        // The controller is kept so the activity can be paused and resumed after the sub-step is
        // popped.
        ActivityController<ActivitySettingsDebug> debug = Robolectric.buildActivity(ActivitySettingsDebug.class).setup();
        click(debug.get(), context.getString(R.string.setting_debug_logcat_title));
        debug.get().getSupportFragmentManager().popBackStack();
        debug.pause().resume();
        idle();
        // After resume, the root debug step is shown again, with its row of id 20 in place.
        assertEquals(context.getString(R.string.setting_debug_dev_title), String.valueOf(step(debug.get()).findActionById(20).getTitle()));

        ActivityKeycodes keys = Robolectric.buildActivity(ActivityKeycodes.class).setup().get();
        keys.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        keys.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Each key is logged as its code in brackets followed by a space: DPAD_UP is 19 and BACK
        // is 4.
        assertEquals("(19) (4) ", ((TextView) keys.findViewById(R.id.codes)).getText().toString());
        assertFalse(keys.isFinishing());
        keys.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first BACK is only logged, and the second one finishes the activity.
        assertTrue(keys.isFinishing());
    }
}
