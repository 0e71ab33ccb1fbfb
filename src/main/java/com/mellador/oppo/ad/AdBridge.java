/*
 * Declares what an ad back end offers: set-up, loading, showing and hiding ads by type, style and
 * placement id, placing banners and feeds, reporting events and teardown.
 */
package com.mellador.oppo.ad;

public interface AdBridge {

    void init2();

    void showAd2(AdType adType, String posId);

    void showAdWithCallback(AdStyle adStyle, String posId);

    void loadSlot(String posId);

    void loadBanner(String posId, AdStyle adStyle, int x, int y, int height, int width);

    void loadFeed(String posId, AdStyle adStyle, int x, int y, int height, int width, int vid);

    void reportEvent(String eventName, String dataName, String dataValue);

    void destroy();

    void hideAd(AdType adType, String posId);
}
