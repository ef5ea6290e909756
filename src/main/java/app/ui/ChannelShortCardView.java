/*
 * Short channel card. The constructor reads theme colors and sizes, then initView inflates the
 * layout and shows the current programme. bind fills the logo, name and feature icons and
 * subscribes timeObserver to TimeOffsetLiveData. Each offset change starts an EpgLoadTask, whose
 * result comes back on the main thread to updateEpg and from there to updateProgram or hideEpg.
 * item is shared between bind and that background task, and releaseFrom must be called to end the
 * subscription.
 */
package app.ui;

import androidx.lifecycle.Observer;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import androidx.leanback.widget.BaseCardView;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Short channel card with a logo, the current programme with its progress, and feature icons.
 */
public class ChannelShortCardView extends BaseCardView
{
    /**
     * Its background switches between the two colors below as focus changes.
     */
    public ViewGroup detailContainer;
    /**
     * updateProgram sets its max and progress; hideEpg hides it.
     */
    public ProgressBar progress;
    public ImageView logoView;
    public TextView channelName;
    public TextView channelProgram;

    public View epgTimeContainer;
    public TextView epgTime;
    public TextView epgLeft;
    public View epgProgramContainer;

    /**
     * Attached in initView and started or stopped by focusListener.
     */
    public MarqueeController channelNameMarquee;
    public MarqueeController channelProgramMarquee;

    public FrameLayout epgAgeLimitContainer;

    public View catchupIcon;
    public View audioTrackIcon;
    public View parentControlIcon;
    public ImageView subtitleIcon;
    public ImageView teletextIcon;
    public ImageView actionIcon;
    public ImageView translateIcon;
    public ImageView adsIcon;

    /**
     * Read from the theme in the constructor, each with a fallback color resource.
     */
    public int backgroundColor;
    public int selectedBackgroundColor;
    /**
     * Passed to program.buildView when the age-limit view is made.
     */
    public int subtitleSize;
    public int logoWidth;
    public int logoHeight;

    /**
     * Marquees run only while the card has focus, and the detail background follows focus.
     */
    public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean iv) {
            final int background;

            if (iv) {
                channelNameMarquee.start();
                channelProgramMarquee.start();
                background = selectedBackgroundColor;
            }
            else {
                channelNameMarquee.stop();
                channelProgramMarquee.stop();
                background = backgroundColor;
            }

            detailContainer.setBackgroundColor(background);
        }
    };

    /**
     * Set by bind and read by EpgLoadTask on a background thread and by updateEpg; null until the
     * first bind.
     */
    public ChannelShortItem item = null;
    /**
     * Only the most recent task is kept, so only it can be cancelled.
     */
    public EpgLoadTask epgLoadTask = null;
    /**
     * Given by the creator; carousel loads are posted to it.
     */
    public Handler handler;

    /**
     * On every time-offset change, any pending EPG load is cancelled before a new one starts, so
     * loads for older offsets are dropped.
     */
    public Observer<Long> timeObserver = l -> {
        try {
            AndroidUtils.cancelTask(epgLoadTask);

            // THREAD_POOL_EXECUTOR lets the loads of many cards run in parallel instead of one
            // after another on the serial default.
            epgLoadTask = new EpgLoadTask();
            epgLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (Exception ex) {
            // A failure is only printed, so the card keeps its previous programme.
            ex.printStackTrace();
        }
    };

    /**
     * Kept across binds and rebuilt only for a new source; releaseFrom on a card cancels and
     * clears it.
     */
    public ImageCarousel imageCarousel;

    /**
     * Sizes and marquee controllers must exist before initView, which uses logoWidth and
     * logoHeight and attaches the marquees.
     */
    public ChannelShortCardView(Context context, Handler handler)
    {
        super(context);

        setFocusable(true);

        this.handler = handler;

        backgroundColor = ThemeHelper.getThemeColor(context, R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_additional);
        selectedBackgroundColor = ThemeHelper.getThemeColor(context, R.attr.colorCardChannelShortDetailsSelectedBackground, R.color.base_brand_selected);
        ThemeHelper.getThemeColor(context, R.attr.colorSplittedText, R.color.base_highlight);
        ThemeHelper.getThemeColor(context, R.attr.colorNotSplittedText, R.color.white_soft);

        // Dimensions are read as pixel offsets, rounded down to whole pixels.
        subtitleSize = context.getResources().getDimensionPixelOffset(R.dimen.card_base_subtitle);
        // logoHeight derives from this width, e.g. 160 px gives 160 / 1.7391304 = 92 after
        // truncation to int.
        logoWidth = context.getResources().getDimensionPixelOffset(R.dimen.base_logo_width);
        // logo aspect ratio
        logoHeight = (int)((float)logoWidth / 1.7391304f);

        channelNameMarquee = new MarqueeController();
        channelProgramMarquee = new MarqueeController();

        initView();
    }

    /**
     * With a channel, this shows the logo, carousel and feature icons and subscribes to time
     * changes. With only a title, it shows a generic icon and hides the EPG. With neither, the
     * card keeps its previous content.
     */
    public void bind(ChannelShortItem item) {
        Context context = getContext();

        // Set before the observer is added, since the task it starts reads item.
        this.item = item;

        logoView.setTag("unknown");

        // The branch follows getChannel, while the logo, carousel and icons read item.source.
        final SourceInfo channel = item.getChannel();
        if (channel != null) {
            // A bitmap drawn from the name and badge fills the logo at once, before the carousel's
            // posted load runs.
            logoView.setImageBitmap(LogoLoader.createLogoBitmap(
                    getContext(),
                    LogoLoader.LogoType.logo_complex_icon_channel,
                    logoWidth,
                    this.item.source.getName(),
                    this.item.source.getBadge(),
                    ThemeHelper.getThemeColor(logoView.getContext(), R.attr.colorNotSplittedText, R.color.white_soft)));
            logoView.setTag("unknown");

            final SourceInfo source = this.item.source;
            // The carousel is rebuilt only when the source changes, so rebinding the same channel
            // keeps the running carousel.
            if (imageCarousel == null || !imageCarousel.getSource().matches(source)) {
                // The carousel takes over logoView at logo width.
                imageCarousel = new ImageCarousel(context, handler, logoView, LogoLoader.LogoType.logo_complex_icon_channel, logoWidth);
                // Posted so the load starts after bind returns.
                handler.post(() -> imageCarousel.load(source));
            }

            // The name comes from the source, not from the item title.
            channelName.setText(source.getName());

            // Each feature icon shows only when AppSettings reports that feature for this source.
            catchupIcon.setVisibility(AppSettings.hasCatchup(context, source) ? View.VISIBLE : View.GONE);
            audioTrackIcon.setVisibility(AppSettings.hasAudioTracks(context, source) ? View.VISIBLE : View.GONE);
            parentControlIcon.setVisibility(AppSettings.hasParentControl(context, source) ? View.VISIBLE : View.GONE);
            subtitleIcon.setVisibility(AppSettings.hasSubtitle(context, source) ? View.VISIBLE : View.GONE);
            teletextIcon.setVisibility(AppSettings.hasTeletext(context, source) ? View.VISIBLE : View.GONE);
            actionIcon.setVisibility(AppSettings.hasAction(context, source) ? View.VISIBLE : View.GONE);
            adsIcon.setVisibility(AppSettings.hasAds(context, source) ? View.VISIBLE : View.GONE);

            // LiveData hands its current value to a new observer, which starts an EPG load
            // straight away. This subscription stays until releaseFrom removes it.
            TimeOffsetLiveData.getInstance().observeForever(timeObserver);
        }
        else if (!TextUtils.isEmpty(item.getTitle())) {
            // A title-only item gets no time observer, so no EPG is loaded for it.
            channelName.setText(item.getTitle());

            logoView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_epg_live));
            logoView.setAlpha(0.7f);

            // All feature icons are hidden, as there is no source to ask about.
            catchupIcon.setVisibility(View.GONE);
            audioTrackIcon.setVisibility(View.GONE);
            parentControlIcon.setVisibility(View.GONE);
            subtitleIcon.setVisibility(View.GONE);
            teletextIcon.setVisibility(View.GONE);
            actionIcon.setVisibility(View.GONE);
            adsIcon.setVisibility(View.GONE);

            hideEpg();
        }
    }

    public void initView() {
        setCardType(BaseCardView.CARD_TYPE_MAIN_ONLY);

        // Inflated with this card as parent and attached, so the lookups below search the card.
        LayoutInflater.from(getContext()).inflate(R.layout.card_virtual_channel_short, this);
        setOnFocusChangeListener(focusListener);

        // The logo id comes from the leanback library's resources, not the app's.
        logoView = findViewById(androidx.leanback.app.R.id.logo);
        // The logo area is logoWidth + logoHeight wide, e.g. 160 + 92 = 252 by 92.
        logoView.setLayoutParams(new LinearLayout.LayoutParams(logoWidth + logoHeight, logoHeight));

        // focusListener recolours this container's background.
        detailContainer = findViewById(R.id.detail_container);

        progress = findViewById(R.id.progress);
        channelName = findViewById(R.id.channel_name);
        translateIcon = findViewById(R.id.icon_translate);

        epgTimeContainer = findViewById(R.id.epg_time_container);
        epgTime = findViewById(R.id.epg_time);
        epgLeft = findViewById(R.id.epg_left);
        epgProgramContainer = findViewById(R.id.epg_program_container);
        epgAgeLimitContainer = findViewById(R.id.epg_agelimit_container);
        channelProgram = findViewById(R.id.channel_program);

        catchupIcon = findViewById(R.id.has_catchup);
        audioTrackIcon = findViewById(R.id.has_audiotrack);
        parentControlIcon = findViewById(R.id.has_parentcontrol);
        subtitleIcon = findViewById(R.id.has_subtitle);
        teletextIcon = findViewById(R.id.has_teletext);
        actionIcon = findViewById(R.id.has_action);
        adsIcon = findViewById(R.id.has_ads);

        // Attached only after both text views are found.
        channelNameMarquee.attach(channelName);
        channelProgramMarquee.attach(channelProgram);

        logoView.setTag("unknown");

        // Bold applies to the whole card first, then the two texts and the time container get
        // their own fonts.
        FontApplier.applyBoldFont(this);
        FontApplier.applyFont(channelName);
        FontApplier.applyFont(channelProgram);
        FontApplier.applyTimeFont(epgTimeContainer);

        // Fills the programme area with the current programme before any item is bound.
        long time = new ServerClock(ApplicationBase.getCurrentTime()).getTime();
        // Uses the server clock's time both for the lookup and for the progress.
        updateProgram(EpgProgram.getCurrentProgram(time), time);
    }

    /**
     * Only the first programme is used. An empty or null list changes nothing except that hidden
     * EPG is applied afterwards.
     */
    public final void updateEpg(ArrayList<EpgProgram> programList) {
        // Before the first bind, item is null and the result is dropped.
        if (item != null) {
            // An empty or null list, or an item without a source, skips straight to the hidden-EPG
            // check.
            if (item.source != null && programList != null && !programList.isEmpty()) {
                EpgProgram program = programList.get(0);
                if (program != null) {
                    program.prepare(getContext());
                    // Progress is measured against the current time at delivery.
                    updateProgram(program, ApplicationBase.getCurrentTime());
                }
                else if (!item.isEpgHidden()) {
                    // A null first entry triggers an asynchronous timeline load instead, unless
                    // EPG is hidden.
                    ProgrammeTimeline.load(item.source, (t, p) -> updateProgram(p.get(0), t));
                }
            }

            // Runs last, so it overrides whatever updateProgram made visible.
            if (item.isEpgHidden()) {
                hideEpg();
            }
        }
    }

    /**
     * The progress bar max is the programme length and its value is the time since start, in the
     * programme's time units. For example, start 1000, end 4600 and time 2800 give max 3600 and
     * progress 1800, which is half. Both values must fit in an int.
     */
    public final void updateProgram(EpgProgram program, Long time) {
        // Prepared again before any getter is read, with the time container's context.
        program.prepare(epgTimeContainer.getContext());

        int duration = (int)(program.getEndTime() - program.getStartTime());
        int left = (int)(time - program.getStartTime());
        // Max is set first, because setProgress clamps its value to the current max.
        progress.setMax(duration);
        progress.setProgress(left);

        // The translation icon appears only for live programmes with more than one translation.
        if (program.getTranslations().size() > 1 && !program.isArchive()) {
            translateIcon.setVisibility(View.VISIBLE);
        }
        else {
            translateIcon.setVisibility(View.GONE);
        }

        // Every EPG part that hideEpg hides is shown again here.
        epgTimeContainer.setVisibility(View.VISIBLE);
        // The start time goes in epgTime, and the range from start to end goes in epgLeft.
        epgTime.setText(DateTimeUtils.formatUtcDateTime(program.getStartTime()));
        epgLeft.setText(DateTimeUtils.formatTimeRange(program.getStartTime(), program.getEndTime()));

        progress.setVisibility(View.VISIBLE);
        epgProgramContainer.setVisibility(View.VISIBLE);

        // The text is left untouched when the title is unchanged, ignoring case.
        if (!channelProgram.getText().toString().equalsIgnoreCase(program.getTitle())) {
            channelProgram.setText(program.getTitle());
        }

        // Built before the old badge is removed, with the container passed in as parent.
        View view = program.buildView(getContext(), epgAgeLimitContainer, subtitleSize);

        // The previous badge view is always removed before the new one is added, so views never
        // accumulate.
        epgAgeLimitContainer.removeAllViews();
        if (view != null) {
            epgAgeLimitContainer.setVisibility(View.VISIBLE);
            epgAgeLimitContainer.addView(view);
        }
        else {
            epgAgeLimitContainer.setVisibility(View.GONE);
        }

        // Asks for a new layout, since the container's children and visibility may have changed.
        epgAgeLimitContainer.requestLayout();
    }

    public final void hideEpg() {
        // The translation icon and the age-limit container keep their state.
        progress.setVisibility(View.GONE);
        epgTimeContainer.setVisibility(View.GONE);
        epgProgramContainer.setVisibility(View.GONE);
    }

    /**
     * Removes this card's time observer, but cancels the carousel of the given card, which may be
     * a different card. A running EPG load is not cancelled.
     */
    public void releaseFrom(ChannelShortCardView source) {
        // observeForever holds the card until this runs, and further time changes would keep
        // starting loads.
        TimeOffsetLiveData.getInstance().removeObserver(timeObserver);

        // A null card or carousel is skipped.
        if (source != null && source.imageCarousel != null) {
            source.imageCarousel.cancel();
            source.imageCarousel = null;
        }
    }

    /**
     * The currently playing channel uses its last live timestamp; any other channel uses the
     * current time. With no channel or no app context, it returns an empty list.
     */
    public class EpgLoadTask extends AsyncTask<Void, Void, ArrayList<EpgProgram>> {
        @Override
        public ArrayList<EpgProgram> doInBackground(Void... voids) {
            // The shared channel list gives both the playing channel and its last live time.
            ChannelsLiveData listLiveData = ChannelsLiveData.getInstance();

            Long liveTime = null;
            SourceInfo current = listLiveData.getCurrentMedia();
            // item is read here at run time, on the background thread.
            SourceInfo channel = item != null ? item.source : null;
            if (current != null && channel != null) {
                // Channels are matched by channel id, which must be non-null for the card's
                // channel.
                if (channel.getChannelId().equals(current.getChannelId())) {
                    // When EPG requested for the currently playing channel, we should use last live
                    // timestamp.
                    liveTime = listLiveData.getLiveTime();
                }
            }

            // Any other channel, or no playing channel at all, uses the app's current time.
            if (liveTime == null) {
                liveTime = ApplicationBase.getCurrentTime();
            }

            if (channel != null && ApplicationBase.getAppContext() != null) {
                // The depth comes from settings, and the result goes to onPostExecute.
                return ProgrammeTimeline.load(liveTime, channel,
                    AppSettings.getEpgDepth(ApplicationBase.getAppContext()), 1);
            }
            else {
                // An empty list makes updateEpg change nothing but the hidden-EPG check.
                return new ArrayList<>();
            }
        }

        @Override
        public void onPostExecute(ArrayList<EpgProgram> level) {
            // Runs on the main thread, so it can touch views.
            updateEpg(level);
        }
    }
}
