package app.ui;

import android.text.TextUtils;

/**
 * Класс, инкапсулирующий данные о состоянии запроса.
 */
public class RequestState {

    /**
     * Время запуска запроса.
     */
    public Long timestamp;
    /**
     * Таг запроса для идентификации в логах.
     */
    public String tag;
    /**
     * Параметры запроса.
     */
    public EntryList params;
    /**
     * Время исполнения запроса.
     */
    public Long time;
    /**
     * Строка урла запроса.
     */
    public String url;

    /**
     * Конструктор.
     *
     * @param timestamp время запуска запроса.
     */
    public RequestState(Long timestamp) {
        // reset() clears time, tag, url and params but not timestamp, so timestamp is assigned
        // after it.
        reset();
        this.timestamp = timestamp;
    }

    /**
     * Метод для получения времени исполнения запроса.
     *
     * @return время исполнения запроса.
     */
    public Long getTime() {
        return time;
    }

    /**
     * Метод для получения урла запроса. Если url - нулевой, то вернется пустая строка.
     *
     * @return строка урла запроса.
     */
    public String getUrl() {
        // A null or empty url is returned as "".
        return TextUtils.isEmpty(url) ? "" : url;
    }

    /**
     * Метод для сброса данных о состоянии запроса.
     */
    public void reset() {
        init(0L, null, null);
    }

    /**
     * Метод для установки строки урла запроса.
     *
     * @param url строка с урлом.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Метод для преобразования информации в строку.
     *
     * @return строка с информацией.
     */
    @Override
    public String toString() {
        // Raw fields are used here, so a null tag or url prints as "null". params is never null
        // because init always creates it.
        return tag + ":" + params.toString() + ":" + url;
    }

    /**
     * Метод для получения параметров запроса, хранящихся в хеш-таблице.
     *
     * @return хеш-таблица с параметрами.
     */
    public EntryList getParams() {
        return params;
    }

    /**
     * Метод для получения времени старта запроса.
     *
     * @return время старта.
     */
    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * Метод для инициализации данных о запросе.
     *
     * @param time время исполнения запроса.
     * @param tag  таг запроса.
     * @param url  строка урла запроса.
     */
    public void init(Long time, String tag, String url) {
        this.time = time;
        this.tag = tag;
        this.url = url;
        // Every init or reset replaces params, so parameters added earlier are discarded.
        this.params = new EntryList(1);
    }

    /**
     * Метод для получения тега запроса.
     *
     * @return тег запроса.
     */
    public String getTag() {
        // A null or empty tag is returned as "".
        return TextUtils.isEmpty(tag) ? "" : tag;
    }

    /**
     * Метод для установки тега запроса.
     *
     * @param tag тег запроса.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Метод для добавления параметров запроса к содержимому хеш-таблицы параметров.
     *
     * @param k ключ, строка.
     * @param v значение, строка.
     */
    public void addParam(String k, String v){
        // The value is lower-cased with the default locale. A null v throws NullPointerException.
        params.add(k, v.toLowerCase());
    }

    /**
     * Метод для установки времени исполнения запроса.
     *
     * @param time время исполнения.
     */
    public void setTime(Long time) {
        this.time = time;
    }

    /**
     * Канал EPG, к которому относится запрос.
     */
    public String epgChannelId;
    /**
     * Адрес иконки канала.
     */
    public String icon;
    public Long multidataId;

    /**
     * Сброс для повторного использования: кроме reset() очищает канал, иконку и multidataId.
     */
    public void clear() {
        reset();
        epgChannelId = null;
        icon = null;
        multidataId = null;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setChannelId(String channelId) {
        this.epgChannelId = channelId;
    }

    public void setListId(String listId) {
        this.epgChannelId = listId;
    }

    public String getEpgChannelId() {
        return epgChannelId;
    }

    /**
     * Сохраняется первая непустая иконка.
     */
    public void addIcon(String url) {
        if (TextUtils.isEmpty(icon)) {
            icon = url;
        }
    }

    public String getIcon() {
        return icon;
    }

    public void setMultidataId(long multidataId) {
        this.multidataId = multidataId;
    }

    public Long getMultidataId() {
        return multidataId;
    }
}
