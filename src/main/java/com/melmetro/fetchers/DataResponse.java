package com.melmetro.fetchers;

import java.util.List;
import java.util.Map;

import net.toddm.comm.SubmittableWork;

/**
 * Result of one fetch: success flag, HTTP status, the client-side error if any, the parsed
 * payload, the response headers and the comm work that produced it.
 */
public class DataResponse extends RequestDetails {

    public boolean success;
    public int httpStatusCode;
    public ClientError clientError;
    public Object responseData;
    private final Map<String, List<String>> headers;

    public DataResponse(boolean success, int httpStatusCode, ClientError clientError, Object responseData) {
        this(success, httpStatusCode, clientError, responseData, null, null);
    }

    public DataResponse(boolean success, int httpStatusCode, ClientError clientError, Object responseData,
                        Map<String, List<String>> headers, SubmittableWork work) {
        super(work);
        this.success = success;
        this.httpStatusCode = httpStatusCode;
        this.clientError = clientError;
        this.responseData = responseData;
        this.headers = headers;
    }

    public int getStatusCode() {
        return httpStatusCode;
    }

    /** The Set-Cookie values of the response, or null when it set none. */
    public List<String> getCookies() {
        if (headers == null) {
            return null;
        }
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    @Override
    public DataResponse getDataResponse() {
        return this;
    }
}
