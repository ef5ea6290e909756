/*
 * The tag is a public static field, so any code can change it.
 */
package app.ui;

/**
 * Tag of the image loader's log lines.
 */
public final class LogTags {
    public static String tag = "ImageLoader";
}
