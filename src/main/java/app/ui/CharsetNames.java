package app.ui;

/**
 * Charset names reported by the probers.
 */
public final class CharsetNames {
    public static final String UTF8 = "UTF-8";
    public static final String UTF_8 = UTF8;
    public static final String CHARSET_UTF8 = UTF8;
    public static final String SHIFT_JIS = "SHIFT_JIS";
    public static final String DETECTOR_CHARSET = SHIFT_JIS;
    public static final String HZ_GB_2312 = "HZ-GB-2312";
    public static final String CHARSET_LIKELY = "ISO-8859-1";
    public static final String CHARSET_UNLIKELY = "WINDOWS-1252";

    /**
     * Reported when no charset can be detected.
     */
    public static String defaultCharset = UTF8;
}
