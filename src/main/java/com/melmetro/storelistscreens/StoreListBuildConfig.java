/*
 * Fixed release build flags: debug off, build type release, and the package name.
 */
package com.melmetro.storelistscreens;

public final class StoreListBuildConfig {
    public static final boolean IS_DEBUG = false;
    public static final String PACKAGE_NAME = "com.melmetro.storelistscreens";
    public static final String BUILD_TYPE = "release";
}
