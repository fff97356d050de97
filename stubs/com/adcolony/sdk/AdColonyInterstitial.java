/*
 * Stand-in for the AdColony SDK (com.adcolony.sdk, served by no registry here); ad services are
 * not rebuilt. A filled ad, ready until shown; show runs it through (opened,
 * the reward for a rewarded zone unless the viewer closes it early, closed) on the main looper.
 */
package com.adcolony.sdk;

public class AdColonyInterstitial {
    /** Whether the viewer closes the next ads before their end, and so earns no reward. */
    public static boolean viewer_closes_early = false;

    private final String zone_id;
    private final AdColonyInterstitialListener listener;
    private boolean shown = false;

    AdColonyInterstitial(String zone_id, AdColonyInterstitialListener listener) {
        this.zone_id = zone_id;
        this.listener = listener;
    }

    /**
     * Only showing expires an ad here; AdColony also expires unshown ads, calling onExpiring.
     */
    public boolean isExpired() {
        return shown;
    }

    public boolean show() {
        if (shown) return false;
        shown = true;
        AdColony.post(() -> {
            listener.onOpened(this);
            AdColonyRewardListener reward_listener = AdColony.getRewardListener();
            if (new AdColonyZone(zone_id).isRewarded() && !viewer_closes_early && reward_listener != null) {
                reward_listener.onReward(new AdColonyReward());
            }
            listener.onClosed(this);
        });
        return true;
    }
}
