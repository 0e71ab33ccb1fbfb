/*
 * Loads native advanced ads through the SDK and hands the returned ad data, or a failure, to a
 * NativeAdListener. The listener slot and SDK listener are static and shared by all instances, so
 * the latest loadAdWithCallback decides who is told. A plain loadAd clears the slot, so its result
 * is only logged on failure and otherwise dropped.
 */
package com.mellador.oppo.ad.loader;

import android.util.Log;

import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.mellador.oppo.ad.loader.listener.NativeAdListener;
import com.mellador.oppo.util.GameHelper;

import java.util.List;

public class NativeAdLoader extends NativeAdvanceAd {
    private static final String TAG = "NativeAd";
    private static NativeAdListener listener;
    private static INativeAdvanceLoadListener loadListener = new INativeAdvanceLoadListener() {
        @Override
        public void onAdSuccess(List<INativeAdvanceData> list) {
            if (listener != null) listener.onSuccess(list);
        }

        @Override
        public void onAdFailed(int code, String message) {
            Log.e(TAG, "feed on AdFailed, " + code + ", " + message);
            if (listener != null) listener.onFailed();
        }

    };

    public NativeAdLoader(String posId) {
        super(GameHelper.getCurrentActivity(), posId, loadListener);
    }

    @Override
    public void loadAd() {
        listener = null;
        super.loadAd();
    }

    public void loadAdWithCallback(NativeAdListener callback) {
        listener = callback;
        super.loadAd();
    }

}
