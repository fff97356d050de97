/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served by Maven Central);
 * ad services are not rebuilt. An interstitial: a load for a non-empty ad unit id fills, one
 * with an empty id fails; show runs the ad through (showed, dismissed) once. Each answer comes on
 * the main looper.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private FullScreenContentCallback callback;
    private boolean shown = false;

    public static void load(Context context, final String ad_unit_id, AdRequest request, final InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ad_unit_id.isEmpty()) callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id", "stand-in"));
            else callback.onAdLoaded(new InterstitialAd());
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) return;
            if (shown) {
                callback.onAdFailedToShowFullScreenContent(new AdError(3, "The ad has already been shown", "stand-in"));
                return;
            }
            shown = true;
            callback.onAdShowedFullScreenContent();
            // Dismissed straight after showing, while the SDK calls this only once the viewer
            // closes the ad.
            callback.onAdDismissedFullScreenContent();
        });
    }
}
