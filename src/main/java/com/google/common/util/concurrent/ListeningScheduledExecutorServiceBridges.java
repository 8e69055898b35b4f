/*
 * Static helpers that each forward one call to a ListeningScheduledExecutorService and return a
 * plain ScheduledFuture. Two of them run a runnable or callable once after a delay. The other two
 * repeat a runnable: at a fixed rate the starts of runs are spaced by the period, and with a fixed
 * delay the next run starts that long after the previous one ends.
 */
package com.google.common.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ListeningScheduledExecutorServiceBridges {
    public static ScheduledFuture a(ListeningScheduledExecutorService thiz, Runnable runnable, long delay, TimeUnit timeUnit) {
        return thiz.schedule(runnable, delay, timeUnit);
    }

    public static ScheduledFuture b(ListeningScheduledExecutorService thiz, Callable callable, long delay, TimeUnit timeUnit) {
        return thiz.schedule(callable, delay, timeUnit);
    }

    public static ScheduledFuture c(ListeningScheduledExecutorService thiz, Runnable runnable, long initialDelay, long period, TimeUnit timeUnit) {
        return thiz.scheduleAtFixedRate(runnable, initialDelay, period, timeUnit);
    }

    public static ScheduledFuture d(ListeningScheduledExecutorService thiz, Runnable runnable, long initialDelay, long delay, TimeUnit timeUnit) {
        return thiz.scheduleWithFixedDelay(runnable, initialDelay, delay, timeUnit);
    }
}
