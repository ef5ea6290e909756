/*
 * Shows an information card for one channel: logo, number, name, optional player name, feature
 * badges and up to three schedule blocks, the current program with a progress bar and the next
 * two. onCreateView fills the header, picks currentTime (the playback time when this channel is
 * the one playing), fills the schedule at once and then starts EpgLoadTask. The task's list is
 * passed to updateEpg on the main thread, so updateEpg usually runs twice and each run first
 * resets the three blocks. The static shownEpg is shared by all instances: onCreateView resets it,
 * and updateEpg sets it to the current program when that program has data.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Фрагмент окна информации о телеканале и телепрограмме
 */
public class ChannelInfoFragment extends Fragment {
    /**
     * Kept after onCreateView so that a later updateEpg call from the background task can still
     * find the schedule views; updateEpg does nothing while this is null.
     */
    public View rootView;
    /**
     * Static, so every instance sees the same value; it holds either the placeholder made with id
     * 0 in onCreateView or the last current program that had data.
     */
    public static EpgProgram shownEpg;
    /**
     * Read from the arguments in onCreateView; EpgLoadTask returns an empty list when it is null.
     */
    public SourceInfo virtualChannel;
    //время, для которого показывается расписание
    public Long currentTime;


    /**
     * Создать фрагмент с параметрами из переданного виртуального канала
     *
     * @param virtualChannel виртуальный канал
     *
     * @return новый фрагмент
     */
    public static ChannelInfoFragment newInstance(SourceInfo virtualChannel) {
        // The channel goes into the arguments bundle under "virtual_channel", the key onCreateView
        // reads back.
        ChannelInfoFragment fragment = new ChannelInfoFragment();

        Bundle args = new Bundle();
        args.putSerializable("virtual_channel", virtualChannel);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Empty public constructor, needed by the framework to recreate the fragment; the channel is
     * passed through newInstance or create instead.
     */
    public ChannelInfoFragment() {
    }

    /**
     * Создает вью инфо фрагмента
     *
     * @param inflater           LayoutInflater нашего макета фрагмента
     * @param container          ViewGroup
     * @param savedInstanceState Bundle
     *
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        // Precondition: the fragment was built by newInstance or create, because the arguments are
        // read here without a check.
        virtualChannel = (SourceInfo) getArguments().getSerializable("virtual_channel");
        // Starts from the application clock; replaced further down by the playback time when this
        // channel is the one playing.
        currentTime = ApplicationBase.getCurrentTime();
        // Inflated with a null parent, so the container plays no part in the root view's layout
        // parameters.
        rootView = inflater.inflate(R.layout.info_channel, null);

        ImageView logo = rootView.findViewById(R.id.channel_logo);
        TextView name = rootView.findViewById(R.id.channel_name);
        TextView number = rootView.findViewById(R.id.channel_number);
        TextView player = rootView.findViewById(R.id.player_name);

        player.setBackground(ViewFactory.createRoundedBackground(ContextCompat.getColor(getContext(), R.color.inverseinfo_background), 2));

        View isCatchup = rootView.findViewById(R.id.has_catchup);

        View isAudioTrack = rootView.findViewById(R.id.has_audiotrack);

        View parentControl = rootView.findViewById(R.id.has_parentcontrol);

        // The player label is 0.6 of the card title size; for example a 30 px title gives 18 px.
        player.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.card_inc_title) * 0.6f);
        number.setText(virtualChannel.getNumber().toString());
        name.setText(virtualChannel.getName());
        // The number is sized from the logo height divided by 2.6; for example a 78 px logo height
        // gives 30 px text.
        number.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.card_inc_logo_height) / 2.6f);

        // GONE rather than INVISIBLE, so a hidden player label takes no room in the header.
        if (AppSettings.isPlayerNameVisible(context)) {
            player.setText(virtualChannel.getPlayer(context).getShortNameMediaPlayer(context));
            player.setVisibility(View.VISIBLE);
        } else
            player.setVisibility(View.GONE);

        number.setTextColor(ThemeHelper.getThemeColor(context, R.attr.colorNotSplittedText, R.color.white_soft));
        // Each badge is visible only when AppSettings reports that feature for this channel, and
        // otherwise is removed from the layout.
        isCatchup.setVisibility(AppSettings.isCatchupAvailable(context, virtualChannel) ? View.VISIBLE : View.GONE);
        isAudioTrack.setVisibility(AppSettings.hasAudioTracks(context, virtualChannel) ? View.VISIBLE : View.GONE);
        parentControl.setVisibility(AppSettings.hasParentControl(context, virtualChannel) ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.has_subtitle).setVisibility(AppSettings.hasSubtitle(context, virtualChannel) ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.has_teletext).setVisibility(AppSettings.hasTeletext(context, virtualChannel) ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.has_action).setVisibility(AppSettings.hasAction(context, virtualChannel) ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.has_ads).setVisibility(AppSettings.hasAds(context, virtualChannel) ? View.VISIBLE : View.GONE);

        ViewUtils.applyDefaultStyle(rootView);
        ViewUtils.resetView(name);

        // The logo is loaded at the card logo width; only a successful load hides the placeholder,
        // so after a failure the placeholder stays visible.
        LogoLoader.loadSourceLogo(context, logo, LogoLoader.LogoType.logo_icon, getResources().getDimensionPixelOffset(R.dimen.card_inc_logo_width), virtualChannel, 0, new ImageLoaderManager.ImageLoadListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                rootView.findViewById(R.id.logo_fake).setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view) {
            }
        });

        LinearLayout epgContainer = rootView.findViewById(R.id.epg_container);
        LinearLayout epgTimeContainer = rootView.findViewById(R.id.epg_time_container);

        // These steps match the start of updateEpg, so the blocks look the same before the first
        // schedule is drawn.
        rootView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.epg_left_text).setVisibility(View.VISIBLE);

        LinearLayout epgContainer2 = rootView.findViewById(R.id.epg2_container);
        LinearLayout epgContainer3 = rootView.findViewById(R.id.epg3_container);

        ViewUtils.resetView(epgContainer);
        ViewUtils.resetView(epgContainer2);
        ViewUtils.resetView(epgContainer3);

        ViewUtils.applyDefaultStyle(epgContainer.findViewById(R.id.epg_day));
        ViewUtils.applyDefaultStyle(epgContainer2.findViewById(R.id.epg2_day));
        ViewUtils.applyDefaultStyle(epgContainer3.findViewById(R.id.epg3_day));
        ViewUtils.hideIfEmpty(epgTimeContainer);

        // Resets the shared program before any schedule is drawn, so a value left by an earlier
        // card is not kept.
        shownEpg = new EpgProgram(0L);

        //если показ нескольких телепередач выключен, второй и третий блоки расписания скрываются
        if (!AppSettings.isMultiEpgEnabled(context)) {
            epgContainer2.setVisibility(View.GONE);
            epgContainer3.setVisibility(View.GONE);
        }

        //если инфо вызвано для текущего канала, берем время воспроизведения из ChannelsLiveData
        ChannelsLiveData liveData = ChannelsLiveData.getInstance();
        // Only when the playing channel has the same id is the playback time used, so a paused or
        // shifted stream shows the program at its playback position.
        MediaItem channel = liveData.getCurrentChannel();
        if ((channel != null)
            && (virtualChannel != null)
            && virtualChannel.getId().equals(channel.getId()))
            currentTime = liveData.getPlaybackTime();

        //блок расписания заполняется сразу, не дожидаясь фоновой загрузки
        ArrayList<EpgProgram> programs = ProgrammeTimeline.getPrograms(3, currentTime);
        // This call gets only the count and the time; the background task uses the overload that
        // also gets the channel and the number of EPG days.
        updateEpg(programs);

        try {
            // The shared thread pool is used instead of the default serial executor, so this load
            // does not wait behind other AsyncTasks; if scheduling throws, the view is still
            // returned with the first schedule.
            new EpgLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }


    /**
     * В ячейке возрастного ограничения помещает View с этим ограничением.
     *
     * @param agelimitContainer контейнер
     * @param program программа
     */
    public final void showAgeLimit(ViewGroup agelimitContainer, EpgProgram program) {
        // getActivity returns null once the fragment is detached; in that case the container is
        // left as it is.
        Context context = getActivity();
        if (context == null)
            return;

        //контейнер содержит View, что указывает на наличие возрастных ограничений
        agelimitContainer.removeAllViews();
        // A null view hides the container; otherwise it holds exactly this one view, since the old
        // ones were removed above.
        View view = program.createView(context, agelimitContainer, context.getResources().getDimensionPixelOffset(R.dimen.card_inc_subtitle));
        if (view != null) {
            agelimitContainer.setVisibility(View.VISIBLE);
            agelimitContainer.addView(view);
        } else
            agelimitContainer.setVisibility(View.GONE);
    }


    /**
     * Обновляет информацию в блоке расписания
     *
     * @param programs список телепередач
     */
    public final void updateEpg(ArrayList<EpgProgram> programs) {
        // Guards the call made from EpgLoadTask: if the view was never built or the fragment is no
        // longer added, no view is touched.
        if (rootView == null || !isAdded())
            return;

        LinearLayout epgContainer = rootView.findViewById(R.id.epg_container);
        LinearLayout epgTimeContainer = rootView.findViewById(R.id.epg_time_container);

        rootView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.epg_left_text).setVisibility(View.VISIBLE);

        LinearLayout epgContainer2 = rootView.findViewById(R.id.epg2_container);
        LinearLayout epgContainer3 = rootView.findViewById(R.id.epg3_container);

        // All three blocks are reset on every call, so the second call (with the task's list)
        // starts from the same state as the first.
        ViewUtils.resetView(epgContainer);
        ViewUtils.resetView(epgContainer2);
        ViewUtils.resetView(epgContainer3);

        ViewUtils.applyDefaultStyle(epgContainer.findViewById(R.id.epg_day));
        ViewUtils.applyDefaultStyle(epgContainer2.findViewById(R.id.epg2_day));
        ViewUtils.applyDefaultStyle(epgContainer3.findViewById(R.id.epg3_day));
        ViewUtils.hideIfEmpty(epgTimeContainer);

        epgContainer.setVisibility(View.VISIBLE);
        epgTimeContainer.setVisibility(View.VISIBLE);

        EpgProgram epg;

        // The first list entry is used only when it covers currentTime; otherwise a single program
        // is requested for currentTime, and that call must return at least one entry.
        if ((programs != null)
                && (programs.size() > 0)
                && programs.get(0).isCurrent(currentTime))
            epg = programs.get(0);
        else
            epg = (EpgProgram) ProgrammeTimeline.getPrograms(1, currentTime).get(0);

        // Details are loaded before the title, times, sources and age limit are read from the
        // program.
        epg.loadDetails(rootView.getContext());

        TextView epgTitle = rootView.findViewById(R.id.epg_title);
        ProgressBar progress = rootView.findViewById(R.id.progress);
        TextView epgFrom = rootView.findViewById(R.id.epg_start);
        TextView epgTo = rootView.findViewById(R.id.epg_end);
        TextView epgLeft = rootView.findViewById(R.id.epg_left);

        epgTitle.setText(epg.getTitle());
        epgFrom.setText(DateTimeUtils.formatUtcDateTime(epg.getStartTime()));
        epgTo.setText(DateTimeUtils.formatUtcDateTime(epg.getEndTime()));

        // The day label of the start time is followed by a bullet, which separates it from the
        // times next to it.
        String theDay = DateTimeUtils.formatDayLabel(epg.getStartTime()) + " •";
        TextView day1 = rootView.findViewById(R.id.epg_day);
        day1.setText(theDay);

        // A program without data shows the no-data text and leaves shownEpg unchanged.
        if (epg.isNoData())
            epgTitle.setText(getString(R.string.nodata));
        else
            shownEpg = epg;

        // Times are in milliseconds: start 10:00, end 11:00, now 10:15 gives offset 3,600,000,
        // passed 900,000 and 2,700 seconds left.
        int offset = (int) (epg.getEndTime() - epg.getStartTime());
        int passed = (int) (currentTime - epg.getStartTime());
        long difference = (offset - passed) / 1000;

        progress.setMax(offset);
        progress.setProgress(passed);
        epgLeft.setText(DateTimeUtils.formatHourMinutePlusOne(difference));

        ImageView iconTranslate = rootView.findViewById(R.id.icon_translate);
        // The translate icon is shown only for a program with data that has more than one source.
        if ((epg.getSources().size() > 1) && !epg.isNoData())
            iconTranslate.setVisibility(View.VISIBLE);
        else
            iconTranslate.setVisibility(View.GONE);

        showAgeLimit(rootView.findViewById(R.id.epg_agelimit_container), epg);

        Context context = requireContext();
        if (AppSettings.isMultiEpgEnabled(context)) {

            // With fewer than two programs, or with a second program that has already started,
            // blocks 2 and 3 keep their reset state; an empty list from the task ends here.
            if ((programs == null)
                || (programs.size() <= 1)
                || (programs.get(1).getStartTime() <= currentTime))
                return;

            TextView epgPeriod2 = rootView.findViewById(R.id.epg2_period);
            TextView epgTitle2 = rootView.findViewById(R.id.epg2_program);
            ImageView iconTranslate2 = rootView.findViewById(R.id.icon2_translate);
            TextView epgSpace2 = rootView.findViewById(R.id.epg2_time);
            TextView epgPeriod3 = rootView.findViewById(R.id.epg3_period);
            TextView epgTitle3 = rootView.findViewById(R.id.epg3_program);
            ImageView iconTranslate3 = rootView.findViewById(R.id.icon3_translate);
            TextView epgSpace3 = rootView.findViewById(R.id.epg3_time);

            // Equal times mean the next program begins right as the first ends; the two times are
            // compared by their int values.
            if (programs.get(1).getStartTime().intValue() == programs.get(0).getEndTime().intValue()) {
                EpgProgram epg2 = programs.get(1);
                epg2.loadDetails(rootView.getContext());
                epgContainer2.setVisibility(View.VISIBLE);
                epgPeriod2.setText(epg2.getTimeRange());
                epgTitle2.setText(epg2.getTitle());
                showAgeLimit(rootView.findViewById(R.id.epg_agelimit_container2), epg2);
                if (epg2.isNoData())
                    epgTitle2.setText(getString(R.string.nodata));

                if ((epg2.getSources().size() > 1) && !epg2.isNoData())
                    iconTranslate2.setVisibility(View.VISIBLE);
                else
                    iconTranslate2.setVisibility(View.GONE);

                epgSpace2.setVisibility(View.VISIBLE);
                // The block shows the length in seconds; a 45-minute program gives 2,700.
                epgSpace2.setText(DateTimeUtils.formatHourMinute((epg2.getEndTime() - epg2.getStartTime()) / 1000));

                // Block 3 is filled only when a third program exists and starts after currentTime.
                if ((programs.size() <= 2) || programs.get(2).getStartTime() <= currentTime)
                    return;

                EpgProgram epg3 = programs.get(2);
                epg3.loadDetails(rootView.getContext());

                epgContainer3.setVisibility(View.VISIBLE);
                epgPeriod3.setText(epg3.getTimeRange());
                epgTitle3.setText(epg3.getTitle());
                showAgeLimit(rootView.findViewById(R.id.epg_agelimit_container3), epg3);

                if (epg3.isNoData())
                    epgTitle3.setText(getString(R.string.nodata));

                if ((epg3.getSources().size() > 1) && !epg3.isNoData())
                    iconTranslate3.setVisibility(View.VISIBLE);
                else
                    iconTranslate3.setVisibility(View.GONE);

                epgSpace3.setVisibility(View.VISIBLE);
                epgSpace3.setText(DateTimeUtils.formatHourMinute((epg3.getEndTime() - epg3.getStartTime()) / 1000));
            } else {
                // There is a gap between programs. Block 2 describes the gap up to the next
                // program's start as no data, and block 3 shows the next program.
                EpgProgram epg2 = programs.get(0);
                // The gap runs from the first program's end to the second's start; for example an
                // end at 20:00 and a start at 20:30 gives a 1,800-second no-data block.
                epgPeriod2.setText(DateTimeUtils.formatTimeRange(epg2.getEndTime(), programs.get(1).getStartTime()));
                epgTitle2.setText(getString(R.string.nodata));
                iconTranslate2.setVisibility(View.GONE);
                rootView.findViewById(R.id.epg_agelimit_container2).setVisibility(View.GONE);
                epgSpace2.setVisibility(View.VISIBLE);
                epgSpace2.setText(DateTimeUtils.formatHourMinute((programs.get(1).getStartTime() - epg2.getEndTime()) / 1000));

                // In the gap case block 3 shows the second program, not the third, so the gap
                // takes the place of a program.
                EpgProgram epg3 = programs.get(1);
                epg3.loadDetails(rootView.getContext());
                epgPeriod3.setText(epg3.getTimeRange());
                epgTitle3.setText(epg3.getTitle());
                showAgeLimit(rootView.findViewById(R.id.epg_agelimit_container3), epg3);

                if (epg3.isNoData())
                    epgTitle3.setText(getString(R.string.nodata));

                iconTranslate3.setVisibility(View.GONE);
                epgSpace3.setVisibility(View.VISIBLE);
                epgSpace3.setText(DateTimeUtils.formatHourMinute((epg3.getEndTime() - epg3.getStartTime()) / 1000));
            }
        } else {
            // With multiple programs turned off only block 1 is shown.
            epgContainer2.setVisibility(View.GONE);
            epgContainer3.setVisibility(View.GONE);
        }
    }


    /**
     * Класс, реализующий фоновую загрузку EPG для инфо-фрагмента
     */
    public class EpgLoadTask extends AsyncTask<Void, Void, ArrayList<EpgProgram>> {

        /**
         * Загружает список EPG
         *
         * @param params не используется
         *
         * @return список EPG
         */
        @Override
        public ArrayList<EpgProgram> doInBackground(Void... params) {
            // Repeats the playback-time check from onCreateView on the background thread;
            // currentTime is written here and read later by updateEpg on the main thread.
            ChannelsLiveData liveData = ChannelsLiveData.getInstance();
            MediaItem channel = liveData.getCurrentChannel();
            if ((channel != null)
                && (virtualChannel != null)
                && virtualChannel.getId().equals(channel.getId()))
                currentTime = liveData.getPlaybackTime();

            // Falls back to the application clock if no time has been set.
            if (currentTime == null)
                currentTime = ApplicationBase.getCurrentTime();

            // An empty list still reaches updateEpg, which then shows only the first block from
            // its own fallback lookup.
            if ((virtualChannel == null) || (ApplicationBase.getAppContext() == null))
                return new ArrayList<EpgProgram>();

            // Asks for three programs of this channel from currentTime, searching as many days as
            // the EPG day setting allows.
            return ProgrammeTimeline.getPrograms(currentTime, virtualChannel, AppSettings.getEpgDays(ApplicationBase.getAppContext()), 3);
        }


        /**
         * Обновляет расписание
         *
         * @param epgPrograms список EPG
         */
        @Override
        public void onPostExecute(ArrayList<EpgProgram> epgPrograms) {
            // Runs on the main thread and redraws the schedule over the first pass made in
            // onCreateView.
            updateEpg(epgPrograms);
        }
    }

    /**
     * Same as newInstance; the channel is stored under the same argument key.
     */
    public static ChannelInfoFragment create(SourceInfo virtualChannel) {
        return newInstance(virtualChannel);
    }
}
