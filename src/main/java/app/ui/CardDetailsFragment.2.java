package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.ItemAlignmentFacet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

// Details screen of a card: its action buttons and the screens opened from its rows.
public class CardDetailsFragment extends BaseDetailsFragment {

    public int keepCount = 0;
    public static String X_KEY = "x";
    public static String Y_KEY = "y";
    public ObjectValue card;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        // The arguments must come from newInstance or newInstanceAt, and "card" must be present,
        // because getItem is called on it right away.
        card = (ObjectValue) bundle.getSerializable("card");
        transitionsEnabled = true;
        animating = false;

        setHeaderTitle(getString(R.string.thorough));
        setHeaderItem(card.getItem());
        if (card.getItem() instanceof MovieCard2) {
            movieCard = (MovieCard2) card.getItem();
            Badge b = movieCard.getBadge(getContext());
            if (b != null) {
                b.type = 6;
            }
            loadBadge(movieCard.getImageUrl(), b);
        } else if (card.getItem() instanceof EpgProgram) {
            program = (EpgProgram) card.getItem();
            Badge b = program.getBadge();
            if (b != null) {
                b.type = 6;
            }
            loadBadge(program.getImageUrl(), b);
        } else if (card.getItem() instanceof SeasonItem) {
            SeasonItem season = (SeasonItem) card.getItem();
            loadBadge(season.getSeasonId(), null);
        } else if (card.getItem() instanceof PersonInfo) {
            PersonInfo person = (PersonInfo) card.getItem();
            trimRows(person.getAge());
        } else if (card.getItem() instanceof TeamEntry) {
            TeamEntry team = (TeamEntry) card.getItem();
            addLogoRow(team.getLogoUrl());
        }

        // Only newInstanceAt puts the x and y keys, and it always puts both, so checking y alone
        // is enough. Screens made with newInstance keep the presenter's default logo margins.
        if (bundle.containsKey(Y_KEY)) {
            // When an x was given it is doubled and shifted left by the leanback details margin
            // and a further 164 px; an x of 0 leaves the logo at 0. For example, x = 300 with a
            // 100 px margin gives 600 - 100 - 164 = 336.
            int x = (bundle.getInt(X_KEY) != 0) ? (((bundle.getInt(X_KEY) * 2) - getResources().getDimensionPixelSize(androidx.leanback.app.R.dimen.lb_details_v2_left) - 164)) : 0;
            // The y value is doubled and the logo top margin is subtracted. For example, y = 50
            // with a 20 px margin gives 80.
            int y = ((bundle.getInt(Y_KEY) * 2) - getResources().getDimensionPixelSize(R.dimen.epgchannel_logo_margin_top));
            channelPresenter.setLogoMargins(x, y);
        }

        // false means no more/less action (id 50) is added at creation.
        addActions(false);

        loadRelatedRows();

        channelPresenter.setToggleListener(new ToggleListener() {
            @Override
            public void onToggle(boolean state) {
                toggleDescription(CardDetailsFragment.this, state);
            }
        });
        channelPresenter.setDescriptionFocusable(false);
        channelPresenter.setLogoAnimationEnabled(true);
        channelPresenter.setArrowsEnabled(true);
        setAdapter(rowsAdapter);
        // The reminder state lives in an AtomicBoolean because the click lambda below cannot
        // reassign a captured local.
        final AtomicBoolean reminded = new AtomicBoolean(true);

        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (item instanceof Action) {
                int id = (int) ((Action) item).getId();
                // Action ids: 50 is more/less, 100 watch, 200 remind, 300 search and 400
                // translate. Only 50, 200 and 400 are handled here; all other ids do nothing.
                switch (id) {
                    default:
                        break;
                    // The label is stored on the Action as well as on the button, so a rebind of
                    // the view shows the same text.
                    case 50: {
                        Action action = (Action) item;
                        if (channelPresenter != null) {
                            ActionPresenterSelector.ActionViewHolder holder = (ActionPresenterSelector.ActionViewHolder) itemViewHolder;
                            if (channelPresenter.isExpanded()) {
                                channelPresenter.setExpanded(false);

                                holder.button.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_more), null, null, null);
                                action.setLabel1(getString(R.string.more));
                                holder.button.setText(getString(R.string.more));
                            } else {
                                channelPresenter.setExpanded(true);

                                holder.button.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_less), null, null, null);
                                action.setLabel1(getString(R.string.less));
                                holder.button.setText(getString(R.string.less));
                            }

                            holder.view.invalidate();
                        }
                        break;
                    }
                    case 200: {
                        ActionPresenterSelector.ActionViewHolder holder = (ActionPresenterSelector.ActionViewHolder) itemViewHolder;
                        Drawable remindedDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_action_reminded);
                        Drawable remindDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_action_remind);
                        if (reminded.get()) {
                            reminded.set(false);
                            holder.button.setCompoundDrawablesWithIntrinsicBounds(remindedDrawable, null, null, null);
                        } else {
                            reminded.set(true);
                            holder.button.setCompoundDrawablesWithIntrinsicBounds(remindDrawable, null, null, null);
                        }

                        holder.view.invalidate();
                        break;
                    }
                    case 400:
                        selectNextItem();
                        break;
                }
            } else if (item instanceof LinkItem) {
                LinkItem link = (LinkItem) item;
                ApplicationBase.openLink(getContext(), link.getTitle(), link.getImageUrl(), "", "");
            } else if (item instanceof SeasonItem || item instanceof TeamEntry || item instanceof PersonInfo) {
                // Season, team and person items open a new details screen for themselves, and the
                // info presenter is released before this one is replaced.
                CardDetailsFragment fragment = CardDetailsFragment.newInstance(new ObjectValue(item), playerActivate);
                if (infoPresenter != null) {
                    infoPresenter.release();
                }

                // commitAllowingStateLoss does not throw if the activity has already saved its
                // state, but the transaction may then be lost on restore.
                getFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .setCustomAnimations(
                        android.R.anim.fade_in,
                        android.R.anim.fade_out)
                    .replace(R.id.content, fragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            } else if (item instanceof EpisodeItem) {
                CardDetailsFragment2 fragment = CardDetailsFragment2.newInstance(getActivity(), card, false);
                getFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .setCustomAnimations(
                        android.R.anim.fade_in,
                        android.R.anim.fade_out)
                    .replace(R.id.content, fragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            } else if (item instanceof DossierItem && !(card.getItem() instanceof SeasonItem)) {
                Fragment detailsFragment = CardFragment.newInstance(card, playerActivate);
                // Shared-element transitions are used only when the device supports them;
                // otherwise a plain fade transaction is used.
                if (AndroidUtils.isTransitionSupported()) {
                    ElementTransition returnTransition = new ElementTransition();
                    setSharedElementReturnTransition(returnTransition);
                    Transition fade = TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade);
                    setExitTransition(fade);

                    ElementTransition enterTransition = new ElementTransition();
                    detailsFragment.setSharedElementEnterTransition(enterTransition);
                    getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content, detailsFragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
                } else {
                    getFragmentManager()
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .replace(R.id.content, detailsFragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
                }
            } else if (item instanceof ReviewItem) {
                ArrayList<ReviewItem> reviews = DetailRowBuilder.getReviews();
                int idx = 0;
                // The first review whose text equals the clicked one becomes the start index. If
                // none matches, 0 is used.
                for (int i = 0; i < reviews.size(); i++) {
                    if (((ReviewItem) item).getText().equals(reviews.get(i).getText())) {
                        idx = i;
                        break;
                    }
                }

                ReviewsFragment reviewsFragment = ReviewsFragment.newInstance(reviews, idx);
                getFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .setCustomAnimations(
                        android.R.anim.fade_in,
                        android.R.anim.fade_out)
                    .replace(R.id.content, reviewsFragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            } else if (item instanceof ScreenshotItem) {
                ArrayList<String> urls = new ArrayList<>();
                if (card.getItem() instanceof MovieCard2) {
                    if (!TextUtils.isEmpty(movieCard.getFrameUrl())) {
                        // Frame URLs may come as one comma-separated string, which is split into
                        // separate entries. An empty string leaves the list empty.
                        if (movieCard.getFrameUrl().contains(","))
                            Collections.addAll(urls, movieCard.getFrameUrl().split(","));
                        else
                            urls.add(movieCard.getFrameUrl());
                    }
                } else if (card.getItem() instanceof EpgProgram) {
                    urls = new ArrayList<>(program.getGenres());
                }

                // indexOf returns -1 when the clicked URL is not in the list, and that value is
                // passed on unchanged.
                ScreenshotGalleryFragment galleryFragment = ScreenshotGalleryFragment.newInstance(urls, urls.indexOf(((ScreenshotItem) item).getUrl()));
                getFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .setCustomAnimations(
                        android.R.anim.fade_in,
                        android.R.anim.fade_out)
                    .replace(R.id.content, galleryFragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            } else if (row instanceof MediaItem2) {
                // Replaces the current schedule items with generated placeholder items
                int indexOf = rowsAdapter.indexOf(scheduleItems.get(0));
                // Six or more current items are replaced by 2 new ones, and five or fewer by 8.
                // For example, 6 items become 2 and 3 items become 8.
                int size = scheduleItems.size();
                int count = size > 5 ? 2 : 8;
                // The index and size are read before the list is replaced, because removeItems
                // needs the old range.
                scheduleItems = new ArrayList<>();
                rowsAdapter.removeItems(indexOf, size);
                for (int i = 0; i < count; i++) {
                    MediaItem2 mediaItem = new MediaItem2();
                    mediaItem.setTitle("Replaced " + i);
                    mediaItem.setDescription("Desc " + i);
                    int next = i + 1;
                    // Item i gets number i + 1 and time (i + 1) * 2. For example, i = 0 gives
                    // number 1 and "2:00", and i = 2 gives number 3 and "6:00".
                    mediaItem.setTime(next * 2 + ":00");
                    mediaItem.setNumber(next);
                    if (i == (i - 1) / 2) {
                        mediaItem.setHighlighted(true);
                    }
                    scheduleItems.add(mediaItem);
                }
                // New items go back at the same adapter position that the old ones occupied.
                rowsAdapter.addAll(indexOf, scheduleItems);
                // The selection is posted 100 ms later instead of being set right away.
                new Handler().postDelayed(() -> setSelectedPosition(indexOf, true), 100L);
            }
        });
    }

    @Override
    public void setupDetailsOverviewRowPresenter(FullWidthDetailsOverviewRowPresenter presenter) {
        // def1 aligns the details frame top with no offset. def2 applies when the description has
        // focus and moves the frame up by the leanback description alignment position.
        ItemAlignmentFacet facet = new ItemAlignmentFacet();
        ItemAlignmentFacet.ItemAlignmentDef def1 = new ItemAlignmentFacet.ItemAlignmentDef();
        def1.setItemAlignmentViewId(androidx.leanback.app.R.id.details_frame);
        def1.setItemAlignmentOffset(0);
        def1.setItemAlignmentOffsetPercent(0);

        ItemAlignmentFacet.ItemAlignmentDef def2 = new ItemAlignmentFacet.ItemAlignmentDef();
        def2.setItemAlignmentViewId(androidx.leanback.app.R.id.details_frame);
        def2.setItemAlignmentFocusViewId(androidx.leanback.app.R.id.details_overview_description);
        def2.setItemAlignmentOffset(-getResources().getDimensionPixelSize(androidx.leanback.app.R.dimen.lb_details_v2_align_pos_for_description));
        def2.setItemAlignmentOffsetPercent(0);
        facet.setAlignmentDefs(new ItemAlignmentFacet.ItemAlignmentDef[]{def1, def2});
        presenter.setFacet(ItemAlignmentFacet.class, facet);
    }

    public final void trimRows(int age) {
        if (keepCount > 0) {
            // Rows with an index above keepCount are removed from the end, so keepCount + 1 rows
            // remain. For example, keepCount 2 with 6 rows removes rows 5, 4 and 3. When keepCount
            // is 0, nothing is trimmed.
            for (int i = rowsAdapter.size() - 1; i > keepCount; i--) {
                rowsAdapter.remove(rowsAdapter.get(i));
            }
        }

        loadRelatedRowsFrom(age);
    }

    public static CardDetailsFragment newInstance(ObjectValue card, boolean playerActivate) {
        CardDetailsFragment fragment = new CardDetailsFragment();
        final Bundle args = new Bundle();
        args.putSerializable("card", card);
        args.putBoolean("player_activate", playerActivate);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Like newInstance, but it also stores x and y, which onCreate doubles and uses as logo
     * margins.
     */
    public static CardDetailsFragment newInstanceAt(ObjectValue card, boolean playerActivate, int x, int y) {
        CardDetailsFragment fragment = new CardDetailsFragment();
        final Bundle args = new Bundle();
        args.putSerializable("card", card);
        args.putInt(X_KEY, x);
        args.putInt(Y_KEY, y);
        args.putBoolean("player_activate", playerActivate);
        fragment.setArguments(args);

        return fragment;
    }

    public void selectNextItem() {
        if (card.getItem() instanceof MovieCard2) {
            int idx = movieCard.getContentUrls().indexOf(movieCard.currentUrl);
            // This moves to the next URL and wraps to the first one. If the current URL is the
            // last one or is not in the list (idx == -1), index 0 is used. For example, with 3
            // URLs, idx 2 wraps to 0. It is reached through action 400, which addActions adds only
            // when the list has more than one entry.
            if (movieCard.getContentUrls().size() > idx + 1 && idx != -1) {
                movieCard.setContentUrl((String) movieCard.getContentUrls().get(idx + 1));
            } else {
                movieCard.setContentUrl((String) movieCard.getContentUrls().get(0));
            }

            Badge b = movieCard.getBadge(getContext());
            if (b != null) {
                b.type = 6;
            }
            loadBadge(movieCard.getImageUrl(), b);

            channelPresenter.bindMovie(movieCard);
        } else if (card.getItem() instanceof EpgProgram) {
            int idx = program.getIds().indexOf(program.currentId);
            // Same wrap rule as the movie branch, applied to program ids.
            if (program.getIds().size() > idx + 1 && idx != -1) {
                program.setCurrentId((String) program.getIds().get(idx + 1));
            } else {
                program.setCurrentId((String) program.getIds().get(0));
            }

            Badge b = program.getBadge();
            if (b != null) {
                b.type = 6;
            }
            loadBadge(program.getImageUrl(), b);

            channelPresenter.bindProgram(program);
        }

        // Every row except index 0 is removed, then the related rows are loaded again for the
        // newly selected URL or id.
        for (int i = rowsAdapter.size() - 1; i > 0; i--) {
            rowsAdapter.remove(rowsAdapter.get(i));
        }

        loadRelatedRows();
        setAdapter(rowsAdapter);
    }

    public final void addActions(boolean hasDescription) {
        Context context = getActivity();

        ArrayObjectAdapter primaryActionsAdapter = new ArrayObjectAdapter();
        if (hasDescription && channelPresenter != null) {
            if (channelPresenter.isExpanded()) {
                primaryActionsAdapter.add(new Action(50, context.getResources().getString(R.string.less), null, AppCompatResources.getDrawable(context, R.drawable.ic_less)));
            } else {
                primaryActionsAdapter.add(new Action(50, context.getResources().getString(R.string.more), null, AppCompatResources.getDrawable(context, R.drawable.ic_more)));
            }
        }

        if (card.getItem() instanceof MovieCard2) {
            // Watch is shown when a URL exists but nothing is loaded yet, or when loading finished
            // with at least one link.
            if ((!movieCard.contentUrl.isEmpty() && !movieCard.loaded) || (movieCard.loaded && !movieCard.contentLinks.isEmpty())) {
                primaryActionsAdapter.add(new Action(100, context.getResources().getString(R.string.watch), null, AppCompatResources.getDrawable(context, R.drawable.ic_action_play_square)));
            }

            // Remind is offered only before the movie's availableFrom time.
            if (ApplicationBase.currentTime() < movieCard.availableFrom) {
                primaryActionsAdapter.add(new Action(200, context.getResources().getString(R.string.remind), null, AppCompatResources.getDrawable(context, R.drawable.ic_action_remind)));
            }

            primaryActionsAdapter.add(new Action(300, context.getResources().getString(R.string.search), null, AppCompatResources.getDrawable(context, R.drawable.ic_action_search)));

            if (movieCard.getContentUrls().size() > 1) {
                primaryActionsAdapter.add(new Action(400, context.getResources().getString(R.string.translate), null, AppCompatResources.getDrawable(context, R.drawable.ic_action_translate)));
            }
        } else if (card.getItem() instanceof EpgProgram) {
            // The two checks are complementary. An ended program gets Watch and one that has not
            // ended gets Remind, so exactly one of the two is added.
            if (program.getEndTime() <= ApplicationBase.currentTime()) {
                primaryActionsAdapter.add(new Action(100, context.getResources().getString(R.string.watch), null, AppCompatResources.getDrawable(context, R.drawable.ic_action_play_square)));
            }

            if (ApplicationBase.currentTime() < program.getEndTime()) {
                primaryActionsAdapter.add(new Action(200, context.getResources().getString(R.string.remind), null, AppCompatResources.getDrawable(context, R.drawable.ic_action_remind)));
            }

            primaryActionsAdapter.add(new Action(300, context.getResources().getString(R.string.search), null, AppCompatResources.getDrawable(context, R.drawable.ic_action_search)));

            if (program.getIds().size() > 1) {
                primaryActionsAdapter.add(new Action(400, context.getResources().getString(R.string.translate), null, AppCompatResources.getDrawable(context, R.drawable.ic_action_translate)));
            }
        } else {
            primaryActionsAdapter.add(new Action(300, context.getResources().getString(R.string.search), null, AppCompatResources.getDrawable(context, R.drawable.ic_action_search)));
        }

        // The selector is told whether there are more than two actions.
        primaryActionsAdapter.setPresenterSelector(new ActionPresenterSelector(primaryActionsAdapter.size() > 2));
        overviewRow.setActionsAdapter(primaryActionsAdapter);
    }
}
