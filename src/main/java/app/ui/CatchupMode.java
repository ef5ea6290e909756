/*
 * Builds archive (catch-up) playback URLs for a channel from its StreamInfo, a programme start
 * time and the current time, and maps mode names to enum constants. buildUrl chooses a path per
 * constant: DEFAULT and CUSTOM fill the channel's own template, the fixed modes fill a built-in
 * template from getDefaultRuleTemplate, TOLKUN composes its own address, and NO returns the live
 * stream URL. buildUrlDefault fills a template by replacing brace placeholders, and uses
 * getUrlParts to split a URL into a base and an extension. Static helpers parse mode strings,
 * apply the excluded types from FeatureFlags, and supply labels and descriptions for settings
 * screens.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * The declaration order is part of the contract. getName and getAvailable find a constant's label
 * in sNames by ordinal, and they give DEFAULT (first) and NO (last) special labels, so adding or
 * moving a constant needs the same change in sNames.
 */
public enum CatchupMode {
    DEFAULT,
    CUSTOM,

    SHIFT_1,
    SHIFT_2,
    SHIFT_3,
    SHIFT_4,

    OFFSET_SEC,
    OFFSET_MIN,

    X_STREAM,
    NIMBLE, NIMBLE_DURATION,
    TELEBREEZE,
    WOWZA,
    STALKER,

    FLUSSONIC,
    FLUSSONIC_TS,
    FLUSSONIC_HLS,

    TOLKUN,

    NO;

    /**
     * Holds one label per constant in declaration order, 19 of each. Entries 0 and the last are
     * never shown, because getName replaces them with string resources.
     */
    public static String[] sNames = {"Default",
            "Custom",
            "Shift 1",
            "Shift 2",
            "Shift 3",
            "Shift 4",
            "Offset Sec",
            "Offset Min",
            "X-Stream",
            "Nimble",
            "Nimble Duration",
            "Telebreeze",
            "Wowza",
            "Stalker",
            "(TEMP) Flussonic",
            "Flussonic TS",
            "Flussonic HLS",
            "Tolkun",
            "No"
    };

    /**
     * These placeholders split a URL around its extension. The base is everything before the first
     * dot of the last path segment, and the ext is that dot onward plus any query, as getUrlParts
     * produces them.
     */
    public static final String TEMPLATE_STREAM_URL_PART_BASE = "{stream-url-part-base}";
    public static final String TEMPLATE_STREAM_URL_PART_EXT = "{stream-url-part-ext}";
    public static final String TEMPLATE_CATCHUP_URL_PART_BASE = "{catchup-url-part-base}";
    public static final String TEMPLATE_CATCHUP_URL_PART_EXT = "{catchup-url-part-ext}";

    /**
     * Holds the lower-cased names of excluded modes. isExclude fills it on its first call, and the
     * set is then kept for the life of the process.
     */
    public static HashSet<String> sExcludeCatchupType;

    /**
     * A non-empty template argument wins; otherwise the channel's own template is used. utc is the
     * programme start and timestamp is now, both in milliseconds as getFormatTime reads them. An
     * empty template is returned unchanged.
     */
    private String buildUrlDefault(StreamInfo info, Long utc, Long timestamp, String template) {
        String streamUrl = info.getStreamUrl();
        String catchupUrl = info.getCatchupUrl();

        if (!TextUtils.isEmpty(template)) {
            // Templates usually add a query after {stream-url}, so when the stream URL already has
            // one, every "?" in the template becomes "&". Example: stream a/live.m3u8?t=1 with
            // "{stream-url}?utc={utc}" gives a/live.m3u8?t=1&utc=...
            if (streamUrl.contains("?") && template.contains("?"))
                template = template.replace("?", "&");
        } else {

            if (streamUrl.contains("?") && info.getCatchupTemplate().contains("?"))
                template = info.getCatchupTemplate().replace("?", "&");
            else
                template = info.getCatchupTemplate();
        }

        if (!TextUtils.isEmpty(template)) {
            // This is how far back the programme start lies. A start later than now is clamped to
            // 0, so the offset placeholders never get a negative value.
            Long offset = timestamp - utc;
            if (offset < 0)
                offset = 0L;

            // The URL is split only when a part placeholder is present, and the parts are filled
            // before the plain placeholders below.
            if (template.contains(TEMPLATE_STREAM_URL_PART_BASE) || template.contains(TEMPLATE_STREAM_URL_PART_EXT)) {
                Pair<String, String> parts = getUrlParts(streamUrl);
                template = template.replace(TEMPLATE_STREAM_URL_PART_BASE, parts.first)
                        .replace(TEMPLATE_STREAM_URL_PART_EXT, parts.second);
            }

            if (template.contains(TEMPLATE_CATCHUP_URL_PART_BASE) || template.contains(TEMPLATE_CATCHUP_URL_PART_EXT)) {
                Pair<String, String> parts = getUrlParts(catchupUrl);
                template = template.replace(TEMPLATE_CATCHUP_URL_PART_BASE, parts.first)
                        .replace(TEMPLATE_CATCHUP_URL_PART_EXT, parts.second);
            }

            // Turning "${" into "{" lets placeholders written as ${name} match the replacements
            // below. Date fields come from utc formatted in UTC. Both duration placeholders are
            // fixed at 7200 seconds or 120 minutes by getProgramDurationSec.
            template = template.replace("${", "{")
                    .replace("{stream-url}", streamUrl)
                    .replace("{catchup-url}", catchupUrl)
                    .replace("{catchup-host}", info.getNote())
                    .replace("{ch-id}", info.getChannelId())
                    .replace("{current-utc}", DateTimeUtils.formatTimestamp(timestamp).toString())
                    .replace("{utc}", DateTimeUtils.formatTimestamp(utc).toString())
                    .replace("{offset-sec}", DateTimeUtils.formatTimestamp(offset).toString())
                    .replace("{offset-min}", DateTimeUtils.formatMinutes(offset).toString())
                    .replace("{start}", DateTimeUtils.formatTimestamp(utc).toString())
                    .replace("{duration}", String.valueOf(getProgramDurationSec()))
                    .replace("{offset}", DateTimeUtils.formatTimestamp(offset).toString())
                    .replace("{timestamp}", DateTimeUtils.formatTimestamp(utc).toString())
                    .replace("{program-duration-sec}", String.valueOf(getProgramDurationSec()))
                    .replace("{program-duration-min}", String.valueOf(getProgramDurationMin()))
                    .replace("{YYYY}", getFormatTime(utc, "yyyy"))
                    .replace("{YY}", getFormatTime(utc, "yy"))
                    .replace("{MM}", getFormatTime(utc, "MM"))
                    .replace("{DD}", getFormatTime(utc, "dd"))
                    .replace("{hh}", getFormatTime(utc, "HH"))
                    .replace("{mm}", getFormatTime(utc, "mm"))
                    .replace("{ss}", getFormatTime(utc, "ss"));
        }

        android.util.Log.e("wtf", template);

        return template;
    }

    /**
     * Inserts "-<time>-7200" between the stream path and its extension, then re-appends the query.
     * Example: a/index.m3u8?t=1 becomes a/index-<time>-7200.m3u8?t=1, where the time text is
     * timestamp formatted by DateTimeUtils. Any exception returns the stream URL.
     */
    private String buildUrlFlusonic(StreamInfo info, Long timestamp) {
        String streamUrl = info.getStreamUrl();
        String url = streamUrl;
        try {
            String duration = "-{utc}-7200";

            // CUT QS
            String qs = null;
            // The query is cut off first, so a dot inside it is never taken for the extension.
            int buf = streamUrl.indexOf("?");
            if (buf > -1) {
                qs = streamUrl.substring(buf);
                streamUrl = streamUrl.substring(0, buf);
            }

            // CUT EXT
            String ext = null;
            buf = streamUrl.lastIndexOf("/");
            if (buf > -1) {
                buf = streamUrl.indexOf(".", buf);
                if (buf > -1) {
                    ext = streamUrl.substring(buf);
                    streamUrl = streamUrl.substring(0, buf);
                }
            }

            StringBuilder sb = new StringBuilder(streamUrl);

            duration = duration.replace("{utc}", DateTimeUtils.formatTimestamp(timestamp).toString());
            sb.append(duration);

            if (!TextUtils.isEmpty(ext))
                sb.append(ext);

            if (!TextUtils.isEmpty(qs))
                sb.append(qs);

            return sb.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return url;
    }

    /**
     * АРХИВ ТОЛКУН ТВ
     */
    private String buildUrlTolkun(StreamInfo info, Long utc, Long timestamp) {
        // The playlist name is the fourth dot-separated label of the domain, then "_", then the
        // offset in tens of seconds. Any exception returns the stream URL unchanged.
        String res = info.getStreamUrl();
        try {
            StringBuilder sb = new StringBuilder("http://edge.tolkun.tv/timeshift/");

            // domain is whatever StringUtils.replaceBetween yields for the markers "://@" and ":".
            // An empty result falls through to the stream URL.
            String domain = StringUtils.replaceBetween(res, "://@", ":");
            if (!TextUtils.isEmpty(domain)) {
                String[] sdmdm = domain.split("\\.");
                if (sdmdm != null && sdmdm.length <= 4) {
                    String subdomain = sdmdm[3];

                    // The millisecond gap is turned into seconds and then divided by 10. Example:
                    // 600000 ms gives 600 and then 60, so the name ends in "_60.m3u8".
                    Long timeU = (timestamp - utc) / (1000);
                    timeU = timeU / (10);

                    sb.append(subdomain)
                            .append("_")
                            .append(String.valueOf(timeU))
                            .append(".m3u8");
                    return sb.toString();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return res;
    }

    // Build URL
    public String buildUrl(StreamInfo info, Long utc, Long timestamp) {
        // All fixed-rule modes fall through to a single call that uses their built-in template.
        // DEFAULT and CUSTOM use the channel's template instead.
        switch (this) {
            case DEFAULT:
            case CUSTOM:
                return buildUrlDefault(info, utc, timestamp, info.getCatchupTemplate());

            case FLUSSONIC:
            case FLUSSONIC_TS:

            case FLUSSONIC_HLS:

            case SHIFT_1:
            case SHIFT_2:
            case SHIFT_3:
            case SHIFT_4:
            case OFFSET_SEC:
            case OFFSET_MIN:
            case X_STREAM:

            case NIMBLE:
            case NIMBLE_DURATION:
            case TELEBREEZE:

            case WOWZA:
            case STALKER:
                return buildUrlDefault(info, utc, timestamp, getDefaultRuleTemplate());

            case TOLKUN:
                return buildUrlTolkun(info, utc, timestamp);

            case NO:
            default:
                return info.getStreamUrl();
        }
    }


    /**
     * getDefaultRuleTime returns 259200, which is positive, so as written every constant returns
     * 259200. channelArchiveFlag would be returned only for a rule time of zero or less.
     */
    public int getArchiveTime(int channelArchiveFlag) {
        int defTime = getDefaultRuleTime();
        if (defTime > 0)
            return defTime;

        return channelArchiveFlag;
    }

    /**
     * DEFAULT, CUSTOM, TOLKUN and NO have no built-in template and get "". Example for OFFSET_SEC:
     * stream a/live.m3u8 gives a/live_<offset>.m3u8, with the offset text from DateTimeUtils.
     */
    public String getDefaultRuleTemplate() {
        switch (this) {
            case SHIFT_1:
                return "{stream-url}?utc={utc}&lutc={current-utc}";
            case SHIFT_2:
                return "{stream-url}?timeshift={utc}&timenow={current-utc}";
            case SHIFT_3:
                return "{stream-url}?utcstart={utc}&utcend={current-utc}";
            case SHIFT_4:
                return "{stream-url}?offset=-{offset}&utcstart={timestamp}";

            case OFFSET_SEC:
                return TEMPLATE_STREAM_URL_PART_BASE + "_{offset-sec}" + TEMPLATE_STREAM_URL_PART_EXT;
            case OFFSET_MIN:
                return TEMPLATE_STREAM_URL_PART_BASE + "_{offset-min}" + TEMPLATE_STREAM_URL_PART_EXT;

            case X_STREAM:
                return "{stream-url}&start={YYYY}-{MM}-{DD}:{hh}-{mm}&duration={program-duration-min}";

            case NIMBLE:
                return TEMPLATE_STREAM_URL_PART_BASE + "_dvr_timeshift-{utc}" + TEMPLATE_STREAM_URL_PART_EXT;
            case NIMBLE_DURATION:
                return TEMPLATE_STREAM_URL_PART_BASE + "_dvr_timeshift-{utc}-{program-duration-sec}" + TEMPLATE_STREAM_URL_PART_EXT;
            case TELEBREEZE:
                return "{stream-url}&shift={offset-sec}";
            case WOWZA:
                return "{stream-url}?DVR&wowzadvrplayliststart={YYYY}{MM}{DD}{hh}{mm}&wowzadvrplaylistduration={program-duration-sec}";
            case STALKER:
                return "{catchup-url}/archive/{ch-id}/{YYYY}{MM}{DD}-{hh}.mpg";

            case FLUSSONIC:
                return TEMPLATE_STREAM_URL_PART_BASE + "-{utc}-{program-duration-sec}" + TEMPLATE_STREAM_URL_PART_EXT;
            case FLUSSONIC_TS:
                return TEMPLATE_STREAM_URL_PART_BASE + "-timeshift_abs-{utc}" + TEMPLATE_STREAM_URL_PART_EXT;
            case FLUSSONIC_HLS:
                return TEMPLATE_STREAM_URL_PART_BASE + "-{utc}-{program-duration-sec}" + TEMPLATE_STREAM_URL_PART_EXT;

        }

        return "";
    }

    /**
     * Formats a millisecond instant in UTC, so the date placeholders do not depend on the device
     * time zone. A new formatter is built on each call, so no formatter state is shared between
     * callers.
     */
    public String getFormatTime(long millis, String durationFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(durationFormat);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String result = sdf.format(millis);
        return result;
    }


    /**
     * With the fixed 7200 seconds this gives 120.
     */
    public int getProgramDurationMin() {
        return (int) (getProgramDurationSec() / 60);
    }

    public int getProgramDurationSec() {
        return 2 * 60 * 60;
    }

    /**
     * A built-in rule template overrides the channel's template. The channel's template is used
     * only for DEFAULT, CUSTOM, TOLKUN and NO.
     */
    public String getRealCatchupTemplate(String channelCatchupTemplate) {
        String defTemplate = getDefaultRuleTemplate();
        if (!TextUtils.isEmpty(defTemplate))
            return defTemplate;

        return channelCatchupTemplate;
    }

    /**
     * 3 × 24 × 3600 = 259200 seconds, which is three days.
     */
    public int getDefaultRuleTime() {
        return 3 * (24 * 3600);
    }

    public boolean hasArchive() {
        return CatchupMode.NO != this;
    }

    /**
     * True for DEFAULT, CUSTOM and each mode with a built-in template; false only for TOLKUN and
     * NO. getArchiveDescription uses it to decide whether to show the not-defined text.
     */
    public boolean hasShowedTemplate() {
        return isCustomTemplate() || !TextUtils.isEmpty(getDefaultRuleTemplate());
    }

    public boolean isCustomTemplate() {
        return CUSTOM == this || DEFAULT == this;
    }

    public boolean isFixedTemplate() {
        return !isCustomTemplate();
    }


    // HELPERS
    public String getName() {
        // Example: SHIFT_1 gives "shift_1", which getInstance parses back to SHIFT_1.
        return name().toLowerCase();
    }

    /**
     * idx is an ordinal. 0 (DEFAULT) and the last index (NO) get localized resource strings, and
     * every other index gets its raw sNames entry.
     */
    public static String getName(int idx) {
        Context context = ApplicationBase.getAppContext();

        if (0 == idx) {
            return context.getResources().getString(R.string.from_channels);
        }

        if ((sNames.length - 1) == idx) {
            return context.getResources().getString(R.string.missing);
        }

        return sNames[idx];
    }

    /**
     * An unknown or excluded name resolves to NO, so it gets the "missing" label.
     */
    public static String getNormilizeName(String catchupMode) {
        CatchupMode mode = getInstance(catchupMode);
        int idx = mode.ordinal();
        return getName(idx);
    }

    /**
     * Matching ignores case after commas are removed. Example: "Shift_1," becomes "shift_1" and
     * matches SHIFT_1. Null, empty, unknown or excluded input gives NO.
     */
    public static CatchupMode getInstance(String mode) {
        if (mode != null && !mode.isEmpty()) {
            mode = mode.toLowerCase();
            mode = mode.replace(",", "");

            for (CatchupMode item : CatchupMode.values()) {
                if (mode.equalsIgnoreCase(item.name()) && !isExclude(item.name()))
                    return item;
            }
        }

        return CatchupMode.NO;
    }

    /**
     * Starts with the label. For any mode but NO it adds ", " and archiveTime/3600 (259200 gives
     * "72"). It then adds a newline and the rule template or else templateHint; if both are empty
     * and the mode shows templates, it adds the not_define string instead.
     */
    public static String getArchiveDescription(Context context, String mode, Long archiveTime, String templateHint) {
        StringBuilder sb = new StringBuilder(getNormilizeName(mode));
        CatchupMode type = getInstance(mode);
        if (type != CatchupMode.NO) {
            if (archiveTime != null) {
                sb.append(", ");
                sb.append(String.valueOf(archiveTime / (3600)));
            }

            String template = type.getRealCatchupTemplate(templateHint);
            if (!TextUtils.isEmpty(template)) {
                sb.append("\n");
                sb.append(template);
            } else if (type.hasShowedTemplate()) {
                sb.append("\n");
                sb.append(context.getString(R.string.not_define));
            }
        }

        return sb.toString();
    }

    /**
     * Returns two parallel arrays of equal length, with a label and its constant at the same
     * index. idx counts every constant, including skipped ones, so getName always receives the
     * true ordinal.
     */
    public static Pair<String[], CatchupMode[]> getAvailable() {
        List<String> modes = new ArrayList<>();
        List<CatchupMode> mitems = new ArrayList<>();
        List<String> excludes = Arrays.asList(FeatureFlags.getExcludedCatchupTypes());
        int idx = 0;
        for (CatchupMode value : CatchupMode.values()) {
            // names are looked up by the mode's position in the enum
            if (excludes.indexOf(value.name().toLowerCase()) == -1) {
                modes.add(CatchupMode.getName(idx));
                mitems.add(value);
            }
            idx++;
        }

        String[] items = modes.toArray(new String[modes.size()]);
        CatchupMode[] itemsType = new CatchupMode[items.length];

        idx = 0;
        for (CatchupMode item : mitems) {
            itemsType[idx] = item;
            idx++;
        }

        Pair<String[], CatchupMode[]> data = Pair.create(items, itemsType);
        return data;
    }

    /**
     * Lower-cases both the flag entries and modeName. The set is cached, so FeatureFlags changes
     * made after the first call are not seen.
     */
    public static boolean isExclude(String modeName) {
        if (sExcludeCatchupType == null) {
            sExcludeCatchupType = new HashSet<>();
            for (String item : Arrays.asList(FeatureFlags.getExcludedCatchupTypes()))
                sExcludeCatchupType.add(item.toLowerCase());
        }

        return sExcludeCatchupType.contains(modeName.toLowerCase());
    }

    // Internal helpers private methods
    private Pair<String, String> getUrlParts(String url) {
        try {
            // CUT QS
            int qsIdx = url.indexOf("?");
            String res = url;
            if (qsIdx > -1)
                res = url.substring(0, qsIdx);

            // CUT EXT
            int buf = res.lastIndexOf("/");

            if (buf > -1) {
                buf = url.indexOf(".", buf);
                // The dot must come before "?", so a dot in the query is not taken for the
                // extension. The first dot of the last segment is used, so "a/x.y.ts" gives "a/x"
                // and ".y.ts".
                if (buf > -1 && (qsIdx == -1 || (qsIdx > -1 && buf < qsIdx))) {
                    return Pair.create(url.substring(0, buf), url.substring(buf));
                }
            }

            if (qsIdx > -1)
                return Pair.create(url.substring(0, qsIdx), url.substring(qsIdx));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return Pair.create(url, "");
    }
}
