/*
 * Stand-in for JNLua's com.naef.jnlua.LuaState (JNLua is served by no registry). It keeps JNLua's
 * stack API and hands the Lua VM itself on to LuaJ: each call of a Java function gets its own
 * stack with the arguments at 1..n, negative indices count from the top, and a return of N hands
 * the top N values back to Lua. Failed checks, and exceptions thrown by Java functions, are raised
 * as Lua errors that a script can catch with pcall.
 */
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LuaState {
    /**
     * Every LuaJ standard library is open from the start here, while a new JNLua state has none
     * until openLibs is called.
     */
    private final Globals globals = JsePlatform.standardGlobals();
    private ArrayList<LuaValue> stack = new ArrayList<>();
    private final HashMap<Integer, LuaValue> references = new HashMap<>();
    private int next_reference = 1;

    private int absolute(int index) {
        return index > 0 ? index : stack.size() + index + 1;
    }

    /** The value at index, or null past the top. */
    private LuaValue value(int index) {
        int i = absolute(index);
        return (i >= 1 && i <= stack.size()) ? stack.get(i - 1) : null;
    }

    private LuaValue valueOrNil(int index) {
        LuaValue v = value(index);
        return v == null ? LuaValue.NIL : v;
    }

    private void push(LuaValue v) {
        stack.add(v);
    }

    private LuaValue function(final JavaFunction f) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                ArrayList<LuaValue> caller = stack;
                stack = new ArrayList<>();
                for (int i = 1; i <= args.narg(); i++) stack.add(args.arg(i));
                try {
                    int count = Math.min(f.invoke(LuaState.this), stack.size());
                    List<LuaValue> results = stack.subList(stack.size() - count, stack.size());
                    return LuaValue.varargsOf(results.toArray(new LuaValue[0]));
                } catch (LuaError e) {
                    throw e;
                } catch (RuntimeException e) {
                    throw new LuaError(e);
                } finally {
                    stack = caller;
                }
            }
        };
    }

    private LuaError argError(int index, String expected) {
        return new LuaError("bad argument #" + index + " (" + expected + " expected, got " + type(index).displayText() + ")");
    }

    private boolean isNoneOrNil(int index) {
        LuaType t = type(index);
        return t == LuaType.NONE || t == LuaType.NIL;
    }

    public void pushBoolean(boolean b) { push(LuaValue.valueOf(b)); }

    public void pushString(String s) { push(s == null ? LuaValue.NIL : LuaValue.valueOf(s)); }

    public void pushString(byte[] b) { push(LuaValue.valueOf(b)); }

    public void pushNil() { push(LuaValue.NIL); }

    public void pushInteger(int n) { push(LuaValue.valueOf(n)); }

    public void pushNumber(double n) { push(LuaValue.valueOf(n)); }

    public void pushValue(int index) { push(valueOrNil(index)); }

    public void pushJavaFunction(JavaFunction f) { push(function(f)); }

    /** A string or a number as a string, else null. */
    public String toString(int index) {
        LuaValue v = value(index);
        return v != null && v.isstring() ? v.tojstring() : null;
    }

    public double toNumber(int index) {
        LuaValue n = valueOrNil(index).tonumber();
        return n.isnil() ? 0 : n.todouble();
    }

    public int toInteger(int index) { return (int) toNumber(index); }

    public boolean toBoolean(int index) { return valueOrNil(index).toboolean(); }

    public LuaType type(int index) {
        LuaValue v = value(index);
        return v == null ? LuaType.NONE : LuaType.values()[v.type() + 1];
    }

    public boolean isTable(int index) { return type(index) == LuaType.TABLE; }

    public boolean isNumber(int index) { return valueOrNil(index).isnumber(); }

    public boolean isBoolean(int index) { return type(index) == LuaType.BOOLEAN; }

    public String checkString(int index) {
        if (!valueOrNil(index).isstring()) throw argError(index, "string");
        return toString(index);
    }

    public String checkString(int index, String d) { return isNoneOrNil(index) ? d : checkString(index); }

    public boolean checkBoolean(int index) {
        if (!isBoolean(index)) throw argError(index, "boolean");
        return toBoolean(index);
    }

    public boolean checkBoolean(int index, boolean d) { return isNoneOrNil(index) ? d : checkBoolean(index); }

    public double checkNumber(int index) {
        if (!isNumber(index)) throw argError(index, "number");
        return toNumber(index);
    }

    public int checkInteger(int index) { return (int) checkNumber(index); }

    public int checkInteger(int index, int d) { return isNoneOrNil(index) ? d : checkInteger(index); }

    public void checkType(int index, LuaType type) {
        if (type(index) != type) throw argError(index, type.displayText());
    }

    public int getTop() { return stack.size(); }

    public void pop(int count) {
        if (count > stack.size()) throw new LuaError("stack underflow");
        stack.subList(stack.size() - count, stack.size()).clear();
    }

    /** Moves the value on top to index, shifting the values above it up. */
    public void insert(int index) {
        int i = absolute(index);
        stack.add(i - 1, stack.remove(stack.size() - 1));
    }

    public void newTable() { push(new LuaTable()); }

    public void newTable(int arrayCount, int recordCount) { push(new LuaTable(arrayCount, recordCount)); }

    public void getField(int index, String key) { push(valueOrNil(index).get(key)); }

    /** t[k] = v, with t at index, k below the top and v on top; pops k and v. */
    public void setTable(int index) {
        LuaValue table = valueOrNil(index);
        LuaValue v = stack.get(stack.size() - 1);
        LuaValue k = stack.get(stack.size() - 2);
        pop(2);
        table.set(k, v);
    }

    /** Pops a key and pushes the next key and value of the table at index, or nothing at the end. */
    public boolean next(int index) {
        LuaValue table = valueOrNil(index);
        LuaValue key = stack.remove(stack.size() - 1);
        Varargs n = table.next(key);
        if (n.arg1().isnil()) return false;
        push(n.arg1());
        push(n.arg(2));
        return true;
    }

    public void getGlobal(String name) { push(globals.get(name)); }

    /** Calls the function below the argCount arguments on top, leaving returnCount results (all if negative). */
    public void call(int argCount, int returnCount) {
        int base = stack.size() - argCount - 1;
        LuaValue f = stack.get(base);
        LuaValue[] args = stack.subList(base + 1, stack.size()).toArray(new LuaValue[0]);
        stack.subList(base, stack.size()).clear();
        Varargs r = f.invoke(LuaValue.varargsOf(args));
        int count = returnCount < 0 ? r.narg() : returnCount;
        for (int i = 1; i <= count; i++) push(r.arg(i));
    }

    /** Compiles a chunk and pushes it as a function. */
    public void load(String chunk, String chunkName) { push(globals.load(chunk, chunkName)); }

    /**
     * Makes the library table moduleName (nested at its dots, as Lua's luaL_register does) in the
     * globals and package.loaded, and leaves it on the stack.
     */
    public void register(String moduleName, NamedJavaFunction[] functions) {
        LuaValue loaded = globals.get("package").get("loaded");
        LuaValue module = loaded.get(moduleName);
        if (!module.istable()) {
            LuaValue parent = globals;
            String[] parts = moduleName.split("\\.");
            for (String part : parts) {
                LuaValue child = parent.get(part);
                if (!child.istable()) {
                    child = new LuaTable();
                    parent.set(part, child);
                }
                parent = child;
            }
            module = parent;
        }
        for (NamedJavaFunction f : functions) module.set(f.getName(), function(f));
        loaded.set(moduleName, module);
        push(module);
    }

    /** Holds the value at index and returns its reference; the value stays on the stack. */
    public int ref(int index) {
        // In JNLua, index names a table that the value on top is popped into; here the value at
        // index itself is kept and nothing is popped.
        int reference = next_reference++;
        references.put(reference, valueOrNil(index));
        return reference;
    }

    public void unref(int reference) { references.remove(reference); }

    public void pushRef(int reference) {
        LuaValue v = references.get(reference);
        push(v == null ? LuaValue.NIL : v);
    }
}
