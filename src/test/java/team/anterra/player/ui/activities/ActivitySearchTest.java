/*
 * Drives channel search over a three-channel local playlist. ActivitySearch's
 * ChannelSearchFragment is used first by typing into its text field and then by submitting a
 * query. Matches come back as one ListRow of ChannelShortItem. A query with no match empties the
 * results and creates notFoundFragment. The fixture is set up inside the test and torn down after
 * it.
 */
package team.anterra.player.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.leanback.widget.ListRow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.ChannelSearchFragment;
import app.ui.ChannelShortItem;
import app.ui.SourcesFixture;

@RunWith(RobolectricTestRunner.class)
public class ActivitySearchTest {

    @After
    public void tearDown() throws Exception {
        SourcesFixture.tearDown();
    }

    @Test
    public void typedQueryFindsChannelsByNameElseShowsNotFound() throws Exception {
        SourcesFixture.setUp();
        // A copy of the playlist is stored as a local file, and its absolute path serves as the
        // source's URL.
        long id = SourcesFixture.addSource("P", SourcesFixture.copy("playlist.m3u").getAbsolutePath());
        // 3 is the number of channels that playlist.m3u yields, as the other tests also assert.
        SourcesFixture.load(id, 3);
        ActivitySearch activity = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        ChannelSearchFragment search = activity.searchFragment;

        // Typed text searches once the search bar's own start of voice input has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The upper-case query still finds "News One" and "News Two", so the name match ignores
        // case.
        search.searchTextEditor.setText("NEWS");
        // Results arrive off the typing call, so the test waits for the single row.
        SourcesFixture.waitFor(() -> search.getResultsAdapter().size() == 1);
        ArrayList<String> found = new ArrayList<>();
        ListRow row = (ListRow) search.getResultsAdapter().get(0);
        for (int i = 0; i < row.getAdapter().size(); i++) {
            found.add(((ChannelShortItem) row.getAdapter().get(i)).getChannel().getName());
        }
        assertEquals(Arrays.asList("News One", "News Two"), found);

        search.onQueryTextSubmit("weather");
        // Both conditions are needed: the row left from the previous query must be gone, and the
        // not-found fragment must exist.
        SourcesFixture.waitFor(() -> search.notFoundFragment != null && search.getResultsAdapter().size() == 0);
        assertNotNull(search.notFoundFragment.getView());
    }
}
