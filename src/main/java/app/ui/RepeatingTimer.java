/*
 * Delays a callback through a Handler: each scheduleNext call replaces any pending message with
 * one delivered after the current interval and bumps count, and on delivery running clears and the
 * listener gets that count. Nothing posts again on delivery, so every further tick needs another
 * scheduleNext call.
 */
package app.ui;

import android.os.Handler;
import android.os.Message;

public class RepeatingTimer {
    public boolean running;
    public long interval;
    /**
     * Counts scheduled ticks, not delivered ones; after reset, one scheduleNext makes the listener
     * receive 1.
     */
    public int count;
    public TickListener listener;
    public Handler handler;
    public long defaultInterval;
    /**
     * Tags this timer's messages, so stop, scheduleNext and isReady touch only its own pending
     * tick.
     */
    public int messageId;

    public interface TickListener {
        void onTick(int count);
    }

    public RepeatingTimer(int id, long i) {
        System.currentTimeMillis();
        this.init(id, i, null);
    }

    public RepeatingTimer(long i, TickListener tickListener) {
        System.currentTimeMillis();
        this.init(0, i, tickListener);
    }

    public RepeatingTimer(int id, long i, TickListener tickListener) {
        System.currentTimeMillis();
        this.init(id, i, tickListener);
    }

    public void stop() {
      this.running = false;
      this.handler.removeMessages(this.messageId);
    }

    public boolean isRunning() {
      return this.running;
    }

    // Cancels any pending tick, posts the next one after the current interval and counts it.
    public void scheduleNext() {
        // running stays true until the posted message is handled.
        this.running = true;
        // Removing first keeps at most one tick pending: two quick calls give one callback, timed
        // from the second.
        this.handler.removeMessages(this.messageId);
        this.handler.sendEmptyMessageDelayed(this.messageId, interval);
        this.count++;

    }

    public int getCount() {
        return this.count;
    }

    public void setInterval(long i) {
        this.interval = i;
    }

    public void reset() {
        this.count = 0;
        // Restores the construction interval, undoing setInterval, setPeriod and setDelay.
        this.interval = this.defaultInterval;
    }

    public final void init(int id, long i, TickListener tickListener) {
      this.count = 0;
      this.messageId = id;
      this.running = false;
      this.interval = i;
      this.defaultInterval = i;
      this.listener = tickListener;
      // With no Looper argument the Handler binds to the calling thread's Looper, so init needs a
      // thread that has one, and ticks arrive there.
      this.handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
          running = false;
          if (listener != null) listener.onTick(count);
        }
      };
    }

    public void setListener(TickListener tickListener) {
        listener = tickListener;
    }

    /**
     * Ready once the last scheduled tick has run.
     */
    public boolean isReady() {
        return !this.handler.hasMessages(this.messageId);
    }

    public boolean canSchedule() {
        return isReady();
    }

    public void schedule() {
        scheduleNext();
    }

    public void setPeriod(int period) {
        setInterval(period);
    }

    public void setDelay(int delay) {
        setInterval(delay);
    }
}
