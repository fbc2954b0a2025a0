/*
 * Shares objects across the process through one static DataMap over a Hashtable, so each get and
 * set is synchronized.
 */
package com.pelsavio.tmmssuite.core.sys;

import com.pelsavio.tmmssuite.core.base.DataKey;
import com.pelsavio.tmmssuite.core.base.DataMap;

import java.util.Hashtable;

/**
 * Process-wide objects by key, such as the app context and the server URL provider.
 */
public class ObjectRegistry {

	private static final DataMap objects = new DataMap(new Hashtable());

	public static Object get(DataKey key) {
		return objects.get(key);
	}

	/**
	 * Setting null removes an entry; get then yields the key's default.
	 */
	public static void set(DataKey key, Object value) {
		objects.set(key, value);
	}
}
