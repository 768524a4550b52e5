// Stand-in for the ADX SDK (stubs/): a loaded ADX interstitial; show() plays it through the listener and draws nothing.
package com.adxcorp.ads.common;

public class IntersCustomEvent extends CustomEvent {
    public void show() {
        getCustomEventListener().onAdImpression();
        getCustomEventListener().onAdClosed();
    }
}
