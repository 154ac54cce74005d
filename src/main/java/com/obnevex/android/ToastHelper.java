package com.obnevex.android;

import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class ToastHelper {
    /**
     * duration takes Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void makeText(String message, int duration) {
        Toast.makeText(UnityPlayer.currentActivity, message, duration).show();
    }
}
