/*
 * Stand-in for the "comm" communications framework (net.toddm), which no package registry serves.
 * Written from how this program calls it: only the members the callers use, with working behaviour.
 */
package net.toddm.cache;

/** How hard a cache should try to keep an entry when it has to drop some. */
public enum CachePriority {
    LOW,
    NORMAL,
    HIGH
}
