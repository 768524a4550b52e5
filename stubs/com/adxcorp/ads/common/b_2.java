// Stand-in for the ADX SDK (stubs/): the default bodies of the listeners' AdInfo callbacks.
package com.adxcorp.ads.common;

public class b_2 {
    public static void a(ICustomEventListener listener, AdInfo adInfo) {
        listener.onAdLoaded();
    }

    public static void b(ICustomEventListener listener, AdInfo adInfo) {
        listener.onPaidEvent(adInfo.getPaidValue());
    }
}
