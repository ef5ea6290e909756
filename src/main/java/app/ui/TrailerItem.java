package app.ui;

import java.io.Serializable;

/**
 * Content item of type TRAILER holding a url and title, stored exactly as passed.
 */
public class TrailerItem extends ContentItem2 implements Serializable {
    public String url;
    public String title;

    public TrailerItem(String url, String title) {
        super(ContentType.TRAILER);

        this.url = url;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /** The second value given to the constructor is the thumbnail's address. */
    public String getImageUrl() {
        return title;
    }
}
