/*
 * Runs the source-loading works under Robolectric, with a MockWebServer serving playlist bodies.
 * The first test starts the main screen and waits for LoaderWork and the per-source
 * SourceCheckerWork to store the served channel. The second loads a list of playlists through
 * SourceLoader and checks the rows it leaves in the sources table. Both tests register their
 * sources through SourcesFixture, which tearDown clears along with the server.
 */
package team.anterra.player.works.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;

import androidx.work.WorkManager;

import java.util.Collections;
import java.util.HashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.AppSettings;
import app.ui.HttpResult;
import app.ui.RecentItemsLiveData;
import app.ui.SourceDatabase;
import app.ui.SourceLoader;
import app.ui.SourcesFixture;
import team.anterra.player.ActivityMain;

@RunWith(RobolectricTestRunner.class)
public class LoaderWorkTest {
    final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        SourcesFixture.tearDown();
    }

    @Test
    public void mainScreenStartsItsWorks() throws Exception {
        // The connection is the adapter's: no check of the remote addresses that the code names.
        Context context = SourcesFixture.setUp();
        // The sources start as not yet loaded, the state the first LoaderWork run sees.
        AppSettings.setLoaded(context, false);
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            // Every request gets the same one-channel M3U body, so exactly one stored channel
            // shows that the playlist was loaded.
            @Override public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest r) { return new MockResponse().setBody("#EXTM3U\n#EXTINF:-1,One\nhttp://localhost/one\n"); }
        });
        server.start();
        String url = server.url("/list.m3u").toString();
        // Type P registers the address as a playlist source; storedChannels counts against the
        // returned id.
        long id = SourcesFixture.addSource("P", url);

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, ActivityMain.class);
        // The fake task list must exist before setup, when the main screen starts its works.
        shadowOf(context.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        Robolectric.buildActivity(ActivityMain.class).setup();
        // The loader checks each enabled source, and the check loads the changed playlist (a later
        // check that finds it unchanged queues the next one under its tag, which cancels itself).
        SourcesFixture.waitFor(() -> SourcesFixture.storedChannels(id) == 1 && SourcesFixture.succeeded("LoaderWork") > 0
                && SourcesFixture.ran("SourceCheckerWork" + url));
        // The start-up checks of the adapter and the link ran, the update check waits its turn.
        assertTrue(SourcesFixture.succeeded("ConnectAdapterWork") > 0);
        assertTrue(SourcesFixture.succeeded("ConnectLinkWork") > 0);
        // Queued is enough: the update check only has to exist under its tag, not to have run.
        assertTrue(!WorkManager.getInstance(context).getWorkInfosByTag("UpdateCheckWork").get().isEmpty());
        // A later run, with the sources loaded, releases its mark too.
        int runs = SourcesFixture.succeeded("LoaderWork");
        LoaderWork.start();
        SourcesFixture.waitFor(() -> SourcesFixture.succeeded("LoaderWork") > runs);
        // RecentItemsLiveData must drop LoaderWork from its running set once that run ends.
        SourcesFixture.waitFor(() -> !RecentItemsLiveData.getInstance().isRunning("LoaderWork"));
    }

    @Test
    public void refreshedListKeepsItsRow() throws Exception {
        Context context = SourcesFixture.setUp();
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            // A list source: each line of the body is a playlist address, here a single one.
            @Override public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest r) { return new MockResponse().setBody("http://localhost/one.m3u\n"); }
        });
        server.start();
        String url = server.url("/lists.txt").toString();
        long id = SourcesFixture.addSource("PL", url);
        // The callbacks do nothing; the asserts read the database right after load returns, so
        // they depend on load having stored its rows by then.
        SourceLoader.load(context, url, true, "PL", "Lists", "m3u", new SourceLoader.SourceLoadCallback() {
            @Override public void onStart(boolean withoutConfirm, String name) {}
            @Override public void onComplete(boolean withoutConfirm, String name, HashMap<Long, String> result) {}
            @Override public void onError(boolean withoutConfirm, HttpResult result, String name) {}
            @Override public void onEmpty(boolean withoutConfirm, String name) {}
        });
        // The list row stays, and the playlist it names points to it.
        assertEquals(id, (long) SourceDatabase.getSourceIdByUrlAndType(context, url, "PL"));
        // The playlist the list named is stored as type P, with id_list pointing back to the
        // list's row.
        Cursor cursor = SourceDatabase.getInstance(context).getReadableDatabase().rawQuery("SELECT id_list FROM sources WHERE type='P'", null);
        assertTrue(cursor.moveToFirst());
        assertEquals(id, cursor.getLong(0));
        cursor.close();
    }
}
