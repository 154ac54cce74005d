package com.chartboost.mediation.vungleadapter;

/**
 * Build Configuration for the VungleAdapter adapter component.
 */
public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.chartboost.mediation.vungleadapter";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "remote";
    public static final String CHARTBOOST_MEDIATION_VUNGLE_ADAPTER_VERSION = "4.6.12.1.6";
}
