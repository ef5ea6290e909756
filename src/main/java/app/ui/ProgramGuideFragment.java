/*
 * Shows an upcoming-programme panel and a back arrow, each in its own overlay on a full-size
 * FrameLayout. showInfo inflates a hidden panel and positions it by row. It then fills the panel
 * at once from fixed placeholder slots and starts EpgLoadTask, whose result updates the rows in
 * place. The fields source, currentTime, infoView and mode are shared by the UI-thread methods and
 * the task. A change in TimeOffsetLiveData reloads the guide while the panel is visible, and
 * hideInfo or onDestroyView cancel any pending load.
 */
package app.ui;

import android.animation.Animator;
import android.app.Activity;
import androidx.lifecycle.LiveData;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

public class ProgramGuideFragment extends Fragment {

    public Activity activity;
    public EpgLoadTask loadTask;
    public SourceInfo source;
    /**
     * The reference time used to decide which programmes are still upcoming. It is written both by
     * showInfo and by the background task.
     */
    public Long currentTime;

    public View infoView;
    public MarqueeController epg2Marquee;
    public MarqueeController epg3Marquee;

    /**
     * Row position of the panel. -1 makes updateInfoPosition leave the translation unchanged.
     */
    public int mode = -1;
    public FrameLayout infoContainer;
    public FrameLayout arrowContainer;

    public static ProgramGuideFragment newInstance() {
        ProgramGuideFragment fragment = new ProgramGuideFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        FrameLayout root = new FrameLayout(activity);
        // -1 for both dimensions means match_parent. The info and arrow overlays are added in that
        // order, so the arrow draws on top.
        root.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        infoContainer = new FrameLayout(activity);
        arrowContainer = new FrameLayout(activity);
        root.addView(infoContainer);
        root.addView(arrowContainer);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Stops a pending guide load before the views it would write to go away.
        AndroidUtils.cancelTask(loadTask);
        super.onDestroyView();
    }

    public void hideInfo() {
        if (infoView != null)
            infoView.setVisibility(View.GONE);
        if (infoContainer != null)
            infoContainer.removeAllViews();
        AndroidUtils.cancelTask(loadTask);
    }

    public void hide() {
        hideInfo();
        clearArrow();
    }

    public void reset() {
        hideInfo();
    }

    /**
     * True only when the panel is inflated, attached and visible, the same test as isInfoShown.
     */
    public boolean isLoaded() {
        return isInfoShown();
    }

    public void show(Activity activity, SourceInfo source, int mode) {
        showInfo(activity, source, mode);
    }

    public void showForHeader(Activity activity, int marginLeft) {
        showArrow(activity, marginLeft);
    }

    public void clearArrow() {
        if (arrowContainer != null)
            arrowContainer.removeAllViews();
    }

    /**
     * Remembers the activity so later theme and resource lookups have a context.
     */
    public void showArrow(Activity activity, int marginLeft) {
        this.activity = activity;
        ImageView arrowImage = new ImageView(this.activity);
        arrowImage.setImageDrawable(AppCompatResources.getDrawable(this.activity, R.drawable.ic_arrow_left));
        arrowImage.setColorFilter(ThemeHelper.getThemeColor(activity, R.attr.colorMenuTextActive, R.color.base_highlight));
        arrowImage.setScaleX(1.2f);
        arrowImage.setScaleY(1.2f);
        // The arrow is added only when the overlay is empty, so repeated calls neither stack
        // arrows nor restart the fade. The image built above is dropped in that case.
        if ((arrowContainer != null) && (arrowContainer.getChildCount() == 0)) {
            // On newer SDKs the overlay starts fully transparent, so the 300 ms fade to alpha 1 is
            // visible. On older ones it keeps its current alpha.
            if (Build.VERSION.SDK_INT > 26) {
                arrowContainer.setAlpha(0.0f);
            }
            int size = activity.getResources().getDimensionPixelSize(R.dimen.header_item_icon_size);
            // The overlay is sized square to the header icon dimension. Its layout params exist
            // because onCreateView added it to the root.
            arrowContainer.getLayoutParams().height = size;
            arrowContainer.getLayoutParams().width = size;
            arrowContainer.removeAllViews();
            arrowContainer.addView(arrowImage);
            arrowContainer.setTranslationY(this.activity.getResources().getDimensionPixelOffset(R.dimen.arrow_back_y));
            arrowContainer.setTranslationX(marginLeft);
            arrowContainer.animate().alpha(1.0f).setDuration(300).start();
        }

    }


    /**
     * All four conditions must hold: both views exist, the container has a child, and the panel is
     * VISIBLE.
     */
    public boolean isInfoShown() {
       return (infoContainer != null)
                && (infoView != null)
                && (infoContainer.getChildCount() > 0)
                && (infoView.getVisibility() == View.VISIBLE);
    }

    public void showInfo(Activity activity, SourceInfo source, int position) {
        // With the guide turned off in settings, nothing is inflated and the previous panel state
        // is left as it was.
        if (!AppSettings.isEpgEnabled(activity)) {
            return;
        }
        // The panel is inflated without a parent and kept GONE until fillEpg shows it. Any earlier
        // panel in the container is replaced.
        infoView = LayoutInflater.from(activity).inflate(R.layout.info_channel_main, null);
        infoView.setVisibility(View.GONE);
        FontApplier.applyLightFontRecursive(infoView);
        if (infoContainer != null) {
            infoContainer.removeAllViews();
            infoContainer.addView(infoView);
        }

        this.activity = activity;
        this.source = source;
        SourceInfo currentChannel = ChannelsLiveData.getInstance().getCurrentChannel();
        // The playing channel is matched by case-insensitive text of its id. For that channel the
        // player's own time is used, and for any other channel the application clock is used.
        if ((currentChannel != null) && (source.getChannelId().toString().equalsIgnoreCase(currentChannel.getChannelId().toString()))) {
            currentTime = ChannelsLiveData.getInstance().getCurrentTime();
        } else {
            currentTime = ApplicationBase.getCurrentTime();
        }

        this.mode = position;
        // Must run after infoView is set, since updateInfoPosition reads resources through it.
        updateInfoPosition(position);
        LiveData<Long> timeOffset = TimeOffsetLiveData.getInstance();
        if (loadTask == null) {
            loadTask = new EpgLoadTask();
        }
        // Clearing earlier observers first keeps repeated showInfo calls from stacking reload
        // callbacks on this fragment.
        timeOffset.removeObservers(this);
        timeOffset.observe(this, aLong -> {
            if ((infoView.getVisibility() == View.VISIBLE) && (this.source != null)) {
                // On an offset change the source is looked up again by its start and end times
                // before reloading. Changes are ignored while the panel is hidden.
                this.source = ChannelsLiveData.getInstance().findSource(this.source.getStartTime(), this.source.getEndTime());
                loadEpg();
            }
        });
        loadEpg();
        // The panel is filled immediately with three fixed slots around currentTime. The real
        // programmes arrive later through EpgLoadTask.onPostExecute.
        ArrayList<EpgProgram> programs = ProgrammeTimeline.buildFixedSlots(3, currentTime);
        fillEpg(programs);
    }

    /**
     * Cancels any running load and starts a new task instance, because an AsyncTask can be
     * executed only once. Failures are printed, not rethrown.
     */
    public final void loadEpg() {
        try {
            AndroidUtils.cancelTask(loadTask);
            this.loadTask = new EpgLoadTask();
            this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class EpgLoadTask extends AsyncTask<Void, Void, ArrayList<EpgProgram>> {

        @Override
        public ArrayList<EpgProgram> doInBackground(Void... voids) {
            // Fallback language code used when there is no application context to read the setting
            // from.
            String locale = "ru";
            if (ApplicationBase.getAppContext() != null) {
                locale = AppSettings.getLanguage(ApplicationBase.getAppContext());
            }
            // A missing source or channel id yields null, which onPostExecute treats as nothing to
            // show.
            if ((source == null) || (source.getChannelId() == null)) {
                return null;
            }
            SourceInfo currentChannel = ChannelsLiveData.getInstance().getCurrentChannel();
            if ((currentChannel != null) && (source.getChannelId().toString().equalsIgnoreCase(currentChannel.getChannelId().toString()))) {
                currentTime = ChannelsLiveData.getInstance().getCurrentTime();
            } else {
                currentTime = ApplicationBase.getCurrentTime();
            }
            // Asks for three programmes around currentTime. Index 0 is treated as the current one
            // and indices 1 and 2 as the ones that follow.
            return ProgrammeTimeline.buildProgrammes(currentTime, source, locale, 3);
        }

        @Override
        public void onPostExecute(ArrayList<EpgProgram> programs) {
            if (infoView == null) {
                return;
            }
            // Updates happen only when a second programme exists and starts after currentTime;
            // otherwise the rows keep what fillEpg wrote.
            if ((programs != null) && (programs.size() > 1) && (programs.get(1).getStartTime() > currentTime)) {
                TextView epg2Period = infoView.findViewById(R.id.epg2_period);
                TextView epg2Program = infoView.findViewById(R.id.epg2_program);
                ImageView icon2Translate = infoView.findViewById(R.id.icon2_translate);
                TextView epg2Time = infoView.findViewById(R.id.epg2_time);

                TextView epg3Period = infoView.findViewById(R.id.epg3_period);
                TextView epg3Program = infoView.findViewById(R.id.epg3_program);
                ImageView icon3Translate = infoView.findViewById(R.id.icon3_translate);
                TextView epg3Time = infoView.findViewById(R.id.epg3_time);

                // A back-to-back next programme, whose start equals the current programme's end,
                // fills row 2, and the programme after it fills row 3. A gap instead shows its
                // time range in row 2 and the next programme in row 3. The times are compared as
                // truncated int values.
                if(programs.get(1).getStartTime().intValue() == programs.get(0).getEndTime().intValue()) {
                    EpgProgram nextProgram = programs.get(1);
                    nextProgram.loadDetails(infoView.getContext());

                    // Text is set only when it differs, ignoring case, so rows whose content is
                    // unchanged are left untouched.
                    if (!epg2Period.getText().toString().equalsIgnoreCase(nextProgram.getTitle()))
                        epg2Period.setText(nextProgram.getTitle());
                    if (!epg2Program.getText().toString().equalsIgnoreCase(nextProgram.getGenresText()))
                        epg2Program.setText(nextProgram.getGenresText());
                    // The translate icon shows only for a programme that has more than one badge
                    // and is not a repeat.
                    if((nextProgram.getBadges().size() > 1) && (!nextProgram.isRepeat())) {
                        icon2Translate.setVisibility(View.VISIBLE);
                    } else {
                        icon2Translate.setVisibility(View.GONE);
                    }
                    epg2Time.setVisibility(View.VISIBLE);
                    // The span is divided by 1000 before formatting. For example, start 0 and end
                    // 2,700,000 pass 2700.
                    epg2Time.setText(DateTimeUtils.formatDuration((nextProgram.getEndTime() - nextProgram.getStartTime()) / 1000));
                    fillAgeLimit(infoView.findViewById(R.id.epg_agelimit_container2), nextProgram);

                    // Row 3 is filled only if a third programme exists and also starts after
                    // currentTime. Otherwise it keeps its earlier contents.
                    if((programs.size() > 2) && (programs.get(2).getStartTime() > currentTime)) {
                        nextProgram = programs.get(2);
                        nextProgram.loadDetails(infoView.getContext());
                        if (!epg3Period.getText().toString().equalsIgnoreCase(nextProgram.getTitle()))
                            epg3Period.setText(nextProgram.getTitle());
                        if (!epg3Program.getText().toString().equalsIgnoreCase(nextProgram.getGenresText()))
                            epg3Program.setText(nextProgram.getGenresText());
                        if((nextProgram.getBadges().size() > 1) && (!nextProgram.isRepeat())) {
                            icon3Translate.setVisibility(View.VISIBLE);
                        } else {
                            icon3Translate.setVisibility(View.GONE);
                        }
                        epg3Time.setVisibility(View.VISIBLE);
                        epg3Time.setText(DateTimeUtils.formatDuration((nextProgram.getEndTime() - nextProgram.getStartTime()) / 1000));
                        fillAgeLimit(infoView.findViewById(R.id.epg_agelimit_container3), nextProgram);
                    }
                } else {
                    // Row 2 describes the gap between the current programme's end and the next
                    // start, with no genre and no age badge.
                    epg2Period.setText(DateTimeUtils.formatTimeRange(programs.get(0).getEndTime(),programs.get(1).getStartTime()));
                    epg2Program.setText("");
                    infoView.findViewById(R.id.epg_agelimit_container2).setVisibility(View.GONE);
                    EpgProgram nextProgram = programs.get(1);
                    nextProgram.loadDetails(infoView.getContext());
                    epg3Period.setText(nextProgram.getTitle());
                    epg3Program.setText(nextProgram.getGenresText());
                    // In the gap case the translate icon for row 3 is always hidden, whatever the
                    // programme's badges.
                    icon3Translate.setVisibility(View.GONE);
                    epg3Time.setVisibility(View.VISIBLE);
                    epg3Time.setText(DateTimeUtils.formatDuration((nextProgram.getEndTime() - nextProgram.getStartTime()) / 1000));
                    fillAgeLimit(infoView.findViewById(R.id.epg_agelimit_container3), nextProgram);
                }
            }
        }
    };

    /**
     * Does nothing when the fragment is detached. Otherwise it replaces the container's contents
     * and hides the container when the programme has no age-limit view.
     */
    public final void fillAgeLimit(ViewGroup container, EpgProgram epgProgram) {
        Context context = getActivity();
        if(context != null) {
            container.removeAllViews();
            View ageLimit = epgProgram.createAgeLimitView(context, container, context.getResources().getDimensionPixelOffset(R.dimen.card_inc_subtitle));
            if(ageLimit != null) {
                container.setVisibility(View.VISIBLE);
                container.addView(ageLimit);

            } else  {
                container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the panel, re-applies the stored row position and hides all three sections. It then
     * reveals only the rows the programme list supports.
     */
    public final void fillEpg(ArrayList<EpgProgram> programs) {
        if (infoView == null)
            return;
        infoView.setVisibility(View.VISIBLE);
        updateInfoPosition(mode);
        View containerInfo = infoView.findViewById(R.id.container);
        containerInfo.setVisibility(View.GONE);
        View containerInfo2 = infoView.findViewById(R.id.epg2_container);
        containerInfo2.setVisibility(View.GONE);
        View containerInfo3 = infoView.findViewById(R.id.epg3_container);
        containerInfo3.setVisibility(View.GONE);

        FontApplier.applyFont(containerInfo2);
        FontApplier.applyFont(containerInfo3);
        FontApplier.applyLightFont(containerInfo2.findViewById(R.id.epg2_day));
        FontApplier.applyLightFont(containerInfo3.findViewById(R.id.epg3_day));

        // Same selection rules as onPostExecute. The difference is that this path also creates the
        // marquee controllers and makes rows visible.
        if ((programs != null) && (programs.size() > 1) && (programs.get(1).getStartTime() > currentTime)) {
            TextView epg2Period = infoView.findViewById(R.id.epg2_period);
            TextView epg2Program = infoView.findViewById(R.id.epg2_program);

            TextView epg3Period = infoView.findViewById(R.id.epg3_period);
            TextView epg3Program = infoView.findViewById(R.id.epg3_program);

            if(programs.get(1).getStartTime().intValue() == programs.get(0).getEndTime().intValue()) {
                EpgProgram nextProgram = programs.get(1);
                nextProgram.loadDetails(infoView.getContext());
                epg2Period.setText(nextProgram.getTitle());
                epg2Program.setText(nextProgram.getGenresText());
                epg2Marquee = new MarqueeController(epg2Program);
                fillAgeLimit(infoView.findViewById(R.id.epg_agelimit_container2), nextProgram);
                containerInfo2.setVisibility(View.VISIBLE);
                if((programs.size() > 2) && (programs.get(2).getStartTime() > currentTime)) {
                    nextProgram = programs.get(2);
                    nextProgram.loadDetails(infoView.getContext());
                    epg3Period.setText(nextProgram.getTitle());
                    epg3Program.setText(nextProgram.getGenresText());
                    epg3Marquee = new MarqueeController(epg3Program);
                    fillAgeLimit(infoView.findViewById(R.id.epg_agelimit_container3), nextProgram);
                    containerInfo3.setVisibility(View.VISIBLE);
                }
            } else {
                epg2Period.setText(DateTimeUtils.formatTimeRange(programs.get(0).getEndTime(),programs.get(1).getStartTime()));
                epg2Program.setText("");
                infoView.findViewById(R.id.epg_agelimit_container2).setVisibility(View.GONE);
                EpgProgram nextProgram = programs.get(1);
                nextProgram.loadDetails(infoView.getContext());
                epg3Period.setText(nextProgram.getTitle());
                epg3Program.setText(nextProgram.getGenresText());
                fillAgeLimit(infoView.findViewById(R.id.epg_agelimit_container3), nextProgram);
                containerInfo2.setVisibility(View.VISIBLE);
                containerInfo3.setVisibility(View.VISIBLE);
            }
            // The main container becomes visible only through animateIn. Outside interface mode 2
            // of ActivityMain it stays GONE.
            animateIn(containerInfo);
        }
    }


    public final void animateIn(View container) {
        // Only an ActivityMain in interface mode 2 animates. The container starts collapsed at
        // scaleY 0, raised by twice the subtitle offset, and grows back into place over 400 ms.
        if((activity != null) && (activity instanceof ActivityMain)) {
            if(((ActivityMain)activity).modeInterface == 2) {
                int offset = container.getContext().getResources().getDimensionPixelOffset(R.dimen.card_inc_subtitle);
                container.setTranslationY(-offset * 2);
                container.setScaleY(0);
                container.setVisibility(View.VISIBLE);
                container.animate().scaleY(1.0f).translationYBy(offset * 2).setDuration(400).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The row marquees start only after the reveal ends. Controllers left from
                        // an earlier fill start as well, since they are never cleared.
                        if(epg2Marquee != null)
                            epg2Marquee.start();
                        if(epg3Marquee != null)
                            epg3Marquee.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
            }
        }
    }


    /**
     * Needs infoView to be already inflated whenever the container exists. With offset 10, logo
     * 100 and title 40, position 0 gives 40+100-11=129. Position 1 gives 40+200-20=220, and any
     * other position except -1 gives 40+300-29=311. A zero offset is never adjusted.
     */
    public final void updateInfoPosition(int position){
        if (infoContainer != null) {
            int offset = infoView.getContext().getResources().getDimensionPixelOffset(R.dimen.diff_additional_channel);
            int logoSize = infoView.getContext().getResources().getDimensionPixelOffset(R.dimen.card_inc_logo_height);
            int titleHeight = infoView.getContext().getResources().getDimensionPixelOffset(R.dimen.def_additional_height);
            if (position == 0) {
                offset = (offset != 0) ? offset + 1 : offset;
                infoContainer.setTranslationY(titleHeight + logoSize - offset);
            } else if (position == 1) {
                offset = (offset !=0) ? offset * 2 : offset;
                infoContainer.setTranslationY(titleHeight + logoSize + logoSize - offset);
            } else if (position != -1) {
                offset = (offset !=0) ? offset * 3 - 1: offset;
                infoContainer.setTranslationY(titleHeight + (logoSize*2) + logoSize - offset);
            }
        }
    }
}
