/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served by Maven Central);
 * ad services are not rebuilt. The reward of a rewarded ad.
 */
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
