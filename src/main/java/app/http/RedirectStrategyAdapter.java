/*
 * Bridges an older RedirectHandler into the RedirectStrategy interface the client calls.
 * isRedirected asks the handler whether the response is a redirect, and getRedirect asks it for
 * the target URI and builds the follow-up request. The adapter holds only the wrapped handler, so
 * any state lives there.
 */
package app.http;

import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.ProtocolException;
import cz.msebera.android.httpclient.annotation.Contract;
import cz.msebera.android.httpclient.annotation.ThreadingBehavior;
import cz.msebera.android.httpclient.client.RedirectHandler;
import cz.msebera.android.httpclient.client.RedirectStrategy;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpHead;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.net.URI;

/**
 * Adapter to map from {@link RedirectHandler} based redirect strategy to the
 * {@link RedirectStrategy} interface.
 */
@Deprecated
@Contract(threading = ThreadingBehavior.IMMUTABLE)
public class RedirectStrategyAdapter implements RedirectStrategy {

    /**
     * Wrapped handler that every call is forwarded to; a null here fails with NullPointerException
     * at the first call.
     */
    public final RedirectHandler strategy;

    public RedirectStrategyAdapter(final RedirectHandler strategy) {
        super();
        this.strategy = strategy;
    }

    @Override
    public boolean isRedirected(
            final HttpRequest request,
            final HttpResponse response,
            final HttpContext context) throws ProtocolException {
        // The request is not consulted; the decision rests on the response and context alone.
        return this.strategy.isRedirectRequested(response, context);
    }

    @Override
    public HttpUriRequest getRedirect(
            final HttpRequest request,
            final HttpResponse response,
            final HttpContext context) throws ProtocolException {
        final URI uri = this.strategy.getLocationURI(response, context);

        // Only HEAD is kept, compared ignoring case. Every other method, for example a POST, is
        // followed with a GET to the new URI, and no request body is carried over.
        if (request.getRequestLine().getMethod().equalsIgnoreCase("HEAD")) {
            return new HttpHead(uri);
        }else {
            return new HttpGet(uri);
        }
    }

    public RedirectHandler getStrategy() {
        return strategy;
    }

}
