package rn;

/**
 * Utility class for populating the modules registered in the http context.
 *
 */
@Deprecated
public class b_2 implements a_2 {
    
    /**
     * Each setter below writes into this context under a key that matches a constant in a_2.
     */
    public final cz.msebera.android.httpclient.protocol.HttpContext p;

    /**
     * Creates a new instance of this utility class, wrapping the given
     * context.
     *
     * @param context the context to update.
     */
    public b_2(final cz.msebera.android.httpclient.protocol.HttpContext context) {
        super();
        cz.msebera.android.httpclient.util.Args.notNull(context, "HTTP context");
        this.p = context;
    }

    /**
     * Sets the authentication scheme registry to use.
     *
     * @param authSchemeRegistry authentication scheme registry.
     */
    public void a(final cz.msebera.android.httpclient.auth.AuthSchemeRegistry authSchemeRegistry) {
        // This literal must stay equal to a_2.m, or readers that look the value up through the
        // constant will not find it.
        this.p.setAttribute("http.authscheme-registry", authSchemeRegistry);
    }

    /**
     * Sets the cookie-spec registry to use.
     *
     * @param cookieSpecRegistry cookie-spec registry.
     */
    public void b(final cz.msebera.android.httpclient.cookie.CookieSpecRegistry cookieSpecRegistry) {
        // This literal must match a_2.c.
        this.p.setAttribute("http.cookiespec-registry", cookieSpecRegistry);
    }

    /**
     * Sets the cookie store to use.
     *
     * @param cookieStore cookie store.
     */
    public void c(cz.msebera.android.httpclient.client.CookieStore cookieStore) {
        // This literal must match a_2.f.
        this.p.setAttribute("http.cookie-store", cookieStore);
    }

    /**
     * Sets the default credentials provider to use.
     *
     * @param credentialsProvider credentials provider.
     */
    public void d(cz.msebera.android.httpclient.client.CredentialsProvider credentialsProvider) {
        // This literal must match a_2.g.
        this.p.setAttribute("http.auth.credentials-provider", credentialsProvider);
    }

}
