package com.melmetro.datastore;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melmetro.datastore";
  public static final String BUILD_TYPE = "release";
}
