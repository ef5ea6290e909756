/*
 * Exercises the universal-channels content provider through the ContentResolver that EpgFixture
 * gives. It inserts languages, translated strings (diction) and per-channel field links
 * (dictiondata) by bulkInsert, then reads them back as another app would. The joined
 * dictiondatachannel query gets the channel id and the language only as selection arguments. The
 * test also checks a plain filtered query, and that querying a path the provider does not read
 * from throws.
 */
package team.anterra.player.universalchannels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.EpgFixture;

@RunWith(RobolectricTestRunner.class)
public class UCContentProviderTest {
    static final String BASE = "content://team.halvatv.android.stb.atvcenter.daily.uchannels/";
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
     * Builds ContentValues from alternating key and value strings. An odd count throws
     * ArrayIndexOutOfBoundsException at the last key, because pairs[i + 1] is read without a
     * check.
     */
    static ContentValues row(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) values.put(pairs[i], pairs[i + 1]);
        return values;
    }

    @Test
    public void anotherAppReadsAChannelsNamesInItsLanguage() {
        resolver.bulkInsert(Uri.parse(BASE + "language"), new ContentValues[]{row("id", "de", "name", "Deutsch")});
        resolver.bulkInsert(Uri.parse(BASE + "diction"), new ContentValues[]{
                row("diction_type", "1", "diction_id", "5", "lang", "en", "value", "News One"),
                row("diction_type", "1", "diction_id", "5", "lang", "de", "value", "Nachrichten Eins")});
        resolver.bulkInsert(Uri.parse(BASE + "dictiondata"), new ContentValues[]{
                row("baseid_channel", "ch1", "field_type", "1", "diction_type", "1", "diction_id", "5"),
                row("baseid_channel", "ch1", "field_type", "2", "diction_type", "0", "diction_id", "de"),
                row("baseid_channel", "ch2", "field_type", "1", "diction_type", "1", "diction_id", "5")});

        // The selection is null, and the arguments carry ch1 and de for the provider to bind
        // itself. By the expected text, column 0 holds the field type and column 2 the value.
        Cursor cursor = resolver.query(Uri.parse(BASE + "dictiondatachannel"), null, null, new String[]{"ch1", "de"}, null);
        StringBuilder rows = new StringBuilder();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) rows.append(cursor.getString(0)).append(' ').append(cursor.getString(2)).append(';');
        cursor.close();
        // a name in the asked language, and the language's own name for a language field
        assertEquals("1 Nachrichten Eins;2 Deutsch;", rows.toString());
        cursor = resolver.query(Uri.parse(BASE + "dictiondata"), null, "baseid_channel=?", new String[]{"ch2"}, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
        // The diction path accepts inserts but must reject queries with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(Uri.parse(BASE + "diction"), null, null, null, null));
    }
}
