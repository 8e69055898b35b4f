/*
 * Describes one outgoing network call. The constructor fixes its method, content type, auth type,
 * idempotency, priority and caching settings. The URL, form-encoded body, headers and a lazily
 * created context map are filled in afterwards. populateURL picks between query string and body
 * according to the method, and the getters expose the result to the code that sends the request.
 */
package com.melmetro.fetchers.network;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.toddm.cache.CachePriority;
import net.toddm.comm.CacheBehavior;
import net.toddm.comm.CommException;
import net.toddm.comm.Priority;
import net.toddm.comm.Request;

import org.apache.http.NameValuePair;

/**
 * This represents a request that is meant to go out over the network.
 */

public class NetworkRequest {

    /**
     * Not final because populateURL overwrites it with the string of the built URI.
     */
    public String urlString;
    public final Request.RequestMethod requestMethod;
    public final String contentType;
    public boolean ignoreRequestHeaders = false;
    public String requestPath;
    /**
     * Form-encoded body built by setBody; it stays null until setBody receives a non-null list.
     */
    private String postBody = null;
    /**
     * Null until setRequestWorkId is called from within this package.
     */
    private Integer requestWorkId = null;
    /**
     * Created on the first addHeader call, so getHeaders returns null when no header was ever
     * added.
     */
    HashMap<String, String> headers;
    private Map<String, Object> localContext;
    public final int authType;
    public final boolean isIdempotent;
    public final Priority.StartingPriority requestPriority;
    public final CachePriority cachingPriority;
    public final CacheBehavior cachingBehavior;

    /**
     * Defaults to true; subclasses and classes in this package can change it.
     */
    protected boolean isAuthenticated = true;

    public NetworkRequest(String urlString, Request.RequestMethod requestMethod,
            String contentType, int authType, boolean isIdempotent,
            Priority.StartingPriority requestPriority, CachePriority cachingPriority,
            CacheBehavior cachingBehavior) {

        this.urlString = urlString;
        this.requestMethod = requestMethod;
        this.contentType = contentType;
        this.authType = authType;
        this.isIdempotent = isIdempotent;
        this.requestPriority = requestPriority;
        this.cachingPriority = cachingPriority;
        this.cachingBehavior = cachingBehavior;
    }

    public boolean isAuthenticated() {
        return isAuthenticated;
    }

    public String getPostBodyAsText() {
        return postBody;
    }

    /**
     * Yields null rather than an empty array when the body is null or empty, for example after
     * setBody was given an empty list.
     */
    public byte[] getPostBodyAsBytes() {
        byte[] bodyBytes = null;
        if (!TextUtils.isEmpty(postBody)) {
            try {
                bodyBytes = postBody.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 support is guaranteed by Java, so this only turns the checked exception
                // into a CommException.
                throw new CommException(e);
            }
        }
        return bodyBytes;
    }

    public Integer getRequestWorkId() {
        return requestWorkId;
    }

    void setRequestWorkId(int workId) {
        requestWorkId = workId;
    }

    // For POST the params become the body, otherwise they are appended as query parameters
    public void populateURL(Uri.Builder fetchURIBuilder, ArrayList<NameValuePair> getParams) {
        try {
            // POST keeps the URI without parameters and moves them into the body; other methods
            // append each pair as a query parameter, so GET with a=1 ends in ?a=1.
            if (Request.RequestMethod.POST.equals(requestMethod)) {
                urlString = fetchURIBuilder.toString();
                setBody(getParams);
            } else {
                for (NameValuePair param : getParams) {
                    fetchURIBuilder.appendQueryParameter(param.getName(), param.getValue());
                }
                urlString = fetchURIBuilder.toString();
            }
        } catch (UnsupportedEncodingException e) {
            throw new CommException(e);
        }
    }

    /**
     * Joins the pairs as URL-encoded name=value with & between them, so a="x y" and b="1" give
     * "a=x+y&b=1". A null list leaves any earlier body unchanged, and an empty list gives an empty
     * body.
     */
    public void setBody(ArrayList<NameValuePair> postParams) throws UnsupportedEncodingException {
        if (postParams != null) {
            StringBuilder builder = new StringBuilder();
            boolean first = true;

            for (NameValuePair nvp : postParams) {
                if (first) {
                    first = false;
                } else {
                    builder.append("&");
                }

                builder.append(URLEncoder.encode(nvp.getName(), "UTF-8"));
                builder.append("=");
                builder.append(URLEncoder.encode(nvp.getValue(), "UTF-8"));
            }
            postBody = builder.toString();
        }
    }

    public void addHeader(String key, String value) {
        if (key != null) {
            if (headers == null) {
                headers = new HashMap<String, String>();
            }

            // A null value is stored as an empty string so the map holds no null values; a
            // repeated key replaces the earlier value.
            if (value == null) {
                value = "";
            }

            headers.put(key, value);
        }
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public Map<String, Object> getLocalContext() {
        // Created on first access, so callers can always put entries into the returned map.
        if (localContext == null) {
            localContext = new HashMap<String, Object>();
        }
        return localContext;
    }
}
