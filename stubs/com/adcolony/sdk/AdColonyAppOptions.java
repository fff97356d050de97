/*
 * Stand-in for the AdColony SDK (com.adcolony.sdk, served by no registry here); ad services are
 * not rebuilt. The app options, kept as set.
 */
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAppOptions {
    private final Map<String, Boolean> privacy_frameworks = new HashMap<>();
    private final Map<String, String> consent_strings = new HashMap<>();
    private boolean child_directed = false;
    private boolean test_mode = false;

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        privacy_frameworks.put(framework, required);
        return this;
    }

    public boolean getPrivacyFrameworkRequired(String framework) {
        return Boolean.TRUE.equals(privacy_frameworks.get(framework));
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
        consent_strings.put(framework, consent);
        return this;
    }

    public String getPrivacyConsentString(String framework) {
        return consent_strings.get(framework);
    }

    public AdColonyAppOptions setIsChildDirectedApp(boolean child_directed) {
        this.child_directed = child_directed;
        return this;
    }

    public boolean getIsChildDirectedApp() {
        return child_directed;
    }

    public AdColonyAppOptions setTestModeEnabled(boolean test_mode) {
        this.test_mode = test_mode;
        return this;
    }

    public boolean getTestModeEnabled() {
        return test_mode;
    }
}
