/*
 * Checks that contacts fetched from a source replace the bundled ones on the contact settings
 * screen. A mock server answers every request with contacts.json. The source is registered under
 * the "MO" type and run through SourceCheckerWork. Once a ContactWork run has succeeded, the
 * screen is built and its guidance title and action rows are read.
 */
package team.anterra.player.branding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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

import app.ui.ContactsLiveData;
import app.ui.SourcesFixture;
import team.anterra.player.ui.activities.ActivitySettingsContact;
import team.anterra.player.works.loader.SourceCheckerWork;

@RunWith(RobolectricTestRunner.class)
public class ContactWorkTest {
    Context context;
    MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        context = SourcesFixture.setUp();
        // The dispatcher ignores the request path, so any URL on this server gets the same fixture
        // body.
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                return new MockResponse().setBody(SourcesFixture.read("contacts.json"));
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
    public void cloudContactsReplaceTheBundledOnesOnTheContactScreen() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Before any load, the LiveData holds the bundled contacts, and their brand title is the
        // baseline that the cloud title must replace.
        assertEquals("Contacts", ContactsLiveData.getInstance().getValue().brandTitle);

        String url = server.url("/contacts.json").toString();
        SourcesFixture.addSource("MO", url);
        // Enqueues the check for this URL and type right away; the test then waits for a
        // successful run counted under ContactWork's tag.
        SourceCheckerWork.enqueueNow(Pair.create(url, "MO"));
        SourcesFixture.waitFor(() -> SourcesFixture.succeeded(ContactWork.tag) > 0);
        // Lets the LiveData update that was posted to the main thread land before the activity is
        // built and reads it.
        shadowOf(Looper.getMainLooper()).idle();

        ActivitySettingsContact activity = Robolectric.buildActivity(ActivitySettingsContact.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cloud help", activity.fragment.getGuidanceStylist().getTitleView().getText().toString());
        // Each action's title comes from a contact item's label and its description from that
        // item's value.
        assertEquals("Phone", activity.fragment.findActionById(0).getTitle().toString());
        assertEquals("+1 555 0100", activity.fragment.findActionById(0).getDescription().toString());
        // an item without its value shows the no-data text there
        assertEquals("No data", activity.fragment.findActionById(1).getDescription().toString());
    }
}
