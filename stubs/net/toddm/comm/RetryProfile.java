/*
 * Stand-in for the "comm" communications framework (net.toddm), which no package registry serves.
 * Written from how this program calls it: only the members the callers use, with working behaviour.
 */
package net.toddm.comm;

/** The answer of a RetryPolicyProvider: retry or not, and after how many milliseconds. */
public class RetryProfile {
    private final boolean shouldRetry;
    private final long retryAfterMilliseconds;

    public RetryProfile(boolean shouldRetry, long retryAfterMilliseconds) {
        this.shouldRetry = shouldRetry;
        this.retryAfterMilliseconds = retryAfterMilliseconds;
    }

    public boolean shouldRetry() {
        return shouldRetry;
    }

    public long getRetryAfterMilliseconds() {
        return retryAfterMilliseconds;
    }
}
