/*
 * Static helpers that each forward to one ListeningExecutorService submit overload (a plain
 * runnable, a runnable with a fixed result, or a callable) and expose the returned future as a
 * plain Future.
 */
package com.google.common.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public final class ListeningExecutorServiceBridges {
    public static Future a(ListeningExecutorService thiz, Runnable runnable) {
        return thiz.submit(runnable);
    }

    public static Future b(ListeningExecutorService thiz, Runnable runnable, @ParametricNullness Object result) {
        return thiz.submit(runnable, result);
    }

    public static Future c(ListeningExecutorService thiz, Callable callable) {
        return thiz.submit(callable);
    }
}
