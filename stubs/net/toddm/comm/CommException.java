/*
 * Stand-in for the "comm" communications framework (net.toddm), which no package registry serves.
 * Written from how this program calls it: only the members the callers use, with working behaviour.
 */
package net.toddm.comm;

/** A request could not be built or carried out by the framework. */
public class CommException extends RuntimeException {
    public CommException(String message) {
        super(message);
    }

    public CommException(Throwable cause) {
        super(cause);
    }

    public CommException(String message, Throwable cause) {
        super(message, cause);
    }
}
