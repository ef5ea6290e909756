/*
 * Robolectric tests of the EPG details screen of ActivityPoster, each built on EpgFixture's set-up
 * and tear-down. One loads a copied epg.xml as a source and checks the text shown for the running
 * programme of the mapped channel. The other serves a poster from a mock server that answers only
 * once the details screen has been destroyed, and passes if handing the decoded image to that
 * screen throws nothing.
 */
package app.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import team.anterra.player.ui.activities.ActivityPoster;

@RunWith(RobolectricTestRunner.class)
public class EpgDetailsFragmentTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        context = EpgFixture.setUp();
    }

    @After
    public void tearDown() throws Exception {
        EpgFixture.tearDown();
    }

    @Test
    public void detailsShowTheRunningProgramme() throws Exception {
        SourceInfo channel = EpgFixture.mapChannel(7L);
        EpgFixture.addSource(SourcesFixture.copy("epg.xml").getAbsolutePath(), 3600);
        EpgFixture.check();
        ActivityPoster activity = Robolectric.buildActivity(ActivityPoster.class, new Intent(context, ActivityPoster.class)
                .putExtra(ActivityPoster.KEY_CARD, channel).putExtra(ActivityPoster.KEY_TYPE, ActivityPoster.PosterType.EPGDETAIL)).setup().get();
        // Advances the main looper's clock by two seconds so the delayed posts that fill the
        // details view get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String shown = EpgFixture.shownText(activity.getWindow().getDecorView());
        // The shown text is passed as the failure message, so a failing run prints everything the
        // screen displayed.
        assertTrue(shown, shown.contains("11:00 - 12:00\nMORNING SHOW\nGuests and music.\n"));
    }

    @Test
    public void posterArrivingAfterTheDetailsWereLeftIsDropped() throws Exception {
        // A real PNG from the app's resources, so the image loader can decode what the server
        // sends.
        byte[] poster = Files.readAllBytes(new File("src/main/res/drawable-xhdpi/ic_movie_empty.png").toPath());
        CountDownLatch answer = new CountDownLatch(1);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest r) throws InterruptedException {
                answer.await(20, TimeUnit.SECONDS);
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(poster));
            }
        });
        server.start();
        SourceInfo channel = EpgFixture.mapChannel(7L);
        File epg = SourcesFixture.copy("epg.xml");
        // Swaps the programme's category for an icon whose URL points at the mock server, so the
        // details screen requests a poster.
        Files.write(epg.toPath(), new String(Files.readAllBytes(epg.toPath()), StandardCharsets.UTF_8).replace("<category lang=\"en\">Talk</category>",
                "<icon src=\"" + server.url("/poster.png") + "\"/>").getBytes(StandardCharsets.UTF_8));
        EpgFixture.addSource(epg.getAbsolutePath(), 3600);
        EpgFixture.check();
        ActivityController<ActivityPoster> details = Robolectric.buildActivity(ActivityPoster.class, new Intent(context, ActivityPoster.class)
                .putExtra(ActivityPoster.KEY_CARD, channel).putExtra(ActivityPoster.KEY_TYPE, ActivityPoster.PosterType.EPGDETAIL)).setup();
        // Waits until the poster request is in flight, then destroys the screen before releasing
        // the answer.
        SourcesFixture.waitFor(() -> server.getRequestCount() > 0);
        details.pause().stop().destroy();
        answer.countDown();
        // The poster is decoded into the cache, then handed to the details that are gone.
        SourcesFixture.waitFor(() -> !ImageLoaderManager.imageLoader.getMemoryCache().keys().isEmpty());
        // Runs the posted delivery to the destroyed details screen; an exception here fails the
        // test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        server.shutdown();
    }
}
