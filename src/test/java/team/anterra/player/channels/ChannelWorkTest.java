/*
 * Exercises ChannelWork's reload of a playlist source backed by a local file and by a mock server.
 * The server answers with whatever body and status code the test last set in the volatile fields.
 * reload waits for one more successful run under the source's tag. Comparing the first channel's
 * id shows whether the playlist was parsed again, and the stored count shows whether an empty or
 * failed load cleared the source.
 */
package team.anterra.player.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.ChannelsLiveData;
import app.ui.SourcesFixture;

@RunWith(RobolectricTestRunner.class)
public class ChannelWorkTest {
    MockWebServer server = new MockWebServer();
    /**
     * Volatile because the dispatcher reads these fields on the server's thread while the test
     * thread writes them.
     */
    volatile String body;
    volatile int code = 200;

    @Before
    public void setUp() throws Exception {
        SourcesFixture.setUp();
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                return new MockResponse().setResponseCode(code).setBody(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        SourcesFixture.tearDown();
    }

    void reload(long id) throws Exception {
        // Counting successes before the reload and then waiting for a higher count ensures that
        // the new run, not an earlier one, has finished.
        int runs = SourcesFixture.succeeded(ChannelWork.tagPrefix + id);
        ChannelsLiveData.getInstance().reloadSource(id);
        SourcesFixture.waitFor(() -> SourcesFixture.succeeded(ChannelWork.tagPrefix + id) > runs);
    }

    long firstChannelId(long id) {
        return SourcesFixture.channelsOf(id).get(0).getChannelId();
    }

    @Test
    public void sameLengthIsNotParsedAgainOtherIs() throws Exception {
        File file = SourcesFixture.copy("playlist.m3u");
        long id = SourcesFixture.addSource("P", file.getAbsolutePath());
        SourcesFixture.load(id, 3);
        // A reload that skips parsing keeps the channel rows and so keeps this id; a reparse
        // writes new rows with a different id.
        long before = firstChannelId(id);

        reload(id);
        SourcesFixture.waitFor(() -> SourcesFixture.channelsOf(id).size() == 3);
        assertEquals(before, firstChannelId(id));

        // Rewriting the file with a single channel changes its length, which per the test's name
        // is what makes the next reload parse it again.
        Files.write(file.toPath(), "#EXTM3U\n#EXTINF:-1,Only\nhttp://s.test/only\n".getBytes());
        reload(id);
        SourcesFixture.waitFor(() -> SourcesFixture.channelsOf(id).size() == 1);
        assertNotEquals(before, firstChannelId(id));
    }

    @Test
    public void emptyPlaylistClearsOnlyARemoteSource() throws Exception {
        File file = SourcesFixture.copy("playlist.m3u");
        long local = SourcesFixture.addSource("P", file.getAbsolutePath());
        SourcesFixture.load(local, 3);
        // An empty local file does not count as an empty playlist: all three stored channels
        // survive the reload.
        Files.write(file.toPath(), new byte[0]);
        reload(local);
        assertEquals(3, SourcesFixture.storedChannels(local));

        body = SourcesFixture.read("playlist.m3u");
        long remote = SourcesFixture.addSource("P", server.url("/list.m3u").toString());
        SourcesFixture.load(remote, 3);
        // For a remote source an empty download does clear the stored channels, down to zero.
        body = "";
        reload(remote);
        assertEquals(0, SourcesFixture.storedChannels(remote));
    }

    @Test
    public void failedDownloadKeepsTheChannels() throws Exception {
        body = SourcesFixture.read("playlist.m3u");
        long remote = SourcesFixture.addSource("P", server.url("/list.m3u").toString());
        SourcesFixture.load(remote, 3);
        // A server error leaves the channels loaded earlier in place.
        code = 500;
        reload(remote);
        assertEquals(3, SourcesFixture.storedChannels(remote));
    }
}
