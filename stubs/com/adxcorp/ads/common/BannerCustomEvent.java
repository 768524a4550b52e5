// Stand-in for the ADX SDK (stubs/): a loaded ADX banner and the view it was made with.
package com.adxcorp.ads.common;

import android.view.View;

public class BannerCustomEvent extends CustomEvent {
    private final View adView;

    public BannerCustomEvent(View adView) {
        this.adView = adView;
    }

    public View getAdView() {
        return adView;
    }
}
