/*
 * Describes one remote API call: its path, domain, authentication type, HTTP method, scheme and
 * response class.
 */
package app.fetch;

public interface ApiEndpoint {

    boolean isModifiesSession();

    String getPath();

    int getAuthenticationType();

    boolean isUsePost();

    String getResponseClass();

    boolean isUseHttps();

    String getDomain();
}
