package rn;

import cz.msebera.android.httpclient.HttpException;
import cz.msebera.android.httpclient.annotation.ThreadingBehavior;

import hn.r_2;
import hn.t_2;

import java.io.IOException;
import java.util.Collection;

/**
 * Request interceptor that adds default headers to every request
 * except CONNECT requests.
 */
@in.a_2(threading = ThreadingBehavior.IMMUTABLE_CONDITIONAL)
public class i_2 implements t_2 {

    /**
     * May be null. In that case only headers supplied through request parameters are added.
     */
    public final Collection<? extends hn.e_2> c;

    /**
     * @param defaultHeaders the collection of default headers, or <code>null</code>
     */
    public i_2(final Collection<? extends hn.e_2> defaultHeaders) {
        super();
        this.c = defaultHeaders;
    }

    public i_2() {
        // No configured default headers.
        this(null);
    }

    @Override
    public void a(final r_2 request, final to.g_2 context)
            throws HttpException, IOException {
        vo.a_2.j(request, "HTTP request");

        // CONNECT requests are left untouched. The method name is matched case-insensitively.
        if (request.getRequestLine().getMethod().equalsIgnoreCase("CONNECT")) {
            return;
        }

        // Headers from the request parameters take precedence over the configured ones
        Collection<? extends hn.e_2> defHeaders = (Collection<? extends hn.e_2>)
            request.getParams().getParameter("http.default-headers");
        // A parameter collection replaces the configured one entirely. The two are not merged.
        if (defHeaders == null) {
            defHeaders = this.c;
        }
        if (defHeaders != null) {
            for (final hn.e_2 defHeader : defHeaders) {
                request.k(defHeader);
            }
        }

    }

}
