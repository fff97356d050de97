/*
 * Stand-in for the Vungle SDK (com.vungle.warren, served by no registry here); ad services are not
 * rebuilt. Initialization (an empty app id fails) with its settings, loads
 * per placement (a non-empty placement id fills, an empty one fails) and plays: a loaded placement
 * plays once (started, viewed, rewarded unless the viewer closes it early, ended). Each answer comes
 * on the main looper. The consent, COPPA status and settings are kept as set.
 */
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }

    /** Whether the viewer closes the next ads before their end, and so earns no reward. */
    public static boolean viewer_closes_early = false;

    private static boolean initialized = false;
    private static VungleSettings settings;
    private static Consent consent;
    private static String consent_message_version;
    private static Boolean user_coppa_status;
    private static final Set<String> loaded = new HashSet<>();

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void init(String app_id, Context context, InitCallback callback) {
        init(app_id, context, callback, new VungleSettings.Builder().build());
    }

    public static void init(final String app_id, Context context, final InitCallback callback, VungleSettings init_settings) {
        settings = init_settings;
        post(() -> {
            if (app_id.isEmpty()) {
                callback.onError(new VungleException(VungleException.NO_SERVE, "App id is empty"));
                return;
            }
            initialized = true;
            callback.onSuccess();
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static VungleSettings getSettings() {
        return settings;
    }

    public static void updateUserCoppaStatus(boolean coppa) {
        user_coppa_status = coppa;
    }

    public static Boolean getUserCoppaStatus() {
        return user_coppa_status;
    }

    public static void updateConsentStatus(Consent status, String message_version) {
        consent = status;
        consent_message_version = message_version;
    }

    public static Consent getConsentStatus() {
        return consent;
    }

    public static String getConsentMessageVersion() {
        return consent_message_version;
    }

    public static boolean canPlayAd(String placement_id) {
        return loaded.contains(placement_id);
    }

    public static void loadAd(final String placement_id, final LoadAdCallback callback) {
        post(() -> {
            if (!initialized) {
                callback.onError(placement_id, new VungleException(VungleException.VUNGLE_NOT_INTIALIZED, "Vungle is not initialized"));
            } else if (placement_id.isEmpty()) {
                callback.onError(placement_id, new VungleException(VungleException.PLACEMENT_NOT_FOUND, "Placement id is empty"));
            } else {
                loaded.add(placement_id);
                callback.onAdLoad(placement_id);
            }
        });
    }

    /**
     * The config is ignored here; in Vungle it sets how the ad plays.
     */
    public static void playAd(final String placement_id, AdConfig config, final PlayAdCallback callback) {
        post(() -> {
            if (!loaded.remove(placement_id)) {
                callback.onError(placement_id, new VungleException(VungleException.PLACEMENT_NOT_FOUND, "No ad loaded for the placement"));
                return;
            }
            callback.onAdStart(placement_id);
            callback.onAdViewed(placement_id);
            if (!viewer_closes_early) callback.onAdRewarded(placement_id);
            callback.onAdEnd(placement_id);
        });
    }
}
