/*
 * Stand-in for the Vungle SDK (com.vungle.warren, served by no registry here); ad services are not
 * rebuilt. How an ad plays.
 */
package com.vungle.warren;

public class AdConfig {
    private boolean back_button_immediately_enabled = true;

    public void setBackButtonImmediatelyEnabled(boolean enabled) {
        back_button_immediately_enabled = enabled;
    }

    public boolean isBackButtonImmediatelyEnabled() {
        return back_button_immediately_enabled;
    }
}
