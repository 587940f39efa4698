package com.telsaro.wondermerge.pliega;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telsaro.wondermerge.pliega";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10315012;
  public static final String VERSION_NAME = "1.315.1";
}
