package com.microblink.version;

import androidx.annotation.NonNull;

/**
 * A dotted version number such as "1.8.2"; missing parts count as zero, so "1.8" equals "1.8.0".
 */
public class Version implements Comparable<Version> {

    @NonNull
    private final int[] parts;

    public Version(@NonNull String version) {
        final String[] split = version.trim().split("\\.");
        parts = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            parts[i] = Integer.parseInt(split[i].trim());
        }
    }

    @Override
    public int compareTo(@NonNull Version other) {
        final int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            final int mine = i < parts.length ? parts[i] : 0;
            final int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs) {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }

    public boolean isGreaterThan(@NonNull Version other) {
        return compareTo(other) > 0;
    }

    public boolean isGreaterOrEqual(@NonNull Version other) {
        return compareTo(other) >= 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Version && compareTo((Version) o) == 0;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        int last = parts.length - 1;
        while (last >= 0 && parts[last] == 0) last--;
        for (int i = 0; i <= last; i++) hash = 31 * hash + parts[i];
        return hash;
    }

    @NonNull
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) builder.append('.');
            builder.append(parts[i]);
        }
        return builder.toString();
    }
}
