/*
 * Stand-in for the Vungle SDK (com.vungle.warren, served by no registry here); ad services are not
 * rebuilt. How an ad plays.
 */
package com.vungle.warren;

public class AdConfig {
    /**
     * Ignored here, unlike Vungle, where it lets back close the ad at once.
     */
    public void setBackButtonImmediatelyEnabled(boolean enabled) {
    }
}
