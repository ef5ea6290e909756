/*
 * Serializable content item of DOSSIER type with a title, a description and a third string;
 * getSubtitle and getImageUrl both return that same third string.
 */
package app.ui;

import java.io.Serializable;

public class DossierItem extends ContentItem2 implements Serializable {

    public String title;
    public String description;
    public String subtitle;

    public DossierItem(String title, String description, String subtitle) {
        super(ContentType.DOSSIER);
        this.title = title;
        this.description = description;
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The third value given to the constructor is the picture's address. */
    public String getImageUrl() {
        return subtitle;
    }
}
