/*
 * Delegates each read to the key, so the key picks the type and default; callers cast the boxed
 * result.
 */
package com.pelsavio.tmmssuite.core.sys.preference;

import android.content.SharedPreferences;

/**
 * Reads typed preference keys from one SharedPreferences file.
 */
public class PreferenceStore {

	private final SharedPreferences prefs;

	public PreferenceStore(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	/**
	 * The stored value, or the key's default where none is stored.
	 */
	public Object get(PreferenceKey key) {
		return key.read(prefs);
	}
}
