/*
 * Supplies fixed request options to CommManager through MapConfigurationProvider: at most three
 * redirects, a 5 s connect timeout and a 30 s read timeout. Certificate checking stays on and
 * HttpURLConnection's built-in redirection is turned off.
 */
package app.fetch;

import java.util.HashMap;
import java.util.Map;

import net.toddm.comm.MapConfigurationProvider;

public class RequestConfig extends MapConfigurationProvider {

    /**
     * A static mutable map, filled once in the static block and handed to every instance's
     * superclass constructor.
     */
    public static final Map<String, Object> DEFAULT_OPTIONS = new HashMap<String, Object>();

    public static final int AVAILABLE_PROCESSORS = Runtime.getRuntime().availableProcessors();
    /**
     * One more than the core count; for example, 4 processors allow 5 simultaneous requests.
     */
    public static final int MAX_SIMULTANEOUS_REQUESTS = AVAILABLE_PROCESSORS + 1;

    static {
        DEFAULT_OPTIONS.put("redirect_limit", 3);
        DEFAULT_OPTIONS.put("max_simultaneous_requests", MAX_SIMULTANEOUS_REQUESTS);
        DEFAULT_OPTIONS.put("connect_timeout_milliseconds", 5000);
        DEFAULT_OPTIONS.put("read_timeout_milliseconds", 30000);

        // Certificate checking stays enabled.
        DEFAULT_OPTIONS.put("disable_ssl_cert_checking", false);
        DEFAULT_OPTIONS.put("use_built_in_http_url_connection_redirection_support", false);
    }

    public RequestConfig() {
        super(DEFAULT_OPTIONS);
    }
}
