/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served by Maven Central);
 * ad services are not rebuilt. The adapter class that keys AdMob's network extras.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
