/*
 * Subclass of VideoSessionCore that declares no fields or methods of its own.
 */
package app.ui;

public class VideoSessionBase extends VideoSessionCore {
}
