/*
 * An int preference whose read gives the stored value or its default, boxed as Integer.
 */
package com.pelsavio.tmmssuite.core.sys.preference;

import android.content.SharedPreferences;

public class IntPreferenceKey extends PreferenceKey {

	private final int defaultValue;

	public IntPreferenceKey(String name, int defaultValue) {
		super(name);
		this.defaultValue = defaultValue;
	}

	@Override
	Object read(SharedPreferences prefs) {
		// Throws ClassCastException if the name holds a non-int value.
		return prefs.getInt(name, defaultValue);
	}
}
