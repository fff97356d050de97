/*
 * Stand-in for the Corona engine's com.ansca.corona.CoronaLua: references to Lua values and the
 * dispatch of an event table to a listener function.
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaLua {
    public static final int REFNIL = -1;

    public static int newRef(LuaState L, int index) {
        return L.ref(index);
    }

    public static void deleteRef(LuaState L, int ref) {
        if (ref != REFNIL) L.unref(ref);
    }

    /** Calls the referenced listener with the event table on top of the stack, which it consumes. */
    public static void dispatchEvent(LuaState L, int ref, int nresults) {
        L.pushRef(ref);
        L.insert(-2);
        L.call(1, nresults);
    }
}
