package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Вспомогательный класс для работы с темами приложения. Позволяет узнать текущую тему приложения,
 * получить цвет из темы по параметру, а так же установить тему приложения.
 */

public class ThemeHelper {

    /**
     * Массив идентификаторов текстовых ресурсов, содержащих названия тем приложения.
     */
    public static int[] names = {
            R.string.theme_base,
            R.string.theme_base_transparent
    };

    /**
     * Массив идентификаторов констант в R-файле, содержащих информацию о темах приложения.
     */
    public static int[] styles = {
            R.style.Theme_Base,
            R.style.Theme_BaseTransparent
    };

    /**
     * Метод для получения текущей темы приложения.
     *
     * @return текущая тема приложения.
     */
    public static int getCurrentTheme() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                ApplicationBase.getInstance().
                        getApplicationContext());
        // The stored value is an index into names and styles. When unset, it defaults to 1, which
        // is Theme_BaseTransparent.
        return prefs.getInt("app_theme", 1);
    }

    /**
     * Метод для установки новой темы приложения.
     *
     * @param theme новая тема приложения.
     */
    public static void setTheme(int theme) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                ApplicationBase.getInstance().
                        getApplicationContext());
        // apply() writes asynchronously, but the new value is readable right away, so listeners
        // notified next see it.
        prefs.edit().putInt("app_theme", theme).apply();
        AppSettings.setNeedRefreshUi();
    }

    /**
     * Метод для получения названий тем приложения.
     *
     * @return массив строк с названиями тем.
     */
    public static String[] getThemeNames() {
        Context context = ApplicationBase.getInstance().getApplicationContext();
        List<String> themeNames = new ArrayList<>();
        // names and styles share the same order. The position of a name in the returned array is
        // the value to pass to setTheme.
        for (int name : names) {
            themeNames.add(context.getResources().getString(name));
        }
        return themeNames.toArray(new String[]{});
    }

    /**
     * Метод для получения текущего стиля приложения из файла констант.
     *
     * @return текущий стиль приложения.
     */
    public static int getCurrentStyle() {
        int theme = getCurrentTheme();
        // The stored index is used directly. A value outside 0..styles.length-1 throws
        // ArrayIndexOutOfBoundsException.
        return styles[theme];
    }

    /**
     * Метод для получения цвета из темы приложения по его id. Позволяет поддерживать определенные цвета
     * для определенной темы приложения.
     *
     * @param context      контекст приложения.
     * @param id           id цвета.
     * @param defaultIntId ресурс стандартного цвета.
     * @return цвет, полученный из темы.
     */
    public static int resolveColor(Context context, int id, int defaultIntId) {
        int res;
        TypedValue typedValue = new TypedValue();
        // Attribute references are resolved through the context's own theme. The default colour is
        // used when that theme lacks the attribute.
        if (context.getTheme().resolveAttribute(id, typedValue, true)) {
            res = context.getResources().getColor(typedValue.resourceId);
        } else {
            res = context.getResources().getColor(defaultIntId);
        }
        return res;
    }

    /**
     * Метод для получения id ресурса из темы приложения по его id. Позволяет поддерживать ресурсы
     * для определенной темы приложения.
     *
     * @param context контекст приложения.
     * @param typeId  id ресурса.
     * @param defId   ресурс стандартного значения.
     * @return id ресурс, полученный из темы.
     */
    public static int resolveResourceId(Context context, int typeId, int defId) {
        // This reads from the stored app style, not the context's theme, so results can differ
        // from resolveColor. The TypedArray must be recycled after reading.
        TypedArray arr = context.obtainStyledAttributes(getCurrentStyle(), new int[]{typeId});
        int res = arr.getResourceId(0, defId);
        arr.recycle();
        return res;

    }

    /**
     * The style of the current theme, for Activity.setTheme.
     */
    public static int getTheme() {
        return getCurrentStyle();
    }

    public static int getThemeRes() {
        return getCurrentStyle();
    }

    public static int getThemeColor(Context context, int id, int defaultIntId) {
        return resolveColor(context, id, defaultIntId);
    }

    public static int getColor(Context context, int id, int defaultIntId) {
        return resolveColor(context, id, defaultIntId);
    }

    /**
     * The style that the current theme gives to a style attribute, such as the settings screens'
     * style, or defId when the theme has none.
     */
    public static int resolveTheme(Context context, int typeId, int defId) {
        return resolveResourceId(context, typeId, defId);
    }

    public static int resolveThemeAttr(Context context, int typeId, int defId) {
        return resolveResourceId(context, typeId, defId);
    }

    public static int resolveThemeId(Context context, int typeId, int defId) {
        return resolveResourceId(context, typeId, defId);
    }

    public static int resolve(Context context, int typeId, int defId) {
        return resolveResourceId(context, typeId, defId);
    }

    public static int getStyle(Context context, int typeId, int defId) {
        return resolveResourceId(context, typeId, defId);
    }
}
