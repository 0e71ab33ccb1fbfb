// Stand-in for the Unity entry activity that GameHelper.getEntryActivity names.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
