package com.mellador.oppo;

import static com.mellador.oppo.OppoSdkTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;
import com.mellador.oppo.ad.loader.InterstitialVideoLoader;
import com.mellador.oppo.ad.loader.NativeAdLoader;
import com.mellador.oppo.ad.loader.RewardVideoLoader;
import com.mellador.oppo.ad.loader.listener.LoadCallback;
import com.mellador.oppo.ad.loader.listener.NativeAdListener;
import com.mellador.oppo.callback.OppoAdCallback;
import com.mellador.oppo.util.AdEvent;
import com.mellador.oppo.util.GameHelper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        GameHelper.clearActivity();
        OppoSdk.init(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        OppoSdk.setOppoAdCallback((OppoAdCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{OppoAdCallback.class}, (proxy, method, args) -> events.add(method.getName())));
    }

    @After
    public void tearDown() {
        OppoSdk.setOppoAdCallback(null);
        UnityPlayer.currentActivity = null;
    }

    private LoadCallback loadCallback(String name) {
        return new LoadCallback() {
            public void onLoaded() { events.add(name + ".loaded"); }

            public void onLoadFailed() { events.add(name + ".failed"); }
        };
    }

    @Test
    public void rewardVideoLoadsAndShows() {
        RewardVideoLoader loader = new RewardVideoLoader("100004");
        loader.setCloseCallback(() -> events.add("closed"));
        loader.loadAdWithCallback(new RewardVideoAdParams(), loadCallback("reward"));
        loader.showAdWithCallback(() -> events.add("showFailed"));
        assertEquals(Arrays.asList("reward.loaded", AdEvent.REWARD_VIDEO_SHOW, AdEvent.REWARD,
                AdEvent.REWARD_VIDEO_CLOSE, "closed"), events);
    }

    @Test
    public void interstitialVideoIsReadyUntilShown() {
        InterstitialVideoLoader loader = new InterstitialVideoLoader("100003");
        loader.loadAdWithCallback(loadCallback("interstitial"));
        assertTrue(loader.isReady());
        loader.showAd();
        assertFalse(loader.isReady());
        assertEquals(Arrays.asList("interstitial.loaded", AdEvent.INTERSTITIAL_VIDEO_SHOW,
                AdEvent.INTERSTITIAL_VIDEO_CLOSE), events);
    }

    @Test
    public void nativeAdLoadsWithCallbackAndPlainLoadDropsIt() {
        NativeAdLoader loader = new NativeAdLoader("100007");
        NativeAdListener listener = new NativeAdListener() {
            public void onSuccess(List<INativeAdvanceData> list) { events.add("native." + list.size()); }

            public void onFailed() { events.add("native.failed"); }
        };
        loader.loadAdWithCallback(listener);
        loader.loadAd();
        assertEquals(Arrays.asList("native.1"), events);
    }

    @Test
    public void failedShowDispatchesFailEvent() {
        new RewardVideoLoader("100005").showAdWithCallback(() -> events.add("showFailed"));
        InterstitialVideoLoader interstitial = new InterstitialVideoLoader("100003");
        interstitial.loadAd();
        interstitial.showAd();
        interstitial.showAdWithCallback(() -> events.add("showFailed"));
        assertEquals(Arrays.asList(AdEvent.REWARD_VIDEO_FAIL, "showFailed", AdEvent.INTERSTITIAL_VIDEO_SHOW,
                AdEvent.INTERSTITIAL_VIDEO_CLOSE, AdEvent.INTERSTITIAL_VIDEO_FAIL, "showFailed"), events);
    }

    @Test
    public void dispatchPrefersCallbackOverEngines() {
        GameHelper.dispatchAdCallback(AdEvent.REWARD);
        assertEquals(Arrays.asList(AdEvent.REWARD), events);
        assertFalse(logged("UnityPlayer", AdEvent.REWARD));

        OppoSdk.setOppoAdCallback(null);
        GameHelper.dispatchAdCallback(AdEvent.REWARD);
        assertTrue(logged("UnityPlayer", "oppoAdCallback." + AdEvent.REWARD + "()"));
    }

    @Test
    public void dispatchGoesToCocosWithoutUnityActivity() {
        OppoSdk.setOppoAdCallback(null);
        GameHelper.clearActivity();
        UnityPlayer.currentActivity = null;
        Robolectric.buildActivity(Cocos2dxActivity.class).setup();
        GameHelper.resolveActivity();
        GameHelper.dispatchAdCallback(AdEvent.REWARD_VIDEO_CLOSE);
        assertTrue(logged("Cocos2dxJavascriptJavaBridge", "oppoAdCallback." + AdEvent.REWARD_VIDEO_CLOSE + "()"));
    }
}
