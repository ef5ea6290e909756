/*
 * Keeps one shared RemoteConfig whose fields are refilled from the engine's state string each time
 * loadConfig runs. loadConfig creates the instance on first use, splits the string into key/value
 * pairs, writes each listed key into the field of the same name and leaves fields whose key is
 * absent at their earlier values. isAvailable, isActive, getInstance and getEngineType reload
 * before reading, while getVip and hasTr only read whatever was loaded last.
 */
package app.ui;

import android.util.Pair;

import com.progdvb.engine.API;

import java.util.Iterator;

/**
 * State values read from the engine as a comma-separated list of key/value pairs.
 */
public class RemoteConfig {
    public static RemoteConfig instance;
    public int dn;
    public long dt;
    public int ds;
    public int db;
    public int pt;
    public boolean gp;
    public boolean ms;
    public int pm;
    public long rs;

    public String cm;
    public int tt;
    public int dp;
    public int dl;
    public long tb;
    public long te;
    public long tv;
    public float tu;
    public boolean pc;
    public long tr;
    public int dq;
    public int dr;

    public int tg;

    public static boolean isActive() {
        // isAvailable reloads first; the engine must then report gp as 1 and a dn above zero other
        // than 5.
        return isAvailable() && instance != null && instance.dn > 0 && instance.dn != 5;
    }

    public static boolean isAvailable() {
        loadConfig();
        return instance != null && instance.gp;
    }

    public static RemoteConfig getInstance() {
        loadConfig();
        return instance;
    }

    /**
     * The decoder that the engine runs (dn); reloads state.
     */
    public static int getEngineType() {
        loadConfig();
        // loadConfig always leaves instance non-null, so dn is read without a check.
        return instance.dn;
    }

    public static int getVip() {
        // There is no reload here, so this gives -1 until some call has loaded the config.
        return instance != null ? instance.pm : -1;
    }

    public static void loadConfig() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        String cfg = API.ThGetAllState();
        // When the engine returns null, nothing changes and the instance keeps its earlier values.
        if (cfg != null) {
            Iterator<Pair<String, String>> iterator = new KeyValueParser(cfg, ",", 2).parse().iterator();
            while (iterator.hasNext()) {
                Pair<String, String> data = iterator.next();
                String name = data.first;
                String value = data.second;
                // Keys not listed are ignored; a non-numeric tb, te or tv makes Long.parseLong
                // throw out of loadConfig, with fields set so far already updated.
                switch (name) {
                    case "dn":
                        instance.dn = ValueParser.parseInt(value);
                        break;
                    case "dt":
                        instance.dt = ValueParser.parseLong(value);
                        break;
                    case "ds":
                        instance.ds = ValueParser.parseInt(value);
                        break;
                    case "db":
                        instance.db = ValueParser.parseInt(value);
                        break;
                    case "dl":
                        // Only the exact text "1" gives 1; any other value, including "true",
                        // gives 0.
                        instance.dl = value.equals("1") ? 1 : 0;
                        break;
                    case "dp":
                        instance.dp = ValueParser.parseInt(value);
                        break;
                    case "dr":
                        instance.dr = ValueParser.parseInt(value);
                        break;
                    case "tt":
                        instance.tt = ValueParser.parseInt(value);
                        break;
                    case "pt":
                        instance.pt = ValueParser.parseInt(value);
                        break;
                    case "tb":
                        instance.tb = parseScaled(value);
                        break;
                    case "te":
                        instance.te = parseScaled(value);
                        break;
                    case "tv":
                        instance.tv = parseScaled(value);
                        break;
                    case "tu":
                        // Scaled down by 1000 as a float, e.g. 1500 becomes 1.5.
                        instance.tu = ValueParser.parseInt(value) / 1000.0f;
                        break;
                    case "tr":
                        // Scaled up by 1000, e.g. 30 becomes 30000.
                        instance.tr = ValueParser.parseInt(value) * 1000;
                        break;
                    case "tg":
                        instance.tg = ValueParser.parseInt(value);
                        break;
                    case "gp":
                        instance.gp = value.equals("1");
                        break;
                    case "pc":
                        instance.pc = value.equals("1");
                        break;
                    case "ms":
                        instance.ms = value.equals("1");
                        break;
                    case "pm":
                        instance.pm = ValueParser.parseInt(value);
                        break;
                    case "rs":
                        instance.rs = ValueParser.parseLong(value);
                        break;
                    case "cm":
                        // Each '|' becomes ',', e.g. "a|b" is stored as "a,b".
                        instance.cm = value.replace("|", ",");
                        break;
                    case "dq":
                        instance.dq = ValueParser.parseInt(value);
                        break;
                }
            }
            boolean save2 = false;
            // Only pt values 1, 2 and 3 enable the time shift below.
            switch (instance.pt) {
                case 3:
                case 2:
                case 1:
                    save2 = true;
                    break;
            }
            // The same delta is subtracted from tb, te and tv, so tb becomes now and the gaps are
            // kept: tb 1000, te 1500, tv 1200 at now 800 give delta 200 and then 800, 1300, 1000.
            if (save2 && instance.tb != 0 && instance.tv != 0) {
                // shift tb, te and tv so that tb becomes the current time
                long now = System.currentTimeMillis();
                long delta = instance.tb - now;
                instance.tb -= delta;
                instance.te -= delta;
                instance.tv -= delta;
            }
        }
    }

    public static long parseScaled(String value) {
        // Multiplies by 2^20 through the shift, then divides by 10,000,000 with truncation, e.g.
        // "10000000" gives 1048576 and "5" gives 0.
        return (Long.parseLong(value) << 20) / 10000000L;
    }

    public static boolean hasTr() {
        // Reads the cached tr without reloading.
        return instance != null && instance.tr > 0;
    }
}
