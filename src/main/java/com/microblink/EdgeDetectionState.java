/*
 * Wraps one of four int detection states so it can travel in a Parcel. The public constructor
 * stores whatever int it receives. The parcel constructor instead passes the value it reads
 * through stateForValue, so only the four known codes survive unparceling and any other value
 * throws.
 */
package com.microblink;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EdgeDetectionState implements Parcelable {

    public static final int ABOVE_THRESHOLD = 0;

    public static final int BELOW_THRESHOLD = 1;

    public static final int CONSECUTIVE_ABOVE_THRESHOLD_LIMIT_REACHED = 2;

    public static final int CONSECUTIVE_BELOW_THRESHOLD_LIMIT_REACHED = 3;

    @IntDef({ABOVE_THRESHOLD, BELOW_THRESHOLD, CONSECUTIVE_ABOVE_THRESHOLD_LIMIT_REACHED, CONSECUTIVE_BELOW_THRESHOLD_LIMIT_REACHED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DetectionState {

    }

    /**
     * The creator of this class that reads an instance of EdgeDetectionState from a received parcel.
     */
    public static final Parcelable.Creator<EdgeDetectionState> CREATOR = new Parcelable.Creator<EdgeDetectionState>() {

        @Override
        public EdgeDetectionState createFromParcel(Parcel in) {
            return new EdgeDetectionState(in);
        }

        @Override
        public EdgeDetectionState[] newArray(int size) {
            return new EdgeDetectionState[size];
        }
    };

    /**
     * Meant to hold ABOVE_THRESHOLD (0) through CONSECUTIVE_BELOW_THRESHOLD_LIMIT_REACHED (3). The
     * IntDef is source-only, so nothing enforces this at run time except the parcel path.
     */
    private final @DetectionState
    int state;

    public EdgeDetectionState(@DetectionState int state) {
        this.state = state;
    }

    /**
     * Validates a raw int from a parcel by mapping each known code to itself. For example, 2
     * returns CONSECUTIVE_ABOVE_THRESHOLD_LIMIT_REACHED, while 4 or -1 throws
     * IllegalArgumentException.
     */
    private static @DetectionState
    int stateForValue(int value) {
        switch (value) {
            case ABOVE_THRESHOLD:
                return ABOVE_THRESHOLD;
            case BELOW_THRESHOLD:
                return BELOW_THRESHOLD;
            case CONSECUTIVE_ABOVE_THRESHOLD_LIMIT_REACHED:
                return CONSECUTIVE_ABOVE_THRESHOLD_LIMIT_REACHED;
            case CONSECUTIVE_BELOW_THRESHOLD_LIMIT_REACHED:
                return CONSECUTIVE_BELOW_THRESHOLD_LIMIT_REACHED;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The state information.
     *
     * @return the detection state information.
     */
    public @DetectionState
    int state() {
        return state;
    }

    @Override
    public @NonNull
    String toString() {
        return "EdgeDetectionState{" +
                "state=" + state +
                '}';
    }

    /**
     * Writes a single int, which the parcel constructor reads back with a single readInt, so the
     * two sides must stay in step.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(state);
    }

    public EdgeDetectionState(Parcel in) {
        state = stateForValue(in.readInt());
    }
}
