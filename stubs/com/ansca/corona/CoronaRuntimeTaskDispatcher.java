/*
 * Stand-in for the Corona engine's com.ansca.corona.CoronaRuntimeTaskDispatcher: runs each task
 * later on the main looper, and leaves the Lua stack as it found it.
 */
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
    private final CoronaRuntime runtime;
    private final Handler handler = new Handler(Looper.getMainLooper());

    CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
        this.runtime = runtime;
    }

    public boolean send(final CoronaRuntimeTask task) {
        // Runs on the main looper here; Corona runs tasks on its runtime thread.
        return handler.post(new Runnable() {
            @Override
            public void run() {
                LuaState L = runtime.getLuaState();
                int top = L.getTop();
                try {
                    task.executeUsing(runtime);
                } finally {
                    if (L.getTop() > top) L.pop(L.getTop() - top);
                }
            }
        });
    }
}
