/*
 * Describes an API endpoint. Every field except domain is fixed at construction. The checked
 * constructors require a non-empty path and responseClass and leave domain null until setDomain,
 * which rejects null or empty values. The JSON constructor skips those checks: getString, getInt
 * and getBoolean throw JSONException for missing keys, and the optional keys fall back to
 * defaults.
 */
package app.fetch;

import com.melmetro.app.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultApiEndpoint implements ApiEndpoint {

    public final boolean modifiesSession;
    public final String path;
    public final int authenticationType;
    public final boolean usePost;
    public final boolean useHttps;
    public final String responseClass;
    /**
     * The only non-final field, so getDomain() returns null for endpoints built by the
     * six-argument constructor and never given a domain.
     */
    public String domain;

    public DefaultApiEndpoint(final String path, final int authenticationType,
            final boolean usePost, final boolean useHttps, boolean modifiesSession,
            final String responseClass) {

        if (StringUtils.isNullOrEmpty(path)
                || StringUtils.isNullOrEmpty(responseClass)) {
            throw new IllegalArgumentException("Empty path or responseClass");
        }

        this.path = path;
        this.authenticationType = authenticationType;
        this.usePost = usePost;
        this.useHttps = useHttps;
        this.modifiesSession = modifiesSession;
        this.responseClass = responseClass;
    }

    public DefaultApiEndpoint(final String path, final int authenticationType,
            final boolean usePost, final boolean useHttps, boolean modifiesSession,
            final String responseClass, final String domain) {
        // The delegated constructor checks path and responseClass first; setDomain then throws for
        // a null or empty domain, so this form requires a domain.
        this (path, authenticationType, usePost, useHttps, modifiesSession, responseClass);
        setDomain(domain);
    }

    @Deprecated
    public DefaultApiEndpoint(final JSONObject json) throws JSONException {
        this.path = json.getString("path");
        this.authenticationType = json.getInt("authenticationType");
        this.usePost = json.getBoolean("usePost");
        this.useHttps = json.getBoolean("useHttps");
        this.modifiesSession = json.optBoolean("modifiesSession", false);
        this.responseClass = json.getString("responseClass");
        // optString returns an empty string for a missing key, so the domain here can be empty
        // rather than null.
        this.domain = json.optString("domain");
    }

    /**
     * Copying goes through the checked constructor, so a source with an empty path or
     * responseClass throws. An empty or null source domain is skipped rather than rejected, which
     * leaves domain null.
     */
    public DefaultApiEndpoint(ApiEndpoint endpoint) {
        this(endpoint.getPath(), endpoint.getAuthenticationType(), endpoint.isUsePost(),
                endpoint.isUseHttps(), endpoint.isModifiesSession(), endpoint.getResponseClass());
        if (!StringUtils.isNullOrEmpty(endpoint.getDomain())) {
            setDomain(endpoint.getDomain());
        }
    }

    @Override
    public boolean isModifiesSession() {
        return modifiesSession;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public int getAuthenticationType() {
        return authenticationType;
    }

    @Override
    public boolean isUsePost() {
        return usePost;
    }

    @Override
    public String getResponseClass() {
        return responseClass;
    }

    @Override
    public boolean isUseHttps() {
        return useHttps;
    }

    /**
     * Public and unsynchronized, so calling it after construction changes a shared endpoint in
     * place.
     */
    public void setDomain(String domain) {
        if (StringUtils.isNullOrEmpty(domain)) {
            throw new IllegalArgumentException("domain should not be null or empty.");
        }
        this.domain = domain;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        // A domain that was never set is printed as domain='null'.
        return "DefaultAPIEndpoint{" +
                "path='" + path + '\'' +
                ", authenticationType=" + authenticationType +
                ", usePost=" + usePost +
                ", useHttps=" + useHttps +
                ", modifiesSession=" + modifiesSession +
                ", responseClass='" + responseClass + '\'' +
                ", domain='" + domain + '\'' +
                '}';
    }
}
