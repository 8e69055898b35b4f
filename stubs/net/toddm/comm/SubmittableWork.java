/*
 * Stand-in for the "comm" communications framework (net.toddm), which no package registry serves.
 * Written from how this program calls it: only the members the callers use, with working behaviour.
 */
package net.toddm.comm;

import net.toddm.cache.CachePriority;

/**
 * Work that has been described but not necessarily handed to a CommManager yet; CommManager
 * enqueueWork(SubmittableWork) starts it and returns the running Work.
 */
public interface SubmittableWork {
    int getId();

    Request getRequest();

    Priority getRequestPriority();

    CachePriority getCachingPriority();

    CacheBehavior getCachingBehavior();
}
