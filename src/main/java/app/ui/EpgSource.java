package app.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

import team.anterra.player.ApplicationBase;
import team.anterra.player.epg.EPGContentProvider;
import team.halvatv.android.stb.atvcenter.daily.R;

public class EpgSource extends BaseEntry implements Serializable {

    /**
     * Constant names match the text kept in the typeapi column: setApiType parses it with valueOf,
     * toContentValues writes back name(), and unknow is the fallback for text that does not parse.
     */
    public enum ApiType {unknow, xmltv, jtv, dvb}

    /**
     * Refresh period of a new source, in seconds (6 hours).
     */
    public static final int DEFAULT_REFRESH = 21600;
    /**
     * Mutable static copy of DEFAULT_REFRESH; the instance refresh fields start from the constant,
     * not from this value.
     */
    public static int defaultRefresh = DEFAULT_REFRESH;

    public static int secondsInDay = 86400;
    /**
     * Written to and read from the column spelled last_modifed.
     */
    public long lastModified;
    public ApiType apiType;
    public boolean useLogo = true;

    /**
     * Row id in epgsources; stays null after the name-based constructor until save() assigns one
     * on insert.
     */
    public Long sourceId;
    public int visualId;
    public String type;
    public int priority;
    /**
     * Stored in the visible column, and read back as true only when that column holds 1.
     */
    public boolean visible2 = true;
    public boolean needParse = true;
    public boolean enabled;
    public String url;
    public String login;
    public String password;
    /**
     * Of the two refresh fields, only this one is written by toContentValues and read by loadById,
     * through the refreshDescription column.
     */
    public int refreshDescription = DEFAULT_REFRESH;
    public int refresh = DEFAULT_REFRESH;
    public String logo;
    public String badge;
    public String typeApi;
    /**
     * 0 lets the name given by the loaded file replace the stored one.
     */
    public int nameFlag;

    /**
     * Starts with an empty name, then fills the fields from the row with this id; if no row
     * matches, fields keep their initial defaults and the name stays empty.
     */
    public EpgSource(Long sourceId) {
        super("");
        loadById(sourceId);
    }

    /**
     * The name doubles as the type code, so save() and buildName branch on this same string.
     */
    public EpgSource(String name, String typeApi) {
        super(name);
        type = name;
        setApiType(typeApi);
    }

    public static Long findIdByUrl(String url) {
        Long id = 0L;
        if (url == null) {
            return id;
        }

        String strUrl = url.contains("//www.") ? url.replace("//www.", "//") : url.replace("//", "//www.");
        String selection = "url=? or url=?";
        String[] selectionArgs = new String[]{url, strUrl};

        Cursor c = ApplicationBase.getAppContext().getContentResolver().query(EPGContentProvider.epgSourcesUri, null, selection, selectionArgs, null);
        if (c != null && c.moveToFirst()) {
            id = c.getLong(c.getColumnIndex("id_epgsource"));
        }
        if (c != null) {
            c.close();
        }
        return id;
    }

    public boolean hasUrl() {
        return !TextUtils.isEmpty(url);
    }

    /**
     * Сохранение в БД
     *
     * @return идентификатор источника.
     */
    public synchronized long save() {
        Context context = ApplicationBase.getAppContext();

        Long id = findIdByUrl(this.url);
        // A URL with no matching row inserts a new source; every other case falls through to
        // updating the row with the found id.
        if (hasUrl() && id == 0) {
            // генерация следующего свободного идентификатора
            Cursor cursorSelect = context.getContentResolver().query(EPGContentProvider.epgSourceMaxIdUri, null, null, null, null);
            // If the query returns no row, sourceId keeps its current value.
            if (cursorSelect.moveToFirst()) { // максимальный есть?
                this.sourceId = cursorSelect.getLong(0) + 1;
            }
            cursorSelect.close();

            // Priority starts from the new id (0 if it is still null) and is shifted by type. With
            // sourceId 5, "E" gives 1005, "EP" gives 105, "EB" gives -883 and "PB" gives -5995,
            // while "EDVB" is pinned at Integer.MIN_VALUE + 1 whatever the id. Unknown types keep
            // the existing field value, and a null type throws from the string switch.
            int priority = this.sourceId != null ? this.sourceId.intValue() : 0;
            switch (this.type) {
                case "EDVB":
                    priority = Integer.MIN_VALUE + 1;
                    break;
                case "P":
                case "EP":
                    priority += 100;
                    break;
                case "E":
                    priority += 1000;
                    break;

                case "EB":
                    priority -= 888;
                    break;
                case "EO":
                    priority -= 777;
                    break;

                case "PO":
                case "EOP":
                    priority -= 5000;
                    break;
                case "PB":
                case "EBP":
                    priority -= 6000;
                    break;
                default:
                    // unknown types keep their priority
                    priority = this.priority;
                    break;
            }
            this.priority = priority;

            // New sources are inserted enabled, and toContentValues also sets isuse to 1.
            this.enabled = true;
            context.getContentResolver().insert(EPGContentProvider.epgSourcesUri, this.toContentValues(context));
            return this.sourceId;
        }
        // Update path: every type gets isuse=1, but only "E" sources also overwrite name, URL,
        // login, password, logo use and refreshDescription from this object.
        ContentValues values = new ContentValues();
        values.put("isuse", 1);
        if (this.type.equals("E")) {
            values.put("name", this.name);
            values.put("url", this.url);
            values.put("login", this.login);
            values.put("password", this.password);
            values.put("isuse_logo", this.useLogo);
            values.put("refreshDescription", this.refreshDescription);
        }
        context.getContentResolver().update(EPGContentProvider.epgSourcesUri, values, "id_epgsource=" + id, null);
        return id;
    }

    /**
     * valueOf throws for null and for any text that is not an exact constant name. Both cases are
     * caught, logged and mapped to unknow, while the raw text stays in typeApi.
     */
    public void setApiType(String typeApi) {
        this.typeApi = typeApi;
        try {
            this.apiType = ApiType.valueOf(typeApi);
        } catch (Exception e) {
            Log.e("wtf", "EpgSourse detect typeApi=" + typeApi);
            this.apiType = ApiType.unknow;
        }
    }

    public ContentValues toValues(Context c) {
        return toContentValues(c);
    }

    /**
     * Builds the full row for insertion, including id_epgsource. An empty name is replaced by a
     * generated one: visualId 3 with an unrecognised type gives "EPG #3". apiType must be set,
     * because its name() is written.
     */
    public ContentValues toContentValues(Context c) {
        ContentValues values = new ContentValues();
        values.put("id_epgsource", this.sourceId);
        values.put("id_visual", this.visualId);
        values.put("type", this.type);
        values.put("priority", this.priority);
        values.put("visible", this.visible2);
        values.put("need_parse", this.needParse);
        values.put("enable", this.enabled);
        values.put("name", TextUtils.isEmpty(this.name)
                ? buildName(c, this.visualId, this.type)
                : this.name);
        values.put("url", this.url);
        values.put("login", this.login);
        values.put("password", this.password);
        values.put("typeapi", this.apiType.name());
        values.put("refreshDescription", this.refreshDescription);
        values.put("logo", this.logo);
        values.put("badge", this.badge);
        values.put("last_modifed", this.lastModified);
        values.put("isuse_logo", this.useLogo);
        values.put("isuse", 1);
        return values;
    }

    /**
     * Counts rows whose type is one of the seven listed codes (E, EO, EB, EP, EOP, EBP, EDVB), so
     * rows typed P, PO or PB are excluded; whole rows are fetched only to read the cursor's count.
     */
    public static int countSources(Context context) {
        EpgDatabase epgDatabase = EpgDatabase.getInstance(context);
        Cursor cursor = epgDatabase.getWritableDatabase().rawQuery(
                "SELECT * FROM epgsources WHERE type='E' OR type='EO' OR type='EB' OR type='EP' OR type='EOP' OR type='EBP' OR type='EDVB' ",
                null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public static int countEpgSources(Context context) {
        return countSources(context);
    }

    public static int getCount(Context context) {
        return countSources(context);
    }

    public static int getMaxVisualId(Context context) {
        Cursor cursor = EpgDatabase.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT max(id_visual) FROM epgsources", null);
        // Returns 0 when the cursor has no first row.
        int max = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return max;
    }

    public static int countByType(Context context, String type) {
        EpgDatabase epgDatabase = EpgDatabase.getInstance(context);
        // String.valueOf turns a null type into the text "null", so a null argument matches only
        // rows holding that literal type.
        Cursor cursor = epgDatabase.getWritableDatabase().rawQuery("SELECT * FROM epgsources WHERE type=? ",
                new String[]{String.valueOf(type)});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public static String buildEpgName(Context context, int count, String type) {
        return buildName(context, count, type);
    }

    /**
     * The label comes from a string resource chosen by type code, or plain "EPG" for unknown
     * codes, followed by " #" and count. For example, "EO" with count 2 gives the cloud-source
     * label plus " #2". Codes sharing a case, such as "EP" and "P", get the same label.
     */
    public static String buildName(Context context, int count, String type) {
        String prefix = "EPG";
        StringBuilder sb = new StringBuilder();

        switch (type) {
            case "E":
                sb.append(context.getResources().getString(R.string.source_epg_manual));
                break;
            case "EP":
            case "P":
                sb.append(context.getResources().getString(R.string.setting_sources_epg_from_manual_playlist));
                break;
            case "PO":
            case "EOP":
                sb.append(context.getResources().getString(R.string.setting_sources_epg_from_cloud_playlist));
                break;
            case "EO":
                sb.append(context.getResources().getString(R.string.source_epg_cloud));
                break;
            case "EB":
                sb.append(context.getResources().getString(R.string.source_epg_build));
                break;
            case "PB":
            case "EBP":
                sb.append(context.getResources().getString(R.string.setting_sources_epg_from_build_playlist));
                break;
            case "EDVB":
                sb.append(context.getResources().getString(R.string.epg_dvb));
                break;

            default:
                sb.append(prefix);
        }
        sb.append(" #").append(count);

        return sb.toString();
    }

    public void loadById(Long sourceId) {
        Uri uri = ContentUris.withAppendedId(EPGContentProvider.epgSourcesUri, sourceId);
        Cursor cursor = ApplicationBase.getAppContext().getContentResolver().query(uri, null, null, null, null);
        // Booleans are stored as integers and read as true only for 1; setApiType then rebuilds
        // apiType from the typeapi text just read.
        if (cursor.moveToFirst()) {
            this.sourceId = cursor.getLong(cursor.getColumnIndex("id_epgsource"));
            this.visualId = cursor.getInt(cursor.getColumnIndex("id_visual"));
            this.type = cursor.getString(cursor.getColumnIndex("type"));
            this.typeApi = cursor.getString(cursor.getColumnIndex("typeapi"));
            this.enabled = (cursor.getInt(cursor.getColumnIndex("enable")) == 1);
            this.visible2 = (cursor.getInt(cursor.getColumnIndex("visible")) == 1);
            this.needParse = (cursor.getInt(cursor.getColumnIndex("need_parse")) == 1);
            this.name = cursor.getString(cursor.getColumnIndex("name"));
            this.url = cursor.getString(cursor.getColumnIndex("url"));
            this.login = cursor.getString(cursor.getColumnIndex("login"));
            this.password = cursor.getString(cursor.getColumnIndex("password"));
            this.logo = cursor.getString(cursor.getColumnIndex("logo"));
            this.badge = cursor.getString(cursor.getColumnIndex("badge"));
            this.refreshDescription = cursor.getInt(cursor.getColumnIndex("refreshDescription"));
            this.lastModified = cursor.getLong(cursor.getColumnIndex("last_modifed"));
            this.useLogo = (cursor.getInt(cursor.getColumnIndex("isuse_logo")) == 1);
            this.setApiType(typeApi);
        }
        cursor.close();
    }

}
