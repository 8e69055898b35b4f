/*
 * Stand-in for android.net.http.AndroidHttpClient, which lives in Android's legacy Apache HTTP
 * library (org.apache.http.legacy) that neither the platform jar here nor any package registry
 * serves. Only what this program calls, working on Apache HttpClient 4.5.
 */
package android.net.http;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * An HTTP client with the given user agent and Android's usual timeouts (20 s to connect and for
 * each read), no automatic redirects. Close it when done.
 */
public final class AndroidHttpClient {
    private static final int SOCKET_OPERATION_TIMEOUT = 20 * 1000;

    private final CloseableHttpClient delegate;

    private AndroidHttpClient(CloseableHttpClient delegate) {
        this.delegate = delegate;
    }

    public static AndroidHttpClient newInstance(String userAgent, Context context) {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(SOCKET_OPERATION_TIMEOUT)
                .setSocketTimeout(SOCKET_OPERATION_TIMEOUT)
                .setRedirectsEnabled(false)
                .build();
        return new AndroidHttpClient(HttpClients.custom()
                .setUserAgent(userAgent)
                .setDefaultRequestConfig(config)
                .build());
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return delegate.execute(request);
    }

    public void close() {
        try {
            delegate.close();
        } catch (IOException e) {
            // Closing releases pooled connections; there is nothing left to do if that fails.
        }
    }
}
