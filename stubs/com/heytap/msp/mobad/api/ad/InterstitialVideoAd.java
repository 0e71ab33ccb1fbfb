// Stand-in for the ad service's interstitial video: a load succeeds, a show plays and closes, a
// show with nothing loaded fails.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;

public class InterstitialVideoAd {
    private final IInterstitialVideoAdListener listener;
    private boolean loaded;

    public InterstitialVideoAd(Context context, String posId, IInterstitialVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
        listener.onAdReady();
    }

    public void showAd() {
        if (!loaded) {
            listener.onAdFailed(-1, "no ad loaded");
            return;
        }
        loaded = false;
        listener.onAdShow();
        listener.onVideoPlayComplete();
        listener.onAdClose();
    }
}
