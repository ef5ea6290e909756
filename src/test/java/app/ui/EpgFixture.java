/*
 * Shared set-up and helpers for the guide tests, layered on SourcesFixture. setUp fixes the
 * default zone at GMT+1, resets the app's zone manager so that it sees that zone, and sets the
 * server clock to 10:30 UTC on the fixture day; tearDown undoes the zone change. mapChannel,
 * addSource and check are meant to run in that order: first a mapped channel, then a source, then
 * the check whose works load the source into storage. programAt and shownText read the result back
 * from storage and from the screen.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;
import java.util.TimeZone;

import org.robolectric.RuntimeEnvironment;

import team.anterra.player.ApplicationBase;
import team.anterra.player.epg.EPGContentProvider;
import team.anterra.player.epg.works.EpgCheckerWork;

/**
 * Set-up shared by the EPG tests: the shared one, with the clock at 2024-01-01 10:30 UTC in a
 * GMT+1 zone, and epg.xml, whose channel news.one a playlist channel is mapped to.
 */
public class EpgFixture {
    /**
     * Start of the fixture day in UTC milliseconds; every guide time in the tests is counted from
     * it.
     */
    public static final long DAY = 1704067200000L;
    /**
     * One hour in milliseconds.
     */
    public static final long H = 3600000L;
    /**
     * Read when the class is initialised, which is before setUp first changes the default, so
     * tearDown can put the machine's zone back.
     */
    static final TimeZone zone = TimeZone.getDefault();

    public static Context setUp() throws Exception {
        Context context = SourcesFixture.setUp();
        // A fixed offset with no daylight saving, so every UTC hour shows exactly one hour later.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
        // shown in the device zone, as no zone of the app's own is set
        ApplicationBase.getTimeZoneManager().reset();
        // Ten hours plus half an hour is 37,800,000 ms after the day starts, which is 11:30 on the
        // GMT+1 screen.
        clock(10 * H + H / 2);
        return context;
    }

    /** Stops the works still running, and gives the next test the machine's zone. */
    public static void tearDown() throws Exception {
        SourcesFixture.tearDown();
        // The zone is restored before the reset, so the zone manager reads the machine's zone
        // again.
        TimeZone.setDefault(zone);
        ApplicationBase.getTimeZoneManager().reset();
    }

    /** Sets the server clock to this long after 2024-01-01 00:00 UTC. */
    public static void clock(long sinceDay) {
        ApplicationBase.getInstance().setServerClock(new ServerClock(DAY + sinceDay));
    }

    /** A playlist channel with tvg-id news.one, mapped as the playlist loader maps it. */
    public static SourceInfo mapChannel(long uid) {
        // The guide row is keyed by news.one. The Channel built below only carries the same uid
        // and is not stored.
        RuntimeEnvironment.getApplication().getContentResolver().bulkInsert(EPGContentProvider.crossChannelsUri,
                new ContentValues[]{EpgDatabase.createValues(0L, uid, "I", "news.one", 0L)});
        Channel channel = new Channel(1L, "1");
        channel.setId(uid);
        return new SourceInfo(channel);
    }

    public static long addSource(String url, int refreshSeconds) {
        EpgSource source = new EpgSource("E", "xmltv");
        source.url = url;
        // Takes the seconds as given; the tests pass 3600, one hour.
        source.refreshDescription = refreshSeconds;
        return source.save();
    }

    public static List<WorkInfo> works(String tag) throws Exception {
        // Blocks on the future that WorkManager returns, so the list is a snapshot taken at the
        // time of the call.
        return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag(tag).get();
    }

    /** Waits for the works with this tag to end. */
    public static void waitFor(String tag) throws Exception {
        SourcesFixture.waitFor(() -> {
            List<WorkInfo> works = works(tag);
            // An empty list does not count as done, so waiting before the works are queued keeps
            // polling instead of passing at once. Finished covers succeeded, failed and cancelled
            // alike.
            boolean done = !works.isEmpty();
            for (WorkInfo info : works) done &= info.getState().isFinished();
            return done;
        });
    }

    /** Runs the check the program starts, then the load chain that it queues, if any. */
    public static void check() throws Exception {
        // Counting first lets check run more than once in a test, because it waits for two works
        // beyond those already there.
        int before = works(EpgCheckerWork.TAG).size();
        EpgCheckerWork.scheduleNow();
        // A check that ran has queued the next one.
        SourcesFixture.waitFor(() -> works(EpgCheckerWork.TAG).size() >= before + 2);
        // A check that found nothing to load queues no EpgWork, and then the wait is skipped.
        if (!works("EpgWork").isEmpty()) waitFor("EpgWork");
    }

    public static EpgProgram programAt(SourceInfo channel, long sinceDay) {
        // Asks for the programme at that instant with language en, and applies loadSettings before
        // the caller reads it.
        EpgProgram program = ProgrammeTimeline.getProgramAt(channel, "en", DAY + sinceDay);
        program.loadSettings(RuntimeEnvironment.getApplication());
        return program;
    }

    /** The text of every shown TextView, one a line. */
    public static String shownText(View view) {
        // An invisible or gone view hides its whole subtree, because the recursion stops here.
        if (view.getVisibility() != View.VISIBLE) return "";
        // A TextView ends the descent: its own text is taken and nothing below it is visited.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        // Children are read in index order; views that are neither TextView nor ViewGroup add
        // nothing.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(shownText(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }
}
