/*
 * Compile-time build constants, read as static fields: a debug switch, the package name, the build
 * type, flavor and variant, a numeric build id, a version name and two key strings.
 */
package app.injection;

public final class AppConfig {
  public static final boolean DEBUG_ENABLED = false;
  public static final String PACKAGE_NAME = "com.melmetro.app";
  public static final String BUILD_TYPE = "release";
  public static final String DEFAULT_FLAVOR = "defaultFlavor";
  public static final int BUILD_ID = 232982257;
  public static final String VERSION_NAME = "6.60.1";
  public static final String BUILD_VARIANT = "Release";
  public static final String GOOGLE_WEB_CLIENT_ID = "GOOGLE_WEB_CLIENT_ID_PLACEHOLDER";
  public static final String APP_KEY = "APP_KEY_PLACEHOLDER";
}
