/*
 * Stand-in for the AppLovin SDK (com.applovin, served by no registry here); ad services are not
 * rebuilt. Told when an ad shows and hides.
 */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
