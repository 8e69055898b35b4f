package com.melmetro.logging;

/** Enum definitions for logging areas */
public enum Area {

    /** General Kicks output */
    KICKS(1L << 1),

    /** Redeem specific output */
    REDEEM(1L << 2),

    /** Communications */
    COMM(1L << 3),

    /** Persistent storage */
    STORAGE(1L << 4),

    /** UI */
    UI(1L << 5),

    /** Walk-in */
    WALKIN(1L << 6),

    /** Scan */
    SCAN(1L << 7),

    /** Presence */
    PRESENCE(1L << 8),

    /** User account */
    USER_ACCOUNT(1L << 9),

    /** App launch */
    APP_LAUNCH(1L << 10),

    /** Crashlytics */
    CRASHLYTICS(1L << 11),

    /** Analytics */
    ANALYTIC(1L << 12),

    /** Test area. */
    @Deprecated
    TEST(1L << 62),

    /** Covers all areas. */
    ALL(Long.MAX_VALUE);

    /**
     * Determines if one or more areas overlap with each other.
     *
     * @param area1 the first area
     * @param area2 the second area
     * @return true if one or more areas overlap with each other, false otherwise
     */
    public static boolean areasOverlap(long area1, long area2) {
        // Non-zero when any bit is shared, e.g. KICKS (2) and ALL give 2, so they overlap.
        return (area1 & area2) != 0;
    }

    /**
     * Convert the bitwise mask into a string form (at least partially enumerating the areas included).
     *
     * @param areas the area to convert to a string
     * @return the string form
     */
    public static String toString(long areas) {

        // Every area whose bits are all present is listed, including ALL itself, so ALL's mask
        // yields every name joined by '|'.
        StringBuilder builder = new StringBuilder("");
        for (Area a : Area.values()) {
            // A full-bit match is required, so ALL (every bit but the sign) is named only when the
            // mask holds all of them; TEST, bit 62, is inside ALL.
            if ((areas & a.getValue()) == a.getValue()) {
                if (builder.length() > 0) {
                    builder.append('|');
                }
                builder.append(a.name());
            }
        }
        return builder.toString();
    }

    /**
     * Get numeric value.
     * @return numeric value
     */
    public long getValue() {
        return value;
    }

    /**
     * Enumeration private constructor
     *
     * @param value the numeric value to assign
     */
    private Area(long value) {
        this.value = value;
    }

    /** Internal numeric storage */
    private long value;
}
