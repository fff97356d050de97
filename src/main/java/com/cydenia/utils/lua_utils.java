/*
 * Bridges Java code and the Corona Lua runtime. pushHashtable and pushValue turn a Hashtable,
 * recursively, into a Lua table on the stack; dispatchEvent and sendRuntimeEvent use them inside a
 * CoronaRuntimeTask to deliver such a table to a Lua listener reference or to
 * Runtime:dispatchEvent. lua_listener keeps a listener reference together with a reusable event
 * table, and lua_params copies a Lua table argument into a typed Java map. All logging goes
 * through print_debug and is off unless debug_mode is set.
 */
package com.cydenia.utils;

import android.os.Bundle;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class lua_utils {
	private static final String TAG = "lua_utils 1.03";
	public static boolean debug_mode = false;

	private static void print_debug(String text) {
		if (debug_mode) {
			System.out.println(TAG +": "+ text);
		}
	}

	/**
	 * Builds text only in debug mode; otherwise, and for a null bundle, returns null. A bundle
	 * holding a => 1 gives "Bundle {", " a => 1;" and "}" on three lines.
	 */
	public static String bundle2string(Bundle bundle) {
		if (!debug_mode) return null;
		if (bundle == null) return null;
		String string = "Bundle {\n";
		for(String k: bundle.keySet()) {
			string += " "+ k +" => "+ bundle.get(k) +";\n";
		}
		string += "}";
		return string;
	}

	public static void print_map(Map<String, Object> map) {
		if (debug_mode) {
			if (map!=null) {
				Set<Map.Entry<String, Object>> set = map.entrySet();
				Iterator<Map.Entry<String, Object>> iterator = set.iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, Object> mapEntry = iterator.next();
					print_debug(mapEntry.getKey()+": "+ mapEntry.getValue().toString());
				}
			}
		}
	}

	public static void print_hashtable(Hashtable<Object, Object> map) {
		if (debug_mode) {
			if (map!=null) {
				Set<Map.Entry<Object, Object>> set = map.entrySet();
				Iterator<Map.Entry<Object, Object>> iterator = set.iterator();
				while (iterator.hasNext()) {
					Map.Entry<Object, Object> mapEntry = iterator.next();
					print_debug(mapEntry.getKey().toString() +": "+ mapEntry.getValue().toString());
				}
			}
		}
	}

	/**
	 * Keeps the listener reference after dispatch, so the same reference can be used for later
	 * events.
	 */
	public static void dispatchEvent(final int listener, final Hashtable<Object, Object> event) {
		dispatchEvent(listener, event, false);
	}

	/**
	 * Null is ignored as well. With deleteRef true the registry reference is freed once the event
	 * has been dispatched.
	 */
	private static void dispatchEvent(Integer listener, final Hashtable<Object, Object> event, final boolean deleteRef) {
		// -1 and -2 are Lua's nil / no-reference markers
		if (listener == null || listener == -1 || listener == -2) {
			return;
		}

		// The task runs later on the Corona runtime thread with its Lua state, so this method
		// returns before the listener is called.
		CoronaRuntimeTask task = new CoronaRuntimeTask() {
			@Override
			public void executeUsing(CoronaRuntime runtime) {
				LuaState L = runtime.getLuaState();

				try {
					lua_utils.pushHashtable(L, event);
					// The event table pushed just before is the argument; 0 asks for no results
					// from the listener.
					CoronaLua.dispatchEvent(L, listener, 0);
					lua_utils.print_debug("dispatch");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Outside the try, so the reference is freed even when dispatch threw.
				if (deleteRef) {
					CoronaLua.deleteRef(L, listener);
				}
			}
		};

		CoronaActivity cActivity = CoronaEnvironment.getCoronaActivity();
		// Without an activity the task is dropped and the event is lost.
		if (cActivity != null) {
			cActivity.getRuntimeTaskDispatcher().send(task);
		}
	}

	public static void sendRuntimeEvent(final Hashtable<Object, Object> runtimeEvent) {
		CoronaActivity cActivity = CoronaEnvironment.getCoronaActivity();
		if (cActivity != null) {
			if (runtimeEvent == null) {
				return;
			}
			CoronaRuntimeTask task = new CoronaRuntimeTask() {
				@Override
				public void executeUsing(CoronaRuntime runtime) {
					LuaState L = runtime.getLuaState();

					// Stack order matters: dispatchEvent function, then Runtime as self, then the
					// event table, giving the two arguments for call(2, 0). What is left after
					// the call, Runtime at least, is popped.
					int top = L.getTop();
					L.getGlobal("Runtime");
					L.getField(-1, "dispatchEvent");
					L.pushValue(-2);
					try {

						lua_utils.pushHashtable(L, runtimeEvent);
						L.call(2, 0);

					} catch(Exception e) {
						e.printStackTrace();
					}
					// Runs after the catch too, so a failed call still leaves the stack at its
					// starting height.
					L.pop(L.getTop() - top);
				}
			};
			cActivity.getRuntimeTaskDispatcher().send(task);
		}
	}

	public static class lua_listener {

		private Integer listener_ref;
		private Hashtable<Object, Object> event;
		private String event_name;

		public lua_listener(Integer ref, String name) {
			listener_ref = ref;
			event = new Hashtable<Object, Object>();
			// A null name is ignored, leaving event_name null and no name key in the event.
			set_event_name(name);
		}

		public void dispatch() {
			if (listener_ref != null) {
				lua_utils.dispatchEvent(listener_ref, event);
			} else {
				lua_utils.print_debug("no listener reference");
			}
		}

		/**
		 * Sends the given table instead of the stored event, which stays as it was.
		 */
		public void dispatch_custom_event(Hashtable<Object, Object> _event) {
			if (listener_ref != null) {
				lua_utils.dispatchEvent(listener_ref, _event);
			} else {
				lua_utils.print_debug("no listener reference");
			}
		}

		public Integer get_listener_ref() {
			return listener_ref;
		}

		public String get_event_name() {
			return event_name;
		}

		public void set_event_name(String name) {
			if (name !=null) {
				event_name = name;
				event.put("name", name);
			}
		}

		public Hashtable<Object, Object> get_event() {
			return event;
		}

		public void set_event(Hashtable<Object, Object> _event) {
			// Replaces the stored table as is; its name key is not set from event_name.
			event = _event;
		}

		public void add_event_param(Object key, Object obj) {
			event.put(key, obj);
		}

		public void remove_event_param(Object key) {
			event.remove(key);
		}
	}

	/**
	 * Reads the table at the given stack index once, at construction; later changes to the Lua
	 * table are not seen. Booleans, numbers and strings are copied, functions become registry
	 * references, and other values and non-string keys are skipped.
	 */
	public static class lua_params {
		private Hashtable<String, Object> params;
		private LuaState L;
		private int index;
	
		public lua_params(LuaState luaState, int index) {
			L = luaState;
			this.index = index;
			params = new Hashtable<String, Object>();
			parse_lua_table();
		}
	
		public void print_params() {
			lua_utils.print_map(params);
		}

		private void parse_lua_table() {
			lua_utils.print_debug("parse_lua_table");
			int i = index;
			// With nothing at that index params stays empty and every getter returns its default.
			if (L.getTop() < i) {
				lua_utils.print_debug("no param at specified index: "+ i);
				return;
			}
			if (L.isTable(i)) {
				// Standard traversal: nil starts it, next pops the key and pushes the next key and
				// value, and the pop at the loop end drops only the value so the key is there for
				// the next step.
				L.pushNil();
				while (L.next(i)) {
	
					if (L.type(-2).equals(LuaType.STRING)) {
						// toString is applied only to string keys, so it cannot turn a number key
						// into a string and break next.
						String key = L.toString(-2);
						LuaType vtype = L.type(-1);
						switch (vtype) {
							case NIL:
								break;
							case BOOLEAN:
								Boolean booleanValue = L.toBoolean(-1);
								params.put(key, booleanValue);
								break;
							case NUMBER:
								// Every Lua number arrives as Double, so the integer getters below
								// convert from it.
								Double number = L.toNumber(-1);
								params.put(key, number);
								break;
							case STRING:
								String stringValue = L.toString(-1);
								params.put(key, stringValue);
								break;
							case TABLE:
								break;
	
							case FUNCTION:
								// The new registry reference keeps the function alive until it is
								// deleted with CoronaLua.deleteRef; it is stored as Integer, which
								// get_function_ref tells apart from Double numbers.
								Integer ref = CoronaLua.newRef(L, -1);
								params.put(key, ref);
								break;
							case USERDATA:
								break;
							case THREAD:
								break;
							case LIGHTUSERDATA:
								break;
							case NONE:
								break;
							default:
								break;
						}
					} else {
						lua_utils.print_debug("non string parameter name specified, skipping entry");
					}
					L.pop(1);
				}
			} else {
				lua_utils.print_debug("param must be a lua table");
			}
		}
	
		public boolean get_boolean(String name) {
			boolean result = false;
			Object obj = get_param(name);
			if (obj instanceof Boolean)
				result = (Boolean) obj;
			return result;
		}
	
		public String get_string(String name) {
			String result = null;
			Object obj = get_param(name);
			if (obj instanceof String)
				result = (String) obj;
			return result;
		}
	
		public Integer get_integer(String name) {
			Integer result = null;
			Object obj = get_param(name);
			// Narrowing truncates toward zero: 3.9 gives 3 and -2.5 gives -2.
			if (obj instanceof Double)
				result = ((Double) obj).intValue();
			return result;
		}

		public Long get_long(String name) {
			Long result = null;
			Object obj = get_param(name);
			if (obj instanceof Double)
				result = ((Double) obj).longValue();
			return result;
		}
	
		public Double get_double(String name) {
			Double result = null;
			Object obj = get_param(name);
			if (obj instanceof Double)
				result = (Double) obj;
			return result;
		}
	
		public Integer get_function_ref(String name) {
			Integer result = null;
			Object obj = get_param(name);
			if (obj instanceof Integer)
				result = (Integer) obj;
			return result;
		}
	
		private Object get_param(String name) {
			if (params != null && params.containsKey(name))
				return params.get(name);
			else
				return null;
		}
	}

    /**
     * A null table pushes an empty Lua table. Otherwise the table index is taken as an absolute
     * position so it stays valid while key and value are pushed above it; setTable pops both, so
     * one table is left on the stack.
     */
    public static void pushHashtable(LuaState L, Hashtable<Object, Object> table) {
		if (table==null) {
			L.newTable();
		} else {
			L.newTable(0, table.size());
			int tableIndex = L.getTop();

			for (Map.Entry<Object, Object> entry : table.entrySet()) {
			    Object key = entry.getKey();

				pushValue(L, key);
				Object value = entry.getValue();
				pushValue(L, value);

				L.setTable(tableIndex);
			}
		}
    }

    public static void pushValue(LuaState L, Object value) {

		if (value instanceof String) {
			L.pushString((String) value);
		} else if (value instanceof Integer) {
            L.pushInteger((Integer) value);
        } else if (value instanceof Long) {
            // pushNumber takes a double, so longs above 2^53 lose precision.
            L.pushNumber(((Long)value).doubleValue());
		} else if (value instanceof Double) {
            L.pushNumber((Double) value);
		} else if (value instanceof Boolean) {
			L.pushBoolean((Boolean) value);
		} else if (value instanceof byte[]) {
			L.pushString((byte[])value);
		} else if (value instanceof Hashtable<?,?>) {
            pushHashtable(L, (Hashtable<Object,Object>)value);
        } else {
			// Any other type, including null, becomes nil.
			L.pushNil();
		}
	}
}
