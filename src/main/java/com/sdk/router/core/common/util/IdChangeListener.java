package com.sdk.router.core.common.util;

public interface IdChangeListener {
    void onImeiChanged(String oldImei, String newImei);
}
