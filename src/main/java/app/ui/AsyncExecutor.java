/*
 * Starts an AsyncTask through an executor that passes each runnable to the shared thread pool and,
 * if the pool rejects it, logs under tag and queues it on the serial executor.
 */
package app.ui;

import android.os.AsyncTask;
import androidx.annotation.NonNull;

import java.util.concurrent.RejectedExecutionException;

/**
 * 用线程池代替了AsyncTask对象的SerialExecutor队列
 */
public class AsyncExecutor {
    @SafeVarargs
    @NonNull
    public static <Params,Type extends AsyncTask<Params, ?, ?>> Type execute(
            String tag, @NonNull Type task, Params... params) {
        // executeOnExecutor returns the task itself, so the unchecked cast gives the caller back
        // its own type.
        return (Type) task.executeOnExecutor(runnable -> {
            try {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
            } catch (RejectedExecutionException e) {
                Logger.warn(tag,
                        "THREAD_POOL_EXECUTOR saturated, fall back on SERIAL_EXECUTOR which has an unbounded queue", e);
                AsyncTask.SERIAL_EXECUTOR.execute(runnable);
            }
        }, params);
    }
}
