/*
 * Stand-in for the Unity Ads SDK (com.unity3d.ads); ad services are not rebuilt. Told how a
 * placement's load ended.
 */
package com.unity3d.ads;

public interface IUnityAdsLoadListener {
    void onUnityAdsAdLoaded(String placement_id);

    void onUnityAdsFailedToLoad(String placement_id, UnityAds.UnityAdsLoadError error, String message);
}
