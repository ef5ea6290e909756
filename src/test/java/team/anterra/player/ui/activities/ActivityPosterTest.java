/*
 * Robolectric tests of movie sources, from the poster rows to the details screens. The first test
 * loads movies.json through MovieLiveData and fakes ActivityMain as the top task. It opens
 * ActivityMain, switches to a section and selects the header with id 40, then reads the posters
 * that FilmRowsFragment shows. It then clicks through to ActivityPoster, with its
 * CardPosterFragment and MovieDetailsFragment. The second test parses the same file directly with
 * MovieSource.parse and checks the card that has no content. Static state survives between tests,
 * so MovieLiveData.instance, the movies menu entry and film mode are reset around each test.
 */
package team.anterra.player.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Row;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.ui.CardPosterFragment;
import app.ui.MovieDetailsFragment;
import app.ui.FilmListItem;
import app.ui.FilmRowsFragment;
import app.ui.FragmentMainTv;
import app.ui.IpLookupTask;
import app.ui.ItemListLiveData;
import app.ui.MenuSection;
import app.ui.MovieCard2;
import app.ui.MovieLiveData;
import app.ui.MovieSource;
import app.ui.SourcesFixture;
import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.webview.ActivityWebview;
import team.halvatv.android.stb.atvcenter.daily.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityPosterTest {
    Context context;
    MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        context = SourcesFixture.setUp();
        // Cleared before each test, so the singleton left by an earlier test is not reused against
        // this test's fixture.
        MovieLiveData.instance = null;
        // The main screen looks up the external address; no test reaches those hosts.
        IpLookupTask.ipApiUrl = IpLookupTask.ipifyUrl = IpLookupTask.anterraUrl = "http://localhost:1/";
        // Started for every test, though only the first test gives it a dispatcher and calls it.
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Statics outlive the test: the movies, the menu section they switched to, film mode.
        MovieLiveData.instance = null;
        ItemListLiveData.getInstance().remove(MenuSection.movies);
        ApplicationBase.filmMode = false;
    }

    /**
     * Runs the main-looper tasks that fall due within one simulated second; each UI step below
     * posts work that must land before it is read.
     */
    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens the details of a card as a click on its poster does. */
    CardPosterFragment details(Intent intent) {
        // Each call builds a new ActivityPoster from the intent, so the same intent can open a
        // fresh details screen more than once.
        ActivityPoster poster = Robolectric.buildActivity(ActivityPoster.class, intent).setup().get();
        idle();
        // The cast fails the test if the first screen shown is not the card's details fragment.
        return (CardPosterFragment) poster.currentFragment();
    }

    List<String> titles(CardPosterFragment details) {
        List<String> titles = new ArrayList<>();
        // String.valueOf turns a null title into "null" rather than throwing, and the list keeps
        // the order in which the actions are shown.
        for (int i = 0; i < details.getActions().size(); i++) titles.add(String.valueOf(details.getActions().get(i).getTitle()));
        return titles;
    }

    @Test
    public void movieSourcePostersShowAndACardOpensItsDetails() throws Exception {
        // The source's check asks for the headers, its load for the body.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(SourcesFixture.read("movies.json"));
            }
        });
        // A movie source as the movie source editor saves and checks it.
        long id = SourcesFixture.addSource("F", server.url("/movies.json").toString());
        // The source is stored as "F", but the row asserted below is named "Cinema", so the loaded
        // file's name replaces it.
        MovieLiveData.getInstance(context).check(id);
        // The check runs off the main thread, so the test waits until the map holds this source's
        // id before opening the main screen.
        SourcesFixture.waitFor(() -> MovieLiveData.getInstance(context).getValue().containsKey(id));

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, ActivityMain.class);
        // The activity manager's shadow reports ActivityMain as the top of its only task before
        // ActivityMain is built.
        shadowOf(context.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        // Idling after the section switch lets the menu rebuild its rows before the scan below.
        main.openSection(240);
        idle();
        FragmentMainTv menu = main.tvInterfaceFragment;
        // Rows without a header are skipped; if several rows carried id 40, the last one would
        // stay selected.
        for (int i = 0; i < menu.rowsAdapter.size(); i++) {
            if (((Row) menu.rowsAdapter.get(i)).getHeaderItem() != null && ((Row) menu.rowsAdapter.get(i)).getHeaderItem().getId() == 40) menu.setSelectedPosition(i);
        }
        idle();
        // All movies: one row for the source, with the posters of its titled cards.
        FilmRowsFragment films = (FilmRowsFragment) menu.menuFactory.getMainFragmentAdapter().getFragment();
        // The source's row comes first in the adapter of the fragment that the selected header
        // shows.
        ListRow row = (ListRow) films.getAdapter().get(0);
        assertEquals("Cinema", row.getHeaderItem().getName());
        ObjectAdapter posters = row.getAdapter();
        // The file yields two titled cards, and the card without a title is dropped, as the second
        // test notes.
        assertEquals(2, posters.size());
        FilmListItem film = (FilmListItem) posters.get(0);
        assertEquals("Test Film", film.getMovieCard().getTitle());

        // The listener is called directly with only the item and the row, so null view holders
        // must be accepted.
        films.getOnItemViewClickedListener().onItemClicked(null, film, null, row);
        // The intent is kept and reused further down, because the first ActivityPoster is left on
        // its details fragment.
        Intent open = shadowOf(main).getNextStartedActivity();
        CardPosterFragment details = details(open);
        // The title view joins the card's title and subtitle with " • ".
        assertEquals("Test Film • A short film", details.getTitleView().getText().toString());
        // Watch is offered here because this card has content; compare the second test, where it
        // is missing.
        assertEquals(List.of("Watch", "Details", "Trailer"), titles(details));

        // Details replaces the current fragment within the same ActivityPoster rather than
        // starting a new activity.
        details.onGuidedActionClicked(details.findActionById(details.detailsActionId));
        idle();
        assertEquals(MovieDetailsFragment.class, ((ActivityPoster) details.getActivity()).currentFragment().getClass());
        // The second details screen keeps the card's own content to watch.
        assertEquals("http://localhost/film.mp4", ((MovieDetailsFragment) ((ActivityPoster) details.getActivity()).currentFragment()).movieCard.currentUrl);

        // Watch hands the card back to the player.
        details = details(open);
        details.onGuidedActionClicked(details.findActionById(details.playActionId));
        // Watch finishes with result code 2000 and puts the card in the "card" extra, instead of
        // starting playback itself.
        assertEquals(2000, shadowOf(details.getActivity()).getResultCode());
        assertEquals("Test Film", ((MovieCard2) shadowOf(details.getActivity()).getResultIntent().getSerializableExtra("card")).getTitle());
    }

    @Test
    public void cardWithoutContentOffersNoWatchAndItsTrailerOpensItsLink() throws Exception {
        // Web view support is reported before the trailer is opened, since the trailer is shown in
        // ActivityWebview.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);
        // Parsed straight from the file with "Cinema" as the name and an empty last argument, so
        // no server or stored source is involved.
        MovieSource source = MovieSource.parse(context, SourcesFixture.read("movies.json"), "Cinema", "");
        // The card without a title is dropped.
        assertEquals(2, source.cards.size());
        // The second card is the one without content.
        CardPosterFragment details = details(new Intent(context, ActivityPoster.class).putExtra(ActivityPoster.KEY_CARD, source.cards.get(1)));
        assertEquals(List.of("Details", "Trailer"), titles(details));
        // The missing Watch row also means no action has the play id.
        assertNull(details.findActionById(details.playActionId));

        // Here the action with id 0 is the one that starts ActivityWebview with the card's trailer
        // link.
        details.onGuidedActionClicked(details.findActionById(0));
        Intent trailer = shadowOf(details.getActivity()).getNextStartedActivity();
        assertEquals(ActivityWebview.class.getName(), trailer.getComponent().getClassName());
        assertEquals("http://localhost/soon.mp4", trailer.getStringExtra("url"));
    }
}
