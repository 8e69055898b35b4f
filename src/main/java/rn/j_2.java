package rn;

import cz.msebera.android.httpclient.HttpException;
import cz.msebera.android.httpclient.HttpVersion;
import cz.msebera.android.httpclient.ProtocolVersion;
import cz.msebera.android.httpclient.annotation.ThreadingBehavior;

import hn.r_2;
import hn.t_2;

import java.io.IOException;

/**
 * Request interceptor that implements the <code>Expect</code> semantics
 * of the <code>100-continue</code> handshake for enclosing entity
 * requests when the request configuration enables it.
 *
 */
@in.a_2(threading = ThreadingBehavior.IMMUTABLE)
public class j_2 implements t_2 {

    public j_2() {
        super();
    }

    @Override
    public void a(final r_2 request, final to.g_2 context)
            throws HttpException, IOException {

        vo.a_2.j(request, "HTTP request");
        // An Expect header already on the request is never changed or duplicated.
        if (!request.containsHeader("Expect")) {
            // Requests of any other type never get the header.
            if (request instanceof hn.n_2) {
                // Do not send the expect header if request body is known to be empty
                ProtocolVersion ver = request.getRequestLine().getProtocolVersion();
                hn.m_2 entity = ((hn.n_2) request).getEntity();
                // Only a zero length skips the header. An unknown length, such as -1, still
                // qualifies, and so does a nonempty body.
                if (entity != null && entity.getContentLength() != 0 && !ver.j(HttpVersion.h)) {
                    if (c_2.k(context).x().s()) {
                        request.addHeader("Expect", "100-continue");
                    }
                }
            }
        }
    }

}
