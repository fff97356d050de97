/*
 * Stand-in for the AdColony SDK (com.adcolony.sdk, served by no registry here); ad services are
 * not rebuilt. Configuration with its app options, requests for a zone's ad
 * (a non-empty zone fills, an empty one does not) and the reward listener. Each answer comes on
 * the main looper.
 */
package com.adcolony.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdColony {
    private static AdColonyAppOptions app_options;
    private static AdColonyRewardListener reward_listener;

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Ignores the context and app id and always returns true; AdColony starts its service here.
     */
    public static boolean configure(Context context, AdColonyAppOptions options, String app_id) {
        app_options = options;
        return true;
    }

    public static AdColonyAppOptions getAppOptions() {
        return app_options;
    }

    public static boolean setAppOptions(AdColonyAppOptions options) {
        app_options = options;
        return true;
    }

    public static AdColonyRewardListener getRewardListener() {
        return reward_listener;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        reward_listener = listener;
        return true;
    }

    public static boolean requestInterstitial(final String zone_id, final AdColonyInterstitialListener listener) {
        post(() -> {
            if (zone_id.isEmpty()) listener.onRequestNotFilled(new AdColonyZone(zone_id));
            else listener.onRequestFilled(new AdColonyInterstitial(zone_id, listener));
        });
        return true;
    }
}
