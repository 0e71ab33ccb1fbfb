// Stand-in for the Unity engine: the field and the method that GameHelper reaches by reflection,
// logging what it receives.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * This only logs. Unity's own delivers the call to the named method on the named GameObject.
     */
    public static void UnitySendMessage(String gameObject, String function, String value) {
        Log.i("UnityPlayer", gameObject + "." + function + "(" + value + ")");
    }
}
