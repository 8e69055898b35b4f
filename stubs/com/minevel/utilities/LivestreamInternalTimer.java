// Stand-in for the video player SDK's live stream clock (the SDK is not served by any registry): the
// playing time of a stream that has no duration, in milliseconds.
package com.minevel.utilities;

import android.os.SystemClock;

public final class LivestreamInternalTimer {
    public static final LivestreamInternalTimer INSTANCE = new LivestreamInternalTimer();

    private long elapsed;
    private long runningSince = -1;

    public synchronized void start() {
        if (runningSince < 0) {
            runningSince = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void start(int initialTime) {
        elapsed = initialTime;
        runningSince = -1;
        start();
    }

    public synchronized void stop() {
        if (runningSince >= 0) {
            elapsed += SystemClock.elapsedRealtime() - runningSince;
            runningSince = -1;
        }
    }

    public synchronized void reset() {
        elapsed = 0;
        runningSince = -1;
    }

    public synchronized long getCurrentTime() {
        return elapsed + (runningSince >= 0 ? SystemClock.elapsedRealtime() - runningSince : 0);
    }
}
