/*
 * Starts, cancels and queries AsyncTasks. The two start methods run the task on the given executor
 * or on the shared thread pool through AsyncTaskInstrumentation.executeOnExecutor. Every
 * Void-returning method returns null.
 */
package com.melmetro.app.util;

import android.os.AsyncTask;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.concurrent.Executor;

@Instrumented
public class AsyncTaskUtils {

    public static Void executeOnDefaultExecutor(AsyncTask task) {
        if (!(task instanceof AsyncTask)) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            AsyncTaskInstrumentation.executeOnExecutor(task, AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return null;
    }

    public static Void executeOnExecutor(AsyncTask task, Executor executor) {
        if (!(task instanceof AsyncTask)) {
            task.executeOnExecutor(executor);
        } else {
            AsyncTaskInstrumentation.executeOnExecutor(task, executor);
        }
        return null;
    }

    /**
     * Cancelling only sets the flag and, if allowed, interrupts the worker; the task still has to
     * check isCancelled to stop early.
     */
    public static Void cancelTask(AsyncTask task, boolean mayInterruptIfRunning) {
        task.cancel(mayInterruptIfRunning);
        return null;
    }

    public static boolean isTaskCancelled(AsyncTask task) {
        return task.isCancelled();
    }
}
