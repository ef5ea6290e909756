/*
 * Shows a guided step of channel or program actions on the right, over a transparent background,
 * sliding it in on creation and out before a click takes effect. Actions come either from a preset
 * list or, in DISPLAY mode, from the card and player flag in the arguments Bundle.
 * ChannelActionsStylist may add a channel header with a logo and feature icons. handleKeyEvent
 * routes back, left and confirm keys to dismissAction or onGuidedActionClicked. dismissAction acts
 * on the clicked action only when the exit animation ends, then refreshes the host activity.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.leanback.widget.VerticalGridView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.ui.activities.ActivitySearch;
import team.halvatv.android.stb.atvcenter.daily.R;

public class EpgGuidedStep
  extends GuidedStepSupportFragment
{
  /**
   * Bundle keys shared by newInstance and onCreateActions; itemsKey holds the BrowseMode, not a
   * list.
   */
  public static String cardKey = "card";
  public static String itemsKey = "items";
  public static String playerActivateKey = "IsPlayerActivate";
  /**
   * Set by the list-taking newInstance on its own step; onCreateActions prefers it over arguments
   * whenever it is non-null.
   */
  public ArrayList<GuidedAction> presetActions;
  public ActionListener actionListener;
  /**
   * True from the exit animation's start until its end; dismissAction returns early while it is
   * set, so a second key or click cannot start another exit.
   */
  public boolean animating = false;
  public View backgroundView;
  /**
   * When set, focused actions get the larger grid alignment offset, and the stylist builds the
   * channel header from it.
   */
  public SourceInfo channel = null;
  /**
   * Ends the confirm-key grace window; posted 200 ms after actions are built and re-posted by each
   * early confirm key.
   */
  public Runnable clearInitialFocus = new Runnable()
  {
    public void run()
    {
      initialFocusPending = false;
    }
  };
  /**
   * While true, Enter and D-pad center only focus the first selectable action instead of clicking;
   * any other key clears it at once.
   */
  public boolean initialFocusPending = true;
  public boolean playerVisible = false;
  public Fragment parentFragment;
  /**
   * Created by ChannelActionsStylist when it adds the header; onStart and onStop start and stop
   * it.
   */
  public ImageCarousel playerLogo = null;
  public View rootView;
  public boolean showPlayerAction;
  public int transparentColor;
  public ActionGuidanceStylist guidanceStylist;
  /**
   * Created lazily by whichever of onCreateView, onCreateActions or handleKeyEvent runs first, on
   * that thread's looper.
   */
  public Handler handler;
  
  /**
   * Focuses the action grid and selects the first action whose id is not one of the four reserved
   * ids, then runs the focus hook. For example, ids [-9223372036854775804, 400, 300] select
   * position 1, id 400. Until the fragment is attached and the grid exists, only the root focus
   * request happens, and nothing is selected when every id is reserved.
   */
  public final void focusActions()
  {
    if (rootView != null) {
      rootView.requestFocus();
    }
    if ((!isAdded()) || (getActions() == null) || (getGuidedActionsStylist() == null) || (getGuidedActionsStylist().getActionsGridView() == null)) {
      return;
    }
    getGuidedActionsStylist().getActionsGridView().requestFocus();
    Iterator<GuidedAction> iterator = getActions().iterator();
    GuidedAction action;
    // select the first action whose id is not one of the reserved ids
    do
    {
      if (!iterator.hasNext()) {
        return;
      }
      action = iterator.next();
    } while ((action.getId() == -9223372036854775806L) || (action.getId() == -9223372036854775807L) || (action.getId() == -9223372036854775804L) || (action.getId() == -9223372036854775805L));
    setSelectedActionPosition(getActions().indexOf(action));
    onGuidedActionFocused(action);
  }
  
  /**
   * Card, mode and player flag go into the arguments Bundle, so they survive recreation. Without
   * presetActions, onCreateActions builds from that Bundle.
   */
  public static EpgGuidedStep newInstance(ObjectValue card, BrowseMode mode, boolean playerActive)
  {
    EpgGuidedStep step = new EpgGuidedStep();
    Bundle bundle = new Bundle();
    bundle.putSerializable(cardKey, card);
    bundle.putSerializable(itemsKey, mode);
    bundle.putBoolean(playerActivateKey, playerActive);
    step.setArguments(bundle);
    return step;
  }
  
  /**
   * No arguments are set; the actions live only in the step's field, so a recreated step has
   * none.
   */
  public static EpgGuidedStep newInstance(ArrayList<GuidedAction> actions)
  {
    EpgGuidedStep step = new EpgGuidedStep();
    step.presetActions = actions;
    return step;
  }
  
  /**
   * Both create overloads only forward to the matching newInstance.
   */
  public static EpgGuidedStep create(ArrayList<GuidedAction> actions)
  {
    return newInstance(actions);
  }

  public static EpgGuidedStep create(ObjectValue card, BrowseMode mode, boolean playerActive)
  {
    return newInstance(card, mode, playerActive);
  }

  /**
   * Slides the panel in from the right and fades the background in, both for the sum of the two
   * duration resources. Focus moves to the actions as the fade starts. It needs rootView and
   * backgroundView, which onCreateView finds before calling it.
   */
  public void animateIn()
  {
    int enterDuration = getResources().getInteger(R.integer.duration_epgchannel_enter);
    int additionalDuration = getResources().getInteger(R.integer.duration_epgchannel_isplaying_additional);
    Animation slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_enter_from_right);
    long duration = enterDuration + additionalDuration;
    slideAnimation.setDuration(duration);
    Animation fadeAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
    fadeAnimation.setDuration(duration);
    fadeAnimation.setAnimationListener(new Animation.AnimationListener()
    {
      public void onAnimationEnd(Animation animation) {}
      
      public void onAnimationRepeat(Animation animation) {}
      
      public void onAnimationStart(Animation animation)
      {
        EpgGuidedStep.this.focusActions();
      }
    });
    backgroundView.startAnimation(fadeAnimation);
    rootView.startAnimation(slideAnimation);
  }
  
  /**
   * Slides the panel right by its own width while the background fades from 1 to 0 over the enter
   * duration, and only when that ends handles clickedAction; null means close without an action.
   * Calls are ignored while animating, when detached, or without a context.
   */
  public void dismissAction(final GuidedAction clickedAction)
  {
    if (animating) {
      return;
    }
    if ((!isAdded()) || (getContext() == null)) {
      return;
    }
    int duration = getContext().getResources().getInteger(R.integer.duration_epgchannel_enter);
    View view = rootView;
    ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, new float[] { 0.0F, view.getWidth() });
    ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(backgroundView, "alpha", new float[] { 1.0F, 0.0F });
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(new Animator[] { slideAnimator, fadeAnimator });
    animatorSet.setDuration(duration);
    animatorSet.addListener(new Animator.AnimatorListener()
    {
      public void onAnimationCancel(Animator animator) {}
      
      public void onAnimationEnd(Animator animator)
      {
        animating = false;
        if (parentFragment != null) {
          // Called directly each time the exit animation ends, outside the parent's own lifecycle.
          parentFragment.onResume();
        }
        if ((clickedAction != null) && (isAdded()) && (getActivity() != null))
        {
          // With a listener, the listener handles the action and the step always pops. Without
          // one, id 400 finishes the activity with result 1002, id 200 finishes it with result
          // 1007, and any other id pops the step.
          if (actionListener != null)
          {
            actionListener.onAction(clickedAction);
            if (getFragmentManager() != null) {
              getFragmentManager().popBackStack();
            }
          }
          else
          {
            switch ((int)clickedAction.getId())
            {
            default: 
              if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
              }
              break;
            case 400: 
              getActivity().setResult(1002);
              getActivity().finish();
              break;
            case 200: 
              getActivity().setResult(1007);
              getActivity().finish();
              break;
            }
          }
        }
        else if (getFragmentManager() != null)
        {
          // A null action, or a step no longer attached, just pops.
          getFragmentManager().popBackStack();
        }
        // Runs after every exit, whichever branch ran: ActivityMain refreshes its player, restores
        // playback and updates its overlay, while ActivitySearch refreshes its results.
        if ((getActivity() instanceof ActivityMain))
        {
          ((ActivityMain)getActivity()).refreshPlayer();
          ((ActivityMain)getActivity()).restorePlayback();
          ((ActivityMain)getActivity()).updateOverlay();
        }
        else if ((getActivity() instanceof ActivitySearch))
        {
          ((ActivitySearch)getActivity()).refreshResults();
        }
      }
      
      public void onAnimationRepeat(Animator animator) {}
      
      public void onAnimationStart(Animator animator)
      {
        animating = true;
      }
    });
    animatorSet.start();
  }
  
  /**
   * Returns true when the key is consumed. Back, B and Escape fall through to the exit code after
   * the switch. Left closes the step with no action. Other keys pass the grace-window check and
   * then the per-key cases, and unhandled keys return false.
   */
  public boolean handleKeyEvent(KeyEvent event)
  {
    switch (event.getKeyCode())
    {
    // Back (4), B (30) and Escape (111) break to the code after the switch.
    case 4: 
    case 30: 
    case 111: 
      break;
    // D-pad left (21) dismisses with no clicked action.
    case 21: 
      dismissAction(null);
      return true;
    default: 
      // Enter (66) or D-pad center (23) inside the grace window only refocuses and restarts the
      // 200 ms window. So an Enter 100 ms after the actions are built is swallowed, and only one
      // arriving after 200 ms with no further confirm key clicks.
      if ((initialFocusPending) && ((event.getKeyCode() == 66) || (event.getKeyCode() == 23)))
      {
        if (handler == null) {
          handler = new Handler();
        }
        handler.removeCallbacks(clearInitialFocus);
        handler.postDelayed(clearInitialFocus, 200L);
        focusActions();
        return true;
      }
      // Any key reaching here ends the grace window at once.
      initialFocusPending = false;
      switch (event.getKeyCode())
      {
      // Up (19) and down (20) are swallowed with fewer than two actions and otherwise left to the
      // grid.
      case 19: 
      case 20: 
        if (getActions().size() < 2) {
          return true;
        }
        break;
      // Right (22) clicks the selected action only if it has a next step; a position of -1 or out
      // of range falls through to false.
      case 22: 
        if (getActions().size() < 2) {
          return true;
        }
        if ((isAdded()) && (getGuidedActionsStylist() != null) && (getGuidedActionsStylist().getActionsGridView() != null))
        {
          int position = getSelectedActionPosition();
          if ((position < getActions().size()) && (position != -1))
          {
            GuidedAction action = (GuidedAction)getActions().get(position);
            if (action.hasNext())
            {
              onGuidedActionClicked(action);
              return true;
            }
          }
        }
        break;
      // D-pad center and Enter click the selected action; with fewer than two actions the key is
      // consumed and nothing is clicked.
      case 23: 
      case 66: 
        if (getActions().size() < 2) {
          return true;
        }
        if ((isAdded()) && (getGuidedActionsStylist() != null) && (getGuidedActionsStylist().getActionsGridView() != null))
        {
          int position = getSelectedActionPosition();
          if ((position < getActions().size()) && (position != -1))
          {
            onGuidedActionClicked((GuidedAction)getActions().get(position));
            return true;
          }
        }
        break;
      }
      return false;
    }
    // For back-type keys, ActivityMain just closes the step; elsewhere the activity is finished
    // with result 1001 and the step is still dismissed.
    if ((getActivity() instanceof ActivityMain))
    {
      dismissAction(null);
      return true;
    }
    if (getActivity() != null)
    {
      getActivity().setResult(1001);
      getActivity().finish();
    }
    dismissAction(null);
    return true;
  }
  
  /**
   * Rebuilds the action list from scratch. presetActions wins over arguments, and from arguments
   * only DISPLAY mode adds anything, so ITEMS mode or a step with neither source ends empty. The
   * grace window is restarted in every case.
   */
  public void onCreateActions(List<GuidedAction> list, Bundle savedInstanceState)
  {
    list.clear();
    FragmentActivity activity = getActivity();
    Bundle arguments = getArguments();
    // The cast holds because onCreateActionsStylist returns a ChannelActionsStylist.
    ActionStylist stylist = (ActionStylist)getGuidedActionsStylist();
    if (presetActions != null)
    {
      Iterator<GuidedAction> iterator = presetActions.iterator();
      while (iterator.hasNext())
      {
        Object item = iterator.next();
        if ((item instanceof GuidedAction))
        {
          GuidedAction action = (GuidedAction)item;
          list.add(action);
          // Reserved ids are kept in the list but not passed to refreshActions.
          if ((action.getId() != -9223372036854775806L) && (action.getId() != -9223372036854775807L) && (action.getId() != -9223372036854775804L) && (action.getId() != -9223372036854775805L)) {
            stylist.refreshActions(3, new int[] { (int)action.getId() });
          }
        }
      }
    }
    else if (arguments != null)
    {
      if (arguments.containsKey(playerActivateKey)) {
        showPlayerAction = arguments.getBoolean(playerActivateKey);
      } else {
        showPlayerAction = false;
      }
      ObjectValue card = (ObjectValue)arguments.getSerializable(cardKey);
      // DISPLAY adds, in order, a blank action, a title with a reserved id and list action 400.
      // Poster-card action 200 follows when the feature flag is on and the card's value is an
      // EpgProgram, and player action 300 when showPlayerAction is set.
      if (arguments.getSerializable(itemsKey) == BrowseMode.DISPLAY)
      {
        list.add(ApplicationBase.buildBlankAction(activity));
        list.add(new GuidedAction.Builder(activity).id(-9223372036854775804L).title(getString(R.string.screens_select)).build());
        list.add(new GuidedAction.Builder(activity).id(400L).hasNext(false).icon(AppCompatResources.getDrawable(activity, R.drawable.orb_listchannels)).title(getString(R.string.screen_list)).build());
        stylist.refreshActions(3, new int[] { 400 });
        if ((FeatureFlags.isEnabled(activity)) && ((card.getValue() instanceof EpgProgram)))
        {
          list.add(new GuidedAction.Builder(activity).id(200L).hasNext(false).icon(AppCompatResources.getDrawable(activity, R.drawable.orb_epg_list)).title(getString(R.string.screen_poster_card)).build());
          stylist.refreshActions(3, new int[] { 200 });
        }
        if (showPlayerAction)
        {
          list.add(new GuidedAction.Builder(activity).id(300L).hasNext(false).icon(AppCompatResources.getDrawable(activity, R.drawable.orb_playercontrols)).title(getString(R.string.screen_player)).build());
          stylist.refreshActions(3, new int[] { 300 });
        }
      }
    }
    if (handler == null) {
      handler = new Handler();
    }
    // Removing first leaves one pending clear, so the window always ends 200 ms after the latest
    // call.
    handler.removeCallbacks(clearInitialFocus);
    handler.postDelayed(clearInitialFocus, 200L);
  }
  
  /**
   * Builds the stylist that onCreateActions casts back; only two of the four reserved ids are
   * passed to setIgnoredActionIds.
   */
  public GuidedActionsStylist onCreateActionsStylist()
  {
    ActionStylist stylist = new ChannelActionsStylist();
    stylist.setIgnoredActionIds(new Long[] { Long.valueOf(-9223372036854775806L), Long.valueOf(-9223372036854775804L) });
    stylist.setMaxVisibleCount(3);
    stylist.setLayoutId(R.layout.title_right_actions);
    stylist.setKeepFocus(true);
    return stylist;
  }
  
  /**
   * Blank title, description and breadcrumb; only the ic_empty drawable is supplied.
   */
  public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState)
  {
    return new GuidanceStylist.Guidance("", "", "", AppCompatResources.getDrawable(getActivity(), R.drawable.ic_empty));
  }
  
  public GuidanceStylist onCreateGuidanceStylist()
  {
    guidanceStylist = new ActionGuidanceStylist();
    return guidanceStylist;
  }
  
  /**
   * Finds the root and background views used by animateIn, dismissAction and focusActions, raises
   * both action panes by the shadow height and makes the background transparent. The focus request
   * is posted, so it runs after this method has returned.
   */
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    rootView = view.findViewById(androidx.leanback.app.R.id.action_fragment_root);
    ViewCompat.setElevation(view.findViewById(androidx.leanback.app.R.id.action_fragment_background), getContext().getResources().getDimensionPixelOffset(R.dimen.details_shadow_height));
    ViewCompat.setElevation(view.findViewById(androidx.leanback.app.R.id.action_fragment), getContext().getResources().getDimensionPixelOffset(R.dimen.details_shadow_height));
    backgroundView = view.findViewById(androidx.leanback.R.id.background);
    transparentColor = ContextCompat.getColor(getContext(), R.color.base_setting_guidedstep_background_transparent);
    backgroundView.setBackgroundColor(transparentColor);
    if (handler == null) {
      handler = new Handler();
    }
    handler.post(new Runnable()
    {
      public void run()
      {
        EpgGuidedStep.this.focusActions();
      }
    });
    animateIn();
    return view;
  }
  
  /**
   * Id 666 is ignored; any other click, from the grid or from handleKeyEvent, starts the exit with
   * that action.
   */
  public void onGuidedActionClicked(GuidedAction action)
  {
    if (action.getId() != 666L) {
      dismissAction(action);
    }
  }
  
  /**
   * The offset is reset to 0 first, so without a channel it never keeps the larger value.
   */
  public void onGuidedActionFocused(GuidedAction action)
  {
    super.onGuidedActionFocused(action);
    BaseGridView actionsGridView = getGuidedActionsStylist().getActionsGridView();
    if (actionsGridView != null)
    {
      actionsGridView.setWindowAlignmentOffset(0);
      if (channel != null) {
        actionsGridView.setWindowAlignmentOffset(getResources().getDimensionPixelOffset(androidx.leanback.R.dimen.lb_onboarding_navigation_height));
      }
    }
  }
  
  public int onProvideTheme()
  {
    return ThemeHelper.resolveTheme(getActivity(), R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent);
  }
  
  /**
   * Left empty so no fragment transitions are set; animateIn and dismissAction do the entering and
   * leaving.
   */
  public void onProvideFragmentTransitions() {}
  
  public void onStart()
  {
    super.onStart();
    if (playerLogo != null) {
      playerLogo.start();
    }
  }
  
  public void onStop()
  {
    super.onStop();
    if (playerLogo != null) {
      playerLogo.stop();
    }
  }
  
  public void setActionListener(ActionListener listener)
  {
    actionListener = listener;
  }
  
  public void setOnActionListener(ActionListener listener)
  {
    setActionListener(listener);
  }

  public boolean handleKey(KeyEvent event)
  {
    return handleKeyEvent(event);
  }

  public void setChannel(SourceInfo sourceInfo)
  {
    channel = sourceInfo;
  }
  
  public void setParentFragment(Fragment fragment)
  {
    parentFragment = fragment;
  }
  
  public enum BrowseMode
  {
    DISPLAY,
    ITEMS;
  }
  
  public class ActionGuidanceStylist
    extends GuidanceStylist
  {
    public View onCreateView(LayoutInflater inflater, ViewGroup container, GuidanceStylist.Guidance guidance)
    {
      return super.onCreateView(inflater, container, guidance);
    }
    
    public int onProvideLayoutId()
    {
      return R.layout.fragment_right_actions;
    }
  }
  
  /**
   * Adds a channel header above the actions list when an activity exists and either playerVisible
   * is set or a channel is present.
   */
  public class ChannelActionsStylist
    extends ActionStylist
  {
    public View onCreateView(LayoutInflater inflater, ViewGroup container)
    {
      View view = super.onCreateView(inflater, container);
      if (getActivity() == null) {
        return view;
      }
      if ((!playerVisible) && (channel == null)) {
        return view;
      }
      // With attachToRoot true, inflate returns the root, so header is the stylist's own view, and
      // the lookups and the light font below cover the whole view.
      View header = getActivity().getLayoutInflater().inflate(R.layout.title_epgchannels_actions, (ViewGroup)view, true);
      ImageView logoView = (ImageView)header.findViewById(androidx.leanback.app.R.id.logo);
      TextView nameView = (TextView)header.findViewById(R.id.channel_name);
      // Each feature icon is shown or removed according to AppSettings for this channel; GONE
      // takes no space.
      header.findViewById(R.id.has_catchup).setVisibility(AppSettings.hasCatchup(view.getContext(), channel) ? View.VISIBLE : View.GONE);
      header.findViewById(R.id.has_audiotrack).setVisibility(AppSettings.hasAudioTracks(view.getContext(), channel) ? View.VISIBLE : View.GONE);
      header.findViewById(R.id.has_parentcontrol).setVisibility(AppSettings.hasParentControl(view.getContext(), channel) ? View.VISIBLE : View.GONE);
      header.findViewById(R.id.has_subtitle).setVisibility(AppSettings.hasSubtitle(view.getContext(), channel) ? View.VISIBLE : View.GONE);
      header.findViewById(R.id.has_teletext).setVisibility(AppSettings.hasTeletext(view.getContext(), channel) ? View.VISIBLE : View.GONE);
      header.findViewById(R.id.has_action).setVisibility(AppSettings.hasAction(view.getContext(), channel) ? View.VISIBLE : View.GONE);
      header.findViewById(R.id.has_ads).setVisibility(!AppSettings.hasAds(view.getContext(), channel) ? View.GONE : View.VISIBLE);
      VerticalGridView actionsList = (VerticalGridView)view.findViewById(androidx.leanback.app.R.id.guidedactions_list);
      actionsList.setWindowAlignmentOffset(getResources().getDimensionPixelSize(R.dimen.epgchannel_action_vertical_selection_offset));
      // Top padding equal to the header height pushes the list below the header, matching the
      // selection offset set just above.
      actionsList.setPadding(actionsList.getPaddingLeft(), getResources().getDimensionPixelSize(R.dimen.epgchannel_action_header_height), actionsList.getPaddingRight(), actionsList.getPaddingBottom());
      Context activity = getActivity();
      // Stored in the outer playerLogo field so onStart and onStop can start and stop it later.
      playerLogo = new ImageCarousel(activity, new Handler(), logoView, LogoLoader.LogoType.logo_complex_icon_channel_shadow, activity.getResources().getDimensionPixelOffset(R.dimen.base_logo_width));
      LogoLoader.loadLogo(activity, logoView, LogoLoader.LogoType.logo_complex_icon_channel_shadow, activity.getResources().getDimensionPixelOffset(R.dimen.base_logo_width), "", channel.getLogoUrl(), channel.getBadge(), ThemeHelper.getColor(activity, R.attr.colorNotSplittedText, R.color.white_soft));
      playerLogo.setChannel(channel);
      playerLogo.start();
      nameView.setText(channel.getName());
      new MarqueeController(nameView).start();
      FontApplier.setFont(header.findViewById(androidx.work.R.id.time), FontApplier.FontStyle.wide_light);
      FontApplier.setFont(header, FontApplier.FontStyle.light);
      FontApplier.applyTitleFont(nameView);
      return view;
    }
  }
}
