/*
 * Reads the wrs and pc level and status settings once, when getInstance is first called, and keeps
 * that snapshot. Later calls return the same object whatever source is passed. The source must be
 * a ConfigStore, because the pc values are read with its getDecryptedString.
 */
package com.pelsavio.tmmssuite.wtp.database;

import com.pelsavio.tmmssuite.core.process.ConfigSource;

public class PcWrsSettings {
	private boolean pcEnabled;
	private int wrsLevel;
	private boolean wrsEnabled;
	private int pcLevel;
	private static PcWrsSettings instance = null;
	
	
	private PcWrsSettings(ConfigSource cs) {
		pcEnabled = false;
		wrsLevel = 0;
		wrsEnabled = true;
		pcLevel = 0;
		String pcLevelString, pcStatus; 

		// getInt returns -1 for a missing or unparseable value, and that is mapped to level 1.
		wrsLevel = cs.getInt("wrslevel");
		
		if (wrsLevel == -1)
			wrsLevel = 1;
		wrsEnabled = cs.getString("wrsstatus").equalsIgnoreCase("true");
		
		// A missing or empty decrypted level gives 1; otherwise the text is parsed, so "2" gives
		// 2.
		pcLevelString = ((ConfigStore) cs).getDecryptedString("pclevel");
		if (pcLevelString != null && pcLevelString.length() != 0)
			pcLevel = Integer.parseInt(pcLevelString);
		else
			pcLevel = 1;
		
		// A missing status gives false; only "true", in any letter case, enables pc.
		pcStatus = ((ConfigStore) cs).getDecryptedString("pcstatus");
		if (pcStatus != null)
			pcEnabled = pcStatus.equalsIgnoreCase("true");
		else pcEnabled = false;
	}
	
	public static synchronized PcWrsSettings getInstance(ConfigSource cs) {
		if (instance == null)
			instance = new PcWrsSettings(cs);
		
		return instance;
	}
	
	public boolean isPcEnabled() {
		return pcEnabled;
	}
	public int getWrsLevel() {
		return wrsLevel;
	}
	public boolean isWrsEnabled() {
		return wrsEnabled;
	}
	public int getPcLevel() {
		return pcLevel;
	}
}
