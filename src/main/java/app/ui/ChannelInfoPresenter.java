/*
 * Builds the header panel of a channel screen: the channel name, the feature badges, the logo with
 * its carousel, and a row of orbs whose clicks open guided steps or leave the screen. createView
 * inflates the layout, runs buildOrbs (which needs rootView) and fills the source fields, so the
 * flags and setters should be applied before it. Each orb click either adds an EpgGuidedStep over
 * the fragment at R.id.content or, when the host is not ActivityMain, sets a result code and
 * finishes the activity so its caller can act on it. The methods from animateIn to setHidden and
 * the hidden flag decide whether the panel is shown.
 */
package app.ui;

import android.os.Handler;
import androidx.leanback.widget.GuidedAction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.ui.activities.ActivityPoster;
import team.anterra.player.ui.activities.ActivitySearch;
import team.halvatv.android.stb.atvcenter.daily.R;

public class ChannelInfoPresenter {
    /**
     * Passed to EpgGuidedStep.create when the screens orb opens a step for objectValue.
     */
    public boolean dialogMode = false;
    public ViewGroup orbContainer;
    public ImageCarousel carousel;
    public View arrowBack;
    public FragmentActivity activity;
    public ArrayList<GuidedAction> actions;
    public ActionListener actionListener;
    public View rootView;
    /**
     * When set, the screens orb opens an EPG step for this value instead of the screen chooser
     * built from the current source.
     */
    public ObjectValue objectValue;
    /**
     * While true, animateIn does nothing, and createView starts the panel at alpha 0.
     */
    public boolean hidden = false;
    public boolean orbFocusable;

    /**
     * Read only in createView, so it must be set before the view is created.
     */
    public boolean overtitlePadding = false;

    /**
     * Both orb flags are read only in buildOrbs, so changing them later needs another buildOrbs
     * call.
     */
    public boolean showMoreOrb = true;
    public boolean showScreensOrb = true;
    /** The feature badges of the channel show only with showBadge, its title only with showTitle. */
    public boolean showBadge = true;
    public boolean showTitle = true;
    public boolean showDescription = true;

    public ChannelInfoPresenter(FragmentActivity activity, boolean dialogMode) {
        this.activity = activity;
        this.dialogMode = dialogMode;
    }

    /**
     * carousel stays null until createView, so calls made before it are ignored.
     */
    public void startCarousel() {
        if (carousel != null) {
            carousel.show();
        }
    }

    public void stopCarousel() {
        if (carousel != null) {
            carousel.hide();
        }
    }

    public void release() {
        stopCarousel();
    }

    /**
     * INVISIBLE rather than GONE keeps the arrow's space, so the layout does not shift when it
     * toggles.
     */
    public void showBack(boolean show) {
        if (arrowBack != null) {
            arrowBack.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * orbContainer is only assigned in buildOrbs, so this needs createView to have run first.
     */
    public void requestOrbFocus() {
        orbContainer.requestFocus();
    }

    /**
     * The search orb (id 100) always comes first, in the accent colour; screens (500) and more
     * (200) follow in orbColor when their flags are on. With both flags on the row is 100, 500,
     * 200; with showScreensOrb false it is 100, 200.
     */
    public void buildOrbs() {
        int orbColor = ThemeHelper.getThemeColor(activity, R.attr.colorOrb, R.color.base_brand_secondary);
        int orbSearch = ApplicationBase.getAccentColor(activity);

        // orb ids: 100 search, 500 screens, 200 more
        ArrayList<OrbRowBuilder.OrbItem> orbItemsAll = new ArrayList<>();
        orbItemsAll.add(new OrbRowBuilder.OrbItem(100, orbSearch, AppCompatResources.getDrawable(activity, R.drawable.orb_search)));

        if (showScreensOrb) {
          orbItemsAll.add(new OrbRowBuilder.OrbItem(500, orbColor, AppCompatResources.getDrawable(activity, R.drawable.orb_screens)));
        }
        if (showMoreOrb) {
          orbItemsAll.add(new OrbRowBuilder.OrbItem(200, orbColor, AppCompatResources.getDrawable(activity, R.drawable.orb_more_horiz)));
        }

        // Clears any row from an earlier call; on the first call orbContainer is still null and
        // nothing is cleared.
        if (orbContainer != null) {
          orbContainer.removeAllViews();
        }
        // rootView must already be inflated, since the row is built inside its R.id.orb_complex
        // view.
        orbContainer = OrbRowBuilder.buildRow(activity, (ViewGroup) rootView.findViewById(R.id.orb_complex), orbItemsAll.toArray(new OrbRowBuilder.OrbItem[0]), new OrbRowBuilder.OrbListener() {
                @Override
                public void onOrbFocusChanged(int index, boolean hasFocus) {
                }

                @Override
                public void onOrbClicked(int orbId) {
                    // All three handlers add their step through this fragment's manager, so a
                    // fragment is expected at R.id.content.
                    Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
                    // Inside ActivityMain search starts directly; elsewhere result 1008 is
                    // returned and the activity finishes.
                    if (orbId == 100) {
                        if (activity instanceof ActivityMain) {
                            ActivitySearch.start(activity);
                        } else {
                            activity.setResult(1008);
                            activity.finish();
                        }
                    } else if (orbId == 500) {
                        if (objectValue != null) {
                            EpgGuidedStep guidedStep = EpgGuidedStep.create(objectValue, EpgGuidedStep.BrowseMode.DISPLAY, dialogMode);
                            fragment.getFragmentManager().beginTransaction().add(R.id.content, guidedStep).addToBackStack(null).commitAllowingStateLoss();
                        } else {
                            SourceInfo source = ChannelsLiveData.getInstance().getCurrentSource();
                            // The program running now on the current source, looked up with the
                            // configured EPG depth; when it is null the details entry is left out.
                            EpgProgram epgProgram = ProgrammeTimeline.getCurrentProgram(source, AppSettings.getEpgDepth(activity));
                            ArrayList<GuidedAction> subActions = new ArrayList<GuidedAction>();
                            subActions.add(ApplicationBase.buildBackAction(activity));
                            subActions.add(new GuidedAction.Builder(activity).id(-9223372036854775804L).title(activity.getString(R.string.screens_select)).build());
                            subActions.add(new GuidedAction.Builder(activity).id(1).title(activity.getString(R.string.screen_player)).icon(AppCompatResources.getDrawable(activity, R.drawable.orb_playercontrols)).build());

                            // The poster card entry appears only when its feature flag is on.
                            if (FeatureFlags.isPosterCardEnabled(activity)) {
                                subActions.add(new GuidedAction.Builder(activity).id(2).title(activity.getString(R.string.screen_poster_card)).icon(AppCompatResources.getDrawable(activity, R.drawable.orb_epg_list)).build());
                            }
                            // The details entry needs the feature flag, a current program, and a
                            // program that is not archived.
                            if (FeatureFlags.isDetailsEnabled(activity) && epgProgram != null) {
                                epgProgram.loadBadge(activity);
                                if (!epgProgram.isArchived()) {
                                    subActions.add(new GuidedAction.Builder(activity).id(3).title(activity.getString(R.string.screen_details)).icon(AppCompatResources.getDrawable(activity, R.drawable.orb_details)).build());
                                }
                            }

                            EpgGuidedStep guidedStep = EpgGuidedStep.create(subActions);
                            guidedStep.setActionListener(new ActionListener() {
                                @Override
                                public void onAction(GuidedAction action) {
                                    // Ids 1, 2 and 3 match the player, poster card and details
                                    // entries added above.
                                    if (action.getId() == 1) {
                                        if (activity instanceof ActivityMain) {
                                            ((ActivityMain) activity).showContent();
                                        } else {
                                            activity.setResult(1006);
                                            activity.finish();
                                        }
                                    } else if (action.getId() == 2) {
                                        if (activity instanceof ActivityMain) {
                                            ((ActivityMain) activity).clearBackStack();
                                            ((ActivityMain) activity).showContent();
                                        } else {
                                            // finish() only schedules the end of the activity, so
                                            // it is still usable as the context for the start call
                                            // that follows.
                                            activity.finish();
                                            ActivityPoster.start(activity, source, true, 100, 1006);
                                        }
                                    } else if (action.getId() == 3) {
                                        // epgProgram is the value captured when the orb was
                                        // clicked, not a fresh lookup.
                                        if (epgProgram != null) {
                                            if (activity instanceof ActivityMain) {
                                                ((ActivityMain) activity).clearBackStack();
                                                ((ActivityMain) activity).showContent();
                                            } else {
                                                activity.finish();
                                                ActivityPoster.start(activity, source, true, ActivityPoster.PosterType.EPGDETAIL);
                                            }
                                        }
                                    }
                                }
                            });
                            // addToBackStack lets Back remove the step; commitAllowingStateLoss
                            // lets the commit go through even after the activity's state was
                            // saved.
                            fragment.getFragmentManager().beginTransaction().add(R.id.content, guidedStep).addToBackStack(null).commitAllowingStateLoss();
                        }
                    } else if (orbId == 200) {
                        // A default list and listener are built only when both fields are still
                        // null; once built they stay in the fields and are reused on later clicks.
                        if (actions == null && actionListener == null) {
                            actions = new ArrayList<GuidedAction>();
                            actions.add(ApplicationBase.buildBackAction(activity));
                            actions.addAll(ApplicationBase.getExtraActions(activity));
                            actionListener = new ActionListener() {
                                @Override
                                public void onAction(GuidedAction action) {
                                    // Ids 300, 6 and 304 open settings, about and feedback;
                                    // outside ActivityMain each returns its own result code (3333,
                                    // 4444, 5555) and finishes.
                                    if (action.getId() == 300) {
                                        if (activity instanceof ActivityMain) {
                                            ((ActivityMain) activity).showSettings();
                                        } else {
                                            activity.setResult(3333);
                                            activity.finish();
                                        }
                                    } else if (action.getId() == 6) {
                                        if (activity instanceof ActivityMain) {
                                            ((ActivityMain) activity).showAbout();
                                        } else {
                                            activity.setResult(4444);
                                            activity.finish();
                                        }
                                    } else if (action.getId() == 304) {
                                        if (activity instanceof ActivityMain) {
                                            ActivityMain.showFeedback(activity);
                                        } else {
                                            activity.setResult(5555);
                                            activity.finish();
                                        }
                                    }
                                }
                            };
                        }
                        EpgGuidedStep guidedStep = EpgGuidedStep.create(actions);
                        guidedStep.setActionListener(actionListener);
                        fragment.getFragmentManager().beginTransaction().add(R.id.content, guidedStep).addToBackStack(null).commitAllowingStateLoss();
                    }
                }
            });
        // Makes the new container focusable, which requestOrbFocus relies on.
        orbContainer.setFocusable(true);
        orbContainer.setFocusableInTouchMode(true);
    }

    /**
     * Fades to alpha 1 and slides back to translationY 0 over 200 ms, restoring what animateOut or
     * setHidden changed.
     */
    public void animateIn() {
        if (rootView != null) {
            if (!hidden && rootView.animate() != null) {
                rootView.setVisibility(View.VISIBLE);
                rootView.animate().alpha(1).translationY(0).setStartDelay(0).setDuration(200).start();
                new Handler().postDelayed(() -> {
                }, 200);
            }
        }
    }

    public void animateOut() {
        if (rootView != null) {
            if (rootView.animate() != null) {
                // Slides up by the view's own height, e.g. a 120 px panel ends at translationY
                // -120; visibility stays VISIBLE, so the panel keeps its layout space.
                rootView.animate().alpha(0).translationY(-rootView.getHeight()).setStartDelay(0).setDuration(200).start();
                new Handler().postDelayed(() -> {
                }, 200);
            }
        }
    }

    /**
     * Hides at once without animating and leaves the hidden flag alone, so animateIn can still
     * show the panel again.
     */
    public void hide() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * setHidden(true) makes the panel transparent and gone; setHidden(false) only clears the flag,
     * and the panel stays gone until animateIn sets it visible.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        if (rootView != null) {
            if (hidden) {
                rootView.setAlpha(0);
                rootView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Returns the child's position, not its orb id: with showScreensOrb false, a focused more orb
     * gives 1. Returns -1 when no orb has focus or no row exists.
     */
    public int getFocusedIndex() {
        if (orbContainer != null) {
            for (int i = 0; i < orbContainer.getChildCount(); i++) {
                if (orbContainer.getChildAt(i).hasFocus()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Ignores null or empty titles and does nothing when showTitle is false; it never hides a
     * title that is already shown.
     */
    public void setTitle(String title) {
        if (showTitle && !TextUtils.isEmpty(title)) {
            TextView date = (TextView) rootView.findViewById(R.id.title);
            date.setVisibility(View.VISIBLE);
            date.setText(title);
        }
    }

    public View createView(LayoutInflater inflater, SourceInfo source) {
        // With a null parent the attach flag has no effect, so the view is returned unattached for
        // the caller to place.
        rootView = inflater.inflate(R.layout.title_poster_description, null, true);
        arrowBack = rootView.findViewById(R.id.arrow_back);
        AppCompatImageView logo = (AppCompatImageView) rootView.findViewById(R.id.logo);
        AppCompatImageView leftArrow = (AppCompatImageView) rootView.findViewById(R.id.arrow_left);
        leftArrow.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        arrowBack.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        FontApplier.apply(arrowBack, FontApplier.FontStyle.light);
        if (overtitlePadding) {
            // A negative top padding of the overtitle dimension pulls the content upward.
            rootView.setPadding(0, activity.getResources().getDimensionPixelOffset(R.dimen.content_text_overtitle) * -1, 0, 0);
        }
        if (hidden) {
            // Only alpha is set here, so the panel stays laid out but unseen until it is faded in.
            rootView.setAlpha(0);
        }

        // Must come after the inflation above, since buildOrbs looks up its row inside rootView.
        buildOrbs();

        Handler handler = new Handler();

        // The carousel drives the same logo view, with the same logo type and width as the static
        // bitmap drawn below.
        carousel = new ImageCarousel(activity, handler, logo, LogoLoader.LogoType.logo_complex_icon_channel_shadow, activity.getResources().getDimensionPixelOffset(R.dimen.base_logo_width));

        // Without a source, the name, badges and logo bitmap are skipped and channel_view is not
        // made visible.
        if (source != null) {
            TextView channelName = (TextView) rootView.findViewById(R.id.channel_name);
            channelName.setText(source.getName());
            MarqueeController marqueeTitle = new MarqueeController(channelName);
            marqueeTitle.start();


            View hasCatchup = rootView.findViewById(R.id.has_catchup);
            // Each badge is shown only when AppSettings reports that feature for this source.
            hasCatchup.setVisibility(AppSettings.hasCatchup(activity, source) ? View.VISIBLE : View.GONE);

            View hasAudiotrack = rootView.findViewById(R.id.has_audiotrack);
            hasAudiotrack.setVisibility(AppSettings.hasAudioTracks(activity, source) ? View.VISIBLE : View.GONE);

            View hasParentControl = rootView.findViewById(R.id.has_parentcontrol);
            hasParentControl.setVisibility(AppSettings.hasParentControl(activity, source) ? View.VISIBLE : View.GONE);

            View hasSubtitle = rootView.findViewById(R.id.has_subtitle);
            hasSubtitle.setVisibility(AppSettings.hasSubtitle(activity, source) ? View.VISIBLE : View.GONE);

            View hasTeletext = rootView.findViewById(R.id.has_teletext);
            hasTeletext.setVisibility(AppSettings.hasTeletext(activity, source) ? View.VISIBLE : View.GONE);

            View action = rootView.findViewById(R.id.has_action);
            action.setVisibility(AppSettings.hasAction(activity, source) ? View.VISIBLE : View.GONE);

            View hasAds = rootView.findViewById(R.id.has_ads);
            hasAds.setVisibility(AppSettings.hasAds(activity, source) ? View.VISIBLE : View.GONE);
            // With showBadge false every badge ends up GONE, whatever the checks above decided.
            if (!showBadge) {
                for (View badge : new View[]{hasCatchup, hasAudiotrack, hasParentControl, hasSubtitle, hasTeletext, action, hasAds}) {
                    badge.setVisibility(View.GONE);
                }
            }


            // Draws a static logo from the source's name and badge at once, so a logo is present
            // before the carousel takes over.
            logo.setImageBitmap(LogoLoader.createLogoBitmap(activity, LogoLoader.LogoType.logo_complex_icon_channel_shadow,
                    activity.getResources().getDimensionPixelOffset(R.dimen.base_logo_width),
                    source.getName(),
                    source.getBadge(),
                    ThemeHelper.getThemeColor(activity, R.attr.colorNotSplittedText, R.color.white_soft)));
            // Posted, so setChannel runs on a later pass of the message loop, after createView has
            // returned; the no-argument Handler binds to the calling thread's looper, so
            // createView must run on a looper thread.
            handler.post(() -> {
                carousel.setChannel(source);
            });
        }

        // Even with a zero delay this runs later from the message queue, so the channel view, time
        // and logo become visible only after createView has returned.
        new Handler().postDelayed(() -> {
            if (source != null) {
                rootView.findViewById(R.id.channel_view).setVisibility(View.VISIBLE);
            }
            rootView.findViewById(R.id.time).setVisibility(View.VISIBLE);

            logo.setVisibility(View.VISIBLE);
        },  0);

        // The two calls below come after the one on the whole root, so the channel name and time
        // end up with their own styles.
        FontApplier.apply(rootView, FontApplier.FontStyle.light);
        FontApplier.applyDefault(rootView.findViewById(R.id.channel_name));
        FontApplier.apply(rootView.findViewById(R.id.time), FontApplier.FontStyle.wide_light);

        return rootView;
    }

    /**
     * To replace the default menu of the more orb, set both the actions and the listener; if
     * either is already set, the default is not built.
     */
    public void setActions(ArrayList<GuidedAction> actions) {
        this.actions = actions;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Set before the screens orb is clicked to switch it from the screen chooser to the EPG step
     * for this value.
     */
    public void setObjectValue(ObjectValue objectValue) {
        this.objectValue = objectValue;
    }
}
