/*
 * Stores values under each key's name, so distinct DataKey objects with one name share a slot.
 */
package com.pelsavio.tmmssuite.core.base;

import java.util.Map;

/**
 * Values by DataKey name over a backing map, which decides the thread safety. A key that is not
 * set gives its default.
 */
public class DataMap {

	private final Map map;

	public DataMap(Map map) {
		this.map = map;
	}

	public Object get(DataKey key) {
		Object value = map.get(key.getName());
		// A stored value always wins; e.g. an unset isChromeKey reads FALSE, its default.
		return value != null ? value : key.getDefaultValue();
	}

	/**
	 * A null value removes the key, since a Hashtable holds no nulls.
	 */
	public void set(DataKey key, Object value) {
		if (value == null) {
			// After this, get gives the key's default again.
			del(key);
		} else {
			map.put(key.getName(), value);
		}
	}

	public void del(DataKey key) {
		map.remove(key.getName());
	}
}
