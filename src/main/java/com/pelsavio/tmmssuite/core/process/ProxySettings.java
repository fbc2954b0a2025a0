/*
 * Reads the proxy system properties afresh on each call, so nothing is cached here.
 */
package com.pelsavio.tmmssuite.core.process;

/**
 * The HTTP proxy that the device gives through the standard http.proxy* system properties. Each
 * value is null where unset.
 */
public class ProxySettings {

	public static String getHost() {
		return System.getProperty("http.proxyHost");
	}

	public static String getPort() {
		// Returned as text; callers must parse the number themselves.
		return System.getProperty("http.proxyPort");
	}

	public static String getUsername() {
		return System.getProperty("http.proxyUser");
	}

	public static String getPassword() {
		return System.getProperty("http.proxyPassword");
	}
}
