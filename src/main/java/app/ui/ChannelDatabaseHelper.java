/*
 * Creates a SQLite database of five tables (channels, language, diction, dictiondata, multidata)
 * and shares one helper for it across the process. getInstance builds the helper lazily from the
 * application context. The framework calls onCreate the first time the file is opened, and
 * onCreate runs createTables to build every table and index.
 */
package app.ui;

import android.content.Context;
import android.provider.BaseColumns;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

public class ChannelDatabaseHelper extends SQLiteOpenHelper implements BaseColumns {

    /**
     * Set only by getInstance; stays null until its first call.
     */
    public static ChannelDatabaseHelper instance;

    public ChannelDatabaseHelper(Context context) {
        super(context, "universalchannels.db", null, 1);
    }

    /**
     * Synchronized so two threads racing on the first call still build a single helper; the
     * application context is kept rather than the caller's.
     */
    public synchronized static ChannelDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    public void createTables(SQLiteDatabase db) {
        String query;
        // Every non-key column has a default of '' or 0, so an insert that omits a column stores
        // that default instead of NULL.
        query = String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT DEFAULT '',%s INTEGER DEFAULT 0, %s TEXT DEFAULT '', %s TEXT DEFAULT '', %s TEXT DEFAULT '', %s TEXT DEFAULT '', %s TEXT DEFAULT '')",
                "channels", "baseid_channel", "enable", "uilang", "contenttype", "region", "logo1x1", "logo7x4");
        db.execSQL(query);
        // Unlike the tables, the indexes lack IF NOT EXISTS, so running createTables a second time
        // on the same file throws here; onCreate runs it only for a new database.
        query = "CREATE INDEX idx_channels_baseidchannel ON channels(baseid_channel)";
        db.execSQL(query);

        query = String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT DEFAULT '', %s TEXT DEFAULT '')",
                "language", "id", "name");
        db.execSQL(query);
        query = "CREATE INDEX idx_language_lang ON language(id)";
        db.execSQL(query);

        query = String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT,%s INTEGER DEFAULT 0,%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s TEXT DEFAULT '')",
                "diction", "diction_type", "diction_id", "lang", "value");
        db.execSQL(query);
        query = "CREATE INDEX idx_diction_type ON diction(diction_type)";
        db.execSQL(query);
        query = "CREATE INDEX idx_diction_id ON diction(diction_id)";
        db.execSQL(query);
        query = "CREATE INDEX idx_diction_lang ON diction(lang)";
        db.execSQL(query);

        query = String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT,%s TEXT DEFAULT '',%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s TEXT DEFAULT '')",
                "dictiondata", "baseid_channel", "field_type", "diction_type", "diction_id");
        db.execSQL(query);
        query = "CREATE INDEX idx_dictiondata_baseidchannel ON dictiondata(baseid_channel)";
        db.execSQL(query);
        query = "CREATE INDEX idx_dictiondata_diction_type ON dictiondata(field_type)";
        db.execSQL(query);
        query = "CREATE INDEX idx_dictiondata_diction_id ON dictiondata(diction_id)";
        db.execSQL(query);

        query = String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s TEXT DEFAULT '',%s TEXT DEFAULT '')",
                "multidata", "baseid_channel", "field_type", "key", "value");
        db.execSQL(query);
        query = "CREATE INDEX idx_multidata_baseid_channel ON multidata (baseid_channel)";
        db.execSQL(query);
        query = "CREATE INDEX idx_multidata_field_type ON multidata (field_type)";
        db.execSQL(query);
    }

    /**
     * Schema version is 1, so this runs only if that version is raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
