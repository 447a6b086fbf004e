package com.lorrevel.xameen;

public final class BuildConfig {
  public static final String VERSION_NAME = "1.46.0";
  public static final String APPLICATION_ID = "com.lorrevel.xameen";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 14600;
}
