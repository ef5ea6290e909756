/*
 * Turns an encoded parameter string into a ParsedParams holding session fields and a list of
 * layers. KeyValueParser splits the input into key/value pairs. A switch on each key converts its
 * value with ValueParser and copies selected results into session, session.device or layers. Only
 * sid, dev, tri and well-formed lng entries change the returned object. Keys the switch does not
 * name are skipped.
 */
package app.ui;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;

public class ParsedParams
{
    /**
     * A fresh SessionData for each instance, so separate parse results never share session state.
     */
    public SessionData session  = new SessionData();
    public ArrayList<LayerInfo> layers = new ArrayList<>();

    public static ParsedParams parse(String encodedParams)
    {
        // Null or empty input returns null, not an empty ParsedParams, so callers must check for
        // null before reading session or layers.
        if (TextUtils.isEmpty(encodedParams))
        {
            return null;
        }

        ParsedParams parsedParams = new ParsedParams();

        // Pairs are handled in order. A repeated sid, dev or tri keeps the last value seen, while
        // every valid lng entry appends another layer.
        for (Pair<String, String> param : new KeyValueParser(encodedParams).parse())
        {
            String key = param.first;
            String value = param.second;

            switch (key)
            {
                case "sid":
                    int sessionId = ValueParser.parseInt(value);
                    parsedParams.session.sessionId = sessionId;
                    break;
                case "tid":
                    int trackId = ValueParser.parseInt(value);
                    break;
                case "nid":
                    int networkId = ValueParser.parseInt(value);
                    break;
                case "frq":
                    int frequency = ValueParser.parseInt(value);
                    break;
                case "vid":
                    int videoId = ValueParser.parseInt(value);
                    break;
                case "ptg":
                    int pcrTag = ValueParser.parseInt(value);
                    break;
                case "cdp":
                    int cdpid = ValueParser.parseInt(value);
                    break;
                case "pcr":
                    int pcr = ValueParser.parseInt(value);
                    break;
                case "pmt":
                    int pmtid = ValueParser.parseInt(value);
                    break;
                case "ecm":
                    int ecm = ValueParser.parseInt(value);
                    break;
                case "flg":
                    int setscrambled = ValueParser.parseInt(value);
                    break;
                case "lng":
                    // The value must split into exactly six comma-separated fields, otherwise the
                    // entry is dropped without error. For example, "1,1920,1080,8,255,3" gives
                    // index 1, width 1920, height 1080, depth 8, alpha 255 and tag 3.
                    String[] sz = value.split(",");
                    LayerInfo li = new LayerInfo();
                    if(sz.length==6)
                    {
                        // The casts to short keep only the low 16 bits, so index, depth or alpha
                        // values outside the short range wrap. For example, 70000 becomes 4464.
                        li.index = (short)ValueParser.parseInt(sz[0]);
                        li.width = ValueParser.parseInt(sz[1]);
                        li.height = ValueParser.parseInt(sz[2]);
                        li.depth = (short)ValueParser.parseInt(sz[3]);
                        li.alpha = (short)ValueParser.parseInt(sz[4]);
                        li.tag = ValueParser.parseInt(sz[5]);
                        parsedParams.layers.add(li);
                    }
                    break;

                case "cau":
                    int cau = ValueParser.parseInt(value);
                    break;
                case "csb":
                    int csb = ValueParser.parseInt(value);
                    break;
                case "chm":
                    int chm = ValueParser.parseInt(value);
                    break;
                case "smr":
                    int smr = ValueParser.parseInt(value);
                    break;
                case "dvb":
                    int dvb = ValueParser.parseInt(value);
                    break;
                case "vrt":
                    int vrt = ValueParser.parseInt(value);
                    break;
                case "3df":
                    int threedf = ValueParser.parseInt(value);
                    break;
                case "sub":
                    int subt = ValueParser.parseInt(value);
                    break;
                case "num":
                    int num = ValueParser.parseInt(value);
                    break;
                case "upd":
                    int upd = ValueParser.parseInt(value);
                    break;
                case "rat":
                    int rat = ValueParser.parseInt(value);
                    break;
                case "zom":
                    int zom = ValueParser.parseInt(value);
                    break;
                case "ltb":
                    int ltb = ValueParser.parseInt(value);
                    break;
                case "vfm":
                    int vfm = ValueParser.parseInt(value);
                    break;
                case "chc":
                    int chc = ValueParser.parseInt(value);
                    break;
                case "dev":
                    // Parsed as hexadecimal, so "1a" stores 26 and "ff" stores 255.
                    long deviceId = ValueParser.parseLong(value, 16);
                    parsedParams.session.device.deviceId = deviceId;
                    break;
                case "tun":
                    // Also parsed in base 16, unlike most other integer keys here.
                    int tuning = ValueParser.parseInt(value, 16);
                    break;
                case "s2e":
                    int s2e = ValueParser.parseInt(value);
                    break;
                case "tri":
                    // Hexadecimal like dev, stored as a long in session.tri.
                    long tri = ValueParser.parseLong(value, 16);
                    parsedParams.session.tri = tri;
                    break;
                // These keys fall through to the end of the switch with no action, the same as
                // unknown keys.
                case "cnt":
                case "cap":
                case "net":
                case "prv":
                case "url":
            }
        }

        return parsedParams;
    }
}
