/*
 * Builds an Error for a stalled main thread. The message gives the wait in ms, the report's own
 * stack is the main thread's, and each other thread becomes a suppressed Error named after it. A
 * null map leaves only the main stack.
 */
package app.ui;

import java.util.Map;

/**
 * An application-not-responding report: the stack of the main thread at the moment it was found
 * stalled, with the stacks of the other threads as suppressed entries when those were asked for.
 */
public class AnrReport extends Error {

    public final long durationMs;

    public AnrReport(long durationMs, Thread mainThread, Map<Thread, StackTraceElement[]> others) {
        super("Main thread not responding for " + durationMs + " ms");
        this.durationMs = durationMs;
        setStackTrace(mainThread.getStackTrace());
        if (others != null) {
            for (Map.Entry<Thread, StackTraceElement[]> entry : others.entrySet()) {
                // The main thread is skipped, since its stack is already the report's own.
                if (entry.getKey() != mainThread) {
                    Error stack = new Error(entry.getKey().getName());
                    stack.setStackTrace(entry.getValue());
                    addSuppressed(stack);
                }
            }
        }
    }
}
