/*
 * Loads events from a mock server through the "VO" source type and shows them the way the main
 * screen does. After SourceCheckerWork leads to a successful EventWork run, the single event held
 * in NetworkInfoLiveData is passed to ConnectivityChecks.report, which shows it in an alert
 * dialog. Confirming the dialog marks the event read, so reporting the same events again opens no
 * new dialog.
 */
package team.anterra.player.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Pair;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.ui.ConnectivityChecks;
import app.ui.EventSource;
import app.ui.NetworkInfoLiveData;
import app.ui.SourcesFixture;
import team.anterra.player.works.loader.SourceCheckerWork;

@RunWith(RobolectricTestRunner.class)
public class EventWorkTest {
    MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        SourcesFixture.setUp();
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                // Every request gets events.json whatever its path.
                return new MockResponse().setBody(SourcesFixture.read("events.json"));
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        SourcesFixture.tearDown();
    }

    @Test
    public void loadedEventIsShownUntilRead() throws Exception {
        String url = server.url("/events.json").toString();
        SourcesFixture.addSource("VO", url);
        SourceCheckerWork.enqueueNow(Pair.create(url, "VO"));
        // Waits for at least one successful EventWork run, then idles the main looper so the
        // LiveData value posted by that run is current.
        SourcesFixture.waitFor(() -> SourcesFixture.succeeded(EventWork.tag) > 0);
        shadowOf(Looper.getMainLooper()).idle();
        EventSource events = NetworkInfoLiveData.getInstance().getValue();
        assertEquals(1, events.items.size());

        // What the main screen does with the events it observes.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityChecks.report(activity, events);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tonight at 2", shadowOf(dialog).getMessage().toString());
        // Pressing the positive button is what marks the event read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ConnectivityChecks.report(activity, events);
        // The latest dialog is still the first one, so the second report opened no new dialog.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
