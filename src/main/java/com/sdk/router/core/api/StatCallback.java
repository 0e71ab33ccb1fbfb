package com.sdk.router.core.api;

import java.util.Map;

public interface StatCallback {
    void onStat(Map<String, String> params);
}
