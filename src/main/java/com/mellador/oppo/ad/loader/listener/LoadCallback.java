/*
 * Told whether an ad load succeeded or failed.
 */
package com.mellador.oppo.ad.loader.listener;

public interface LoadCallback {
    void onLoaded();

    void onLoadFailed();
}
