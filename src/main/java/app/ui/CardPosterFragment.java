/*
 * Shows one card on a guided-step poster screen. newInstance keeps the card and a player flag in
 * the arguments; onCreateActions builds the left menu from a MovieCard2 (play, details and one
 * action per visible item), and onCreateView fills the poster side through loadMovieCard or
 * bindProgram. Both binds share one sequence: resetLayout clears views and the detail fields,
 * setters gather genres, content line and rows into those fields, then applyDetails and
 * bindDetails render them. onGuidedActionClicked routes clicks by id to the player, the details
 * screen or an item link.
 */
package app.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.view.ViewCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.transition.TransitionInflater;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.ui.activities.ActivityPoster;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Left-side action list and poster details for one card passed in the "card" argument, which holds
 * either a MovieCard2 or an EpgProgram.
 */
public class CardPosterFragment extends PosterFragment {

    /**
     * Item actions use their position in movieCard.items as id, so these two ids must stay outside
     * 0..items.size()-1 or clicks reach the wrong branch.
     */
    public int playActionId = 990;
    public int detailsActionId = 991;


    /**
     * Both arguments are read back later: "card" in onCreateActions and onCreateView,
     * "player_activate" when the details action opens MovieDetailsFragment. Transitions are set
     * only on Lollipop and newer.
     */
    public static CardPosterFragment newInstance(Activity activity, ObjectValue object, boolean playerActivate) {
        CardPosterFragment fragment = new CardPosterFragment();
        Bundle args = new Bundle();
        // Stored as a Serializable, so the card and the value it holds must be serializable when
        // the arguments are saved.
        args.putSerializable("card", object);
        args.putBoolean("player_activate", playerActivate);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fragment.setSharedElementEnterTransition(new DetailsTransition());
            fragment.setEnterTransition(TransitionInflater.from(activity).inflateTransition(android.R.transition.fade));
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    //Вызывается при создании фрагмента. В данном методе в функцию, формирующую левое меню, передается ссылка на пустой список, а также ссылки на добавляемые кнопки с иконками и надписями
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

        // Starts from an empty list whatever the caller passed in.
        actions.clear();

        FragmentActivity activity = getActivity();
        // The card must be in the arguments; only newInstance puts it there, and a missing one
        // fails here with a null pointer.
        ObjectValue value = (ObjectValue) getArguments().getSerializable("card");

        // Only movie cards get actions; an EpgProgram card leaves the list empty.
        if (value.getValue() instanceof MovieCard2) {
            // Stored in the field so onGuidedActionClicked works on the same card later.
            movieCard = (MovieCard2) value.getValue();

            // The cast holds because onCreateActionsStylist creates an ActionStylist.
            ActionStylist actionStylist = (ActionStylist) getGuidedActionsStylist();

            // contentUrl is read first even for serials, so it must be non-null. A serial needs at
            // least one playable URL; any other card needs a non-empty contentUrl.
            if ((!movieCard.contentUrl.isEmpty() && !movieCard.serial) || (movieCard.serial && !movieCard.playableUrls.isEmpty())) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(playActionId)
                        .hasNext(true)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_action_play))
                        .title(getString(R.string.watch))
                        .build());

                // Play and details both get action type 0; the stylist records the type for each
                // action id.
                actionStylist.setActionType(0, new int[]{playActionId});
            }

            actions.add(new GuidedAction.Builder(activity)
                    .id(detailsActionId)
                    .hasNext(true)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.orb_details))
                    .title(getString(R.string.detailed))
                    .build());

            // The details action is added for every movie card, even when play is not.
            actionStylist.setActionType(0, new int[]{detailsActionId});

            // A card without items gets only the play and details actions.
            if (movieCard.items != null) {
                for (int i = 0; i < movieCard.items.size(); i++) {
                    MovieItem2 item = movieCard.items.get(i);

                    // Hidden items are skipped but keep their index as id, so a click maps back to
                    // the same position in movieCard.items.
                    if (item.isVisible()) {
                        // hasNext(false) marks item actions as not leading to another step, unlike
                        // play and details.
                        GuidedAction.Builder builder = new GuidedAction.Builder(activity)
                                .id(i)
                                .hasNext(false)
                                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_url))
                                .title(item.title)
                                .description(item.getDescription());

                        actions.add(builder.build());

                        // A link wins over a URL-like description; all other items get type 2.
                        if (!TextUtils.isEmpty(item.link)) {
                            actionStylist.setActionType(11, new int[]{i});
                        } else if (AndroidUtils.isUrl(item.getDescription())) {
                            actionStylist.setActionType(4, new int[]{i});
                        } else {
                            actionStylist.setActionType(2, new int[]{i});
                        }
                        if (!TextUtils.isEmpty(item.subtitle)) {
                            // The subtitle is kept in the stylist's map under the same index id.
                            setActionSubtitle(i, item.subtitle);
                        }
                    }

                }
            }
        }

    }




    @Override
    //Вызывается при инициализации левого содержимого окна
    public GuidedActionsStylist onCreateActionsStylist() {
        ActionStylist actionStylist = new ActionStylist();
        // The stylist keeps actions with this id out of view.
        actionStylist.setHiddenIds(new Long[]{-9223372036854775806L});
        actionStylist.setDefaultChevron(4);
        return actionStylist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent view is built first, since both binds write into views it creates.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ObjectValue value = (ObjectValue) getArguments().getSerializable("card");

        // A card of any other type leaves the poster area as the parent built it.
        if (value.getValue() instanceof MovieCard2) {
            movieCard = (MovieCard2) value.getValue();
            loadMovieCard();
        } else if (value.getValue() instanceof EpgProgram) {
            bindProgram((EpgProgram) value.getValue());
        }
        return view;
    }

    @Override
    //При нажатии на кнопку в левой части окна срабатывает этот метод. Получая в аргументе ссылку на кнопку выполняем действия в зависимости от id кнопки
    public void onGuidedActionClicked(GuidedAction action) {

        // Captured once for the item branch, which opens a link with it.
        final FragmentActivity activity = getActivity();
        // Item ids are small indexes, so the two fixed ids are tested first.
        if ((int) action.getId() == playActionId) {
            // The hosting activity must be an ActivityPoster or this cast throws.
            ActivityPoster activityPoster = (ActivityPoster) getActivity();
            activityPoster.openMovie(movieCard);
        } else if ((int) action.getId() == detailsActionId) {
            // The details screen gets the same card and the player flag kept since newInstance.
            Fragment detailsFragment = MovieDetailsFragment.newInstance(movieCard, getArguments().getBoolean("player_activate"));
            // With transitions, the guidance icon is shared between both screens and both fade;
            // otherwise a plain fade replaces this fragment.
            if (AndroidUtils.supportsTransitions()) {
                setSharedElementReturnTransition(new DetailsTransition());
                setExitTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));

                detailsFragment.setSharedElementEnterTransition(new DetailsTransition());
                detailsFragment.setEnterTransition((TransitionInflater.from(getActivity())).inflateTransition(android.R.transition.fade));

                // The transition name set here must match the one passed to addSharedElement.
                ViewCompat.setTransitionName(getGuidanceIcon(), "share");
                // The tag is the back stack size before this commit, e.g. "2" with two entries.
                // commitAllowingStateLoss still commits after the state is saved, so the change
                // can be lost on restore.
                getFragmentManager()
                        .beginTransaction()
                        .addSharedElement(getGuidanceIcon(), "share")
                        .replace(R.id.content, detailsFragment, String.valueOf(getFragmentManager().getBackStackEntryCount()))
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            } else {
                // Same replace, tag and back-stack entry as the branch above, so Back returns here
                // either way.
                getFragmentManager()
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .replace(R.id.content, detailsFragment, String.valueOf(getFragmentManager().getBackStackEntryCount()))
                        .addToBackStack(null)
                        .commitAllowingStateLoss();

            }


        } else {
            // Opens item.url under the item title; item.link only decides the action type above.
            final MovieItem2 item = movieCard.items.get((int) action.getId());
            // Any other id is taken as an index into movieCard.items; an id outside that range
            // makes get throw.
            ApplicationBase.openLink(activity, item.title, item.url);
        }
    }

    /**
     * Fills the poster area from movieCard, which onCreateView sets just before calling this.
     */
    public final void loadMovieCard() {


        // Clears what an earlier bind left before the fields are set again.
        resetLayout();

        // Set before any text is read, so the getters below see the current locale.
        movieCard.setLanguage(AppSettings.getLocale(getContext()));

        // The badge is read after setLanguage and handed to setPoster below.
        Badge badge = movieCard.getAgeBadge(getContext());

        // Without a title, no info line is set at all.
        if (!TextUtils.isEmpty(movieCard.getTitle())) {
            // A null year or duration becomes an empty string.
            setMetaInfo(movieCard.getTitle().toUpperCase(),
                    movieCard.year == null ? "" : movieCard.year.getValue(movieCard.lang, movieCard.hideMissing, movieCard.showFallback),
                    TextUtils.isEmpty(movieCard.duration) ? "" : movieCard.duration);
        }

        setPoster(movieCard.posterUrl, badge);
        // The short description goes straight into descriptionView, while setDescription below
        // handles the full one.
        descriptionView.setText(movieCard.getShortDescription());

        // The title's text size in pixels, cast to int, sizes the extra view built into
        // ageLimitContainer.
        setAgeLimitView(movieCard.buildExtraView(getContext(), ageLimitContainer, (int) getTitleView().getTextSize()));
        setRatingsView(movieCard.getRating(getContext()));

        // The full title, not the upper-cased one used on the info line.
        setTitle(movieCard.getFullTitle());

        // getDescription must not return null; a blank one leaves the description as it was.
        if (!movieCard.getDescription().trim().isEmpty()) {
            setDescription(movieCard.getDescription());
        }

        // Info lines go to detailRows, and genres and the content line go to fields; none of these
        // is shown until applyDetails and bindDetails run.
        addRow(movieCard.getInfo(getContext()));
        setGenres(movieCard.getGenres());
        setContentLine(movieCard.getContentLine());

        // These three run last, after every field is filled.
        applyDetails();
        updateEllipsisState();

        // detailsView is the subtitle2View that resetLayout assigned.
        bindDetails(detailsView);
    }


    public final void bindProgram(final EpgProgram program) {
        // Same order as loadMovieCard: reset first, prepare the program before its getters are
        // read, render last.
        resetLayout();
        program.prepare(getContext());
        Badge badge = program.getBadge();

        // Same sizing as in loadMovieCard: the title's text size.
        setAgeLimitView(program.buildExtraView(getContext(), ageLimitContainer, (int) getTitleView().getTextSize()));
        setRatingsView(program.getRating(getContext()));
        descriptionView.setText(program.getDescriptionText());
        // Category sets genres here, but the non-empty extra info set further down replaces it.
        setGenres(program.getCategory());
        setDescription(program.getSubtitle());
        setPoster(program.getPosterUrl(), badge);

        setTitle(program.getTitle());

        setRows(DetailRowBuilder.buildTagItems(getContext(), program));

        // Runs after setDescription(subtitle), so a non-empty time text is the later call.
        if (!program.getTimeText(getActivity()).isEmpty()) {
            setDescription(program.getTimeText(getActivity()));
        }

        setGenres(program.getExtraInfo());

        // A null content line is stored as empty by setContentLine.
        setContentLine(program.getContentLine());
        // The render steps run last, after every field of the program is set.
        applyDetails();
        updateEllipsisState();
        bindDetails(detailsView);

    }

    /**
     * Detail lines, genres and content line gathered by a bind; applyDetails and bindDetails show
     * them once every field is set.
     */
    public ArrayList<String> detailRows = new ArrayList<>();
    /**
     * Stays empty until a setGenres call gets non-empty text.
     */
    public String genres = "";
    /**
     * Never null, since setContentLine turns null into empty.
     */
    public String contentLine = "";
    /** The line under the subtitle that bindDetails fills with the detail rows. */
    public TextView detailsView;

    /**
     * Hides the texts, age limit and ratings that an earlier bind showed and forgets its details.
     */
    public void resetLayout() {
        // Cleared so rows from the earlier bind don't carry into the next.
        detailRows.clear();
        genres = "";
        contentLine = "";
        // bindDetails writes the detail rows into this view.
        detailsView = subtitle2View;
        infoView.setVisibility(View.GONE);
        subtitleView.setVisibility(View.GONE);
        subtitle2View.setVisibility(View.GONE);
        // Clears the age-limit view before its container is hidden.
        setAgeLimitView(null);
        ageLimitContainer.setVisibility(View.GONE);
        // Rating views from the earlier bind are removed, not only hidden.
        ratingsContainer.removeAllViews();
        ratingsContainer.setVisibility(View.GONE);
    }

    /** Title, year and duration on the info line; empty parts are left out. */
    public void setMetaInfo(String title, String year, String duration) {
        // loadMovieCard calls this only when the title is non-empty; the year and duration may be
        // empty strings.
        setInfoText(StringUtils.join(" • ", title, year, duration));
    }

    public void setGenres(ArrayList<String> list) {
        // The list must not be null; e.g. Drama and Comedy become "Drama, Comedy", and an empty
        // list gives an empty string, which the overload ignores.
        setGenres(TextUtils.join(", ", list));
    }

    /** A later non-empty value replaces the earlier one. */
    public void setGenres(String text) {
        if (!TextUtils.isEmpty(text)) {
            genres = text;
        }
    }

    public void setContentLine(String text) {
        // Unlike setGenres, a later null or empty value does clear the line.
        contentLine = text == null ? "" : text;
    }

    /** Each detail line is shown on one line, its own line breaks joined by dots. */
    public void addRow(String row) {
        if (!TextUtils.isEmpty(row)) {
            // E.g. a row "A\nB" splits into A and B, joined with " • " as separator; a null or
            // empty row is skipped.
            detailRows.add(StringUtils.join(" • ", row.split("\n")));
        }
    }

    /** Genres and the content line make the subtitle. */
    public void applyDetails() {
        // Reads genres and contentLine, so it must run after every setGenres and setContentLine of
        // the bind.
        setSubtitle(StringUtils.join(" • ", genres, contentLine));
    }

    /** Shows the detail rows in view, or hides it without any, then fits the description. */
    public void bindDetails(TextView view) {
        // All rows of the bind go on one line, with " • " between them.
        String text = StringUtils.join(" • ", detailRows.toArray(new String[0]));
        view.setText(text);
        // An empty result removes the line from the layout.
        view.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        // Runs after the details line's text and visibility are final.
        updateDescriptionLines();
    }

    /** The subtitle shows under the item action's description once the action is bound. */
    public void setActionSubtitle(int id, String subtitle) {
        ((ActionStylist) getGuidedActionsStylist()).subtitles.put((long) id, subtitle);
    }

    /**
     * Only the four D-pad directions are handled; false lets the caller process any other key.
     */
    public boolean handleKey(KeyEvent event) {
        // DOWN scrolls the content instead of moving focus; each case returns its helper's result.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return moveFocusUp();
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return scrollContentDown();
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return moveFocusLeft();
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return moveFocusRight();
            default:
                return false;
        }
    }

    /**
     * Only forwards to handleKey.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        return handleKey(event);
    }
}
