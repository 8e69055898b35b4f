/*
 * Immutable four-part version number parsed from text such as a Chrome version, ordered part by
 * part from major to tweak, and checked against optional bounds. equals, hashCode and compareTo
 * all use the same four fields, so equal versions compare as zero.
 */
package com.rallelio.sdk.internal.util;

import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SemanticVersion implements Comparable<SemanticVersion> {

    private static final String TAG = SemanticVersion.class.getSimpleName();

    /**
     * The fourth number is optional, so "1.2.3" still matches with group 4 left null.
     */
    private static final Pattern PATTERN = Pattern.compile("(\\d+).(\\d+).(\\d+).?(\\d+)?");

    private final int major;
    private final int minor;
    private final int patch;
    private final int tweak;

    public SemanticVersion(int major, int minor, int patch, int tweak) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.tweak = tweak;
    }

    /**
     * Our SemanticVersion needs to support versions without major.minor.patch.tweak,
     * only major.minor.patch. This helper will check if a version in the match is present.
     */
    private static int getIntOrDefault(final Matcher matcher, final int group) {
        // An absent optional group becomes 0, so "1.2.3" parses as 1.2.3.0.
        return matcher.group(group) != null ? Integer.parseInt(matcher.group(group)) : 0;
    }

    /**
     * Uses the first match anywhere in the string, so "Chrome/47.0.2526.27" gives 47.0.2526.27.
     * Returns null for null input, for no match, or when a part is too large for an int, which is
     * logged.
     */
    @Nullable
    public static SemanticVersion parseVersion(String version) {
        if (version == null) {
            return null;
        }

        try {
            final Matcher matcher = PATTERN.matcher(version);
            if (matcher.find() && matcher.groupCount() > 3) {
                return new SemanticVersion(
                        getIntOrDefault(matcher, 1),
                        getIntOrDefault(matcher, 2),
                        getIntOrDefault(matcher, 3),
                        getIntOrDefault(matcher, 4));
            }
        } catch (NumberFormatException | IllegalStateException e) {
            ButtonLog.warnFormat(TAG, "Could not parse semantic version: %s", version);
        }

        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final SemanticVersion version = (SemanticVersion) obj;

        return major == version.major
                && minor == version.minor
                && patch == version.patch
                && tweak == version.tweak;
    }

    @Override
    public int hashCode() {
        return Objects.hash(major, minor, patch, tweak);
    }

    /**
     * check if this semantic version is in the range of the given range in the arguments
     * if the from or to argument is null, then treat it as open-ended range.
     */
    public boolean isInRange(@Nullable SemanticVersion fromVersion, @Nullable SemanticVersion toVersion) {
        boolean isOutOfRange = fromVersion != null && compareTo(fromVersion) <= 0;
        boolean isOutOfRange2 = toVersion != null && compareTo(toVersion) >= 0;
        return !isOutOfRange && !isOutOfRange2;
    }

    @Override
    public String toString() {
        // Always prints four parts, so a parsed "1.2.3" prints as 1.2.3.0.
        return String.format(Locale.US, "%d.%d.%d.%d",
                this.major, this.minor, this.patch, this.tweak);
    }

    @Override
    public int compareTo(SemanticVersion another) {
        final int majorDelta = this.major - another.major;
        final int minorDelta = this.minor - another.minor;
        final int patchDelta = this.patch - another.patch;
        final int tweakDelta = this.tweak - another.tweak;

        if (majorDelta == 0) {
            if (minorDelta == 0) {
                if (patchDelta == 0) {
                    return tweakDelta;
                }

                return patchDelta;
            }

            return minorDelta;
        }

        return majorDelta;
    }

}
