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
    public final to.g_2 p;

    /**
     * Creates a new instance of this utility class, wrapping the given
     * context.
     *
     * @param context the context to update.
     */
    public b_2(final to.g_2 context) {
        super();
        vo.a_2.j(context, "HTTP context");
        this.p = context;
    }

    /**
     * Sets the authentication scheme registry to use.
     *
     * @param authSchemeRegistry authentication scheme registry.
     */
    public void a(final jn.f_2 authSchemeRegistry) {
        // This literal must stay equal to a_2.m, or readers that look the value up through the
        // constant will not find it.
        this.p.setAttribute("http.authscheme-registry", authSchemeRegistry);
    }

    /**
     * Sets the cookie-spec registry to use.
     *
     * @param cookieSpecRegistry cookie-spec registry.
     */
    public void b(final bo.j_2 cookieSpecRegistry) {
        // This literal must match a_2.c.
        this.p.setAttribute("http.cookiespec-registry", cookieSpecRegistry);
    }

    /**
     * Sets the cookie store to use.
     *
     * @param cookieStore cookie store.
     */
    public void c(ln.f_2 cookieStore) {
        // This literal must match a_2.f.
        this.p.setAttribute("http.cookie-store", cookieStore);
    }

    /**
     * Sets the default credentials provider to use.
     *
     * @param credentialsProvider credentials provider.
     */
    public void d(ln.g_2 credentialsProvider) {
        // This literal must match a_2.g.
        this.p.setAttribute("http.auth.credentials-provider", credentialsProvider);
    }

}
