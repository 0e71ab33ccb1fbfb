/*
 * init stores the Application in GameHelper and starts the ad manager with the configured app id.
 * It also starts the game center with the app secret and registers the activity lifecycle hook.
 * The ad callback is held statically for other parts of the bridge to read, and destroy clears
 * GameHelper's activity.
 */
package com.mellador.oppo;

import android.app.Application;

import com.heytap.msp.mobad.api.MobAdManager;
import com.mellador.oppo.ad.ActivityLifecycleHook;
import com.mellador.oppo.callback.OppoAdCallback;
import com.mellador.oppo.util.ConfigManager;
import com.mellador.oppo.util.GameHelper;
import com.nearme.game.sdk.GameCenterSDK;

/**
 * The start of the bridge, called by the game from its Application.
 */
public class OppoSdk {
    /**
     * One callback for the whole process, null until it is set, and replaced by each later call.
     */
    private static OppoAdCallback oppoAdCallback;

    public static void init(Application app) {
        GameHelper.setContext(app);
        MobAdManager.getInstance().init(app, ConfigManager.getInstance().getAppId());
        GameCenterSDK.getInstance().init(ConfigManager.getInstance().getAppSecret(), app);
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleHook(app));
    }

    public static void setOppoAdCallback(OppoAdCallback callback) {
        oppoAdCallback = callback;
    }

    public static OppoAdCallback getOppoAdCallback() {
        return oppoAdCallback;
    }

    public static void destroy() {
        GameHelper.clearActivity();
    }
}
