/*
 * Loads a properties file from the configured path once, fills in default level and status entries
 * the file lacks, and serves them through the single instance that getInstance creates on first
 * use. Wrs entries are stored in plain text, while pc entries have both key and value encrypted
 * with ConfigCrypto under a fixed key string. getDecryptedString encrypts the plain key name the
 * same way to find a pc entry. setValue changes only the in-memory properties; nothing in this
 * class writes them back to the file.
 */
package com.pelsavio.tmmssuite.wtp.database;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.crypto.BadPaddingException;

import com.pelsavio.tmmssuite.crypto.ConfigCrypto;
import com.pelsavio.tmmssuite.core.process.ConfigSource;

public class ConfigStore implements ConfigSource {
	private Properties properties = new Properties();
	private static ConfigSource instance = null;
	
	/**
	 * A missing file leaves properties empty, so every entry comes from applyDefaults. A read
	 * error is printed, and the constructor carries on with whatever was loaded.
	 */
	private ConfigStore(String filePath) {
		InputStream is = null;
		
		try {
			File file = new File(filePath);
			if (file.exists()) {
				is = new FileInputStream(filePath);
				properties.load(is);
				is.close();
				is = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Reached with a non-null stream only when an exception came after opening, because
			// the normal path closes it and sets it to null.
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Runs after loading, so defaults only fill keys the file did not supply.
		applyDefaults(properties);
	}
	
	public static synchronized ConfigSource getInstance() {
		if (instance == null)
			instance = new ConfigStore(ConfigSource.CONFIG_FILE_PATH);
		return instance;
	}
	
	/**
	 * Defaults are wrslevel 1, wrsstatus true, pc level 1 and pc status false. An existing pc
	 * entry is found only if encrypt returns the same text for the same key name each time.
	 */
	private boolean applyDefaults(Properties props) {
		boolean changed = false;
		// the pc keys and their values are stored encrypted
		String pcStatusKey = ConfigCrypto.encrypt("YOUR_CONFIG_KEY", "pcstatus");
		String pcLevelKey = ConfigCrypto.encrypt("YOUR_CONFIG_KEY", "pclevel");
		
		// props is the properties field itself, so setValue writes into the map being checked.
		if (!props.containsKey("wrslevel")) {
			setValue("wrslevel", String.valueOf(1));
			changed = true;
		}
		
		if (!props.containsKey("wrsstatus")) {
			setValue("wrsstatus", String.valueOf(true));
			changed = true;
		}

		if (!props.containsKey(pcLevelKey)) {
			setValue(pcLevelKey, ConfigCrypto.encrypt("YOUR_CONFIG_KEY",  String.valueOf(1)));
			changed = true;
		}

		if (!props.containsKey(pcStatusKey)) {
			setValue(pcStatusKey, ConfigCrypto.encrypt("YOUR_CONFIG_KEY", String.valueOf(false)));
			changed = true;
		}

		return changed;
	}
	
	@Override
	public String getString(String key) {
		if (properties == null)
			return null;
		return properties.getProperty(key);
	}
	
	public boolean setValue(String key, String value) {
		if (properties == null)
			return false;
		properties.setProperty(key, value);
		
		return true;
	}
	
	/**
	 * Returns -1 when the key is absent or its value does not parse. For example, "abc" gives -1,
	 * so a stored "-1" cannot be told apart from a missing entry.
	 */
	@Override
	public int getInt(String key) {
		String strValue;
		int value = -1;
		if (properties != null) {
			strValue = properties.getProperty(key);
			if (strValue != null) {
				try {
					value = Integer.parseInt(strValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}
	
	/**
	 * For example, "pclevel" is encrypted into the same key that applyDefaults stored. Returns
	 * null when there is no entry or decryption throws BadPaddingException.
	 */
	public String getDecryptedString(String key) {
		String value;
		if (properties != null) {
			value = properties.getProperty(ConfigCrypto.encrypt("YOUR_CONFIG_KEY", key));
			if (value != null) {
				try {
					return ConfigCrypto.decrypt("YOUR_CONFIG_KEY", value);
				} catch (BadPaddingException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
