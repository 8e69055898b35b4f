/*
 * Stand-in for the "comm" communications framework (net.toddm), which no package registry serves.
 * Written from how this program calls it: only the members the callers use, with working behaviour.
 */
package net.toddm.comm;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The answer to a request: status code, headers (names compared without case) and body bytes. */
public class Response implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int responseCode;
    private final Map<String, List<String>> headers;
    private final byte[] responseBytes;
    private final int requestId;
    private final long responseTimeMilliseconds;
    private final boolean fromCache;

    public Response(int responseCode, Map<String, List<String>> headers, byte[] responseBytes, int requestId) {
        this(responseCode, headers, responseBytes, requestId, 0, false);
    }

    public Response(int responseCode, Map<String, List<String>> headers, byte[] responseBytes, int requestId,
                    long responseTimeMilliseconds, boolean fromCache) {
        this.responseCode = responseCode;
        this.headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
        if (headers != null) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                // HttpURLConnection reports the status line under a null key; it is not a header.
                if (entry.getKey() != null) {
                    this.headers.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
                }
            }
        }
        this.responseBytes = responseBytes;
        this.requestId = requestId;
        this.responseTimeMilliseconds = responseTimeMilliseconds;
        this.fromCache = fromCache;
    }

    /** The same response as the cache hands it out again. */
    Response asCached() {
        return fromCache ? this : new Response(responseCode, headers, responseBytes, requestId, responseTimeMilliseconds, true);
    }

    /** True when this response came from the cache rather than the network. */
    public boolean isFromCache() {
        return fromCache;
    }

    /** How long the network round trip took, from sending the request to the end of the body. */
    public long getResponseTimeMilliseconds() {
        return responseTimeMilliseconds;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /** 2xx and 304 (not modified: the cached body stands) count as success. */
    public boolean isSuccessful() {
        return (responseCode >= 200 && responseCode < 300) || responseCode == 304;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    /** First value of the named header, or null. */
    public String getHeader(String name) {
        List<String> values = headers.get(name);
        return (values == null || values.isEmpty()) ? null : values.get(0);
    }

    public byte[] getResponseBytes() {
        return responseBytes;
    }

    /** The body as UTF-8 text, or null when there is none. */
    public String getResponseBody() {
        return (responseBytes == null) ? null : new String(responseBytes, StandardCharsets.UTF_8);
    }

    public int getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return "Response[" + responseCode + "] for request " + requestId;
    }
}
