package com.mellador.oppo.util;

/**
 * Each value is the method name on OppoAdCallback, the function sent to Unity and the one called
 * on oppoAdCallback in Cocos.
 */
public class AdEvent {
    public static final String INTERSTITIAL_VIDEO_SHOW = "onInterstitialVideoShow";
    public static final String INTERSTITIAL_VIDEO_CLOSE = "onInterstitialVideoClose";
    public static final String INTERSTITIAL_VIDEO_FAIL = "onInterstitialVideoFail";
    public static final String REWARD_VIDEO_SHOW = "onRewardVideoShow";
    public static final String REWARD_VIDEO_CLOSE = "onRewardVideoClose";
    public static final String REWARD_VIDEO_FAIL = "onRewardVideoFail";
    public static final String REWARD = "onReward";
}
