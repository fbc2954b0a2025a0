/*
 * Pairs a value name with a default; equals and hashCode are not overridden, which is why DataMap
 * stores by getName.
 */
package com.pelsavio.tmmssuite.core.base;

/**
 * Names a value in a DataMap. Keys are told apart by name alone, so two keys of one name reach
 * the same value.
 */
public class DataKey {

	private final String name;

	private final Object defaultValue;

	/**
	 * No default: an unset key of this form reads as null.
	 */
	public DataKey(String name) {
		this(name, null);
	}

	public DataKey(String name, Object defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	@Override
	public String toString() {
		return name;
	}
}
