package app.ui;

import android.os.Handler;
import android.util.Pair;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;

/**
 * Класс, для вывода логов в файл.
 */
public class FileLogger {

    /**
     * Флаг включения логирования.
     */
    public boolean enabled;
    /**
     * Файл, в который пишутся логи.
     */
    public File file;

    /**
     * Конструктор.
     *
     * @param file файл, в который пишутся логи.
     */
    public FileLogger(final File file) {
        // Creating a Handler without a Looper throws, so the constructor must run on a thread that
        // has a Looper.
        new Handler();
        this.file = file;
        // Logging starts disabled. write and log do not read this flag, so callers check isEnabled
        // themselves.
        enabled = false;
    }

    /**
     * Метод для записи логов с указанием тэга, строки с сообщением и перечисления параметров,
     * которые нужно записать в формате <@link Pair<String, Object>>.
     *
     * @param tag    тэг.
     * @param string строка с сообщением.
     * @param pairs  параметры.
     */
    public void log(String tag, String string, Pair<String, Object>... pairs) {
        StringBuilder parameters = new StringBuilder();
        // Pairs with a null value are skipped. For example, ("id", 5) and ("x", null) turn "start"
        // into "start id:5".
        for (Pair<String, Object> pair : pairs) {
            if (pair.second != null) {
                parameters.append(" ").append(pair.first).append(":").append(pair.second.toString());
            }
        }
        write(tag, string + parameters.toString());
    }

    /**
     * Метод для проверки, включено ли логгирование.
     *
     * @return {@link Boolean#TRUE}, если включено логгирование, {@link Boolean#FALSE} - иначе.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Метод для вывода логов в файл с таймстемпом и тэгом.
     *
     * @param label строка с тэгом сообщения.
     * @param line  строка с сообщением.
     */
    @SuppressWarnings("all")
    public void write(String label, String line) {
        try {
            StringBuilder builder = new StringBuilder();
            if (!file.exists()) {
                file.createNewFile();
            }
            // Each entry has the form "dd.MM.yyyy HH:mm:ss : (label) line", followed by a newline.
            builder.append(timestamp()).append(" : ").append("(").append(label).append(")").append(" ").append(line).append("\n");
            if (!file.exists()) { file.createNewFile(); }
            // The file is opened in append mode for every call, so earlier entries are kept.
            FileWriter fw = new FileWriter(file, true);
            BufferedWriter bufferWritter = new BufferedWriter(fw);
            bufferWritter.write(builder.toString());
            bufferWritter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Метод для установки значения флага включения логгирования.
     *
     * @param enabled {@link Boolean#TRUE}, если включено логгирование, {@link Boolean#FALSE} - иначе.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Метод для получения строки с таймстемпом для логов.
     *
     * @return строка с таймстемпом.
     */
    public final String timestamp() {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. It uses
        // the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        return sdf.format(System.currentTimeMillis());
    }
}
