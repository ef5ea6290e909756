/*
 * Holds one result behind a one-shot CountDownLatch: the first setResult stores the value, opens
 * the latch and runs queued listeners through ThreadUtil.execute, and listeners added after that
 * run the same way with the stored result.
 */
package app.ui;

import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * {@link Future} that holds a single result and notifies its listeners once the result is set.
 */
public class ResultHolder<T> implements Future<T> {
    public final CountDownLatch latch = new CountDownLatch(1);
    public T result;
    public Collection<Listener<T>> listeners;

    public boolean isDone() {
        // A zero wait reports whether the latch is already open; an interrupt is swallowed and the
        // check retried.
        while (true) {
            try {
                return latch.await(0, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    public synchronized void addListener(final Listener<T> listener) {
        if (isDone()) {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    listener.accept(result);
                }
            });
        } else {
            if (listeners == null) {
                listeners = new LinkedList<>();
            }
            listeners.add(listener);
        }
    }

    public synchronized void setResult(final T value) {
        // Later calls are ignored, so a second value never replaces the first.
        if (isDone()) {
            return;
        }
        result = value;
        // The latch opens before dispatch, so a listener added afterwards takes the immediate path
        // instead of joining the list.
        latch.countDown();
        if (listeners != null) {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    for (Listener<T> listener : listeners) {
                        listener.accept(value);
                    }
                    listeners = null;
                }
            });
        }
    }
}
