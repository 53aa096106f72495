package com.callavex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.callavex.venturexuk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "venturexuk";
  public static final int VERSION_CODE = 320250710;
  public static final String VERSION_NAME = "3.7.2";
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
}
