package com.torvivo.princessdraw;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.torvivo.princessdraw";
  public static final boolean IS_RELEASE = true;
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gdtChannel";
  public static final int VERSION_CODE = 55;
  public static final String VERSION_NAME = "1.5.5";
}
