/*
 * Stand-in for the AdColony SDK (com.adcolony.sdk, served by no registry here); ad services are
 * not rebuilt. A zone; which zones are rewarded is the service's setting, kept
 * here in rewarded_zone_ids, which the start fills from the system property adcolony.rewarded_zones
 * (comma-separated zone ids).
 */
package com.adcolony.sdk;

import java.util.HashSet;
import java.util.Set;

public class AdColonyZone {
    public static final Set<String> rewarded_zone_ids = new HashSet<>();

    static {
        for (String id : System.getProperty("adcolony.rewarded_zones", "").split(",")) {
            if (!id.trim().isEmpty()) rewarded_zone_ids.add(id.trim());
        }
    }

    private final String zone_id;

    AdColonyZone(String zone_id) {
        this.zone_id = zone_id;
    }

    public boolean isRewarded() {
        return rewarded_zone_ids.contains(zone_id);
    }
}
