/*
 * Runs the program as a session under Robolectric: start launches the leanback entry activity,
 * then reads the script line by line and turns each command (key, text, view, wait, screen, shot,
 * broadcast) into input or printed output. After every step follow drains the main looper and
 * plays the system's part for activities: new starts become Screens pushed on stack, finished ones
 * are closed with their results queued for the caller, and task republishes the stack to
 * ActivityManager. A daemon thread keeps Robolectric's uptime in step with the wall clock, so
 * waits and key presses take real time. The stack is changed only from the test thread.
 */
package team.anterra.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start's host, a stand-in for the TV box and its system: not part of the program. Robolectric
 * hosts the program; this adds what a box does and Robolectric leaves out (a device id, WorkManager
 * started as its start-up provider would, the WebView and leanback features, no touch mode, the
 * running task, clocks that run with the wall clock, a media player that takes every
 * stream and decodes none), follows the activities that the
 * program starts and finishes as the system would, and reads the user's remote keys from the script
 * named by the system property start.script (see the README's "Start").
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvBox {

    /** An activity on the task's stack, with the request that started it. */
    static class Screen {
        /**
         * Drives the activity's lifecycle; activity is the instance it built.
         */
        ActivityController<? extends Activity> controller;
        Activity activity;
        /**
         * Who gets the result when this screen finishes; requestCode -1 marks a plain start that
         * sends none.
         */
        Activity caller;
        Intent request;
        int requestCode;
        /**
         * The lifecycle state this class last drove, so pause and destroy don't repeat a step.
         */
        boolean paused, stopped;
        /**
         * Results waiting for this screen, each {request, result code, result intent}, delivered
         * when it resumes.
         */
        final List<Object[]> results = new ArrayList<>();
    }

    /**
     * The task's activities, bottom first; top() is the last element.
     */
    final List<Screen> stack = new ArrayList<>();
    Context context;
    /**
     * Wall and uptime clocks at the start, from which the clock thread measures how far uptime
     * trails.
     */
    long wallStart, clockStart;
    /**
     * How many toasts printScreen has already printed, so each is printed once.
     */
    int toastsSeen;

    @Test
    public void start() throws Exception {
        // Without the start.script property the path is null and new File throws.
        List<String> script = Files.readAllLines(new File(System.getProperty("start.script")).toPath());
        context = RuntimeEnvironment.getApplication();
        wallStart = System.currentTimeMillis();
        clockStart = SystemClock.uptimeMillis();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5a17e0c0ffee7b01");
        // WorkManager must be initialized before any code asks for its instance.
        WorkManager.initialize(context, new Configuration.Builder().build());
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        // Out of touch mode, so D-pad focus is shown and moved as on a TV.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        // The box's clocks run with the wall clock, also while the program keeps the main thread
        // busy; frames come as the clock passes their time.
        Thread clock = new Thread(() -> {
            while (true) {
                // How far uptime trails the wall clock since start: 1500 ms of wall time against
                // 1200 ms of uptime advances uptime by 300 ms; uptime ahead is left alone.
                long lag = (System.currentTimeMillis() - wallStart) - (SystemClock.uptimeMillis() - clockStart);
                if (lag > 0) ShadowSystemClock.advanceBy(Duration.ofMillis(lag));
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "box clock");
        // Daemon, so it doesn't keep the JVM running after the test.
        clock.setDaemon(true);
        clock.start();
        ShadowChoreographer.setPaused(true);
        // The box's media player opens every stream, an hour long, in 100 ms; it decodes none.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 100));

        // The launcher intent a TV home screen uses for this package.
        Intent launch = context.getPackageManager().getLeanbackLaunchIntentForPackage(context.getPackageName());
        say("starts " + launch.getComponent().getClassName());
        // Any throwable, assertion errors too, is printed rather than failing the test, so the
        // output ends with its trace.
        try {
            open(launch, null, -1);
            follow();
            for (String line : script) {
                String[] words = line.trim().split("\\s+");
                // Blank lines and # comments are skipped; the script stops once no activity is
                // left.
                if (words[0].isEmpty() || words[0].startsWith("#")) continue;
                if (stack.isEmpty()) break;
                System.out.println("> " + line.trim());
                run(words, line.trim());
                // Picks up the activities the command started or finished.
                follow();
            }
        } catch (Throwable e) {
            say("the program crashed:");
            e.printStackTrace(System.out);
        }
        say(stack.isEmpty() ? "no activity is left" : "the script has ended");
    }

    void run(String[] words, String line) throws Exception {
        switch (words[0]) {
            case "key":
                for (int i = 1; i < words.length; i++) {
                    // Names are KeyEvent constants without the KEYCODE_ prefix, so "key DPAD_DOWN
                    // ENTER" presses two keys in turn; an unknown name throws.
                    int code = KeyEvent.keyCodeFromString("KEYCODE_" + words[i]);
                    if (code == KeyEvent.KEYCODE_UNKNOWN) throw new IllegalArgumentException("no key " + words[i]);
                    press(code);
                }
                break;
            case "text":
                View focused = topWindow().findFocus();
                if (focused instanceof EditText) {
                    EditText field = (EditText) focused;
                    String text = line.substring(4).trim();
                    // Replaces the field's selection with the line after "text"; with no selection
                    // both ends are -1 and clamp to 0, so the text goes in at the start.
                    field.getText().replace(Math.max(0, field.getSelectionStart()), Math.max(0, field.getSelectionEnd()), text);
                } else {
                    say("no text field has the focus");
                }
                break;
            case "view":
                // A file manager opens a playlist file with the app that takes its type.
                File file = new File(words[1]).getAbsoluteFile();
                // .m3u8 files get the HLS type and all others audio/x-mpegurl; open resolves the
                // intent to the activity of this package that takes it.
                open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file),
                        file.getName().endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "audio/x-mpegurl")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, -1);
                break;
            case "wait":
                // Milliseconds.
                pass(Long.parseLong(words[1]));
                break;
            case "screen":
                printScreen();
                break;
            case "shot":
                View window = topWindow();
                // Draws the top window into an ARGB bitmap and writes it as a PNG to the given
                // path; PNG ignores the quality value.
                Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                window.draw(new Canvas(bitmap));
                try (OutputStream out = new FileOutputStream(words[1])) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            case "broadcast":
                Intent intent = new Intent(words[1]);
                for (int i = 2; i < words.length; i++) {
                    // Extras are key=value words: true or false become booleans, whole numbers
                    // ints, anything else strings, so "level=3 name=a" puts an int and a string; a
                    // word without "=" makes substring throw.
                    String key = words[i].substring(0, words[i].indexOf('=')), value = words[i].substring(key.length() + 1);
                    if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
                    else if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
                    else intent.putExtra(key, value);
                }
                context.sendBroadcast(intent);
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + line);
        }
    }

    /** Lets the program run for this long while the main looper keeps up with the wall clock. */
    void pass(long millis) throws InterruptedException {
        // Sleeps at most 20 ms a round and follows each time, so tasks the clock thread makes due
        // get run; ends early once the stack empties and follows once more at the end.
        long end = System.currentTimeMillis() + millis;
        do {
            follow();
            Thread.sleep(Math.max(0, Math.min(20, end - System.currentTimeMillis())));
        } while (System.currentTimeMillis() < end && !stack.isEmpty());
        follow();
    }

    static void say(String text) {
        System.out.println("[box] " + text);
    }

    /** Runs the main looper's due tasks, then follows what the program started or finished. */
    void follow() {
        // Repeats until a round neither opens nor closes anything, since a start or finish can
        // make another activity start or finish.
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            ShadowActivity.IntentForResult started;
            List<ShadowActivity.IntentForResult> all = new ArrayList<>();
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
                // add(0) reverses the order in which the queue is popped.
                all.add(0, started);
            }
            // Empties the queue so the same starts are not opened again next round.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            // All starts of one round get the screen that was on top before them as caller.
            Activity caller = stack.isEmpty() ? null : top().activity;
            for (ShadowActivity.IntentForResult request : all) {
                open(request.intent, caller, request.requestCode);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                // From the top down; the size is checked again because close shrinks the stack.
                if (i < stack.size() && stack.get(i).activity.isFinishing()) {
                    close(i);
                    changed = true;
                }
            }
        }
    }

    /** The running task as ActivityManager reports it: the stack's top and bottom. */
    void task() {
        // Called after every change to stack, so the reported task follows it; an empty stack
        // reports no task at all.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        if (!stack.isEmpty()) {
            task.topActivity = top().activity.getComponentName();
            task.baseActivity = stack.get(0).activity.getComponentName();
            task.numActivities = stack.size();
        }
        shadowOf(context.getSystemService(ActivityManager.class)).setTasks(
                stack.isEmpty() ? Collections.emptyList() : Collections.singletonList(task));
    }

    Screen top() {
        return stack.get(stack.size() - 1);
    }

    /** Starts an activity as the system would, or prints an intent that another app would take. */
    void open(Intent intent, Activity caller, int requestCode) {
        ComponentName component = intent.getComponent();
        // An implicit intent is resolved through the package manager; only an activity of this
        // package is started, anything else is printed and dropped.
        if (component == null) {
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null && info.activityInfo.packageName.equals(context.getPackageName())) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        if (component == null || !component.getPackageName().equals(context.getPackageName())) {
            say("opens outside the program: " + intent);
            return;
        }
        say("starts " + component.getClassName().substring(component.getClassName().lastIndexOf('.') + 1) + flags(intent));
        List<Screen> cleared = new ArrayList<>();
        int flags = intent.getFlags();
        // NEW_TASK with CLEAR_TASK clears the whole stack; CLEAR_TOP clears from the first screen
        // of the same class upward. With stack A, B, C and CLEAR_TOP for A all three go and a new
        // A is pushed; adding SINGLE_TOP keeps A, which gets the intent through onNewIntent.
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            cleared.addAll(stack);
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).activity.getComponentName().getClassName().equals(component.getClassName())) {
                    int first = i;
                    if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        first = i + 1;
                    }
                    cleared.addAll(stack.subList(first, stack.size()));
                    if (first > i) {
                        Screen kept = stack.get(i);
                        finish(cleared);
                        resumeBelow(kept);
                        kept.controller.newIntent(intent);
                        return;
                    }
                    break;
                }
            }
        }
        // The old top is paused before the new screen is created, as the system pauses first.
        Screen below = stack.isEmpty() ? null : top();
        if (below != null) {
            pause(below);
        }
        Screen screen = new Screen();
        try {
            intent.setComponent(component);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            screen.controller = Robolectric.buildActivity(type, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        screen.activity = screen.controller.get();
        screen.caller = caller;
        screen.request = intent;
        screen.requestCode = requestCode;
        // Cleared screens leave the stack before the new one joins, but are destroyed only after
        // it is up.
        stack.removeAll(cleared);
        stack.add(screen);
        task();
        screen.controller.create();
        // An activity that finishes in onCreate skips the later steps and is marked paused and
        // stopped, so destroy doesn't run them.
        if (screen.activity.isFinishing()) {
            screen.paused = screen.stopped = true;
        } else {
            screen.controller.start().postCreate(null).resume().visible();
            // The window is attached with its first frame.
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            screen.controller.windowFocusChanged(true);
        }
        finish(cleared);
        // The screen below is stopped only when the new one covers it: not when it was cleared or
        // already stopped, the new one finished at once, or the new one is translucent or
        // floating.
        if (below != null && !cleared.contains(below) && !below.stopped && !screen.activity.isFinishing()
                && !translucent(screen.activity)) {
            stop(below);
        }
    }

    static boolean translucent(Activity activity) {
        // Reads windowIsTranslucent and windowIsFloating from the theme; either one true counts.
        TypedArray a = activity.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        boolean translucent = a.getBoolean(0, false) || a.getBoolean(1, false);
        a.recycle();
        return translucent;
    }

    void pause(Screen screen) {
        // A second pause is a no-op; the window loses focus with the pause.
        if (!screen.paused) {
            screen.controller.pause().windowFocusChanged(false);
            screen.paused = true;
        }
    }

    void stop(Screen screen) {
        // State is saved before the stop, in the system's order.
        screen.controller.saveInstanceState(new Bundle()).stop();
        screen.stopped = true;
    }

    /** Destroys activities that are no longer on the stack. */
    void finish(List<Screen> screens) {
        for (Screen screen : screens) {
            stack.remove(screen);
            // Refreshed per removal, so the reported task never lists a destroyed activity.
            task();
            destroy(screen);
        }
    }

    void destroy(Screen screen) {
        say("destroys " + screen.activity.getClass().getSimpleName());
        // Pause and stop run first, each only if not done yet.
        pause(screen);
        if (!screen.stopped) {
            stop(screen);
        }
        screen.controller.destroy();
    }

    /** A finished activity: the one below comes back, gets its result, and the finished one goes. */
    void close(int index) {
        Screen screen = stack.get(index);
        // A result goes only to a screen started for a result whose caller is still on the stack;
        // it waits there until that screen resumes.
        if (screen.requestCode >= 0 && screen.caller != null) {
            ShadowActivity finished = shadowOf(screen.activity);
            for (Screen other : stack) {
                if (other.activity == screen.caller) {
                    other.results.add(new Object[]{screen.request, finished.getResultCode(), finished.getResultIntent()});
                }
            }
        }
        // Only closing the top brings the screen below back; a finished screen lower down is just
        // removed.
        boolean wasTop = index == stack.size() - 1;
        pause(screen);
        stack.remove(index);
        task();
        if (wasTop && !stack.isEmpty()) {
            resumeBelow(top());
        }
        destroy(screen);
    }

    void resumeBelow(Screen screen) {
        // A stopped screen is restarted, then gets its queued results, then resumes, so results
        // arrive before onResume.
        if (screen.stopped) {
            screen.controller.restart();
            screen.stopped = false;
        }
        for (Object[] result : screen.results) {
            shadowOf(screen.activity).receiveResult((Intent) result[0], (Integer) result[1], (Intent) result[2]);
        }
        screen.results.clear();
        screen.controller.resume().windowFocusChanged(true);
        screen.paused = false;
        say("back to " + screen.activity.getClass().getSimpleName());
    }

    static String flags(Intent intent) {
        // Only the three flags that open acts on are printed.
        int flags = intent.getFlags();
        return ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 ? " NEW_TASK" : "")
                + ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 ? " CLEAR_TASK" : "")
                + ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 ? " CLEAR_TOP" : "");
    }

    /** The window on top: the last one shown, a dialog's over its activity's. */
    View topWindow() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // From the last window added down; invisible windows and decor views of stopped
        // activities, which stay in the window list, are skipped. Falls back to the top activity's
        // decor.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            boolean hidden = window.getVisibility() != View.VISIBLE;
            for (Screen screen : stack) {
                hidden |= screen.stopped && screen.activity.getWindow().peekDecorView() == window;
            }
            if (!hidden) {
                return window;
            }
        }
        return top().activity.getWindow().getDecorView();
    }

    /** A key pressed on the remote, as the window delivers it. */
    void press(int code) throws InterruptedException {
        // Both events share the down time; each is offered to pre-IME dispatch first. 80 ms after
        // the down and 120 ms after the up let the program run between them.
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            if (stack.isEmpty()) return;
            View window = topWindow();
            KeyEvent event = new KeyEvent(down, SystemClock.uptimeMillis(), action, code, 0);
            boolean handled = window.dispatchKeyEventPreIme(event) || window.dispatchKeyEvent(event);
            // Only an unhandled down moves focus, as the view system does for arrows no view
            // consumed.
            if (!handled && action == KeyEvent.ACTION_DOWN) {
                moveFocus(window, code);
            }
            pass(action == KeyEvent.ACTION_DOWN ? 80 : 120);
        }
    }

    /** What the window does with a D-pad key that no view took: focus moves that way. */
    static void moveFocus(View window, int code) {
        int direction;
        switch (code) {
            case KeyEvent.KEYCODE_DPAD_LEFT: direction = View.FOCUS_LEFT; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: direction = View.FOCUS_RIGHT; break;
            case KeyEvent.KEYCODE_DPAD_UP: direction = View.FOCUS_UP; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: direction = View.FOCUS_DOWN; break;
            default: return;
        }
        View focused = window.findFocus();
        // With nothing focused, the window's default focus is restored instead of searching.
        if (focused == null) {
            window.restoreDefaultFocus();
            return;
        }
        View next = focused.focusSearch(direction);
        // The focused rect is carried into the next view's coordinates so requestFocus can pick
        // the child nearest the old focus.
        if (next != null && next != focused && window instanceof ViewGroup) {
            Rect rect = new Rect();
            focused.getFocusedRect(rect);
            ((ViewGroup) window).offsetDescendantRectToMyCoords(focused, rect);
            ((ViewGroup) window).offsetRectIntoDescendantCoords(next, rect);
            if (next.requestFocus(direction, rect)) return;
        }
        // When no view takes the focus, the window gets the unhandled move.
        window.dispatchUnhandledMove(focused, direction);
    }

    void printScreen() {
        View window = topWindow();
        // The window is named after the activity whose decor it is; any other top window is marked
        // a dialog.
        String owner = "window";
        for (Screen screen : stack) {
            if (screen.activity.getWindow().peekDecorView() == window) owner = screen.activity.getClass().getSimpleName();
        }
        System.out.println("---- " + owner + (stack.isEmpty() || window == top().activity.getWindow().peekDecorView() ? "" : " (dialog)") + " ----");
        View focused = window.findFocus();
        List<String> lines = new ArrayList<>();
        texts(window, focused, false, true, lines);
        // A focused view with no text gets a line of its class and id, so focus on an icon still
        // shows.
        if (focused != null && !hasText(focused)) {
            lines.add("* [focus: " + focused.getClass().getSimpleName() + idName(focused) + "]");
        }
        for (String line : lines) System.out.println(line);
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Only toasts since the last print; a toast without a custom view has its mText read by
        // reflection. Entries start with two spaces, so substring(1) turns "  Saved |  Done" into
        // " Saved |  Done".
        for (int i = toastsSeen; i < toasts.size(); i++) {
            Toast toast = toasts.get(i);
            List<String> texts = new ArrayList<>();
            if (toast.getView() != null) {
                texts(toast.getView(), null, false, false, texts);
            } else {
                texts.add("  " + ReflectionHelpers.getField(toast, "mText"));
            }
            System.out.println("  (toast)" + String.join(" |", texts).substring(1));
        }
        toastsSeen = toasts.size();
        System.out.println("----");
    }

    static String idName(View view) {
        try {
            // Empty when the view has no id or its id has no resource name.
            return view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }

    static boolean hasText(View view) {
        // True when the view or any descendant is a TextView with text.
        if (view instanceof TextView) return ((TextView) view).getText().length() > 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    /** The texts of the views that are shown, those in the focused view marked with "*". */
    static void texts(View view, View focused, boolean inFocus, boolean onlyShown, List<String> lines) {
        // With onlyShown, views that are invisible, fully transparent or off screen are skipped
        // with their children; inFocus passes down so every text inside the focused view is
        // marked.
        if (onlyShown && (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f
                || !view.getGlobalVisibleRect(new Rect()))) {
            return;
        }
        inFocus |= view == focused;
        String mark = inFocus ? "* " : "  ";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String value = text.getText().toString().trim();
            // An empty EditText shows its hint in brackets.
            if (value.isEmpty() && !TextUtils.isEmpty(text.getHint()) && view instanceof EditText) value = "[" + text.getHint() + "]";
            // Checkables get [on] or [off]; one that isn't a TextView gets a line of its own.
            if (view instanceof Checkable) value += ((Checkable) view).isChecked() ? " [on]" : " [off]";
            if (!value.isEmpty() && !view.isEnabled()) value += " (disabled)";
            // Newlines become spaces so each text stays on one line.
            if (!value.isEmpty()) lines.add(mark + value.replace('\n', ' '));
        } else if (view instanceof Checkable && view.getVisibility() == View.VISIBLE) {
            lines.add(mark + (((Checkable) view).isChecked() ? "[on]" : "[off]"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), focused, inFocus, onlyShown, lines);
            }
        }
    }
}
