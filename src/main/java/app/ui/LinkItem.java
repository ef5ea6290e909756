/*
 * A serializable content item of type URL carrying a title, a link address and an image address,
 * set by the constructor and read back through getters.
 */
package app.ui;

import java.io.Serializable;

public class LinkItem extends ContentItem2 implements Serializable {
    public String title;
    public String url;
    public String imageUrl;

    public LinkItem(String title, String url, String imageUrl) {
        super(ContentType.URL);
        this.title = title;
        this.url = url;
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }


}
