/*
 * Told when an ad is closed.
 */
package com.mellador.oppo.ad.loader.listener;

public interface LoadListener {
    void onClosed();
}
