/*
 * Buckets a Speed into a motion state by fixed thresholds.
 */
package com.melmetro.app.location;

public enum MotionState {
    STATIONARY,
    WALKING_SLOWLY,
    WALKING_FAST,
    RUNNING,
    DRIVING,
    FLYING;

    public static MotionState fromSpeed(Speed speed) {
        if (speed == null) {
            return STATIONARY;
        }
        // Null or zero gives STATIONARY; otherwise the first bound the value is under wins, so 3.0
        // passes 1.4 and 2.5 but is under 4 and gives RUNNING, and 35 or more gives FLYING.
        if (speed.value == null || speed.value.floatValue() == 0) {
            return STATIONARY;
        } else if (speed.value.floatValue() < 1.4) {
            return WALKING_SLOWLY;
        } else if (speed.value.floatValue() < 2.5) {
            return WALKING_FAST;
        } else if (speed.value.floatValue() < 4) {
            return RUNNING;
        } else if (speed.value.floatValue() < 35) {
            return DRIVING;
        }
        return FLYING;
    }
}
