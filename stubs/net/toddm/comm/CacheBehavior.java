/*
 * Stand-in for the "comm" communications framework (net.toddm), which no package registry serves.
 * Written from how this program calls it: only the members the callers use, with working behaviour.
 */
package net.toddm.comm;

/** What the CommManager does with the cache for one piece of work. */
public enum CacheBehavior {
    /** Cache the response; a cached response that has not expired is used instead of the network. */
    NORMAL,
    /** Neither read nor write the cache. */
    DO_NOT_CACHE,
    /** Only answer from the cache; never go to the network. */
    GET_ONLY_FROM_CACHE,
    /** Cache as the server directs through Cache-Control (max-age, no-cache, no-store). */
    SERVER_DIRECTED_CACHE
}
