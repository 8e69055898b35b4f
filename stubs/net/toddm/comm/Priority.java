/*
 * Stand-in for the "comm" communications framework (net.toddm), which no package registry serves.
 * Written from how this program calls it: only the members the callers use, with working behaviour.
 */
package net.toddm.comm;

/**
 * Priority of queued work. Work starts at its starting priority; the value can only be raised
 * while the work waits, so long-waiting work is not starved.
 */
public class Priority {

    /** Starting priorities; a higher value runs sooner. */
    public enum StartingPriority {
        LOW(1),
        MEDIUM(2),
        HIGH(3);

        private final int value;

        StartingPriority(int value) {
            this.value = value;
        }

        public int getPriorityValue() {
            return value;
        }
    }

    private final StartingPriority startingValue;
    private volatile int value;

    public Priority(StartingPriority startingValue) {
        if (startingValue == null) {
            throw new IllegalArgumentException("'startingValue' can not be NULL");
        }
        this.startingValue = startingValue;
        this.value = startingValue.getPriorityValue();
    }

    public StartingPriority getStartingValue() {
        return startingValue;
    }

    public int getValue() {
        return value;
    }

    /** Raises the priority by one step (starvation protection). */
    public void promote() {
        value++;
    }
}
