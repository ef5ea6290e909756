/*
 * Shows one channel list as a single-column leanback grid and passes clicks, selection, back and
 * focus handling to the hosting ActivityMain and a parent FragmentMainTv. onCreate reads the list
 * type, name and sub-list from the arguments, builds the grid once through setupGrid, and
 * subscribes onDataChanged to SourcesLiveData for type 0 or to ChannelsLiveData otherwise, so
 * every data change reruns refreshData. refreshData turns the chosen SourceInfo list into
 * ChannelItem2 entries and diffs them into channelAdapter; when the list is empty it watches work
 * status to show a loading, empty or no-source message. The selection listener sets selectedView
 * and selectedItem, which the back, focus and action-menu handling then read, and one shared
 * Handler delays and cancels the runnables so only the latest request takes effect.
 */
package app.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.DiffCallback;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.VerticalGridView;
import androidx.core.content.ContextCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.channels.ChannelWork;
import team.anterra.player.ui.activities.ActivityPoster;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Builds on BrowseFragmentBase, whose grid view, adapter, presenter and selection helpers are used
 * throughout instead of a layout of its own.
 */
public class ChannelGridFragment3 extends BrowseFragmentBase {
    /**
     * Picks the data source in refreshData: 1 all channels, 2 to 4 and 6 to 8 filtered by listName
     * and subList, 5 a named list, 9 virtual channels, 0 the SourcesLiveData value through
     * refreshLastChannels; any other value leaves the list empty and takes the empty-state path.
     */
    public int listType;
    public String listName;
    /**
     * Set to an empty string in onCreate when the arguments have no "sublist" key, so it is
     * non-null afterwards; it is stored with the list type and name whenever a channel is played
     * or a poster opened.
     */
    public String subList;
    /**
     * Starts as the "init_channel" argument (-1 if absent) and is replaced in onViewCreated by the
     * last channel index when the channel grid already holds focus.
     */
    public int selectedChannel = 0;
    public ShadowlessGridPresenter presenter;
    public ContentPresenterSelector presenterSelector;
    public ArrayObjectAdapter channelAdapter;

    /**
     * Written only by the item-selected listener, so it stays null until the first selection;
     * while null, handleBack returns false and handleFocus skips the epg_more handling.
     */
    public View selectedView;
    public ContentItem2 selectedItem;
    /**
     * Every delayed runnable goes through this one Handler, so removeCallbacks can cancel a
     * pending post before a new one is queued.
     */
    public Handler handler = new Handler();
    /**
     * Posted 600 ms after a selection or a wrap-around and removed before each new post, so a fast
     * run of moves reports only the final grid position to ActivityMain; nothing is sent while
     * menuState is 1 or the fragment is no longer added.
     */
    public Runnable focusRunnable = () -> {
        if (getActivity() != null && getActivity() instanceof ActivityMain) {
            if (((ActivityMain) getActivity()).menuState != 1 && isAdded() && getGridView() != null) {
                ((ActivityMain) getActivity()).selectPosition(getGridView().getSelectedPosition());
            }
        }
    };
    /**
     * Posted 1000 ms late by the work-status observer, which first removes any pending copy, so a
     * status change within that second replaces this message before it appears.
     */
    public Runnable noSourceRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                TextView textView = getActivity().findViewById(R.id.text_empty);
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(ChannelGridFragment3.this.getString(R.string.no_channel_source));
                }
            }
        }
    };

    /**
     * Same delayed pattern as noSourceRunnable, used when sources exist but the list is still
     * empty.
     */
    public Runnable emptyRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                TextView textView = getActivity().findViewById(R.id.text_empty);
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(ChannelGridFragment3.this.getString(R.string.empty));
                }
            }
        }
    };

    public ChannelGridFragment3() {
        Runnable refreshThread2 = this::refreshData;
    }

    /**
     * Writes the argument keys onCreate reads; without "sublist", subList becomes "". Example:
     * newInstance(5, "news", 3) gives listType 5, listName "news", subList "" and a requested
     * start position of 3.
     */
    public static ChannelGridFragment3 newInstance(int type, String name, int selectedChannel) {
        ChannelGridFragment3 fragment = new ChannelGridFragment3();

        Bundle arguments = new Bundle();
        arguments.putInt("TYPElist", type);
        arguments.putString("list", name);
        arguments.putInt("init_channel", selectedChannel);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Does nothing until setupGrid has created the adapter and while the fragment is detached or
     * being removed, so an early data callback is simply dropped; otherwise it rebuilds the whole
     * list from live data on each call.
     */
    public final void refreshData() {
        if (channelAdapter != null
                && isAdded()
                && !isDetached()
                && !isRemoving()) {

            presenterSelector.refresh();
            Log.w("FragmentGridListChannel", "refreshData");

            List<ChannelItem2> items = new ArrayList<>();
            ArrayList<SourceInfo> virtualChannelsList = new ArrayList<>();

            // Only the cases below fill virtualChannelsList; type 0 fills the adapter directly, so
            // the list stays empty for it.
            switch (listType) {
                case 1:
                    virtualChannelsList = ChannelsLiveData.getInstance().getAllChannels();
                    break;
                case 2:
                case 3:
                case 4:
                case 6:
                case 7:
                case 8:
                    virtualChannelsList = ChannelsLiveData.getInstance().getChannelsFor(listType, listName, subList);
                    break;
                case 5:
                    virtualChannelsList = ChannelsLiveData.getInstance().getChannelsFor(listName);
                    break;
                case 9:
                    virtualChannelsList = ChannelsLiveData.getInstance().getVirtualChannels();
                    break;
                case 0:
                    // After refreshLastChannels fills the adapter, control continues to the empty
                    // branch, which shows text_empty and attaches the observer; that observer
                    // hides the text again once the adapter holds at least one item.
                    refreshLastChannels(SourcesLiveData.getInstance().getValue());
                    break;
            }

            Log.w("FragmentGridListChannel", "refreshData virtualChannelsList=" + virtualChannelsList.size());

            // Non-empty branch: hide the message and replace the adapter contents.
            if (!virtualChannelsList.isEmpty()) {
                if (getActivity() != null) {
                    TextView textView = getActivity().findViewById(R.id.text_empty);
                    textView.setVisibility(View.INVISIBLE);
                }
                // Iterates over a copy rather than the list instance returned by the live-data
                // holder.
                ArrayList<SourceInfo> sorted = new ArrayList<>(virtualChannelsList);

                for (SourceInfo channel : sorted) {
                    ChannelItem2 contentItem = new ChannelItem2(channel);
                    items.add(contentItem);
                }

                // Items match by source id; contents also compare the URL, so a channel whose URL
                // changes under the same id counts as changed. Both calls use equals on the old
                // item's values, which must be non-null.
                DiffCallback<ContentItem2> diffCallback = new DiffCallback<ContentItem2>() {
                    @Override
                    public boolean areItemsTheSame(@NonNull ContentItem2 oldItem, @NonNull ContentItem2 newItem) {
                        return ((ChannelItem2) oldItem).getChannel().getSourceId().equals(((ChannelItem2) newItem).getChannel().getSourceId());
                    }

                    @Override
                    public boolean areContentsTheSame(@NonNull ContentItem2 oldItem, @NonNull ContentItem2 newItem) {
                        return ((ChannelItem2) oldItem).getChannel().getSourceId().equals(((ChannelItem2) newItem).getChannel().getSourceId())
                                && ((ChannelItem2) oldItem).getChannel().getUrl().equals(((ChannelItem2) newItem).getChannel().getUrl());
                    }
                };

                channelAdapter.setItems(items, diffCallback);
                // The full-range change notification makes every card rebind, including those the
                // diff judged unchanged.
                channelAdapter.notifyArrayItemRangeChanged(0, channelAdapter.size());
            } else {
                if (getActivity() != null) {
                    TextView textView = getActivity().findViewById(R.id.text_empty);
                    textView.setVisibility(View.VISIBLE);

                    // A type 5 list is loaded on demand only when none of the three work tags is
                    // running, so an empty result during a load does not start another load.
                    if (listType == 5 && !RecentItemsLiveData.getWorkStatus().isRunning(ChannelWork.WORK_TAG) && !RecentItemsLiveData.getWorkStatus().isRunning("LoaderWork") && !RecentItemsLiveData.getWorkStatus().isRunning("SourceCheckerWork")) {
                        ChannelsLiveData.getInstance().loadChannels(listName);
                    }

                    // Clears this fragment's earlier observers first, so repeated empty refreshes
                    // leave a single observer.
                    RecentItemsLiveData.getWorkStatus().removeObservers(this);
                    RecentItemsLiveData.getWorkStatus().observe(this, list -> {
                        // Cancels a pending message so only the result of the latest status update
                        // can show.
                        handler.removeCallbacks(noSourceRunnable);
                        handler.removeCallbacks(emptyRunnable);
                        // Three cases with a non-null status list: work present and no items shows
                        // loading at once; no work and no items schedules the no-source or empty
                        // message depending on SourceDatabase.hasSources; otherwise the message is
                        // hidden.
                        if (list != null) {
                            if (!list.isEmpty() && channelAdapter.size() < 1) {
                                textView.setVisibility(View.VISIBLE);
                                textView.setText(getString(R.string.loading));
                            } else if (list.isEmpty() && channelAdapter.size() < 1) {
                                textView.setVisibility(View.VISIBLE);
                                if (!SourceDatabase.hasSources(getActivity())) {
                                    handler.postDelayed(noSourceRunnable, 1000);
                                } else {
                                    handler.postDelayed(emptyRunnable, 1000);
                                }
                            } else {
                                textView.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // With a null status, only the no-source message can be scheduled; an
                            // empty grid that has sources just hides the text.
                            if (channelAdapter.size() < 1 && !SourceDatabase.hasSources(getActivity())) {
                                textView.setVisibility(View.VISIBLE);
                                handler.postDelayed(noSourceRunnable, 1000);

                            } else {
                                textView.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Expects arguments like those the newInstance factories set; without arguments the first
     * getInt call fails.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listType = getArguments().getInt("TYPElist");
        listName = getArguments().getString("list");

        if (getArguments().containsKey("sublist")) {
            subList = getArguments().getString("sublist");
        } else {
            subList = "";
        }

        // setupGrid runs only once per instance. The start position is applied only when it lies
        // within the adapter's current size.
        if (channelAdapter == null) {
            setupGrid();
            selectedChannel = getArguments().getInt("init_channel", -1);
            if (selectedChannel > -1 && selectedChannel < getAdapter().size()) {
                setSelectedPosition(selectedChannel, false);
            }
        }

        // Both observers use this fragment as lifecycle owner, so they stop with it and each
        // change calls onDataChanged.
        if (listType == 0) {
            SourcesLiveData.getInstance().observe(this, integer -> onDataChanged());
        } else {
            ChannelsLiveData.getInstance().observe(this, integer -> onDataChanged());
        }

        // Tells the hosting browse fragment that this page is ready; the checks skip the call when
        // no host adapter or host is attached.
        if (getMainFragmentAdapter() != null
                && getMainFragmentAdapter().getFragmentHost() != null) {
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopObserving only refreshes the presenter selector; the live-data observers stay tied
        // to the lifecycle.
        stopObserving();
        if (getActivity() != null) {
            // Hides the shared text_empty view so a message from this list does not linger over
            // the next screen.
            TextView textView = getActivity().findViewById(R.id.text_empty);
            textView.setVisibility(View.INVISIBLE);
        }

        if (presenterSelector != null) {
            presenterSelector.refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With false, refreshItems leaves the adapter as it is; a full rebind happens only through
        // resumeGrid(true).
        refreshItems(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One card's minimum height, logo plus vertical margin; example: 100 px and 10 px give
        // 110, which setGridSpacing receives doubled as 220.
        int channelMinHeight =
                getResources().getDimensionPixelOffset(R.dimen.card_base_logo_height)
                        + getResources().getDimensionPixelOffset(R.dimen.card_base_vertical_item_margin);

        setGridTopPadding(getResources().getDimensionPixelOffset(R.dimen.abstract_grid_top_padding));
        setGridWidePadding(getResources().getDimensionPixelOffset(R.dimen.correct_grid_channel_wide_padding));

        VerticalGridView channelsGridView = getGridView();
        if (channelsGridView != null) {
            channelsGridView.setVerticalMargin(getResources().getDimensionPixelOffset(R.dimen.card_base_vertical_item_margin));
            // Three cases decide the first selection: headers hidden with channels selected
            // restores the last channel index and takes focus; headers hidden otherwise selects 0
            // and takes focus; headers shown selects 0 without moving focus from the headers.
            if (getParentFragment() instanceof FragmentMainTv) {
                if (!((FragmentMainTv) getParentFragment()).isShowingHeaders()
                        && ((FragmentMainTv) getParentFragment()).isChannelsSelected()) {
                    selectedChannel = ChannelsLiveData.getInstance().getLastChannelIndex();

                    // Posted so the selection runs after the current view setup instead of inline;
                    // a negative index leaves the selection unchanged.
                    handler.post(() -> {
                        if (selectedChannel > -1) {
                            channelsGridView.setSelectedPosition(selectedChannel);
                            channelsGridView.requestFocus();
                        }
                    });
                } else {
                    if (!((FragmentMainTv) getParentFragment()).isShowingHeaders()) {
                        handler.post(() -> {
                            if (channelsGridView != null) {
                                channelsGridView.setSelectedPosition(0);
                                channelsGridView.requestFocus();
                            }
                        });
                    } else {
                        handler.post(() -> {
                            if (channelsGridView != null) {
                                channelsGridView.setSelectedPosition(0);
                            }
                        });
                    }
                }
            }
        }

        setGridSpacing(channelMinHeight * 2, 2);
    }

    /**
     * Returns true when the back press was handled here. With channel actions off it dismisses the
     * overlay, opens the menu and still returns false; with them on, the first press shrinks an
     * enlarged epg_more button and a later press opens the menu.
     */
    public boolean handleBack() {
        if (isAdded()
                && getContext() != null
                && getGridView() != null
                && selectedView != null
                && getParentFragment() instanceof FragmentMainTv) {

            if (!AppSettings.isShowChannelAction(getContext())) {
                if (getActivity() != null && getActivity() instanceof ActivityMain) {
                    ((ActivityMain) getActivity()).dismissOverlay();
                }

                ((FragmentMainTv) getParentFragment()).showMenu();
                return false;
            } else {
                View epgMore = selectedView.findViewById(R.id.epg_more);
                // The scale equals exactly 1.1f only after the grow animation in handleFocus has
                // finished; during that animation the press falls to the else branch.
                if (epgMore.getScaleY() == 1.1f) {
                    epgMore.animate()
                            .scaleY(0.9f)
                            .scaleX(0.9f)
                            .setDuration(100)
                            .start();

                    // Restores the unfocused background colour, matching the highlight that
                    // handleFocus sets.
                    epgMore.setBackground(ViewFactory.createDrawable(
                            ContextCompat.getColor(getContext(), R.color.base_brand_secondary),
                            0));

                    // Elevation is only applied from API 21, where view elevation exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ViewElevation.apply(
                                epgMore,
                                getResources().getInteger(R.integer.rounded_corner_unfocused)
                        );
                    }

                } else {
                    if (getActivity() != null && getActivity() instanceof ActivityMain) {
                        ((ActivityMain) getActivity()).dismissOverlay();
                    }

                    ((FragmentMainTv) getParentFragment()).showMenu();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Only acts once the adapter exists, so data emitted before setupGrid is ignored; later
     * refreshData applies the current values anyway.
     */
    public synchronized void onDataChanged() {
        if (channelAdapter != null) {
            refreshData();
        }
    }

    /**
     * Returns the grid view even when nothing was selected (empty adapter) and null when there is
     * no grid.
     */
    public View selectLastItem() {
        VerticalGridView channelsGridView = getGridView();

        if (channelsGridView != null
                && channelAdapter != null
                && channelAdapter.size() > 0) {
            channelsGridView.setSelectedPosition(channelAdapter.size() - 1);
        }

        return channelsGridView;
    }

    /**
     * Returns true when the focus request was handled. With headers shown it only restarts the 600
     * ms position report; with headers hidden and channel actions on it focuses the grid and
     * enlarges epg_more, and a press while already enlarged opens the poster if one exists; with
     * actions off it opens the poster directly.
     */
    public boolean handleFocus() {
        if (getGridView() != null
                && getParentFragment() instanceof FragmentMainTv
                && isAdded()
                && getContext() != null) {

            if (((FragmentMainTv) getParentFragment()).isShowingHeaders()) {
                handler.removeCallbacks(focusRunnable);
                handler.postDelayed(focusRunnable, 600);
            } else {
                if (AppSettings.isShowChannelAction(getContext())) {
                    getGridView().requestFocus();

                    if (selectedView != null) {
                        View epgMore = selectedView.findViewById(R.id.epg_more);

                        // The check runs before the grow animation below, so the first press
                        // enlarges the button and only a second press can open the poster.
                        if (selectedItem != null
                                && epgMore.getScaleY() == 1.1f
                                && ((ChannelItem2) selectedItem).isPosterAvailable()) {
                            openPosterScreen();
                        }

                        epgMore.animate()
                                .scaleY(1.1f)
                                .scaleX(1.1f)
                                .setDuration(100)
                                .start();

                        epgMore.setBackground(ViewFactory.createDrawable(
                                ContextCompat.getColor(getContext(), R.color.base_highlight),
                                0));

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ViewElevation.apply(
                                    epgMore,
                                    getResources().getInteger(R.integer.rounded_corner_focused),
                                    getResources().getInteger(R.integer.rounded_corner_unfocused),
                                    getResources().getInteger(R.integer.rounded_corner_radius_small)
                            );
                        }
                    }
                } else {
                    if (selectedItem != null && ((ChannelItem2) selectedItem).isPosterAvailable()) {
                        openPosterScreen();
                    }
                }
            }

            return true;
        }
        return false;
    }

    /**
     * Must run before any refresh, since refreshData and refreshLastChannels need channelAdapter
     * and presenterSelector.
     */
    public final void setupGrid() {
        presenter = new ShadowlessGridPresenter(2);
        // One column gives a plain vertical list of channel cards.
        presenter.setNumberOfColumns(1);
        setGridPresenter(presenter);

        // Card actions from the presenter open the same action menu as a click on an enlarged
        // epg_more button.
        BaseCardPresenter.OnCardActionListener onCardActionListener =
                (component, content) -> {
                    if (content instanceof ChannelItem2) {
                        ChannelItem2 contentItem = (ChannelItem2) content;
                        showActions(contentItem);
                    }
                };
        presenterSelector = new ContentPresenterSelector(getActivity(), onCardActionListener);

        ActivityMain activityMain = (ActivityMain) getActivity();
        // Copies the activity's flag value into the presenter selector before any card is bound.
        presenterSelector.flagValue = ActivityMain.getFlagValue();

        channelAdapter = new ArrayObjectAdapter(presenterSelector);
        setAdapter(channelAdapter);

        // A click reads epg_more from selectedView, the card last reported by the selection
        // listener, not from itemViewHolder. An enlarged button opens the actions; otherwise the
        // channel becomes current, the EPG is hidden and the list is saved.
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (item instanceof ChannelItem2) {
                if (selectedView.findViewById(R.id.epg_more).getScaleY() == 1.1f) {
                    showActions((ChannelItem2) item);
                } else {
                    ChannelItem2 contentItem = (ChannelItem2) item;

                    ActivityMain activityMain2 = (ActivityMain) getActivity();
                    activityMain2.setEpgVisible(false, true);
                    activityMain2.resetFocus();
                    activityMain2.setCurrentChannel(contentItem.getChannel());
                    AppSettings.saveChannelList(getActivity(), listType, listName, subList);

                    if (AppSettings.isTimeBarEnabled(getActivity())) {
                        getActivity().findViewById(R.id.time_main).setVisibility(View.VISIBLE);
                    }
                }

                // Clears focus from the clicked card once the click is handled.
                itemViewHolder.view.clearFocus();
            }
        });

        setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (item instanceof ChannelInfo2) {

            }

            // Only channel items update the selection state and restart the delayed position
            // report.
            if (item instanceof ChannelItem2) {
                selectedItem = (ContentItem2) item;

                if (itemViewHolder != null) {
                    selectedView = itemViewHolder.view;

                    handler.removeCallbacks(focusRunnable);
                    handler.postDelayed(focusRunnable, 600);
                }
            }
        });
    }

    /**
     * Returns true when the selection wrapped to the top. Wrapping happens at or past the last
     * index, or anywhere when the parent reports this as its last fragment. Example: 10 items,
     * position 9 is at least 9, so it wraps to 0. With an empty adapter the bound is -1, so the
     * first branch is taken.
     */
    public boolean wrapSelectionOnEdge() {
        VerticalGridView channelsGridView = getGridView();

        if (channelsGridView != null) {
            if (channelsGridView.getSelectedPosition() >= channelAdapter.size() - 1) {
                channelsGridView.setSelectedPosition(0);

                if (getParentFragment() instanceof FragmentMainTv) {
                    // Focus and the position report follow only when headers are hidden, so a wrap
                    // while headers are shown leaves focus there.
                    if (!((FragmentMainTv) getParentFragment()).isShowingHeaders()) {
                        channelsGridView.requestFocus();
                        handler.removeCallbacks(focusRunnable);
                        handler.postDelayed(focusRunnable, 600);
                    }
                }

                return true;

            } else if (getParentFragment() instanceof FragmentMainTv
                    && ((FragmentMainTv) getParentFragment()).isLastFragment()) {
                channelsGridView.setSelectedPosition(0);

                if (!((FragmentMainTv) getParentFragment()).isShowingHeaders()) {
                    channelsGridView.requestFocus();
                    handler.removeCallbacks(focusRunnable);
                    handler.postDelayed(focusRunnable, 600);
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Saves the list arguments before asking ActivityMain to open the item; selectedItem must be a
     * ChannelItem2 here, or the cast fails.
     */
    public void openPosterScreen() {
        ActivityPoster.saveListArgs(listType, listName, subList);
        if (getActivity() instanceof ActivityMain) {
            ((ActivityMain) getActivity()).openItem((ChannelItem2) selectedItem);
        }
    }

    /**
     * Acts only for type 0 with an attached fragment. Each stored source is looked up in
     * ChannelsLiveData by source id, channel key and group; sources with no match, and null
     * entries, are dropped, so the grid shows the current channel data, not the stored copy.
     */
    public final void refreshLastChannels(ArrayList<SourceInfo> sources) {
        if (listType == 0
                && channelAdapter != null
                && isAdded()
                && !isDetached()
                && !isRemoving()
                && getContext() != null) {
            Log.w("FragmentGridListChannel", "refreshLastChannels");

            if (getActivity() != null && getActivity() instanceof ActivityMain) {
                ((ActivityMain) getActivity()).dismissOverlay();
            }

            List<ChannelItem2> items = new ArrayList<>();

            // The argument must be non-null, since the list is copied before the loop.
            ArrayList<SourceInfo> localSources = new ArrayList<>(sources);
            List<String> virtualChannelMap = new ArrayList<>();

            for (SourceInfo source : localSources) {
                if (source != null) {
                    SourceInfo allChannelsSource = ChannelsLiveData.getInstance().findChannel(source.getSourceId(),
                            source.getChannelKey(),
                            source.getGroup());

                    if (allChannelsSource != null) {
                        ChannelItem2 contentItem = new ChannelItem2(allChannelsSource);
                        items.add(contentItem);
                        virtualChannelMap.add(allChannelsSource.getKey());
                    }
                } else {
                    if (source != null) {
                        ChannelItem2 contentItem = new ChannelItem2(source);
                        items.add(contentItem);
                        virtualChannelMap.add(source.getKey());
                    }
                }
            }

            // Unlike refreshData, contents compare only the source id, so a URL change is not seen
            // by the diff; the full-range notification below still rebinds every card.
            DiffCallback<ContentItem2> diffCallback = new DiffCallback<ContentItem2>() {
                @Override
                public boolean areItemsTheSame(@NonNull ContentItem2 oldItem, @NonNull ContentItem2 newItem) {
                    return ((ChannelItem2) oldItem).getChannel().getSourceId().equals(((ChannelItem2) newItem).getChannel().getSourceId());
                }

                @Override
                public boolean areContentsTheSame(@NonNull ContentItem2 oldItem, @NonNull ContentItem2 newItem) {
                    return ((ChannelItem2) oldItem).getChannel().getSourceId().equals(((ChannelItem2) newItem).getChannel().getSourceId());
                }
            };

            channelAdapter.setItems(items, diffCallback);
            channelAdapter.notifyArrayItemRangeChanged(0, channelAdapter.size());
        }
    }

    /**
     * Only true triggers a full rebind of all cards; false does nothing.
     */
    public void refreshItems(boolean allChannels) {
        if (allChannels) {
            if (channelAdapter != null) {
                channelAdapter.notifyArrayItemRangeChanged(0, channelAdapter.size());
            }
        }
    }

    /**
     * Only refreshes the presenter selector; it removes no live-data observers.
     */
    public void stopObserving() {
        if (presenterSelector != null) {
            presenterSelector.refresh();
        }
    }

    /**
     * Same as the other factory but also stores the category under "sublist", which onCreate reads
     * into subList.
     */
    public static ChannelGridFragment3 newInstance(int type, String name, String category, int selectedChannel) {
        ChannelGridFragment3 fragment = new ChannelGridFragment3();

        Bundle arguments = new Bundle();
        arguments.putInt("TYPElist", type);
        arguments.putString("list", name);
        arguments.putString("sublist", category);
        arguments.putInt("init_channel", selectedChannel);
        fragment.setArguments(arguments);

        return fragment;
    }

    public ContentItem2 getSelectedItem() {
        return selectedItem;
    }

    /**
     * Builds the menu in order: a header, Watch (id 1), a second header, Poster (id 2) when the
     * feature is on, Details (id 3) when the current programme has details, then the application's
     * extra actions. The listener handles ids 1, 2, 3, 300, 6 and 304 and ignores the rest.
     */
    public final void showActions(ChannelItem2 channel) {
        ActivityMain activity = (ActivityMain) getActivity();

        ArrayList<GuidedAction> actions = new ArrayList<>();

        actions.add(new GuidedAction.Builder(activity)
                .id(-9223372036854775804L)
                .title(getString(R.string.actions))
                .build());
        actions.add(new GuidedAction.Builder(activity)
                .id(1)
                .title(getString(R.string.watch))
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_epg_live))
                .build());

        actions.add(new GuidedAction.Builder(activity)
                .id(-9223372036854775804L)
                .title(getString(R.string.screens_select))
                .build());

        if (FeatureFlags.hasPosterScreen(activity)) {
            actions.add(new GuidedAction.Builder(activity)
                    .id(2)
                    .title(getString(R.string.screen_poster_card))
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.orb_epg_list))
                    .build());
        }

        // Finds the channel's programme at the configured EPG depth; loadDetails must run before
        // hasDetails is checked.
        EpgProgram currentEpgProgramme = ProgrammeTimeline.findProgram(channel.getChannel(), AppSettings.getEpgDepth(activity));

        if (FeatureFlags.hasEpgDetails(activity)
                && currentEpgProgramme != null) {
            currentEpgProgramme.loadDetails(activity);

            if (currentEpgProgramme.hasDetails()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(3)
                        .title(getString(R.string.screen_details))
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.orb_details))
                        .build());
            }
        }

        actions.addAll(ApplicationBase.getExtraActions(getActivity()));

        EpgGuidedStep epgGuidedStep = EpgGuidedStep.create(actions);
        epgGuidedStep.setChannel(channel.getChannel());

        epgGuidedStep.setOnActionListener(action -> {
            // Watch saves the list, resets focus, shows the time bar if enabled and the EPG, then
            // plays the channel.
            if (action.getId() == 1) {
                AppSettings.saveChannelList(activity, listType, listName, subList);
                activity.resetFocus();

                if (AppSettings.isTimeBarEnabled(getActivity())) {
                    getActivity().findViewById(R.id.time_main).setVisibility(View.VISIBLE);
                }

                activity.setEpgVisible(true, true);
                activity.playChannel(channel.getChannel());
            } else if (action.getId() == 2
                    && channel.getChannel() != null) {
                activity.stopPlayback();
                ActivityPoster.saveListArgs(listType, listName, subList);
                ActivityPoster.openPoster(activity,
                        channel.getChannel(), ActivityMain.getFlagValue(),
                        100,
                        2003);
            } else if (action.getId() == 3) {
                // Details also stops playback and saves the list before opening the EPG detail
                // poster.
                activity.stopPlayback();
                ActivityPoster.saveListArgs(listType, listName, subList);
                ActivityPoster.openPoster(activity, channel.getChannel(), ActivityMain.getFlagValue(), ActivityPoster.PosterType.EPGDETAIL);
            } else if (action.getId() == 300L) {
                activity.refreshData();
            } else if (action.getId() == 6L) {
                activity.openSearch();
            } else if (action.getId() == 304L) {
                ActivityMain.openSettingsScreen(activity);
            }
        });

        activity.showActionDialog(epgGuidedStep);

        // Removes focus from the current card while the dialog is shown.
        selectedView.clearFocus();
    }

    /**
     * Same as stopObserving, under the name the grid interface uses.
     */
    public void pauseGrid() {
        stopObserving();
    }

    /**
     * Passes the flag through, so only resumeGrid(true) rebinds the cards.
     */
    public void resumeGrid(boolean allChannels) {
        refreshItems(allChannels);
    }

    /**
     * Moves the selection to the last item as a side effect before returning the grid.
     */
    public View getFocusView() {
        return selectLastItem();
    }

    /**
     * Performs the focus handling, which may open a poster, rather than only reporting whether an
     * item is focused.
     */
    public boolean hasFocusedItem() {
        return handleFocus();
    }

    /**
     * Runs the back handling; it does not itself select position 0.
     */
    public boolean scrollToStart() {
        return handleBack();
    }
}
