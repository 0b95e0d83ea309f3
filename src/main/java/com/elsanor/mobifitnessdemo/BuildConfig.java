package com.elsanor.mobifitnessdemo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.elsanor.citygym760360";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "citygym760360";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "3.14";
  public static final String DEV_BUILD_NAME = "323.20181123";
  public static final String GIT_SHA = "d754ff96";
}
