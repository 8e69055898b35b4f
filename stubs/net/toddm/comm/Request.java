/*
 * Stand-in for the "comm" communications framework (net.toddm), which no package registry serves.
 * Written from how this program calls it: only the members the callers use, with working behaviour.
 */
package net.toddm.comm;

import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request. Its id is derived from method, URI and body, so the same request made twice
 * has the same id: the id keys the cache and finds work that is already queued.
 */
public class Request {

    public enum RequestMethod {
        GET,
        POST,
        PUT,
        DELETE,
        HEAD
    }

    private final URI uri;
    private final RequestMethod method;
    private final byte[] postData;
    private final Map<String, String> headers;
    private final boolean isIdempotent;
    private final int id;
    private volatile int retryCountFromResponse = 0;
    private volatile int retryCountFromFailure = 0;

    public Request(URI uri, RequestMethod method, byte[] postData, Map<String, String> headers, boolean isIdempotent) {
        if (uri == null) {
            throw new IllegalArgumentException("'uri' can not be NULL");
        }
        if (method == null) {
            throw new IllegalArgumentException("'method' can not be NULL");
        }
        this.uri = uri;
        this.method = method;
        this.postData = postData;
        this.headers = (headers == null) ? new HashMap<String, String>() : new HashMap<String, String>(headers);
        this.isIdempotent = isIdempotent;
        int hash = 17;
        hash = 31 * hash + uri.toString().hashCode();
        hash = 31 * hash + method.name().hashCode();
        hash = 31 * hash + Arrays.hashCode(postData);
        this.id = hash;
    }

    public int getId() {
        return id;
    }

    public URI getUri() {
        return uri;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public byte[] getPostData() {
        return postData;
    }

    /** The live header map: changes made here are sent when the request is (re)sent. */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public boolean isIdempotent() {
        return isIdempotent;
    }

    /** How many times this request was sent again because of its response (401, 503, ...). */
    public int getRetryCountFromResponse() {
        return retryCountFromResponse;
    }

    /** How many times this request was sent again because it failed without a response. */
    public int getRetryCountFromFailure() {
        return retryCountFromFailure;
    }

    void incrementRetryCountFromResponse() {
        retryCountFromResponse++;
    }

    void incrementRetryCountFromFailure() {
        retryCountFromFailure++;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Request)) {
            return false;
        }
        Request that = (Request) other;
        return id == that.id && method == that.method && uri.equals(that.uri) && Arrays.equals(postData, that.postData);
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return method + " " + uri + " [id:" + id + "]";
    }
}
