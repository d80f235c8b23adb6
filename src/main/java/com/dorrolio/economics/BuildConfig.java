package com.dorrolio.economics;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String API_URL = "https://backend.example/api/";
  public static final String APPLICATION_ID = "com.dorrolio.economics";
  public static final String APPLICATIONDATA = "iata-economics.dat";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 41;
  public static final String VERSION_NAME = "1.2.9";
}
