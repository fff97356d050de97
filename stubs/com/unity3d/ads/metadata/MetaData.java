/*
 * Stand-in for the Unity Ads SDK (com.unity3d.ads); ad services are not rebuilt. Metadata; what is
 * committed is kept, as the SDK hands it on.
 */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private static final Map<String, Object> committed = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        values.put(key, value);
        return true;
    }

    public void commit() {
        committed.putAll(values);
    }

    /** A value as committed. */
    public static Object getCommitted(String key) {
        return committed.get(key);
    }
}
