/*
 * Provides the shared base for leanback details screens: buildRows sets up the overview row, its
 * presenter and a row-class-to-presenter map, and one of loadPoster, loadPersonPhoto or
 * loadBackground then fills the overview image and ends the entrance transition that buildRows
 * prepared. A single selection listener, installed in onCreate, records the focused item and row,
 * toggles the header, arrows and shared-element name, and drives the info panel's in/out
 * animation. It then hands off to the subclass hooks updateDetails and updateRow. handleKeyEvent
 * uses the same state fields to decide which D-pad presses the screen consumes, and canGoBack
 * reports whether focus sits at the start position.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewLogoPresenter;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Subclasses supply updateDetails and updateRow, which run after every selection change. Flags
 * such as isCompact, showBadge and infoVisible, and the content fields movieCard, epgProgram and
 * sourceInfo, only take effect if they are set before buildRows and onInflateTitleView read them.
 */
public abstract class BaseDetailsFragment extends DetailsSupportFragment {

    /**
     * True when focus is at the start of the screen. It is set in onCreate and recomputed on every
     * selection, and isFirstRowSelected returns it when the info panel reports no focused index.
     */
    public boolean atStartPosition;
    /**
     * Episode items placed directly as rows in rowsAdapter. adjustEpisodeCount finds them through
     * items.get(0), so the list must be non-empty and its objects must still be in the adapter.
     */
    public List<MediaItem2> items;
    public Object selectedRow;
    public DetailsOverviewRow overviewRow;
    public String subtitle;
    public Object selectedItem;
    public ImageView overviewImage;
    public ChannelInfoPresenter infoPresenter;
    public ArrayObjectAdapter rowsAdapter;
    public TitledRowPresenter titledRowPresenter;
    /**
     * Stays null in compact mode, because buildRows only creates it when isCompact is false; most
     * code below checks for null before using it.
     */
    public ChannelDetailsPresenter detailsPresenter = null;
    public SourceInfo sourceInfo = null;
    public EpgProgram epgProgram = null;
    public boolean favorite = false;
    public MovieCard2 movieCard = null;
    /**
     * -1 until an action is selected; getFirstActionId also yields -1 when the overview row has no
     * actions.
     */
    public long selectedActionId = -1;
    public boolean infoVisible = false;
    public boolean isCompact = false;
    public boolean showDescription = true;
    public boolean showTitle = true;
    public boolean keepFocus = false;
    public boolean showBadge = true;
    public boolean playerActivate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen opens on its first row, so it starts in the start position before any
        // selection event arrives.
        atStartPosition = true;

        // Runs on each focus change in any row. Later branches overwrite the atStartPosition set
        // by earlier ones, so the order of the blocks decides the final value the subclass hooks
        // see.
        setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
            View view = null;
            atStartPosition = false;
            selectedItem = item;
            selectedRow = row;
            // While the fragment is detached, view stays null and every header change below is
            // skipped.
            if(getActivity() != null) {
                view = getActivity().findViewById(R.id.header_bg);
                TextView backBtn = view.findViewById(R.id.back);
                FontApplier.applyFont(backBtn);

            }
            // Position 0 of the vertical grid is the first row. The header reappears there only in
            // compact mode, and the overview image gets back the "share" name; on other rows it
            // gets a different name, so it is not matched as the shared element.
            if(getRowsSupportFragment().getVerticalGridView().getSelectedPosition() == 0) {
                atStartPosition = true;
                if(view != null) {
                    if(isCompact) view.setVisibility(View.VISIBLE);
                }
                if(AndroidUtils.supportsTransitions() && overviewImage != null)
                    overviewImage.setTransitionName("share");

                if(detailsPresenter != null && !keepFocus )
                    detailsPresenter.hideTopBottomArrows();

            } else {
                atStartPosition = false;

                if(AndroidUtils.supportsTransitions() && overviewImage != null)
                    overviewImage.setTransitionName("null");

                if(detailsPresenter != null && !keepFocus)
                    detailsPresenter.showTopBottomArrows();
                if(view != null) view.setVisibility(View.GONE);

            }
            // Re-applying the current expanded state refreshes the presenter's views. Without
            // keepFocus, the info panel follows the expanded state; with keepFocus, it follows
            // whether row 0 is selected.
            if(detailsPresenter != null && !keepFocus) {
                detailsPresenter.setExpanded(detailsPresenter.isExpanded());
                if(detailsPresenter.isExpanded()) {
                    infoPresenter.animateIn();
                } else {
                    infoPresenter.animateOut();
                }
            } else {
                // With keepFocus, arrows show on every row except the first. The panel animates in
                // on row 0 and out on any lower row, and a negative position leaves it unchanged.
                if(detailsPresenter != null) detailsPresenter.setArrowsVisible(getRowsSupportFragment().getVerticalGridView().getSelectedPosition() != 0);
                if(getRowsSupportFragment().getVerticalGridView().getSelectedPosition() == 0) {
                    infoPresenter.animateIn();

                } else if(getRowsSupportFragment().getVerticalGridView().getSelectedPosition() > 0) {
                    infoPresenter.animateOut();
                }
            }

            // The episodes row header shows the focused episode's subtitle and title, joined with
            // a bullet separator, plus its description.
            if (item instanceof EpisodeItem) {
                titledRowPresenter.setTitle(StringUtils.join(" • ",((EpisodeItem) item).getSubtitle(),((EpisodeItem) item).getTitle()));
                titledRowPresenter.setDescription(((EpisodeItem) item).getDescription());
            }

            // For an action, atStartPosition marks the first action button, found through
            // getFirstActionId. While the details presenter is collapsed, any action counts as the
            // start, and selectedActionId is left unchanged.
            if (item instanceof Action) {
                if( detailsPresenter != null) {
                    if(!detailsPresenter.isExpanded()) {
                        atStartPosition = true;

                    } else {
                        selectedActionId = ((Action) item).getId();
                        atStartPosition = (selectedActionId == getFirstActionId());
                    }
                } else {
                    selectedActionId = ((Action) item).getId();
                    atStartPosition = (selectedActionId == getFirstActionId());
                }
            } else if (row instanceof DetailsOverviewRow) {
                // The overview row needs no extra handling here.
            } else if (row instanceof ListRow) {
                ListRowPresenter.ViewHolder gridRow = (ListRowPresenter.ViewHolder) rowViewHolder;
                // The inner grid's selected index is the column within this horizontal row.
                int subSelectedPosition = gridRow.getGridView().getSelectedPosition();
                atStartPosition = false;

                if(view != null) {
                    // In compact mode, the back label reads R.string.back only at column 0 of row
                    // 0 and R.string.toleft everywhere else, which matches where canGoBack allows
                    // leaving.
                    if(isCompact) {
                        TextView backBtn = view.findViewById(R.id.back);
                        if(subSelectedPosition == 0 && getRowsSupportFragment().getVerticalGridView().getSelectedPosition() == 0) {
                            atStartPosition = true;
                            backBtn.setText(getString(R.string.back));
                        } else {
                            atStartPosition = false;
                            backBtn.setText(getString(R.string.toleft));
                        }
                    }
                }
            }
            // The subclass hooks run last, so they see the updated selectedItem, selectedRow and
            // atStartPosition.
            updateDetails(item, itemViewHolder);
            updateRow(row, rowViewHolder);
        });
    }

    public abstract void updateDetails(Object item, Presenter.ViewHolder itemViewHolder);
    public abstract void updateRow(Object row, RowPresenter.ViewHolder rowViewHolder);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The transparent style is applied to the context theme before the leanback views inflate,
        // so they pick it up; passing true lets its attributes override ones already set.
        getContext().getTheme().applyStyle(R.style.Theme_Base_Transparent, true);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View onInflateTitleView(LayoutInflater inflater, ViewGroup parent,
                                   Bundle savedInstanceState) {
        // The info presenter is created once and reused on later title inflations. The display
        // flags are copied on every inflation, so changes made before re-inflation take effect.
        if(infoPresenter == null) {
            infoPresenter = new ChannelInfoPresenter(getActivity(), this.favorite);
        }
        infoPresenter.setHidden(!infoVisible);
        infoPresenter.showBadge = showBadge;
        infoPresenter.showDescription = showDescription;
        infoPresenter.showTitle = showTitle;
        // An EPG program takes precedence over the movie card when both are set.
        infoPresenter.setObjectValue(new ObjectValue(epgProgram != null ? epgProgram : movieCard));
        // The info view is added into the title container next to the default title view returned
        // below.
        parent.addView(infoPresenter.createView(inflater, sourceInfo));
        // A null or empty subtitle leaves the presenter's title unchanged.
        if(!TextUtils.isEmpty(subtitle)) infoPresenter.setTitle(subtitle);
        return super.onInflateTitleView(inflater, parent, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter is not set back to null here, so onResume calls animateIn on this same
        // instance.
        if(infoPresenter != null) infoPresenter.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(infoPresenter != null) {
            // When resuming away from the first row, the panel is hidden first and animateIn is
            // still called.
            if(getRowsSupportFragment().getSelectedPosition() != 0) infoPresenter.hide();
            infoPresenter.animateIn();
        }
        // Display mode and EPG data are refreshed on each resume, since settings or the program
        // may have changed while the screen was paused.
        if(this.movieCard != null) movieCard.setDisplayMode(AppSettings.getDisplayMode(getContext()));
        if(this.epgProgram != null)  epgProgram.refresh(getContext());
    }

    @Override
    public void onSetRowStatus(RowPresenter rowPresenter, RowPresenter.ViewHolder viewHolder, int
            position, int selectPosition, int selectExtra) {
        super.onSetRowStatus(rowPresenter, viewHolder, position, selectPosition, selectExtra);
    }

    /**
     * Binds the description area of the overview row, choosing the EPG program first, then the
     * movie card, then the row item itself; in compact mode with neither set, nothing is bound.
     * detailsPresenter is used without a check because this presenter is only built inside the
     * non-compact branch of buildRows, right alongside it.
     */
    public class PosterDescriptionPresenter extends Presenter {
        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final Object item) {
            if(epgProgram != null) {
                detailsPresenter.bindEpg(epgProgram);
            } else if(movieCard != null) {
                detailsPresenter.bindMovie(new Movie(movieCard));
            } else if(!isCompact) {
                detailsPresenter.bind(item);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.poster_description_details, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }
    }

    /**
     * The info panel's focus wins when it reports an index of 0 or more, and only its index 0
     * counts as first. -1 means the panel holds no focus, so the tracked atStartPosition decides.
     */
    public boolean isFirstRowSelected(){
        if(infoPresenter != null) {
            int selectedIndex = infoPresenter.getFocusedIndex();
            if(selectedIndex > -1) return selectedIndex == 0;
        }
        return atStartPosition ;
    }

    /**
     * Every path except onLoadStarted ends in startEntranceTransition, unless the fragment was
     * detached while the image loaded. This releases the prepareEntranceTransition made in
     * buildRows, so a new branch must call it too.
     */
    public void loadPersonPhoto(String url) {
        if(overviewRow != null) {
            Drawable placeholder = AppCompatResources.getDrawable(getContext(), R.drawable.person);
            // Alpha 200 of 255 dims the placeholder slightly.
            placeholder.setAlpha(200);
            overviewRow.setImageDrawable(placeholder);
            if(!TextUtils.isEmpty(url)) {
                ImageLoaderManager.getInstance().loadImage(url, new ImageLoaderManager.ImageLoadListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Resets the placeholder when loading begins. No transition starts here;
                        // the later complete or failed callback starts it.
                        Drawable placeholder = AppCompatResources.getDrawable(getContext(), R.drawable.person);
                        placeholder.setAlpha(200);
                        overviewRow.setImageDrawable(placeholder);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view) {
                        // Image callbacks can arrive after the fragment has been detached.
                        // Returning early avoids using a null context or activity.
                        if (!isAdded()) return;
                        Drawable placeholder = AppCompatResources.getDrawable(getContext(), R.drawable.person);
                        placeholder.setAlpha(200);
                        overviewRow.setImageDrawable(placeholder);
                        startEntranceTransition();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (!isAdded()) return;
                        Bitmap logoBmp = loadedImage;
                        // The photo is cropped to a circle before it is framed with the square
                        // shadow template.
                        logoBmp = DrawableUtils.toCircle(logoBmp);
                        overviewRow.setImageBitmap(getActivity(), LogoRenderer.createLogo(getActivity(), LogoRenderer.LogoTemplate.logo_squad_shadow, logoBmp));
                        startEntranceTransition();
                    }
                });
            } else {
                startEntranceTransition();
            }
        } else {
            startEntranceTransition();
        }
    }

    /**
     * Shows the default thumbnail at once, then swaps in the loaded image framed with the square
     * shadow template. The success path, the failure path and both early branches each end the
     * entrance transition.
     */
    public void loadBackground(String url) {
        if(overviewRow != null) {
            overviewRow.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.background_default_thumb));
            if(!TextUtils.isEmpty(url)) {
                ImageLoaderManager.getInstance().loadImage(url, new ImageLoaderManager.ImageLoadListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view) {
                        startEntranceTransition();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        overviewRow.setImageBitmap(getActivity(), LogoRenderer.createLogo(getActivity(), LogoRenderer.LogoTemplate.logo_squad_shadow, loadedImage));
                        startEntranceTransition();
                    }
                });
            } else {
                startEntranceTransition();
            }
        } else {
            startEntranceTransition();
        }
    }

    /**
     * Passing null makes buildRows fall back to sourceInfo and then movieCard for the overview
     * row.
     */
    public void resetRows() {
        buildRows(null);
    }

    public void setSubtitle(String value) {
        this.subtitle = value;
        if(infoPresenter != null ) infoPresenter.setTitle(subtitle);
    }

    /**
     * Builds a new presenter map and a fresh rowsAdapter holding at most the overview row;
     * subclasses add further rows afterwards. If object, sourceInfo and movieCard are all null,
     * overviewRow keeps its previous value.
     */
    public void buildRows(Object object) {
        prepareEntranceTransition();
        if(!isCompact) {
            if(object != null) {
                overviewRow = new DetailsOverviewRow(object);
            } else if(sourceInfo != null) {
                overviewRow = new DetailsOverviewRow(sourceInfo);
            } else if(movieCard != null) {
                overviewRow = new DetailsOverviewRow(movieCard);
            }
            // A new details presenter is made on every call, so any expanded or scroll state held
            // by the old one is dropped.
            detailsPresenter = new ChannelDetailsPresenter(getActivity(), new PosterDescriptionPresenter(), new DetailsOverviewLogoPresenter() {
                @Override
                public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
                    super.onBindViewHolder(viewHolder, item);
                    // Captures the overview image view so the selection listener can toggle its
                    // transition name.
                    overviewImage = (ImageView) viewHolder.view;
                    if(AndroidUtils.supportsTransitions()) overviewImage.setTransitionName("share");
                }
            });
        }
        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        if(!isCompact) presenterSelector.addClassPresenter(DetailsOverviewRow.class, detailsPresenter);
        presenterSelector.addClassPresenter(ListRow.class, new TitledRowPresenter(false));
        presenterSelector.addClassPresenter(SimpleRow.class, new TitledRowPresenter(false, false, false));
        // Kept in a field because the selection listener sets the episodes row title and
        // description through it.
        titledRowPresenter = new TitledRowPresenter(false, true);
        presenterSelector.addClassPresenter(EpisodesRow.class, titledRowPresenter);
        presenterSelector.addClassPresenter(SeasonsRow.class,
                new TitledRowPresenter(false, getContext().getResources().getDimensionPixelOffset(R.dimen.season_card_padding_start), 0));
        presenterSelector.addClassPresenter(DossierRow.class,
                new TitledRowPresenter(getContext().getResources().getDimensionPixelOffset(R.dimen.dossier_card_padding_start), true));
        presenterSelector.addClassPresenter(ShortDescriptionRow.class,
                new TitledRowPresenter(false, getContext().getResources().getDimensionPixelOffset(R.dimen.short_desc_padding_start), 0));
        presenterSelector.addClassPresenter(ExtendedDescriptionRow.class,
                new TitledRowPresenter(true, getContext().getResources().getDimensionPixelOffset(R.dimen.short_desc_padding_start), 2));
        presenterSelector.addClassPresenter(MediaItem2.class, new MediaItemPresenter());
        presenterSelector.addClassPresenter(InfoRow.class, new ListHeaderPresenter());
        rowsAdapter = new ArrayObjectAdapter(presenterSelector);
        // When overviewRow is null, the adapter starts empty.
        if(overviewRow != null) rowsAdapter.add(overviewRow);
    }

    /**
     * Returns the id of the first action in the overview row, or -1 when there is no overview row
     * or no actions. For example, actions with ids 5 and 7 give 5.
     */
    public final long getFirstActionId() {
        return overviewRow != null && overviewRow.getActionsAdapter().size() > 0 ? ((Action) overviewRow.getActionsAdapter().get(0)).getId() : -1;
    }

    public void loadPoster(String url, Badge badge) {
        if(overviewRow != null) {
            // An empty-movie placeholder is drawn with the badge right away; the loaded poster is
            // later redrawn with the same template, badge width and badge.
            Bitmap logoBmp = LogoRenderer.drawableToBitmap(AppCompatResources.getDrawable(getContext(), R.drawable.ic_movie_empty));
            overviewRow.setImageBitmap(getActivity(), LogoRenderer.createLogo(getActivity(), LogoRenderer.LogoTemplate.logo_poster_shadow, getResources().getDimensionPixelOffset(R.dimen.card_badge_width), logoBmp, badge));
            if(!TextUtils.isEmpty(url)) {
                ImageLoaderManager.getInstance().loadImage(url, new ImageLoaderManager.ImageLoadListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view) {
                        startEntranceTransition();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (!isAdded()) return;
                        Bitmap logoBmp = loadedImage;
                        overviewRow.setImageBitmap(getActivity(), LogoRenderer.createLogo(getActivity(), LogoRenderer.LogoTemplate.logo_poster_shadow, getResources().getDimensionPixelOffset(R.dimen.card_badge_width), logoBmp, badge));
                        startEntranceTransition();
                    }
                });
            } else {
                startEntranceTransition();
            }
        } else {
            startEntranceTransition();
        }
    }

    // Replaces the episode items with a list one longer or shorter (at least one item).
    public final void adjustEpisodeCount(boolean add){
        // index is the adapter position of the first current item; the removal below assumes all
        // items sit next to each other from there.
        int index = rowsAdapter.indexOf(items.get(0));
        int currentItemsCount = items.size();
        int newItemsCount = (add?currentItemsCount+1:currentItemsCount-1);
        // Shrinking a one-item list keeps one item.
        if(newItemsCount<1){
            newItemsCount = 1;
        }
        // Marks the middle item as current: 4 items give (4-1)/2 = 1, 5 items give 2, and 1 item
        // gives 0.
        int halfindex = (newItemsCount-1)/2;
        items = new ArrayList<>();

        rowsAdapter.removeItems(index,currentItemsCount);

        for(int i=0;i<newItemsCount;i++){
            MediaItem2 item = new MediaItem2();
            item.setName("Replaced "+i);
            if(add){
                item.setSign("Plus");
            }else {
                item.setSign("Minus");
            }
            // Numbers are 1-based, and times step by two hours. For example, i = 2 gives number 3
            // and time "6:00".
            item.setTime(((i+1)*2)+":00");
            item.setNumber((i+1));
            if(i == halfindex){
                item.setCurrent(true);
            }

            items.add(item);
        }

        rowsAdapter.addAll(index,items);

        // Selection is applied after 100 ms, so the adapter change reaches the grid before the row
        // is focused.
        new Handler().postDelayed(() -> {
            setSelectedPosition(index,true);
        }, 100);

    }

    /**
     * Returns true when the key is consumed here; false lets the default leanback focus handling
     * run.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        int selectedPosition = getRowsSupportFragment().getSelectedPosition();
        int subSelectedPosition = -1;
        // -1 means the info panel holds no focus.
        if(infoPresenter != null ) subSelectedPosition = infoPresenter.getFocusedIndex();
        // On an episode item row, Left and Right resize the list instead of moving focus, and this
        // check comes before every other rule.
        if(selectedRow instanceof MediaItem2){
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                adjustEpisodeCount(false); // Reduce Episode Count
                return true;
            }else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                adjustEpisodeCount(true);  // Increase Episode Count
                return true;
            }
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if(detailsPresenter != null) {
                    // The More button gets the first chance at Up; if it declines, the rules below
                    // still run.
                    if (detailsPresenter.isMoreButtonFocused()) {
                        boolean handled = detailsPresenter.handleKeyEvent(event);
                        if (handled) {
                            return true;
                        }
                    }
                    // While the info panel is visible, Up is swallowed on an action and on row 0,
                    // unless row 0 is both away from the top and expanded.
                    if(infoVisible && selectedItem instanceof Action) return true;
                    if(infoVisible && selectedPosition == 0 && detailsPresenter.isAtTop()) return true;
                    if(infoVisible && selectedPosition == 0 && !detailsPresenter.isAtTop() && !detailsPresenter.isExpanded()) return true;
                    // From row 1, or from row 2 when it is an episode row, Up jumps straight to
                    // row 0 with a smooth scroll, but only once the details text is at the top.
                    if((infoVisible || keepFocus) && (selectedPosition == 1 || (selectedPosition == 2 && selectedRow instanceof MediaItem2)) && detailsPresenter.isAtTop()) {
                        setSelectedPosition(0, true);
                        getRowsSupportFragment().getVerticalGridView().requestFocus();
                        return true;
                    }
                    // From an expanded overview row at position 0, with no panel focus, Up moves
                    // focus into the info panel's orb.
                    if (!detailsPresenter.isMoreButtonFocused() && subSelectedPosition == -1 && selectedPosition == 0 && detailsPresenter.isExpanded()) {
                        infoPresenter.requestOrbFocus();
                        return true;
                    }
                } else {
                    // Without a details presenter, Up from row 0 reaches the orb only while the
                    // info panel is hidden.
                    if(subSelectedPosition == -1 && selectedPosition == 0 && !infoVisible) {
                        infoPresenter.requestOrbFocus();
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if(detailsPresenter != null) {
                    if(detailsPresenter.isMoreButtonFocused()) {
                        boolean handled = detailsPresenter.handleKeyEvent(event);
                        if (handled) return true;
                    }
                    // When the description is not truncated and the overview row is the only row,
                    // Down has nowhere to go and is swallowed.
                    if(!detailsPresenter.hasTruncatedDescription() && subSelectedPosition == -1 && rowsAdapter.size() == 1) {
                        return true;
                    }
                    // Down from the info panel returns focus to row 0.
                    if(!detailsPresenter.isMoreButtonFocused() && subSelectedPosition > -1) {
                        setSelectedPosition(0);
                        getRowsSupportFragment().getVerticalGridView().requestFocus();
                        return true;
                    }
                    // With the info panel visible and the text at the top, Down from row 0 moves
                    // to row 1 if it exists and is swallowed either way.
                    if(infoVisible && selectedPosition == 0 && detailsPresenter.isAtTop()) {
                        if(rowsAdapter.size() > 1) setSelectedPosition(1, true);
                        return true;
                    }
                } else {
                    if(subSelectedPosition > -1) {
                        setSelectedPosition(0);
                        getRowsSupportFragment().getVerticalGridView().requestFocus();
                        return true;
                    }

                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left on the More button scrolls the description back. With keepFocus, this
                // happens only at the start position; otherwise the key falls through unhandled.
                if(detailsPresenter != null && detailsPresenter.isMoreButtonFocused()) {
                    if(keepFocus && atStartPosition) {
                        detailsPresenter.scrollText(false);
                        return true;
                    } else if(!keepFocus) {
                        detailsPresenter.scrollText(false);
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * An alias for handleKeyEvent, so both entry points share the same rules.
     */
    public boolean handleKey(KeyEvent event) {
        return handleKeyEvent(event);
    }

    /**
     * Left leaves the screen only from the first row.
     */
    public boolean canGoBack() {
        // Uses the same check as isFirstRowSelected, so info-panel focus at index 0 also counts as
        // the first row.
        return isFirstRowSelected();
    }
}
