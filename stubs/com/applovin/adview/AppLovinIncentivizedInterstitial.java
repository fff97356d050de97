/*
 * Stand-in for the AppLovin SDK (com.applovin, served by no registry here); ad services are not
 * rebuilt. A rewarded video of a zone (or the default zone): preload fills
 * it, and it is ready until shown; show runs it through on the main looper (displayed, playback
 * began, the reward verified when watched to the end, playback ended with the percent watched,
 * hidden).
 */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
    /** How much of the next videos the viewer watches, in percent. */
    public static double percent_watched = 100;

    private final String zone_id;
    private final AppLovinSdk sdk;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(String zone_id, AppLovinSdk sdk) {
        this.zone_id = zone_id;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(String zone_id, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zone_id, sdk);
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial(null, AppLovinSdk.getInstance(context));
    }

    public String getZoneId() {
        return zone_id;
    }

    public void preload(final AppLovinAdLoadListener listener) {
        AppLovinAdLoadListener keep = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd received) {
                ad = received;
                if (listener != null) listener.adReceived(received);
            }

            @Override
            public void failedToReceiveAd(int error_code) {
                if (listener != null) listener.failedToReceiveAd(error_code);
            }
        };
        if (zone_id == null) sdk.getAdService().loadNextAd(null, keep);
        else sdk.getAdService().loadNextAdForZoneId(zone_id, keep);
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void show(Context context, final AppLovinAdRewardListener reward_listener, final AppLovinAdVideoPlaybackListener playback_listener,
                     final AppLovinAdDisplayListener display_listener, AppLovinAdClickListener click_listener) {
        final AppLovinAd shown = ad;
        ad = null;
        if (shown == null) return;
        final double percent = percent_watched;
        AppLovinSdk.post(() -> {
            display_listener.adDisplayed(shown);
            playback_listener.videoPlaybackBegan(shown);
            // The reward is verified here from the watched percent alone; AppLovin validates with
            // its server and may call userOverQuota, userRewardRejected or validationRequestFailed
            // instead.
            if (percent >= 100) reward_listener.userRewardVerified(shown, new HashMap<>());
            playback_listener.videoPlaybackEnded(shown, percent, percent >= 100);
            display_listener.adHidden(shown);
        });
    }
}
