/*
 * Fans one broadcast out to several receivers. On each broadcast it reads the meta-data declared
 * for this receiver's manifest entry and treats every key as a receiver class name. It creates an
 * instance with the no-argument constructor and passes it the same context and intent.
 */
package com.obnevex.android;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class MultipleInstallBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "InstallBroadcaster";

    @Override
    public void onReceive(Context context, Intent intent) {
        try
        {
            ComponentName receiverName = new ComponentName(context, MultipleInstallBroadcastReceiver.class);
            PackageManager packageManager = context.getPackageManager();
            ActivityInfo activityInfo = packageManager.getReceiverInfo( receiverName, PackageManager.GET_META_DATA );
            // metaData is null when the entry declares none; keySet then throws, and the outer
            // catch logs a metadata failure without forwarding.
            Bundle bundle = activityInfo.metaData;

            // Each metadata key names a receiver class to forward the broadcast to
            for (String key : bundle.keySet()) {
                // Only keys are used, values ignored; a failing target is logged and skipped so
                // the rest still receive the broadcast.
                try {
                    Log.v(TAG, "Broadcasting to " + key);
                    Class clazz = Class.forName(key);
                    BroadcastReceiver receiver = (BroadcastReceiver) clazz.newInstance();
                    receiver.onReceive(context, intent);
                } catch (Exception e) {
                    Log.e(TAG, "Failed broadcast to " + key);
                    e.printStackTrace();
                }
            }
        }
        catch( Exception e )
        {
            Log.e(TAG, "Failed to get metadata");
            e.printStackTrace();
        }
    }
}
