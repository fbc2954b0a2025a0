/*
 * A boolean preference whose read gives the stored value or its default, boxed as Boolean.
 */
package com.pelsavio.tmmssuite.core.sys.preference;

import android.content.SharedPreferences;

public class BooleanPreferenceKey extends PreferenceKey {

	private final boolean defaultValue;

	public BooleanPreferenceKey(String name, boolean defaultValue) {
		super(name);
		this.defaultValue = defaultValue;
	}

	@Override
	Object read(SharedPreferences prefs) {
		// SharedPreferences throws ClassCastException if the name holds a non-boolean.
		return prefs.getBoolean(name, defaultValue);
	}
}
