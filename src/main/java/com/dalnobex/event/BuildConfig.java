/**
 * Automatically generated file. DO NOT MODIFY
 */
package com.dalnobex.event;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.dalnobex.derma032019";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "derma";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
