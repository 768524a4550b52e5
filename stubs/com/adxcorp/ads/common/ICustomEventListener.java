// Stand-in for the ADX SDK (stubs/): the events an ADX ad raises.
package com.adxcorp.ads.common;

public interface ICustomEventListener {
    void onAdLoaded();

    default void onAdLoaded(AdInfo adInfo) {
        onAdLoaded();
    }

    void onAdError();

    void onAdImpression();

    void onPaidEvent(double value);

    default void onPaidEvent(AdInfo adInfo) {
        onPaidEvent(adInfo.getPaidValue());
    }

    void onAdClicked();

    void onAdClosed();

    void onAdFailedToShow();
}
