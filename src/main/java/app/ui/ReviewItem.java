/*
 * A REVIEW content item carrying an author, a text and an integer rating, all fixed by the
 * constructor.
 */
package app.ui;

import java.io.Serializable;

public class ReviewItem extends ContentItem2 implements Serializable {

    public String author;
    public String text;
    public int rating;


    public ReviewItem(String author, String text, int rating) {
        super(ContentType.REVIEW);
        this.author = author;
        this.text = text;
        this.rating = rating;
    }

    public String getAuthor() {
        return author;
    }

    public String getText() {
        return text;
    }

    public int getRating() {
        return rating;
    }

}
