// Stand-in for the ADX SDK (stubs/): the events an ADX rewarded ad raises.
package com.adxcorp.ads.common;

public interface RCustomEventListener extends ICustomEventListener {
    void onAdRewarded();
}
