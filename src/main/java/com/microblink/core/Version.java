package com.microblink.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A dotted version string compared part by part as numbers ("2.10" is higher than "2.9"); parts
 * that are not numbers count as zero.
 */
public final class Version {

    @NonNull
    private final String version;

    public Version(@NonNull String version) {
        this.version = version;
    }

    /**
     * True when this version is strictly higher than the other; every version is higher than a
     * missing one.
     */
    public boolean isHigherThan(@Nullable String other) {
        if (other == null || other.trim().isEmpty()) {
            return true;
        }
        return compare(other) > 0;
    }

    /**
     * True when this version is strictly lower than the other; nothing is lower than a missing one.
     */
    public boolean isLowerThan(@Nullable String other) {
        return other != null && !other.trim().isEmpty() && compare(other) < 0;
    }

    public boolean isEqual(@Nullable String other) {
        return other != null && !other.trim().isEmpty() && compare(other) == 0;
    }

    private int compare(@NonNull String other) {
        final String[] mine = version.trim().split("\\.");
        final String[] theirs = other.trim().split("\\.");
        final int length = Math.max(mine.length, theirs.length);
        for (int i = 0; i < length; i++) {
            final int a = i < mine.length ? part(mine[i]) : 0;
            final int b = i < theirs.length ? part(theirs[i]) : 0;
            if (a != b) {
                return a > b ? 1 : -1;
            }
        }
        return 0;
    }

    private static int part(@NonNull String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return version;
    }
}
