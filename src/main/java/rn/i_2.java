/*
 * Before each request is sent, adds a set of default headers to it, taking them from the request
 * parameter "http.default-headers" when present and otherwise from the collection given at
 * construction.
 */
package rn;

import cz.msebera.android.httpclient.HttpException;
import cz.msebera.android.httpclient.annotation.ThreadingBehavior;

import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.HttpRequestInterceptor;

import java.io.IOException;
import java.util.Collection;

/**
 * Request interceptor that adds default headers to every request
 * except CONNECT requests.
 */
@cz.msebera.android.httpclient.annotation.Contract(threading = ThreadingBehavior.IMMUTABLE_CONDITIONAL)
public class i_2 implements HttpRequestInterceptor {

    /**
     * May be null, as the no-argument constructor leaves it, in which case only the request
     * parameter can supply headers.
     */
    public final Collection<? extends cz.msebera.android.httpclient.Header> c;

    /**
     * @param defaultHeaders the collection of default headers, or <code>null</code>
     */
    public i_2(final Collection<? extends cz.msebera.android.httpclient.Header> defaultHeaders) {
        super();
        this.c = defaultHeaders;
    }

    public i_2() {
        this(null);
    }

    @Override
    public void process(final HttpRequest request, final cz.msebera.android.httpclient.protocol.HttpContext context)
            throws HttpException, IOException {
        cz.msebera.android.httpclient.util.Args.notNull(request, "HTTP request");

        // The method name is compared case-insensitively, so "connect" is skipped as well.
        if (request.getRequestLine().getMethod().equalsIgnoreCase("CONNECT")) {
            return;
        }

        // Headers from the request parameters take precedence over the configured ones
        Collection<? extends cz.msebera.android.httpclient.Header> defHeaders = (Collection<? extends cz.msebera.android.httpclient.Header>)
            request.getParams().getParameter("http.default-headers");
        // A non-null parameter collection replaces c entirely, even when it is empty: a parameter
        // holding zero headers means nothing is added.
        if (defHeaders == null) {
            defHeaders = this.c;
        }
        if (defHeaders != null) {
            for (final cz.msebera.android.httpclient.Header defHeader : defHeaders) {
                // addHeader appends, so a header already on the request with the same name is kept
                // and a second one is added beside it.
                request.addHeader(defHeader);
            }
        }

    }

}
