/*
 * Wraps the SDK's interstitial video ad, reporting show, close and fail events through
 * GameHelper.dispatchAdCallback and optional one-shot callbacks. The SDK listener and callback
 * slots are static, so every instance shares them, and a later load or show replaces the callback
 * an earlier one set. Load outcomes go to loadCallback, show failures to showCallback and closes
 * to closeCallback. A shared ready flag is set when an ad is ready and cleared on close or
 * failure.
 */
package com.mellador.oppo.ad.loader;

import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;
import com.mellador.oppo.ad.loader.listener.LoadCallback;
import com.mellador.oppo.ad.loader.listener.LoadListener;
import com.mellador.oppo.ad.loader.listener.ReadyListener;
import com.mellador.oppo.util.AdEvent;
import com.mellador.oppo.util.GameHelper;

public class InterstitialVideoLoader extends InterstitialVideoAd {
    private static boolean ready;
    private static ReadyListener showCallback;
    private static LoadCallback loadCallback;
    private static LoadListener closeCallback;
    private static IInterstitialVideoAdListener adListener = new IInterstitialVideoAdListener() {
        @Override
        public void onAdReady() {
            ready = true;
            if (loadCallback != null) loadCallback.onLoaded();
            // The load callback fires only once. Clearing it here means a later failure during
            // showing is not also reported as a load failure.
            loadCallback = null;
        }

        @Override
        public void onAdClose() {
            ready = false;
            GameHelper.dispatchAdCallback(AdEvent.INTERSTITIAL_VIDEO_CLOSE);
            if (closeCallback != null) closeCallback.onClosed();
        }

        @Override
        public void onAdClick() {

        }

        @Override
        public void onAdShow() {
            GameHelper.dispatchAdCallback(AdEvent.INTERSTITIAL_VIDEO_SHOW);
        }

        @Override
        public void onAdFailed(String message) {

        }

        @Override
        public void onVideoPlayComplete() {

        }

        @Override
        public void onAdFailed(int code, String message) {
            ready = false;
            // A failure reaches whichever callbacks are still set. If a show and a load callback
            // are both pending, the fail event is dispatched twice. With neither set, nothing is
            // dispatched.
            if (showCallback != null) {
                GameHelper.dispatchAdCallback(AdEvent.INTERSTITIAL_VIDEO_FAIL);
                showCallback.onShowFailed();
            }
            if (loadCallback != null) {
                GameHelper.dispatchAdCallback(AdEvent.INTERSTITIAL_VIDEO_FAIL);
                loadCallback.onLoadFailed();
            }
        }
    };

    /**
     * Reads the static flag, so the answer covers the last ad loaded by any instance.
     */
    public boolean isReady() {
        return ready;
    }

    public InterstitialVideoLoader(String posId) {
        super(GameHelper.getCurrentActivity(), posId, adListener);
    }

    public void setCloseCallback(LoadListener closeCallback) {
        InterstitialVideoLoader.closeCallback = closeCallback;
    }

    @Override
    public void loadAd() {
        // A plain load clears any earlier callback, so an old caller is not told about this load.
        loadCallback = null;
        super.loadAd();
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

    public void loadAdWithCallback(LoadCallback callback) {
        loadCallback = callback;
        super.loadAd();
    }
}
