package com.chartboost.mediation.googlebiddingadapter;

/**
 * Build Configuration for the GoogleBiddingAdapter adapter component.
 */
public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.chartboost.mediation.googlebiddingadapter";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "remote";
    public static final String CHARTBOOST_MEDIATION_GOOGLE_BIDDING_ADAPTER_VERSION = "4.22.2.0.0";
}
