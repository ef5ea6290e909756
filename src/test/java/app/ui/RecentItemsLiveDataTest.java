/*
 * Robolectric tests of RecentItemsLiveData: the order and prefix search of its recent items, and
 * that work tags started before the main looper delivers are not lost.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentItemsLiveDataTest {

    @Test
    public void reAddedItemMovesToTheEndOnce() {
        RecentItemsLiveData recent = new RecentItemsLiveData();
        recent.addItem("first");
        shadowOf(Looper.getMainLooper()).idle();
        recent.addItem("second");
        shadowOf(Looper.getMainLooper()).idle();
        recent.addItem("first");
        shadowOf(Looper.getMainLooper()).idle();

        // Adding first again leaves one copy, moved after second; SEC matching second shows the
        // prefix test ignores case.
        assertEquals(Arrays.asList("second", "first"), recent.getValue());
        assertTrue(recent.matchesPrefix("SEC"));
        assertFalse(recent.matchesPrefix("third"));
    }

    @Test
    public void workTagsChangedBeforeTheMainThreadDeliversAreKept() {
        RecentItemsLiveData recent = new RecentItemsLiveData();
        recent.startLoading("EpgRefreshWork1");
        recent.startLoading("ChannelWork1");
        // isRunning already sees the tag before the main looper has delivered the value.
        assertTrue(recent.isRunning("EpgRefreshWork1"));
        shadowOf(Looper.getMainLooper()).idle();

        recent.refresh();
        recent.startLoading("ChannelWork2");
        shadowOf(Looper.getMainLooper()).idle();
        // After refresh, EpgRefreshWork1 is gone while ChannelWork1 stays and ChannelWork2 is
        // appended.
        assertEquals(Arrays.asList("ChannelWork1", "ChannelWork2"), recent.getValue());
    }
}
