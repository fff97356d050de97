/*
 * Stand-in for the InMobi SDK (com.inmobi, served by no registry here); ad services are not
 * rebuilt. A full screen ad of a numeric placement: a load for a positive
 * placement id fills (fetched, then loaded), any other fails; it is ready until shown; show runs it
 * through on the main looper (will display, displayed, the rewards for a rewarded placement unless
 * the viewer closes it early, dismissed). Which placements are rewarded is the service's setting,
 * kept here in rewarded_placement_ids, which the start fills from the system property
 * inmobi.rewarded_placements (comma-separated placement ids).
 */
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class InMobiInterstitial {
    public static final Set<Long> rewarded_placement_ids = new HashSet<>();
    /** Whether the viewer closes the next ads before their end, and so unlocks no reward. */
    public static boolean viewer_closes_early = false;

    static {
        for (String id : System.getProperty("inmobi.rewarded_placements", "").split(",")) {
            if (!id.trim().isEmpty()) rewarded_placement_ids.add(Long.parseLong(id.trim()));
        }
    }

    private final long placement_id;
    private final InterstitialAdEventListener listener;
    private boolean ready = false;

    public InMobiInterstitial(Context context, long placement_id, InterstitialAdEventListener listener) {
        this.placement_id = placement_id;
        this.listener = listener;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void load() {
        post(() -> {
            if (placement_id <= 0) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus("Invalid placement id"));
                return;
            }
            listener.onAdFetchSuccessful(this, new AdMetaInfo());
            ready = true;
            listener.onAdLoadSucceeded(this, new AdMetaInfo());
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            post(() -> listener.onAdDisplayFailed(this));
            return;
        }
        ready = false;
        post(() -> {
            listener.onAdWillDisplay(this);
            listener.onAdDisplayed(this, new AdMetaInfo());
            if (rewarded_placement_ids.contains(placement_id) && !viewer_closes_early) listener.onRewardsUnlocked(this, new HashMap<>());
            // Dismissed straight after display, while the SDK calls this only when the viewer
            // closes the ad.
            listener.onAdDismissed(this);
        });
    }
}
