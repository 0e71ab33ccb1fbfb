/*
 * Wraps the SDK's rewarded video ad, turning its events into GameHelper.dispatchAdCallback calls
 * for show, reward, close and fail, plus optional one-shot callbacks. Callbacks and the SDK
 * listener live in static fields shared by all instances, so the latest load or show decides which
 * callback is told. Load results go to loadCallback, playback errors to showCallback and the end
 * of playback to closeCallback.
 */
package com.mellador.oppo.ad.loader;

import android.util.Log;

import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;
import com.mellador.oppo.ad.loader.listener.LoadCallback;
import com.mellador.oppo.ad.loader.listener.LoadListener;
import com.mellador.oppo.ad.loader.listener.ReadyListener;
import com.mellador.oppo.util.AdEvent;
import com.mellador.oppo.util.GameHelper;

public class RewardVideoLoader extends RewardVideoAd {
    private static final String TAG = "RewardVideo";
    private static ReadyListener showCallback;
    private static LoadCallback loadCallback;
    private static LoadListener closeCallback;
    private static IRewardVideoAdListener adListener = new IRewardVideoAdListener() {
        @Override
        public void onAdSuccess() {
            // The load callback is not cleared after success, so it stays set until the next
            // loadAd or loadAdWithCallback replaces it.
            if (loadCallback != null) loadCallback.onLoaded();
        }

        @Override
        public void onAdFailed(int code, String message) {
            Log.e(TAG, "rewardVideo on AdFailed, " + code + ", " + message);
            // The fail event is dispatched only while a load callback is waiting; after a plain
            // loadAd the failure is only logged.
            if (loadCallback != null) {
                GameHelper.dispatchAdCallback(AdEvent.REWARD_VIDEO_FAIL);
                loadCallback.onLoadFailed();
            }
        }

        @Override
        public void onVideoPlayStart() {
            GameHelper.dispatchAdCallback(AdEvent.REWARD_VIDEO_SHOW);
        }

        @Override
        public void onVideoPlayComplete() {

        }

        @Override
        public void onVideoPlayError(String message) {
            // A playback error always dispatches the fail event, whether or not a show callback
            // was supplied.
            GameHelper.dispatchAdCallback(AdEvent.REWARD_VIDEO_FAIL);
            if (showCallback != null) showCallback.onShowFailed();
        }

        @Override
        public void onVideoPlayClose(long playTime) {
            GameHelper.dispatchAdCallback(AdEvent.REWARD_VIDEO_CLOSE);
            if (closeCallback != null) closeCallback.onClosed();
        }

        @Override
        public void onLandingPageOpen() {

        }

        @Override
        public void onLandingPageClose() {

        }

        @Override
        public void onAdClick(long playTime) {

        }

        @Override
        public void onAdFailed(String message) {

        }

        @Override
        public void onReward(Object... objects) {
            // Every onReward call dispatches the reward event, and the arguments the SDK passes
            // are not used.
            GameHelper.dispatchAdCallback(AdEvent.REWARD);
        }
    };

    public RewardVideoLoader(String posId) {
        super(GameHelper.getCurrentActivity(), posId, adListener);
    }

    public void setCloseCallback(LoadListener closeCallback) {
        RewardVideoLoader.closeCallback = closeCallback;
    }

    @Override
    public void loadAd(RewardVideoAdParams params) {
        // Clears the shared slot so a callback from an earlier load is not told about this one.
        loadCallback = null;
        super.loadAd(params);
    }

    @Override
    public void showAd() {
        showCallback = null;
        super.showAd();
    }

    public void showAdWithCallback(ReadyListener callback) {
        showCallback = callback;
        super.showAd();
    }

    public void loadAdWithCallback(RewardVideoAdParams params, LoadCallback callback) {
        // The callback is stored before the load starts, so a result arriving at any point
        // afterwards reaches it.
        loadCallback = callback;
        super.loadAd(params);
    }
}
