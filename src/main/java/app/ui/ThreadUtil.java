/*
 * Hands each task to one cached thread pool shared by the process, which reuses idle threads and
 * creates new ones as needed.
 */
package app.ui;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a shared pool thread.
 */
public final class ThreadUtil {
    public static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        POOL.execute(task);
    }
}
