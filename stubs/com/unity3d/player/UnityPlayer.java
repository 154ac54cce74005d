// Stand-in for the Unity engine's UnityPlayer (the engine is not part of this project): the game
// sets currentActivity, and messages for the game are written to the log, since no engine runs here.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String LOG_TAG = "UnityPlayer";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(LOG_TAG, gameObject + "." + method + ": " + message);
    }
}
