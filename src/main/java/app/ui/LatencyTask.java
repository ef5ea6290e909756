package app.ui;

import android.os.AsyncTask;

/**
 * Класс для выполнения запроса к заданному серверу и получению задержки оклика.
 */

public class LatencyTask extends AsyncTask<Void, Void, Long> {

    /**
     * Интерфейс для получения результатов работы метода и отслеживания начала работы запроса.
     */
    public interface ResultCallback {
        /**
         * Метод отслеживания начала исполнения работы запроса.
         */
        void onStart();

        /**
         * Метод получения результата исполнения запроса.
         *
         * @param latency задержка оклика сервера.
         */
        void onResult(Long latency);
    }

    /**
     * Слушетель результатов работы.
     */
    public ResultCallback callback;


    /**
     * Конструктор.
     *
     * @param callback слушетель результатов работы.
     */
    public LatencyTask(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Метод, работающий в главном потоке и выполняющийся перед запуском запроса.
     * Отсылает уведомление о начале запроса.
     */
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // The callback is optional, and a null one is skipped here and in onPostExecute.
        if (callback != null) {
            callback.onStart();
        }
    }

    /**
     * Метод, работающий во фоновом потоке. Выполняет запрос к заданному серверу и
     * получает задержку оклика.
     *
     * @param voids нулевые аргументы.
     * @return задержка оклика сервера в мс.
     */
    @Override
    public Long doInBackground(Void... voids) {
        SntpClient client = new SntpClient();
        Long latency = null;
        // The time request gives up after 5000 ms. On failure or timeout, latency stays null.
        if (client.requestTime(RemoteFlags.getNtpServer(), 5000)) {
            latency = client.getRoundTripTime();
        }
        return latency;
    }

    /**
     * Метод, отдающий результат выполнения задачи в главном потоке после ее выполнения.
     *
     * @param latency задержка, полученная в ответ на запрос к серверу.
     */
    @Override
    public void onPostExecute(Long latency) {
        super.onPostExecute(latency);
        if (callback != null) {
            // Runs on the main thread. A null latency means the request failed.
            callback.onResult(latency);
        }
    }
}
