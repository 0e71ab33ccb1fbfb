// Stand-in for the ad service's entry point, which no registry serves: it only keeps the app id
// that the bridge starts it with.
package com.heytap.msp.mobad.api;

import android.content.Context;
import android.util.Log;

public class MobAdManager {
    private static final MobAdManager INSTANCE = new MobAdManager();
    private String appId;

    public static MobAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
        this.appId = appId;
        Log.i("MobAdManager", "init appId:" + appId);
    }

    public void exit(Context context) {
        Log.i("MobAdManager", "exit appId:" + appId);
        appId = null;
    }
}
