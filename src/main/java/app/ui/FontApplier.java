/*
 * Sets Roboto or Roboto Condensed typefaces from app assets on TextViews, either one view or a
 * whole view tree, and sets their all-caps flag from AppSettings. Every path ends in
 * applyTypeface, which loads through loadTypeface and its static cache keyed by asset path, so a
 * font file is read from assets once as long as it loads. Apart from applyFontStyle, the entry
 * points differ mainly in which AppSettings checks choose wide or condensed and caps: regular,
 * light, label or device. applyFontStyle instead picks the file from a FontStyle and runs CapsText
 * first, and the many one-line wrappers below only forward to these.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FontApplier {

  /**
   * Shared by all calls and never cleared; a path is stored only after createFromAsset returns, so
   * a failed load is tried again on the next call.
   */
  public static Map<String, Typeface> typefaceCache = new HashMap<>();
  /**
   * Goes through applyFontStyle, so CapsText runs on the view and a FontStyle tag on a TextView
   * can replace regular.
   */
  public static void applyRegularFont(View view) {
    applyFontStyle(view, FontStyle.regular);
  }

  /**
   * Null is ignored. In a group only direct TextView children are styled here, child groups
   * recurse and other views are skipped; a TextView passed directly takes the else branch. A true
   * wide regular setting picks Roboto-Regular and a false one RobotoCondensed-Regular, and the
   * regular all-caps setting is set on each TextView, with both settings read again per view.
   */
  public static void applyRegularFontRecursive(View view) {
    if(view == null)
      return;

    Context context = view.getContext();
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        if (((ViewGroup) view).getChildAt(i) instanceof TextView) {
          applyTypeface(context, (TextView) ((ViewGroup) view).getChildAt(i), AppSettings.useWideRegularFont(context) ? "fonts/Roboto-Regular.ttf" : "fonts/RobotoCondensed-Regular.ttf");
          ((TextView) ((ViewGroup) view).getChildAt(i)).setAllCaps(AppSettings.useRegularAllCaps(context));
        } else if (((ViewGroup) view).getChildAt(i) instanceof ViewGroup)
          applyRegularFontRecursive(((ViewGroup) view).getChildAt(i));
      }
    } else if (view instanceof TextView) {
      applyTypeface(context, (TextView) view, AppSettings.useWideRegularFont(context) ? "fonts/Roboto-Regular.ttf" : "fonts/RobotoCondensed-Regular.ttf");
      ((TextView) view).setAllCaps(AppSettings.useRegularAllCaps(context));
    }
  }

  /**
   * Returns the cached Typeface, creating it on first use; when createFromAsset throws, the
   * exception reaches the caller and nothing is stored.
   */
  public static Typeface loadTypeface(Context context, String path) {
    if(!typefaceCache.containsKey(path)) {
      Typeface typeface = Typeface.createFromAsset(context.getAssets(), path);
      typefaceCache.put(path, typeface);
    }

    return typefaceCache.get(path);
  }

  /**
   * Same walk as applyRegularFontRecursive, with the light checks: a true wide light setting gives
   * Roboto-Light, a false one RobotoCondensed-Light.
   */
  public static void applyLightFontRecursive(View view) {
    if(view == null)
      return;

    Context context = view.getContext();
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        if (((ViewGroup) view).getChildAt(i) instanceof TextView) {
          applyTypeface(context, (TextView) ((ViewGroup) view).getChildAt(i), AppSettings.useWideLightFont(context) ? "fonts/Roboto-Light.ttf" : "fonts/RobotoCondensed-Light.ttf");
          ((TextView) ((ViewGroup) view).getChildAt(i)).setAllCaps(AppSettings.useLightAllCaps(context));
        } else if (((ViewGroup) view).getChildAt(i) instanceof ViewGroup)
          applyLightFontRecursive(((ViewGroup) view).getChildAt(i));
      }
    } else if (view instanceof TextView) {
      applyTypeface(context, (TextView) view, AppSettings.useWideLightFont(context) ? "fonts/Roboto-Light.ttf" : "fonts/RobotoCondensed-Light.ttf");
      ((TextView) view).setAllCaps(AppSettings.useLightAllCaps(context));
    }
  }

  /**
   * Any exception from loading or setting the typeface becomes false and leaves the view's
   * previous typeface in place; no caller here reads the result.
   */
  public static boolean applyTypeface(Context context, TextView view, String path) {
    try {
      Typeface typeface = loadTypeface(context, path);
      view.setTypeface(typeface);
      return true;
    } catch (Exception ignored) {
    }

    return false;
  }

  public static void applyLightFont(TextView view) {
    applyLightFont(view, false);
  }

  /**
   * Styles only this TextView, not children, with the label checks for width and caps; with
   * ignoreAllCaps true the view's current caps flag is kept.
   */
  public static void applyLightFont(TextView view, boolean ignoreAllCaps) {
    if(view == null)
      return;

    Context context = view.getContext();
    applyTypeface(view.getContext(), view, AppSettings.useWideLabelFont(context) ? "fonts/Roboto-Light.ttf" : "fonts/RobotoCondensed-Light.ttf");

    if(!ignoreAllCaps)
      view.setAllCaps(AppSettings.useLabelAllCaps(context));
  }

  /**
   * Same walk again with the device checks; only light files are used, Roboto-Light when the wide
   * device setting is true.
   */
  public static void applyLightFontByDevice(View view) {
    if(view == null)
      return;

    Context context = view.getContext();

    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        if (((ViewGroup) view).getChildAt(i) instanceof TextView) {
          applyTypeface(context, (TextView) ((ViewGroup) view).getChildAt(i), AppSettings.useWideDeviceFont(context) ? "fonts/Roboto-Light.ttf" : "fonts/RobotoCondensed-Light.ttf");
          ((TextView) ((ViewGroup) view).getChildAt(i)).setAllCaps(AppSettings.useDeviceAllCaps(context));
        } else if (((ViewGroup) view).getChildAt(i) instanceof ViewGroup)
          applyLightFontByDevice(((ViewGroup) view).getChildAt(i));
      }
    } else if (view instanceof TextView) {
      applyTypeface(context, (TextView) view, AppSettings.useWideDeviceFont(context) ? "fonts/Roboto-Light.ttf" : "fonts/RobotoCondensed-Light.ttf");
      ((TextView) view).setAllCaps(AppSettings.useDeviceAllCaps(context));
    }
  }

  public static void applyFontStyle(View view, FontStyle style) {
    applyFontStyle(view, style, false);
  }

  /**
   * Children go through the two-argument overload, so CapsText runs again on each child whatever
   * flag the top call passed.
   */
  public static void applyFontStyle(View view, FontStyle style, boolean ignoreAllCapsDetection) {

      if(view == null)
      return;

      if(!ignoreAllCapsDetection)
        CapsText.applyCapsToViews(view);

      // Used only when view is a TextView, and only by regular and light.
      boolean applyRobotFonts = AppSettings.useWideFonts(view.getContext());
      if (view instanceof ViewGroup) {
          for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            FontApplier.applyFontStyle(((ViewGroup) view).getChildAt(i), style);
          }
      } else if (view instanceof TextView){

          // A FontStyle set as the view's tag overrides the requested style
          Object tag = view.getTag();
          // For example, a TextView tagged condenced_bold gets RobotoCondensed-Bold even when
          // applyRegularFont reached it.
          if(tag != null && tag instanceof FontStyle)
              style = (FontStyle)tag;

          // style must be non-null unless a tag replaced it, since a switch on a null enum throws
          // NullPointerException. No all-caps flag is set on this path besides what CapsText does.
          switch (style) {
            case regular:
                applyTypeface(view.getContext(), (TextView) view, applyRobotFonts ? "fonts/Roboto-Regular.ttf" : "fonts/RobotoCondensed-Regular.ttf");
                break;
            case light:
                applyTypeface(view.getContext(), (TextView) view, applyRobotFonts ? "fonts/Roboto-Light.ttf" : "fonts/RobotoCondensed-Light.ttf");
                break;
            case condenced_regular:
                applyTypeface(view.getContext(), (TextView) view, "fonts/RobotoCondensed-Regular.ttf");
                break;
            case condenced_bold:
                applyTypeface(view.getContext(), (TextView) view, "fonts/RobotoCondensed-Bold.ttf");
                break;
            case wide_regular:
                applyTypeface(view.getContext(), (TextView) view, "fonts/Roboto-Regular.ttf");
                break;
            case wide_light:
                applyTypeface(view.getContext(), (TextView) view, "fonts/Roboto-Light.ttf");
                break;
          }
      }
  }

  // Regular text, with the general wide-font and all-caps settings.
  public static void apply(View view) {
    // Uses the wide regular and regular all-caps settings; each wrapper down to applyToCard does
    // the same.
    applyRegularFontRecursive(view);
  }
  public static void applyAll(View view) {
    applyRegularFontRecursive(view);
  }
  public static void applyToAll(View view) {
    applyRegularFontRecursive(view);
  }
  public static void applyBaseFont(View view) {
    applyRegularFontRecursive(view);
  }
  public static void applyDefault(View view) {
    applyRegularFontRecursive(view);
  }
  public static void applyDefaultFont(View view) {
    applyRegularFontRecursive(view);
  }
  public static void applyFont(View view) {
    applyRegularFontRecursive(view);
  }
  public static void applyText(View view) {
    applyRegularFontRecursive(view);
  }
  public static void applyTo(View view) {
    applyRegularFontRecursive(view);
  }
  public static void applyToView(View view) {
    applyRegularFontRecursive(view);
  }
  public static void setupText(View view) {
    applyRegularFontRecursive(view);
  }
  public static void applyButtonFont(View view) {
    applyRegularFontRecursive(view);
  }
  public static void applyButtonStyle(View view) {
    applyRegularFontRecursive(view);
  }
  public static void applyFonts(View view) {
    applyRegularFontRecursive(view);
  }
  public static void applyToCard(View view) {
    applyRegularFontRecursive(view);
  }

  // Titles and labels, with the title settings.
  public static void applyTitleFont(View view) {
    // Uses the label checks; a ViewGroup or null is left unchanged and its children are not
    // visited, as in each wrapper of this group.
    if (view instanceof TextView) applyLightFont((TextView) view);
  }
  public static void applyTitleStyle(View view) {
    if (view instanceof TextView) applyLightFont((TextView) view);
  }
  public static void applyTitle(View view) {
    if (view instanceof TextView) applyLightFont((TextView) view);
  }
  public static void applyHeaderFont(View view) {
    if (view instanceof TextView) applyLightFont((TextView) view);
  }
  public static void setupLabel(View view) {
    if (view instanceof TextView) applyLightFont((TextView) view);
  }
  public static void applyLight(View view) {
    if (view instanceof TextView) applyLightFont((TextView) view);
  }

  // Subtitles and times, with the subtitle settings.
  public static void applySubtitleStyle(View view) {
    // Recursive walk with the light checks, not the label checks of the title group.
    applyLightFontRecursive(view);
  }
  public static void applySubtitle2Style(View view) {
    applyLightFontRecursive(view);
  }
  public static void applyTimeFont(View view) {
    applyLightFontRecursive(view);
  }

  // Descriptions and body text, with the description settings.
  public static void applyDescriptionFont(View view) {
    // Recursive walk with the device checks, always with a light file.
    applyLightFontByDevice(view);
  }
  public static void applyDescriptionStyle(View view) {
    applyLightFontByDevice(view);
  }
  public static void applyContentFont(View view) {
    applyLightFontByDevice(view);
  }
  public static void applyBodyFont(View view) {
    applyLightFontByDevice(view);
  }
  public static void applyBodyStyle(View view) {
    applyLightFontByDevice(view);
  }

  // Bold text.
  public static void applyBold(View view) {
    // condenced_bold ignores the wide-fonts setting, so the result is RobotoCondensed-Bold unless
    // a FontStyle tag says otherwise.
    applyFontStyle(view, FontStyle.condenced_bold);
  }
  public static void applyBoldFont(View view) {
    applyFontStyle(view, FontStyle.condenced_bold);
  }

  // A given style.

  public static void apply(View view, FontStyle style) {
    applyFontStyle(view, style);
  }

  public static void apply(View view, FontStyle style, boolean ignoreAllCapsDetection) {
    applyFontStyle(view, style, ignoreAllCapsDetection);
  }

  public static void applyFont(View view, FontStyle style) {
    applyFontStyle(view, style);
  }

  public static void applyStyle(View view, FontStyle style) {
    applyFontStyle(view, style);
  }

  public static void setFont(View view, FontStyle style) {
    applyFontStyle(view, style);
  }

  /**
   * Takes no style and goes to applyLightFont: one TextView with the label checks.
   */
  public static void applyFont(TextView view, boolean ignoreAllCaps) {
    applyLightFont(view, ignoreAllCaps);
  }

  /**
   * regular and light depend on the wide-fonts setting; the other four always map to one file each
   * in applyFontStyle.
   */
  public enum FontStyle {
      regular, light, wide_regular, wide_light, condenced_regular, condenced_bold,
  }

  // Another name under which a caller takes the styles above.
  public static final class Font {
      /**
       * The same constant as FontStyle.wide_regular, so it selects Roboto-Regular whatever the
       * wide-fonts setting says.
       */
      public static final FontStyle wide_regular = FontStyle.wide_regular;
  }
}
