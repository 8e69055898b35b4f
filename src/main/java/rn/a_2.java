package rn;

/**
 * Interface defining commonly used context attributes.
 *
 */
@Deprecated
public interface a_2 {

    /**
     * A context attribute for the actual route to use for the request execution,
     * if applicable.
     */
    public static final String a = "http.route";

    /**
     * A context attribute for the scheme registry to use, if applicable.
     */
    public static final String b = "http.scheme-registry";

    /**
     * A context attribute for the cookie-spec registry to use, if applicable.
     */
    public static final String c = "http.cookiespec-registry";

    /**
     * A context attribute for the cookie specification to use, if applicable.
     */
    public static final String d = "http.cookie-spec";

    /**
     * A context attribute for the cookie origin to use, if applicable.
     */
    public static final String e = "http.cookie-origin";

    /**
     * A context attribute for the cookie store to use, if applicable.
     */
    public static final String f = "http.cookie-store";

    /**
     * A context attribute for the credentials provider to use, if applicable.
     */
    public static final String g = "http.auth.credentials-provider";

    /**
     * A context attribute for the auth cache to use, if applicable.
     */
    public static final String h = "http.auth.auth-cache";

    /**
     * A context attribute for the target authentication state to use, if applicable.
     */
    public static final String i = "http.auth.target-scope";

    /**
     * A context attribute for the proxy authentication state to use, if applicable.
     */
    public static final String j = "http.auth.proxy-scope";

    /**
     * A context attribute for the auth scheme preferred by the client.
     */
    public static final String k = "http.auth.scheme-pref";

    /**
     * A context attribute for the user token preferred by the client.
     */
    public static final String l = "http.user-token";

    /**
     * A context attribute for the authentication scheme registry.
     */
    public static final String m = "http.authscheme-registry";

    /**
     * A context attribute for the socket factory registry to use, if applicable.
     */
    public static final String n = "http.socket-factory-registry";

    /**
     * A context attribute for the request configuration.
     *
     */
    public static final String o = "http.request-config";

}
