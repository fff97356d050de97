/*
 * Stand-in for the ironSource mediation SDK (com.ironsource.mediationsdk, served by no registry
 * here); ad services are not rebuilt. An interstitial's callbacks in demand-only mode, per instance.
 */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface ISDemandOnlyInterstitialListener {
    void onInterstitialAdReady(String instance_id);

    void onInterstitialAdLoadFailed(String instance_id, IronSourceError error);

    void onInterstitialAdOpened(String instance_id);

    void onInterstitialAdClosed(String instance_id);

    void onInterstitialAdShowFailed(String instance_id, IronSourceError error);

    void onInterstitialAdClicked(String instance_id);
}
