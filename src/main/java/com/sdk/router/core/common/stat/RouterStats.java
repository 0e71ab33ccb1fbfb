/*
 * Holds one process-wide StatCallback for router statistics, created eagerly and reached through
 * getInstance; getCallback returns the callback set by the caller, or a fallback that only logs
 * the params as a warning.
 */
package com.sdk.router.core.common.stat;

import com.sdk.router.core.common.util.Logger;
import com.sdk.router.core.api.StatCallback;

import java.util.Map;

public class RouterStats {
    private static RouterStats instance = new RouterStats();
    private StatCallback callback = null;
    /**
     * Fallback reporter: a map {a=1, b=2} is logged as "fail to stat:[a:1][b:2]", in the map's key
     * iteration order.
     */
    private StatCallback defaultCallback = new StatCallback() {
        @Override
        public void onStat(Map<String, String> params) {
            StringBuilder sb = new StringBuilder();
            for (String key : params.keySet()) {
                sb.append("[");
                sb.append(key);
                sb.append(":");
                sb.append(params.get(key));
                sb.append("]");
            }

            Logger.warn("router_stat", "fail to stat:" + sb.toString());
        }
    };

    private RouterStats() {
    }

    public static RouterStats getInstance() {
        return instance;
    }

    public void setCallback(StatCallback callback) {
        this.callback = callback;
    }

    public StatCallback getCallback() {
        // Null here, including after setCallback(null), selects the logging fallback.
        if (callback == null) {
            return defaultCallback;
        }

        return callback;
    }
}
