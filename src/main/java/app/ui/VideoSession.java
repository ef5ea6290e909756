/*
 * Declares VideoSession, which adds nothing to VideoSessionBase.
 */
package app.ui;

public class VideoSession extends VideoSessionBase {
}
