// Stand-in for Google Mobile Ads' MobileAds: initialization completes at once with no ad
// networks, and the request configuration is kept.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static RequestConfiguration sRequestConfiguration;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Synchronous here; the library calls back asynchronously.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        sRequestConfiguration = configuration;
    }
}
