/*
 * Exercises lua_utils from the runtime. lua_params reads typed fields from a Lua table on the
 * stack, lua_listener hands a Lua function an event built from Java values, and
 * BL_Events.sendRuntimeEvent reaches a Runtime listener.
 */
package com.cydenia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydenia.LuaHost;

import org.junit.Test;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class lua_utilsTest extends LuaHost {

    @Test
    public void luaParamsReadATableAndHandItsListenerAnEvent() {
        lua("params = {count = 3, name = 'rex', happy = true, nested = {}, [1] = 'by number',"
                + " on_event = function(e) received = e end}");
        // A one-element array lets the lambda, which runs as a runtime task, hand the object back
        // to the test.
        final lua_utils.lua_params[] params = new lua_utils.lua_params[1];
        onRuntime(runtime -> {
            runtime.getLuaState().getGlobal("params");
            // getGlobal pushes the table first, so it sits at stack index 1, the index passed to
            // lua_params.
            params[0] = new lua_utils.lua_params(runtime.getLuaState(), 1);
        });

        assertEquals(3.0, params[0].get_double("count"), 0);
        assertEquals(Integer.valueOf(3), params[0].get_integer("count"));
        assertEquals("rex", params[0].get_string("name"));
        assertTrue(params[0].get_boolean("happy"));
        // Wrong types read as null: a table is no string, the key [1] is numeric so the string key
        // '1' is not found, and a number is no function.
        assertNull(params[0].get_string("nested"));
        assertNull(params[0].get_string("1"));
        assertNull(params[0].get_function_ref("count"));

        lua_utils.lua_listener listener = new lua_utils.lua_listener(params[0].get_function_ref("on_event"), "petEvent");
        Hashtable<Object, Object> data = new Hashtable<>();
        // The bytes come back as the string abc, a long beyond int range as 5000000000, and a
        // plain Object is left out of the Lua table.
        data.put("bytes", "abc".getBytes());
        data.put("big", 5000000000L);
        data.put("other", new Object());
        listener.add_event_param("data", data);
        listener.add_event_param("happy", true);
        listener.dispatch();
        idle();

        // The listener's second argument becomes the event's name field, and each added parameter
        // becomes a field of the same name.
        assertEquals("petEvent", lua("return received.name"));
        assertEquals("true", lua("return received.happy"));
        assertEquals("abc", lua("return received.data.bytes"));
        assertEquals("5000000000", lua("return received.data.big"));
        assertNull(lua("return received.data.other"));
    }

    @Test
    public void sendRuntimeEventReachesRuntimeListeners() {
        lua("Runtime:addEventListener('AdEvent', function(e) got = e end)");
        Map<String, String> data = new HashMap<>();
        data.put("status", "loaded");
        data.put("info", null);
        BL_Events.sendRuntimeEvent("AdEvent", data);

        assertEquals("AdEvent", lua("return got.name"));
        assertEquals("loaded", lua("return got.status"));
        assertNull(lua("return got.info"));
    }
}
