package com.microblink.internal.services.summary;

/**
 * Timer contract; duration is meaningful only after start then stop.
 */
public interface StatsTimer {

    /**
     * Returns the duration of this stats.
     *
     * @return duration
     */
    long duration();

    void start();

    void stop();
}
