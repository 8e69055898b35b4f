package com.melmetro.discover;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melmetro.discover";
  public static final String BUILD_TYPE = "release";
}
