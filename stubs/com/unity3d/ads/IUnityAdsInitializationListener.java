/*
 * Stand-in for the Unity Ads SDK (com.unity3d.ads); ad services are not rebuilt. Told how
 * initialization ended.
 */
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
