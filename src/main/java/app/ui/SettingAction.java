package app.ui;

import androidx.leanback.widget.Action;

/**
 * Класс действия в настройках.
 */

public class SettingAction extends ContentItem2 {

    /**
     * Действие, хранимое в объекте.
     */
    public Action action;

    /**
     * An unavailable setting is still shown, but a click only warns.
     */
    public boolean showAdditional = true;

    /**
     * Конструктор.
     *
     * @param action действие.
     */
    public SettingAction(Action action) {
        // Defaults the item type to SETTING.
        this(action, ContentType.SETTING);
    }

    /**
     * Конструктор.
     *
     * @param action         действие.
     * @param showAdditional флаг показа дополнительной информации об элементе.
     */
    public SettingAction(Action action, boolean showAdditional) {
        this(action, ContentType.SETTING);
        // Repeats the assignment made by the delegated constructor. showAdditional is applied
        // afterwards.
        this.action = action;
        setShowAdditional(showAdditional);
    }

    /**
     * Метод для получения действия.
     *
     * @return действие.
     */
    public Action getAction() {
        return action;
    }

    public void setShowAdditional(boolean showAdditional) {
        this.showAdditional = showAdditional;
    }

    public boolean isAvailable() {
        return showAdditional;
    }

    /**
     * Конструктор.
     *
     * @param action      действие.
     * @param contentType тип элемента.
     */
    public SettingAction(Action action, ContentType contentType) {
        setType(contentType);
        this.action = action;
        // The item id is copied from the action, so action must not be null.
        setId(action.getId());
    }
}
