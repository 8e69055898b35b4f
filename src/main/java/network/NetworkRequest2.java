package network;

import android.net.Uri;

import com.melmetro.app.fetchers.network.QueryParameter;
import com.melmetro.fetchers.api.RequestDomainId;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.toddm.cache.CachePriority;
import net.toddm.comm.CacheBehavior;
import net.toddm.comm.CommException;
import net.toddm.comm.Priority;
import net.toddm.comm.Request;

/**
 * One API call as it goes out over the network: its URL (built by onBuildUrl from the endpoint and
 * the request's parameters), method, form body, headers, the authentication type of its endpoint
 * and how the comm layer should prioritise and cache it.
 */
public class NetworkRequest2 {

    public static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";

    public final RequestDomainId domainId;
    public final String contentType;
    public final Request.RequestMethod method;
    public String urlString;
    public String path;
    public final int authType;
    public final boolean useHttp;
    public final Priority.StartingPriority priority;
    public final CachePriority cachePriority;
    public final CacheBehavior cacheBehavior;
    public final HashMap<String, String> headers = new HashMap<String, String>();
    /** False while a signed request still lacks its signature; such a request is not sent. */
    protected boolean authHeadersAdded = true;
    private byte[] body;

    public NetworkRequest2(RequestDomainId domainId, String contentType, Request.RequestMethod method, String urlString,
                           int authType, boolean useHttp, Priority.StartingPriority priority,
                           CachePriority cachePriority, CacheBehavior cacheBehavior) {
        this.domainId = domainId;
        this.contentType = (contentType == null && method == Request.RequestMethod.POST) ? FORM_CONTENT_TYPE : contentType;
        this.method = method;
        this.urlString = urlString;
        this.authType = authType;
        this.useHttp = useHttp;
        this.priority = priority;
        this.cachePriority = cachePriority;
        this.cacheBehavior = cacheBehavior;
        if (this.contentType != null) {
            headers.put("Content-Type", this.contentType);
        }
    }

    /**
     * For POST the parameters become the form body and the URL is the builder's as it is; for other
     * methods they are appended to the query string.
     */
    public void onBuildUrl(Uri.Builder uriBuilder, ArrayList<QueryParameter> queryParams) {
        if (method == Request.RequestMethod.POST) {
            urlString = uriBuilder.build().toString();
            setBody(queryParams);
        } else {
            if (queryParams != null) {
                for (QueryParameter param : queryParams) {
                    uriBuilder.appendQueryParameter(param.getName(), param.getValue());
                }
            }
            urlString = uriBuilder.build().toString();
        }
    }

    /** Form-encodes the parameters ("a=1&b=x+y") in list order as the body. */
    public void setBody(ArrayList<QueryParameter> params) {
        if (params == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        try {
            for (QueryParameter param : params) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=');
                if (param.getValue() != null) {
                    builder.append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new CommException(e);
        }
        body = builder.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The body to send, or null when there is none. */
    public byte[] getBody() {
        return body;
    }

    /** A null key is ignored and a null value is stored as an empty string. */
    public void addHeader(String key, String value) {
        if (key != null) {
            headers.put(key, value == null ? "" : value);
        }
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /** Whether the URL is built and any signature it needs is in place. */
    public boolean isSendable() {
        return urlString != null && authHeadersAdded;
    }
}
