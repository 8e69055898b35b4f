package apiconfig;

/**
 * Build constants of the API configuration module (the values its build would generate).
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "apiconfig";
  public static final String BUILD_TYPE = "release";
  // Key that names this client to the new wire API; sent as the session credentials' API key.
  public static final String NEW_WIRE_API_KEY = "android-client";
}
