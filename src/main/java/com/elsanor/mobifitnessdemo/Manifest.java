package com.elsanor.mobifitnessdemo;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    /**
     * Prefixed with the same application id as BuildConfig.APPLICATION_ID.
     */
    public static final String C2D_MESSAGE = "com.elsanor.citygym760360.permission.C2D_MESSAGE";
  }
}
