/*
 * Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics, not served by Maven
 * Central); its service can't be reached from here, so it keeps in memory what it is given, as its
 * server would: the log lines, the recorded exceptions and the custom keys.
 */
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private final List<String> log = new ArrayList<>();
    private final List<Throwable> exceptions = new ArrayList<>();
    private final Map<String, Object> custom_keys = new HashMap<>();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
        log.add(message);
    }

    public void recordException(Throwable throwable) {
        exceptions.add(throwable);
    }

    public void setCustomKey(String key, boolean value) {
        custom_keys.put(key, value);
    }

    public void setCustomKey(String key, double value) {
        custom_keys.put(key, value);
    }

    public void setCustomKey(String key, String value) {
        custom_keys.put(key, value);
    }

    public List<String> getLog() {
        return log;
    }

    public List<Throwable> getExceptions() {
        return exceptions;
    }

    public Map<String, Object> getCustomKeys() {
        return custom_keys;
    }
}
