/*
 * Stand-in for the Unity Ads SDK (com.unity3d.ads); ad services are not rebuilt. Told how a show
 * went.
 */
package com.unity3d.ads;

public interface IUnityAdsShowListener {
    void onUnityAdsShowStart(String placement_id);

    void onUnityAdsShowClick(String placement_id);

    void onUnityAdsShowComplete(String placement_id, UnityAds.UnityAdsShowCompletionState state);

    void onUnityAdsShowFailure(String placement_id, UnityAds.UnityAdsShowError error, String message);
}
