/*
 * Width and height are fixed in the constructor and afterwards only read through the getters.
 */
package app.ui;

/**
 * Size of an image, in pixels.
 */
public class ImageSource {
    public final int width;
    public final int height;

    public ImageSource(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
