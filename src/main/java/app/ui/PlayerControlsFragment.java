/*
 * Builds the Leanback playback overlay for the player: a row of transport actions, a row of
 * per-source setting actions, a description area with the channel logo and current programme,
 * earlier/next programme panels, recent-channel and detail rows, and an orb menu. onCreate reads
 * colours, icons and the selected source, onCreateView adds the orbs, and onViewCreated picks the
 * current programme, builds presenters and actions via setupControlsPresenter, and starts an
 * EpgBuilder whose results return through applyEpgSelection and a debounced updateEpgRows. The
 * current programme, its reachable neighbours and seekPosition drive the progress display, which
 * transport actions are enabled, and seeking; seek presses accumulate into seekPosition until a
 * delayed seekRunnable restarts playback there.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.app.PlaybackSupportFragment;
import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.CustomPlaybackControlsRowPresenter;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.DetailsOverviewRowPresenter;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.RowPresenter;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.ui.activities.ActivityGuidestepModes;
import team.anterra.player.ui.activities.ActivityPoster;
import team.anterra.player.ui.activities.ActivitySearch;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * A fragment for controlling media playback through {@link PlaybackSupportFragment}.
 */
public class PlayerControlsFragment extends PlaybackSupportFragment {
    /**
     * Action ids. Writing -1 over an action's id marks it disabled: the click listener then
     * matches no branch and the first/last-enabled scans skip it. The selection listener treats
     * 500 to 506 (ID_PLAY_PAUSE to ID_FAST_FORWARD) as the main transport controls, so
     * ID_USERAGENT (507) and the secondary ids from 551 up fall outside that range.
     */
    private static final int ID_PLAY_PAUSE = 500;
    private static final int ID_SKIP_PREVIOUS = 501;
    private static final int ID_REWIND = 502;
    private static final int ID_SKIP_NEXT = 503;
    private static final int ID_LIVE = 504;
    private static final int ID_CHANNEL_SWAP = 505;
    private static final int ID_FAST_FORWARD = 506;
    private static final int ID_USERAGENT = 507;
    private static final int ID_VOLUME = 551;
    private static final int ID_AUDIOTRACK = 552;
    private static final int ID_ASPECT = 553;
    private static final int ID_CHANNEL_BOOKMARK = 554;
    private static final int ID_STREAM_INFO = 556;
    private static final int ID_SWITCH_DECODER = 557;
    /**
     * Id given to heading entries in the guided-step menus built here, such as the full programme
     * title or a screen-selection caption.
     */
    private static final long ID_TITLE = -9223372036854775804L;

    /**
     * With a held seek key, each step is the current programme's length divided by seekDivisor: a
     * 60-minute programme (3,600,000 ms) gives 36,000 ms steps. seekDelayMs is how long seekBy
     * waits after the last press before seekRunnable applies the target, because every accepted
     * press removes and reposts it.
     */
    public static int seekDivisor  = 100;
    public static int seekDelayMs  = 700;
    /**
     * actionPresenter renders the primary actions, and its hasFocusedChild state decides whether
     * requestActionRefresh posts. settingsObserver is handed to DetailRowBuilder whenever detail
     * rows are built.
     */
    public ActionPresenter actionPresenter;
    public ContentPresenterSelector settingsObserver;
    public DescriptionPresenter descriptionPresenter;
    /**
     * Leanback's own time labels and progress bar, looked up in createRowViewHolder;
     * updateProgress hides the labels because elapsed and remaining time are shown by the
     * description presenter instead.
     */
    public TextView totalTimeView;
    public TextView currentTimeView;
    /**
     * Theme colours read in onCreate and applied when the controls row and description views are
     * bound.
     */
    public int progressColor;
    public int playerBackgroundColor;
    public int progressBackgroundColor;
    public int logoBackgroundColor;
    public ProgressBar progressBar;
    /**
     * nextEpg and previousEpg are the neighbouring programmes shown in the earlier/next panels.
     * The Candidate copies are set by applyEpgSelection only when the neighbour is reachable (EPG
     * exists at the next one's start, or the previous one ended within the archive window); they
     * enable the skip buttons and give the skip targets.
     */
    public EpgProgram nextEpg;
    public EpgProgram nextEpgCandidate;
    public EpgProgram previousEpg;
    public EpgProgram previousEpgCandidate;
    public Context appContext;

    /**
     * seekEnabled gates the rewind and fast-forward keys; a play/pause click or a completed
     * seekRunnable clears it and onPlaybackReset sets it again. A non-null seekPosition overrides
     * getPosition, so progress and EPG lookups follow the pending seek target rather than the
     * player.
     */
    public boolean seekEnabled;
    public Handler seekHandler;
    public Long seekPosition;
    public SourceInfo source;
    /**
     * Three handlers on the looper of the thread that ran onCreate: uiHandler for overlay hiding,
     * EPG row refresh and action rebinding, progressHandler for the once-a-second progress loop,
     * and seekHandler for the debounced seek.
     */
    public Handler uiHandler;
    public Handler progressHandler;

    /**
     * currentEpg is the programme the progress bar and description refer to; whenever
     * applyEpgSelection runs to its end it leaves this non-null. atLiveEdge is set when a forward
     * seek overshoots the wall clock, telling seekRunnable to rejoin live playback instead of
     * seeking.
     */
    public EpgProgram currentEpg;
    public boolean atLiveEdge;

    /**
     * primaryActions holds the transport actions in a fixed order that seekBy relies on (rewind at
     * position 2, fast forward at 4); secondaryActions is rebuilt by updateSecondaryActions;
     * rowsAdapter holds the controls row followed by channel and detail rows.
     */
    public ArrayObjectAdapter primaryActions;
    public ArrayObjectAdapter secondaryActions;
    public ArrayObjectAdapter rowsAdapter;

    /**
     * Created once in initActions. The MultiActions get their state through setIndex, where 0 or 1
     * picks the drawable and label, and disabling is done by setting the id to -1 rather than
     * removing them from the adapter.
     */
    public PlaybackControlsRow.PlayPauseAction playPauseAction;
    public PlaybackControlsRow.SkipPreviousAction skipPreviousAction;
    public PlaybackControlsRow.RewindAction rewindAction;
    public PlaybackControlsRow.FastForwardAction fastForwardAction;
    public PlaybackControlsRow.SkipNextAction skipNextAction;
    public PlaybackControlsRow.MultiAction swapChannelsAction;
    public PlaybackControlsRow.MultiAction liveAction;
    public PlaybackControlsRow.MultiAction streamInfoAction;
    public PlaybackControlsRow.MultiAction decoderAction;
    public PlaybackControlsRow.MultiAction volumeAction;
    public PlaybackControlsRow.MultiAction aspectAction;
    public PlaybackControlsRow.MultiAction audioTrackAction;
    public PlaybackControlsRow.MultiAction bookmarkAction;
    public PlaybackControlsRow.MultiAction userAgentAction;

    /**
     * Earlier/next programme panels created in createRowViewHolder and filled by updateEpgInfo;
     * they stay null until the controls row has been bound, which is why updateEpgInfo checks the
     * title views first.
     */
    public LinearLayout earlierContainer;
    public TextView earlierLabelView;
    public TextView earlierTitleView;
    public TextView earlierSubtitleView;
    public LinearLayout nextContainer;
    public TextView nextLabelView;
    public TextView nextTitleView;
    public TextView nextSubtitleView;

    /**
     * actionFocused is true while one of the transport actions (ids 500 to 506) has selection; it
     * keeps the orbs and title visible and lets requestRootFocus move focus up. focusedAction is
     * the selected action consulted by the key interceptor.
     */
    public boolean          actionFocused        = true;
    public Action           focusedAction;
    public EpgBuilder       epgBuilder;
    /**
     * Icons for the earlier/next labels, chosen by getEpgIcon from where a programme sits relative
     * to the current time.
     */
    public Drawable         epgFutureIcon;
    public Drawable         catchupIcon;
    public Drawable         liveIcon;
    /**
     * lastEpg is the programme the rows were last built for; updateEpgRows compares against it to
     * skip needless rebuilds.
     */
    public EpgProgram       lastEpg;
    public ViewGroup        orbGroup;
    public ImageCarousel    logoCarousel;
    public ViewGroup rootView;

    /**
     * controlsPresenter and controlsRow are created in setupControlsPresenter and initActions;
     * detailsModel backs the details row and is read by the audio-track entry of the more-actions
     * menu.
     */
    public CustomPlaybackControlsRowPresenter controlsPresenter;
    public PlaybackControlsRow                controlsRow;
    public DetailsModel detailsModel;
    /**
     * orbFocusRequested is set by requestRootFocus and cleared by handleBack; while set,
     * updateOverlayVisibility keeps the orbs visible regardless of selection. noArchive is
     * computed in onViewCreated: when the source has no archive, getPosition uses the wall clock
     * and play/pause shows a stop icon.
     */
    public boolean orbFocusRequested = false;
    public boolean noArchive;
    public View titleView;
    /**
     * Pixel text size for the earlier/next panel texts; createTextView applies it with
     * COMPLEX_UNIT_PX.
     */
    public int epgInfoTextSize;

    /**
     * After the overlay fades out, tears the controls down: the host prepares to close, the orb
     * group is pulled off the root, and the host removes the player controls. Auto-hide is enabled
     * only when playback is running at this point, so a paused player keeps its controls on
     * screen.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setFadeCompleteListener(new OnFadeCompleteListener() {
            @Override
            public void onFadeInComplete() {
            }

            @Override
            public void onFadeOutComplete() {
                final ActivityMain main = getMainActivity();
                if (main != null) {
                    main.prepareClose();
                    rootView.removeView(orbGroup);
                    if(getMainActivity() != null)
                        getMainActivity().removePlayerControls();
                }
            }
        });
        if (isPlaying()) {
            setControlsOverlayAutoHideEnabled(true);
        } else {
            setControlsOverlayAutoHideEnabled(false);
        }
    }

    /**
     * Runs before onCreateView, so appContext, colours and icons are ready for createOrbMenu
     * there. The source read here is replaced in onViewCreated when the live data has a selection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = requireContext();

        if (getMainActivity() != null)
            getMainActivity().attachPlayer();

        setBackgroundType(BG_NONE);

        // Fresh seek state: no pending target and seek keys accepted.
        seekHandler      = new Handler();
        progressHandler      = new Handler();
        uiHandler        = new Handler();
        seekEnabled      = true;
        seekPosition     = null;

        // Theme colours with brand fallbacks; progressBackgroundColor is read straight from
        // resources without a theme lookup.
        playerBackgroundColor = ThemeHelper.getThemeColor(appContext, R.attr.colorPlayerBackground, R.color.base_brand);
        progressBackgroundColor = appContext.getResources().getColor(R.color.base_brand_secondary);
        logoBackgroundColor = ThemeHelper.getThemeColor(appContext, R.attr.colorLogoChannelBackground, R.color.base_brand);
        progressColor = ThemeHelper.getThemeColor(appContext, R.attr.colorPlayerProgress, R.color.base_highlight);

        epgInfoTextSize = appContext.getResources().getDimensionPixelSize(R.dimen.player_epg_info_text);
        epgFutureIcon = AppCompatResources.getDrawable(appContext, R.drawable.ic_controls_epg_future);
        catchupIcon = AppCompatResources.getDrawable(appContext, R.drawable.ic_controls_epg_catchup);
        liveIcon = AppCompatResources.getDrawable(appContext, R.drawable.ic_controls_epg_live);
        final ChannelsLiveData liveData = ChannelsLiveData.getInstance();
        source = liveData.getSelectedSource();
    }

    /**
     * The Leanback root is kept in rootView so the orb row and title view can be added on top and
     * the orbs removed again when the fade-out completes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        createOrbMenu(rootView);
        return rootView;
    }

    /**
     * Stops EPG building and releases the logo carousel; either may be null when the view never
     * got a source or the description was never bound.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (epgBuilder != null)
            epgBuilder.stop();

        if (logoCarousel != null) logoCarousel.release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // returningFromGuide, set before each guided-step launch, keeps removePlayerControls from
        // running when this view is torn down.
        if (getMainActivity() != null && !returningFromGuide)
            getMainActivity().removePlayerControls();
        else
            returningFromGuide = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHandler.removeCallbacks(progressUpdater);
        // Pending EPG builds are dropped while paused; refreshPlayback in onResume sets the
        // builder's time and activity again.
        if (epgBuilder != null) epgBuilder.cancelPending();
    }

    /**
     * Reattaches the player to the host, then resyncs builder time, transport controls and
     * secondary actions.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getMainActivity() != null)
            getMainActivity().attachPlayer();
        refreshPlayback();
    }

    /**
     * Rebinds the play/pause action so its icon reflects the player state on return.
     */
    @Override
    public void onStart() {
        super.onStart();
        uiHandler.post(actionRefresher);
    }

    /**
     * Chooses the programme to show before the presenters exist. When no programme is shown in
     * ChannelInfoFragment, the shown one is open-ended, or archive playback is running, the
     * programmes around the playback position are fetched and the one covering it wins; otherwise
     * the shown programme alone is passed with the wall clock and archive selection off.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        final ChannelsLiveData liveData = ChannelsLiveData.getInstance();
        if (liveData.getSelectedSource() != null)
            source = liveData.getSelectedSource();

        if (uiHandler == null)
            uiHandler = new Handler();

        // Neighbours are reset so nothing from an earlier view lingers when no candidate matches.
        currentEpg = null;
        nextEpgCandidate = null;
        previousEpgCandidate = null;
        nextEpg = null;
        previousEpg = null;
        // find the current time epg
        ArrayList<EpgProgram> candidates = new ArrayList<>();

        if (ChannelInfoFragment.shownEpg == null || ChannelInfoFragment.shownEpg.isOpenEnded() ||
                liveData.getPlayMode() == ChannelsLiveData.PlayMode.archive) {
            candidates = ProgrammeTimeline.getProgrammes(source, liveData.getPositionMs());
            int index = -1;
            // The first programme covering the position wins; e.g. with 20:00–21:00 and
            // 21:00–22:00 and a position of 20:30, index becomes 0.
            for (int i = 0; i < candidates.size(); i++) {
                if (candidates.get(i).covers(liveData.getPositionMs())) {
                    currentEpg = candidates.get(i);
                    index = i;
                    break;
                }
            }

            if (index > 0) {
                previousEpg = candidates.get(index - 1);
                previousEpg.loadLinks(getActivity());
                previousEpgCandidate = previousEpg;
            }

            if (index > 0 && candidates.size() > index + 1) {
                nextEpg = candidates.get(index + 1);
                nextEpg.loadLinks(getActivity());
                nextEpgCandidate = nextEpg;
            }

            // applyEpgSelection clears and recomputes the neighbours from this same list, in
            // archive mode so no single-programme lookups from the live data are mixed in.
            applyEpgSelection(liveData.getPositionMs(), candidates, true);
        } else {
            candidates.add(ChannelInfoFragment.shownEpg);
            applyEpgSelection(ApplicationBase.currentTimeMs(), candidates, false);
        }

        // noArchive must be known before setupControlsPresenter, because initActions picks the
        // stop or pause icon from it. setupControlsPresenter must also precede updateEpgRows,
        // which returns early while rowsAdapter is null.
        if (source != null) {
            noArchive = !source.hasArchiveSince(0);
            setupControlsPresenter();
            updateEpgRows();
            // The builder works on this source's id alone. Each result re-reads the selected
            // source, applies the programmes keyed by its id string at the built time, and reposts
            // refreshEpgRunnable 50 ms later after removing any pending one, so a burst of results
            // ends in a single row rebuild.
            epgBuilder = new EpgBuilder(appContext, AppSettings.getEffectiveLocalEpgLang(appContext), new long[] {source.getId()}, 1, 30_000L, new EpgBuilder.BuildListener() {
                @Override
                public void onBuilt(long time, HashMap<String, ArrayList<EpgProgram>> programs, long marker) {
                    source = ChannelsLiveData.getInstance().getSelectedSource();
                    if (source != null && isAdded()) {
                        applyEpgSelection(time, programs.get(source.getId().toString()), false);
                        uiHandler.removeCallbacks(refreshEpgRunnable);
                        uiHandler.postDelayed(refreshEpgRunnable, 50);
                    }
                }
            });
        }

    }

    /**
     * Casts the host; returns null once detached, which callers check before use.
     */
    public final ActivityMain getMainActivity() {
        return (ActivityMain) getActivity();
    }

    /**
     * When AppSettings has an aspect for this source, the icon of the resolved aspect mode is
     * tinted in the highlight colour; when there is none, or that mode has no icon, the default
     * mode's icon is used untinted. getAspectHiddenIcon mirrors this with the hidden icon set,
     * used when the action is disabled.
     */
    public Drawable getAspectIcon() {
        final FragmentActivity activity = getActivity();
        if (AppSettings.hasAspect(activity, source)) {
            final Integer aspectIconRes = AspectMode.getIconRes(ActivityMain.resolveAspectMode(getActivity(), source));
            if (aspectIconRes != null) {
                return AndroidUtils.tintDrawable(AppCompatResources.getDrawable(activity, aspectIconRes), getResources().getColor(R.color.base_highlight));
            }
        }
        return AppCompatResources.getDrawable(activity, AspectMode.getIconRes(AppSettings.getDefaultAspectMode(activity)));
    }

    public Drawable getAspectHiddenIcon() {
        final FragmentActivity activity = getActivity();
        if (AppSettings.hasAspect(activity, source)) {
            final Integer aspectIconRes = AspectMode.getIconResHide(ActivityMain.resolveAspectMode(getActivity(), source));
            if (aspectIconRes != null) {
                return AndroidUtils.tintDrawable(AppCompatResources.getDrawable(activity, aspectIconRes), getResources().getColor(R.color.base_highlight));
            }
        }
        return AppCompatResources.getDrawable(activity, AspectMode.getIconResHide(AppSettings.getDefaultAspectMode(activity)));
    }

    /**
     * The player key is that of the running engine, or of the default player when no engine
     * exists; the icon is tinted when AppSettings marks that key selected for the source. Returns
     * null without a host activity. The hidden variant below repeats the rule with the hidden
     * drawable.
     */
    public Drawable getAudioTrackIcon() {
        final ActivityMain activity = getMainActivity();
        if (activity != null) {
            Drawable icon = AppCompatResources.getDrawable(activity, R.drawable.ic_player_audiotrack);
            String currentPlayer = AppSettings.getDefaultPlayer(activity).getKey();
            final PlayerType engine = activity.getPlayerEngine();
            if (engine != null) {
                currentPlayer = engine.getKey();
            }
            if(icon != null) {
                if (source != null && AppSettings.isSourceKeySelected(activity, source, currentPlayer))
                    icon = AndroidUtils.tintDrawable(icon, activity.getResources().getColor(R.color.base_highlight));
            }
            return icon;
        }
        return null;
    }

    public Drawable getAudioTrackHiddenIcon() {
        final ActivityMain activity = getMainActivity();

        if (activity != null) {
            Drawable icon = AppCompatResources.getDrawable(activity, R.drawable.ic_player_audiotrack_hide_b);
            String currentPlayer = AppSettings.getDefaultPlayer(activity).getKey();
            final PlayerType engine = activity.getPlayerEngine();
            if (engine != null) {
                currentPlayer = engine.getKey();
            }
            if(icon != null) {
                if (source != null && AppSettings.isSourceKeySelected(activity, source, currentPlayer))
                    icon = AndroidUtils.tintDrawable(icon, activity.getResources().getColor(R.color.base_highlight));
            }
            return icon;
        }
        return null;
    }

    /**
     * Tinted icon of the source's own player when AppSettings records an override for the source,
     * otherwise the default player's icon untinted; the hidden variant follows the same rule.
     */
    public Drawable getDecoderIcon() {
        final FragmentActivity activity = getActivity();
        if (AppSettings.isPlayerOverridden(activity, source)) {
            return AndroidUtils.tintDrawable(AppCompatResources.getDrawable(activity, AppSettings.getSourcePlayer(activity, source).getIconRes()), getResources().getColor(R.color.base_highlight));
        } else {
            return AppCompatResources.getDrawable(activity, AppSettings.getDefaultPlayer(activity).getIconRes());

        }
    }

    public Drawable getDecoderHiddenIcon() {
        final FragmentActivity activity = getActivity();
        if (AppSettings.isPlayerOverridden(activity, source)) {
            return AndroidUtils.tintDrawable(AppCompatResources.getDrawable(activity, AppSettings.getSourcePlayer(activity, source).getIconResHide()), getResources().getColor(R.color.base_highlight));
        } else {
            return AppCompatResources.getDrawable(activity, AppSettings.getDefaultPlayer(activity).getIconResHide());

        }
    }

    /**
     * True only in the live play mode; archive and any other mode count as not live.
     */
    public boolean isLiveMode() {
        return ChannelsLiveData.getInstance().getPlayMode() == ChannelsLiveData.PlayMode.live;
    }

    /**
     * Enables or disables the channel-swap action. The candidate is the second playlist name when
     * more than one playlist exists. Swap stays enabled when that name differs from the current
     * source's name, or else when the live data holds more than one source; otherwise its id
     * becomes -1. E.g. playlists A and B, playing a source named B with a single source loaded:
     * disabled.
     */
    public final void updateBookmarkAction() {
        String select = "";
        ArrayList<String> playlists = AppSettings.getPlaylistNames(appContext);
        if (playlists.size() > 1) {
            select = playlists.get(1);
        }
        ChannelsLiveData liveData = ChannelsLiveData.getInstance();
        final ArrayList<SourceInfo> sourceInfos = liveData.getSources();
        if(swapChannelsAction != null) {
            // if select is not currentSource in player and sources > 1
            if(!TextUtils.isEmpty(select) && source != null && !select.equals(source.getName())) {
                swapChannelsAction.setId(ID_CHANNEL_SWAP);
            } else if(sourceInfos.size() > 1) {
                swapChannelsAction.setId(ID_CHANNEL_SWAP);
            } else {
                swapChannelsAction.setId(-1);
            }
            notifyPrimaryChanged(swapChannelsAction);
        }
    }

    /**
     * Posts the action refresher unless the action presenter is busy.
     */
    public void requestActionRefresh() {
        if (actionPresenter != null && !actionPresenter.hasFocusedChild()) {
            uiHandler.post(actionRefresher);
        }
    }

    /**
     * Restarts the auto-hide countdown using Leanback's controls show-time value. Cancelling first
     * means repeated calls push the deadline back rather than queue several hides; while paused
     * nothing is scheduled, so the overlay stays.
     */
    public final void scheduleHideOverlay() {
        cancelHideOverlay();
        if (isPlaying() && uiHandler != null) {
            uiHandler.postDelayed(hideOverlayRunnable, getResources().getInteger(androidx.leanback.app.R.integer.lb_playback_controls_show_time_ms));
        }
    }

    /**
     * Rebinds one primary action after its id or index changed; actions not in the adapter are
     * ignored and exceptions from the adapter are printed and swallowed.
     */
    public final void notifyPrimaryChanged(Action action) {
        if (primaryActions != null) {
            int index = primaryActions.indexOf(action);
            if (index >= 0) {
                try {
                    primaryActions.notifyArrayItemRangeChanged(index, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Applies one flag to both the left pair (previous/rewind) and the right pair (fast
     * forward/next).
     */
    public final void updateTransportActions(boolean enabled) {
        updatePrevRewindActions(enabled);
        updateFastForwardActions(enabled);
    }

    /**
     * Rewind is enabled only for sources whose isHidden() is true and that either have a reachable
     * previous programme with visible set, or a positive time shift. Skip-previous follows
     * previousEpgCandidate alone, then is forced off for sources where isHidden() is false. E.g.
     * isHidden true, time shift 0, previous candidate present, visible false: rewind off,
     * skip-previous on.
     */
    public final void updatePrevRewindActions(boolean visible) {
        if (rewindAction == null || skipPreviousAction == null)
            return;
        // if the source contains Time shift functionality
        if (source != null && source.isHidden() && ((previousEpgCandidate != null && visible) || source.getTimeShift() > 0)) {
            rewindAction.setId(ID_REWIND);
        } else {
            rewindAction.setId(-1);
        }
        skipPreviousAction.setId(previousEpgCandidate != null ? ID_SKIP_PREVIOUS : -1);

        if (source != null && !source.isHidden()) {
            skipPreviousAction.setId(-1);
        }

        notifyPrimaryChanged(rewindAction);
        notifyPrimaryChanged(skipPreviousAction);
    }

    /**
     * Fast forward and skip-next switch together: both are on only when enabled is true and the
     * source has any archive, otherwise both get -1.
     */
    public final void updateFastForwardActions(boolean enabled) {
        if (fastForwardAction == null || skipNextAction == null)
            return;

        if (source != null && enabled && source.hasArchiveSince(0)) {
            fastForwardAction.setId(ID_FAST_FORWARD);
            skipNextAction.setId(ID_SKIP_NEXT);
        } else {
            fastForwardAction.setId(-1);
            skipNextAction.setId(-1);
        }

        notifyPrimaryChanged(fastForwardAction);
        notifyPrimaryChanged(skipNextAction);
    }

    public boolean returningFromGuide = false;

    /**
     * Scans primaryActions from the front for an id that is not -1; the key interceptor uses it to
     * stop DPAD_LEFT at the leftmost enabled button. Returns null when nothing qualifies.
     */
    public Action getFirstEnabledAction() {
        for (int i = 0; i < primaryActions.size() - 1; i++) {
            Action item = (Action) primaryActions.get(i);
            if (item.getId() != -1) {
                return item;
            }
        }
        return null;
    }

    /**
     * Mirror of the scan above for DPAD_RIGHT, walking from the back over the whole adapter.
     */
    public Action getLastEnabledAction() {
        for (int i = primaryActions.size() - 1; i >= 0; i--) {
            Action item = (Action) primaryActions.get(i);
            if (item.getId() != -1) {
                return item;
            }
        }
        return null;
    }

    /**
     * Hides the elapsed/remaining labels; descriptionPresenter must already exist.
     */
    public void hideDescription() {
        descriptionPresenter.hideTimers();
    }

    /**
     * One-second progress loop on progressHandler. Removing itself first keeps a single pending
     * copy however often postProgressUpdate is called; it keeps going only while the EPG builder
     * reports itself scheduled, and stops once the fragment is detached.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (!isAdded())
                return;

            progressHandler.removeCallbacks(this);
            updateProgress();
            if (epgBuilder.isScheduled()) {
                progressHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Posted with a 50 ms delay by the builder listener; skipped after detach.
     */
    public Runnable refreshEpgRunnable = () -> {
        if (isAdded())
            updateEpgRows();
    };

    /**
     * Rebinds only the play/pause item so its drawable index is redrawn; adapter exceptions are
     * printed and dropped.
     */
    public Runnable actionRefresher = new Runnable() {
        @Override
        public void run() {
            if (!isAdded())
                return;
            try {
                if (primaryActions == null)
                    return;

                int index = primaryActions.indexOf(playPauseAction);
                if (index > -1 && actionPresenter != null)
                    primaryActions.notifyArrayItemRangeChanged(index, 1);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public final void postProgressUpdate() {
        progressHandler.post(progressUpdater);
    }

    /**
     * Placeholder state: position 0 of a total of 100, used before a programme is known or after
     * it has run out.
     */
    public void resetProgress() {
        controlsRow.setTotalTime(100);
        controlsRow.setCurrentTime(0);
    }

    /**
     * Progress is relative to the current programme. E.g. a programme from S to S+3,600,000 ms at
     * position S+900,000: elapsed is 900,000 ms and remaining is 3,600,000 − 900,000 + 1,000 =
     * 2,701,000 ms. The extra second lets the position run up to one second past the end before
     * the else branch resets the bar, hides the timers and sets the builder active.
     */
    public final void updateProgress() {
        long position = getPosition();
        if (currentEpg != null) {
            long positionMs = position - currentEpg.getStart();
            long leftMs = currentEpg.getEnd() - position + 1000;
            if (!(leftMs < 0)) {
                controlsRow.setTotalTime(currentEpg.getDuration().intValue());
                controlsRow.setCurrentTime((int) positionMs);
                if (progressBar != null) {
                    progressBar.setMax(currentEpg.getDuration().intValue());
                    progressBar.setProgress((int) positionMs);
                }

                if (totalTimeView != null)
                    totalTimeView.setVisibility(View.GONE);

                if (currentTimeView != null)
                    currentTimeView.setVisibility(View.GONE);

                // Elapsed and remaining time go to the description presenter's labels, formatted
                // as hours, minutes and seconds.
                descriptionPresenter.setPassAndLeft(DateTimeUtils.formatDurationHms(positionMs), DateTimeUtils.formatDurationHms(leftMs));

            } else {
                resetProgress();
                hideDescription();
                if (epgBuilder != null)
                    epgBuilder.setActive(true);
            }

        } else {
            hideDescription();
        }
    }

    /**
     * Posted by scheduleHideOverlay; fades the controls overlay out only if still attached.
     */
    public Runnable hideOverlayRunnable = () -> {
        if (isAdded())
            hideControlsOverlay(true);
    };

    public final void cancelHideOverlay() {
        if (uiHandler != null) uiHandler.removeCallbacks(hideOverlayRunnable);
    }

    /**
     * Creates both action adapters and the controls row, then the actions. rowsAdapter must
     * already exist, since the controls row is added to it first. The add order of primary actions
     * fixes their positions: swap 0, previous 1, rewind 2, play/pause 3, fast forward 4, next 5,
     * live 6; seekBy notifies positions 2 and 4 directly.
     */
    public final void initActions() {
        final ActivityMain activity = getMainActivity();

        // Setup the action adapters
        actionPresenter = new ActionPresenter(androidx.leanback.app.R.layout.lb_control_button_primary);
        primaryActions = new ArrayObjectAdapter(actionPresenter);
        ActionPresenter2 presenter = new ActionPresenter2(R.layout.lb_control_button_secondary_custom);
        secondaryActions = new ArrayObjectAdapter(presenter);
        controlsRow = new PlaybackControlsRow(new Action(0));
        controlsRow.setPrimaryActionsAdapter(primaryActions);
        controlsRow.setSecondaryActionsAdapter(secondaryActions);

        resetProgress();
        rowsAdapter.add(controlsRow);

        // Create action buttons
        playPauseAction = new PlaybackControlsRow.PlayPauseAction(activity);
        Drawable playDrawable = playPauseAction.getDrawable(PlaybackControlsRow.PlayPauseAction.PLAY);
        // Slot 0 is Leanback's play drawable and slot 1 is pause, or stop when the source has no
        // archive, matching the PLAY and PAUSE indexes set just below.
        playPauseAction.setDrawables(new Drawable[] {playDrawable,
                AppCompatResources.getDrawable(appContext, noArchive ? R.drawable.ic_action_player_stop : R.drawable.ic_action_player_pause)});
        playPauseAction.setId(ID_PLAY_PAUSE);
        playPauseAction.setIndex(isPlaying() ? PlaybackControlsRow.PlayPauseAction.PAUSE : PlaybackControlsRow.PlayPauseAction.PLAY);

        skipPreviousAction = new PlaybackControlsRow.SkipPreviousAction(activity);
        skipPreviousAction.setIcon(AppCompatResources.getDrawable(appContext, R.drawable.ic_action_player_prev));

        rewindAction = new PlaybackControlsRow.RewindAction(activity);
        fastForwardAction = new PlaybackControlsRow.FastForwardAction(activity);

        skipNextAction = new PlaybackControlsRow.SkipNextAction(activity);
        skipNextAction.setIcon(AppCompatResources.getDrawable(appContext, R.drawable.ic_action_player_next));

        swapChannelsAction = new IdMultiAction(ID_CHANNEL_SWAP);
        swapChannelsAction.setIcon(AppCompatResources.getDrawable(appContext, R.drawable.ic_player_swap_channels));

        liveAction = new IdMultiAction(ID_LIVE);
        liveAction.setIcon(AppCompatResources.getDrawable(appContext, R.drawable.ic_epg_live));

        // All transport ids start enabled; updateTransportActions(false) then applies the real
        // rules once they are in the adapter.
        skipPreviousAction.setId(ID_SKIP_PREVIOUS);
        rewindAction.setId(ID_REWIND);
        skipNextAction.setId(ID_SKIP_NEXT);
        fastForwardAction.setId(ID_FAST_FORWARD);

        // Add main action buttons to the primary row
        primaryActions.add(swapChannelsAction);
        primaryActions.add(skipPreviousAction);
        primaryActions.add(rewindAction);
        primaryActions.add(playPauseAction);
        primaryActions.add(fastForwardAction);
        primaryActions.add(skipNextAction);
        primaryActions.add(liveAction);
        updateTransportActions(false);

        // Add secondary action buttons to the secondary row
        streamInfoAction = new IdMultiAction(ID_STREAM_INFO);
        if (streamInfoAction != null) {
            // use the hidden version of the icon when disabled
            final int resid = !AppSettings.isActionEnabled(appContext, ID_STREAM_INFO) ? R.drawable.ic_player_info_hide_b : R.drawable.ic_player_info;
            Drawable icon = AppCompatResources.getDrawable(appContext, resid);
            if (icon != null)
                icon.setAlpha(AppSettings.isActionActive(appContext, (long) ID_STREAM_INFO) ? 255 : 51);
            streamInfoAction.setIcon(icon);
            streamInfoAction.setLabel1(appContext.getResources().getString(R.string.player_action_label_streaminfo));
        }

        decoderAction = new IdMultiAction(ID_SWITCH_DECODER);
        if (decoderAction != null) {
            Drawable icon = getDecoderIcon();
            // use the hidden version of the icon when disabled
            if (!AppSettings.isActionEnabled(appContext, ID_SWITCH_DECODER))
                icon = getDecoderHiddenIcon();

            if (icon != null)
                icon.setAlpha(AppSettings.isActionActive(appContext, (long) ID_SWITCH_DECODER) ? 255 : 51);

            decoderAction.setIcon(icon);
            decoderAction.setLabel1(appContext.getResources().getString(R.string.player_action_label_switchdecoder));
        }

        // The volume action exists only with a volume controller whose volume is not fixed;
        // otherwise it stays null and updateSecondaryActions leaves it out. Slot 0 is the muted
        // icon and slot 1 the sound-on icon; it starts at 1 and updateVolumeAction corrects it.
        final VolumeController controller = getMainActivity().getVolumeController();
        if (controller != null && !controller.isVolumeFixed()) {
            volumeAction = new IdMultiAction(ID_VOLUME);
            // use the hidden version of the icon when disabled
            int resid = !AppSettings.isActionEnabled(appContext, ID_VOLUME) ? R.drawable.ic_player_volume_off_hide_b : R.drawable.ic_player_volume_off;
            Drawable volumeOffDrawable = AppCompatResources.getDrawable(appContext, resid);
            if (volumeOffDrawable != null)
                volumeOffDrawable.setAlpha(AppSettings.isActionActive(appContext, (long) ID_VOLUME) ?  255 : 51);
            // use the hidden version of the icon when disabled
            resid = !AppSettings.isActionEnabled(appContext, ID_VOLUME) ? R.drawable.ic_player_volume_on_hide_b : R.drawable.ic_player_volume_on;
            Drawable volumeOnDrawable = AppCompatResources.getDrawable(appContext, resid);
            if (volumeOnDrawable != null)
                volumeOnDrawable.setAlpha(AppSettings.isActionActive(appContext, (long) ID_VOLUME) ?  255 : 51);
            volumeAction.setDrawables(new Drawable[] {volumeOffDrawable, volumeOnDrawable});
            volumeAction.setLabels(new String[] {appContext.getResources().getString(R.string.player_action_label_mute_on),
                    appContext.getResources().getString(R.string.player_action_label_mute_off)});
            volumeAction.setIndex(1);
        } else {
            // don't add if fixed volume
            volumeAction = null;
        }

        aspectAction = new IdMultiAction(ID_ASPECT);
        if (decoderAction != null) {
            Drawable icon = getAspectIcon();
            // use the hidden version of the icon when disabled
            if (!AppSettings.isActionEnabled(appContext, ID_ASPECT))
                icon = getAspectHiddenIcon();

            if (icon != null)
                icon.setAlpha(AppSettings.isActionActive(appContext, (long) ID_ASPECT) ? 255 : 51);
            if(icon != null)
                aspectAction.setIcon(icon);
            aspectAction.setLabel1(appContext.getResources().getString(R.string.player_action_label_aspect));
        }


        audioTrackAction = new IdMultiAction(ID_AUDIOTRACK);
        if (decoderAction != null) {
            Drawable icon = getAudioTrackIcon();
            // use the hidden version of the icon when disabled
            if (!AppSettings.isActionEnabled(appContext, ID_AUDIOTRACK))
                icon = getAudioTrackHiddenIcon();

            if (icon != null)
                icon.setAlpha(AppSettings.isActionActive(appContext, (long) ID_AUDIOTRACK) ? 255 : 51);
            if(icon != null)
                audioTrackAction.setIcon(icon);
            audioTrackAction.setLabel1(appContext.getResources().getString(R.string.player_action_label_audiotrack));
        }

        // Slots 0 and 1 pair the bookmark drawables with their labels; the click listener flips
        // between them.
        bookmarkAction = new IdMultiAction(ID_CHANNEL_BOOKMARK);
        if (decoderAction != null) {
            bookmarkAction.setDrawables(new Drawable[] {
                    AppCompatResources.getDrawable(appContext, R.drawable.ic_player_bookmark_on),
                    AppCompatResources.getDrawable(appContext, R.drawable.ic_player_bookmark_off)});
            bookmarkAction.setLabels(new String[] {appContext.getResources().getString(R.string.player_action_label_bookmarks_off),
                    appContext.getResources().getString(R.string.player_action_label_bookmarks_on)});
        }


        // Slot 0 is the stream user-agent icon and slot 1 the default one; updateUserAgentAction
        // picks the slot for the current source.
        userAgentAction = new IdMultiAction(ID_USERAGENT);
        if (decoderAction != null) {
            // use the hidden version of the icon when disabled
            int resid = !AppSettings.isActionEnabled(appContext, ID_USERAGENT) ? R.drawable.ic_player_useragent_stream_hide_b : R.drawable.ic_player_useragent_stream;
            Drawable uaOurDrawable = AppCompatResources.getDrawable(appContext, resid);
            if (uaOurDrawable != null)
                uaOurDrawable.setAlpha(AppSettings.isActionActive(appContext, (long) ID_USERAGENT) ? 255 : 51);

            // use the hidden version of the icon when disabled
            resid = !AppSettings.isActionEnabled(appContext, ID_USERAGENT) ? R.drawable.ic_player_useragent_hide_b : R.drawable.ic_player_useragent;
            Drawable uaDefaultDrawable = AppCompatResources.getDrawable(appContext, resid);
            if (uaDefaultDrawable != null)
                uaDefaultDrawable.setAlpha(AppSettings.isActionActive(appContext, (long) ID_USERAGENT) ? 255 : 51);

            userAgentAction.setDrawables(new Drawable[]{uaOurDrawable, uaDefaultDrawable});
            userAgentAction.setLabel1(appContext.getResources().getString(R.string.player_action_label_useragent));
        }
        // refresh the play/pause button
        uiHandler.post(actionRefresher);

        // build the secondary row
        updateSecondaryActions();
    }

    /**
     * False when detached from the host as well as when playback is paused.
     */
    public final boolean isPlaying() {
        ActivityMain activity = getMainActivity();
        return activity != null && activity.isPlaying();
    }

    /**
     * Rebuilds the secondary row from scratch on each call, in a fixed order: stream info (only
     * while playing), volume, decoder, aspect, audio track (only when the host has audio tracks),
     * user agent, each gated by its feature flag. Volume and user-agent indexes are synced last,
     * since notifySecondaryChanged acts only on actions present in the adapter.
     */
    public final void updateSecondaryActions() {
        final ActivityMain activity = getMainActivity();
        if (isAdded() && secondaryActions != null) {
            if (secondaryActions.size() > 0)
                secondaryActions.clear();

            if (FeatureFlags.isStreamInfoEnabled() && isPlaying()) {
                secondaryActions.add(streamInfoAction);
            }

            if (FeatureFlags.isVolumeEnabled() && volumeAction != null)
                secondaryActions.add(volumeAction);

            if (FeatureFlags.isDecoderEnabled()) {
                secondaryActions.add(decoderAction);
            }

            if (FeatureFlags.isAspectEnabled())
                secondaryActions.add(aspectAction);

            if (FeatureFlags.isAudioTrackEnabled()) {
                if (activity.hasAudioTracks())
                    secondaryActions.add(audioTrackAction);
            }

            if (FeatureFlags.isUserAgentEnabled())
                secondaryActions.add(userAgentAction);

            updateVolumeAction();
            updateUserAgentAction();
        }
    }

    /**
     * The live button is enabled only outside live mode, e.g. during archive playback; in live
     * mode its id is -1.
     */
    public final void updateLiveAction() {
        if (liveAction != null) {
            liveAction.setId(!isLiveMode() ? ID_LIVE : -1);
            notifyPrimaryChanged(liveAction);
        }
    }

    /**
     * Slot 0 when AppSettings.isSourceSelected holds for the current source, else slot 1. The action,
     * the host and the source must all exist.
     */
    public void updateUserAgentAction() {

        if (userAgentAction == null)
            return;
        final ActivityMain activity = getMainActivity();
        if (activity == null)
            return;

        if (source == null)
            return;

        final boolean bookmarked = AppSettings.isSourceSelected(getActivity(), source);
        userAgentAction.setIndex(bookmarked ? 0 : 1);
        notifySecondaryChanged(userAgentAction);

    }

    /**
     * Slot 0 shows the muted icon and slot 1 sound on; without a volume controller the action is
     * shown unmuted.
     */
    public void updateVolumeAction() {
        if(volumeAction != null && getMainActivity() != null){
            final VolumeController controller = getMainActivity().getVolumeController();
            boolean muted = false;
            if(controller != null) {
                muted = getMainActivity().getVolumeController().isMuted();
            }
            volumeAction.setIndex(muted ? 0 : 1);
            notifySecondaryChanged(volumeAction);
        }
    }

    /**
     * Like notifyPrimaryChanged but for the secondary row, and without catching adapter
     * exceptions.
     */
    public final void notifySecondaryChanged(Action action) {
        if (secondaryActions != null) {
            int index = secondaryActions.indexOf(action);
            if (index >= 0) {
                secondaryActions.notifyArrayItemRangeChanged(index, 1);
            }
        }
    }

    /**
     * Wires everything the overlay renders: a description presenter and a customised controls row
     * presenter first, then click, selection, row-click and key listeners, then the details
     * presenter and a class-based selector mapping each row type to its presenter. rowsAdapter is
     * created from that selector before initActions, which adds the controls row to it, and
     * setAdapter runs last.
     */
    public final void setupControlsPresenter() {
        descriptionPresenter = new DescriptionPresenter(getActivity());
        controlsPresenter = new CustomPlaybackControlsRowPresenter(descriptionPresenter) {
            @Override
            public RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
                Context ctx = parent.getContext();
                CustomPlaybackControlsRowPresenter.ViewHolder vh = (CustomPlaybackControlsRowPresenter.ViewHolder) super.createRowViewHolder(parent);
                View view = vh.view;
                progressBar = (ProgressBar) view.getRootView().findViewById(androidx.leanback.app.R.id.playback_progress);
                view.findViewById(androidx.leanback.app.R.id.image).setVisibility(View.GONE);
                FrameLayout dock = (FrameLayout) view.findViewById(androidx.leanback.app.R.id.controls_dock);
                LinearLayout layout = (LinearLayout) dock.getParent();
                layout.setBackgroundColor(playerBackgroundColor);

                totalTimeView = (TextView) view.getRootView().findViewById(androidx.leanback.app.R.id.total_time);
                currentTimeView = (TextView) view.getRootView().findViewById(androidx.leanback.app.R.id.current_time);

                final int color = ctx.getResources().getColor(R.color.base_brand_third_text);
                final ViewGroup controlsContainer = (ViewGroup) view.findViewById(androidx.leanback.app.R.id.controls_container);
                final int width = AndroidUtils.dpToPx(ctx, 102);
                final int padding = AndroidUtils.dpToPx(ctx, 5);

                earlierContainer = new LinearLayout(ctx);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                earlierContainer.setLayoutParams(params);
                earlierContainer.setOrientation(LinearLayout.VERTICAL);
                earlierContainer.setPadding(padding, 0, 0, 0);
                earlierLabelView = createTextView(ctx, ctx.getString(R.string.earlier), epgInfoTextSize, View.TEXT_ALIGNMENT_TEXT_END);
                earlierLabelView.setTextColor(color);
                earlierTitleView = createTextView(ctx, "", epgInfoTextSize, View.TEXT_ALIGNMENT_TEXT_START);
                earlierSubtitleView = createTextView(ctx, "", epgInfoTextSize, View.TEXT_ALIGNMENT_TEXT_END);
                new MarqueeController(earlierTitleView).start();
                earlierContainer.addView(earlierLabelView);
                earlierContainer.addView(earlierTitleView);
                earlierContainer.addView(earlierSubtitleView);

                if (source != null && source.getTimeShift() > 0)
                    earlierContainer.setVisibility(View.VISIBLE);
                else
                    earlierContainer.setVisibility(View.GONE);
                controlsContainer.addView(earlierContainer);

                nextContainer = new LinearLayout(ctx);
                params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                nextContainer.setLayoutParams(params);
                nextContainer.setOrientation(LinearLayout.VERTICAL);
                nextContainer.setPadding(0, 0, padding, 0);
                nextLabelView = createTextView(ctx, ctx.getString(R.string.next), epgInfoTextSize, View.TEXT_ALIGNMENT_TEXT_START);
                nextLabelView.setTextColor(color);
                nextTitleView = createTextView(ctx, "", epgInfoTextSize, View.TEXT_ALIGNMENT_TEXT_START);
                nextSubtitleView = createTextView(ctx, "", epgInfoTextSize, View.TEXT_ALIGNMENT_TEXT_START);
                // Letter spacing goes on both subtitle views when AndroidUtils reports it is
                // needed.
                if (AndroidUtils.isLetterSpacingNeeded()) {
                    nextSubtitleView.setLetterSpacing(0.1f);
                    earlierSubtitleView.setLetterSpacing(0.1f);
                }
                new MarqueeController(nextTitleView).start();
                nextContainer.addView(nextLabelView);
                nextContainer.addView(nextTitleView);
                nextContainer.addView(nextSubtitleView);
                controlsContainer.addView(nextContainer);

                FontApplier.applyBaseFont(view);
                FontApplier.applyLightFont(nextTitleView);
                FontApplier.applyLightFont(earlierSubtitleView);


                FontApplier.applyBoldFont(totalTimeView);
                FontApplier.applyBoldFont(currentTimeView);

                updateEpgInfo();

                return vh;
            }

        };

        // adding click listener to all actions
        controlsPresenter.setOnActionClickedListener(action -> {
            // Handles clicks for primary and secondary actions; disabled actions carry id -1 and
            // so match no branch, and clicks after detach are dropped.
            final ActivityMain activity = getMainActivity();
            if (!isAdded())
                return;

            Context context = requireContext();
            // Play/pause toggles through a broadcast, disables the seek keys until
            // onPlaybackReset, and turns off auto-hide so the overlay stays while the state
            // changes.
            if (action.getId() == ID_PLAY_PAUSE) {
                seekEnabled = false;
                ActivityMain.playPauseBroadcast(context);
                setControlsOverlayAutoHideEnabled(false);
            } else if (action.getId() == ID_LIVE) {
                // Live restarts the current source through startChannel with true, then refreshes
                // and restarts the player.
                activity.startChannel(source, true);
                ActivityMain.refreshPlayer(context);
                ActivityMain.restartPlayer(context);
            } else if (action.getId() == ID_CHANNEL_SWAP) {
                activity.swapChannels();
                ActivityMain.refreshPlayer(context);
            } else if (action.getId() == ID_SKIP_PREVIOUS) {
                // move to previous epg
                if (previousEpgCandidate != null) {
                    // The builder switches to one millisecond past the target's start, a time
                    // inside that programme. moveNext advances the model before
                    // startChannelProgram.
                    epgBuilder.switchTo(previousEpgCandidate.getStart() + 1, true);
                    ChannelsLiveData.getInstance().moveNext();
                    activity.startChannelProgram(source, previousEpgCandidate);
                    ActivityMain.refreshPlayer(context);
                    ActivityMain.restartPlayer(context);
                }
            } else if (action.getId() == ID_SKIP_NEXT) {
                // move to next epg
                if (nextEpgCandidate != null) {
                    // Same switch as for previous, targeting one millisecond into the next
                    // programme. Without a next programme the host shows its fallback instead;
                    // refresh and restart follow in both cases.
                    epgBuilder.switchTo(nextEpgCandidate.getStart() + 1, true);
                    ChannelsLiveData.getInstance().moveNext();
                    activity.startChannelProgram(source, nextEpgCandidate);
                } else {
                    activity.showFallback();
                }
                ActivityMain.refreshPlayer(context);
                ActivityMain.restartPlayer(context);
            } else if (action.getId() == ID_VOLUME) {
                // On API 26 and up the controller's modern mute path is used, below that the
                // legacy one; the action then re-reads the muted state.
                final VolumeController controller = activity.getVolumeController();
                if (Build.VERSION.SDK_INT >= 26) {
                    controller.muteModern();
                } else {
                    controller.muteLegacy();
                }
                updateVolumeAction();
            } else if (action.getId() == ID_CHANNEL_BOOKMARK) {
                // Bookmark only flips between its two slots locally and rebinds.
                bookmarkAction.setIndex(bookmarkAction.getIndex() == 0 ? 1 : 0);
                notifySecondaryChanged(bookmarkAction);
            } else if (action.getId() == ID_STREAM_INFO) {
                final StreamMetadata info = activity.getStreamInfo();
                if (source != null && info != null) {
                    // Set before launching, so onDestroyView skips removePlayerControls when this
                    // view is torn down for the guided step.
                    returningFromGuide = true;
                    ActivityGuidestepModes.start(getActivity(), 1, info, source, 1006);
                }
            } else if (action.getId() == ID_SWITCH_DECODER) {
                if (source != null) {
                    returningFromGuide = true;
                    ActivityGuidestepModes.start(getActivity(), 2, source, 1006);
                }
            } else if (action.getId() == ID_ASPECT) {
                if (source != null) {
                    returningFromGuide = true;
                    ActivityGuidestepModes.start(getActivity(), 4, source, 1006);
                }
            } else if (action.getId() == ID_AUDIOTRACK) {
                // Unlike the other guided steps this one launches even without a source, passing
                // the host's track names and selected index.
                returningFromGuide = true;
                ActivityGuidestepModes.start(getActivity(), activity.getAudioTrackNames(), activity.getSelectedAudioIndex(), source, 1006);
            } else if (action.getId() == ID_USERAGENT) {
                if (source != null) {
                    returningFromGuide = true;
                    ActivityGuidestepModes.start(getActivity(), 6, source, 1006);
                }
            }
        });
        // adding selection listener
        setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
            // Tracks what is selected to decide overlay visibility and auto-hide. Selecting a
            // non-action item, such as a card in a lower row, cancels the auto-hide so browsing
            // keeps the overlay; selecting an action restarts the countdown.
            actionFocused = false;
            if (item instanceof Action) {
                final Action action = (Action) item;
                final long id = action.getId();
                // specify the items to hide along with the main controls
                actionFocused = (id >= ID_PLAY_PAUSE && id <= ID_FAST_FORWARD);
                focusedAction = action;
            } else {
                focusedAction = null;
            }

            updateOverlayVisibility();

            if (!(item instanceof Action)) {
                cancelHideOverlay();
            } else {
                scheduleHideOverlay();
            }

            // When a details row is selected and details are allowed, its more button takes focus
            // and gets a click handler that pauses playback and opens the programme detail poster;
            // otherwise that button is hidden and focus goes to the more-actions button.
            if (row instanceof DetailsOverviewRow) {
                final Button openBtn = (Button) rowViewHolder.view.findViewById(R.id.more);
                if (openBtn != null) {
                    if (FeatureFlags.canShowDetailsAction(getActivity())) {
                        openBtn.requestFocus();
                        openBtn.setOnClickListener(v -> {
                            final ActivityMain main = getMainActivity();
                            main.pausePlayer();
                            ActivityPoster.setFilter(
                                    AppSettings.getPosterId(appContext).intValue(),
                                    AppSettings.getPosterTitle(appContext),
                                    AppSettings.getPosterImage(appContext));
                            ActivityPoster
                                    .start(main, source,
                                            true, ActivityPoster.PosterType.EPGDETAIL, 1006);
                        });
                    } else {
                        openBtn.setVisibility(View.GONE);
                        final Button moreActionBtn = (Button) rowViewHolder.view.findViewById(R.id.moreActions);
                        if (moreActionBtn != null) {
                            moreActionBtn.requestFocus();
                        }
                    }
                }
                final Button moreActionBtn = (Button) rowViewHolder.view.findViewById(R.id.moreActions);
                if (moreActionBtn != null) {
                    // Builds the more-actions menu: back, a heading with the full title, search
                    // when allowed and the programme is not open-ended, and translate when it has
                    // several audio tracks. If the entry at position 1 is not titled with the
                    // action_more string, an action_more heading is inserted there, and the
                    // application's extra actions are appended.
                    moreActionBtn.setOnClickListener(v -> {
                        final ActivityMain main = getMainActivity();
                        ArrayList<GuidedAction> actions = new ArrayList<>();
                        actions.add(ApplicationBase.createBackAction(getActivity()));
                        actions.add(new GuidedAction.Builder(getActivity()).id(ID_TITLE).title(currentEpg.getFullTitle()).build());
                        if (FeatureFlags.canShowSearch() && !currentEpg.isOpenEnded()) {
                            actions.add(new GuidedAction.Builder(main).id(2)
                                    .hasNext(false)
                                    .icon(AppCompatResources.getDrawable(main, R.drawable.ic_action_search))
                                    .title(getString(R.string.search))
                                    .build());
                        }
                        if (currentEpg.getAudioTracks().size() > 1 && !currentEpg.isOpenEnded()) {
                            actions.add(new GuidedAction.Builder(main).id(1)
                                    .hasNext(false)
                                    .icon(AppCompatResources.getDrawable(main, R.drawable.ic_action_translate_round))
                                    .title(getString(R.string.translate))
                                    .build());
                        }
                        if (actions.size() > 1
                                && !actions.get(1).getTitle().toString().equalsIgnoreCase(getString(R.string.action_more))) {
                            actions.add(1, new GuidedAction.Builder(main).id(ID_TITLE).title(getString(R.string.action_more))
                                    .build());
                        }
                        // add extra actions
                        actions.addAll(ApplicationBase.getExtraActions(main));
                        final EpgGuidedStep menuStep = EpgGuidedStep.create(actions);
                        menuStep.setActionListener(action -> {
                            int actId = (int) action.getId();

                            // Id 1 cycles the audio track; 6 shows help; 304 and 300 set different
                            // result codes on the host and finish it; other ids do nothing.
                            switch (actId) {
                                case 6:
                                    main.showHelp();
                                    break;
                                case 304:
                                    if (getActivity() != null) {
                                        getActivity().setResult(5555);
                                        getActivity().finish();
                                    }
                                    break;
                                // Next audio track, wrapping to the first. E.g. tracks a, b, c:
                                // from b it goes to c, from c it wraps to a, and a current track
                                // missing from the list (index -1) also gives a. The details
                                // model's programme is preferred over currentEpg, and setEpg
                                // pushes the change back.
                                case 1:
                                    // switch to the next audio track
                                    EpgProgram epg = detailsModel.getEpg();
                                    if (epg == null) epg = currentEpg;
                                    String selectTrack = epg.currentAudioTrack;
                                    int trackIndex = epg.getAudioTracks().indexOf(selectTrack);
                                    int trackCount = epg.getAudioTracks().size();
                                    if (trackCount > trackIndex + 1 && trackIndex != -1) {
                                        selectTrack = (String) epg.getAudioTracks().get(trackIndex + 1);
                                    } else {
                                        selectTrack = (String) epg.getAudioTracks().get(0);
                                    }
                                    epg.setCurrentAudioTrack(selectTrack);
                                    detailsModel.setEpg(epg);
                                    break;
                                case 300:
                                    if (getActivity() != null) {
                                        getActivity().setResult(3333);
                                        getActivity().finish();
                                    }
                                    break;

                            }
                        });
                        main.showGuidedStep(menuStep);
                    });
                }
            }
        });

        // click listener for the rows
        setOnItemViewClickedListener((OnItemViewClickedListener) (itemViewHolder, item, rowViewHolder, row) -> {

            // Row clicks: the details row pauses and opens the poster screen for the source, and
            // each card type routes to its own screen. Screenshots and reviews pass their position
            // in the current programme's list; a review is matched by text and falls back to
            // position 0 when none matches.
            final ActivityMain main = getMainActivity();
            if (row instanceof DetailsOverviewRow) {
                main.pausePlayer();
                ActivityPoster
                        .setFilter(
                                AppSettings.getPosterId(appContext).intValue(),
                                AppSettings.getPosterTitle(appContext),
                                AppSettings.getPosterImage(appContext));
                ActivityPoster.start(main, source, true, 100, 1006);
            }

            if (item instanceof ChannelShortItem) {
                // Search parameters are cleared before switching to the clicked channel.
                AppSettings.setSearchParams(main, 0, "", "");
                main.playChannel(((ChannelShortItem) item).getChannel());
                ActivityMain.refreshPlayer((Context) main);
            } else if (item instanceof ScreenshotItem) {
                ScreenshotItem screenshotItem = (ScreenshotItem) item;
                int index = new ArrayList<>(currentEpg.getScreenshots()).indexOf(screenshotItem.getItem());
                ActivityPoster.start(getActivity(), currentEpg, index, ActivityPoster.PosterType.SCREENSHOT, 1006);
            } else if (item instanceof LinkItem) {
                PackageUtils.openUrlOrWebView(getActivity(), ((LinkItem) item).getImageUrl(), ((LinkItem) item).getTitle(), ApplicationBase.getAppName());
            } else if (item instanceof SeasonItem || item instanceof TeamEntry || item instanceof PersonInfo) {
                ActivityPoster.start(main, new ObjectValue(item), true, ActivityPoster.PosterType.THOROUGH, 1006);
            } else if (item instanceof EpisodeItem) {
                ActivityPoster.start(main, new ObjectValue(currentEpg), true, ActivityPoster.PosterType.EPISODE, 1006);
            } else if (item instanceof ReviewItem) {
                ArrayList<ReviewItem> reviews = DetailRowBuilder.getReviews();
                int i = 0;
                for (int r = 0; r < reviews.size(); r++) {
                    if (((ReviewItem) item).getText().equals(reviews.get(r).getText())) {
                        i = r;
                        break;
                    }
                }
                ActivityPoster.start(getActivity(), currentEpg, i, ActivityPoster.PosterType.REVIEW, 1006);
            }
        });

        // key handling for seeking
        setOnKeyInterceptListener((view, keyCode, event) -> {
            // Runs only while an action is selected. Sideways keys at the row's enabled ends are
            // consumed. Center or Enter on fast forward or rewind seeks instead of triggering the
            // action, and a repeated key event counts as a long hold that takes the larger step.
            if (focusedAction != null) {
                // keep focus from leaving the first and last enabled actions
                if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                        && focusedAction.getId() == getFirstEnabledAction().getId())
                        || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
                        && focusedAction.getId() == getLastEnabledAction().getId())) {
                    return true;
                }

                // seek on the actual seek action
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                            || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                        if (focusedAction.getId() == ID_FAST_FORWARD && seekEnabled) {
                            seekBy(event.getRepeatCount() > 0, 1);
                            return true;
                        } else if (focusedAction.getId() == ID_REWIND && seekEnabled) {
                            seekBy(event.getRepeatCount() > 0, -1);
                            return true;
                        }
                    }
                }
            }
            return false;
        });

        controlsPresenter.setProgressColor(progressColor);

        // create details row presenter
        detailsModel = new DetailsModel(true);
        // Details row presenter with its model, large style and a transparent brand background.
        DetailsOverviewRowPresenter detailsPresenter = new DetailsPresenter(detailsModel);
        detailsPresenter.setStyleLarge(true);
        detailsPresenter.setBackgroundColor(getResources().getColor(R.color.base_brand_transparent));

        // create list presenter for row with channels
        ClassPresenterSelector rowPresenterSelector = new ClassPresenterSelector();
        // Maps row classes to presenters: the controls row, plain list rows, CustomListRow2 rows
        // with a differently configured TitledRowPresenter, and details rows.
        rowPresenterSelector.addClassPresenter(PlaybackControlsRow.class, controlsPresenter);
        rowPresenterSelector.addClassPresenter(ListRow.class, new TitledRowPresenter(false));
        rowPresenterSelector.addClassPresenter(CustomListRow2.class, new TitledRowPresenter(false, false, false));
        rowPresenterSelector.addClassPresenter(DetailsOverviewRow.class, detailsPresenter);

        // Attach the selector to our rowsAdapter.
        rowsAdapter = new ArrayObjectAdapter(rowPresenterSelector);
        settingsObserver = new ContentPresenterSelector(getActivity());

        initActions();
        setAdapter(rowsAdapter);
    }

    /**
     * Applies a finished seek. At the live edge the live data moves on and the source restarts
     * without a position; otherwise the live data takes seekPosition and the source restarts
     * there. Seek keys then stay off until onPlaybackReset, which also clears seekPosition. Runs
     * only while attached to an ActivityMain with a target pending.
     */
    public Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAdded() && seekPosition != null && getActivity() instanceof ActivityMain) {
                ActivityMain activity = (ActivityMain) getActivity();
                ChannelsLiveData liveData = ChannelsLiveData.getInstance();
                if (atLiveEdge) {
                    liveData.moveNext();
                    activity.startChannel(liveData.getSelectedSource(), false);
                    uiHandler.post(actionRefresher);
                } else {
                    liveData.setPosition(seekPosition);
                    activity.startChannelAt(liveData.getSelectedSource(), seekPosition, false);
                }
                seekEnabled = false;
            }
        }
    };
    /**
     * Moves seekPosition one step in the given direction, clamped, and debounces the real seek.
     * First, a position without EPG whose getSecondsSince exceeds getArchiveDuration snaps to now
     * minus the time shift plus one second. Steps only happen when the source has EPG at the
     * position, which getPosition now takes from seekPosition. A tap moves 10,000 ms; a long hold
     * moves programme length divided by seekDivisor.
     */
    public void seekBy(boolean longHold, int direction) {

        if (source != null && !source.hasEpgAt(getPosition())) {
            if (source.getSecondsSince(getPosition()) > source.getArchiveDuration()) {
                seekPosition = ApplicationBase.currentTimeMs() - source.getTimeShift() + 1000;
            }
        }
        if (source != null && source.hasEpgAt(getPosition())) {
            boolean update = false;
            // The first press starts from the playback position; later presses build on the
            // pending target.
            if (seekPosition == null)
                seekPosition = getPosition();
            atLiveEdge = false;
            long delta = 10000L;
            if (longHold) {
                if (currentEpg != null) {
                    delta = (currentEpg.getEnd() - currentEpg.getStart()) / seekDivisor;
                }
            }

            // Forward: a target past the wall clock pins to now and marks the live edge, e.g.
            // seekPosition now−5,000 ms plus 10,000 lands at now. Otherwise the target is capped
            // at the programme end, so a tap from 20:59:55 in a programme ending 21:00:00 stops at
            // 21:00:00. Without a current programme nothing moves.
            if (direction > 0) {
                long target = seekPosition + delta;
                long now = ApplicationBase.currentTimeMs();
                // clamp to the live edge
                if (target > now) {
                    atLiveEdge = true;
                    seekPosition = now;
                    update = true;
                } else {
                    // must not move beyond current programme
                    if (currentEpg != null) {
                        seekPosition = target > currentEpg.getEnd() ? currentEpg.getEnd() : target;
                        update = true;
                    }
                }
                // Rebinds the fast-forward item, which sits at position 4 of the primary row.
                primaryActions.notifyArrayItemRangeChanged(4, 1);
            } else {
                // Backward: a target before the time-shift window is raised to one millisecond
                // after now minus the time shift; otherwise it is floored at the programme start.
                // E.g. start 20:00:00 and seekPosition 20:00:05, one tap gives 20:00:00 rather
                // than 19:59:55. Nothing moves without a current programme.
                long target = seekPosition - delta;
                // must not move before current programme
                if (currentEpg != null) {
                    // keep within the time-shift window
                    if(source != null && ApplicationBase.currentTimeMs() - source.getTimeShift() > target)
                        target = ApplicationBase.currentTimeMs() - source.getTimeShift() + 1;
                    else if (target < currentEpg.getStart())
                        target = currentEpg.getStart();
                    seekPosition = target;
                    update = true;
                }
                primaryActions.notifyArrayItemRangeChanged(2, 1);
            }

            // Each accepted step resets the seek delay, so the player restarts only after the keys
            // go quiet for seekDelayMs; progress and the live button update at once from
            // seekPosition.
            if (update) {
                seekHandler.removeCallbacks(seekRunnable);
                seekHandler.postDelayed(seekRunnable, seekDelayMs);
                updateProgress();
                updateLiveAction();
            }
            // Any attempt, accepted or not, pushes back the auto-hide.
            scheduleHideOverlay();
        }
    }

    /**
     * Adds three orbs to the Leanback root: search (id 1), a screen chooser (id 2) and a more menu
     * (id 3); a focus change on any orb restarts the auto-hide. The screen chooser lists the
     * channel list, the poster card screen when allowed, and the details screen when allowed and
     * the current programme is not open-ended. The title view is inflated and added after the
     * orbs.
     */
    public void createOrbMenu(ViewGroup parent) {

        int color1 = ThemeHelper.getThemeColor(appContext, R.attr.colorOrb, R.color.base_brand_secondary);
        int color2 = ApplicationBase.getSearchOrbColor(getActivity());

        ArrayList<OrbRowBuilder.OrbItem> mMenu = new ArrayList<OrbRowBuilder.OrbItem>();
        mMenu.add(new OrbRowBuilder.OrbItem(1, color2, AppCompatResources.getDrawable(appContext, R.drawable.orb_search)));
        mMenu.add(new OrbRowBuilder.OrbItem(2, color1, AppCompatResources.getDrawable(appContext, R.drawable.orb_screens)));
        mMenu.add(new OrbRowBuilder.OrbItem(3, color1, AppCompatResources.getDrawable(appContext, R.drawable.orb_more_horiz)));

        orbGroup = OrbRowBuilder.buildRow(appContext, parent, mMenu.toArray(new OrbRowBuilder.OrbItem[0]), new OrbRowBuilder.OrbListener() {
            @Override
            public void onOrbFocusChanged(int id, boolean newState) {
                scheduleHideOverlay();
            }

            @Override
            public void onOrbClicked(int id) {

                final ActivityMain main = getMainActivity();
                if (id == 1) {
                    ActivitySearch.start(PlayerControlsFragment.this.getActivity());
                } else if (id == 2) {
                    ArrayList<GuidedAction> actions = new ArrayList<>();
                    actions.add(ApplicationBase.createBackAction(appContext));
                    actions.add(new GuidedAction.Builder(appContext).id(ID_TITLE).title(getString(R.string.screens_select)).build());

                    actions.add(new GuidedAction.Builder(appContext).id(1).title(getString(R.string.screen_list))
                            .icon(AppCompatResources.getDrawable(appContext, R.drawable.orb_listchannels)).build());
                    if (FeatureFlags.canShowScreenCard(appContext))
                        actions.add(new GuidedAction.Builder(appContext).id(2).title(getString(R.string.screen_poster_card))
                                .icon(AppCompatResources.getDrawable(appContext, R.drawable.orb_epg_list)).build());
                    if (FeatureFlags.canShowDetailsAction(appContext) && currentEpg != null) {
                        currentEpg.loadLinks(appContext);
                        if (!currentEpg.isOpenEnded())
                            actions.add(new GuidedAction.Builder(appContext).id(3).title(getString(R.string.screen_details))
                                    .icon(AppCompatResources.getDrawable(appContext, R.drawable.orb_details)).build());
                    }


                    EpgGuidedStep menuStep = EpgGuidedStep.create(actions);
                    // Entry ids match the chooser built above; the details entry checks currentEpg
                    // again before pausing and opening the detail poster.
                    menuStep.setActionListener(action -> {
                        if (action.getId() == 1) {
                            main.showChannels();

                        } else if (action.getId() == 2) {
                            main.pausePlayer();
                            ActivityPoster.setFilter(
                                    AppSettings.getPosterId(appContext).intValue(),
                                    AppSettings.getPosterTitle(appContext),
                                    AppSettings.getPosterImage(appContext));
                            ActivityPoster.start(main, source, true, 100, 1006);

                        } else if (action.getId() == 3 && currentEpg != null) {
                            // launch details activity
                            main.pausePlayer();
                            ActivityPoster.setFilter(
                                    AppSettings.getPosterId(appContext).intValue(),
                                    AppSettings.getPosterTitle(appContext),
                                    AppSettings.getPosterImage(appContext));
                            ActivityPoster.start(main, source, true, ActivityPoster.PosterType.EPGDETAIL, 1006);
                        }
                    });
                    main.showGuidedStep(menuStep);


                } else if (id == 3) {

                    ArrayList<GuidedAction> actions = new ArrayList<>();
                    actions.add(ApplicationBase.createBackAction(appContext));
                    actions.addAll(ApplicationBase.getExtraActions(main));

                    final EpgGuidedStep menDetails = EpgGuidedStep.create(actions);
                    // Extra application actions: 300 opens the host menu, 6 shows help and 304
                    // opens settings; others are ignored.
                    menDetails.setActionListener(action -> {
                        if (action.getId() == 300)
                            main.openMenu();
                        else if (action.getId() == 6)
                            main.showHelp();
                        else if (action.getId() == 304)
                            ActivityMain.openSettings((Activity) main);
                    });
                    main.showGuidedStep(menDetails);
                }
            }

            @Override
            public void onLeftEdge() {

            }

            @Override
            public void onUpEdge() {
                Log.w("onOutUpFocus", "onOutUpFocus");
            }

            @Override
            public void onRightEdge() {

            }
        });

        // Only left and top padding are replaced from dimension resources; right and bottom keep
        // their current values.
        orbGroup.setPadding(
                getResources().getDimensionPixelSize(R.dimen.orb_complex_margin_left),
                getResources().getDimensionPixelSize(R.dimen.orb_complex_margin_top_poster),
                orbGroup.getPaddingRight(),
                orbGroup.getPaddingBottom()
        );

        titleView = getActivity().getLayoutInflater().inflate(R.layout.title_playercontorl, null);
        FontApplier.apply(titleView, FontApplier.FontStyle.wide_light);
        parent.addView(titleView);
    }

    /**
     * Moves focus up to the orbs, only while a transport action is selected and the orbs exist.
     * Setting orbFocusRequested keeps the orbs visible and lets handleBack return focus later;
     * returns whether focus was moved.
     */
    public boolean requestRootFocus() {
        if (actionFocused) {
            if (orbGroup != null) {
                orbGroup.requestFocus();
                orbFocusRequested = true;

                return true;
            }

        }
        return false;
    }

    /**
     * Rebuilds the rows under the controls row when the programme changes. The first call, a null
     * currentEpg, or a programme not sameAs lastEpg forces a rebuild; a matching programme skips
     * it. Progress polling is restarted either way.
     */
    public final void updateEpgRows() {
        if (rowsAdapter == null)
            return;
        final ChannelsLiveData liveData = ChannelsLiveData.getInstance();

        boolean updateRows;
        if(lastEpg == null) {
            updateRows = true;
            lastEpg = currentEpg;
        }
        else if(currentEpg != null)
            updateRows = !currentEpg.sameAs(lastEpg);
        else
            updateRows = true;

        if (liveData != null && updateRows && isAdded()) {
            if (rowsAdapter != null && rowsAdapter.size() > 0) {
                // remove the details and list rows
                int ri = 0;
                // ri advances only past kept rows, since each removal shifts later rows down into
                // the same index; the controls row is kept.
                while (ri < rowsAdapter.size()) {
                    Object obj = rowsAdapter.get(ri);
                    if (obj instanceof DetailsOverviewRow || obj instanceof ListRow)
                        rowsAdapter.removeItems(ri, 1);
                    else
                        ri++;
                }
            }
            // Add recent channels as a row
            ArrayList<String> items = AppSettings.getPlaylistNames(appContext);
            // The recent-channels row needs at least one playlist and the setting on. A recent
            // entry that resolves to a full source by name, group and URL becomes a
            // ChannelShortItem, otherwise a ChannelItem2 of the stored entry; an empty recents
            // list adds no row.
            if (!items.isEmpty() && AppSettings.isChannelsRowEnabled(appContext)) {
                ArrayList<SourceInfo> lstSource = liveData.getRecentChannels();


                // Card action menu for a recent channel: play it (1), open the channel list (0),
                // the poster card screen when allowed (2), or details when a programme exists at
                // the preview time (3).
                CardPresenter.OnCardActionListener actionListener = (view, item) -> {
                    if (item instanceof ChannelShortItem) {

                        final ActivityMain main = getMainActivity();
                        ArrayList<GuidedAction> actions = new ArrayList<>();
                        actions.add(ApplicationBase.createBackAction(main));
                        actions.add(new GuidedAction.Builder(main).id(ID_TITLE).title(getString(R.string.screens_select)).build());

                        actions.add(new GuidedAction.Builder(main).id(1).title(getString(R.string.screen_player))
                                .icon(AppCompatResources.getDrawable(appContext, R.drawable.orb_playercontrols)).build());
                        actions.add(new GuidedAction.Builder(getActivity()).id(0).title(getString(R.string.screen_list))
                                .icon(AppCompatResources.getDrawable(appContext, R.drawable.orb_listchannels)).build());
                        if (FeatureFlags.canShowScreenCard(main))
                            actions.add(new GuidedAction.Builder(main).id(2).title(getString(R.string.screen_poster_card))
                                    .icon(AppCompatResources.getDrawable(appContext, R.drawable.orb_epg_list)).build());
                        EpgProgram lastProgram = ProgrammeTimeline.getCurrentProgramme((((ChannelShortItem) item).getChannel()), AppSettings.getPreviewTime(main));
                        if (FeatureFlags.canShowDetailsAction(main) && lastProgram != null)
                            actions.add(new GuidedAction.Builder(main).id(3).title(getString(R.string.screen_details))
                                    .icon(AppCompatResources.getDrawable(appContext, R.drawable.orb_details)).build());
                        EpgGuidedStep menuStep = EpgGuidedStep.create(actions);
                        menuStep.setChannel(source);
                        menuStep.setActionListener(action -> {
                            if (action.getId() == 0) {
                                main.showChannels();
                                main.openChannels(200);

                            } else if (action.getId() == 1) {
                                AppSettings.setSearchParams(main, 0, "", "");
                                main.playChannel(((ChannelShortItem) item).getChannel());
                            } else if (action.getId() == 2) {
                                main.pausePlayer();
                                ActivityPoster.setFilter(0, "", "");
                                ActivityPoster.start(main, ((ChannelShortItem) item).getChannel(),
                                        ActivityMain.isPlayerActive(), 100, 1006);
                            } else if (action.getId() == 3 && lastProgram != null) {
                                // launch details activity
                                main.pausePlayer();
                                ActivityPoster.setFilter(0, "", "");
                                ActivityPoster.start(main, ((ChannelShortItem) item).getChannel(),
                                        ActivityMain.isPlayerActive(), ActivityPoster.PosterType.EPGDETAIL, 1006);
                            }
                        });
                        main.showGuidedStep(menuStep);
                    }
                };
                // add last played
                final ArrayObjectAdapter leftRowAdapter;

                leftRowAdapter = new ArrayObjectAdapter(new ContentPresenterSelector(getActivity(), actionListener));
                if (lstSource != null && !lstSource.isEmpty()) {
                    for (SourceInfo src : lstSource)
                    {
                        SourceInfo fullSource = liveData.findSourceInfo(src.getName(), src.getGroup(), src.getUrl());
                        if (fullSource != null)
                            leftRowAdapter.add(new ChannelShortItem(fullSource));
                        else
                            leftRowAdapter.add(new ChannelItem2(src));
                    }

                    HeaderItem playlistHeader = new HeaderItem(CapsText.getStringCaps(appContext, R.string.channels_last));
                    rowsAdapter.add(new ListRow(0L, playlistHeader, leftRowAdapter));
                }
            }

            // Detail rows follow: a description row when the programme has text, then the
            // builder's detail rows, then extra rows, which are added even without a current
            // programme.
            if (currentEpg != null) {
                if (!TextUtils.isEmpty(currentEpg.getDescription())) {
                    HeaderItem item = new HeaderItem(CapsText.getStringCaps(appContext, R.string.description));
                    rowsAdapter.add(new HeaderDetailsRow(item, currentEpg));
                }
                ArrayList<ListRow> rows = DetailRowBuilder.buildDetailRows(getActivity(), currentEpg, settingsObserver);
                if (rows != null)
                    rowsAdapter.addAll(rowsAdapter.size(), rows);
            }

            rowsAdapter.addAll(rowsAdapter.size(), DetailRowBuilder.buildExtraRows(getActivity(), currentEpg, settingsObserver));
            updateEpgInfo();
        }
        // lastEpg moves only to a non-null programme, so a missing programme keeps comparing
        // against the last real one.
        if(currentEpg != null)
            lastEpg = currentEpg;

        postProgressUpdate();
    }

    /**
     * Single-line label whose size is read as pixels, matching epgInfoTextSize.
     */
    public final TextView createTextView(Context context, String text, int textSize, int alignment) {
        TextView view = new TextView(context);
        view.setSingleLine();
        view.setTextAlignment(alignment);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return view;
    }

    /**
     * Before the start: future icon; after the end: catch-up icon; in between, start and end
     * included, the live icon. E.g. 20:00–21:00 checked at exactly 21:00:00.000 is still live.
     */
    public Drawable getEpgIcon(EpgProgram epg) {
        long now = ApplicationBase.currentTimeMs();
        if (now < epg.getStart())
            return epgFutureIcon;
        return now > epg.getEnd() ? catchupIcon : liveIcon;
    }

    /**
     * Refreshes the description views, then each panel whose programme and views exist: title,
     * time range with each hyphen turned into a spaced em dash, and a state icon left of the
     * earlier label or right of the next label. The translate icon on the next title appears when
     * the current programme has several audio tracks and is not open-ended.
     */
    public void updateEpgInfo() {
        if (descriptionPresenter != null)
            descriptionPresenter.refreshViews();

        if (previousEpg != null && earlierTitleView != null) {
            earlierContainer.setVisibility(View.VISIBLE);
            earlierTitleView.setText(previousEpg.getTitle());
            earlierSubtitleView.setText(previousEpg.getTimeRange().replace("-", " \u2014 "));
            earlierSubtitleView.setGravity(Gravity.CENTER);
            earlierSubtitleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            earlierLabelView.setCompoundDrawablesWithIntrinsicBounds(getEpgIcon(previousEpg), null, null, null);
            if (currentEpg.getAudioTracks().size() > 1 && !currentEpg.isOpenEnded()) {
                nextTitleView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(appContext, R.drawable.ic_action_translate_control),
                        null, null, null);
            } else
                nextTitleView.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, null, null);
        }
        if (nextEpg != null && nextTitleView != null) {
            nextContainer.setVisibility(View.VISIBLE);
            nextTitleView.setText(nextEpg.getTitle());
            nextSubtitleView.setText(nextEpg.getTimeRange().replace("-", " \u2014 "));
            nextSubtitleView.setGravity(Gravity.CENTER);
            earlierSubtitleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            nextLabelView.setCompoundDrawablesWithIntrinsicBounds(null, null, getEpgIcon(nextEpg), null);
            if (currentEpg.getAudioTracks().size() > 1 && !currentEpg.isOpenEnded()) {
                nextTitleView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(appContext, R.drawable.ic_action_translate_control),
                        null, null, null);

            } else
                nextTitleView.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, null, null);
        }
    }

    /**
     * Switches focusability of the orb group and each child, so faded orbs cannot be reached with
     * the D-pad.
     */
    public void setFocusableGroup(boolean value) {

        if (orbGroup != null) {
            orbGroup.setFocusable(value);
            for (int i = 0; i < orbGroup.getChildCount(); i++) {
                orbGroup.getChildAt(i).setFocusable(value);
            }
        }

    }

    /**
     * Shows orbs and title while a transport action is selected or orb focus was requested,
     * otherwise fades them out and makes them unfocusable. orbGroup and titleView must exist, so
     * this cannot run before onCreateView.
     */
    public void updateOverlayVisibility() {
        // orbFocusRequested keeps the orb menu visible
        if (orbFocusRequested || actionFocused) {
            setFocusableGroup(true);
            orbGroup.animate().alpha(1f).start();
            titleView.animate().alpha(1f).start();
        } else {
            setFocusableGroup(false);
            orbGroup.animate().alpha(0f).start();
            titleView.animate().alpha(0f).start();
        }
    }

    /**
     * Back while the orbs hold requested focus returns focus to the controls and consumes the
     * event; otherwise returns false so the caller handles it.
     */
    @SuppressLint("RestrictedApi")
    public boolean handleBack() {
        if (orbFocusRequested) {
            orbFocusRequested = false;
            resetFocus();
            return true;
        }
        return false;
    }

    /**
     * Same rebinding as actionRefresher, posted only while attached.
     */
    public void refreshActionsNow() {
        if (isAdded() && uiHandler != null) {
            uiHandler.post(actionRefresher);
        }
    }

    /**
     * Syncs the primary actions with player and programme state. Fast forward is enabled when the
     * next candidate has already started, otherwise only outside live mode. Previous and rewind
     * get visible=true exactly when a previous candidate exists. The channel swap is re-evaluated
     * by updateBookmarkAction.
     */
    public final void updateControls() {
        if (!isAdded()) return;

        final long now = ApplicationBase.currentTimeMs();
        if (playPauseAction != null) {
            playPauseAction.setIndex(isPlaying() ? PlaybackControlsRow.PlayPauseAction.PAUSE : PlaybackControlsRow.PlayPauseAction.PLAY);
            notifyPrimaryChanged(playPauseAction);
        }
        if (nextEpgCandidate != null && nextEpgCandidate.getStart() < now) {
            updateFastForwardActions(true);
        } else {
            updateFastForwardActions(!isLiveMode());
        }
        if(previousEpgCandidate != null)
            updatePrevRewindActions(true);
        else
            updatePrevRewindActions(false);
        updateLiveAction();
        updateBookmarkAction();
    }

    /**
     * Points the builder at the current position. While playing, or for a source without archive,
     * the builder stays active and progress polling restarts; otherwise pending work is cancelled
     * and the builder restarted. Controls and secondary actions refresh afterwards; without a
     * builder nothing happens.
     */
    public final void refreshPlayback() {
        if (epgBuilder != null) {
            epgBuilder.setTime(getPosition());
            if (isPlaying() || noArchive)  {
                epgBuilder.setActive(true);
                postProgressUpdate();
            } else {
                epgBuilder.cancelPending();
                epgBuilder.restart();
            }
            updateControls();
            updateSecondaryActions();
        }
    }

    /**
     * A pending seek target wins, then the wall clock for sources without archive, then the live
     * data's playback position.
     */
    public final long getPosition() {
        if(seekPosition != null)
            return seekPosition;
        else if(noArchive)
            return ApplicationBase.currentTimeMs();
        else
        return ChannelsLiveData.getInstance().getPositionMs();
    }

    /**
     * refreshPlayback runs while seekPosition still holds the last target, so the builder time
     * matches where playback restarted; only then does the seek session end.
     */
    public void onPlaybackReset() {
        refreshPlayback();
        seekEnabled = true;
        seekPosition = null;

        if (!isPlaying()) {
            cancelHideOverlay();
        }
    }

    /**
     * Picks currentEpg at the given time and derives its neighbours. A time of 0 means now: the
     * builder's timeline clock when it exists, else the wall clock. The first candidate covering
     * the time wins, and an existing currentEpg that still covers it is kept when none does. The
     * source is refreshed even when the method returns early after detach.
     */
    public final void applyEpgSelection(final long now, ArrayList<EpgProgram> candidates, boolean selectArchive) {
        final ChannelsLiveData model = ChannelsLiveData.getInstance();
        source = model.getSelectedSource();
        if (!isAdded())
            return;


        previousEpgCandidate = null;
        nextEpgCandidate = null;
        previousEpg = null;
        nextEpg = null;
        int index = -1;
        long currentTime = now;
        if (epgBuilder != null)  {
            if (currentTime == 0)
                currentTime = epgBuilder.getTimeline().getNow();
        } else if (currentTime == 0)
            currentTime = ApplicationBase.currentTimeMs();
        if (candidates == null) candidates = null;
        if (candidates != null && !candidates.isEmpty()) {
            for (int i = 0; i < candidates.size(); i++) {
                if (candidates.get(i).covers(currentTime)) {
                    currentEpg = candidates.get(i);
                    index = i;
                    break;
                }
            }
        }

        // if epg still not found
        if (currentEpg == null || !currentEpg.covers(currentTime)) {
            // With selectArchive false the live data is asked for the programme at that time;
            // failing that, or in archive mode, a placeholder from EpgProgram.forTime is used, so
            // currentEpg is non-null from here on.
            if (!selectArchive)
                currentEpg = model.getEpgAt(source, currentTime);

            if (currentEpg == null || !currentEpg.covers(currentTime)) {
                currentEpg = EpgProgram.forTime(currentTime);
            }
        }

        currentEpg.loadLinks(getContext());

        // When the orb group holds a fourth child, it is hidden for open-ended programmes.
        if (orbGroup.getChildCount() > 3) {
            View view = orbGroup.getChildAt(3);
            if (view != null)
                view.setVisibility(currentEpg.isOpenEnded() ? View.GONE : View.VISIBLE);
        }

        // Neighbours from the list: the following entry is skipped when it starts before the
        // current one ends and is not open-ended. E.g. current 20:00–21:00 followed by an entry
        // starting 20:30 gives the entry after that, or none at the list end.
        int epgIndex = index;
        if (epgIndex != -1) {
            if (epgIndex + 1 < candidates.size()) {
                nextEpg = candidates.get(epgIndex + 1);
                if (nextEpg != null)
                    nextEpg.loadLinks(getContext());
                if (nextEpg != null && !nextEpg.isOpenEnded() && nextEpg.getStart() < currentEpg.getEnd())
                    nextEpg = epgIndex + 2 < candidates.size() ? candidates.get(epgIndex + 2) : null;
            }

            if (epgIndex - 1 >= 0) {
                previousEpg = candidates.get(epgIndex - 1);
            }
        }

        // candidates from single item
        if (nextEpg == null && !selectArchive) {
            // Outside archive mode, missing neighbours come from the live data one millisecond
            // past the end and one before the start, with the same overlap skip for the next one.
            nextEpg = model.getEpgAt(source, currentEpg.getEnd() + 1);
            if (nextEpg != null)
                nextEpg.loadLinks(getContext());
            if (nextEpg != null && !nextEpg.isOpenEnded() && nextEpg.getStart() < currentEpg.getEnd())
                nextEpg = model.getEpgAt(source, nextEpg.getEnd() + 1);
        }

        if (previousEpg == null && !selectArchive) {
            previousEpg = model.getEpgAt(source, currentEpg.getStart() - 1);
        }

        if (nextEpg != null && !selectArchive) {
            nextEpg.loadLinks(getContext());
            // align open-ended programmes with the current one
            if (nextEpg.isOpenEnded() && nextEpg.getStart() != currentEpg.getEnd())
                nextEpg.setEnd(currentEpg.getEnd());
            else if (currentEpg.isOpenEnded() && nextEpg.getStart() != currentEpg.getEnd())
                currentEpg.setStart(nextEpg.getStart());
        }

        if (previousEpg != null && !selectArchive) {
            previousEpg.loadLinks(getContext());
            // align open-ended programmes with the current one
            if (previousEpg.isOpenEnded() && previousEpg.getEnd() != currentEpg.getStart())
                previousEpg.setStart(currentEpg.getStart());
            else if (currentEpg.isOpenEnded() && previousEpg.getEnd() != currentEpg.getStart())
                currentEpg.setEnd(previousEpg.getEnd());
        }

        // Reachability: the next programme counts when the source has EPG at its start, the
        // previous one when getSecondsSince its end is below getArchiveDuration. Without a source
        // or with zero archive duration there is no previous programme at all; updateControls then
        // re-enables actions from these.
        if (nextEpg != null && source != null && source.hasEpgAt(nextEpg.getStart())) {
            nextEpgCandidate = nextEpg;
        }

        if (previousEpg != null && source != null && source.getSecondsSince(previousEpg.getEnd()) < source.getArchiveDuration()) {
            previousEpgCandidate = previousEpg;
        }
        if (source == null || source.getArchiveDuration() == 0) {
            previousEpg = null;
            previousEpgCandidate = null;
        }
        updateControls();
    }

    /**
     * Binds the Leanback description area of the controls row. onBindDescription finds the custom
     * views by id in the row's root view, applies the fragment's colours, draws the channel logo
     * and starts an ImageCarousel on it, then calls refreshViews to fill title, player name,
     * feature icons and programme lines. refreshViews, setPassAndLeft and hideTimers do nothing
     * until a bind has happened.
     */
    public class DescriptionPresenter
            extends AbstractDetailsDescriptionPresenter {

        public Context context;
        public AbstractDetailsDescriptionPresenter.ViewHolder viewHolder;
        public FrameLayout ageLimitContainer;
        public TextView leftView;
        public TextView subtitleSpacing;
        public TextView dayView;
        public View timersView;
        public TextView passView;
        public TextView titleText;
        public TextView subtitleView;
        public ImageView logoView;
        public TextView playerNameView;
        public ImageView catchupIconView;
        public ImageView audioIcon;
        public ImageView parentControlIcon;
        public ImageView subtitleIcon;
        public ImageView teletextIcon;
        public ImageView actionIcon;
        public ImageView adsIcon;
        public ImageView translateIcon;

        public DescriptionPresenter(Context context) {
            this.context = context;
        }

        @Override
        public void onBindDescription(AbstractDetailsDescriptionPresenter.ViewHolder viewHolder, Object item) {
            this.viewHolder = viewHolder;
            // Views are searched from the root, because several of them, such as the controls
            // container and progress bar, sit outside the description view.
            ViewGroup rootView = (ViewGroup) viewHolder.getTitle().getRootView();

            logoView = (ImageView) rootView.findViewById(R.id.logo_channel);

            titleText = (TextView) rootView.findViewById(androidx.work.R.id.title);
            subtitleView = (TextView) rootView.findViewById(R.id.subtitle);
            subtitleSpacing = (TextView) rootView.findViewById(R.id.subtitle_spacing);
            dayView = (TextView) rootView.findViewById(R.id.day);

            // control bar with timers
            leftView = (TextView) rootView.findViewById(android.support.coreui.R.id.left);
            passView = (TextView) rootView.findViewById(R.id.pass);
            timersView = rootView.findViewById(R.id.timers);

            rootView.findViewById(androidx.leanback.app.R.id.controls_container).setBackgroundColor(playerBackgroundColor);
            rootView.findViewById(androidx.leanback.app.R.id.playback_progress).setBackgroundColor(PlayerControlsFragment.this.progressBackgroundColor);
            LinearLayout controlBar = (LinearLayout) rootView.findViewById(androidx.leanback.app.R.id.control_bar);
            controlBar.setBackgroundColor(PlayerControlsFragment.this.logoBackgroundColor);

            ageLimitContainer = (FrameLayout) rootView.findViewById(R.id.agelimit_container);

            playerNameView = (TextView) rootView.findViewById(R.id.player_name);

            playerNameView .setBackground(ViewFactory.createRoundedBackground(
                    ContextCompat.getColor(PlayerControlsFragment.this.getContext(), R.color.inverseinfo_background),
                    2));

            translateIcon = (ImageView) rootView.findViewById(R.id.icon_translate);
            catchupIconView = (ImageView) rootView.findViewById(R.id.has_catchup);
            audioIcon = (ImageView) rootView.findViewById(R.id.has_audiotrack);
            parentControlIcon = (ImageView) rootView.findViewById(R.id.has_parentcontrol);
            subtitleIcon = (ImageView) rootView.findViewById(R.id.has_subtitle);
            teletextIcon = (ImageView) rootView.findViewById(R.id.has_teletext);
            actionIcon = (ImageView) rootView.findViewById(R.id.has_action);
            adsIcon = (ImageView) rootView.findViewById(R.id.has_ads);
            refreshViews();
            new MarqueeController(titleText).start();
            new MarqueeController(subtitleView).start();
            new MarqueeController(subtitleSpacing).start();

            FontApplier.applyLightFont(titleText);

            FontApplier.applyBoldFont(subtitleSpacing);
            FontApplier.applyBoldFont(subtitleView);
            // Width in pixels for both the logo bitmap and the carousel images.
            final int width = context.getResources().getDimensionPixelOffset(R.dimen.card_inc_logo_width);

            // A static logo bitmap with name, badge and a themed text colour is set first, then an
            // ImageCarousel on the same view is loaded with the source; logoCarousel keeps the
            // newest one for onDestroy to release.
            logoView.setImageBitmap(LogoLoader.createLogoBitmap(
                    context,
                    LogoLoader.LogoType.logo_complex_icon_channel,
                    width,
                    source.getName(),
                    source.getBadge(),
                    ThemeHelper.getThemeColor(context, R.attr.colorNotSplittedText, R.color.white_soft)
            ));

            logoCarousel = new ImageCarousel(context, new Handler(),
                    logoView, LogoLoader.LogoType.logo_complex_icon_channel, context.getResources().getDimensionPixelOffset(R.dimen.card_inc_logo_width));
            logoCarousel.load(source);

            // Clears the description dock's padding and margins so the description fills the dock
            // width.
            ViewGroup descriptionDock = (ViewGroup) rootView.findViewById(androidx.leanback.app.R.id.description_dock);
            descriptionDock.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams paramsDock = (LinearLayout.LayoutParams) descriptionDock.getLayoutParams();
            paramsDock.setMarginEnd(0);
            paramsDock.setMarginStart(0);
            paramsDock.setMargins(0, 0, 0, 0);
            descriptionDock.setLayoutParams(paramsDock);
        }

        /**
         * Shows the timers area with the elapsed and remaining strings from updateProgress.
         */
        public void setPassAndLeft(String pass, String left) {
            if (timersView != null) {
                timersView.setVisibility(View.VISIBLE);
                passView.setText(pass);
                leftView.setText(left);
            }
        }

        /**
         * Source-level lines first: the title from the source, the player's short name at 60% of
         * the card title size when enabled, and one icon per AppSettings feature check. With a
         * current programme, it adds its title, a translate icon for several audio tracks, the
         * start time followed by a bullet, the time range, and an info badge rebuilt from scratch,
         * hidden when none is returned.
         */
        public void refreshViews() {

            if (viewHolder != null) {
                titleText.setText(source.getTitle());
                if (AppSettings.showPlayerName(context)) {
                    final Resources res = PlayerControlsFragment.this.getResources();
                    playerNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            res.getDimensionPixelSize(R.dimen.card_inc_title) * 0.6f);
                    playerNameView.setText(source.getPlayer(context).getShortNameMediaPlayer(context));
                    FontApplier.applyLightFont(playerNameView);
                    playerNameView.setVisibility(View.VISIBLE);
                } else  {
                    playerNameView.setVisibility(View.GONE);
                }

               int iconVisible = AppSettings.hasCatchup(context, source) ? View.VISIBLE : View.GONE;
                catchupIconView.setVisibility(iconVisible);
                iconVisible = AppSettings.hasAudio(context, source) ? View.VISIBLE : View.GONE;
                audioIcon.setVisibility(iconVisible);
                iconVisible = AppSettings.hasParentControl(context, source) ? View.VISIBLE : View.GONE;
                parentControlIcon.setVisibility(iconVisible);
                iconVisible = AppSettings.hasSubtitle(context, source) ? View.VISIBLE : View.GONE;
                subtitleIcon.setVisibility(iconVisible);
                iconVisible = AppSettings.hasTeletext(context, source) ? View.VISIBLE : View.GONE;
                teletextIcon.setVisibility(iconVisible);
                iconVisible = AppSettings.hasAction(context, source) ? View.VISIBLE : View.GONE;
                actionIcon.setVisibility(iconVisible);
                iconVisible = AppSettings.hasAds(context, source) ? View.VISIBLE : View.GONE;
                adsIcon.setVisibility(iconVisible);
                if(currentEpg != null) {
                    subtitleView.setText(currentEpg.getTitle());
                    if (currentEpg.getAudioTracks().size() > 1 && !currentEpg.isOpenEnded()) {
                        translateIcon.setVisibility(View.VISIBLE);
                    } else {
                        translateIcon.setVisibility(View.GONE);
                    }
                    dayView.setText(DateTimeUtils.formatTime(currentEpg.getStart()) + " \u2022");
                    subtitleSpacing.setText(currentEpg.getTimeRange());
                    FontApplier.applyBoldFont(subtitleView);
                    FontApplier.applyBoldFont(dayView);
                    FontApplier.applyBoldFont(subtitleSpacing);
                    // age limit badge
                    if(ageLimitContainer != null) {
                        final View badgeView = currentEpg.buildInfoView(getActivity(), ageLimitContainer,
                                PlayerControlsFragment.this.getResources().getDimensionPixelOffset(R.dimen.card_inc_subtitle));
                        ageLimitContainer.removeAllViews();
                        if (badgeView != null) {
                            ageLimitContainer.addView(badgeView);
                            ageLimitContainer.setVisibility(View.VISIBLE);
                        } else {
                            ageLimitContainer.setVisibility(View.GONE);
                        }
                    }
                }

            }
        }

        public void hideTimers() {
            if(timersView != null)
                timersView.setVisibility(View.GONE);
        }
    }

    /**
     * MultiAction constructed with a given id; every custom action here uses it, and their ids are
     * later overwritten with -1 to disable them.
     */
    public class IdMultiAction extends PlaybackControlsRow.MultiAction {
        public IdMultiAction(int id) {
            super(id);
        }

    }

}
