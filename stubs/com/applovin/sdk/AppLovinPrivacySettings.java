/*
 * Stand-in for the AppLovin SDK (com.applovin, served by no registry here); ad services are not
 * rebuilt. The privacy settings, kept as set.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static boolean has_user_consent = false;
    private static boolean age_restricted_user = false;

    public static void setHasUserConsent(boolean consent, Context context) {
        has_user_consent = consent;
    }

    public static boolean hasUserConsent(Context context) {
        return has_user_consent;
    }

    public static void setIsAgeRestrictedUser(boolean restricted, Context context) {
        age_restricted_user = restricted;
    }

    public static boolean isAgeRestrictedUser(Context context) {
        return age_restricted_user;
    }
}
