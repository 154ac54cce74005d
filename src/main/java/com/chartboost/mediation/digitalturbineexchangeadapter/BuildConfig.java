package com.chartboost.mediation.digitalturbineexchangeadapter;

/**
 * Build Configuration for the DigitalTurbineExchangeAdapter adapter component.
 */
public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.chartboost.mediation.digitalturbineexchangeadapter";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "remote";
    public static final String CHARTBOOST_MEDIATION_DIGITAL_TURBINE_EXCHANGE_ADAPTER_VERSION = "4.8.2.3.2";
}
