/*
 * Screenshot-type content item that stores an image URL exactly as given, null included, and
 * returns that same URL from each of its four getters.
 */
package app.ui;

import java.io.Serializable;

public class ScreenshotItem extends ContentItem2 implements Serializable {
    public String url;
    public ScreenshotItem(String pkg, String label, String url) {
        super(ContentItem2.ContentType.SCREENSHOOT);
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public String getImageUrl() {
        return getUrl();
    }

    public String getItem() {
        return getUrl();
    }

    public String getScreenshot() {
        return getUrl();
    }
}
