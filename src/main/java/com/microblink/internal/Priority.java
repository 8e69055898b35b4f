package com.microblink.internal;

/**
 * Priority of a {@link PriorityRunnable}.
 */
public enum Priority {
    /**
     * Constants are listed from lowest to highest, so ordinal order follows priority.
     */
    LOW,

    MEDIUM,

    HIGH,

    IMMEDIATE,
}
