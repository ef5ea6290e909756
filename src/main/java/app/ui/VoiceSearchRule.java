package app.ui;

import org.json.JSONObject;

/**
 * Класс для проверки разрешения голосового поиска для текущего устройства.
 */
public class VoiceSearchRule {

    /**
     * Флаг запрета работы гологового поиска.
     */
    public boolean disabled;

    /**
     * Конструктор.
     *
     * @param disabled флаг запрета работы голосового поиска.
     */
    public VoiceSearchRule(boolean disabled){
        this.disabled = disabled;
    }

    /**
     * Метод для парсинга JSON для получения правила отображения функции голосового поиска.
     * @param object JSON с данными.
     * @return правило отображения голосового поиска.
     */
    public static VoiceSearchRule parse(JSONObject object){
        // A rule is returned only when the key is present and true. A missing, false or
        // non-boolean value, or a null object, gives null rather than a rule with disabled false.
        VoiceSearchRule rule = null;
        try {
            if (object.has("limit-rule_voicesearch_disable")
                    && object.getBoolean("limit-rule_voicesearch_disable")){
                rule = new VoiceSearchRule(true);
            }
        } catch (Exception ignored) { ignored.printStackTrace(); }
        return rule;
    }
}
