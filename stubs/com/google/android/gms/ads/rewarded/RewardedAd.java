/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served by Maven Central);
 * ad services are not rebuilt. A rewarded ad: a load for a non-empty ad unit id fills, one with
 * an empty id fails; show runs the video through once (showed, the reward unless the viewer
 * closes it early, dismissed). Each answer comes on the main looper.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    /** Whether the viewer closes the next videos before their end, and so earns no reward. */
    public static boolean viewer_closes_early = false;

    private FullScreenContentCallback callback;
    private boolean shown = false;

    public static void load(Context context, final String ad_unit_id, AdRequest request, final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ad_unit_id.isEmpty()) callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id", "stand-in"));
            else callback.onAdLoaded(new RewardedAd());
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shown) {
                if (callback != null) callback.onAdFailedToShowFullScreenContent(new AdError(3, "The ad has already been shown", "stand-in"));
                return;
            }
            shown = true;
            if (callback != null) callback.onAdShowedFullScreenContent();
            // The reward comes at once unless the flag is set, while the SDK grants it only after
            // enough of the video plays.
            if (!viewer_closes_early) listener.onUserEarnedReward(new RewardItem());
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
