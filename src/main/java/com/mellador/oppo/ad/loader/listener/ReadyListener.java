/*
 * Told when an ad could not be shown.
 */
package com.mellador.oppo.ad.loader.listener;

public interface ReadyListener {
    void onShowFailed();
}
