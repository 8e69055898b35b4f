/*
 * Stand-in for the "comm" communications framework (net.toddm), which no package registry serves.
 * Written from how this program calls it: only the members the callers use, with working behaviour.
 */
package net.toddm.comm;

/**
 * Decides whether finished work is sent again. The response is null when the request failed
 * without one (see Work.getException()).
 */
public interface RetryPolicyProvider {
    RetryProfile shouldRetry(Work work, Response response);
}
