// Stand-in for Google Mobile Ads' MobileAds: initialize() has no SDK to start, so it notes the call
// and reports completion to the listener at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private static final InitializationStatus STATUS = new InitializationStatus() {
    };
    private static int initializeCount;

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        synchronized (MobileAds.class) {
            initializeCount++;
        }
        if (listener != null) {
            listener.onInitializationComplete(STATUS);
        }
    }

    /** For tests: how many times initialize was called in this process. */
    public static synchronized int getInitializeCount() {
        return initializeCount;
    }
}
