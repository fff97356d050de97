/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics, not served by Maven Central);
 * its service can't be reached from here, so it keeps in memory what it is given, as its server
 * would: the logged events with their parameters, the user properties and the current screen.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    /** A logged event: its name and parameters. */
    public static class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static FirebaseAnalytics instance;
    private final List<Event> events = new ArrayList<>();
    private final Map<String, String> user_properties = new HashMap<>();
    private String current_screen;

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new Event(name, params == null ? new Bundle() : new Bundle(params)));
    }

    public void setUserProperty(String name, String value) {
        user_properties.put(name, value);
    }

    public void setCurrentScreen(Activity activity, String screen_name, String screen_class_override) {
        current_screen = screen_name;
    }

    public List<Event> getEvents() {
        return events;
    }

    public Map<String, String> getUserProperties() {
        return user_properties;
    }

    public String getCurrentScreen() {
        return current_screen;
    }
}
