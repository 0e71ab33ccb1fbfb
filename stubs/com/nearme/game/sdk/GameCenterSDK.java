// Stand-in for the game-centre service: onExit asks the exit callback at once, as a player
// confirming the exit would.
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.nearme.game.sdk.callback.GameExitCallback;

public class GameCenterSDK {
    private static final GameCenterSDK INSTANCE = new GameCenterSDK();

    public static GameCenterSDK getInstance() {
        return INSTANCE;
    }

    public void init(String appSecret, Context context) {
        Log.i("GameCenterSDK", "init " + context.getPackageName());
    }

    public void onExit(Activity activity, GameExitCallback callback) {
        callback.exitGame();
    }
}
