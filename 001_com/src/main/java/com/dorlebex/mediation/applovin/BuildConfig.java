package com.dorlebex.mediation.applovin;

/**
 * Auto-generated build configuration for Dorlebex AppLovin Adapter.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.dorlebex.mediation.applovin";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "androidNative";
    public static final String ADAPTER_VERSION = "1.1.0";
}
