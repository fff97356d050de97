/*
 * Stand-in for the Unity Ads SDK (com.unity3d.ads); ad services are not rebuilt. Initialization (an
 * empty game id fails), loads per placement (a non-empty placement id fills, an empty one fails
 * with a message) and shows: a loaded placement shows once (started, then completed, or skipped
 * when the viewer closes it early). Each answer comes on the main looper.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    public enum UnityAdsInitializationError { INVALID_ARGUMENT }

    public enum UnityAdsLoadError { INVALID_ARGUMENT }

    public enum UnityAdsShowError { NOT_READY }

    public enum UnityAdsShowCompletionState { COMPLETED, SKIPPED }

    /** Whether the viewer closes the next ads before their end. */
    public static boolean viewer_closes_early = false;

    private static boolean initialized = false;
    private static boolean debug_mode = false;
    private static final Set<String> loaded = new HashSet<>();

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * A fixed string here; the SDK returns its own version.
     */
    public static String getVersion() {
        return "stand-in";
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setDebugMode(boolean debug) {
        debug_mode = debug;
    }

    public static boolean getDebugMode() {
        return debug_mode;
    }

    /**
     * The context and test_mode are ignored here; the SDK serves test ads in test mode.
     */
    public static void initialize(Context context, final String game_id, boolean test_mode, final IUnityAdsInitializationListener listener) {
        post(() -> {
            if (game_id.isEmpty()) {
                listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "Game id is empty");
                return;
            }
            initialized = true;
            listener.onInitializationComplete();
        });
    }

    public static void load(final String placement_id, final IUnityAdsLoadListener listener) {
        post(() -> {
            if (placement_id.isEmpty()) {
                listener.onUnityAdsFailedToLoad(placement_id, UnityAdsLoadError.INVALID_ARGUMENT, "Placement id is empty");
                return;
            }
            loaded.add(placement_id);
            listener.onUnityAdsAdLoaded(placement_id);
        });
    }

    public static void show(Activity activity, final String placement_id, final IUnityAdsShowListener listener) {
        post(() -> {
            if (!loaded.remove(placement_id)) {
                listener.onUnityAdsShowFailure(placement_id, UnityAdsShowError.NOT_READY, "Placement is not loaded");
                return;
            }
            listener.onUnityAdsShowStart(placement_id);
            listener.onUnityAdsShowComplete(placement_id,
                    viewer_closes_early ? UnityAdsShowCompletionState.SKIPPED : UnityAdsShowCompletionState.COMPLETED);
        });
    }
}
