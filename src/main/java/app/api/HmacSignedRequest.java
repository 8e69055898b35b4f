/*
 * Network request that signs itself with HmacSHA1 and sends the signature in an X-Mac header. When
 * the URL is built, onBuildUrl lets the superclass finish first and then calls addAuthHeaders.
 * That method signs urlString joined with any X-K header value and the body read as ASCII,
 * Base64-encodes the MAC and adds the header. An X-K header or body meant to be covered must be
 * set before the URL is built. Failures are only logged and leave authHeadersAdded false.
 */
package app.api;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.melmetro.app.fetchers.network.QueryParameter;
import com.melmetro.fetchers.api.RequestDomainId;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;

import org.bouncycastle.util.encoders.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.toddm.cache.CachePriority;
import net.toddm.comm.CacheBehavior;
import net.toddm.comm.Priority;
import net.toddm.comm.Request;

import org.apache.http.ParseException;

public class HmacSignedRequest extends network.NetworkRequest2 {
    public static final String MAC_ALGORITHM = "HmacSHA1";
    public final byte[] secretKey;

    /**
     * Decodes bytes as US-ASCII, so bytes above 127 become replacement characters; null input
     * returns null.
     */
    public static String asciiToString(byte[] data) {
        if (data != null) {
            try {
                return new String(data, StandardCharsets.US_ASCII);
            } catch (ParseException e) {
                Log.e(HmacSignedRequest.class.getName(), e.toString());
            }
        }
        return null;
    }

    /**
     * Joins url, xK and body with no separators and skips an empty xK or body; url /items, xK abc
     * and body {} sign the text /itemsabc{}. The joined text goes back to bytes in the platform
     * default charset.
     */
    public static String signUrl(byte[] secretKey, String urlAddress, String xK, byte[] body) {
        StringBuilder builder = new StringBuilder(urlAddress);
        if (!TextUtils.isEmpty(xK)) {
            builder.append(xK);
        }
        if (body != null && body.length > 0) {
            String bodyStr = asciiToString(body);
            if (!TextUtils.isEmpty(bodyStr)) {
                builder.append(bodyStr);
            }
        }
        return computeHmacBase64(builder.toString().getBytes(), secretKey);
    }

    /**
     * Returns null when data or key is null, or, after logging, when the algorithm or key is
     * rejected.
     */
    public static String computeHmacBase64(byte[] data, byte[] key) {
        String encodedHmac = null;
        if (data != null && key != null) {
            SecretKeySpec signingKey = new SecretKeySpec(key, MAC_ALGORITHM);
            try {
                Mac mac = Mac.getInstance(MAC_ALGORITHM);
                mac.init(signingKey);
                byte[] rawHmac = mac.doFinal(data);
                encodedHmac = new String(Base64.encode(rawHmac), StandardCharsets.US_ASCII);
                encodedHmac = encodedHmac.replace('.', '=');
            } catch (NoSuchAlgorithmException | InvalidKeyException e) {
                Log.e(HmacSignedRequest.class.getName(), e.toString());
            }
            return encodedHmac;
        }
        return null;
    }

    public HmacSignedRequest(byte[] secretKey, RequestDomainId requestDomainId, Request.RequestMethod requestMethod, String urlString, int requestPriority, boolean isMutable, Priority.StartingPriority requestStartingPriority, CachePriority cachePriority, CacheBehavior cacheBehavior) {
        super(requestDomainId, null, requestMethod, urlString, requestPriority, isMutable, requestStartingPriority, cachePriority, cacheBehavior);
        this.secretKey = secretKey;
        // Stays false until addAuthHeaders succeeds, so it shows whether the X-Mac header was
        // added.
        this.authHeadersAdded = false;
    }

    @Override
    public void onBuildUrl(Uri.Builder uriBuilder, ArrayList<QueryParameter> queryParams) {
        super.onBuildUrl(uriBuilder, queryParams);
        addAuthHeaders();
    }

    /**
     * A missing key or urlString throws into the catch below, so the request goes on without X-Mac
     * and only an error is logged.
     */
    public final void addAuthHeaders() {
        try {
            byte[] key = this.secretKey;
            if (key == null || key.length <= 0) {
                throw new IllegalStateException("'secretKey' missing");
            }
            if (TextUtils.isEmpty(this.urlString)) {
                throw new IllegalStateException("'urlString' missing");
            }
            String extendedHeaders = null;
            // X-K is looked up by that exact key and is signed only when it was added before this
            // runs.
            if (getHeaders() != null && getHeaders().containsKey("X-K")) {
                extendedHeaders = getHeaders().get("X-K");
            }
            String xMac = signUrl(this.secretKey, this.urlString, extendedHeaders, getBody());
            if (xMac == null) {
                throw new IllegalStateException("Could not construct a mac for this url: " + this.urlString);
            }
            addHeader("X-Mac", xMac);
            this.authHeadersAdded = true;
        } catch (Exception e) {
            LoggerManager.getInstance().getHelper().logError(Area.COMM.getValue(), "populateAuthHeaders() failed");
        }
    }
}
