/*
 * Static helpers for an Android TV app, most of them independent of each other: density-based
 * pixel scaling, path and stream URL checks, file copy, read and delete, clipboard and share
 * intents, and a Leanback guidance screen decorator. A few build on one another: isValidPathInput
 * calls isPlayablePath, which calls isStreamUrl, and deleteRecursively relies on deleteFile. No
 * state is kept in the class; the only persisted value is the boot-time estimate that
 * checkAndUpdateReboot stores in shared preferences.
 */
package app.ui;

import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import androidx.leanback.widget.GuidanceStylist;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.util.List;

import team.halvatv.android.stb.atvcenter.daily.R;

public class RawResourceUtils {

    /**
     * Converts dp to whole pixels, adding an extra 1.3333 factor on 120, 160 and 240 dpi screens.
     * For example at 160 dpi with density 1.0, 10 dp gives 1.3333 * 10 * 1.0 = 13 px after
     * truncation.
     */
    public static int scaleForDensity(Context ctx, float dp) {
        float scaleFactor;
        int dpi = DeviceInfo.getDensityDpi(ctx);
        switch (dpi) {
            case 240:
            case 160:
            case 120:
                scaleFactor = 1.3333f;
                break;
            default:
                scaleFactor = 1.0f;
                break;
        }

        float density = ctx.getResources().getDisplayMetrics().density;

        int d = ctx.getResources().getDimensionPixelOffset(R.dimen.check_density);

        // A non-zero check_density dimension forces the density to 2.0 whatever the screen
        // reports, so the same 10 dp at 160 dpi becomes 26 px.
        if (d != 0) density = 2.0f;

        return (int) (scaleFactor * dp * density);
    }

    public static void logDebug(String tag, String text) {

        if (DeviceInfo.isDebug()) Log.w(tag, text);
    }


    public static boolean isEven(int n) {
        return n % 2 == 0;
    }


    public static boolean isPlayablePath(String path) {
        boolean b = false;
        if (!TextUtils.isEmpty(path)) {
            // Lowercasing does not change the slash check, but isStreamUrl lowercases again on its
            // own anyway.
            path = path.toLowerCase();
            b = path.startsWith("/") || isStreamUrl(path);
        }

        return b;
    }

    /**
     * Returns true only when the channel transfer and both closes succeed; any failure is printed
     * and yields false.
     */
    public static boolean copyFile(File sourceFile, File destFile) {
        boolean b = false;

        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            source.transferTo(0, source.size(), destination);
            b = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // Both channels are closed here so they are released even when the transfer throws; a
            // close failure turns an otherwise successful copy into false.
            try {
                if (source != null) source.close();
                if (destination != null) destination.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                b = false;
            }

        }
        return b;
    }

    /**
     * Scales, rounds to the nearest integer and scales back, e.g. 3.14159 with places 2 gives
     * round(314.159) = 314, then 314 / 100 = 3.14.
     */
    public static float roundTo(float value, int places) {
        float powerOfTen = (int) Math.pow(10, places);

        float result = Math.round(value * powerOfTen) / powerOfTen;

        return result;
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isPieOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean fileExists(String path) {
        boolean b = false;
        try {
            File file = new File(path);
            b = file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return b;
    }

    public static void logException(String message, Exception e) {
        Log.w("ExceptionAfterLog", message);
        if (e != null) e.printStackTrace();
    }

    public static void sendKeyEvent(final int keyCode) {
        // Instrumentation's synchronous key injection may not be called from the main thread, so
        // it runs on a fresh thread; any exception, including a refused injection, is silently
        // dropped.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Instrumentation instrumentation = new Instrumentation();
                    instrumentation.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                }
            }
        });
        thread.start();

    }

    /**
     * Matches with exact float equality, so NaN is never found and 0.1f only matches an element
     * stored as exactly 0.1f; the first match wins.
     */
    public static int indexOfFloat(float[] array, float f, int defaultValue) {

        for (int index = 0; index < array.length; index++) {
            float o = array[index];
            if (o == f) return index;
        }

        return defaultValue;
    }

    /**
     * Every element must be non-null, because equalsIgnoreCase is called on the element rather
     * than on s.
     */
    public static int indexOfIgnoreCase(String[] array, String s, int defaultValue) {

        for (int index = 0; index < array.length; index++) {
            String o = array[index];
            if (o.equalsIgnoreCase(s)) return index;
        }

        return defaultValue;
    }

    public static boolean isAbsolutePath(String path) {
        boolean b = false;
        if (!TextUtils.isEmpty(path)) {
            path = path.toLowerCase();
            b = path.startsWith("/");
        }

        return b;
    }

    /**
     * Meaningful only after layout, since it compares the measured heights of the first child plus
     * vertical padding against the ScrollView's own height.
     */
    public static boolean isScrollable(ScrollView scrollView) {
        boolean b = false;
        View child = scrollView.getChildAt(0);
        if (child != null) {
            int height = child.getHeight();
            b = scrollView.getHeight() < height + scrollView.getPaddingTop() + scrollView.getPaddingBottom();
        }

        return b;
    }

    public static boolean isOtherAppOnTop(Context context) {
        boolean b = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the single topmost task and compares its package with this app's package.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!context.getPackageName().equals(topActivity.getPackageName())) {
                b = true;
            }
        }

        return b;
    }

    public static void cancelTask(AsyncTask task) {
        // Only tasks in the RUNNING state are cancelled; a PENDING or FINISHED task is left alone.
        // Passing true allows the worker thread to be interrupted.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            Log.w("~~STOPTASK", task.toString() + " : " + task.getStatus());
            task.cancel(true);
        }
    }

    /**
     * Estimates the boot moment as wall-clock time minus time since boot and compares it with the
     * value saved on the previous call, so the first call after a reboot returns true.
     */
    public static boolean checkAndUpdateReboot(Context context) {
        boolean b = false;

        final SharedPreferences prefs = context.getSharedPreferences("reboot prefs", android.content.Context.MODE_PRIVATE);
        long timeMillis = System.currentTimeMillis();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long savedTime = prefs.getLong("reboot key", 0);
        long rebootTime = timeMillis - elapsedRealtime;
        // The new estimate is stored before comparing, so a second call in the same boot returns
        // false.
        prefs.edit().putLong("reboot key", rebootTime).apply();
        // A 2000 ms tolerance absorbs clock jitter: saved 1000000 and now 1001500 gives false,
        // while a difference of exactly 2000 ms already counts as a change. With nothing saved
        // yet, savedTime is 0 and the result is true.
        b = rebootTime <= savedTime - 2 * 1000 || rebootTime >= savedTime + 2 * 1000;

        return b;
    }

    /**
     * Styles a guidance panel (caps, regular font and a light title) and then inserts a left-arrow
     * image into the container that holds the breadcrumb, returning the new view to the caller.
     */
    public static View addBackArrow(Context context, GuidanceStylist gStylist) {

        View rootLay = gStylist.getIconView().getRootView();
        CapsText.applyAllCaps(gStylist.getIconView().getRootView());
        FontApplier.applyRegularFontRecursive(rootLay);

        TextView title = gStylist.getTitleView();
        FontApplier.applyFontStyle(title, FontApplier.FontStyle.light);

        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        switch (densityDpi) { // enlarge guidance texts on mdpi and hdpi screens
            case DisplayMetrics.DENSITY_MEDIUM:
            case DisplayMetrics.DENSITY_HIGH:
                TextView breadcrumb = gStylist.getBreadcrumbView();
                TextView title1 = gStylist.getTitleView();
                TextView desc = gStylist.getDescriptionView();

                // Sizes are read back in pixels and rescaled in pixels, so each call multiplies
                // the current size again by 1.3333.
                breadcrumb.setTextSize(TypedValue.COMPLEX_UNIT_PX, breadcrumb.getTextSize() * 1.3333f);
                title1.setTextSize(TypedValue.COMPLEX_UNIT_PX, title1.getTextSize() * 1.3333f);
                desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, desc.getTextSize() * 1.3333f);

                break;
        }

        int margin = context.getResources().getDimensionPixelSize(R.dimen.base_internal_padding);

        // The breadcrumb's grandparent must be a ViewGroup; the arrow is given RelativeLayout
        // parameters, so that container is expected to lay them out.
        ViewGroup rootView = (ViewGroup) (gStylist.getBreadcrumbView().getParent().getParent());
        int padding = context.getResources().getDimensionPixelSize(R.dimen.epgchannel_content_padding_horizontal);


        ImageView backImageView = new ImageView(context);
        int resId = R.drawable.ic_arrow_left;
        Drawable drawable = AppCompatResources.getDrawable(context, resId);
        backImageView.setImageDrawable(drawable);

        backImageView.setPadding(padding, padding, 0, 0);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        lp.setMargins(margin, margin, margin, margin);
        rootView.addView(backImageView, lp);

        return backImageView;

    }

    /**
     * Reads bytes one at a time into memory and hands them to StreamDecoder. The returned string
     * is CharsetNames.defaultCharset unless the decoder produces a non-empty result.
     */
    public static String readFileText(File fileIn) {
        String textReturned = CharsetNames.defaultCharset;

        StreamDecoder sd = new StreamDecoder(null);

        FileInputStream fis = null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            fis = new FileInputStream(fileIn);

            while (true) {
                int b = fis.read();
                // Reading stops at end of stream, at the first zero byte, or once the decoder
                // reports it is finished.
                if (b <= 0 || sd.isFinished()) break;
                baos.write(b);

            }

            byte[] data = baos.toByteArray();
            int d = baos.size();

            sd.decode(data, 0, d);
            sd.finish();

            String result = sd.getResult();

            if (!TextUtils.isEmpty(result)) textReturned = result;


        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {

            try {
                if (fis != null) fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The decoder is released in finally so it is freed whether decoding succeeded or
            // threw.
            sd.release();
        }

        return textReturned;
    }

    public static boolean isStreamUrl(String url) {
        boolean b = false;
        if (!TextUtils.isEmpty(url)) {
            url = url.toLowerCase();
            b = (url.contains(".") && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("udp://") || url.startsWith("rtp://") || url.startsWith("rtsp://")));

        }
        return b;
    }

    public static boolean isOnMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public static boolean isValidPathInput(String name) {
        boolean b = false;
        if (!TextUtils.isEmpty(name)) {
            // A valid entry must be a local absolute path or a stream URL, and must contain no
            // single or double quote.
            b = isPlayablePath(name) && hasNoQuotes(name);
        }
        return b;
    }

    public static boolean hasNoQuotes(String name) {
        // An empty or null name counts as failing, not as quote-free.
        boolean b = false;

        if (!TextUtils.isEmpty(name)) {
            b = !(name.contains("'") || name.contains("\""));
        }
        return b;
    }

    public static void setClipboardText(Context context, String text) {

        android.content.ClipboardManager c = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is stored as plain text with an empty label.
        String label = "";
        ClipData clip = ClipData.newPlainText(label, text);
        c.setPrimaryClip(clip);
    }

    public static String getClipboardText(Context context) {
        String s = "";
        try {
            android.content.ClipboardManager c = (android.content.ClipboardManager) context.
                    getSystemService(Context.CLIPBOARD_SERVICE);


            // Reads only when the primary clip is plain text, taking the first item; on any
            // failure, including an item without text, the empty string is returned.
            if (hasClipboardText(context)) {
                ClipData pdata = c.getPrimaryClip();
                ClipData.Item item = pdata.getItemAt(0);
                s = item.getText().toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return s;
    }

    public static boolean hasClipboardText(Context context) {
        boolean b = false;

        try {
            android.content.ClipboardManager c = (android.content.ClipboardManager) context.
                    getSystemService(Context.CLIPBOARD_SERVICE);

            if (c != null && c.getPrimaryClipDescription() != null) {
                b = c.getPrimaryClipDescription().hasMimeType(
                        ClipDescription.MIMETYPE_TEXT_PLAIN);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return b;
    }

    public static void shareText(Context context, String subject, String bodyText) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
        // The system chooser is always shown, titled with the share_link string, instead of a
        // default handler.
        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_link)));
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        // mutate() keeps the tint from reaching other drawables that share the same constant
        // state; SRC_IN keeps the shape's alpha and replaces its colour.
        Drawable drawableBells = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawableBells, color);
        DrawableCompat.setTintMode(drawableBells, PorterDuff.Mode.SRC_IN);
        return drawableBells;
    }

    public static void deleteFile(File file) {
        try {
            if (file != null && file.exists()) file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteRecursively(File fileOrDirectory) {
        try {
            // Children are deleted before their parent so that the directory is empty when its own
            // delete runs; a failure such as a null listing is caught and printed.
            if (fileOrDirectory.isDirectory()) for (File child : fileOrDirectory.listFiles()) {
                if (child.isFile()) {
                    deleteFile(child);
                } else {
                    deleteRecursively(child);
                }
            }
            deleteFile(fileOrDirectory);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Decodes the raw resource as UTF-8 in 1024-character chunks; returns null if reading fails.
     */
    public static String readRawResource(Context context, int resId) {

        String s = null;

        InputStream inputStream = context.getResources().openRawResource(resId);

        Writer writer = new StringWriter();
        char[] buffer = new char[1024];

        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }

            inputStream.close();

            s = writer.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return s;
    }

    // The members below are the ones above under the names that their callers use.

    public static void logError(String message, Exception e) {
        // Delegates to logException, so the message is logged under the ExceptionAfterLog tag.
        logException(message, e);
    }
}
