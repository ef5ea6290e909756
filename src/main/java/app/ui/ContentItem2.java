/*
 * Serializable base for the content items in lists: an id, a ContentType and an enabled flag that
 * starts true. The no-argument constructor defaults the type to MOVIE, the other takes it as
 * given. setTitle stores nothing and getPackageName returns null here, so subclasses carry any
 * title or package.
 */
package app.ui;

import java.io.Serializable;

public class ContentItem2 implements Serializable {


    public enum ContentType {
        CHANNEL,
        CHANNEL_SHORT,
        CHANNEL_OLD,
        CHANNEL_MORE,
        CHANNEL_WIDE,
        CHANNEL_WIDE_EXTENDED,
        MOVIE,
        MOVIE_MORE,
        OBJECT,
        SETTING,
        SETTING_EXTENDED,
        PERSON,
        TRAILER,
        REVIEW,
        EPISODE,
        UNIVERSE,
        SCREENSHOOT,
        SEASON,
        DOSSIER,
        SPORTTEAM,
        APP,
        APP_RECOMENDED,
        DEAL,
        FILM,
        GENRE,
        CATEGORY,
        CHANNEL_CATEGORY,
        TYPE,
        URL,
        TAG,
        LABEL
    }

    public long id;
    public ContentType type;
    public boolean enabled = true;

    public ContentItem2() {
      type = ContentType.MOVIE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setType(ContentType type) {
        this.type = type;
    }

    public ContentType getType() {
        return type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }



    /**
     * Leaves enabled at its default of true.
     */
    public ContentItem2(ContentType contentType) {
        setType(contentType);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The title is dropped at this level.
     */
    public void setTitle(String title) {
    }

    public ContentType getContentType() {
        return getType();
    }

    /**
     * Only items of an app have a package.
     */
    public String getPackageName() {
        return null;
    }
}
