/*
 * Measures the time between a start() and an end() call using millisecond timestamps, and can be
 * parcelled so the two timestamps travel with it. duration() reports the difference in
 * milliseconds, and returns 0 when end has not been recorded after start.
 */
package com.microblink;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.microblink.core.internal.DateUtils;

import java.util.concurrent.TimeUnit;

public class StatsResults
        implements Parcelable {

    public static final Creator<StatsResults> CREATOR =
            new Creator<StatsResults>() {
                @Override
                public StatsResults createFromParcel(Parcel parcel) {
                    return new StatsResults(parcel);
                }

                @Override
                public StatsResults[] newArray(int i) {
                    return new StatsResults[i];
                }
            };

    private long start;
    private long end;
    /**
     * The timestamps come from nowInMilliseconds, so this unit must stay milliseconds for
     * duration() to be correct. It is not parcelled, and a parcelled copy gets this same default.
     */
    private TimeUnit unit = TimeUnit.MILLISECONDS; // default time unit

    public StatsResults() {
    }

    public StatsResults(@NonNull Parcel parcel) {
        start = parcel.readLong();
        end = parcel.readLong();
    }

    @NonNull
    public static StatsResults create() {
        return new StatsResults();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long duration() {
        // With start 1000 and end 1250, this returns 250. If end() was never called, end is 0, the
        // difference is negative, and the method returns 0.
        final long duration = end - start;
        return duration > 0L ? unit.toMillis(duration) : 0L;
    }

    public void end() {
        end = DateUtils.nowInMilliseconds();
    }

    public void start() {
        start = DateUtils.nowInMilliseconds();
    }

    @NonNull
    @Override
    public String toString() {
        return "StatsResults{" +
                "start=" + start +
                ", end=" + end +
                ", unit=" + unit +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        parcel.writeLong(start);
        parcel.writeLong(end);
    }
}
