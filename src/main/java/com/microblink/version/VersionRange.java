/*
 * Parses an interval expression into optional lower and upper Version bounds with inclusive flags,
 * or into an "any" flag for "*". contains then tests a version against those fields, and toString
 * rebuilds the same bracket and comma form from them. A bound written as "*" stays null and means
 * no limit on that side. All fields are public and mutable, so contains and toString reflect any
 * later assignment.
 */
package com.microblink.version;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

/**
 * A class for manipulating version intervals.
 */
public class VersionRange {

    /**
     * A bound is set only when the expression gives something other than "*" for that side; null
     * means unbounded.
     */
    public Version lower = null;
    public Version upper = null;

    /**
     * When true, contains accepts every version and the bound and inclusive fields are not
     * consulted.
     */
    public boolean any = false;
    public boolean lowerInclusive = true;
    public boolean upperInclusive = true;

    /**
     * Constructor that parses a version range string like [1.0,2.0] or <1.0,2.0>, or "*" for
     * any version. The exception will be thrown if expression is empty
     * or if it is formatted as invalid version range string.
     */
    public VersionRange(@NonNull String intervalExpression) {
        if (intervalExpression == null || intervalExpression.length() == 0) {
            throw new NullPointerException("Interval expression cannot be null nor empty!");
        }
        intervalExpression = intervalExpression.trim();

        if ("*".equals(intervalExpression)) {
            any = true;
        } else {
            // '[' makes the lower bound inclusive and '<' exclusive; any other opening character
            // is rejected.
            if (intervalExpression.charAt(0) == '[') {
                lowerInclusive = true;
            } else if (intervalExpression.charAt(0) == '<') {
                lowerInclusive = false;
            } else {
                throw new IllegalArgumentException("Invalid version interval: " + intervalExpression);
            }
            final int length = intervalExpression.length();
            if (intervalExpression.charAt(length - 1) == ']') {
                upperInclusive = true;
            } else if (intervalExpression.charAt(length - 1) == '>') {
                upperInclusive = false;
            } else {
                throw new IllegalArgumentException("Invalid version interval: " + intervalExpression);
            }

            // Example: "[1.0,*>" gives the inner text "1.0,*", which splits into "1.0" and "*", so
            // lower becomes 1.0 (inclusive) and upper stays null. String.split drops trailing
            // empty parts, so "[1.0,]" yields one part and is rejected below, as are "[1.0]" and
            // "[1,2,3]".
            String[] versionEnds = intervalExpression.substring(1, length - 1)
                    .split(",");
            if (versionEnds.length != 2) {
                throw new IllegalArgumentException("Invalid version interval: " + intervalExpression);
            }
            if (!"*".equals(versionEnds[0])) {
                lower = new Version(versionEnds[0]);
            }
            if (!"*".equals(versionEnds[1])) {
                upper = new Version(versionEnds[1]);
            }
        }
    }

    /**
     * Returns true if given version is within this interval.
     */
    public boolean contains(@Nullable Version version) {
        // null is treated as contained in every range
        if (version == null) {
            return true;
        } else if (any) {
            return true;
        } else {
            boolean contains = true;
            // With an exclusive lower bound the version must be strictly greater: for "<1.0,2.0]",
            // version 1.0 fails here while 2.0 passes both checks.
            if (lower != null) {
                contains &= lowerInclusive
                        ? version.isGreaterOrEqual(lower)
                        : version.isGreaterThan(lower);
            }

            // Stops before the upper comparison once the lower check has already failed.
            if (!contains) {
                return contains;
            }

            if (upper != null) {
                // The comparison runs from the bound's side, so upper.isGreaterOrEqual(version)
                // means version is at most upper.
                contains &= upperInclusive
                        ? upper.isGreaterOrEqual(version)
                        : upper.isGreaterThan(version);
            }

            return contains;
        }
    }

    /**
     * Converts this interval into an interval expression string like [1.0,2.0] or <1.0,2.0>.
     */
    @NonNull
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        if (any) {
            sb.append('*');
        } else {
            if (lowerInclusive) {
                sb.append('[');
            } else {
                sb.append('<');
            }

            // A null bound prints as "*", so parsing the output gives a null bound again.
            if (lower != null) {
                sb.append(lower.toString());
            } else {
                sb.append('*');
            }

            sb.append(',');

            if (upper != null) {
                sb.append(upper.toString());
            } else {
                sb.append('*');
            }

            if (upperInclusive) {
                sb.append(']');
            } else {
                sb.append('>');
            }
        }

        return sb.toString();
    }
}
