/*
 * Stand-in for the "comm" communications framework (net.toddm), which no package registry serves.
 * Written from how this program calls it: only the members the callers use, with working behaviour.
 */
package net.toddm.comm;

/**
 * Named settings a CommManager reads when it is created ("max_simultaneous_requests",
 * "connect_timeout_milliseconds", "read_timeout_milliseconds", "redirect_limit",
 * "use_built_in_http_url_connection_redirection_support").
 */
public interface ConfigurationProvider {

    /** The value under the key as an int, or the default when it is absent or not a number. */
    int getInt(String key, int defaultValue);

    /** The value under the key as a boolean, or the default when it is absent. */
    boolean getBoolean(String key, boolean defaultValue);
}
