/*
 * Gson-mapped media entry whose JSON keys are fixed by @SerializedName. Several setters are
 * aliases: the name and item-title setters write title, the index setters write number, and the
 * time setters write duration. setCurrent and setHighlighted both write favorite, so whichever is
 * called last wins. The "text" field is read through getSubtitle and written through setSign.
 */
package app.ui;

import com.google.gson.annotations.SerializedName;

public class MediaItem2 {

    @SerializedName("title")
    public String title = "";
    @SerializedName("description")
    public String description = "";

    @SerializedName("text")
    public String text = "";

    @SerializedName("number")
    public int number = 0;
    /**
     * duration starts null, while the other string fields start empty, so getDuration can return
     * null when the JSON has no duration key.
     */
    @SerializedName("duration")
    public String duration = null;


    @SerializedName("favorite")
    public boolean favorite = false;


    /**
     * The no-argument constructor lets Gson build instances that keep the field defaults for keys
     * missing from the JSON.
     */
    public MediaItem2() {
    }

    public String getTitle() {
        return title;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getDuration() {
        return duration;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * The sign shown under the title, such as a time or a mark.
     */
    public String getSubtitle() {
        return text;
    }

    public void setSign(String sign) {
        this.text = sign;
    }

    public void setName(String name) {
        setTitle(name);
    }

    public void setItemTitle(String title) {
        setTitle(title);
    }

    public void setItemDescription(String description) {
        setDescription(description);
    }

    public void setIndex(int index) {
        setNumber(index);
    }

    public void setItemIndex(int index) {
        setNumber(index);
    }

    public void setTime(String time) {
        setDuration(time);
    }

    public void setItemTime(String time) {
        setDuration(time);
    }

    /**
     * The current item is marked the way a favourite is.
     */
    public void setCurrent(boolean current) {
        setFavorite(current);
    }

    /**
     * This writes the same flag as setCurrent, so setCurrent(true) followed by
     * setHighlighted(false) clears it.
     */
    public void setHighlighted(boolean highlighted) {
        setFavorite(highlighted);
    }
}
