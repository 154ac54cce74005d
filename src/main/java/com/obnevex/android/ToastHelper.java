package com.obnevex.android;

import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class ToastHelper {
    /**
     * duration takes Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void makeText(String message, int duration) {
        // Unity calls from its own thread, which has no looper: toasts are made on the UI thread.
        UnityPlayer.currentActivity.runOnUiThread(() ->
                Toast.makeText(UnityPlayer.currentActivity, message, duration).show());
    }
}
