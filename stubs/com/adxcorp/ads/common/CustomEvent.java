// Stand-in for the ADX SDK (stubs/): an ADX ad that the app has loaded; it keeps the listener it is given.
package com.adxcorp.ads.common;

public class CustomEvent {
    private ICustomEventListener customEventListener;

    public void setCustomEventListener(ICustomEventListener customEventListener) {
        this.customEventListener = customEventListener;
    }

    // ADX raises its events, clicks and show failures among them, on this listener.
    public ICustomEventListener getCustomEventListener() {
        return customEventListener;
    }
}
