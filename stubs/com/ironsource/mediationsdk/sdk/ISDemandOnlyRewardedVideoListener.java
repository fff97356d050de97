/*
 * Stand-in for the ironSource mediation SDK (com.ironsource.mediationsdk, served by no registry
 * here); ad services are not rebuilt. A rewarded video's callbacks in demand-only mode, per instance.
 */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface ISDemandOnlyRewardedVideoListener {
    void onRewardedVideoAdLoadSuccess(String instance_id);

    void onRewardedVideoAdLoadFailed(String instance_id, IronSourceError error);

    void onRewardedVideoAdOpened(String instance_id);

    void onRewardedVideoAdClosed(String instance_id);

    void onRewardedVideoAdRewarded(String instance_id);

    void onRewardedVideoAdShowFailed(String instance_id, IronSourceError error);

    void onRewardedVideoAdClicked(String instance_id);
}
