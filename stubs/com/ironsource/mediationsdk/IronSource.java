/*
 * Stand-in for the ironSource mediation SDK (com.ironsource.mediationsdk, served by no registry
 * here); ad services are not rebuilt. In normal mode, init with an app key makes the rewarded video
 * available (said through the availability callback) and interstitial loads fill; in demand-only
 * mode each instance id loads on its own, a non-empty one filling. An ad is ready until shown;
 * show runs it through (opened, the reward for a rewarded video unless the viewer closes it early,
 * closed), and a shown rewarded video is made available again as the SDK reloads it. Each answer
 * comes on the main looper. The metadata, consent, adapters' debug and pause state are kept as set.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps all ad state in static fields: one app key and one listener per ad kind, which must be set
 * before loads and shows, with each answer posted to the main looper. Normal-mode interstitials
 * and the rewarded video each hold a single ready flag. Demand-only ads are kept per instance id
 * in sets that a show removes from, so a loaded id allows one show. Each show reports an
 * impression to every registered impression listener.
 */
public class IronSource {
    /** Whether the viewer closes the next rewarded videos before their end, and so earns no reward. */
    public static boolean viewer_closes_early = false;

    private static String app_key;
    private static boolean interstitial_ready = false;
    private static boolean rewarded_video_available = false;
    private static final Set<String> demand_only_interstitials = new HashSet<>();
    private static final Set<String> demand_only_rewarded_videos = new HashSet<>();
    private static InterstitialListener interstitial_listener;
    private static RewardedVideoListener rewarded_video_listener;
    private static ISDemandOnlyInterstitialListener demand_only_interstitial_listener;
    private static ISDemandOnlyRewardedVideoListener demand_only_rewarded_video_listener;
    private static final List<ImpressionDataListener> impression_listeners = new ArrayList<>();
    private static final Map<String, String> meta_data = new HashMap<>();
    private static Boolean consent;
    private static boolean adapters_debug = false;
    private static boolean paused = false;

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void impression(String ad_unit, String instance_name) {
        for (ImpressionDataListener listener : impression_listeners) listener.onImpressionSuccess(new ImpressionData(ad_unit, instance_name));
    }

    private static void set_rewarded_video_available(boolean available) {
        rewarded_video_available = available;
        if (rewarded_video_listener != null) rewarded_video_listener.onRewardedVideoAvailabilityChanged(available);
    }

    public static void init(Activity activity, final String key) {
        app_key = key;
        post(() -> set_rewarded_video_available(!key.isEmpty()));
    }

    public static void initISDemandOnly(Context context, String key) {
        app_key = key;
    }

    /**
     * The type is ignored in this stub, whereas the SDK keeps it and sends it with its requests.
     */
    public static void setMediationType(String type) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitial_listener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewarded_video_listener = listener;
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        demand_only_interstitial_listener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        demand_only_rewarded_video_listener = listener;
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impression_listeners.add(listener);
    }

    public static void setMetaData(String key, String value) {
        meta_data.put(key, value);
    }

    public static String getMetaData(String key) {
        return meta_data.get(key);
    }

    public static void setConsent(boolean given) {
        consent = given;
    }

    public static Boolean getConsent() {
        return consent;
    }

    public static void setAdaptersDebug(boolean debug) {
        adapters_debug = debug;
    }

    public static boolean getAdaptersDebug() {
        return adapters_debug;
    }

    public static void onPause(Activity activity) {
        paused = true;
    }

    public static void onResume(Activity activity) {
        paused = false;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void loadInterstitial() {
        post(() -> {
            if (interstitial_listener == null) return;
            if (app_key == null || app_key.isEmpty()) {
                interstitial_listener.onInterstitialAdLoadFailed(new IronSourceError(510, "Init was not called with an app key"));
                return;
            }
            interstitial_ready = true;
            interstitial_listener.onInterstitialAdReady();
        });
    }

    public static boolean isInterstitialReady() {
        return interstitial_ready;
    }

    public static void showInterstitial() {
        showInterstitial("DefaultInterstitial");
    }

    public static void showInterstitial(final String placement) {
        post(() -> {
            if (!interstitial_ready) {
                interstitial_listener.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show"));
                return;
            }
            interstitial_ready = false;
            interstitial_listener.onInterstitialAdOpened();
            interstitial_listener.onInterstitialAdShowSucceeded();
            impression("interstitial", placement);
            interstitial_listener.onInterstitialAdClosed();
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewarded_video_available;
    }

    public static void showRewardedVideo() {
        showRewardedVideo("DefaultRewardedVideo");
    }

    public static void showRewardedVideo(final String placement) {
        post(() -> {
            if (!rewarded_video_available) {
                rewarded_video_listener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
                return;
            }
            rewarded_video_listener.onRewardedVideoAdOpened();
            rewarded_video_listener.onRewardedVideoAdStarted();
            impression("rewarded_video", placement);
            // Here the reward always comes before onRewardedVideoAdClosed, within one main-looper
            // message; with the SDK the two callbacks can arrive in either order, so code that
            // waits for the reward before handling the close passes here but not always with the
            // SDK.
            if (!viewer_closes_early) {
                rewarded_video_listener.onRewardedVideoAdEnded();
                rewarded_video_listener.onRewardedVideoAdRewarded(new Placement(placement));
            }
            rewarded_video_listener.onRewardedVideoAdClosed();
            // Availability drops and comes back on the next main-looper message, so the video is
            // always available again; the SDK reports it available only once its reload fills.
            set_rewarded_video_available(false);
            post(() -> set_rewarded_video_available(true));
        });
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, final String instance_id) {
        post(() -> {
            if (instance_id.isEmpty()) {
                demand_only_interstitial_listener.onInterstitialAdLoadFailed(instance_id, new IronSourceError(508, "Missing instance id"));
                return;
            }
            demand_only_interstitials.add(instance_id);
            demand_only_interstitial_listener.onInterstitialAdReady(instance_id);
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instance_id) {
        return demand_only_interstitials.contains(instance_id);
    }

    public static void showISDemandOnlyInterstitial(final String instance_id) {
        post(() -> {
            if (!demand_only_interstitials.remove(instance_id)) {
                demand_only_interstitial_listener.onInterstitialAdShowFailed(instance_id, new IronSourceError(509, "No ads to show"));
                return;
            }
            demand_only_interstitial_listener.onInterstitialAdOpened(instance_id);
            impression("interstitial", instance_id);
            demand_only_interstitial_listener.onInterstitialAdClosed(instance_id);
        });
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, final String instance_id) {
        post(() -> {
            if (instance_id.isEmpty()) {
                demand_only_rewarded_video_listener.onRewardedVideoAdLoadFailed(instance_id, new IronSourceError(508, "Missing instance id"));
                return;
            }
            demand_only_rewarded_videos.add(instance_id);
            demand_only_rewarded_video_listener.onRewardedVideoAdLoadSuccess(instance_id);
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instance_id) {
        return demand_only_rewarded_videos.contains(instance_id);
    }

    public static void showISDemandOnlyRewardedVideo(final String instance_id) {
        post(() -> {
            if (!demand_only_rewarded_videos.remove(instance_id)) {
                demand_only_rewarded_video_listener.onRewardedVideoAdShowFailed(instance_id, new IronSourceError(509, "No ads to show"));
                return;
            }
            demand_only_rewarded_video_listener.onRewardedVideoAdOpened(instance_id);
            impression("rewarded_video", instance_id);
            if (!viewer_closes_early) demand_only_rewarded_video_listener.onRewardedVideoAdRewarded(instance_id);
            demand_only_rewarded_video_listener.onRewardedVideoAdClosed(instance_id);
        });
    }
}
