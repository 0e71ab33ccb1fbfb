/*
 * The ad kinds, each with a matching placement-id array in Config.
 */
package com.mellador.oppo.ad;

public enum AdType {
    banner,
    interstitialVideo,
    interstitial,
    rewardVideo,
    splash,
    feed
}
