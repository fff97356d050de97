/*
 * Stand-in for the ironSource mediation SDK (com.ironsource.mediationsdk, served by no registry
 * here); ad services are not rebuilt. What is known of an impression.
 */
package com.ironsource.mediationsdk.impressionData;

public class ImpressionData {
    private final String ad_unit;
    private final String instance_name;

    public ImpressionData(String ad_unit, String instance_name) {
        this.ad_unit = ad_unit;
        this.instance_name = instance_name;
    }

    public String getAdNetwork() {
        return "ironSource";
    }

    public String getAdUnit() {
        return ad_unit;
    }

    public String getInstanceName() {
        return instance_name;
    }

    /**
     * Always 0.0 here; the SDK reports real revenue.
     */
    public Double getRevenue() {
        return 0.0;
    }

    @Override
    public String toString() {
        return "ImpressionData{" + ad_unit + ", " + instance_name + "}";
    }
}
