// Stand-in for the ADX SDK (stubs/): its debug log, through android.util.Log.
package com.adxcorp.util;

import android.util.Log;

public class ADXLogUtil {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
