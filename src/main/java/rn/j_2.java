package rn;

import cz.msebera.android.httpclient.HttpException;
import cz.msebera.android.httpclient.HttpVersion;
import cz.msebera.android.httpclient.ProtocolVersion;
import cz.msebera.android.httpclient.annotation.ThreadingBehavior;

import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.HttpRequestInterceptor;

import java.io.IOException;

/**
 * Request interceptor that implements the <code>Expect</code> semantics
 * of the <code>100-continue</code> handshake for enclosing entity
 * requests when the request configuration enables it.
 *
 */
@cz.msebera.android.httpclient.annotation.Contract(threading = ThreadingBehavior.IMMUTABLE)
public class j_2 implements HttpRequestInterceptor {

    public j_2() {
        super();
    }

    @Override
    public void process(final HttpRequest request, final cz.msebera.android.httpclient.protocol.HttpContext context)
            throws HttpException, IOException {

        cz.msebera.android.httpclient.util.Args.notNull(request, "HTTP request");
        // An Expect header already on the request is never changed or duplicated.
        if (!request.containsHeader("Expect")) {
            // Requests of any other type never get the header.
            if (request instanceof cz.msebera.android.httpclient.HttpEntityEnclosingRequest) {
                // Do not send the expect header if request body is known to be empty
                ProtocolVersion ver = request.getRequestLine().getProtocolVersion();
                cz.msebera.android.httpclient.HttpEntity entity = ((cz.msebera.android.httpclient.HttpEntityEnclosingRequest) request).getEntity();
                // Only a zero length skips the header. An unknown length, such as -1, still
                // qualifies, and so does a nonempty body.
                if (entity != null && entity.getContentLength() != 0 && !ver.lessEquals(HttpVersion.HTTP_1_0)) {
                    if (cz.msebera.android.httpclient.client.protocol.HttpClientContext.adapt(context).getRequestConfig().isExpectContinueEnabled()) {
                        request.addHeader("Expect", "100-continue");
                    }
                }
            }
        }
    }

}
