/*
 * Stand-in for the ironSource mediation SDK (com.ironsource.mediationsdk, served by no registry
 * here); ad services are not rebuilt. A rewarded placement.
 */
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String name;

    public Placement(String name) {
        this.name = name;
    }

    public String getPlacementName() {
        return name;
    }
}
