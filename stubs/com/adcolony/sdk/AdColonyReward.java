/*
 * Stand-in for the AdColony SDK (com.adcolony.sdk, served by no registry here); ad services are
 * not rebuilt. The reward of a rewarded zone's ad.
 */
package com.adcolony.sdk;

public class AdColonyReward {
    private final String zone_id;

    AdColonyReward(String zone_id) {
        this.zone_id = zone_id;
    }

    public String getZoneID() {
        return zone_id;
    }

    public boolean success() {
        return true;
    }
}
