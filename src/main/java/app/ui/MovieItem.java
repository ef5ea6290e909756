/*
 * Serializable movie entry holding a poster URL, description and title, with the MOVIE content
 * type fixed through the base constructor.
 */
package app.ui;

import java.io.Serializable;

public class MovieItem extends ContentItem2 implements Serializable {

    public String posterUrl;
    public String description;
    public String title;

    /**
     * Any argument may be null; none is checked.
     */
    public MovieItem(String posterUrl, String description, String title) {
        super(ContentItem2.ContentType.MOVIE);
        this.posterUrl = posterUrl;
        this.description = description;
        this.title = title;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }
}
