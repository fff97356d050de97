/*
 * Stand-in for the AppLovin SDK (com.applovin, served by no registry here); ad services are not
 * rebuilt. Loads ads: one for a non-empty zone, or the default zone's,
 * fills; an empty zone id fails. Each answer comes on the main looper.
 */
package com.applovin.sdk;

public class AppLovinAdService {
    /** The code of a failed load: no fill. */
    public static final int NO_FILL = 204;

    public void loadNextAdForZoneId(final String zone_id, final AppLovinAdLoadListener listener) {
        AppLovinSdk.post(() -> {
            if (zone_id.isEmpty()) listener.failedToReceiveAd(NO_FILL);
            else listener.adReceived(new AppLovinAd(zone_id));
        });
    }

    /**
     * The size is ignored here, unlike AppLovin.
     */
    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        loadNextAdForZoneId("default", listener);
    }
}
