/*
 * Renders one channel as a focusable TV card showing its number, name, rotating logo, feature
 * icons and the programme on air now, with start, end, day, time left and a progress bar.
 * setChannel first draws what is already known. It then stores the channel in programRunnable and
 * posts that runnable to the shared handler, whose run calls bindChannel to fill texts and icons,
 * start an EPG load and subscribe to the app-wide time feed. Each EPG load runs as an AsyncTask
 * off the main thread and hands its list to updateEpgList, and each time tick redraws progress and
 * starts a new load. release undoes the task and the time subscription.
 */
package app.ui;

import androidx.lifecycle.Observer;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import androidx.leanback.widget.BaseCardView;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

public class ChannelCardView2 extends BaseCardView {
    /**
     * Holds the bound channel item, and its program field also caches the latest EPG entry, which
     * showEpg, updateProgress, updateEpgList and the time observer read and replace.
     */
    public ProgramRunnable programRunnable = new ProgramRunnable();
    /**
     * The newest EPG load; loadEpg cancels it before starting another, so only the latest result
     * reaches updateEpgList.
     */
    public EpgLoadTask epgLoadTask = null;

    public Context context;
    public TextView channelNumber;
    public TextView channelName;
    public ImageView channelLogo;
    public ImageCarousel logoCarousel;
    public ImageView translateIcon;
    public ImageView adsIcon;

    public ImageView catchupIcon;
    public ImageView audioIcon;
    public ImageView parentControlIcon;
    public ImageView subtitleIcon;
    public ImageView teletextIcon;
    public ImageView actionIcon;

    public int defaultTextColor;

    /**
     * Static, so every card shares the sizes computed by whichever card was constructed last.
     */
    public static int subtitleSize;
    public static int logoTextSize;
    public FrameLayout ageLimitContainer;
    public LinearLayout epgContainer;
    public LinearLayout epgTimeContainer;
    public TextView epgTitleText;
    public TextView epgStartText;
    public TextView epgEndText;
    public TextView epgLeftText;
    public ProgressBar progressBar;
    public TextView epgDayText;
    /**
     * Unbound placeholders; initViews replaces both with controllers tied to the channel name and
     * EPG title views.
     */
    public MarqueeController titleMarquee = new MarqueeController();
    public MarqueeController epgTitleMarquee = new MarqueeController();

    public Handler handler;
    public View epgList;
    public String TAG = "VirtualChannelCardView";

    /**
     * Fonts are reapplied on every focus change. Gaining focus starts both marquees. Losing it
     * stops them and, when channel actions are enabled, shrinks epg_more back to 90% over 100 ms
     * and restores its unfocused elevation and background, matching its starting state from
     * initViews.
     */
    public View.OnFocusChangeListener focusListener = (view1, b) -> {
        FontApplier.applyFont(channelName);
        FontApplier.applyFont(epgTitleText);
        if (b) {
            titleMarquee.start();
            epgTitleMarquee.start();
        }
        else {
            View epgMore = view1.findViewById(R.id.epg_more);
            if(AppSettings.isShowChannelAction(epgMore.getContext())){
                epgMore.animate().scaleY(0.9F).scaleX(0.9F).setDuration(100).start();
                if (Build.VERSION.SDK_INT >= 21)
                    ViewElevation.setElevation(epgMore, getResources().getInteger(R.integer.rounded_corner_unfocused));
                epgMore.setBackground(ViewFactory.createBackground(ContextCompat.getColor(getContext(), R.color.base_brand_secondary), 0));
            }
            titleMarquee.stop();
            epgTitleMarquee.stop();
        }
    };

    public ChannelCardView2(Context context, Handler handler) {
        super(context);

        setFocusable(true);

        // Assigned before initViews runs, so the logo carousel created there receives this handler
        // rather than null.
        this.handler = handler;

        this.context = context;

        initViews();

        ThemeHelper.getThemeColor(context, R.attr.colorSplittedText, R.color.base_highlight);
        defaultTextColor = ThemeHelper.getThemeColor(context, R.attr.colorNotSplittedText, R.color.white_soft);

        subtitleSize = context.getResources().getDimensionPixelOffset(R.dimen.card_base_subtitle);
        // The channel number text is a fixed fraction of the logo height: a 52 px logo gives
        // (int)(52 / 2.6) = 20 px.
        logoTextSize = (int) (context.getResources().getDimensionPixelSize(R.dimen.card_base_logo_height) / 2.6f);
    }
    /**
     * The cheap drawing happens here at once, while the full bind of texts, icons and EPG load
     * runs later from the handler queue.
     */
    public void setChannel(ChannelItem2 channel) {
        bindProgram(channel);

        try {
            // This check must run before setProgram, because it compares the previously held
            // channel with the incoming one. The logo carousel is cleared only when nothing was
            // held or the channel changes, so rebinding the same channel keeps its logo.
            if ((programRunnable == null || programRunnable.program == null
                    || !programRunnable.program.channel.isSameChannel(channel.channel))) {
                logoCarousel.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (programRunnable != null)
            programRunnable.setProgram(channel);
        // Posting defers bindChannel to the handler's queue instead of running it inside this
        // call.
        handler.post(programRunnable);
    }
    @Override
    public void onAttachedToWindow() {
        // On reattach, the cached programme is redrawn when it has content; otherwise a
        // placeholder programme for the current time is shown with no age limit badge.
        if (programRunnable != null && programRunnable.program != null && programRunnable.program.program != null && !programRunnable.program.program.isEmpty()) {
            showEpg(programRunnable.program.program);
        }
        else {
            long time = ApplicationBase.getCurrentTime();
            EpgProgram program = EpgProgram.create(time);
            program.init(context);
            updateProgress(program, time);
            epgTitleText.setText(program.getTitle());
            ageLimitContainer.removeAllViews();
            ageLimitContainer.setVisibility(GONE);
        }

        super.onAttachedToWindow();
    }

    /**
     * The emitted value is ignored and the current time read again. With no cached programme, a
     * placeholder is created and stored in the bound item so later ticks reuse it, and each tick
     * restarts the EPG load. Registered with observeForever in bindChannel, where LiveData ignores
     * a repeat registration of the same observer, and removed in release.
     */
    public Observer<Long> timeObserver = time -> {
        time = ApplicationBase.getCurrentTime();

        if (programRunnable.program != null && programRunnable.program.program != null) {
            updateProgress(programRunnable.program.program, time);
        }
        else {
            EpgProgram program = EpgProgram.create(time);
            program.init(context);
            if (programRunnable.program != null)
                programRunnable.program.program = program;
            updateProgress(program, time);
        }

        loadEpg();
    };

    public final void bindChannel(ChannelItem2 channel) {
        if (channel != null) {
            SourceInfo sourceInfo = channel.getChannel();
            Context context = catchupIcon.getContext();

            // The raw number is set first. When its second dash-separated part is longer than
            // three characters it is replaced, so 101-2345 becomes 101-\n2345 and wraps onto two
            // lines, while 5-12 stays as it is.
            channelNumber.setText(sourceInfo.getNumber());

            //here we split long numbers after the dash to a new line
            if (sourceInfo.getNumber().contains("-") && sourceInfo.getNumber().split("-")[1].trim().length() > 3)
                channelNumber.setText(sourceInfo.getNumber().replace("-", "-\n"));

            channelNumber.setTextColor(defaultTextColor);
            channelName.setText(sourceInfo.getName());
            // Size is given in raw pixels, using the shared logoTextSize computed in the
            // constructor.
            channelNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, logoTextSize);


            //here we load epg for the bound channel
            loadEpg();

            //here we init callback to timer
            TimeOffsetLiveData.getInstance().observeForever(timeObserver);

            //show epg list only when the channel has epg
            epgList.setVisibility(channel.hasEpg()? VISIBLE : GONE);
            // Each feature icon is shown only when AppSettings reports that feature for this
            // source, and is removed from layout otherwise.
            catchupIcon.setVisibility(AppSettings.hasCatchup(context, sourceInfo) ? VISIBLE : GONE);
            audioIcon.setVisibility(AppSettings.hasAudioTracks(context, sourceInfo) ? VISIBLE : GONE);
            parentControlIcon.setVisibility(AppSettings.hasParentControl(context, sourceInfo) ? VISIBLE : GONE);
            subtitleIcon.setVisibility(AppSettings.hasSubtitle(context, sourceInfo) ? VISIBLE : GONE);
            teletextIcon.setVisibility(AppSettings.hasTeletext(context, sourceInfo) ? VISIBLE : GONE);
            actionIcon.setVisibility(AppSettings.hasAction(context, sourceInfo) ? VISIBLE : GONE);
            adsIcon.setVisibility(AppSettings.hasAds(context, sourceInfo) ? VISIBLE : GONE);
        }
    }

    public void initViews() {

        // Main-only card type: the whole card is the inflated layout, with no separate info or
        // extra region.
        setCardType(CARD_TYPE_MAIN_ONLY);

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // The layout is inflated into this view, so findViewById on this and on mainView reach the
        // same children.
        View mainView = mInflater.inflate(R.layout.card_virtual_channel, this);

        setOnFocusChangeListener(focusListener);

        channelNumber = (TextView) findViewById(R.id.channel_number);
        channelName = (TextView) findViewById(R.id.channel_name);
        channelLogo = (ImageView) findViewById(R.id.channel_logo);
        translateIcon = (ImageView) findViewById(R.id.icon_translate);
        catchupIcon = (ImageView) findViewById(R.id.has_catchup);
        audioIcon = (ImageView) findViewById(R.id.has_audiotrack);
        parentControlIcon = (ImageView) findViewById(R.id.has_parentcontrol);
        subtitleIcon = (ImageView) findViewById(R.id.has_subtitle);
        teletextIcon = (ImageView) mainView.findViewById(R.id.has_teletext);
        actionIcon = (ImageView) mainView.findViewById(R.id.has_action);
        adsIcon = (ImageView) findViewById(R.id.has_ads);


        epgContainer = (LinearLayout) findViewById(R.id.epg_container);
        epgTimeContainer = (LinearLayout) findViewById(R.id.epg_time_container);
        epgTitleText = (TextView) findViewById(R.id.epg_title);
        epgStartText = (TextView) findViewById(R.id.epg_start);
        epgEndText = (TextView) findViewById(R.id.epg_end);
        epgLeftText = (TextView) findViewById(R.id.epg_left);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        epgDayText = (TextView) findViewById(R.id.epg_day);
        epgList = findViewById(R.id.epg_list);

        View epgMore = mainView.findViewById(R.id.epg_more);

        if(AppSettings.isShowChannelAction(epgMore.getContext())){
            epgMore.setVisibility(VISIBLE);
            epgMore.setScaleY(0.9F);
            epgMore.setScaleX(0.9F);
            if (Build.VERSION.SDK_INT >= 21)
                ViewElevation.setElevation(epgMore, getResources().getInteger(R.integer.rounded_corner_unfocused));
            epgMore.setBackground(ViewFactory.createBackground(ContextCompat.getColor(getContext(), R.color.base_brand_secondary), 0));
        }
        else
            epgMore.setVisibility(GONE);


        ageLimitContainer = (FrameLayout)findViewById(R.id.epg_agelimit_container);

        titleMarquee = new MarqueeController(channelName);
        epgTitleMarquee = new MarqueeController(epgTitleText);

        // bindProgram sets the same tag again on every bind.
        channelLogo.setTag("unknown");
        int logoWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.base_logo_width);
        logoCarousel = new ImageCarousel(getContext(), handler, channelLogo, LogoLoader.LogoType.logo_icon, logoWidth);

        // The starting state shows the EPG block but hides progress and time left; bindProgram and
        // showEpg turn them on once a channel is bound.
        epgContainer.setVisibility(VISIBLE);
        epgTimeContainer.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        epgLeftText.setVisibility(GONE);

        FontApplier.applyToView(mainView);
        FontApplier.applyFont(channelName);        FontApplier.applyFont(epgTitleText);        FontApplier.applyTimeFont(epgTimeContainer);

        long time = ApplicationBase.getCurrentTime();
        // No channel is held yet, so showEpg only initialises this placeholder and changes no
        // view; updateProgress then fills times and progress from a second placeholder.
        showEpg(EpgProgram.create(time));
        updateProgress(EpgProgram.create(time), time);
    }

    /**
     * Load current data (for selected channel)
     */
    public final void loadEpg() {
        try {
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so a cancelled
            // load never reaches updateEpgList.
            AndroidUtils.cancelTask(epgLoadTask);

            epgLoadTask = new EpgLoadTask();
            // The thread pool executor lets several cards load at once instead of queuing on the
            // serial executor.
            epgLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (Exception ex) {
            // Logs the bound channel's name when one is held, else an empty name.
            Log.e(TAG, "cant load task doRequesEpg " + ((programRunnable != null && programRunnable.program != null && programRunnable.program.channel != null) ? programRunnable.program.channel.getName() : ""));
        }
    }

    /**
     * Task to load epg data in separate thread
     */
    public class EpgLoadTask extends AsyncTask<Void, Void, ArrayList<EpgProgram>> {

        @Override
        public ArrayList<EpgProgram> doInBackground(Void... params) {
            ChannelsLiveData ct = ChannelsLiveData.getInstance();
            MediaItem liveProgram = ct.getCurrentMedia();
            SourceInfo channel = programRunnable == null ||
                    programRunnable.program == null ? null :
                    programRunnable.program.channel;
            Long time = null;

            // When the bound channel is the one now playing, its live time is used so the card
            // follows the player's position; otherwise, or if that time is null, the app's current
            // time is used.
            if ((liveProgram != null) && (channel!= null) && (channel.getId().equals(liveProgram.getId())))
                time = ct.getLiveTime();

            if (time == null)
                time = ApplicationBase.getCurrentTime();

            // With no channel or no app context an empty list is returned, which updateEpgList
            // ignores.
            if (channel == null || ApplicationBase.getAppContext() == null)
                return new ArrayList<>();

            // Runs on a pool thread; the list reaches the main thread through onPostExecute.
            return ProgrammeTimeline.load(time, channel, AppSettings.getEpgDepth(ApplicationBase.getAppContext()), 1);
        }

        @Override
        public void onPostExecute(ArrayList<EpgProgram> items) {
            updateEpgList(items);
        }
    }

    /**
     * Update current epg
     */
    public final void updateEpgList(ArrayList<EpgProgram> items) {
        // Only the first item is used, and only when a channel is bound and the list is non-empty.
        // An empty first programme changes nothing.
        if (programRunnable != null &&
                programRunnable.program != null &&
                programRunnable.program.channel != null &&
                items != null && !items.isEmpty()) {
            EpgProgram program = items.get(0);
            program.init(context);

            if (!program.isEmpty()) {
                // Title and age limit are redrawn when the date or the title differs from the
                // held program. Progress is always updated and the held program replaced.
                if ((programRunnable.program.program == null) || programRunnable.program.program.isEmpty() ||
                        (!programRunnable.program.program.getDateText().equalsIgnoreCase(program.getDateText()) || //different dates or titles
                        !programRunnable.program.program.getTitle().equalsIgnoreCase(program.getTitle())))
                    showEpg(program);

                updateProgress(program, ApplicationBase.getCurrentTime());

                programRunnable.program.program = program;
            }
        }
    }

    /**
     * Cancels this card's load and time subscription, but clears the logo animation and carousel
     * of the card passed in, which may be another card or null.
     */
    public void release(ChannelCardView2 currentCard) {
        AndroidUtils.cancelTask(epgLoadTask);
        TimeOffsetLiveData.getInstance().removeObserver(timeObserver);
        if (currentCard != null) {
            currentCard.channelLogo.clearAnimation();
            if (currentCard.logoCarousel != null) {
                currentCard.logoCarousel.cancel();
                currentCard.logoCarousel.setSourceInfo(null);
            }
        }
    }

    public final void showEpg(EpgProgram program) {
        // init runs even when nothing else is drawn, so the program is initialised either way.
        program.init(epgContainer.getContext());

        //epg container is shown only when a channel is bound
        if (programRunnable.program != null && context != null) {
            epgContainer.setVisibility(VISIBLE);
            epgTimeContainer.setVisibility(VISIBLE);
            progressBar.setVisibility(VISIBLE);
            epgLeftText.setVisibility(VISIBLE);

            // show translate icon only if the program has more than one item
            if (program.getItems().size() > 1 && !program.isEmpty())
                translateIcon.setVisibility(VISIBLE);
            else
                translateIcon.setVisibility(GONE);

            // Title and age limit are rebuilt only when the programme is empty or its title
            // differs, ignoring case, from the text shown. Repeated ticks on the same programme
            // therefore keep the existing badge view.
            if (program.isEmpty() || !epgTitleText.getText().toString().equalsIgnoreCase(program.getTitle())) {
                epgTitleText.setText(program.getTitle());

                // The badge is built before the old views are removed; a null result hides the
                // container.
                View ageLimitView = program.buildView(getContext(), ageLimitContainer, subtitleSize);
                ageLimitContainer.removeAllViews();
                if (ageLimitView != null) {
                    ageLimitContainer.setVisibility(VISIBLE);
                    ageLimitContainer.addView(ageLimitView);
                }
                else
                    ageLimitContainer.setVisibility(GONE);
                ageLimitContainer.requestLayout();
            }
        }
    }

    /**
     * Makes every EPG view visible and queues the logo load on the handler before choosing which
     * programme to show.
     */
    public final void bindProgram(final ChannelItem2 program) {
        epgContainer.setVisibility(VISIBLE);
        epgTimeContainer.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        epgLeftText.setVisibility(VISIBLE);

        channelLogo.setTag("unknown");
        if (logoCarousel != null && program != null)
            handler.post(() -> {
                logoCarousel.load(program.channel);
            });

        //show the already known program of the bound channel
        if ((programRunnable != null) && (programRunnable.program != null) && (programRunnable.program.program != null) && !programRunnable.program.program.isEmpty())
            showEpg(programRunnable.program.program);

        //otherwise show a placeholder program for the current time
        else {
            long time = ApplicationBase.getCurrentTime();
            EpgProgram localTimelineProgram = EpgProgram.create(time);
            localTimelineProgram.init(context);
            updateProgress(localTimelineProgram, time);
            epgTitleText.setText(localTimelineProgram.getTitle());
            ageLimitContainer.removeAllViews();
            ageLimitContainer.setVisibility(GONE);
        }
    }

    /**
     * Links setChannel and bindChannel: setProgram stores the item, and run, posted to the
     * handler, binds it.
     */
    public class ProgramRunnable implements Runnable {
        public ChannelItem2 program;

        @Override
        public void run() {
            bindChannel(program);
        }

        public synchronized void setProgram(ChannelItem2 program) {
            this.program = program;
        }
    }

    public final void updateProgress(EpgProgram program, Long time) {
        epgStartText.setText(DateTimeUtils.formatTime(program.getStartTime()));
        epgEndText.setText(DateTimeUtils.formatTime(program.getEndTime()));
        epgDayText.setText(DateTimeUtils.formatDayLabel(program.getStartTime().longValue()) + " •");

        // Times are in milliseconds. For a programme from 10:00 to 11:00 viewed at 10:15, duration
        // is 3,600,000 and progress is 900,000. Time left is (3,600,000 - 900,000) / 1000 = 2,700
        // seconds, and the bar runs from 0 to duration.
        int duration = (int) (program.getEndTime() - program.getStartTime());

        int progress = (int) (time - program.getStartTime());

        Long left =
                (duration - progress)
                /
                        1000L;

        progressBar.setMax(duration);
        progressBar.setProgress(progress);

        epgLeftText.setText(DateTimeUtils.formatHourMinutePlusOne(left));
    }
}
