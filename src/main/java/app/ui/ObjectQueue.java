package app.ui;

import java.util.Queue;

/**
 * Object queue.
 * @param <E> Type of object in the queue
 */
public interface ObjectQueue<E> extends Queue<E> {
}
