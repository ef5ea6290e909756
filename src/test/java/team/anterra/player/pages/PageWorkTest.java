/*
 * Robolectric tests of page sources, from a served page to the web view that opens its item. A
 * MockWebServer answers every request with whatever string is in body at that moment.
 * addPageSource saves a source pointing at the server and rechecks it through PageRepository, then
 * waits for a succeeded run tagged with PageWork.TAG_PREFIX and the id. The loaded card goes to
 * ActivityOptions, whose DealFragment starts ActivityWebview, and the web view's key handling is
 * then checked on its own. A test must set body before addPageSource, because the dispatcher reads
 * it on each request.
 */
package team.anterra.player.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.DealFragment;
import app.ui.PageRepository;
import app.ui.PageSource;
import app.ui.PlaylistSource;
import app.ui.SourcesFixture;
import team.anterra.player.ui.activities.ActivityOptions;
import team.anterra.player.webview.ActivityWebview;
import team.halvatv.android.stb.atvcenter.daily.R;

@RunWith(RobolectricTestRunner.class)
public class PageWorkTest {
    /**
     * Kept as an Application so shadowOf(context) can hand back the activities that the click
     * paths start.
     */
    Application context;
    MockWebServer server = new MockWebServer();
    /**
     * Written by the test thread and read by the server's dispatch thread, hence volatile.
     */
    volatile String body;

    @Before
    public void setUp() throws Exception {
        context = (Application) SourcesFixture.setUp();
        // One dispatcher for every path and method, so the source's check and its load both get
        // the same body.
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                return new MockResponse().setBody(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        SourcesFixture.tearDown();
    }

    /** Saves a page source as its editor does, and waits for the check and load that follow. */
    long addPageSource() throws Exception {
        // The source is stored under the name "D", yet the first test expects "Help desk" after
        // the load, so the page's own name replaces the one given here.
        long id = SourcesFixture.addSource("D", server.url("/pages.json").toString());
        PageRepository.getInstance(context).recheck(id);
        // The check and load run in the background, so callers read the repository only after a
        // run with this source's tag has succeeded.
        SourcesFixture.waitFor(() -> SourcesFixture.succeeded(PageWork.TAG_PREFIX + id) > 0);
        return id;
    }

    @Test
    public void loadedPageOpensItsItemInTheWebView() throws Exception {
        String site = server.url("/help.html").toString();
        // The page's item is pointed back at the server, so the URL the web view loads can be
        // compared with site at the end.
        body = SourcesFixture.read("page.json").replace("{url}", site);
        long id = addPageSource();
        // The repository's value stays null until a page is accepted, as the last test relies on,
        // so wait for it before looking up the id.
        SourcesFixture.waitFor(() -> PageRepository.getInstance(context).getValue() != null);
        PageSource page = PageRepository.getInstance(context).getValue().get(id);
        assertEquals("Help desk", PlaylistSource.findById(context, id).name);
        assertEquals(1, page.cards.size());
        assertEquals(1, page.cards.get(0).items.size());

        // Type 3 with the card as the "deal" extra opens the DealFragment step that is cast below.
        Intent intent = new Intent(context, ActivityOptions.class).putExtra("type", 3).putExtra("deal", page.cards.get(0));
        ActivityOptions options = Robolectric.buildActivity(ActivityOptions.class, intent).setup().get();
        // Web view support is reported before the click, because the click is what starts the web
        // view activity.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);
        DealFragment deal = (DealFragment) options.stepFragment;
        // The action with id 0 starts an activity, which the application shadow hands back on the
        // next line.
        deal.onGuidedActionClicked(deal.findActionById(0));

        Intent opened = shadowOf(context).getNextStartedActivity();
        ActivityWebview web = Robolectric.buildActivity(ActivityWebview.class, opened).setup().get();
        // The link goes unchanged from the JSON, through the card and the intent, to the WebView's
        // last loaded URL.
        assertEquals(site, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // MENU: the web view declares no menu, so nothing opens
        web.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // A press is sent as its down and up pair, and the activity must still be running
        // afterwards.
        web.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertFalse(web.isFinishing());
    }

    @Test
    public void backOpensTheWebControlsThatStayUntilLeft() throws Exception {
        // Opened directly with a "url" extra, so this test needs no source, and body stays unset
        // because the test never waits on a page load.
        Intent intent = new Intent(context, ActivityWebview.class).putExtra("url", server.url("/help.html").toString());
        ActivityWebview web = Robolectric.buildActivity(ActivityWebview.class, intent).setup().get();
        web.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Ten simulated seconds let any delayed main-thread tasks run, so the assertions see the
        // state that remains after them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(web.isFragmentOpen());
        assertTrue(web.playbackFragment.isControlsOverlayVisible());
    }

    @Test
    public void pageWithoutItsMainBlockIsNotShown() throws Exception {
        // Only the technical block is present, without the page's main block.
        body = "{\"block_technical\": {}}";
        long id = addPageSource();
        // The wait inside addPageSource ended on a succeeded run, so a run can succeed and still
        // leave the repository null.
        assertNull(PageRepository.getInstance(context).getValue());
    }
}
