/*
 * Stand-in for JNLua's com.naef.jnlua.JavaFunction: a Java function callable from Lua. It reads
 * its arguments from the LuaState stack and returns how many values on top of it go back to Lua.
 */
package com.naef.jnlua;

public interface JavaFunction {
    int invoke(LuaState L);
}
