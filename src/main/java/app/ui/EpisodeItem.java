/*
 * A serializable episode entry of type ContentType.EPISODE. It holds a title, a description, an
 * image URL and a link, and cards and screens read them through its getters.
 */
package app.ui;

import java.io.Serializable;

public class EpisodeItem extends ContentItem2 implements Serializable {

    /**
     * Постер/обложка/баннер эпизода
     */
    public String imageUrl;

    /**
     * Короткое описание эпизода
     */
    public String description;

    public String title;

    public String link;

    /**
     * Arguments come in title, description, imageUrl, link order, so swapping the first two swaps
     * the title and the subtitle.
     */
    public EpisodeItem(String title, String description, String imageUrl, String link) {
        super(ContentType.EPISODE);
        this.description = description;
        this.title  = title;
        this.imageUrl = imageUrl;
        this.link = link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() { return title; }

    /**
     * The subtitle is the description itself, so changing description also changes what is shown
     * as the subtitle.
     */
    public String getSubtitle() {
        return getDescription();
    }
}
