/*
 * Constant build settings: a release build type, the package name, and debug disabled.
 */
package app.build;

public final class BuildInfo {

    public static final String BUILD_TYPE = "release";

    public static final String PACKAGE_NAME = "com.example.horizontal.leveler";

    public static final boolean DEBUG = false;
}
