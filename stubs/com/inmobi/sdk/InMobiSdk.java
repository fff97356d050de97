/*
 * Stand-in for the InMobi SDK (com.inmobi, served by no registry here); ad services are not
 * rebuilt. Initialization with the consent object (an empty account id
 * fails), the age restriction and the log level, kept as set; the callback comes on the main
 * looper.
 */
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class InMobiSdk {
    public enum LogLevel { NONE, ERROR, DEBUG }

    private static JSONObject consent;
    private static boolean age_restricted = false;
    private static LogLevel log_level = LogLevel.NONE;

    public static void init(Context context, final String account_id, JSONObject consent_object, final SdkInitializationListener listener) {
        consent = consent_object;
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onInitializationComplete(account_id.isEmpty() ? new Error("Account id is empty") : null));
    }

    public static JSONObject getConsent() {
        return consent;
    }

    public static void setIsAgeRestricted(boolean restricted) {
        age_restricted = restricted;
    }

    public static boolean isAgeRestricted() {
        return age_restricted;
    }

    public static void setLogLevel(LogLevel level) {
        log_level = level;
    }

    public static LogLevel getLogLevel() {
        return log_level;
    }

    public static String getVersion() {
        return "stand-in";
    }
}
