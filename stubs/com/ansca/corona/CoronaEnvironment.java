/*
 * Stand-in for the Corona engine's com.ansca.corona.CoronaEnvironment: the runtime listeners and
 * the running CoronaActivity.
 */
package com.ansca.corona;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CoronaEnvironment {
    private static final List<CoronaRuntimeListener> listeners = new ArrayList<>();
    private static CoronaActivity activity;

    public static void addRuntimeListener(CoronaRuntimeListener listener) {
        listeners.add(listener);
    }

    /** A copy, so that a listener may add another while they are called. */
    static List<CoronaRuntimeListener> getRuntimeListeners() {
        return new ArrayList<>(listeners);
    }

    static void setCoronaActivity(CoronaActivity coronaActivity) {
        activity = coronaActivity;
    }

    /** Null while no activity runs. */
    public static CoronaActivity getCoronaActivity() {
        return activity;
    }

    public static Context getApplicationContext() {
        return activity == null ? null : activity.getApplicationContext();
    }
}
