/*
 * Receives a purchase call from the Unity side and launches the StripeBilling activity, passing
 * the target game object name, the raw callback string and the request as intent extras. The
 * constructor only stores the object name and the callbacks. purchase reads Unity's current
 * activity at call time and hands the intent to safedkStartActivity, which logs and then starts
 * it.
 */
package inapppurchase.meldelix.com.stripebillingpluginlibrary;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class StripeBillingBridge extends UnityPlayerActivity
{
    private static final String LOG_TAG = "StripeBillingBridge";
    private final String mGameObjectName;
    private final String mCallbacks;

    public StripeBillingBridge(String inGameObjectName, String inCallbacks)
    {
        mGameObjectName = inGameObjectName;
        mCallbacks = inCallbacks;
    }

    public void purchase(String publishableKey, String purchaseRequest)
    {
        Log.d(LOG_TAG, "In purchase()");
        Activity activity = UnityPlayer.currentActivity;
        // Without a current Unity activity there is no context to build or start the intent, so
        // the call ends after a log line and no callback is sent from here.
        if(null == activity)
        {
            Log.e(LOG_TAG, "UnityPlayer activity is not available");
            return;
        }

        Intent stripeBillingIntent = new Intent(activity, StripeBilling.class);

        // Populate the intent with extra data
        stripeBillingIntent.putExtra("com.meldelix.inapppurchase.PublishableKey", publishableKey);
        stripeBillingIntent.putExtra("com.meldelix.inapppurchase.GameObjectName", mGameObjectName);
        stripeBillingIntent.putExtra("com.meldelix.inapppurchase.Callbacks", mCallbacks);
        stripeBillingIntent.putExtra("com.meldelix.inapppurchase.RequestJson", purchaseRequest);

        safedkStartActivity(UnityPlayer.currentActivity, stripeBillingIntent);
    }

    public static void safedkStartActivity(Activity activity, Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if(intent == null)
        {
            return;
        }
        activity.startActivity(intent);
    }
}
