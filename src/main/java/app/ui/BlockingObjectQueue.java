package app.ui;

import java.util.concurrent.BlockingQueue;

/**
 * Blocking object queue.
 * @param <E> Type of object in the queue
 */
public interface BlockingObjectQueue<E> extends BlockingQueue<E>, ObjectQueue<E> {
}
