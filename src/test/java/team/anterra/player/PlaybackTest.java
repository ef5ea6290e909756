/*
 * Drives ActivityMain through playback under Robolectric: channel start, number and D-pad
 * switching, aspect and mute, decoder and audio-track changes, catch-up URLs, rewind, fast
 * forward, previous and next over a guide, and error retries. setUp stores a three-channel
 * playlist source, builds the activity, then waits for ChannelsLiveData to publish the channels,
 * which every test picks by index. The main looper is paused, so the player's work only happens
 * when idle, key, frames or controls advance it. mediaPlayers counts each MediaPlayer the shadow
 * creates, so a test can tell whether a step opened a stream.
 */
package team.anterra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.ui.AndroidMediaPlayer;
import app.ui.AspectMode;
import app.ui.AspectSettingsFragment;
import app.ui.AudioTrackFragment;
import app.ui.ChannelsLiveData;
import app.ui.DateTimeUtils;
import app.ui.DecoderSwitchFragment;
import app.ui.EpgFixture;
import app.ui.EpgProgram;
import app.ui.ExoPlayerView;
import app.ui.PlayerControlsFragment;
import app.ui.PlayerType;
import app.ui.PlaylistSource;
import app.ui.SourceDatabase;
import app.ui.SourceInfo;
import app.ui.SourcesFixture;
import app.ui.VirtualPlayer;
import team.anterra.player.channels.ChannelWork;
import team.anterra.player.ui.activities.ActivityGuidestepModes;
import team.halvatv.android.stb.atvcenter.daily.R;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Entries in order One, Two, Arc, so indexes 0 to 2 and typed numbers 1 to 3 map to them; Two
     * names a decoder, and Arc has catch-up with one day of archive, which is why a programme 48 h
     * back is expected to start 24 h back.
     */
    static final String PLAYLIST = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-id=\"one\",One\nhttp://localhost/one.m3u8\n"
            + "#EXTINF:-1 tvg-id=\"two\" ch-decoder=\"FFM\",Two\nhttp://localhost/two.m3u8\n"
            + "#EXTINF:-1 tvg-rec=\"1\" catchup-type=\"shift_1\" catchup-days=\"1\",Arc\nhttp://localhost/arc.m3u8\n";

    Context context;
    ActivityMain activity;
    ArrayList<SourceInfo> channels;
    /**
     * Bumped by the shadow's create listener; tests compare it before and after a step.
     */
    int mediaPlayers;

    @Before
    public void setUp() throws Exception {
        context = SourcesFixture.setUp();
        // The system lists the player's own task on top, as a device does while it runs.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, ActivityMain.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Every stream prepares 100 ms after prepareAsync.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 100));
        // Counts every MediaPlayer created, including the ones opened again after errors.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayers++);

        // A playlist source with its channels, stored as a load of the source stores them.
        ContentValues source = new ContentValues();
        source.put("id_source", 1);
        source.put("type", "P");
        source.put("enable", 1);
        source.put("name", "Test");
        source.put("url", "/sdcard/test.m3u");
        SourceDatabase.getInstance(context).getWritableDatabase().insert("sources", null, source);
        // Stores the parsed channels for the source row inserted above; findById must find id 1,
        // so the insert has to come first.
        ChannelWork.parseAndStore(context, PlaylistSource.findById(context, 1L), PLAYLIST, 1);

        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The channels arrive asynchronously: this polls up to 100 times, 50 ms apart, about 5 s
        // at most, idling the looper each round so the LiveData can deliver, and stops once three
        // channels are there.
        for (int i = 0; i < 100 && ChannelsLiveData.getInstance().getValue().size() < 3; i++) {
            Thread.sleep(50);
            idle(0);
        }
        // If the wait ran out, this list holds fewer than three channels and the index lookups in
        // the tests throw.
        channels = ChannelsLiveData.getInstance().getValue();
        // A further second of looper time lets the activity settle after the list arrives.
        idle(1000);
    }

    @After
    public void tearDown() throws Exception {
        SourcesFixture.tearDown();
    }

    void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task due up to then; idle(0)
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void key(int keyCode) {
        // A full press, down then up, sent through the activity; the 700 ms that follow let the
        // work it posts within that time run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(700);
    }

    MediaPlayer mediaPlayer() {
        // Valid only while the player is an AndroidMediaPlayer; for the other engines the cast
        // throws.
        return ((AndroidMediaPlayer) activity.player).mediaPlayer;
    }

    <T> T guidedStep(int mode, Intent extras) {
        // Opens ActivityGuidestepModes with the extras plus a mode number and returns its guided
        // fragment, cast to the caller's variable type; the tests use mode 2 for the decoder, 4
        // for aspect and 5 for audio tracks.
        Intent intent = new Intent(context, ActivityGuidestepModes.class).putExtras(extras).putExtra("mode", mode);
        return (T) Robolectric.buildActivity(ActivityGuidestepModes.class, intent).setup().get().guidedFragment;
    }

    @Test
    public void playsChannelFromDatabase() {
        activity.playChannel(channels.get(0));
        idle(1000);

        assertTrue(activity.player instanceof AndroidMediaPlayer);
        assertEquals("http://localhost/one.m3u8", shadowOf(mediaPlayer()).getSourceUri().toString());
        assertTrue(mediaPlayer().isPlaying());
        assertTrue(activity.isPlaying());
        View info = activity.channelInfoFragment.getView();
        assertEquals("One", ((TextView) info.findViewById(R.id.channel_name)).getText().toString());
        assertEquals("1", ((TextView) info.findViewById(R.id.channel_number)).getText().toString());
        // The programme's day, as the channel cards show it.
        long slotStart = EpgProgram.createAt(ChannelsLiveData.getInstance().getPlaybackTime()).getStartTime();
        assertEquals(DateTimeUtils.formatDayLabel(slotStart) + " •", ((TextView) info.findViewById(R.id.epg_day)).getText().toString());
        // The player controls name the engine that plays (checked frame by frame, before they hide).
        activity.showPlayerControls();
        TextView engine = null;
        // Up to 50 single tasks, stopping once the engine-name view exists and has text; if it
        // never does, engine may stay null and the assertion throws.
        for (int i = 0; i < 50 && (engine == null || engine.length() == 0); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            View controls = activity.playerControls.getView();
            engine = controls != null ? controls.findViewById(R.id.player_name) : null;
        }
        assertEquals("AMP", engine.getText().toString());

        // A channel whose playlist entry names a decoder plays on the engine with that decoder.
        activity.playChannel(channels.get(1));
        idle(1000);
        // VirtualPlayer.engine is static, so the URL is read from the class rather than from the
        // activity's player.
        assertTrue(activity.player instanceof VirtualPlayer);
        assertEquals("http://localhost/two.m3u8", VirtualPlayer.engine.url);
        assertTrue(activity.isPlaying());
    }

    @Test
    public void numberKeysAndUpDownSwitchChannels() {
        activity.playChannel(channels.get(0));
        idle(1000);
        // A typed number plays its channel two seconds after the last key.
        key(KeyEvent.KEYCODE_3);
        // key already gave 700 ms, so 2 s more passes the delay after the last key; number 3 is
        // Arc.
        idle(2000);
        assertEquals("http://localhost/arc.m3u8", activity.player.url);
        // Up goes to the next channel, wrapping from the last one to the first.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("http://localhost/one.m3u8", activity.player.url);
        // Down goes back, wrapping from the first to the last.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("http://localhost/arc.m3u8", activity.player.url);
    }

    @Test
    public void aspectAndVolumeChangesReachThePlayer() {
        activity.playChannel(channels.get(0));
        idle(1000);
        // The platform reports a 16:9 picture.
        ((AndroidMediaPlayer) activity.player).onVideoSizeChanged(mediaPlayer(), 1280, 720);

        // Aspect action ids are AspectMode ordinals, so clicking MODE_BOX's id selects that mode
        // for channel One.
        AspectSettingsFragment aspect = guidedStep(4, new Intent().putExtra("object", channels.get(0)));
        aspect.onGuidedActionClicked(aspect.findActionById(AspectMode.MODE_BOX.ordinal()));
        idle(500);
        assertSame(AspectMode.MODE_BOX, activity.player.aspectMode);
        ViewGroup.LayoutParams size = activity.aspectView.getLayoutParams();
        // The aspect view's width over height must be within 0.02 of 1.778; a width of 1600 needs
        // a height near 900.
        assertEquals(16f / 9, size.width / (float) size.height, 0.02f);

        // A screen with its own sound mutes the player.
        ActivityMain.muteBroadcast(activity);
        idle(100);
        // Only the left volume is read; a delta of 0 means exactly zero.
        assertEquals(0f, shadowOf(mediaPlayer()).getLeftVolume(), 0f);
    }

    @Test
    public void decoderSwitchAndAudioTrackReachThePlayer() {
        activity.playChannel(channels.get(0));
        idle(1000);

        // Decoder action ids are PlayerType ordinals, so EXOPLAYER's id swaps the engine while One
        // keeps playing.
        DecoderSwitchFragment decoder = guidedStep(2, new Intent().putExtra("object", channels.get(0)));
        decoder.onGuidedActionClicked(decoder.findActionById(PlayerType.EXOPLAYER.ordinal()));
        idle(1000);
        assertTrue(activity.player instanceof ExoPlayerView);
        // The new engine draws on the same aspect view and reopens the same URL.
        assertSame(activity.aspectView, activity.player.getVideoView());
        assertEquals("http://localhost/one.m3u8", activity.player.url);
        assertTrue(activity.isPlaying());

        // The list offers "disable" and "automatic" for ExoPlayer; automatic is the selection.
        assertEquals(1, activity.getSelectedAudioIndex());
        AudioTrackFragment tracks = guidedStep(5, new Intent().putExtra("object", activity.getAudioTrackNames())
                .putExtra("object_secondary", channels.get(0)).putExtra("default", activity.getSelectedAudioIndex()));
        // The list opens on the track in use, past its two leading rows.
        assertEquals(1, tracks.getActions().get(tracks.getSelectedActionPosition()).getId());
        // Id 0 is the first leading row, "disable"; after it the selection for renderer 2 reports
        // -2 and the selected index becomes 0.
        tracks.onGuidedActionClicked(tracks.findActionById(0));
        idle(100);
        assertEquals(-2, ((ExoPlayerView) activity.player).getSelectionForRenderer(2).getIndex());
        assertEquals(0, activity.getSelectedAudioIndex());
    }

    @Test
    public void pastProgrammePlaysCatchupUrl() {
        SourceInfo arc = channels.get(2);
        long now = System.currentTimeMillis();
        EpgProgram programme = new EpgProgram(1L);
        // Two hours ago to one hour ago, inside Arc's one-day archive.
        programme.setStartTime(now - 2 * 3600_000L);
        programme.setEndTime(now - 3600_000L);
        // The programme page hands the channel and the programme back to the player.
        activity.onActivityResult(100, 2000, new Intent().putExtra("virtual_channel", arc).putExtra("epg_program", programme));
        idle(1000);

        // The catch-up URL adds utc, the programme start in whole seconds, before lutc; a start of
        // 1700000000123 ms gives utc=1700000000. The first argument prints the actual URL on
        // failure.
        assertTrue(activity.player.url, activity.player.url.startsWith(
                "http://localhost/arc.m3u8?utc=" + programme.getStartTime() / 1000 + "&lutc="));
        assertEquals(ChannelsLiveData.PlayMode.archive, ChannelsLiveData.getInstance().getPlayMode());
        assertTrue(activity.isPlaying());

        // Pause and play again resume the programme, not the live stream.
        activity.togglePlayPause();
        idle(1000);
        assertEquals(ChannelsLiveData.PlayMode.archive, ChannelsLiveData.getInstance().getPlayMode());
        activity.togglePlayPause();
        idle(1000);
        assertTrue(activity.player.url, activity.player.url.startsWith(
                "http://localhost/arc.m3u8?utc=" + programme.getStartTime() / 1000 + "&lutc="));
    }

    @Test
    public void programmeOlderThanTheArchiveStartsAtItsOldestPoint() {
        SourceInfo arc = channels.get(2);
        long now = System.currentTimeMillis();
        EpgProgram programme = new EpgProgram(1L);
        // Starts 48 h back, older than Arc's one day of archive.
        programme.setStartTime(now - 48 * 3600_000L);
        programme.setEndTime(now - 47 * 3600_000L);
        activity.startChannelProgram(arc, programme);
        idle(1000);

        String url = activity.player.url;
        // The value runs from the first "utc=" to the first "&"; utc comes before lutc, so the
        // first match is the right one.
        long utc = Long.parseLong(url.substring(url.indexOf("utc=") + 4, url.indexOf("&")));
        // Expected start is the archive's oldest point: now 1000000000000 ms gives (1000000000000
        // - 86400000) / 1000 = 999913600 s, with 5 s allowed for the time between reading now and
        // building the URL.
        assertEquals((now - 24 * 3600_000L) / 1000, utc, 5);
    }

    /** The Arc channel's guide is epg.xml, at 2024-01-01 10:30 UTC: Early News 09-10, Morning Show 10-11. */
    SourceInfo arcWithGuide() throws Exception {
        SourceInfo arc = channels.get(2);
        EpgFixture.mapChannel(arc.getChannelId());
        EpgFixture.clock(10 * EpgFixture.H + EpgFixture.H / 2);
        EpgFixture.addSource(SourcesFixture.copy("epg.xml").getAbsolutePath(), 3600);
        EpgFixture.check();
        return arc;
    }

    long utc() {
        String url = activity.player.url;
        // The first "utc=" is the utc parameter since lutc follows it; a live URL has neither
        // "utc=" nor "&", so the parse throws there.
        return Long.parseLong(url.substring(url.indexOf("utc=") + 4, url.indexOf("&")));
    }

    /** Runs the main looper task by task for this long: an idle runs the animations' frames on past it. */
    void frames(long millis) {
        // runOneTask moves the looper's clock to each task's time, so the loop ends once that
        // clock passes millis beyond the start.
        for (long end = SystemClock.uptimeMillis() + millis; SystemClock.uptimeMillis() < end; )
            shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /** Shows the player controls up to the first programme they show. */
    PlayerControlsFragment controls() {
        // Only a down event is sent: the first rewind press shows the controls instead of seeking.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_REWIND));
        // Up to 100 tasks, until the controls have a current programme; the fragment is returned
        // even if none came.
        for (int i = 0; i < 100 && activity.playerControls.currentEpg == null; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        return activity.playerControls;
    }

    @Test
    public void rewindMovesBackIntoTheArchive() throws Exception {
        activity.playChannel(arcWithGuide());
        idle(1000);
        // The first press shows the controls, the next one goes 10 s back.
        controls();
        frames(300);
        // The app's clock at the moment of the seek: one press goes 10 s back, so utc should be
        // now / 1000 - 10, within a second.
        long now = ApplicationBase.currentTimeMs();
        key(KeyEvent.KEYCODE_MEDIA_REWIND);
        idle(1000);
        assertEquals(now / 1000 - 10, utc(), 1.0);
    }

    @Test
    public void fastForwardPastTheWallClockGoesLive() throws Exception {
        activity.playChannel(arcWithGuide());
        idle(1000);
        controls();
        frames(300);
        // One rewind puts playback 10 s into the archive; the controls are then shown again so the
        // next key acts on them.
        key(KeyEvent.KEYCODE_MEDIA_REWIND);
        idle(1000);
        controls();
        frames(300);
        // Held, fast forward steps a hundredth of the programme, 36 s on from 10 s back: past
        // now, so the channel plays live.
        long t = SystemClock.uptimeMillis();
        // Repeat count 1 makes this down event part of a held press.
        activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, 1));
        idle(1000);
        assertEquals("http://localhost/arc.m3u8", activity.player.url);
    }

    @Test
    public void programmePlayedFromItsStartIsTheOneShown() throws Exception {
        SourceInfo arc = arcWithGuide();
        EpgProgram morning = new EpgProgram(1L);
        // Morning Show's slot on the guide's day, 10:00 to 11:00, in milliseconds.
        morning.setStartTime(EpgFixture.DAY + 10 * EpgFixture.H);
        morning.setEndTime(EpgFixture.DAY + 11 * EpgFixture.H);
        activity.startChannelProgram(arc, morning);
        idle(1000);
        assertEquals("Morning Show", ((TextView) activity.channelInfoFragment.getView().findViewById(R.id.epg_title)).getText().toString());
        assertEquals("Morning Show", controls().currentEpg.getTitle());
        idle(1000);
        // Previous plays the programme before it from its start.
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        // Early News starts at 09:00, so utc is that start in seconds.
        assertEquals((EpgFixture.DAY + 9 * EpgFixture.H) / 1000, utc());
    }

    @Test
    public void nextFromTheArchiveOfTheProgrammeOnAirGoesLive() throws Exception {
        SourceInfo arc = arcWithGuide();
        // The programme on air at the guide's 10:30 clock, played from its 10:00 start.
        activity.startChannelProgram(arc, EpgFixture.programAt(arc, 10 * EpgFixture.H));
        idle(1000);
        assertEquals((EpgFixture.DAY + 10 * EpgFixture.H) / 1000, utc());
        // Nothing after the programme on air is in the archive, so next plays the channel live,
        // the plain URL without utc.
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("http://localhost/arc.m3u8", activity.player.url);
        assertEquals("Morning Show", ((TextView) activity.channelInfoFragment.getView().findViewById(R.id.epg_title)).getText().toString());
        // OK on the channel that plays live opens nothing.
        int opened = mediaPlayers;
        // Selecting the channel already live must create no MediaPlayer.
        activity.selectChannel(arc);
        idle(1000);
        assertEquals(opened, mediaPlayers);
    }

    @Test
    public void nextOnTheChannelPlayingLiveOpensNothing() throws Exception {
        activity.playChannel(arcWithGuide());
        idle(1000);
        int opened = mediaPlayers;
        // The programme after the one on air has not begun: the archive holds no next programme.
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("http://localhost/arc.m3u8", activity.player.url);
        assertEquals(opened, mediaPlayers);
    }

    @Test
    public void playerErrorRetriesTheChannelThreeTimes() {
        activity.playChannel(channels.get(0));
        idle(1000);
        int opened = mediaPlayers;
        // Each error of the stream opens it again, until three retries have failed.
        for (int i = 0; i < 5 && activity.player != null; i++) {
            shadowOf(mediaPlayer()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            idle(1000);
            if (activity.player != null) {
                assertEquals("http://localhost/one.m3u8", activity.player.url);
            }
        }
        // One new MediaPlayer per retry and none after the third failure.
        assertEquals(3, mediaPlayers - opened);
        // Once the retries are spent the error message is shown.
        assertEquals(View.VISIBLE, activity.errorMessage.getVisibility());
    }
}
