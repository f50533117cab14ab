package com.alvavia.cointrade;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.lorrovia.connotationtalk";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "My";
    public static final int VERSION_CODE = 10;
    public static final String VERSION_NAME = "4.0.0";
}
