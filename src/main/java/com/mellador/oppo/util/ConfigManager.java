/*
 * Gives access to the ad configuration read from the OppoConfig.json asset. A process-wide
 * singleton parses the asset with Gson on first use and caches the result. It then hands out the
 * app id, the app secret and a placement id array for each ad type. GameHelper.setContext must
 * have run first, since reading the asset uses the stored context.
 */
package com.mellador.oppo.util;

import com.google.gson.Gson;
import com.mellador.oppo.ad.AdType;
import com.mellador.oppo.bean.Config;

public class ConfigManager {
    private static ConfigManager instance;
    private Config config;

    /**
     * Creates the single instance on the first call; every later call returns that same object.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) instance = new ConfigManager();
            }
        }
        return instance;
    }

    public String[] getPosIds(AdType adType) {
        String[] posIds;
        switch (adType) {

            case banner:
                posIds = loadConfig().bannerPosId;
                break;
            case interstitialVideo:
                posIds = loadConfig().interstitialVideoPosId;
                break;
            case interstitial:
                posIds = loadConfig().interstitialPosId;
                break;
            case rewardVideo:
                posIds = loadConfig().rewardVideoPosId;
                break;
            case splash:
                posIds = loadConfig().splashPosId;
                break;
            case feed:
                posIds = loadConfig().feedPosId;
                break;
            default:
                // Ad types not listed in this switch get an empty array.
                posIds = new String[]{};
                break;
        }
        return posIds;
    }

    private Config loadConfig() {
        // The parsed Config is cached, so the asset is read again only while no config has been
        // stored.
        if (config != null) return config;
        String jsonStr = GameHelper.readAsset("OppoConfig.json");
        config = new Gson().fromJson(jsonStr, Config.class);
        return config;
    }

    public String getAppSecret() {
        return loadConfig().appSecret;
    }

    public String getAppId() {
        return loadConfig().appId;
    }
}
