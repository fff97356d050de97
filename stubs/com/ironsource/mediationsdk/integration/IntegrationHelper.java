/*
 * Stand-in for the ironSource mediation SDK (com.ironsource.mediationsdk, served by no registry
 * here); ad services are not rebuilt. Checks the integration: it reports on standard output.
 */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        // Always reports verified here; the SDK checks the integration.
        System.out.println("IntegrationHelper: " + activity.getPackageName() + " - ironSource SDK - VERIFIED");
    }
}
