/*
 * Application entry point that, on creation, attaches a listener to the Corona environment. The
 * listener logs each runtime lifecycle step through print_debug and, when a runtime's Lua state is
 * loaded, exposes PackagesFunction to Lua as cydeniaLib.Packages.
 */
package com.cydenia.doctorpets;

import androidx.multidex.MultiDexApplication;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.cydenia.utils.PackagesFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class CoronaApplication extends MultiDexApplication {
    private static final String TAG = "CAP";
    /**
     * print_debug writes only while this is true; it starts false, so every lifecycle log line is
     * silent by default.
     */
    boolean debug_mode = false;

    private void print_debug(String text) {
        if (debug_mode) {
            System.out.println(TAG + ": " + text);
        }
    }

    private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {

        @Override
        public void onLoaded(CoronaRuntime runtime) {
            print_debug("CoronaApplication onLoaded");
            // Registers the "cydeniaLib" library holding the Packages function each time a runtime
            // loads.
            LuaState L = runtime.getLuaState();
            NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {new PackagesFunction()};
            L.register("cydeniaLib", luaFunctions);
            // register leaves the library table on the Lua stack; popping it hands the stack back
            // at the height the runtime gave it.
            L.pop(1);
        }

        @Override
        public void onStarted(CoronaRuntime runtime) {
            print_debug("CoronaApplication onStarted");
        }

        @Override
        public void onSuspended(CoronaRuntime runtime) {
            print_debug("CoronaApplication onSuspended");
        }

        @Override
        public void onResumed(CoronaRuntime runtime) {
            print_debug("CoronaApplication onResumed");
        }

        @Override
        public void onExiting(CoronaRuntime runtime) {
            print_debug("CoronaApplication onExiting");
        }
    }

    @Override
    public void onCreate() {
        print_debug("CoronaApplication onCreate");
        super.onCreate();
        // Added in onCreate, before any activity starts a runtime, so the first runtime's onLoaded
        // is seen.
        CoronaEnvironment.addRuntimeListener(new CoronaRuntimeEventHandler());
    }

}
