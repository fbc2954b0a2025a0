/*
 * Holds the DataKey under which ObjectRegistry stores the application context.
 */
package com.pelsavio.tmmssuite.core.app;

import com.pelsavio.tmmssuite.core.base.DataKey;

public class AppKeys {

	/**
	 * The application context in ObjectRegistry.
	 */
	public static final DataKey appContextKey = new DataKey("KeyAppContext");
}
