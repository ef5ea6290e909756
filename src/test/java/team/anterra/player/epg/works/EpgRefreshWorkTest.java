/*
 * Checks how EpgRefreshWork avoids repeated work: a gzip URL is fetched again only when the
 * server's file has changed, a local file is parsed again only once its content changes, and a
 * malformed file stays marked for parsing. Each test loads with EpgFixture.check, moves the
 * fixture clock forward so the source is due again, and checks a second time. The server's request
 * log and direct reads of programs and epgsources then show what that second check did.
 */
package team.anterra.player.epg.works;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.EpgDatabase;
import app.ui.EpgFixture;
import app.ui.SourcesFixture;
import app.ui.SourceInfo;
import team.anterra.player.epg.EPGContentProvider;

@RunWith(RobolectricTestRunner.class)
public class EpgRefreshWorkTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        context = EpgFixture.setUp();
    }

    @After
    public void tearDown() throws Exception {
        EpgFixture.tearDown();
    }

    long count(String sql) {
        // Reads the first column of the first row as a long; every query passed in returns exactly
        // one row.
        Cursor cursor = EpgDatabase.getInstance(context).getReadableDatabase().rawQuery(sql, null);
        cursor.moveToFirst();
        long value = cursor.getLong(0);
        cursor.close();
        return value;
    }

    @Test
    public void gzipUrlIsDownloadedOnlyWhenItChanged() throws Exception {
        SourceInfo channel = EpgFixture.mapChannel(7L);
        Buffer gz = new Buffer();
        // Compresses the fixture guide into an in-memory buffer; closing the stream writes the
        // gzip trailer before the server sends it.
        try (GZIPOutputStream out = new GZIPOutputStream(gz.outputStream())) {
            Files.copy(SourcesFixture.copy("epg.xml").toPath(), out);
        }
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // clone gives each request its own copy, because sending a Buffer consumes it. The
                // fixed Last-Modified header makes the file look unchanged on every request.
                return new MockResponse().setHeader("Last-Modified", "Mon, 01 Jan 2024 08:00:00 GMT").setBody(gz.clone());
            }
        });
        server.start();
        // a device has one; the download sends it
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        try {
            EpgFixture.addSource(server.url("/epg.xml.gz").toString(), 3600);
            EpgFixture.check();
            // Finding the programme at 10 * H + H / 2 on channel 7 shows that the gzip body was
            // decompressed and parsed.
            assertEquals("Morning Show", EpgFixture.programAt(channel, 10 * EpgFixture.H + EpgFixture.H / 2).getTitle());
            // Records the requests made by the first load, so the second check's single new
            // request can be told apart.
            int requests = server.getRequestCount();

            // due again an hour later, but the server reports the same file: asked, not fetched
            EpgFixture.clock(11 * EpgFixture.H + EpgFixture.H * 3 / 4);
            EpgFixture.check();
            assertEquals(requests + 1, server.getRequestCount());
            // Discards the first load's requests, so the next request taken is the one from the
            // second check.
            for (int i = 0; i < requests; i++) server.takeRequest();
            // Only a HEAD is sent: with the same Last-Modified, the body is not downloaded again.
            assertEquals("HEAD", server.takeRequest().getMethod());
        } finally {
            // The server is shut down even when an assertion fails.
            server.shutdown();
        }
    }

    @Test
    public void fileIsParsedAgainOnlyOnceChanged() throws Exception {
        EpgFixture.mapChannel(7L);
        File file = SourcesFixture.copy("epg.xml");
        EpgFixture.addSource(file.getAbsolutePath(), 3600);
        EpgFixture.check();
        // Emptying programs makes any reparse show up as a nonzero count.
        context.getContentResolver().delete(EPGContentProvider.programsUri, null, null);

        EpgFixture.clock(11 * EpgFixture.H + EpgFixture.H * 3 / 4);
        EpgFixture.check();
        // The file is unchanged, so nothing is parsed and programs stays empty.
        assertEquals(0, count("SELECT count(*) FROM programs"));

        // Appending a newline changes the file without changing the guide data it holds.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write("\n");
        }
        EpgFixture.clock(12 * EpgFixture.H + EpgFixture.H * 11 / 12);
        EpgFixture.check();
        // After the change the file is parsed again, and one programme row is stored at this
        // clock.
        assertEquals(1, count("SELECT count(*) FROM programs"));
    }

    @Test
    public void malformedFileLeavesTheSourceToParse() throws Exception {
        File file = new File(context.getFilesDir(), "broken.xml");
        try (FileWriter writer = new FileWriter(file)) {
            // The document stops inside an attribute, so parsing fails partway through.
            writer.write("<tv><channel id=\"news.one\"><display-name>News One</display-name></channel><programme start=");
        }
        long id = EpgFixture.addSource(file.getAbsolutePath(), 3600);
        EpgFixture.check();
        // read, failed, and so still to parse at the next check
        assertEquals(file.length(), count("SELECT content_length FROM epgsources WHERE id_epgsource=" + id));
        assertEquals(1, count("SELECT need_parse FROM epgsources WHERE id_epgsource=" + id));
        assertEquals(0, count("SELECT last_modifed FROM epgsources WHERE id_epgsource=" + id));
    }
}
