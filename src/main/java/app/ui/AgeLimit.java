/*
 * Maps age-rating labels to the enum constants and builds badge views for them. detect and
 * detectFromText ask the universal matcher first and then each locale matcher in array order, and
 * they return the first non-null match. To render a badge, the code picks the matcher for the
 * locale saved in AppSettings. It shows that matcher's drawable when it has one for this age,
 * otherwise a coloured text badge sized from a given pixel height. getNames and getNameAgelimit
 * list the locale codes and their display names for settings. The static matchers and colour ids
 * are shared by every constant.
 */
package app.ui;

import android.content.Context;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.daily.R;

public enum AgeLimit {

    /**
     * Declaration order is not sorted by age, since from14 comes before from13, so ordinal() does
     * not rank ages.
     */
    from0, from6, from12, from14, from13, from16, from17, from18, from21;

    /**
     * The empty code marks the catch-all system. Ages and labels are paired by array position, not
     * by declaration order.
     */
    public static KeywordMatcher sAgeUniversal = new KeywordMatcher("", false, R.string.def,
            new AgeLimit[] { from0, from12, from13, from14, from16, from17, from18, from21, from6 },
            new String[] { "0+", "12+", "13+", "14+", "16+", "17+", "18+", "21+", "6+" }, null);

    /**
     * Locale matchers are searched in this order by detect, detectFromText and getAgeLimitSystem.
     * Only the "ua" entry supplies drawables, and they run parallel to its three ages.
     */
    public static KeywordMatcher[] sAgeLocales = new KeywordMatcher[]{
        new KeywordMatcher("ru", false, R.string.agelimit_ru,
                new AgeLimit[]{ from0, from6, from12, from16, from18}, null, null),
        new KeywordMatcher("ua", false, R.string.agelimit_ua,
                new AgeLimit[]{ from12, from16, from18}, null, new int[]{R.drawable.ic_agelimit_ua_12, R.drawable.ic_agelimit_ua_16, R.drawable.ic_agelimit_ua_18}),
        new KeywordMatcher("kz", true, R.string.agelimit_kz,
                new AgeLimit[]{ from0, from12, from14, from16, from18, from21 }, new String[]{"К", "БА", "Б14", "Е16", "Е18", "НА"}, null),
        new KeywordMatcher("us", true, R.string.agelimit_us,
                new AgeLimit[]{ from13, from17, from17 }, new String[]{"PG13", "R", "NC13"}, null),
    };

    /**
     * These are colour resource ids, resolved on each call. They are static and non-final, so
     * reassigning one recolours every badge built afterwards.
     */
    public static int sBaseTextColor = R.color.age_text;
    public static int sBackgroundColor = R.color.age_background;

    /**
     * Returns null when neither the universal matcher nor any locale matcher recognises the code.
     */
    public static AgeLimit detect(String name) {
        AgeLimit ageLimit = sAgeUniversal.findByCode(name);
        if(ageLimit == null) {
            for(KeywordMatcher matcher: sAgeLocales) {
                ageLimit = matcher.findByCode(name);
                if (ageLimit != null) break;
            }
        }
        return ageLimit;
    }

    /**
     * Each string is tried in argument order and the first hit wins. A single String argument
     * resolves to the more specific overload below, so this loop does not recurse. An empty
     * argument list gives null.
     */
    public static AgeLimit detectFromText(String...strings) {
        AgeLimit ageLimit;
        for(String name: strings) {
            ageLimit = detectFromText(name);
            if(ageLimit != null) return ageLimit;
        }
        return null;
    }

    /**
     * This uses the same priority as detect, but searches by keyword rather than by code.
     */
    public static AgeLimit detectFromText(String name) {
        AgeLimit ageLimit = sAgeUniversal.findByKeyword(name);
        if(ageLimit == null) {
            for(KeywordMatcher matcher: sAgeLocales) {
                ageLimit = matcher.findByKeyword(name);
                if (ageLimit != null) break;
            }
        }
        return ageLimit;
    }

    /**
     * Matches the locale against each matcher code ignoring case, so "UA" selects the "ua"
     * matcher. A null or empty locale, or an unknown code, falls back to the universal matcher. It
     * reads no instance state.
     */
    private KeywordMatcher getAgeLimitSystem(String locale) {
        KeywordMatcher valueMap = sAgeUniversal;
        if(!TextUtils.isEmpty(locale)) {
            for(KeywordMatcher matcher: sAgeLocales) {
                if(matcher.code.equalsIgnoreCase(locale)) {
                    return matcher;
                }
            }
        }
        return valueMap;
    }


    public static int getBackgroundColor(Context context) {
        return context.getResources().getColor(sBackgroundColor);
    }

    /**
     * Worked example: a height of 40 gives 12. buildView uses this value as the container's right
     * padding.
     */
    public static int getExternalMargin(int CORRECT_TEXT_HEIGHT) {
        return (int) (0.3 * CORRECT_TEXT_HEIGHT);
    }

    /**
     * Worked example: a height of 40 gives 4, applied left and right inside the text badge.
     */
    public static int getInternalPadding(int CORRECT_TEXT_HEIGHT) {
        return (int) (0.1 * CORRECT_TEXT_HEIGHT);
    }

    // Falls back to the universal label when the system has none for this age
    private String getLocaleValue(KeywordMatcher valueMap, String timeZoneId) {
        String rval = valueMap.getText(this);
        return !TextUtils.isEmpty(rval) ? rval : sAgeUniversal.getText(this);
    }

    /**
     * The position of the saved locale code in the names array selects the display name at the
     * same index of the values array. Any exception during the lookup is logged, and the
     * not_define string is returned.
     */
    public static String getNameAgelimit(Context context, String timeZoneId) {
        try {
            Pair<String[],String[]> ageNames = getNames(context);
            int pos = AndroidUtils.indexOf(ageNames.first, AppSettings.getAgeLimitLocale(context), 0);
            return ageNames.second[pos];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getString(R.string.not_define);

    }

    /**
     * Returns two parallel arrays. Index 0 holds the universal system under an empty code, and the
     * locales follow in sAgeLocales order. With four locales, each array has length 5.
     */
    public static Pair<String[],String[]> getNames(Context context) {
        String names[] = new String[sAgeLocales.length + 1];
        String values[] = new String[sAgeLocales.length + 1];

        names[0] = "";
        values[0] = context.getResources().getString(sAgeUniversal.nameRes);

        for(int i = 0; i < sAgeLocales.length; i ++) {
            names[i + 1] = sAgeLocales[i].code;
            values[i + 1] = context.getResources().getString(sAgeLocales[i].nameRes);
        }
        return Pair.create(names, values);
    }

    public static int getTextColor(Context context) {
        return context.getResources().getColor(sBaseTextColor);
    }

    public synchronized View buildImageView(Context context, int resId, int height) {
        // The image height equals the given height, and the layout is square, so CENTER_INSIDE
        // only scales the drawable down to fit, without cropping.
        int imgHeight = getCorrectImageHeight(height);
        ImageView mIcon = new ImageView(context);
        mIcon.setImageDrawable(AppCompatResources.getDrawable(context, resId));
        mIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mIcon.setPadding(0 ,0 ,0 ,0);
        mIcon.setLayoutParams(new LinearLayout.LayoutParams(imgHeight, imgHeight));
        return mIcon;
    }

    /**
     * Sizes are taken from height in pixels. For a height of 40, the text size is 21px, the
     * horizontal padding 4px and the width 48px. The text stays on one line and is centred, and
     * the colours come from the static resource ids.
     */
    public View buildTextView(Context context, String age, int height) {
        TextView mTextView = new TextView(context);
        mTextView.setText(age);
        mTextView.setSingleLine(true);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getCorrectTextHeight(height));
        int padding = getInternalPadding(height);
        mTextView.setPadding(padding, 0, padding, 0);
        mTextView.setTextColor(getTextColor(context));
        mTextView.setBackgroundColor(getBackgroundColor(context));
        mTextView.setGravity(Gravity.CENTER);
        FontApplier.apply(mTextView, FontApplier.FontStyle.condenced_bold);

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams((int)(height * 1.2f),
            LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 4 is passed as raw pixels and does not scale with height.
        lParams.setMargins(0, 4, 0, 0);
        mTextView.setLayoutParams(lParams);
        return mTextView;
    }

    /**
     * Reads the locale from AppSettings on every call, so a changed setting shows up on the next
     * build.
     */
    public View buildView(Context context, ViewGroup containerLayout, int height) {
        String locale = AppSettings.getAgeLimitLocale(context);

        KeywordMatcher valueMap = getAgeLimitSystem(locale);
        // A null container skips the padding. rebuildView relies on this.
        if (containerLayout != null)
            containerLayout.setPadding(0, 0, getExternalMargin(height), 0);

        // An icon for this age wins over text. When there is no icon, getLocaleValue supplies the
        // label.
        Integer resImg = valueMap.getIcon(this);
        return (resImg != null) ? buildImageView(context, resImg, height) : buildTextView(context,
            getLocaleValue(valueMap, locale), height);
    }

    /**
     * Puts the badge and the given textView side by side in a new RelativeLayout. textView must
     * not already have a parent, because addView rejects a child that has one.
     */
    public View rebuildView(Context context, TextView textView, int height) {
        RelativeLayout layout = new RelativeLayout(context);

        View image = buildView(context, null, (int) (height*1f));

        // The generated id is needed so that the RIGHT_OF rule on the text can refer to the badge.
        image.setId(View.generateViewId());
        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        ll.addRule(RelativeLayout.CENTER_VERTICAL);

        // Worked example: a height of 40 leaves a 13px gap between the badge and the text.
        ll.rightMargin = height / 3;
        ll.topMargin = 0;
        ll.bottomMargin = 0;
        image.setLayoutParams(ll);

        RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        l2.addRule(RelativeLayout.CENTER_VERTICAL);
        l2.addRule(RelativeLayout.RIGHT_OF, image.getId());

        l2.topMargin = 0;
        l2.bottomMargin = 0;
        textView.setLayoutParams(l2);
        // Dropping font padding and extra line spacing lets vertical centring line the text up
        // with the badge.
        textView.setIncludeFontPadding(false);
        textView.setLineSpacing(0f, 1.0f);
        layout.addView(image);
        layout.addView(textView);
        return layout;
    }

    public String getUniversalValue() {
        return sAgeUniversal.getText(this);
    }

    public static int getCorrectImageHeight(int height) {
        // The height is returned unchanged, so an image badge is exactly as tall as requested.
        return (int) (height*1);
    }

    public static int getCorrectTextHeight(int height) {
        // Worked example: a height of 40 gives a text size of 21.
        return (int) (height * 0.53);
    }
}
