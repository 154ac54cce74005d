/*
 * Holds the numeric result codes shared with the other helpers and, per instance, the seven
 * callback names parsed from one '|'-separated string. UnityHelper maps caught exceptions onto the
 * 1000x codes, and the callback fields stay fixed once the constructor has filled them.
 */
package inapppurchase.meldelix.com.stripebillingpluginlibrary;

import android.util.Log;

public class BillingUtils
{
    private static final String LOG_TAG = "StripeBillingUtils";

    static final int REMOTE_EXCEPTION = 10001;
    static final int JSON_EXCEPTION = 10002;

    static final int UNEXPECTED_EXCEPTION = 10000;

    static final int STRIPE_PURCHASE_CANCELLED = 20000;
    static final int STRIPE_PURCHASE_FAILED = 20001;
    static final int STRIPE_PURCHASE_COMPLETED_IN_APP = 20002;
    static final int STRIPE_PURCHASE_NETWORK_ERROR = 20003;


    public final String OnIAPInitializationCallback;
    public final String OnIAPGetProductsCallback;
    public final String OnIAPPurchaseCallback;
    public final String OnIAPRestorePurchaseCallback;
    public final String OnIAPFinishPurchaseCallback;
    public final String OnIAPNativeLogCallback;
    public final String OnIAPGetUserDataCallback;

    // Constructor; callback names are separated by '|'
    public BillingUtils(String callbacks)
    {
        if(callbacks == null)
        {
            Log.e(LOG_TAG, "Could not set up BillingUtils, callback string is null");
        }

        // The regex escape is needed because a bare '|' means alternation. split also drops
        // trailing empty pieces, so "a|b|c|d|e|f|" yields six entries and reading index 6 throws;
        // at least seven names are required.
        String[] callbackArray = callbacks.split("\\|");

        OnIAPInitializationCallback = callbackArray[0];
        OnIAPGetProductsCallback = callbackArray[1];
        OnIAPPurchaseCallback = callbackArray[2];
        OnIAPRestorePurchaseCallback = callbackArray[3];
        OnIAPFinishPurchaseCallback = callbackArray[4];
        OnIAPNativeLogCallback = callbackArray[5];
        OnIAPGetUserDataCallback = callbackArray [6];
    }
}
