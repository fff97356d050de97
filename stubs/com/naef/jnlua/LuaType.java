/*
 * Stand-in for JNLua's com.naef.jnlua.LuaType (JNLua is served by no registry): the Lua value
 * types, in the order of Lua's own type codes starting at LUA_TNONE.
 */
package com.naef.jnlua;

public enum LuaType {
    NONE("no value"),
    NIL("nil"),
    BOOLEAN("boolean"),
    LIGHTUSERDATA("light userdata"),
    NUMBER("number"),
    STRING("string"),
    TABLE("table"),
    FUNCTION("function"),
    USERDATA("userdata"),
    THREAD("thread");

    private final String displayText;

    LuaType(String displayText) {
        this.displayText = displayText;
    }

    public String displayText() {
        return displayText;
    }
}
