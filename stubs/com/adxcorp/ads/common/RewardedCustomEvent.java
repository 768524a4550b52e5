// Stand-in for the ADX SDK (stubs/): a loaded ADX rewarded ad; show() plays it through the listener and draws nothing.
package com.adxcorp.ads.common;

public class RewardedCustomEvent extends CustomEvent {
    public void show() {
        RCustomEventListener listener = (RCustomEventListener) getCustomEventListener();
        listener.onAdImpression();
        listener.onAdRewarded();
        listener.onAdClosed();
    }
}
