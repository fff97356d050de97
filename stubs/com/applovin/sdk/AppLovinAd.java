/*
 * Stand-in for the AppLovin SDK (com.applovin, served by no registry here); ad services are not
 * rebuilt. A filled ad of a zone.
 */
package com.applovin.sdk;

public class AppLovinAd {
    private final String zone_id;

    public AppLovinAd(String zone_id) {
        this.zone_id = zone_id;
    }

    public String getZoneId() {
        return zone_id;
    }
}
