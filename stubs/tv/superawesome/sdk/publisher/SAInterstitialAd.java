/*
 * Stand-in for the SuperAwesome SDK (tv.superawesome.sdk.publisher, served by no registry here);
 * ad services are not rebuilt. Static interstitials per placement (see SAPlacements).
 */
package tv.superawesome.sdk.publisher;

import android.content.Context;

public class SAInterstitialAd {
    private static final SAPlacements placements = new SAPlacements();

    public static void setListener(SAInterface listener) {
        placements.listener = listener;
    }

    /**
     * Empty in this stub; the SuperAwesome SDK selects its production configuration here.
     */
    public static void setConfigurationProduction() {
    }

    /**
     * Empty here; the SDK lets the back button close the ad.
     */
    public static void enableBackButton() {
    }

    public static boolean hasAdAvailable(int placement_id) {
        return placements.hasAdAvailable(placement_id);
    }

    public static void load(int placement_id, Context context) {
        placements.load(placement_id);
    }

    public static void play(int placement_id, Context context) {
        placements.play(placement_id, false, false);
    }

    public static void enableTestMode() {
        placements.test_mode = true;
    }

    public static void disableTestMode() {
        placements.test_mode = false;
    }

    public static boolean isTestEnabled() {
        return placements.test_mode;
    }

    public static void enableParentalGate() {
        placements.parental_gate = true;
    }

    public static void disableParentalGate() {
        placements.parental_gate = false;
    }

    public static boolean isParentalGateEnabled() {
        return placements.parental_gate;
    }
}
