/*
 * Stand-in for the "comm" communications framework (net.toddm), which no package registry serves.
 * Written from how this program calls it: only the members the callers use, with working behaviour.
 */
package net.toddm.comm;

/**
 * Told when work that another piece of work waits on has finished (for example a token refresh
 * that must come before a retry). Returning false stops the waiting work from being retried.
 */
public interface DependentWorkListener {
    boolean onDependentWorkCompleted(Work dependentWork, Work currentWork);
}
