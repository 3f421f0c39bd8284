// Stand-in for the Unity engine's own UnityPlayerActivity class; only its class literal is used.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
