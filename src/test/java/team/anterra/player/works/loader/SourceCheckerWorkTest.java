/*
 * Checks that SourceCheckerWork reloads a playlist whose served body has changed. The dispatcher
 * answers every request with the body field, so swapping that field changes what the next check
 * downloads.
 */
package team.anterra.player.works.loader;

import android.util.Pair;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.SourcesFixture;

@RunWith(RobolectricTestRunner.class)
public class SourceCheckerWorkTest {
    MockWebServer server = new MockWebServer();
    /**
     * volatile, because the dispatcher thread reads it while the test thread writes it.
     */
    volatile String body;

    @Before
    public void setUp() throws Exception {
        SourcesFixture.setUp();
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                return new MockResponse().setBody(body);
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
    public void changedPlaylistIsLoadedAgainOnItsCheck() throws Exception {
        body = SourcesFixture.read("playlist.m3u");
        String url = server.url("/list.m3u").toString();
        long id = SourcesFixture.addSource("P", url);
        // The fixture playlist is loaded first, with 3 channels expected, before the body is
        // swapped.
        SourcesFixture.load(id, 3);

        body = "#EXTM3U\n#EXTINF:-1,Only\nhttp://s.test/only\n";
        SourceCheckerWork.enqueueNow(Pair.create(url, "P"));
        // The check runs on a worker, so the test waits until the source holds just the one new
        // channel.
        SourcesFixture.waitFor(() -> SourcesFixture.channelsOf(id).size() == 1);
    }
}
