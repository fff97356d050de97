/*
 * Stand-in for the AppLovin SDK (com.applovin, served by no registry here); ad services are not
 * rebuilt. The SDK's settings.
 */
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean verbose_logging = false;

    public void setVerboseLogging(boolean verbose) {
        verbose_logging = verbose;
    }

    public boolean isVerboseLoggingEnabled() {
        return verbose_logging;
    }
}
