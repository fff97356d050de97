/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served by Maven Central);
 * ad services are not rebuilt. Initialization, the request configuration and the ad inspector; each
 * answer comes on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static RequestConfiguration request_configuration = new RequestConfiguration.Builder().build();

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static RequestConfiguration getRequestConfiguration() {
        return request_configuration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        request_configuration = configuration;
    }

    public static String getVersion() {
        return "stand-in";
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    /** The inspector opens and is closed with no error. */
    public static void openAdInspector(Context context, final OnAdInspectorClosedListener listener) {
        post(() -> listener.onAdInspectorClosed(null));
    }
}
