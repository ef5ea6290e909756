/*
 * Holds one season's number, title, image URL and id for a list entry; the getters return the
 * stored fields as they are.
 */
package app.ui;

import java.io.Serializable;

/**Элемент списка серий сезона. Техническая сущность*/
public class SeasonItem extends ContentItem2 implements Serializable {
	public String title; 
	public String imageUrl; //картинка для отображения
	public String seasonId;
    public int seasonNumber;

	public SeasonItem(int number, String title, String imageUrl, String seasonId) {
        super(ContentType.SEASON);
		this.seasonNumber = number;
		this.title = title;
		this.imageUrl = imageUrl;
		this.seasonId = seasonId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getSeasonId() {
		return seasonId;
	}

    public int getSeasonNumber() {
        return seasonNumber;
    }

    /**
     * The title doubles as the description, so there is no separate description text.
     */
    public String getDescription() {
        return getTitle();
    }
}
