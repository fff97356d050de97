/*
 * Stand-in for the AppLovin SDK (com.applovin, served by no registry here); ad services are not
 * rebuilt. Told when a video starts and ends, with the percent watched.
 */
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
    void videoPlaybackBegan(AppLovinAd ad);

    void videoPlaybackEnded(AppLovinAd ad, double percent_viewed, boolean fully_watched);
}
