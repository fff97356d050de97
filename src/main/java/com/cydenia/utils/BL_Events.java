package com.cydenia.utils;

import java.util.Hashtable;
import java.util.Map;

/**
 * Runtime events of the ad plugins: the event is named after the given name and carries the
 * map's entries as its fields.
 */
public class BL_Events {

	/**
	 * A null map sends an event that holds only its name.
	 */
	public static void sendRuntimeEvent(String name, Map<String, String> data) {
		Hashtable<Object, Object> event = new Hashtable<Object, Object>();
		if (data != null) {
			for (Map.Entry<String, String> entry : data.entrySet()) {
				// A null value is a nil field, which a Lua table does not hold.
				if (entry.getValue() != null) {
					event.put(entry.getKey(), entry.getValue());
				}
			}
		}
		// Put last, so a "name" key in the map never replaces the given name.
		event.put("name", name);
		lua_utils.sendRuntimeEvent(event);
	}
}
