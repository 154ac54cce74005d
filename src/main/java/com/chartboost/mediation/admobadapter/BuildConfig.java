package com.chartboost.mediation.admobadapter;

/**
 * Build Configuration for the AdMobAdapter adapter component.
 */
public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.chartboost.mediation.admobadapter";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "remote";
    public static final String CHARTBOOST_MEDIATION_ADMOB_ADAPTER_VERSION = "4.22.2.0.0";
}
