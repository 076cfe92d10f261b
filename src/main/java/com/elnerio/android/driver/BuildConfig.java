package com.elnerio.android.driver;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elnerio.android.driver";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 4020;
  public static final String VERSION_NAME = "4.0.20";
  // Application key for an external service.
  public static final String OAK = "YOUR_OAK_KEY";
}
