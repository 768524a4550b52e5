// Stand-in for the ADX SDK (stubs/): the details of a loaded or paid ADX ad, here only its paid value.
package com.adxcorp.ads.common;

public class AdInfo {
    private final double paidValue;

    public AdInfo(double paidValue) {
        this.paidValue = paidValue;
    }

    public double getPaidValue() {
        return paidValue;
    }
}
