/*
 * Loads a guide from epg.xml for a mapped channel, shows ProgramGuideFragment over a real activity
 * and reads the period labels of its info view. The guide is filled in the background and posted
 * to the main looper, so the test polls until the third label shows the expected programme.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import team.anterra.player.ui.activities.ActivityPoster;
import team.halvatv.android.stb.atvcenter.daily.R;

@RunWith(RobolectricTestRunner.class)
public class ProgramGuideFragmentTest {

    @Before
    public void setUp() throws Exception {
        EpgFixture.setUp();
    }

    @After
    public void tearDown() throws Exception {
        EpgFixture.tearDown();
    }

    @Test
    public void guideShowsWhatComesNext() throws Exception {
        SourceInfo channel = EpgFixture.mapChannel(7L);
        EpgFixture.addSource(SourcesFixture.copy("epg.xml").getAbsolutePath(), 3600);
        EpgFixture.check();
        ActivityPoster activity = Robolectric.buildActivity(ActivityPoster.class).setup().get();
        ProgramGuideFragment guide = ProgramGuideFragment.newInstance();
        // commitNow attaches the fragment at once, so its views exist before show is called.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, guide).commitNow();
        guide.show(activity, channel, 0);
        // At most 20 rounds of 50 ms real sleep and 100 ms of looper time. If the label never
        // changes, the assertion below fails.
        for (int i = 0; i < 20 && !"Local Hour".equals(((TextView) guide.infoView.findViewById(R.id.epg3_period)).getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The second row is the gap before Local Hour, shown as No data.
        assertEquals("No data", ((TextView) guide.infoView.findViewById(R.id.epg2_period)).getText().toString());
        assertEquals("Local Hour", ((TextView) guide.infoView.findViewById(R.id.epg3_period)).getText().toString());
    }
}
