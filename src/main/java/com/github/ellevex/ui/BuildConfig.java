package com.github.ellevex.ui;

@SuppressWarnings("unused")
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.github.ellevex.ui";
  public static final String BUILD_TYPE = "release";
  public static final String BASE_URL_API = "https://api.ellevex.com";
  public static final java.lang.String VERSION_NAME = "1.2";
}
