package com.green.mainlibrary;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.green.mainlibrary";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from default config.
  public static final String BASE_URL = "http://app-server.example/";
  public static final String amap_url = "https://restapi.amap.com";
  public static final String bussi_url = "http://ads-server.example:8080";
  public static final String pintu_url = "http://puzzle-server.example:8080";
}
