// Stand-in for the video player SDK's background worker (the SDK is not served by any registry): one thread
// that runs posted work in order.
package com.minevel.utilities;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncWorker {
    private static final AsyncWorker instance = new AsyncWorker();

    private ExecutorService executor;

    public static AsyncWorker getInstance() {
        return instance;
    }

    public synchronized void init() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public synchronized void post(Runnable work) {
        init();
        executor.execute(work);
    }

    public synchronized void stop() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
