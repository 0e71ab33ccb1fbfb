package com.mellador.example;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;
import android.view.KeyEvent;

import com.heytap.msp.mobad.api.params.RewardVideoAdParams;
import com.mellador.oppo.OppoSdk;
import com.mellador.oppo.ad.loader.RewardVideoLoader;
import com.mellador.oppo.ad.loader.listener.LoadCallback;
import com.mellador.oppo.callback.OppoAdCallback;
import com.mellador.oppo.util.GameHelper;
import com.sdk.jump.router.core.util.PageRouteMapper;
import com.sdk.router.core.common.util.DeviceIdUtil;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;

/**
 * In the game's place: its Application starts the bridge, its entry activity is started, a
 * reward video is loaded and shown, and the back key is pressed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGame.GameApplication.class)
public class ExampleGame {

    public static class GameApplication extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            OppoSdk.init(this);
            OppoSdk.setOppoAdCallback((OppoAdCallback) Proxy.newProxyInstance(getClassLoader(),
                    new Class[]{OppoAdCallback.class}, (proxy, method, args) -> {
                        System.out.println("ad event: " + method.getName());
                        return null;
                    }));
        }
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        System.out.println("current activity: " + GameHelper.getCurrentActivity().getClass().getName());

        RewardVideoLoader rewardVideo = new RewardVideoLoader("100004");
        rewardVideo.loadAdWithCallback(new RewardVideoAdParams(), new LoadCallback() {
            public void onLoaded() {
                System.out.println("reward video loaded");
            }

            public void onLoadFailed() {
                System.out.println("reward video failed to load");
            }
        });
        rewardVideo.showAdWithCallback(() -> System.out.println("reward video failed to show"));

        activity.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        System.out.println("back key pressed, activity finishing: " + activity.isFinishing());

        // Robolectric's device has no ANDROID_ID, which a real device always has: give it one.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a1b9e8d7c6a");
        String oldPage = "oap://gc/gamelist?id=12&name=Top&datasrc=rank";
        System.out.println("page " + oldPage + " maps to " + PageRouteMapper.mapPageUrl(oldPage));
        System.out.println("OUID: " + DeviceIdUtil.getOuid(activity));
    }
}
