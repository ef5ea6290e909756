/*
 * Wraps a MovieCard2 as a FILM content item; each of its three entry points switches the
 * application into film mode and then opens the poster screen for that card.
 */
package app.ui;

import android.app.Activity;

import java.io.Serializable;

import team.anterra.player.ApplicationBase;
import team.anterra.player.ui.activities.ActivityPoster;

public class FilmListItem extends ContentItem2 implements Serializable {

    public MovieCard2 movieCard;

    public FilmListItem(MovieCard2 movieCard) {
        super(ContentType.FILM);
        this.movieCard = movieCard;
    }

    public MovieCard2 getMovieCard() {
        return this.movieCard;
    }

    /**
     * execute and onClick both delegate here, so film mode is always set before the poster screen
     * opens.
     */
    public void open(Activity activity, boolean isFavorites) {
        ApplicationBase.setFilmMode(true);
        ActivityPoster.open(activity, this.movieCard, isFavorites);
    }

    public void execute(Activity activity, boolean isFavorites) {
        open(activity, isFavorites);
    }

    public void onClick(Activity activity, boolean isFavorites) {
        open(activity, isFavorites);
    }
}
