// Stand-in for the Unity entry activity that GameHelper.getEntryActivity names. Like the engine's
// own, it makes itself UnityPlayer.currentActivity before the lifecycle callbacks run.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unity's own activity also creates and shows the UnityPlayer view; this one only sets the
        // field.
        UnityPlayer.currentActivity = this;
        super.onCreate(savedInstanceState);
    }
}
