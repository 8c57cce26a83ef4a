package com.melnodex.oldboy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melnodex.oldboy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ali";
  public static final int VERSION_CODE = 2180;
  public static final String VERSION_NAME = "2.1.8.0";
}
