package com.microblink.camera.util;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.microblink.util.JobExecutor;

/**
 * Stand-in for the camera library's processing queue: a named background thread with a looper;
 * jobs posted before {@link #start()} are refused with a log line.
 */
public class ProcessingQueue extends HandlerThread implements JobExecutor {

    @Nullable
    private Handler handler;

    public ProcessingQueue(@NonNull String name) {
        super(name);
    }

    @Override
    public synchronized void start() {
        super.start();
        handler = new Handler(getLooper());
    }

    @Override
    public void postJob(@NonNull Runnable runnable) {
        Handler h = handler;
        if (h == null) {
            Log.w(this, "Queue {} is not started, dropping job", getName());
            return;
        }
        h.post(runnable);
    }

    @Override
    public void postJobDelayed(@NonNull Runnable runnable, long delayMillis) {
        Handler h = handler;
        if (h == null) {
            Log.w(this, "Queue {} is not started, dropping job", getName());
            return;
        }
        h.postDelayed(runnable, delayMillis);
    }

    @Nullable
    @Override
    public Handler getHandler() {
        return handler;
    }
}
