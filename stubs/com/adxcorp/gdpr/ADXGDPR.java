// Stand-in for the ADX SDK (stubs/): only its version string.
package com.adxcorp.gdpr;

public class ADXGDPR {
    public static final String ADX_SDK_VERSION = "1.0.0";
}
