/*
 * Declares the DataKeys shared through ObjectRegistry and through BlockCommand's DataMap.
 */
package com.pelsavio.tmmssuite.wtp;

import com.pelsavio.tmmssuite.core.base.DataKey;

public class WtpKeys {

	/**
	 * The ServerUrlProvider that gives the reputation server URL, in ObjectRegistry.
	 */
	public static final DataKey serverUrlKey = new DataKey("KeyServerUrl");

	/**
	 * BlockCommand's input: the blocked URL, its UrlCacheEntry and the browser it came from.
	 */
	public static final DataKey blockUrlKey = new DataKey("KeyBlockUrl");
	public static final DataKey urlEntryKey = new DataKey("KeyUrlEntry");
	/**
	 * The browser flags default to FALSE, so a caller sets only the flag that is true and the rest
	 * read false, as BlockCommandTest sets only isChromeKey.
	 */
	public static final DataKey isChromeKey = new DataKey("KeyIsChrome", Boolean.FALSE);
	public static final DataKey isChromeBetaKey = new DataKey("KeyIsChromeBeta", Boolean.FALSE);
	public static final DataKey isSamsungS4Key = new DataKey("KeyIsSamsungS4", Boolean.FALSE);
}
