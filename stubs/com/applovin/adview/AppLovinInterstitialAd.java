/*
 * Stand-in for the AppLovin SDK (com.applovin, served by no registry here); ad services are not
 * rebuilt. Makes an interstitial's dialog, which shows an ad through
 * (displayed, hidden) on the main looper.
 */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdDisplayListener display_listener;

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
                display_listener = listener;
            }

            // These two listeners are dropped here, so no clicks or playback are reported, unlike
            // AppLovin's dialog.
            @Override
            public void setAdClickListener(AppLovinAdClickListener listener) {
            }

            @Override
            public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
            }

            @Override
            public void showAndRender(final AppLovinAd ad) {
                AppLovinSdk.post(() -> {
                    if (display_listener == null) return;
                    display_listener.adDisplayed(ad);
                    display_listener.adHidden(ad);
                });
            }
        };
    }
}
