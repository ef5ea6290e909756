/*
 * Uses the app's ContentResolver to write and read channel rows through BaseContentProvider, as
 * another app would, and checks which of its URIs take bulk inserts and queries. EpgFixture
 * supplies fresh databases and stops the background work afterwards.
 */
package team.anterra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.EpgFixture;

@RunWith(RobolectricTestRunner.class)
public class BaseContentProviderTest {
    ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        resolver = EpgFixture.setUp().getContentResolver();
    }

    @After
    public void tearDown() throws Exception {
        EpgFixture.tearDown();
    }

    /**
     * A row with only a source id and a name.
     */
    static ContentValues channel(long source, String name) {
        ContentValues values = new ContentValues();
        values.put("id_source", source);
        values.put("name", name);
        return values;
    }

    @Test
    public void anotherAppReadsTheStoredChannels() {
        // bulkInsert returns the number of rows taken: all three.
        assertEquals(3, resolver.bulkInsert(BaseContentProvider.channelsUri,
                new ContentValues[]{channel(3, "Sport"), channel(3, "News One"), channel(4, "Kids")}));
        // sources take no bulk rows
        assertEquals(0, resolver.bulkInsert(BaseContentProvider.sourcesUri, new ContentValues[]{channel(3, "List")}));

        // Rows are selected by source 3 and ordered by name, so Kids of source 4 is left out and
        // News One comes before Sport.
        Cursor cursor = resolver.query(BaseContentProvider.channelsUri, new String[]{"name"}, "id_source=?", new String[]{"3"}, "name");
        StringBuilder names = new StringBuilder();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) names.append(cursor.getString(0)).append(';');
        cursor.close();
        assertEquals("News One;Sport;", names.toString());
        cursor = resolver.query(BaseContentProvider.sourcesUri, null, null, null, null);
        // The sources table is still empty, so the refused bulk insert wrote nothing.
        assertEquals(0, cursor.getCount());
        cursor.close();
        // A query on the streams URI is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(BaseContentProvider.streamsUri, null, null, null, null));
    }
}
