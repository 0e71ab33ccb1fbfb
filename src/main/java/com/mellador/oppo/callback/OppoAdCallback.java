package com.mellador.oppo.callback;

/**
 * Handed in by the game; GameHelper calls its methods by the names in AdEvent.
 */
public interface OppoAdCallback {
    void onInterstitialVideoShow();

    void onInterstitialVideoClose();

    void onInterstitialVideoFail();

    void onRewardVideoShow();

    void onRewardVideoClose();

    void onRewardVideoFail();

    void onReward();
}
