/*
 * Holds one logo-detection result, a merchant name and its score, and tells whether the score
 * clears a fixed threshold.
 */
package com.microblink.internal;

import androidx.annotation.Nullable;

import java.util.Objects;

public final class LogoResult {

    private static final float LOGO_DETECTION_CONFIDENCE_MINIMUM = 0.5f;

    @Nullable public String merchant;
    public float score;

    public LogoResult() {}

    public LogoResult(@Nullable final String merchant) {
        this.merchant = merchant;
    }

    public boolean aboveConfidenceThreshold() {
        // The comparison is strict, so a score of exactly 0.5 fails.
        return score > LOGO_DETECTION_CONFIDENCE_MINIMUM;
    }

    @Override public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final LogoResult logoResult = (LogoResult) o;
        // Equality and hashCode use only merchant; results with the same merchant but different
        // scores are equal and collapse in sets or map keys.
        return Objects.equals(merchant, logoResult.merchant);
    }

    @Override public int hashCode() {
        return Objects.hash(merchant);
    }

    @Override public String toString() {
        return "LogoResult{" +
                "merchant='" + merchant + '\'' +
                ", score=" + score +
                '}';
    }
}
