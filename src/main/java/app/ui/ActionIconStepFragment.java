package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.Action;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;

import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Binds icon URLs to action ids, loads each URL, and applies the bitmap to every action bound to
 * it.
 */
public class ActionIconStepFragment extends GuidedStepSupportFragment {

    public GroupedIdMap iconIds = new GroupedIdMap();
    public HashSet<Long> checkedIds = new HashSet<Long>();

    /**
     * Добавить фрагмент в контейнер R.id.content
     *
     * @param fragmentManager - менеджер фрагментов
     * @param fragment - добавляемый фрагмент
     *
     * @return - идентификатор транзакции
     */
    public static int add(FragmentManager fragmentManager, GuidedStepSupportFragment fragment) {
        return add(fragmentManager, fragment, R.id.content);
    }


    /**
     * Уничтожить фрагмент с иконками и все привязки
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the bindings makes load callbacks that arrive late find no ids to update.
        iconIds.clear();
    }


    /**
     * Привязать иконку к пункту меню и загрузить её
     *
     * @param id     - ID пункта меню
     * @param iconUrl - ссылка на иконку
     * @param checked - пункт меню включен
     */
    public void bindIcon(Long id, String iconUrl, boolean checked) {
        // Binding here requires the fragment to be added. bindIconSilently does not, so bindings
        // can be made before attach and loaded later with loadAllIcons.
        if (!isAdded() || TextUtils.isEmpty(iconUrl) || (id == null))
            return;

        /* Связываем пункт меню с иконкой и загружаем иконку. */
        iconIds.put(iconUrl, id);
        if (checked)
            checkedIds.add(id);
        else
            checkedIds.remove(id);
        loadIcon(iconUrl);
    }


    /**
     * Привязать иконку к пункту меню без ее загрузки
     *
     * @param id     - ID пункта меню
     * @param iconUrl - ссылка на иконку
     * @param checked - пункт меню включен
     */
    public void bindIconSilently(Long id, String iconUrl, boolean checked) {
        if (TextUtils.isEmpty(iconUrl) || (id == null))
            return;

        /* Связываем пункт меню с иконкой. */
        iconIds.put(iconUrl, id);
        if (checked)
            checkedIds.add(id);
        else
            checkedIds.remove(id);
    }


    /**
     * Вернуть ссылку по ID
     *
     * @param id - ID записи
     *
     * @return - ссылка на иконку
     */
    public String getUrl(Long id) {
        // Returns null when no map exists.
        return iconIds == null ? null : iconIds.findUrl(id);
    }


    public String getLogoUrl(long id) {
        return getUrl(id);
    }


    /**
     * Загрузить все иконки
     */
    public void loadAllIcons() {
        if (!isAdded())
            return;

        /* Загружаем иконки по URL-ам. */
        for (Map.Entry<String, LinkedHashSet<Long>> entry : iconIds.entries())
            loadIcon(entry.getKey());
    }


    /**
     * Загрузка иконки
     *
     * @param iconUrl - имеющаяся ссылка на иконку
     */
    public final void loadIcon(final String iconUrl) {
        ImageLoaderManager loaderManager = ImageLoaderManager.getInstance();

        loaderManager.load(iconUrl, new ImageLoaderManager.ImageLoadListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            /**
             * Метод, вызывающийся при завершении загрузки
             *
             * @param imageUri uri
             * @param view      view
             * @param loadedImg загруженное изображение
             */
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImg) {
                /* Изменяем иконки пунктов меню, привязанных к этой ссылке. */
                try {
                    // The load can complete after the fragment is detached.
                    if (!isAdded())
                        return;
                    LinkedHashSet<Long> ids = iconIds.get(imageUri);
                    if (ids == null)
                        return;
                    for (Long id : ids) {
                        Action action = findActionById(id);
                        if (action == null)
                            continue;
                        // Each action gets its own drawable made from the shared bitmap.
                        Drawable icon = DrawableUtils.toBitmapDrawable(loadedImg);
                        /* Если пункт отключен, то закрашиваем ч/б. */
                        if (!checkedIds.contains(id))
                            action.setIcon(DrawableUtils.desaturate(icon));
                        else
                            action.setIcon(icon);
                        // Notifies by position so the list redraws that row.
                        notifyActionChanged(findActionPositionById(id));
                    }
                } catch (Exception e) {
                    // Errors are logged so one failed callback does not reach the image loader.
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view) {
            }
        });
    }
}
