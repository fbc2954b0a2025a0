/*
 * Read access to the config settings by key, as text or as an integer.
 */
package com.pelsavio.tmmssuite.core.process;

/**
 * Settings read from the app's config file, a java.util.Properties file.
 */
public interface ConfigSource {

	String CONFIG_FILE_PATH = "/data/data/com.pelsavio.tool.shellshockdetector/files/wtp.conf";

	String getString(String key);

	/**
	 * -1 where the key is missing or not an integer.
	 */
	int getInt(String key);
}
