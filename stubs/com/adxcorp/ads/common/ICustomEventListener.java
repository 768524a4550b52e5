// Stand-in for the ADX SDK (stubs/): the events an ADX ad raises.
package com.adxcorp.ads.common;

public interface ICustomEventListener {
    void onAdLoaded();

    default void onAdLoaded(AdInfo adInfo) {
        b_2.a(this, adInfo);
    }

    void onAdError();

    void onAdImpression();

    void onPaidEvent(double value);

    default void onPaidEvent(AdInfo adInfo) {
        b_2.b(this, adInfo);
    }

    void onAdClicked();

    void onAdClosed();

    void onAdFailedToShow();
}
