package com.melmetro.app.camera;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String PACKAGE_NAME = "com.melmetro.app.camera";

  public static final String BUILD_TYPE = "release";
}
