/*
 * Public fields hold the credentials and, for each ad kind, an array of placement ids.
 */
package com.mellador.oppo.bean;

/**
 * The contents of the OppoConfig.json asset.
 */
public class Config {
    public String appId;
    public String appSecret;
    public String[] bannerPosId;
    public String[] interstitialPosId;
    public String[] interstitialVideoPosId;
    public String[] rewardVideoPosId;
    public String[] splashPosId;
    public String[] feedPosId;
}
