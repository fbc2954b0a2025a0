/*
 * Subclasses supply read, which is package-private, so it is called from this package, as
 * PreferenceStore does.
 */
package com.pelsavio.tmmssuite.core.sys.preference;

import android.content.SharedPreferences;

/**
 * A named preference with the value it has while none is stored.
 */
public abstract class PreferenceKey {

	protected final String name;

	protected PreferenceKey(String name) {
		this.name = name;
	}

	abstract Object read(SharedPreferences prefs);
}
