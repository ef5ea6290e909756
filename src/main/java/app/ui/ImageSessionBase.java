/*
 * Subclass of ImageSessionCore that declares no fields or methods of its own.
 */
package app.ui;

public class ImageSessionBase extends ImageSessionCore {
}
