package app.ui;

/**
 * Base of the video sessions.
 */
public class VideoSessionCore {
}
