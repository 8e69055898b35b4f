package com.microblink.internal.services.summary;

import com.microblink.StatsResults;

import androidx.annotation.Nullable;

/**
 * Counts frames and times a whole session plus repeated OCR passes. The average is the sum of OCR
 * durations divided by the number of starts.
 */
public final class SummaryStats implements StatsTimer {

    private int frameCount;
    private StatsResults stats;
    private long totalOcrTimings;
    private int ocrTimingCount;
    @Nullable
    private StatsResults ocrTimer;

    public SummaryStats() {
        reset();
    }

    public long averageOcrTime() {
        // Integer division; 0 when nothing has been counted. For example, 250 ms over 3 starts
        // gives 83.
        return ocrTimingCount != 0 ? totalOcrTimings / ocrTimingCount : 0;
    }

    @Override
    public long duration() {
        return stats.duration();
    }

    /**
     * Adds the current run to the total, then clears the timer.
     */
    public void endOcrTimer() {
        if (ocrTimer != null) {
            ocrTimer.end();
            totalOcrTimings += ocrTimer.duration();
        }
        ocrTimer = null;
    }

    public int frameCount() {
        return frameCount;
    }

    public void incrementFrameCount() {
        ++frameCount;
    }

    /**
     * Leaves ocrTimer unchanged, so a running OCR timer outlives a reset.
     */
    public void reset() {
        frameCount = 0;
        stats = StatsResults.create();
        ocrTimingCount = 0;
        totalOcrTimings = 0;
    }

    @Override
    public void start() {
        stats.start();
    }

    /**
     * Reuses one timer across calls and counts each start, so repeated starts before an end raise
     * the divisor.
     */
    public void startOcrTimer() {
        if (ocrTimer == null) {
            ocrTimer = new StatsResults();
        }
        ++ocrTimingCount;
        ocrTimer.start();
    }

    @Override
    public void stop() {
        stats.end();
    }

    @Override
    public String toString() {
        return "SummaryStats{" +
                "frameCount=" + frameCount +
                ", stats=" + stats +
                ", totalOcrTimings=" + totalOcrTimings +
                ", ocrTimingCount=" + ocrTimingCount +
                '}';
    }
}
