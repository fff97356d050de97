/*
 * Stand-in for the SuperAwesome SDK (tv.superawesome.sdk.publisher, served by no registry here);
 * ad services are not rebuilt. Videos per placement (see SAPlacements); the close and back
 * buttons are kept as set.
 */
package tv.superawesome.sdk.publisher;

import android.content.Context;

/**
 * Keeps the button settings in static fields and hands the listener, test mode, parental gate,
 * loading and playing to one shared SAPlacements. The Context arguments are ignored, and play
 * always passes true along with viewer_closes_early.
 */
public class SAVideoAd {
    /** Whether the viewer closes the next videos before their end. */
    public static boolean viewer_closes_early = false;

    private static final SAPlacements placements = new SAPlacements();
    private static boolean back_button = false;
    private static boolean close_button = false;
    private static boolean close_button_warning = false;

    public static void setListener(SAInterface listener) {
        placements.listener = listener;
    }

    public static void setConfigurationProduction() {
    }

    public static boolean hasAdAvailable(int placement_id) {
        return placements.hasAdAvailable(placement_id);
    }

    public static void load(int placement_id, Context context) {
        placements.load(placement_id);
    }

    public static void play(int placement_id, Context context) {
        placements.play(placement_id, true, viewer_closes_early);
    }

    public static void enableBackButton() {
        back_button = true;
    }

    public static void disableBackButton() {
        back_button = false;
    }

    public static boolean isBackButtonEnabled() {
        return back_button;
    }

    public static void enableCloseButton() {
        close_button = true;
        close_button_warning = false;
    }

    public static void enableCloseButtonWithWarning() {
        close_button = true;
        close_button_warning = true;
    }

    public static void setCloseButtonWarning(boolean warning) {
        close_button_warning = warning;
    }

    public static boolean isCloseButtonWarningEnabled() {
        return close_button && close_button_warning;
    }

    public static void disableCloseAtEnd() {
    }

    public static void disableSmallClickButton() {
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
