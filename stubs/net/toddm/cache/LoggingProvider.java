/*
 * Stand-in for the "comm" communications framework (net.toddm), which no package registry serves.
 * Written from how this program calls it: only the members the callers use, with working behaviour.
 */
package net.toddm.cache;

/** Where the framework writes its own log lines; messages are String.format patterns. */
public interface LoggingProvider {
    void debug(String message, Object... args);

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void warn(Throwable throwable, String message, Object... args);

    void error(String message, Object... args);

    void error(Throwable throwable, String message, Object... args);
}
