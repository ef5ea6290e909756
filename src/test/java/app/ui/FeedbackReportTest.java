/*
 * Checks the mails the app sends for problem reports: a user report from the debug screens, an
 * engine-log archive and an automatic ANR report. javax.mail resolves SMTP to Outbox, which
 * records messages instead of sending them. mailWith polls that record until a message with the
 * wanted subject appears, and text reads the message's last body part. Outbox.sent is static, so
 * setUp clears it before every test.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.leanback.app.GuidedStepSupportFragment;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import team.anterra.player.ui.activities.ActivitySettingsDebug;

@RunWith(RobolectricTestRunner.class)
public class FeedbackReportTest {

    /** The SMTP transport of the tests (META-INF/javamail.providers): keeps each message, sends nothing. */
    public static class Outbox extends Transport {
        /**
         * Copy-on-write, because mails may be added from a background thread while mailWith
         * iterates; iteration works on a snapshot and cannot throw
         * ConcurrentModificationException.
         */
        static final List<Message> sent = new CopyOnWriteArrayList<>();

        public Outbox(Session session, URLName url) {
            super(session, url);
        }

        @Override
        protected boolean protocolConnect(String host, int port, String user, String password) {
            return true;
        }

        @Override
        public void sendMessage(Message message, Address[] addresses) {
            sent.add(message);
        }
    }

    Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = SourcesFixture.setUp();
        Outbox.sent.clear();
    }

    @After
    public void tearDown() throws Exception {
        SourcesFixture.tearDown();
    }

    static Message mailWith(String subject, boolean runMainLooper) throws Exception {
        // 240 passes of 50 ms give about 12 s. Idling the main looper on each pass lets the
        // main-thread steps of a send run, except where a test needs the thread stalled.
        for (int i = 0; i < 240; i++) {
            if (runMainLooper) shadowOf(Looper.getMainLooper()).idle();
            for (Message m : Outbox.sent) {
                if (m.getSubject().contains(subject)) return m;
            }
            Thread.sleep(50);
        }
        fail("no mail " + subject + " in " + Outbox.sent.size());
        // Unreachable, since fail throws; the method still needs a return.
        return null;
    }

    static String text(Message m) throws Exception {
        Multipart parts = (Multipart) m.getContent();
        // The message text is the last part; any attachment comes before it, as in the engine-log
        // mail.
        return (String) parts.getBodyPart(parts.getCount() - 1).getContent();
    }

    @Test
    public void userReportFromTheLogScreenIsMailedWithLogs() throws Exception {
        AppSettings.setAccountDebugEmail(ctx, "user@home.example");
        ActivitySettingsDebug activity = Robolectric.buildActivity(ActivitySettingsDebug.class).setup().get();
        // Action 2 opens the logs screen, action 2 there opens the report types, and type 1 opens
        // the dialog. The idles let each new guided step be added before it is looked up.
        activity.fragment.onGuidedActionClicked(activity.fragment.findActionById(2));
        shadowOf(Looper.getMainLooper()).idle();
        GuidedStepSupportFragment logs = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
        logs.onGuidedActionClicked(logs.findActionById(2));
        shadowOf(Looper.getMainLooper()).idle();
        GuidedStepSupportFragment types = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
        types.onGuidedActionClicked(types.findActionById(1));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText("No sound");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Message mail = mailWith("User report * ", true);
        // The greedy pattern removes everything up to the last star and space, leaving the report
        // id that ends the subject.
        String id = mail.getSubject().replaceAll(".*\\* ", "");
        assertEquals("logs@app.example", mail.getAllRecipients()[0].toString());
        String body = text(mail);
        assertTrue(body.startsWith("User report * " + id + ": ("));
        assertTrue(body.contains(") No sound\n"));
        assertTrue(body.contains("Debug E-mail: user@home.example\n"));
        assertTrue(body.contains("Full build info:"));
        assertTrue(body.contains("Logcat: "));
        // The same id is kept in the saved crash-report text.
        assertTrue(AppSettings.getCrashReportText(ctx).contains(id));
    }

    @Test
    public void engineLogReportCarriesTheArchive() throws Exception {
        AppSettings.setPlayerLogsEnabled(ctx, false);
        // With player logs off, there is no logcat archive to attach.
        assertNull(FeedbackReport.zipLogcat(ctx));

        File zip = new File(ctx.getCacheDir(), "engine.zip");
        // Two bytes are enough, since the test checks only the attachment's name, not its
        // contents.
        new FileWriter(zip).append("PK").close();
        FeedbackReport.sendEngineLogs("player froze", zip);

        Message mail = mailWith("EngineLogs * ", true);
        Multipart parts = (Multipart) mail.getContent();
        assertEquals(2, parts.getCount());
        // The attachment is named by the file's absolute path, and the text follows as the second
        // part.
        assertEquals(zip.getAbsolutePath(), parts.getBodyPart(0).getFileName());
        assertTrue(text(mail).startsWith("EngineLogs * "));
        assertTrue(text(mail).contains(": player froze\n"));
    }

    @Test
    public void stalledMainThreadIsMailedAsAnr() throws Exception {
        // The main looper is not run: the watchdog that ApplicationBase started finds it stalled.
        Message mail = mailWith("Auto-Logcat * ", false);
        // The report is an ANR, not a crash, so its subject carries no CRASHING mark.
        assertFalse(mail.getSubject().contains("CRASHING"));
        assertTrue(text(mail).contains(": ANR\n"));
        assertTrue(text(mail).contains("Logcat: "));
    }
}
