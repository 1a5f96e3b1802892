// Stand-in for Google Mobile Ads (MobileAds): no ad service here; initialisation completes with no adapters.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {

    private MobileAds() {}

    public static void initialize(Context context) {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onInitializationComplete(Collections::emptyMap));
    }

    /**
     * The configuration is dropped here, while the real MobileAds applies it to later ad requests.
     */
    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {}

    public static String getVersion() {
        return "0.0.0";
    }
}
