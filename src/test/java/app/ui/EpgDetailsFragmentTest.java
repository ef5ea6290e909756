/*
 * Opens the EPGDETAIL poster for a channel mapped to the fixture guide and checks that its visible
 * text describes the programme running at the fixture's clock. At 11:30 local time that is Morning
 * Show, whose times, upper-cased title and description appear as consecutive TextViews.
 */
package app.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        // Two seconds of looper time let the details load and render before the view tree is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String shown = EpgFixture.shownText(activity.getWindow().getDecorView());
        // The shown text is also the failure message, so a miss prints what was on screen.
        assertTrue(shown, shown.contains("11:00 - 12:00\nMORNING SHOW\nGuests and music.\n"));
    }
}
