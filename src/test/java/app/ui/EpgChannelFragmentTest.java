/*
 * Opens one channel's programme list in ActivityPoster, fed by the shared EpgFixture guide, and
 * checks what its rows show and what choosing them does. Each test maps a channel to the guide's
 * news.one and loads the guide through EpgFixture.check. It then builds the activity with that
 * channel as its card and the EPG poster type. archiveChannel and programmeList split that set-up
 * for the archive tests, which need a stored playlist channel with catch-up days instead of the
 * bare channel from mapChannel. The clock stands at 10:30 UTC, shown as 11:30 in the GMT+1 zone.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.leanback.widget.GuidedAction;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import team.anterra.player.channels.ChannelWork;
import team.anterra.player.ui.activities.ActivityPoster;
import team.halvatv.android.stb.atvcenter.daily.R;

@RunWith(RobolectricTestRunner.class)
public class EpgChannelFragmentTest {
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
    public void channelProgrammesAreListedInLocalTime() throws Exception {
        SourceInfo channel = EpgFixture.mapChannel(7L);
        EpgFixture.addSource(SourcesFixture.copy("epg.xml").getAbsolutePath(), 3600);
        EpgFixture.check();
        ActivityPoster activity = Robolectric.buildActivity(ActivityPoster.class, new Intent(context, ActivityPoster.class)
                .putExtra(ActivityPoster.KEY_CARD, channel).putExtra(ActivityPoster.KEY_TYPE, ActivityPoster.PosterType.EPG)).setup().get();
        // Each sleep lets the guide's background loads run in real time, and each idle moves the
        // main looper 100 ms on, giving 2 s of looper time in all.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        StringBuilder rows = new StringBuilder();
        // The first row is the day header, whose description is null. Guide times show in GMT+1,
        // so Morning Show, stored from 10:00 UTC, reads 11:00 - 12:00.
        for (GuidedAction action : ((EpgChannelFragment) activity.currentFragment()).getActions().subList(0, 4))
            rows.append(action.getTitle()).append(' ').append(action.getDescription()).append(';');
        // The guide has no programme from 11:00 to 12:00 UTC, so a No data row fills the gap
        // before Local Hour. Early News, which ended before the clock's time, is not among the
        // first four rows.
        assertEquals("MO • 01 JAN null;Morning Show 11:00 - 12:00;No data 12:00 - 13:00;Local Hour 13:00 - 14:00;", rows.toString());
    }

    @Test
    public void channelListStaysOpenWhileItsChannelIsListed() throws Exception {
        SourceInfo channel = EpgFixture.mapChannel(7L);
        EpgFixture.addSource(SourcesFixture.copy("epg.xml").getAbsolutePath(), 3600);
        EpgFixture.check();
        // The card's channel goes into the channel list first; without it, the first assertion
        // would meet a finishing activity, as the second half of the test shows.
        ChannelsLiveData.getInstance().setValue(new ArrayList<>(Collections.singletonList(channel)));
        ActivityPoster activity = Robolectric.buildActivity(ActivityPoster.class, new Intent(context, ActivityPoster.class)
                .putExtra(ActivityPoster.KEY_CARD, channel).putExtra(ActivityPoster.KEY_TYPE, ActivityPoster.PosterType.EPG)).setup().get();
        // The loading marks are empty: the check of the card's live programme runs after 1.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.isFinishing());
        // The list closes once its channel has gone from the channel list.
        ChannelsLiveData.getInstance().setValue(new ArrayList<>());
        // Recent items are emptied too, before the 2 s idle that covers the next check.
        RecentItemsLiveData.getInstance().setValue(new LinkedList<>());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The activity closes itself with this code once the check no longer finds its channel.
        assertEquals(2003, shadowOf(activity).getResultCode());
    }

    /** A playlist channel with a day of archive, its guide epg.xml. */
    SourceInfo archiveChannel() throws Exception {
        // One playlist line whose tvg-rec and catchup attributes give the channel a day of
        // archive.
        long id = SourcesFixture.addSource("P", "/sdcard/test.m3u");
        ChannelWork.parseAndStore(context, PlaylistSource.findById(context, id),
                "#EXTM3U\n#EXTINF:-1 tvg-rec=\"1\" catchup-type=\"shift_1\" catchup-days=\"1\",Arc\nhttp://localhost/arc.m3u8\n", 1);
        // loadAll fills the channel list from storage; the wait makes sure the parsed channel is
        // there before its id is read.
        ChannelsLiveData.getInstance().loadAll();
        SourcesFixture.waitFor(() -> ChannelsLiveData.getInstance().getValue().size() == 1);
        SourceInfo channel = ChannelsLiveData.getInstance().getValue().get(0);
        // Maps the stored channel's own id, not a fixed one, so the guide's programmes attach to
        // this channel.
        EpgFixture.mapChannel(channel.getChannelId());
        EpgFixture.addSource(SourcesFixture.copy("epg.xml").getAbsolutePath(), 3600);
        EpgFixture.check();
        return channel;
    }

    /**
     * Opens the programme list the same way the first two tests do inline.
     */
    ActivityPoster programmeList(SourceInfo channel) {
        return Robolectric.buildActivity(ActivityPoster.class, new Intent(context, ActivityPoster.class)
                .putExtra(ActivityPoster.KEY_CARD, channel).putExtra(ActivityPoster.KEY_TYPE, ActivityPoster.PosterType.EPG)).setup().get();
    }

    @Test
    public void pastProgrammeInsideTheArchivePlaysFromIt() throws Exception {
        ActivityPoster activity = programmeList(archiveChannel());
        EpgChannelFragment fragment = (EpgChannelFragment) activity.currentFragment();
        // Early News ended half an hour ago, well inside the channel's day of archive.
        int[] row = {-1};
        // Polls until the rows, which fill in after loading, include Early News. The one-element
        // array lets the lambda hand the index out.
        SourcesFixture.waitFor(() -> {
            for (int i = 0; i < fragment.getActions().size(); i++)
                if ("Early News".contentEquals(fragment.getActions().get(i).getTitle())) row[0] = i;
            return row[0] != -1;
        });
        fragment.setSelectedActionPosition(row[0]);
        // Lets the selection settle before the OK press reaches the selected row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A full press, down then up, as the remote sends it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        // Choosing a past programme inside the archive closes the activity with code 2000 and puts
        // the programme in epg_program. Its start of 09:00 UTC shows that it is Early News.
        assertEquals(2000, shadowOf(activity).getResultCode());
        EpgProgram played = (EpgProgram) shadowOf(activity).getResultIntent().getSerializableExtra("epg_program");
        assertEquals(EpgFixture.DAY + 9 * EpgFixture.H, (long) played.getStartTime());
    }

    @Test
    public void playingRowCountsTheTimeLeftByTheChannelsOwnClock() throws Exception {
        SourceInfo channel = archiveChannel();
        // At 10:30 the channel plays Early News (09:00 - 10:00) from the archive, from 09:29:30.
        ChannelsLiveData.getInstance().setSourceArchive(channel, EpgFixture.DAY + 9 * EpgFixture.H + 1770_000L);
        EpgChannelFragment fragment = (EpgChannelFragment) programmeList(channel).currentFragment();
        // Idling inside the poll lets the main looper fill the rows while the test waits for more
        // than the header.
        SourcesFixture.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return fragment.getActions().size() > 1;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // playingIndex follows the archive position, not the server clock, which at 10:30 falls in
        // Morning Show.
        assertEquals("Early News", fragment.getActions().get(fragment.playingIndex).getTitle().toString());
        TextView left = fragment.getGuidedActionsStylist().getActionsGridView()
                .findViewHolderForAdapterPosition(fragment.playingIndex).itemView.findViewById(R.id.left_time);
        // By the channel's own clock, Early News has 10:00 minus 09:29:30, or 30 min 30 s, left;
        // the row shows this as 00:31.
        assertEquals("00:31", left.getText().toString());
    }
}
