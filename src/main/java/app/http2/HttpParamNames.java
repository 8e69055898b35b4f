/*
 * Defines string keys for legacy HTTP client parameters: redirect handling and limits,
 * authentication, cookie policy, virtual and default host, default headers, the connection manager
 * factory class and its timeout. It holds only constants, so implementing or extending it brings
 * these names into scope.
 */
package app.http2;

@Deprecated
public interface HttpParamNames {
    
    public static final String FACTORY_CLASS_NAME = "http.connection-manager.factory-class-name";
    
    public static final String HANDLE_REDIRECTS = "http.protocol.handle-redirects";
    public static final String REJECT_RELATIVE_REDIRECT = "http.protocol.reject-relative-redirect";
    public static final String MAX_REDIRECTS = "http.protocol.max-redirects";
    public static final String ALLOW_CIRCULAR_REDIRECTS = "http.protocol.allow-circular-redirects";
    public static final String HANDLE_AUTHENTICATION = "http.protocol.handle-authentication";
    public static final String COOKIE_POLICY = "http.protocol.cookie-policy";
    public static final String VIRTUAL_HOST = "http.virtual-host";
    public static final String DEFAULT_HEADERS = "http.default-headers";
    public static final String DEFAULT_HOST = "http.default-host";

    /**
     * Unlike the other keys, this constant is named in lower camel case, so it must be referenced
     * exactly as connManagerTimeout.
     */
    public static final String connManagerTimeout = "http.conn-manager.timeout";
}
