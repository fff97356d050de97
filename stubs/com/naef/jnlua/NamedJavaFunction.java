/*
 * Stand-in for JNLua's com.naef.jnlua.NamedJavaFunction: a JavaFunction with the name it is
 * registered under by LuaState.register.
 */
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
