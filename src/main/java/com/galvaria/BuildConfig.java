package com.galvaria;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "google";
  public static final int VERSION_CODE = 60806;
  public static final String VERSION_NAME = "6.8.6";
  public static final String APPLICATION_ID = "com.galvaria";
  public static final String BUILD_TYPE = "release";
  public static final String MARKET_URL = "market://details?id=com.galvaria";
  public static final String SERVER_PLATFORM = "android";
  public static final String STORE = "google";
  public static final double VERSION_MAJ_MIN = 6.8;
  public static final long BUILD_TIMESTAMP = 1481821990747L;
}
