/*
 * Shows a modal poster or details screen over the main TV interface and returns the user's choice
 * to the caller as an activity result. onCreate reads the intent extras (type, card, category),
 * builds one fragment and adds it to the content container. dispatchKeyEvent sends keys through a
 * fixed chain: repeat tracking, a short startup gate, up/down throttling, digit entry through
 * KeypadInput, screen-wide keys, the fragment's own handler, and finally back/left handling chosen
 * by the fragment's class. The handler runnables share the key-state fields with dispatchKeyEvent.
 * The static start helpers and their aliases put the extras under the KEY_ constants and start the
 * activity for result.
 */
package team.anterra.player.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

import app.ui.ProgrammeTimeline;
import app.ui.EpgGuidedStep;
import app.ui.ThemeHelper;
import app.ui.ScreenshotGalleryFragment;
import app.ui.EpgProgram;
import app.ui.CardDetailsFragment;
import app.ui.FeatureFlags;
import app.ui.CardFragment;
import app.ui.DescriptionFragment;
import app.ui.ItemActionListener;
import app.ui.KeypadInput;
import app.ui.DetailRowBuilder;
import app.ui.EpgChannelFragment;
import app.ui.AppSettings;
import app.ui.EpgDetailsFragment;
import app.ui.ChannelsLiveData;
import app.ui.ChannelGridFragment;
import app.ui.ModalActivity;
import app.ui.SourceInfo;
import app.ui.RepeatingTimer;
import app.ui.RecentItemsLiveData;
import app.ui.PanelMode;
import app.ui.ObjectValue;
import app.ui.CardPosterFragment;
import app.ui.MovieCard2;
import app.ui.PosterFragment;
import app.ui.BaseDetailsFragment;
import app.ui.DetailsFragment;

import team.anterra.player.ActivityMain;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Acts as the ItemActionListener for its fragments; both onItemSelected overloads return the
 * chosen channel with result 2000 and close the screen.
 */
public class ActivityPoster extends ModalActivity implements ItemActionListener {

    /**
     * Left, menu and some back paths read this extra as the result code, with a default of 1001;
     * when the value read is 1001 they also send showTvInterfaceBroadcast after finishing.
     */
    public static final String KEY_NEED_RESULT = "result_code";
    public static final String KEY_TYPE = "type";
    public static final String KEY_CARD = "card";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_PLAYER_ACTIVATE = "player_activate";
    public static final String KEY_POSITION_SCREENSHOT = "position";
    /**
     * These statics are shared by every instance and outlive it; they are what onItemSelected
     * and its overload save.
     */
    public static String lastValue = "";
    public static int lastPosition = 1;
    public static String lastTag = "";
    public boolean playerActivate;
    /**
     * Created in onCreate; dispatchKeyEvent uses it for every up/down key, so it must exist before
     * keys arrive.
     */
    public RepeatingTimer repeatTimer;
    public KeypadInput keypadInput;
    public SourceInfo currentCard = null;
    /**
     * Starts true, so every key is swallowed until enableKeyEvents runs 200 ms after onCreate or
     * after the last key event. onMenuRequest sets it back to true after starting playback, which
     * also blocks its own exit steps.
     */
    public boolean keyEventDisabled = true;
    public Runnable enableKeyEvents = () -> keyEventDisabled = false;
    /**
     * Posted by the recent-items observer. With no card or no channel id it does nothing;
     * otherwise it finishes with result 2003 only when no live program is found for the card's
     * channel at the card's start time.
     */
    public Runnable finishIfMissing = () -> {
        if (currentCard == null || currentCard.getChannelId() == null) {
            return;
        }
        if (ChannelsLiveData.getInstance().findLiveProgram(currentCard.getChannelId(), currentCard.getStartTime()) == null) {
            setResult(2003);
            finish();
        }
    };
    /**
     * Set on every key event; onMenuRequest reads it to tell a quick repeated menu press from a
     * single one.
     */
    public boolean repeated = false;
    public int lastKeyCode = -1;
    /**
     * Counts consecutive events with the same key code, down and up events alike, until
     * resetKeyState clears it 600 ms after the last event.
     */
    public int repeatCount = 0;
    public Runnable resetKeyState = () -> {
        lastKeyCode = -1;
        repeatCount = 0;
        repeated = false;
    };
    /**
     * Kept as one instance so dispatchKeyEvent can cancel a pending menu action before posting a
     * new one.
     */
    public Runnable menuRunnable = this::onMenuRequest;

    /**
     * Stores list position, group filter and sort in the shared statics; nothing is saved to
     * settings until an onItemSelected overload runs.
     */
    public static void rememberSelection(int position, String groupFilter, String sort) {
        lastPosition = position;
        lastTag = groupFilter;
        lastValue = sort;
    }


    /**
     * Repeat tracking and the startup gate see every event; the keypad, screen-wide keys and
     * fragment routing act only on ACTION_DOWN. Anything not consumed goes to the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Track held or quickly repeated keys
        if (lastKeyCode == event.getKeyCode()) {
            repeatCount += 1;
        }
        // Example, with each event within 600 ms of the last: press 1 down gives count 0 and up
        // gives 1; press 2 down gives 2 and up gives 3, so repeated is true; press 3 down gives 4,
        // still repeated. A held key is repeated at once through getRepeatCount.
        repeated = event.getRepeatCount() != 0 || repeatCount > 2;
        lastKeyCode = event.getKeyCode();
        // Restarting the reset here means the state only clears after 600 ms with no key event at
        // all.
        handler.removeCallbacks(resetKeyState);
        handler.postDelayed(resetKeyState, 600);

        Log.w("ANT:ActivityPoster", "dispatchKeyEvent code: " + event.getKeyCode() + " repeated: " + event.getRepeatCount() + " mRepeated: " + repeated + " mFlagDisableKeyEvent:" + keyEventDisabled);
        // While disabled, each event pushes the 200 ms re-enable further back, so a held key keeps
        // the gate shut until 200 ms after its last event.
        if (keyEventDisabled) {
            handler.removeCallbacks(enableKeyEvents);
            handler.postDelayed(enableKeyEvents, 200);
            return true;
        }
        // Up/down throttling: an event with repeat count 0 restarts the timer, and an auto-repeat
        // is dropped while the timer cannot schedule. This caps the scroll rate at the timer's
        // current delay.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (event.getRepeatCount() == 0) {
                repeatTimer.reset();
                repeatTimer.scheduleNext();
            } else {
                if (!repeatTimer.canSchedule()) {
                    return true;
                }
                repeatTimer.scheduleNext();
            }
        }
        // The screenshot gallery gets up and down events before the keypad and the screen-wide
        // keys, so those keys never act while it is shown.
        if (currentFragment() instanceof ScreenshotGalleryFragment) {
            if (((ScreenshotGalleryFragment) currentFragment()).handleKey(event)) return true;
            else return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Digits go to KeypadInput first; its listener below shows, clears or submits the
            // typed number.
            if (keypadInput.onKey(event)) {
                return true;
            }
            switch (event.getKeyCode()) {
                // These three keys finish without setting a result and then ask the main activity
                // to swap channels.
                case KeyEvent.KEYCODE_DEL:
                    finish();
                    ActivityMain.swapChannelsBroadcast(ActivityPoster.this);
                    return true;
                case KeyEvent.KEYCODE_F4:
                    finish();
                    ActivityMain.swapChannelsBroadcast(ActivityPoster.this);
                    return true;
                case KeyEvent.KEYCODE_LAST_CHANNEL:
                    finish();
                    ActivityMain.swapChannelsBroadcast(ActivityPoster.this);
                    return true;
                // Key code 114 gets the same handling as MENU. A single press waits 600 ms,
                // matching the reset delay, so a quick follow-up press can cancel it and post
                // again; once a press counts as repeated, the menu action runs on the next loop.
                case 114:
                case KeyEvent.KEYCODE_MENU:
                    handler.removeCallbacks(menuRunnable);
                    if (repeated) {
                        handler.post(menuRunnable);
                    } else {
                        handler.postDelayed(menuRunnable, 600);
                    }
                    return true;
                // Yellow closes the poster with result 2001 whatever fragment is shown.
                case KeyEvent.KEYCODE_PROG_YELLOW:
                    closePoster();
                    return true;

            }
            // Specialised fragments may consume the key here. If they don't, the key still reaches
            // the class-based back/left handling below. For the channel grid, an unconsumed left
            // goes straight to the superclass.
            if (currentFragment() instanceof CardPosterFragment) {
                if (((CardPosterFragment) currentFragment()).handleKey(event)) {
                    return true;
                }
            } else if (currentFragment() instanceof EpgChannelFragment) {
                if (((EpgChannelFragment) currentFragment()).handleKey(event)) {
                    return true;
                }
            } else if (currentFragment() instanceof DescriptionFragment) {
                if (((DescriptionFragment) currentFragment()).handleKey(event)) {
                    return true;
                }
            } else if (currentFragment() instanceof EpgGuidedStep) {
                if (((EpgGuidedStep) currentFragment()).handleKey(event)) {
                    return true;
                }
            } else if (currentFragment() instanceof ChannelGridFragment) {
                if (((ChannelGridFragment) currentFragment()).handleKey(event)) {
                    return true;
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    return super.dispatchKeyEvent(event);
                }
            }
            if (currentFragment() instanceof PosterFragment) {
                PosterFragment fragment = (PosterFragment) currentFragment();
                switch (event.getKeyCode()) {
                    // Left is always consumed here. It only acts when no animation of the
                    // fragment runs: it pops a back-stack entry first, otherwise it closes with
                    // the requested result.
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (!fragment.isAnimating()) {
                            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                                getSupportFragmentManager().popBackStack();
                            } else if (!fragment.isAnimating()) {
                                // When the caller passed no result extra, as the MovieCard2 and
                                // category start helpers do, the default 1001 is used and the TV
                                // interface broadcast follows.
                                setResult(getIntent().getIntExtra(KEY_NEED_RESULT, 1001));
                                fragment.close(true);
                                if (getIntent().getIntExtra(KEY_NEED_RESULT, 1001) == 1001) {
                                    ActivityMain.showTvInterfaceBroadcast(ActivityPoster.this);
                                }
                            }
                        }
                        return true;
                    case KeyEvent.KEYCODE_B:
                    case KeyEvent.KEYCODE_ESCAPE:
                    case KeyEvent.KEYCODE_BACK:
                        // Back is consumed even when isAnimating() is true, and then nothing
                        // else happens.
                        if (!fragment.isAnimating()) {
                            setResult(2001);
                            fragment.close(true);
                        }
                        return true;
                }
            } else if (currentFragment() instanceof DetailsFragment) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getSupportFragmentManager().popBackStack();
                        } else {
                            setResult(getIntent().getIntExtra(KEY_NEED_RESULT, 1001));
                            finish();
                            if (getIntent().getIntExtra(KEY_NEED_RESULT, 1001) == 1001) {
                                ActivityMain.showTvInterfaceBroadcast(ActivityPoster.this);
                            }
                        }
                        return true;
                }
            } else if (currentFragment() instanceof BaseDetailsFragment) {
                BaseDetailsFragment fragment = (BaseDetailsFragment) currentFragment();
                if (fragment.handleKey(event)) return true;
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_B:
                    case KeyEvent.KEYCODE_ESCAPE:
                        closePoster();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left acts only when the fragment allows going back; otherwise the break
                        // hands the key to the superclass.
                        if (fragment.canGoBack()) {
                            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                                getSupportFragmentManager().popBackStack();
                            } else {
                                setResult(getIntent().getIntExtra(KEY_NEED_RESULT, 1001));
                                finish();
                                if (getIntent().getIntExtra(KEY_NEED_RESULT, 1001) == 1001) {
                                    ActivityMain.showTvInterfaceBroadcast(ActivityPoster.this);
                                }
                            }
                            return true;
                        }
                        break;
                }
            } else {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_B:
                    case KeyEvent.KEYCODE_ESCAPE:
                        closePoster();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getSupportFragmentManager().popBackStack();
                        } else {
                            setResult(getIntent().getIntExtra(KEY_NEED_RESULT, 1001));
                            finish();
                            if (getIntent().getIntExtra(KEY_NEED_RESULT, 1001) == 1001) {
                                ActivityMain.showTvInterfaceBroadcast(ActivityPoster.this);
                            }
                        }
                        return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate, and the window feature is requested before
        // setContentView, because Android rejects feature requests once content has been added.
        setTheme(ThemeHelper.resolveTheme(this, R.attr.styleEpgChoice, R.style.Theme_Base_Settings_Transparent));
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_poster);
        context = this;
        // handler is created here; dispatchKeyEvent and every runnable above post to it.
        handler = new Handler();
        if (keyEventDisabled) {
            handler.removeCallbacks(enableKeyEvents);
            handler.postDelayed(enableKeyEvents, 200);
        }
        getResources().getInteger(R.integer.duration_scroll_list_2speed);
        int repeatFast = getResources().getInteger(R.integer.duration_scroll_list_fast);

        // Starts with a delay of twice the fast scroll duration. After more than 9 ticks, with an
        // empty recent list, it drops to the fast duration; for example, a resource value of 50
        // gives 100 ms, then 50 ms.
        repeatTimer = new RepeatingTimer(0, repeatFast * 2, tick -> {
            if (repeatTimer.getCount() > 9 && RecentItemsLiveData.getInstance().getValue().isEmpty()) {
                repeatTimer.setDelay(repeatFast);
            }
        });

        Fragment fragment = null;
        // A PosterType extra picks the fragment; without one, the class of the card extra decides.
        // If nothing matches, no fragment is added.
        if (getIntent().getSerializableExtra(KEY_TYPE) instanceof PosterType) {
            PosterType type = (PosterType) (getIntent().getSerializableExtra(KEY_TYPE));
            if (type == PosterType.GRID_CHANNEL) {
                ArrayList sources;
                // The category is compared with the "all channels" string ignoring case; any other
                // category is looked up with findByType.
                if (getIntent().getStringExtra(KEY_CATEGORY).equalsIgnoreCase(getString(R.string.channels_all))) {
                    sources = ChannelsLiveData.getInstance().getAllChannels();
                } else {
                    sources = ChannelsLiveData.getInstance().findByType(2, "", getIntent().getStringExtra(KEY_CATEGORY));
                }
                // Title example: category "Movies" gives the collections string, " - " and
                // "movies". When the category is the "all channels" string, it is replaced by the
                // "by channel" string before lowercasing.
                fragment = ChannelGridFragment.newInstance(getString(R.string.collections) + " - " + getIntent().getStringExtra(KEY_CATEGORY).replace(getString(R.string.channels_all), getString(R.string.by_channel)).toLowerCase(), sources, getIntent().getBooleanExtra(KEY_PLAYER_ACTIVATE, false));
            } else if (type == PosterType.EPG) {
                playerActivate = getIntent().getBooleanExtra(KEY_PLAYER_ACTIVATE, false);
                // The assignment inside the call also stores the card in currentCard for
                // finishIfMissing.
                fragment = EpgChannelFragment.newInstance(this, currentCard = (SourceInfo) getIntent().getSerializableExtra(KEY_CARD), playerActivate);
            } else if (type == PosterType.EPGDETAIL) {
                playerActivate = getIntent().getBooleanExtra(KEY_PLAYER_ACTIVATE, false);
                currentCard = (SourceInfo) getIntent().getSerializableExtra(KEY_CARD);
                // The program shown is built from the card and the current EPG settings, not
                // passed in the intent.
                EpgProgram program = ProgrammeTimeline.create(currentCard, AppSettings.getEpgSettings(this));
                fragment = EpgDetailsFragment.newInstance(currentCard, program, playerActivate);
            } else if (type == PosterType.SCREENSHOT) {
                playerActivate = getIntent().getBooleanExtra(KEY_PLAYER_ACTIVATE, false);
                EpgProgram program = (EpgProgram) getIntent().getSerializableExtra(KEY_CARD);
                // The screenshot list is copied into a new ArrayList; the start index comes from
                // KEY_POSITION_SCREENSHOT, defaulting to 0.
                fragment = ScreenshotGalleryFragment.newInstance(new ArrayList<String>(program.getScreenshots()), getIntent().getIntExtra(KEY_POSITION_SCREENSHOT, 0));
            } else if (type == PosterType.REVIEW) {
                playerActivate = getIntent().getBooleanExtra(KEY_PLAYER_ACTIVATE, false);
                EpgProgram program = (EpgProgram) getIntent().getSerializableExtra(KEY_CARD);
                fragment = DetailsFragment.newInstance(DetailRowBuilder.create(), getIntent().getIntExtra(KEY_POSITION_SCREENSHOT, 0));
            } else if (type == PosterType.THOROUGH) {
                playerActivate = getIntent().getBooleanExtra(KEY_PLAYER_ACTIVATE, false);
                fragment = CardDetailsFragment.newInstance((ObjectValue) getIntent().getSerializableExtra(KEY_CARD), true);
            } else if (type == PosterType.EPISODE) {
                playerActivate = getIntent().getBooleanExtra(KEY_PLAYER_ACTIVATE, false);
                fragment = CardPosterFragment.newInstance(this, (ObjectValue) getIntent().getSerializableExtra(KEY_CARD), false);
            }
        } else if (getIntent().getSerializableExtra(KEY_CARD) instanceof MovieCard2) {
            MovieCard2 card = (MovieCard2) getIntent().getSerializableExtra(KEY_CARD);
            fragment = CardPosterFragment.newInstance(this, new ObjectValue(card), getIntent().getBooleanExtra(KEY_PLAYER_ACTIVATE, false));
        } else if (getIntent().getSerializableExtra(KEY_CARD) instanceof SourceInfo) {
            currentCard = (SourceInfo) getIntent().getSerializableExtra(KEY_CARD);
            fragment = CardFragment.newInstance(new ObjectValue(currentCard), getIntent().getBooleanExtra(KEY_PLAYER_ACTIVATE, false));
        }
        // Runs after every branch, so currentCard is set whenever the card extra is a SourceInfo,
        // whatever the type.
        if (getIntent().hasExtra(KEY_CARD) && getIntent().getSerializableExtra(KEY_CARD) instanceof SourceInfo) {
            currentCard = (SourceInfo) getIntent().getSerializableExtra(KEY_CARD);
        }
        // onSubmit clears the shown digits before switching channel. onChanged and onCleared
        // update only when the back stack holds at most one entry; each fragment type has its own
        // show and reset calls.
        keypadInput = new KeypadInput(this, new KeypadInput.InputListener() {
            @Override
            public void onSubmit(String number) {
                onCleared();
                openChannel(number);
            }

            @Override
            public void onChanged(String digits) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager == null) {
                    return;
                }
                int depth = fragmentManager.getBackStackEntryCount();
                if (depth == 0 || depth == 1) {
                    if (currentFragment() instanceof EpgDetailsFragment) {
                        ((EpgDetailsFragment) currentFragment()).showNumber(digits);
                    }
                    if (currentFragment() instanceof EpgChannelFragment) {
                        ((EpgChannelFragment) currentFragment()).showNumber(digits);
                    }
                    if (currentFragment() instanceof CardFragment) {
                        ((CardFragment) currentFragment()).showNumber(digits);
                    }
                }
            }

            @Override
            public void onCleared() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager == null) {
                    return;
                }
                int depth = fragmentManager.getBackStackEntryCount();
                if (depth == 0 || depth == 1) {
                    if (currentFragment() instanceof EpgDetailsFragment) {
                        ((EpgDetailsFragment) currentFragment()).hideNumber();
                    }
                    if (currentFragment() instanceof CardFragment) {
                        ((CardFragment) currentFragment()).clearNumber();
                    }
                    if (currentFragment() instanceof EpgChannelFragment) {
                        ((EpgChannelFragment) currentFragment()).resetNumber();
                    }
                }
            }
        });
        if (fragment != null) {
            // The fragment is added rather than replaced and committed allowing state loss, so
            // this can run even after state has been saved.
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commitAllowingStateLoss();
        }

        // Each emission cancels the pending check. Only a non-null empty list schedules it, so a
        // non-empty list arriving within 1500 ms stops the finish.
        RecentItemsLiveData.getInstance().observe(this, recentItemInfos -> {
            handler.removeCallbacks(finishIfMissing);
            if (recentItemInfos != null && recentItemInfos.isEmpty()) {
                handler.postDelayed(finishIfMissing, 1500);
            }
        });
        initViews();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Below API 21 the finishing screen fades out instead of using its default transition.
        if (Build.VERSION.SDK_INT < 21 && isFinishing()) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public boolean onSearchRequested() {
        // The poster closes before the search screen starts, so the two are never stacked.
        finish();
        ActivitySearch.start(this);
        return true;
    }

    /**
     * In programslist mode with the feature flag on and a card selected in the EPG list: a
     * repeated press plays the program when it has data and disables keys, so the exit below
     * is skipped. A single press returns early if the fragment handles it as back.
     */
    public void onMenuRequest() {
        if (AppSettings.getNavigationMenu(this) == PanelMode.programslist) {
            if (currentFragment() instanceof EpgChannelFragment && FeatureFlags.isEnabled(this)) {
                SourceInfo info = ((EpgChannelFragment) currentFragment()).selectedCard;
                if (info != null) {
                    if (repeated) {
                        EpgProgram program = ProgrammeTimeline.create(info, AppSettings.getEpgSettings(this));
                        program.prepare(this);
                        if (!program.hasNoData()) {
                            ((EpgChannelFragment) currentFragment()).playProgram(program);
                            keyEventDisabled = true;
                        }
                    } else if (((EpgChannelFragment) currentFragment()).handleBack()) {
                        return;
                    }
                }
            }
        } else {
            // Outside programslist mode, the menu closes with result 2002 unless keys are
            // disabled.
            if (!keyEventDisabled) {
                finishWithResult(2002);
                return;
            }
        }
        // Reached in programslist mode when no branch above returned; closes with the caller's
        // result code, or 1001 if none was passed.
        if (!keyEventDisabled) {
            finishWithResult(getIntent().getIntExtra(KEY_NEED_RESULT, 1001));
        }
    }

    /**
     * May return null when onCreate added no fragment; every instanceof check then fails.
     */
    public Fragment currentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * The only helper where the caller picks the request code; the type is always EPG. The other
     * typed helpers use request code 100.
     */
    public static void start(Activity context, SourceInfo card, boolean playerActivate, int code, int exitCode) {
        Intent intent = new Intent(context, ActivityPoster.class);
        intent.putExtra(KEY_CARD, card);
        intent.putExtra(KEY_TYPE, PosterType.EPG);
        intent.putExtra(KEY_PLAYER_ACTIVATE, playerActivate);
        intent.putExtra(KEY_NEED_RESULT, exitCode);
        context.startActivityForResult(intent, code);
    }

    public static void start(Activity context, EpgProgram programme, int position, PosterType type, int exitCode) {
        Intent intent = new Intent(context, ActivityPoster.class);
        intent.putExtra(KEY_CARD, programme);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_POSITION_SCREENSHOT, position);
        intent.putExtra(KEY_NEED_RESULT, exitCode);
        context.startActivityForResult(intent, 100);
    }

    public static void start(Activity context, ObjectValue card, boolean playerActivate, PosterType type, int exitCode) {
        Intent intent = new Intent(context, ActivityPoster.class);
        intent.putExtra(KEY_CARD, card);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_PLAYER_ACTIVATE, playerActivate);
        intent.putExtra(KEY_NEED_RESULT, exitCode);
        context.startActivityForResult(intent, 100);
    }

    /**
     * Puts 1001 explicitly, so closing paths behave as if no result extra had been passed.
     */
    public static void start(Activity context, SourceInfo card, boolean playerActivate, PosterType type) {
        Intent intent = new Intent(context, ActivityPoster.class);
        intent.putExtra(KEY_CARD, card);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_PLAYER_ACTIVATE, playerActivate);
        intent.putExtra(KEY_NEED_RESULT, 1001);
        context.startActivityForResult(intent, 100);
    }

    public static void start(Activity context, SourceInfo card, boolean playerActivate, PosterType type, int exitCode) {
        Intent intent = new Intent(context, ActivityPoster.class);
        intent.putExtra(KEY_CARD, card);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_PLAYER_ACTIVATE, playerActivate);
        intent.putExtra(KEY_NEED_RESULT, exitCode);
        context.startActivityForResult(intent, 100);
    }

    /**
     * Has no type extra, so onCreate takes the MovieCard2 branch. Request code 108 with a scene
     * transition; below API 21 a slide animation is used instead.
     */
    public static void start(Activity context, MovieCard2 card, boolean playerActivate) {
        Intent intent = new Intent(context, ActivityPoster.class);
        intent.putExtra(KEY_CARD, card);
        intent.putExtra(KEY_PLAYER_ACTIVATE, playerActivate);
        context.startActivityForResult(intent, 108, ActivityOptionsCompat.makeSceneTransitionAnimation(context).toBundle());
        if (Build.VERSION.SDK_INT < 21) {
            context.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    public static void start(Activity context, SourceInfo card, boolean playerActivate) {
        Intent intent = new Intent(context, ActivityPoster.class);
        intent.putExtra(KEY_CARD, card);
        intent.putExtra(KEY_PLAYER_ACTIVATE, playerActivate);
        context.startActivityForResult(intent, 108, ActivityOptionsCompat.makeSceneTransitionAnimation(context).toBundle());
    }

    /**
     * The category extra is required by the GRID_CHANNEL branch, which reads it without a default.
     */
    public static void start(Activity context, PosterType type, String category) {
        Intent intent = new Intent(context, ActivityPoster.class);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_CATEGORY, category);
        context.startActivityForResult(intent, 108, ActivityOptionsCompat.makeSceneTransitionAnimation(context).toBundle());
    }

    // The names other screens open posters by.

    public static void launch(Activity context, ObjectValue card, boolean playerActivate, PosterType type, int exitCode) {
        start(context, card, playerActivate, type, exitCode);
    }

    public static void launch(Activity context, SourceInfo card, boolean playerActivate, PosterType type, int exitCode) {
        start(context, card, playerActivate, type, exitCode);
    }

    public static void launch(Activity context, SourceInfo card, boolean playerActivate, int code, int exitCode) {
        start(context, card, playerActivate, code, exitCode);
    }

    public static void launch(Activity context, EpgProgram programme, int position, PosterType type, int exitCode) {
        start(context, programme, position, type, exitCode);
    }

    public static void openPoster(Activity context, SourceInfo card, boolean playerActivate, PosterType type) {
        start(context, card, playerActivate, type);
    }

    public static void openPoster(Activity context, SourceInfo card, boolean playerActivate, int code, int exitCode) {
        start(context, card, playerActivate, code, exitCode);
    }

    public static void startPoster(Activity context, SourceInfo card, boolean playerActivate, PosterType type) {
        start(context, card, playerActivate, type);
    }

    public static void startPoster(Activity context, SourceInfo card, boolean playerActivate, int code, int exitCode) {
        start(context, card, playerActivate, code, exitCode);
    }

    public static void open(Activity context, MovieCard2 card, boolean playerActivate) {
        start(context, card, playerActivate);
    }

    public static void open(Activity context, SourceInfo card, boolean playerActivate) {
        start(context, card, playerActivate);
    }

    public static void open(Activity context, PosterType type, String category) {
        start(context, type, category);
    }

    /**
     * saveListArgs, setFilter and this int overload of startPoster all only call
     * rememberSelection; none of them starts an activity.
     */
    public static void saveListArgs(int position, String groupFilter, String sort) {
        rememberSelection(position, groupFilter, sort);
    }

    public static void setFilter(int position, String groupFilter, String sort) {
        rememberSelection(position, groupFilter, sort);
    }

    public static void startPoster(int position, String groupFilter, String sort) {
        rememberSelection(position, groupFilter, sort);
    }

    public void onWatch(MovieCard2 card) {
        returnMovie(card);
    }

    public void openMovie(MovieCard2 card) {
        returnMovie(card);
    }

    /**
     * Returns the movie under "card" with result 2000 and closes the screen.
     */
    public void returnMovie(MovieCard2 card) {
        Intent intent = new Intent();
        intent.putExtra("card", card);
        setResult(2000, intent);
        finish();
    }

    @Override
    public void onItemSelected(SourceInfo card) {
        // Persists the list state stored by rememberSelection before returning the channel under
        // "virtual_channel".
        AppSettings.saveLastSelection(this, ActivityPoster.lastPosition, ActivityPoster.lastTag, ActivityPoster.lastValue);
        Intent intent = new Intent();
        intent.putExtra("virtual_channel", card);
        setResult(2000, intent);
        finish();
    }

    @Override
    public void onItemSelected(SourceInfo card, EpgProgram program) {
        // Same as the single-card overload, with the chosen program added under "epg_program".
        AppSettings.saveLastSelection(this, ActivityPoster.lastPosition, ActivityPoster.lastTag, ActivityPoster.lastValue);
        Intent intent = new Intent();
        intent.putExtra("virtual_channel", card);
        intent.putExtra("epg_program", program);
        setResult(2000, intent);
        finish();
    }

    /**
     * Sets the result before finish; only 1001 sends the TV interface broadcast.
     */
    public final void finishWithResult(int exitResult) {
        setResult(exitResult);
        finish();
        if (exitResult == 1001) {
            ActivityMain.showTvInterfaceBroadcast(ActivityPoster.this);
        }
    }

    /**
     * Always returns 2001, with a fade below API 21.
     */
    public void closePoster() {
        setResult(2001);
        finish();
        if (Build.VERSION.SDK_INT < 21) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Does not call finish itself; only a PosterFragment is closed here, then the main activity is
     * told to switch to the typed number and hide its overground.
     */
    public void openChannel(String query) {
        if (currentFragment() instanceof PosterFragment) {
            ((PosterFragment) currentFragment()).close(true);
        }
        ActivityMain.switchChannelNumberBroadcast(ActivityPoster.this, query);
        ActivityMain.hideOvergroundBroadcast(this);
    }

    /**
     * Each of the seven values has its own branch in onCreate that builds its fragment.
     */
    public enum PosterType {
        GRID_CHANNEL,
        EPGDETAIL,
        EPG,
        THOROUGH,
        EPISODE,
        SCREENSHOT,
        REVIEW,
    }
}
