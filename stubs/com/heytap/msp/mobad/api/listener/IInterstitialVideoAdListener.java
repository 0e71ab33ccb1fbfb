// Stand-in for the ad service's interstitial video listener.
package com.heytap.msp.mobad.api.listener;

public interface IInterstitialVideoAdListener {
    void onAdReady();

    void onAdClose();

    void onAdClick();

    void onAdShow();

    void onAdFailed(String message);

    void onVideoPlayComplete();

    void onAdFailed(int code, String message);
}
