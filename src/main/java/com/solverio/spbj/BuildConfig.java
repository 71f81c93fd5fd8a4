package com.solverio.spbj;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sqm.videoeditor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vivo";
  public static final int VERSION_CODE = 132;
  public static final String VERSION_NAME = "4.3.132";
  public static final String GENERALHOST = "http://host.example/";
}
