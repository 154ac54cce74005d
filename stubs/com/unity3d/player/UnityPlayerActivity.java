// Stand-in for the Unity engine's UnityPlayerActivity (the engine is not part of this project).
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
