// Stand-in for the ad service's reward video: a load succeeds, a show plays, rewards and closes, a
// show with nothing loaded fails.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

public class RewardVideoAd {
    private final IRewardVideoAdListener listener;
    private boolean loaded;

    public RewardVideoAd(Context context, String posId, IRewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(RewardVideoAdParams params) {
        loaded = true;
        listener.onAdSuccess();
    }

    public void showAd() {
        if (!loaded) {
            listener.onVideoPlayError("no ad loaded");
            return;
        }
        loaded = false;
        listener.onVideoPlayStart();
        listener.onVideoPlayComplete();
        listener.onReward();
        listener.onVideoPlayClose(30000L);
    }
}
