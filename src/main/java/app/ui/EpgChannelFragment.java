/*
 * Shows one channel's programme schedule as a focusable list of rows, with date rows separating
 * the days, and fills a poster header with the selected programme. onCreateActions starts a load.
 * Its callback runs startActionsTask, whose background step builds the rows and stores the
 * programmes list; the post step then sets the rows, selects the playing or last focused row and
 * binds it. Row ids are indexes into programs, or -1 for date rows, and row lookups go through
 * that mapping. Focus changes in EpgActionsStylist bind programmes, with text and detail rows
 * filled by handler callbacks 700 ms later, and playback and the long-press menu report to the
 * host activity through ItemActionListener.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import androidx.lifecycle.Observer;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.DiffCallback;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.leanback.widget.VerticalGridView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.transition.TransitionInflater;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.ui.activities.ActivityPoster;
import team.halvatv.android.stb.atvcenter.daily.R;

public class EpgChannelFragment extends PosterFragment {

    /**
     * Theme colours resolved once in onCreate; onBindViewHolder uses them to paint date rows,
     * ordinary rows and the playing row differently.
     */
    public int dateColor;
    public int titleColor;
    public int descriptionColor;
    public int liveColor;
    public int iconTint;

    /**
     * Each icon is loaded once and the same instance is put on the rows. onBindViewHolder and the
     * time observer tell a row's state by reference comparison (==), so loading a fresh drawable
     * here would make those checks fail.
     */
    public Drawable liveIcon;
    public Drawable catchupIcon;
    public Drawable catchupNoActiveIcon;
    public Drawable alertIcon;

    /**
     * Inflated into the background root by onCreateView; showNumber, hideNumber and resetNumber
     * dereference it, so they need that view to exist.
     */
    public TextView numberView;

    public Handler handler;
    public ItemActionListener actionListener;

    /**
     * The channel whose schedule is shown. It is set from the "virtchannel" argument in
     * onCreateActions, and on time ticks it is replaced by the matching entry in ChannelsLiveData,
     * falling back to the argument when no match is found.
     */
    public SourceInfo selectedCard;
    /**
     * Started once in onCreate, it watches the time offset for as long as the fragment lives.
     */
    public Observer<Long> timeListener;

    /**
     * Programmes of the last completed load, assigned at the end of the background step; a row id
     * of i refers to programs.get(i). It is null until the first load finishes, which programAt
     * allows for.
     */
    public ArrayList<EpgProgram> programs;

    /**
     * While true, the right key does not open details and the left key first rebinds the
     * selection. It is raised whenever a row gains focus or a date row is bound, and focusRunnable
     * drops it 200 ms later, so a key pressed right after focus moves is handled differently.
     */
    public boolean focusLocked = true;
    /**
     * An action position, not a programme index: the row airing at closeTime. The background step
     * overwrites it and onPostExecute moves it off a date row. The default 1 points at the first
     * row after the leading date row.
     */
    public int playingIndex = 1; // first cell is date
    /**
     * Set from the second focus event onward; after a background reload the row whose time range
     * holds its start is reselected, so the list does not jump back to the playing row.
     */
    public EpgProgram lastFocusedProgram = null;
    public ImageCarousel logoLoader;

    /**
     * Raised by channel list changes and by the playing programme ending. The time observer then
     * posts loadRunnable, provided loadPending is set, and lowers the flag.
     */
    public boolean needsReload = true;
    /**
     * Both retry themselves while the fragment is not added, loadRunnable every 200 ms and
     * retryLoadRunnable every 500 ms; earlier posts are removed before each new one, so at most
     * one of each is queued.
     */
    public Runnable loadRunnable = this::loadProgramsAsync;
    public Runnable retryLoadRunnable = this::loadPrograms;
    /**
     * The programme a delayed bind targets. pendingRunnable reads it when it runs, so a later
     * assignment replaces the earlier target; onAnimateItemFocused also compares against its start
     * time to skip rebinding the same programme.
     */
    public EpgProgram pendingProgram = null;
    /**
     * The programme last applied to the header. titleRunnable, detailRowRunnable and cycleLanguage
     * read it at run time, so the delayed text matches the latest bind rather than the one that
     * scheduled it.
     */
    public EpgProgram currentProgram = null;
    public Runnable pendingRunnable = () -> bindProgram(pendingProgram);
    public Runnable titleRunnable = () -> showTitle(currentProgram.getDescription(), currentProgram.getBadge());
    public Runnable detailRowRunnable = () -> {
        setRows(DetailRowBuilder.buildTagItems(getContext(), currentProgram));
        updateEllipsisState();
    };
    public Runnable focusRunnable = () -> focusLocked = false;
    /**
     * Posted 1000 ms after onCreateActions; the isAdded check drops the call if the fragment has
     * been removed by then.
     */
    public Runnable logoRunnable = new Runnable() {
        @Override
        public void run() {

            if (!isAdded()) {
                return;
            }

            if (logoLoader != null && selectedCard != null) {
                logoLoader.setSourceInfo(selectedCard);
            }
        }
    };

    /**
     * The host must implement ItemActionListener; any other host fails here with a message naming
     * it, rather than later on the first play.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        try {
            actionListener = (ItemActionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ItemActionListener");
        }
    }

    /**
     * Set by a first, non-previous build. While it is set, each post step starts another async
     * load, and only the post step of a previous-mode load clears it. The time observer only
     * reloads while it is set.
     */
    public boolean loadPending = false;
    public String language = "";
    /**
     * Raised by showActionMenu for 300 ms so the enter key release that follows a long press does
     * not also start playback through the row key listener.
     */
    public boolean actionLocked = false;
    /**
     * Kept so onDestroy can cancel a build that is still running.
     */
    public AsyncTask<Void, Void, List<GuidedAction>> actionsTask;

    /**
     * Resolves colours and icons, creates the handler and registers three observers on this
     * fragment's lifecycle: the reload check on time ticks, the channel-list flag and the live-row
     * refresh.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity context = getActivity();
        dateColor = ThemeHelper.getColor(context, R.attr.colorEpgChoiceActionDateDelimeter, R.color.white_soft);
        titleColor = ThemeHelper.getColor(context, R.attr.colorEpgChoiceActionTitle, R.color.white_soft);
        descriptionColor = ThemeHelper.getColor(context, R.attr.colorEpgChoiceActionDescription, R.color.white_soft);
        liveColor = ThemeHelper.getColor(context, R.attr.colorEpgChoiceActionLive, R.color.base_highlight);
        iconTint = ContextCompat.getColor(context, R.color.white_soft);

        liveIcon = AppCompatResources.getDrawable(context, R.drawable.ic_epg_live);
        alertIcon = AppCompatResources.getDrawable(context, R.drawable.ic_epg_alert);
        catchupIcon = AppCompatResources.getDrawable(context, R.drawable.ic_epg_catchup);
        catchupNoActiveIcon = AppCompatResources.getDrawable(context, R.drawable.ic_epg_catchup_noactive);

        getActivity().getResources().getDimensionPixelSize(R.dimen.epgchannel_chevron_size);
        handler = new Handler();

        if (isAdded() && getContext() != null && getActivity() != null) {
            // Calling timeListener only registers the inner observer; it is invoked once with null
            // just below, so the reload check runs on each time offset change from then on. The
            // inner lambda re-checks attachment because ticks can arrive after the fragment has
            // left its activity.
            timeListener = tick -> TimeOffsetLiveData.getInstance().observe(this, (offset) -> {
                if (!isAdded() || getContext() == null || getActivity() == null) {
                    return;
                }

                if (selectedCard != null) {
                    selectedCard = ChannelsLiveData.getInstance().findChannel(selectedCard.getSourceId(), selectedCard.getKey(), selectedCard.getGroup());
                }

                if (selectedCard == null) {
                    selectedCard = (SourceInfo) getArguments().getSerializable("virtchannel");
                }

                // Converts the playing action position into a programme index by reading that
                // row's id, so every date row before it is accounted for. The result is null when
                // nothing has loaded yet.
                EpgProgram program = getActions() != null && playingIndex >= 0 && playingIndex < getActions().size()
                        ? programAt((int) getActions().get(playingIndex).getId()) : null;

                // The playing programme has ended, so row icons and the playing row are stale and
                // a reload is due.
                if (program != null && !needsReload && program.getEndTime() < ApplicationBase.getNow()) {
                    needsReload = true;
                }

                // The load is posted rather than run, and earlier posts are removed, so several
                // ticks in a row cause a single load. needsReload is cleared only when a load is
                // actually scheduled.
                if (needsReload && selectedCard != null && loadPending) {

                    handler.removeCallbacks(loadRunnable);
                    handler.post(loadRunnable);

                    needsReload = false;
                }
            });
            timeListener.onChanged(null);
        }

        // Any change in the channel list marks the schedule for reload on the next tick.
        ChannelsLiveData.getInstance().observe(this, (channels) -> needsReload = true);
        // On each time change, redraws the first row carrying liveIcon so onBindViewHolder
        // recomputes its remaining time when it is the playing row. Only that one row is
        // refreshed.
        TimeOffsetLiveData.getInstance().observe(this, new Observer<Long>() {
            @Override
            public void onChanged(@Nullable Long now) {
                if (getActions() == null || getActions().isEmpty()) {
                    return;
                }

                for (GuidedAction action : getActions()) {
                    if (action.getIcon() == liveIcon) {
                        notifyActionChanged(findActionPositionById(action.getId()));
                        return;
                    }
                }
            }
        });
    }

    /**
     * Static forwarders used by EpgActionsStylist; each calls the instance method of the same name
     * on the given fragment.
     */
    public static void refreshSelectedProgram(EpgChannelFragment fragment) {
        fragment.refreshSelectedProgram();
    }

    public static void bindProgram(EpgChannelFragment fragment, EpgProgram program) {
        fragment.bindProgram(program);
    }

    public static void showActionMenu(EpgChannelFragment itemViewHolder, EpgProgram program, String title) {
        itemViewHolder.showActionMenu(program, title);
    }

    /**
     * Stores the channel under "virtchannel" and the flag under "id_playing"; openDetails passes
     * that flag on to the details fragment. Transitions are set only on Lollipop and later.
     */
    public static EpgChannelFragment newInstance(@NonNull Activity context, SourceInfo selectedCard, boolean withFailure) {
        EpgChannelFragment fragment = new EpgChannelFragment();
        Bundle args = new Bundle();
        args.putSerializable("virtchannel", selectedCard);
        args.putBoolean("id_playing", withFailure);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            fragment.setSharedElementEnterTransition(new DetailsTransition());
            fragment.setEnterTransition(TransitionInflater.from(context).inflateTransition(android.R.transition.fade));
        }
        fragment.setArguments(args);
        return fragment;
    }

    public void hideNumber() {
        numberView.setVisibility(View.GONE);
    }

    public void resetNumber() {
        hideNumber();
    }

    public boolean handleKey(@NonNull KeyEvent keyEvent) {
        return handleKeyEvent(keyEvent);
    }

    /**
     * Back first returns focus from the description or the rows to the programme list; only then
     * may the screen close.
     */
    public boolean handleBack() {
        if (isContentFocused() || isRowsFocused()) {
            resetFocus();
            return true;
        }
        return false;
    }

    /**
     * Hands the channel and programme to the host listener without the time checks that the row
     * key listener and the action menu apply.
     */
    public void playProgram(EpgProgram program) {
        actionListener.onItemSelected(selectedCard, program);
    }

    /**
     * Shows the programme's text under the title; applyProgram has already put the badge on the
     * poster.
     */
    public void showTitle(CharSequence text, Badge badge) {
        setDescription(String.valueOf(text));
    }

    /**
     * The label is upper-cased and is visible only when it is non-empty and the current programme
     * has at least two translations; with a null currentProgram it is hidden.
     */
    public void setLanguageLabel(String language) {
        subtitle2View.setText(TextUtils.isEmpty(language) ? "" : language.toUpperCase());
        subtitle2View.setVisibility(TextUtils.isEmpty(language) || currentProgram == null
                || currentProgram.getTranslations().size() < 2 ? View.GONE : View.VISIBLE);
    }

    /**
     * Clears what the previous programme left in the header.
     */
    public void resetInfo() {
        subtitleView.setText("");
        subtitleView.setVisibility(View.VISIBLE);
        infoView.setVisibility(View.GONE);
        ageLimitContainer.removeAllViews();
        ageLimitContainer.setVisibility(View.GONE);
        getMoreView().setVisibility(View.GONE);
    }

    /**
     * Binds the selected row immediately, cancelling any delayed pending bind. The guard keeps the
     * position inside the action list. A date row binds an empty EpgProgram, which clears the header.
     */
    public final void refreshSelectedProgram() {
        // Both bounds are checked because the selection can be -1 or point past a list that was
        // just replaced.
        if (getActions().size() > getSelectedActionPosition() && getSelectedActionPosition() > -1) {
            int programIndex = (int) getActions().get(getSelectedActionPosition()).getId();
            EpgProgram program = programAt(programIndex);

            // programAt returns null for -1, so without this a date row would bind nothing and
            // leave the previous programme in the header.
            if (programIndex == -1) {
                program = new EpgProgram();
            }

            if (program != null) {
                focusLocked = false;
                pendingProgram = program;
                handler.removeCallbacks(pendingRunnable);
                bindProgram(pendingProgram);
            }
        }
    }

    public boolean reloadFlag;

    /**
     * Goes through the duplicate check in applyProgram; callers that must redraw the same
     * programme call applyProgram with false instead.
     */
    public final void bindProgram(EpgProgram program) {
        applyProgram(program, true);
    }

    /**
     * Returns early while detached or without a stylist, and for a null programme, so callers may
     * pass programAt results unchecked. The poster, age view, flags and time label are set at
     * once, while the text and detail rows follow 700 ms later through the handler.
     */
    public final void applyProgram(EpgProgram program, boolean debounceSource) {
        if (!isAdded() || isDetached() || isRemoving() || getContext() == null || getGuidedActionsStylist() == null || program == null) return;

        // Skips the rebind when the same programme, matched by start time and by case-insensitive
        // title and description, is already shown; the non-empty subtitle check makes a header
        // cleared by resetInfo count as not shown. With debounceSource false the programme is
        // reapplied.
        if (currentProgram != null && debounceSource && currentProgram.getStartTime().equals(program.getStartTime()) && currentProgram.getTitle().equalsIgnoreCase(program.getTitle())
                && currentProgram.getDescription().equalsIgnoreCase(program.getDescription()) && !TextUtils.isEmpty(subtitleView.getText())) {
            return;
        }
        currentProgram = program;

        resetInfo();

        // The text is cleared now and titleRunnable fills it 700 ms later. Removing earlier posts
        // means that when the selection moves through several rows within 700 ms, only the last
        // one's text is set.
        final CharSequence dumbTitle = "";
        showTitle(dumbTitle, program.getBadge());

        handler.removeCallbacks(titleRunnable);
        handler.postDelayed(titleRunnable, 700);

        handler.removeCallbacks(detailRowRunnable);
        handler.postDelayed(detailRowRunnable, 700);

        setPoster(program.getPosterUrl(), program.getBadge());

        final View ageLimitView = program.buildView(getContext(), ageLimitContainer, (int) getTitleView().getTextSize());
        setAgeLimitView(ageLimitView);

        subtitleView.setText(program.getSubtitle());

        List<GuidedAction> _a = getActions();
        // For a selected date row the subtitle is replaced by the row's date label and focusLocked
        // is raised.
        if (_a != null && getGuidedActionsStylist().getActionsGridView() != null && getSelectedActionPosition() != -1) {
            GuidedAction action = _a.get(getSelectedActionPosition());
            if (action.getId() == -1) {
                focusLocked = true;
                subtitleView.setText(action.getTitle());
            }
        }

        setLiveVisible(program.isLive());

        setNewVisible(program.isPremiere());
        setPeriodVisible(program.isPeriodic());

        setTitle(program.getTitle());
        setTranslateVisible(program.getTranslations().size() > 1 && !program.hasNoData());

        // Only programmes with data get the "more" marker and a long-press menu on the content;
        // the listener captures this programme.
        if (!program.hasNoData()) {
            getMoreView().setVisibility(View.VISIBLE);
            getContentView().setOnLongClickListener(dummyView -> {
                showActionMenu(program, program.getTitle());
                return true;
            });
        }

        if (!program.getTimeLabel().isEmpty()) {
            setInfoText(program.getTimeLabel());
        }
        setLanguageLabel(program.lang);

        updateDescriptionLines();
        updateEllipsisState();
    }

    /**
     * Each call made while unlocked re-posts focusRunnable. Details open only after a
     * previous-mode load has finished (reloadFlag), with the selection unlocked, the feature
     * enabled, and the selected row a programme whose hasNext was set during the build.
     */
    public boolean openDetailsIfAllowed() {
        if (!focusLocked) {
            handler.removeCallbacks(focusRunnable);
            handler.postDelayed(focusRunnable, 200);
        }

        if (!reloadFlag || focusLocked || !FeatureFlags.isEnabledFor(getActivity())) {
            return false;
        }

        int selectedPosition = getSelectedActionPosition();

        if (selectedPosition < 0 || selectedPosition >= getActions().size()) {
            return false;
        }

        GuidedAction selectedAction = getActions().get(selectedPosition);
        int programIndex = (int) selectedAction.getId();
        // hasNext is true only for rows built in split mode by a previous-mode load with the
        // feature enabled and data present, so this one check covers all of those conditions.
        if (programIndex >= 0 && selectedAction.hasNext() && programs.size() > programIndex) {
            openDetails(programs.get(programIndex));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds rows in non-previous mode; while the fragment is not added it retries every 500 ms.
     */
    public void loadPrograms() {
        if (!isAdded()) {
            handler.removeCallbacks(retryLoadRunnable);
            handler.postDelayed(retryLoadRunnable, 500);
        } else {
            ProgrammeTimeline.load(selectedCard, (timeNow, loaded) -> startActionsTask(false, timeNow, loaded));
        }
    }

    /**
     * Steps to the next translation and wraps around. Example with translations [en, fi, sv]: from
     * fi (index 1) it picks sv; from sv (index 2) index 3 is out of range, so en; a language not
     * in the list also gives en. Needs a non-null currentProgram with at least one translation;
     * the action menu offers it only with two or more.
     */
    public final void cycleLanguage() {
        if (language.isEmpty()) {
            language = currentProgram.lang;
        }
        int languageIndex = currentProgram.getTranslations().indexOf(language);
        int languagesSize = currentProgram.getTranslations().size();

        int nextLanguageIndex = languageIndex + 1;
        if (languagesSize > nextLanguageIndex && languageIndex != -1) {
            language = currentProgram.getTranslations().get(nextLanguageIndex);
        } else {
            language = currentProgram.getTranslations().get(0);
        }
        // The programme is reapplied with the duplicate check off, since the same programme would
        // otherwise be skipped.
        currentProgram.setLang(language);
        applyProgram(currentProgram, false);
    }

    /**
     * Up and down move focus and scroll. Left and right jump between date rows while one is
     * selected; otherwise they move focus, or for the right key on the list, try opening details.
     * Other keys return false.
     */
    public boolean handleKeyEvent(@NonNull KeyEvent keyEvent) {
        boolean result = false;
        boolean isTimeDelimeterSelected = getActions() != null && getSelectedActionPosition() != -1 && getActions().get(getSelectedActionPosition()).getId() == -1;
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                result = moveFocusUp();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                result = scrollContentDown();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (isTimeDelimeterSelected) {
                    result = moveToDivider(false);
                } else if (focusLocked) {
                    refreshSelectedProgram();
                    focusLocked = false;
                    handler.postDelayed(this::moveFocusLeft, 100);
                    result = true;
                } else {
                    result = moveFocusLeft();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (isTimeDelimeterSelected) {
                    result = moveToDivider(true);
                } else if (isContentFocused() || isRowsFocused() || isExpanded() || !isActionsFocused()) {
                    result = moveFocusRight();
                } else {
                    result = openDetailsIfAllowed();
                }
                break;
        }
        return result;

    }

    /**
     * Selects the nearest date row after or before the selection, depending on toNext, and binds
     * an empty EpgProgram 700 ms later. Returns false when there is no such row in that direction.
     */
    public final boolean moveToDivider(boolean toNext) {
        if (getActions() == null || getSelectedActionPosition() == -1) {
            return false;
        }
        if (toNext) {
            for (int i = getSelectedActionPosition() + 1; i < getActions().size(); i++) {
                GuidedAction action = getActions().get(i);
                if (action.getId() == -1) {
                    setSelectedActionPosition(i);
                    pendingProgram = new EpgProgram();
                    handler.removeCallbacks(pendingRunnable);
                    handler.postDelayed(pendingRunnable, 700);
                    return true;
                }
            }
        } else {
            for (int i = getSelectedActionPosition() - 1; i >= 0; i--) {
                GuidedAction action = getActions().get(i);
                if (action.getId() == -1) {
                    setSelectedActionPosition(i);
                    pendingProgram = new EpgProgram();
                    handler.removeCallbacks(pendingRunnable);
                    handler.postDelayed(pendingRunnable, 700);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The list starts empty here and is filled by the load's post step. reloadFlag is lowered so
     * details cannot open until a previous-mode load completes again, and the handler is created
     * if it is still null.
     */
    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        reloadFlag = false;
        selectedCard = (SourceInfo) getArguments().getSerializable("virtchannel");

        if (handler == null) {
            handler = new Handler();
        }

        handler.removeCallbacks(logoRunnable);
        handler.postDelayed(logoRunnable, 1000);
        loadPrograms();
    }

    /**
     * Reloads in previous mode with the load mode from AppSettings; retries every 200 ms while the
     * fragment is not added.
     */
    public void loadProgramsAsync() {
        if (!isAdded()) {
            handler.removeCallbacks(loadRunnable);
            handler.postDelayed(loadRunnable, 200);
        } else {
            ProgrammeTimeline.load(selectedCard, AppSettings.getEpgLoadMode(getContext()), (timeNow, loaded) -> startActionsTask(true, timeNow, loaded));
        }
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        return new EpgChannelFragment.EpgActionsStylist();
    }

    /**
     * Adds the channel number overlay into the leanback background root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        FrameLayout backgroundRoot = view.findViewById(androidx.leanback.app.R.id.guidedstep_background_view_root);
        getActivity().getLayoutInflater().inflate(R.layout.activity_epgchannel_number, backgroundRoot, true);

        numberView = backgroundRoot.findViewById(R.id.number);
        FontApplier.applyFont(numberView, FontApplier.FontStyle.condenced_regular);

        getResources().getInteger(R.integer.duration_epgchannel_enter);
        if (getArguments() != null && getArguments().getBoolean("id_playing")) {
            getResources().getInteger(R.integer.duration_epgchannel_isplaying_additional);
            getResources().getInteger(R.integer.duration_epgchannel_enter);
        }
        return view;
    }

    /**
     * Row renderer for the schedule list: a custom item layout, date row and playing row styling,
     * and the focus handling that binds the header.
     */
    public class EpgActionsStylist extends GuidedActionsStylist {
        /**
         * lastSelectedPosition is the selection at the previous focus event; hasPreviousFocus
         * keeps the first focus event from setting lastFocusedProgram; chevronSize is 18 dp
         * converted to pixels.
         */
        public int lastSelectedPosition = 0;
        public int titleTextSize;
        public boolean hasPreviousFocus = false;
        public MarqueeController titleMarquee = new MarqueeController();
        public int chevronSize;

        public EpgActionsStylist() {
            chevronSize = AndroidUtils.dpToPx(ApplicationBase.getAppContext(), 18.0f);
        }

        @Override
        public int onProvideItemLayoutId() {
            return R.layout.epg_channel_actionitem;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            ViewHolder vh = super.onCreateViewHolder(parent);

            ImageView chevron = vh.getChevronView();
            ViewGroup.LayoutParams chevronParams = chevron.getLayoutParams();
            // The chevron is sized on creation and again on each bind; the layout params are
            // changed in place.
            chevronParams.width = chevronParams.height = chevronSize;
            return vh;
        }

        /**
         * Called both when a row gains focus and when it loses it. Gaining focus raises
         * focusLocked for 200 ms, binds the row's programme unless it has the same start time as
         * pendingProgram, and installs the row's long-press and enter handlers. The title marquee
         * starts on focus and pauses on loss.
         */
        @Override
        public void onAnimateItemFocused(ViewHolder vh, boolean focused) {
            int activePosition = getSelectedActionPosition();

            if (focused) {
                focusLocked = true;
                handler.removeCallbacks(focusRunnable);
                handler.postDelayed(focusRunnable, 200);
            } else if (pendingProgram != null && lastSelectedPosition != activePosition) {
                language = "";
                pendingProgram.prepare(getContext());
            }
            lastSelectedPosition = getSelectedActionPosition();

            if (activePosition >= 0 && activePosition < getActions().size()) {
                GuidedAction action = getActions().get(activePosition);
                int index = (int) action.getId();
                final EpgProgram program = index == -1 ? new EpgProgram() : programAt(index);
                if (program != null) {
                    if (focused) {
                        // The first focus after the stylist is created is skipped, so
                        // lastFocusedProgram only tracks later moves.
                        if (hasPreviousFocus) {
                            lastFocusedProgram = program;
                        }
                        hasPreviousFocus = true;
                    }

                    // Programmes are matched by start time only.
                    boolean equalPrograms = false;
                    if (pendingProgram != null) {
                        equalPrograms = pendingProgram.getStartTime().equals(program.getStartTime());
                    }

                    if (focused && !equalPrograms) {
                        pendingProgram = program;
                        pendingProgram.prepare(requireContext());
                        bindProgram(EpgChannelFragment.this, pendingProgram);
                    }

                    if (!equalPrograms) {
                        TextView titleView = vh.itemView.findViewById(R.id.title_real);
                        titleMarquee.attach(titleView);

                        if (focused) {
                            titleMarquee.start();
                        } else {
                            titleMarquee.pause();
                        }
                    }
                }
                if (focused && vh.itemView != null) {
                    vh.itemView.setOnLongClickListener(view -> {
                        showActionMenu(EpgChannelFragment.this, pendingProgram, action.getTitle().toString());
                        return true;
                    });

                    // On release of enter or centre over an enabled programme row, plays when the
                    // programme is past or airing now. The archive check decides between handing
                    // over the programme and handing over the channel alone. Returning false lets
                    // the event continue to other handlers.
                    vh.itemView.setOnKeyListener((view, keyCode, event) -> {
                        if (action.isEnabled() && event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)
                                && !actionLocked && view.isFocused() && index > -1) {
                            long now = ApplicationBase.getNow();
                            final EpgProgram program_ = programAt(index);
                            // Past programmes need selectedCard non-null; airing ones are accepted
                            // regardless. Example: a programme ending at 20:00 with now at 20:30
                            // is past, and one running 20:00 to 21:00 is airing.
                            if (program_ != null &&
                                    ((selectedCard != null && now > program_.getEndTime()) || (now > program_.getStartTime() && now < program_.getEndTime()))
                                    ) {
                                AppSettings.recordPlayback(getContext(), ActivityPoster.lastPosition, ActivityPoster.lastTag, ActivityPoster.lastValue);

                                // The seconds since the programme ended are passed to
                                // hasArchiveSince; for an airing programme that difference is
                                // negative.
                                if (selectedCard.hasArchiveSince(DateTimeUtils.toSeconds(now - program_.getEndTime()))) {
                                    actionListener.onItemSelected(selectedCard, program_);
                                } else {
                                    actionListener.onItemSelected(selectedCard);
                                }
                            }
                        }
                        return false;
                    });
                }
            }
        }

        /**
         * Restyles a recycled row from scratch: alpha, chevron, badges and the translation icon
         * are reset first, then set by row kind (id -2, date row -1, programme row) and by whether
         * it is the playing row.
         */
        @Override
        public void onBindViewHolder(ViewHolder vh, GuidedAction action) {
            super.onBindViewHolder(vh, action);

            FrameLayout programInfoContainer = vh.itemView.findViewById(R.id.agelimit_container);
            TextView liveView = vh.itemView.findViewById(R.id.guidedactions_live);
            TextView premiereView = vh.itemView.findViewById(R.id.guidedactions_premiere);
            TextView serialView = vh.itemView.findViewById(R.id.guidedactions_serial);
            View repeatView = vh.itemView.findViewById(R.id.guidedactions_regular);
            View moreView = vh.itemView.findViewById(R.id.epg_more);
            ImageView languageView = vh.itemView.findViewById(R.id.epg_lang);
            ImageView iconView = vh.getIconView();
            TextView titleView = vh.itemView.findViewById(R.id.title_real);
            TextView subTitleView = vh.itemView.findViewById(androidx.leanback.app.R.id.guidedactions_item_description);
            TextView leftTimeView = vh.itemView.findViewById(R.id.left_time);

            titleView.setSingleLine();
            titleView.setMaxLines(1);
            ImageView chevronView = vh.getChevronView();
            chevronView.setImageDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_rigth_action));
            ViewGroup.LayoutParams chevronParams = chevronView.getLayoutParams();
            chevronParams.width = chevronParams.height = chevronSize;

            titleView.setAlpha(1.0f);
            subTitleView.setAlpha(1.0f);
            leftTimeView.setAlpha(1.0f);
            iconView.setAlpha(1.0f);

            // inputType 555 is set in the background build on rows whose programme has more than
            // one translation and has data; such rows show the language icon.
            if (action.getInputType() == 555) {
                languageView.setVisibility(View.VISIBLE);
                languageView.setAlpha(0.7f);
            } else {
                languageView.setVisibility(View.GONE);
            }

            boolean hadRegular = false;
            boolean hadLive = false;
            boolean hadPremiere = false;
            View contentView = null;
            EpgProgram program = null;

            // Rows with id -2 are drawn as centred, non-focusable labels in the date colour.
            if (action.getId() == -2) {
                titleView.setPaintFlags(titleView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                vh.itemView.setFocusable(false);
                titleView.setTextColor(dateColor);
                subTitleView.setTextColor(dateColor);
            } else if (action.getId() == -1) { // date delimiter
                ImageView mIconView = vh.itemView.findViewById(androidx.leanback.app.R.id.guidedactions_item_icon);
                ImageView mCheverhonView = vh.itemView.findViewById(androidx.leanback.app.R.id.guidedactions_item_chevron);
                mIconView.setTranslationX(requireContext().getResources().getDimensionPixelSize(androidx.leanback.R.dimen.lb_search_bar_items_margin_start));
                mCheverhonView.setTranslationX(-(requireContext().getResources().getDimensionPixelSize(androidx.leanback.R.dimen.lb_search_bar_items_margin_start) - requireContext().getResources().getDimensionPixelSize(R.dimen.base_internal_padding_big)));
                moreView.setTranslationX(-requireContext().getResources().getDimensionPixelSize(androidx.leanback.R.dimen.lb_search_bar_items_margin_start));

                // The date row's arrow shows when another date row follows it before the final
                // position.
                boolean showTriangle = false;
                for (int i = getActions().indexOf(action) + 1; i < getActions().size() - 1; i++) {
                    if (getActions().get(i).getId() == -1) {
                        showTriangle = true;
                        break;
                    }
                }

                mCheverhonView.setVisibility(showTriangle ? View.VISIBLE : View.INVISIBLE);
                mIconView.setVisibility(mIconView.getVisibility() == View.GONE ? View.INVISIBLE : View.VISIBLE);
                titleView.setPaintFlags(titleView.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
                titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                titleView.setGravity(Gravity.CENTER);
                subTitleView.setVisibility(View.GONE);
                leftTimeView.setVisibility(View.GONE);
                vh.itemView.setFocusable(true);
                titleView.setTextColor(dateColor);
                subTitleView.setTextColor(dateColor);
            } else {
                ImageView mIconView = vh.itemView.findViewById(androidx.leanback.app.R.id.guidedactions_item_icon);
                ImageView mCheverhonView = vh.itemView.findViewById(androidx.leanback.app.R.id.guidedactions_item_chevron);
                mIconView.setTranslationX(0);
                mCheverhonView.setTranslationX(0);
                moreView.setTranslationX(0);
                titleView.setPaintFlags(titleView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                titleView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                subTitleView.setGravity(Gravity.LEFT);
                vh.itemView.setFocusable(true);
                titleView.setTextColor(titleColor);
                subTitleView.setTextColor(descriptionColor);
                leftTimeView.setTextColor(descriptionColor);

                // The id indexes programs; the size check keeps a row id from reading past the end
                // of the current list.
                if (action.getId() != -1 && programs.size() > (int) action.getId()) {
                    program = programs.get((int) action.getId());
                    contentView = program.buildView(getActivity(), programInfoContainer, titleTextSize);
                    hadLive = program.isLive();
                    hadPremiere = program.isPremiere();
                    hadRegular = program.isPeriodic();
                }
            }

            liveView.setVisibility(hadLive ? View.VISIBLE : View.GONE);
            serialView.setVisibility(View.GONE);
            premiereView.setVisibility(hadPremiere ? View.VISIBLE : View.GONE);
            repeatView.setVisibility(hadRegular ? View.VISIBLE : View.GONE);

            programInfoContainer.removeAllViews();
            if (contentView != null) {
                programInfoContainer.addView(contentView);
                programInfoContainer.setVisibility(View.VISIBLE);
            } else {
                programInfoContainer.setVisibility(View.GONE);
            }

            // A row is treated as playing when its id equals the id of the row at playingIndex,
            // read from a copy of the list.
            ArrayList<GuidedAction> actions = getActions() != null ? new ArrayList<>(getActions()) : new ArrayList<>();
            int toCompare = playingIndex;
            if (toCompare != -1 && toCompare < actions.size() && action.getId() == actions.get(playingIndex).getId()) {

                titleView.setTextColor(liveColor);
                if (action.getIcon() == catchupNoActiveIcon || action.getIcon() == catchupIcon) {
                    iconView.setImageDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_epg_catchup_focus));
                } else if (action.getIcon() == liveIcon) {
                    iconView.setImageDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_epg_live_focus));
                }

                subTitleView.setTextColor(titleColor);
                leftTimeView.setTextColor(liveColor);
                languageView.setColorFilter(liveColor);
                languageView.setAlpha(1.0f);
                if (program != null) {
                    // Remaining time of the playing programme in seconds. Example: 20:00 to 21:00
                    // is 3600000 ms; at 20:15 the elapsed part is 900000 ms, so 2700000 ms, or
                    // 2700 s, is formatted. Elapsed time comes from closeTime, so the channel
                    // being played uses its playback time.
                    int time = (int) (program.getEndTime() - program.getStartTime());
                    int time_before = (int)(closeTime(ApplicationBase.getNow()) - program.getStartTime());
                    leftTimeView.setText(DateTimeUtils.formatRemaining((long)(time - time_before) / 1000));
                    if (!leftTimeView.getText().toString().isEmpty() && subTitleView.getVisibility() == View.VISIBLE) {
                        leftTimeView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                iconView.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
                languageView.setColorFilter(descriptionColor);
                leftTimeView.setTextColor(descriptionColor);
                subTitleView.setTextColor(descriptionColor);
                languageView.setAlpha(0.7f);

                // Future rows (alertIcon) and disabled rows past the catch-up window are dimmed to
                // 45%.
                if (action.getIcon() == alertIcon || (action.getIcon() == catchupNoActiveIcon && !action.isEnabled())) {
                    titleView.setAlpha(0.45f);
                    subTitleView.setAlpha(0.45f);
                    leftTimeView.setAlpha(0.45f);
                    iconView.setAlpha(0.45f);
                    if (action.hasNext())
                        chevronView.setAlpha(1.0f);
                }

                if (program != null) {
                    long time = program.getEndTime() - program.getStartTime();
                    // Non-playing rows show the programme's length instead, e.g. 45 minutes
                    // becomes 2700 seconds.
                    leftTimeView.setText(DateTimeUtils.formatDuration(time / 1000));
                    if (!leftTimeView.getText().toString().isEmpty() && subTitleView.getVisibility() == View.VISIBLE) {
                        leftTimeView.setVisibility(View.VISIBLE);
                    }
                }
            }

            FontApplier.applyFont(premiereView, FontApplier.FontStyle.condenced_regular);
            FontApplier.applyFont(serialView, FontApplier.FontStyle.condenced_regular);
            FontApplier.applyFont(repeatView, FontApplier.FontStyle.condenced_regular);
            FontApplier.applyBoldFont(titleView);
            FontApplier.applyLightFont(subTitleView);
            FontApplier.applyLightFont(leftTimeView);

            titleView.setText(action.getTitle());

            if (action.getDescription() != null) {
                subTitleView.setText(
                        AppSettings.isDescUpperCase(getContext()) ? action.getDescription().toString().toUpperCase() : action.getDescription()
                );

                // When there is time text, the subtitle is replaced by the description followed by
                // a bullet, so the row reads time range, bullet, then the time text.
                if (!leftTimeView.getText().toString().isEmpty()) {
                    subTitleView.setText(action.getDescription() + " • " );
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                subTitleView.setLetterSpacing(0.1f);
                leftTimeView.setLetterSpacing(0.1f);
            }
        }

        /**
         * Builds the list header: channel logo and name, capability icons from AppSettings, and a
         * top padding of the header height so the first row sits below it.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container) {
            titleTextSize = getResources().getDimensionPixelOffset(R.dimen.epgchannel_action_title_text);

            View view = super.onCreateView(inflater, container);

            View headerContainer = getActivity().getLayoutInflater().inflate(R.layout.title_epgchannels_actions, (ViewGroup) view, true);

            ImageView logo = headerContainer.findViewById(androidx.leanback.app.R.id.logo);
            TextView channelName = headerContainer.findViewById(R.id.channel_name);

            headerContainer.findViewById(R.id.has_catchup).setVisibility(AppSettings.hasCatchup(view.getContext(), selectedCard) ? View.VISIBLE : View.GONE);
            headerContainer.findViewById(R.id.has_audiotrack).setVisibility(AppSettings.hasAudioTracks(view.getContext(), selectedCard) ? View.VISIBLE : View.GONE);
            headerContainer.findViewById(R.id.has_parentcontrol).setVisibility(AppSettings.hasParentControl(view.getContext(), selectedCard) ? View.VISIBLE : View.GONE);
            headerContainer.findViewById(R.id.has_subtitle).setVisibility(AppSettings.hasSubtitle(view.getContext(), selectedCard) ? View.VISIBLE : View.GONE);
            headerContainer.findViewById(R.id.has_teletext).setVisibility(AppSettings.hasTeletext(view.getContext(), selectedCard) ? View.VISIBLE : View.GONE);
            headerContainer.findViewById(R.id.has_action).setVisibility(AppSettings.hasAction(view.getContext(), selectedCard) ? View.VISIBLE : View.GONE);
            headerContainer.findViewById(R.id.has_ads).setVisibility(AppSettings.hasAds(view.getContext(), selectedCard) ? View.VISIBLE : View.GONE);

            VerticalGridView listView = view.findViewById(androidx.leanback.app.R.id.guidedactions_list);
            listView.setWindowAlignmentOffset(getResources().getDimensionPixelSize(R.dimen.epgchannel_action_vertical_selection_offset));
            listView.setPadding(
                listView.getPaddingLeft(),
                getResources().getDimensionPixelSize(R.dimen.epgchannel_action_header_height),
                listView.getPaddingRight(),
                listView.getPaddingBottom()
            );

            Activity context = getActivity();

            // logoLoader is created here and gets the channel later, from logoRunnable or
            // onResume; the header logo is also loaded at once when a channel is known.
            logoLoader = new ImageCarousel(context,
                    new Handler(), logo, LogoLoader.LogoType.logo_complex_icon_channel_shadow,
                    context.getResources().getDimensionPixelOffset(R.dimen.base_logo_width)
            );

            if (selectedCard != null) {
                LogoLoader.loadLogo(
                    context, logo, LogoLoader.LogoType.logo_complex_icon_channel_shadow,
                    context.getResources().getDimensionPixelOffset(R.dimen.base_logo_width),
                    "", selectedCard.getLogoUrl(), selectedCard.getBadge(),
                    ThemeHelper.getColor(context, R.attr.colorNotSplittedText, R.color.white_soft)
                );
                channelName.setText(selectedCard.getName());
            }

            new MarqueeController(channelName).startMarquee();

            FontApplier.applyFont(headerContainer.findViewById(androidx.work.R.id.time), FontApplier.FontStyle.wide_light);
            FontApplier.applyFont(headerContainer, FontApplier.FontStyle.light);
            FontApplier.applyBoldFont(channelName);
            return view;
        }
    }

    /**
     * Resumes the logo carousel and rebinds the selection. A programme row is bound through the
     * duplicate check; a date row reapplies the current programme, or an empty one, with the check
     * off.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isAdded()) {
            if (logoLoader != null && currentProgram != null && selectedCard != null) {
                logoLoader.setSourceInfo(selectedCard);
                logoLoader.resume();
            }
        }

        if (isAdded() && getGuidedActionsStylist() != null && getGuidedActionsStylist().getActionsGridView() != null && getSelectedActionPosition() != -1) {
            if (getActions() == null || getActions().size() <= getSelectedActionPosition()) {
                return;
            }

            int index = (int) getActions().get(getSelectedActionPosition()).getId();
            resetFocus();

            if (index >= 0) {
                EpgProgram program = programAt(index);
                if (program != null) {
                    program.prepare(getContext());
                    bindProgram(program);
                }
            } else if (currentProgram != null) {
                currentProgram.prepare(getContext());
                applyProgram(currentProgram, false);
            } else {
                applyProgram(new EpgProgram(), false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (logoLoader != null) {
            logoLoader.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (logoLoader != null) {
            logoLoader.pause();
        }
    }

    /**
     * Cancels a row build that is still running, so its post step does not run on a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (logoLoader != null) {
            logoLoader.pause();
        }

        if (actionsTask != null && actionsTask.getStatus() != AsyncTask.Status.FINISHED) {
            actionsTask.cancel(true);
        }
    }

    public void showNumber(String number) {
        numberView.setVisibility(View.VISIBLE);
        numberView.setText(number);
    }

    /**
     * Bounds-checked lookup: null for -1 date rows, for out-of-range ids and before the first
     * load.
     */
    public EpgProgram programAt(int index) {
        return programs != null && index >= 0 && index < programs.size() ? programs.get(index) : null;
    }

    /**
     * Replaces the fragment in R.id.content with the details fragment and adds the change to the
     * back stack, so back returns here. On tablets with a guidance icon that icon is the shared
     * element "share"; otherwise a fade is used.
     */
    public void openDetails(@NonNull EpgProgram program) {
        Fragment epgFragment = EpgDetailsFragment.newInstance(selectedCard, program, getArguments().getBoolean("id_playing"));

        if (getFragmentManager() != null && isAdded()) {
            if (AndroidUtils.isTablet() && getGuidanceIcon() != null) {
                setSharedElementReturnTransition(new DetailsTransition());
                setExitTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));
                epgFragment.setSharedElementEnterTransition(new DetailsTransition());

                getFragmentManager().beginTransaction()
                        .addSharedElement(getGuidanceIcon(), "share")
                        .replace(R.id.content, epgFragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            } else {
                getFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .replace(R.id.content, epgFragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the chosen translation so a recreated view starts from each programme's own
        // language.
        language = "";
    }

    /**
     * Builds a menu of actions for the given programme and adds it over the fragment in
     * R.id.content. Watch appears for an enabled programme row that has started; remind for a
     * future programme and search for one with data, both only when the feature is available;
     * translate when there are two or more translations.
     */
    public final void showActionMenu(@NonNull final EpgProgram program, String title) {
        actionLocked = true;
        final ArrayList<GuidedAction> actions = new ArrayList<>();

        GuidedAction action = getActions().get(getSelectedActionPosition());
        if (action.isEnabled() && action.getId() != -1 && program.getStartTime() <= ApplicationBase.getNow()) {
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(-9223372036854775804L)
                    .title(getString(R.string.actions))
                    .build());

            actions.add(new GuidedAction.Builder(getActivity())
                    .id(4)
                    .hasNext(false)
                    .icon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_action_play_square))
                    .title(getString(R.string.watch))
                    .build());
        }

        if (FeatureFlags.isAvailable()) {
            if (ApplicationBase.getNow() < program.getStartTime()) {
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(3)
                        .hasNext(false)
                        .icon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_action_remind))
                        .title(getString(R.string.remind))
                        .build());
            }

            if (!program.hasNoData()) {
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(2)
                        .hasNext(false)
                        .icon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_action_search))
                        .title(getString(R.string.search))
                        .build());
            }
        }

        if (program.getTranslations().size() > 1 && !program.hasNoData()) {
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(1)
                    .hasNext(false)
                    .icon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_action_translate_round))
                    .title(getString(R.string.translate))
                    .build());
        }

        // Header rows are placed so groups have titles. Example: [actions header, watch, search]
        // keeps its first header and gets a "more" header at 2; [remind, search] gets one at 0; a
        // single action, or [actions header, watch], gets none.
        if (actions.size() > 1 && !actions.get(0).getTitle().toString().equalsIgnoreCase(getString(R.string.actions))) {
            actions.add(0, new GuidedAction.Builder(getActivity()).id(-9223372036854775804L).title(getString(R.string.action_more)).build());
        } else if (actions.size() > 2 && !actions.get(2).getTitle().toString().equalsIgnoreCase(getString(R.string.action_more))) {
            actions.add(2, new GuidedAction.Builder(getActivity()).id(-9223372036854775804L).title(getString(R.string.action_more)).build());
        }

        // Application-wide actions are added after the header logic, so they are not counted by
        // it.
        actions.addAll(ApplicationBase.getExtraActions(getActivity()));

        EpgGuidedStep dialog = EpgGuidedStep.create(actions);
        dialog.setChannel(selectedCard);

        // Ids 304, 300 and 6 finish the activity with different result codes; 1 cycles the
        // language; 4 plays with the same time rules as the row key listener, except that handing
        // over the programme itself also needs catch-up enabled.
        dialog.setActionListener(clicked -> {
            switch ((int) clicked.getId()) {
                case 304:
                    if (getActivity() != null) {
                        getActivity().setResult(5555);
                        getActivity().finish();
                    }
                    break;
                case 300:
                    if (getActivity() != null) {
                        getActivity().setResult(3333);
                        getActivity().finish();
                    }
                    break;
                case 6:
                    if (getActivity() != null) {
                        getActivity().setResult(4444);
                        getActivity().finish();
                    }
                    break;
                case 1:
                    cycleLanguage();
                    break;
                case 4: {
                    long now = ApplicationBase.getNow();
                    if (selectedCard != null && (now > program.getEndTime() || (now > program.getStartTime() && now < program.getEndTime()))) {
                        AppSettings.recordPlayback(getContext(), ActivityPoster.lastPosition, ActivityPoster.lastTag, ActivityPoster.lastValue);

                        if (selectedCard.isCatchupEnabled() && selectedCard.hasArchiveSince(DateTimeUtils.toSeconds(now - program.getEndTime()))) {
                            actionListener.onItemSelected(selectedCard, program);
                        } else {
                            actionListener.onItemSelected(selectedCard);
                        }
                    }
                } break;
                default:
                    break;
            }
        });

        // The dialog is added over whatever fragment currently holds R.id.content, which becomes
        // its parent, and the change goes on the back stack.
        Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.content);
        dialog.setParentFragment(f);

        f.getFragmentManager().beginTransaction()
             .add(R.id.content, dialog)
             .addToBackStack(null)
             .commitAllowingStateLoss();

        // Clears actionLocked after 300 ms.
        handler.postDelayed(() -> actionLocked = false, 300);
    }

    /**
     * The clock the playing row is found and counted by: the given time, or the live playback
     * time when this channel is the one currently playing.
     */
    private long closeTime(long timeNow) {
        MediaItem currentItem = ChannelsLiveData.getInstance().getCurrentItem();
        if (currentItem != null && selectedCard.getId().equals(currentItem.getId())) {
            return ChannelsLiveData.getInstance().getLiveTime();
        }
        return timeNow;
    }

    /**
     * previous is false for the first load and true for reloads from loadProgramsAsync; it
     * controls split-mode chevrons, selection restore, the diff behaviour and reloadFlag. A first
     * load sets loadPending, and its post step then starts a previous-mode load.
     */
    @SuppressLint("StaticFieldLeak")
    public void startActionsTask(boolean previous, Long timeNow, ArrayList<EpgProgram> programs) {
        if (!isAdded() || programs == null) {
            return;
        }
        if (!previous) {
            loadPending = true;
        }

        actionsTask = new AsyncTask<Void, Void, List<GuidedAction>>() {

            @Override
            public List<GuidedAction> doInBackground(Void... voids) {
                Activity activity = getActivity();
                TimeLogger logger = new TimeLogger("EPGACTIONS");
                List<GuidedAction> actions = new ArrayList<>();
                // Computed once so every row is compared against the same moment.
                long closeTime = closeTime(timeNow);

                logger.log("Adding...");
                int index = 0;
                final boolean splitted = AppSettings.isSplitMode(activity) && previous;
                String oldDate = "";
                for (int i = 0; i < programs.size(); i++) {
                    final EpgProgram program = programs.get(i);
                    program.prepare(getContext());
                    String month = DateTimeUtils.formatDayLabel(program.getStartTime());

                    // A date row (id -1) is inserted each time the start's day changes from the
                    // previous programme's. Only the very first date row has no icon; later
                    // ones carry a left arrow.
                    if (!oldDate.equals(month) && activity != null) {
                        if (actions.isEmpty()) {
                            actions.add(
                                    new GuidedAction.Builder(activity)
                                            .id(-1)
                                            .title(month)
                                            .hasNext(true)
                                            .build()
                            );
                        } else {
                            actions.add(
                                    new GuidedAction.Builder(activity)
                                            .id(-1)
                                            .title(month)
                                            .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_arrow_left))
                                            .hasNext(true)
                                            .build()
                            );
                        }
                        index += 1;
                    }

                    // Example with a three-day archive at 12:00: a programme airing now gets
                    // liveIcon; one that ended yesterday at 21:00 is inside the window and gets
                    // catchupIcon; one that ended four days ago gets catchupNoActiveIcon and is
                    // disabled; a future one keeps alertIcon and stays enabled. Icons use timeNow,
                    // while the window is measured from ApplicationBase.getNow().
                    Drawable icon = alertIcon;
                    boolean enabled = true;

                    if (timeNow >= program.getStartTime()) {
                        if (timeNow <= program.getEndTime()) {
                            icon = liveIcon;
                        } else {
                            // past programmes stay enabled only while still inside the catch-up window
                            enabled = selectedCard.isCatchupEnabled()
                                    && selectedCard.getArchiveSeconds() > 0
                                    && program.getEndTime() >= ApplicationBase.getNow() - selectedCard.getArchiveSeconds() * 1000;

                            icon = enabled ? catchupIcon : catchupNoActiveIcon;
                        }
                    }

                    // index is the position this programme's row is about to take. Example: date
                    // A, p0, p1, date B, p2 gives p2 position 4, so if closeTime falls within p2,
                    // playingIndex becomes 4.
                    if (closeTime >= program.getStartTime() && closeTime <= program.getEndTime()) {
                        playingIndex = index;
                    }

                    // Untitled programmes still get a row, titled by their time range, so ids and
                    // positions stay in step with the index count.
                    String title = program.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        actions.add(
                            new GuidedAction.Builder(activity)
                                .id(i)
                                .icon(icon)
                                .title(title)
                                .description(DateTimeUtils.formatTimeRange(program.getStartTime(), program.getEndTime()))
                                .editable(false)
                                .enabled(enabled)
                                .inputType(program.getTranslations().size() > 1 && !program.hasNoData() ? 555 : -1)
                                .hasNext(FeatureFlags.isEnabledFor(getActivity()) && splitted && !program.hasNoData())
                                .build()
                        );
                    } else {
                        actions.add(
                            new GuidedAction.Builder(activity)
                                .id(i)
                                .icon(icon)
                                .enabled(enabled)
                                .title(DateTimeUtils.formatTimeRange(program.getStartTime(), program.getEndTime()))
                                .editable(false)
                                .build()
                        );
                    }
                    index += 1;
                    oldDate = month;
                }

                // Assigned before the rows are returned, so when onPostExecute sets the rows their
                // ids already resolve against this list.
                EpgChannelFragment.this.programs = programs;

                logger.log("BUILD ACTIONS " + actions.size());
                return actions;
            }

            // Discards the result if the fragment is gone or there are no rows.
            @Override
            public void onPostExecute(List<GuidedAction> actions) {
                if (!isAdded() || actions == null || actions.isEmpty()) {
                    return;
                }

                try {
                    setActionsDiffCallback(new DiffCallback<GuidedAction>() {
                        @Override
                        public boolean areItemsTheSame(@NonNull GuidedAction oldItem, @NonNull GuidedAction newItem) {
                            // While loadPending is set during a previous-mode build, no old row
                            // matches a new one, so the whole list is replaced. Otherwise rows
                            // match by case-insensitive title and description, or by whichever of
                            // the two both rows have.
                            if (loadPending && previous) {
                                return false;
                            }

                            if (oldItem.getDescription() != null && newItem.getDescription() != null && oldItem.getTitle() != null && newItem.getTitle() != null) {

                                return oldItem.getDescription().toString().equalsIgnoreCase(newItem.getDescription().toString()) && oldItem.getTitle().toString().equalsIgnoreCase(newItem.getTitle().toString());
                            } else if (oldItem.getTitle() != null && newItem.getTitle() != null) {
                                return oldItem.getTitle().toString().equalsIgnoreCase(newItem.getTitle().toString());
                            } else if (oldItem.getDescription() != null && newItem.getDescription() != null) {

                                return oldItem.getDescription().toString().equalsIgnoreCase(newItem.getDescription().toString());
                            } else {
                                return false;
                            }
                        }

                        // Every matched row is rebound, since contents never compare equal.
                        @Override
                        public boolean areContentsTheSame(@NonNull GuidedAction oldItem, @NonNull GuidedAction newItem) {
                            return false;
                        }
                    });

                    setActions(actions);

                    // A reload reselects the last row whose time range contains the start of
                    // lastFocusedProgram; with no match the playing row is used. A date row found
                    // there is stepped over to the row after it.
                    if (previous && lastFocusedProgram != null) {
                        int index = playingIndex;

                        for (int i = 0; i < actions.size(); i++) {
                            GuidedAction act = actions.get(i);
                            int idx = (int) act.getId();
                            if (idx < 0) {
                                continue;
                            }

                            final EpgProgram program = programs.get(idx);
                            if (lastFocusedProgram.getStartTime() >= program.getStartTime() && lastFocusedProgram.getStartTime() <= program.getEndTime()) {
                                index = i;
                            }
                        }

                        if (getActions().get(index).getId() == -1) {
                            index += 1;
                        }

                        setSelectedActionPosition(index);
                    } else {
                        // For a first load, or when no focus has been recorded yet, selects the
                        // playing row, moving playingIndex off a date row first.
                        if (getActions().get(playingIndex).getId() == -1) {
                                playingIndex++;
                        }

                        setSelectedActionPosition(0); //reset
                        setSelectedActionPosition(playingIndex);
                    }

                    // Binds the selected row's programme. A date row gives null here, which
                    // applyProgram ignores, and refreshSelectedProgram in the finally block then
                    // binds its empty programme.
                    final int index = (int) getActions().get(getSelectedActionPosition()).getId();
                    final EpgProgram program = programAt(index);
                    bindProgram(program);

                    // Only a previous-mode post step clears loadPending, which ends the chain of
                    // loads begun by the first one.
                    if (loadPending && previous) {
                        loadPending = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even after a failure. It redraws positions from three before to five
                    // after the selection, skipping position 0 and anything out of range, so
                    // nearby rows pick up the new playing state. Example: with selection 2 it
                    // refreshes positions 1 to 7 when the list is long enough.
                    for (int i = -3; i < 6; i++) {
                        if (getSelectedActionPosition() + i > 0 && getSelectedActionPosition() + i < getActions().size()) {
                            notifyActionChanged(getSelectedActionPosition() + i);
                        }
                    }
                    refreshSelectedProgram(EpgChannelFragment.this);

                    if (!focusLocked) {
                        handler.removeCallbacks(focusRunnable);
                        handler.postDelayed(focusRunnable, 200);
                    }
                }
                System.gc();

                // Details can be opened only after a previous-mode build.
                reloadFlag = previous;

                // After a first load this starts the previous-mode load; it also runs again
                // whenever loadPending was left set.
                if (EpgChannelFragment.this.loadPending) {
                    loadProgramsAsync();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
