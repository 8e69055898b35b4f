package app.build2;

/*
 * Config values used for the build
 */
public final class BuildConfigValues {

    /**
     * Fixed values for a release build, with debugging off.
     */
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.melmetro.storedetails";
}
